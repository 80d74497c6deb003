/*
 * Crash report request; logContent and userId are set by the caller, while the platform and
 * version fields are filled at construction.
 */
package com.dallalix.springs.model;

import android.os.Build;

import com.dallalix.springs.model.network.BaseRequest;
import com.dallalix.springs.utils.PreferencesUtils;

public class ReportCrashRequestParams extends BaseRequest {

    public String logContent;

    public String userId;
    public String side = "android"; // 设备类型
    /**
     * Joins the release name and SDK level with an underscore, e.g. release "10" and SDK 29 give
     * "10_29".
     */
    public String osVersion = android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT; // 系统版本名
    public String appVersion = PreferencesUtils.getString("springs_data", "static_file_app_version", ""); // APP版本号
    public String model = Build.MODEL;
}
