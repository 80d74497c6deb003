/*
 * Verification result shared by the gesture code and user password responses.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class VerifyPasswordModel implements Serializable {

    // 返回是否校验成功
    public boolean verified;

    // 返回校验密码，登陆错误次数
    public int errorCount;

    // 剩余校验次数
    public int remainCount;

}
