/*
 * Mobile variant of GetMsgCodeParams; equipmentCode is read from the CustomApplication singleton
 * each time an object is constructed.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.app.CustomApplication;

public class GetMsgCodeMobileParams extends GetMsgCodeParams {

    public String mobile;
    public String verifyCode;
    public String equipmentCode = CustomApplication.getInstance().getUniqueID(); // 设备唯一标识
}
