/*
 * Serializable user record with id, name, account and token strings.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class User implements Serializable {

    public String userId;

    public String userName;

    public String userAccount;

    public String token;
}
