/*
 * Email update request carrying the new email and a message code.
 */
package com.dallalix.springs.model;

public class UpdateUserEmailParams extends UpdateUserInfoParams {

    public String email;
    public String msgCode;
}
