/*
 * User name update request; adds only userName to the inherited headers.
 */
package com.dallalix.springs.model;

public class UpdateUserNameParams extends UpdateUserInfoParams {

    public String userName;
}
