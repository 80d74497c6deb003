/*
 * Maps server status codes to their messages; SUCCESS uses 1000, matching the code example in
 * BaseResponse.
 */
package com.dallalix.springs.model.network;

public enum NetworkStatusCode {
    SUCCESS(1000, "成功"),

    LOGIN_TIMEOUT(3008, "登录超时"),

    TOKEN_NULL(3009, "token不能为空"),

    TOKEN_INVALID(3010, "token无效"),

    MORE_DEVICE_EXISTS(2013, "当前有多个登录设备"),

    IDENTITY_TYPE_CHANGED(2017, "用户当前身份类型改变");


    NetworkStatusCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A boxed Integer, so compare values with equals or by unboxing to int rather than with ==.
     */
    public Integer code;
    public String message;
}
