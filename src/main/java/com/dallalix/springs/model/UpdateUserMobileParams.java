/*
 * Mobile update request carrying the new number and a message code.
 */
package com.dallalix.springs.model;

public class UpdateUserMobileParams extends UpdateUserInfoParams {

    public String mobile;
    public String msgCode;
}
