/*
 * Pairs an identity's display name with its integer value.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class UserIdentityTypeModel implements Serializable {

    public String identityName;
    public int identityValue;
}
