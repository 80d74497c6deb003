/*
 * Device binding check result: a status code, its message, and login content.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class VerifyBindDevicModel implements Serializable {

    // 设备绑定校验状态
    public int status;
    public String statusMsg;
    public LoginContentData userLoginInfoVO;
}
