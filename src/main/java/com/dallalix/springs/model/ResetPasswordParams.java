/*
 * Reset-password request; operateFlag defaults to "forgot", and side, equipmentCode and
 * equipmentName get device values when the object is constructed.
 */
package com.dallalix.springs.model;

import android.os.Build;

import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.model.network.BaseRequest;

public class ResetPasswordParams extends BaseRequest {

    public String userId;
    public String identityType;
    /**
     * msgCode is a String here, whereas LoginRequestParamsModel declares it as an int.
     */
    public String msgCode;

    public String userName;
    public String userPassword;
    public String operateFlag = "forgot";
    public String side = "android"; // 设备类型
    public String equipmentCode = CustomApplication.getInstance().getUniqueID(); // 设备唯一标识
    public String equipmentName = Build.MODEL; // 设备名称

    public String mobile;
    public String email;
    public String verifyCode;
}
