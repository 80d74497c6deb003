/*
 * Token payload with two long values, a refresh token and a token string.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class GetUserTokensData implements Serializable {

    public long accessimeout;
    public long failureTime;
    public String refreshToken;
    public String token;
}
