/*
 * Serializable holder for a token string and its failureTime as a long.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class TokenDataModel implements Serializable {

    public String token;

    public long failureTime;
}
