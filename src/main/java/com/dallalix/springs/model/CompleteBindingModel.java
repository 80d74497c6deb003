/*
 * Serializable holder for a single identityType string.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class CompleteBindingModel implements Serializable {

    public String identityType;
}
