/*
 * Carries the password and the device's equipment code for a password-verification request, on top
 * of BaseRequest.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

/**
 * 验证用户密码 请求参数（放在请求体中，不进URL）
 */
public class VerifyUserPasswordParams extends BaseRequest {

    public String userPassword;
    public String equipmentCode;
}
