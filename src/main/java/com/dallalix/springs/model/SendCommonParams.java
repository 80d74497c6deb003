/*
 * Serializable bundle of shared session values: identity data and CMS columns, device id and name,
 * user, language, text size, status bar height, one-time token, browser and account.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class SendCommonParams implements Serializable {

    public String currentLoginIdType;
    public boolean showReportColumn;
    public IdentityTypeMap identityTypeMap;
    public List<CMSColumnListItemModel> cmsColumnList;

    public String deviceID;
    public String deviceName;

    public String userId;
    public String languageType;
    public String textSize;
    public String statusBarHeight; // 状态栏高度
    public String aliyunDeviceId; // 阿里云设备厂商标识
    public String onetimeToken;

    public String browser;

    public String userAccount;
}
