/*
 * Login request fields; side, equipmentCode and equipmentName get values at construction, and the
 * rest stay null or zero until the caller sets them.
 */
package com.dallalix.springs.model;

import android.os.Build;

import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.model.network.BaseRequest;

public class LoginRequestParamsModel extends BaseRequest {

    public String userId;
    public String identityType;

    public int msgCode;

    public String userName;
    public String userPassword;
    public String operateFlag;
    public String side = "android"; // 设备类型
    /**
     * getUniqueID is called on CustomApplication.getInstance() during construction, so that call
     * must return an instance before this object is built.
     */
    public String equipmentCode = CustomApplication.getInstance().getUniqueID(); // 设备唯一标识
    public String equipmentName = Build.MODEL; // 设备名称

    public String mobile;
    public String email;
    public String verifyCode;
    public String aliyunDeviceId; // 阿里云设备厂商标识
}
