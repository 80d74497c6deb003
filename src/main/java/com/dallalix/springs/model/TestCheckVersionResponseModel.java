/*
 * Version check response: BaseResponse carries code and msg, and getData returns the version
 * details object.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class TestCheckVersionResponseModel extends BaseResponse {


    // 版本细节
    public CheckVersionResponseData data = new CheckVersionResponseData();
    @Override
    public CheckVersionResponseData getData() {
        // Returns the instance created at field initialisation unless it has been replaced; the
        // narrowed return type spares callers a cast.
        return data;
    }
    /**
     * Fixed serialVersionUID keeps the serialized form stable when the class changes.
     */
    public class CheckVersionResponseData implements Serializable {

        private static final long serialVersionUID = -1264379300705881949L;

        public String pid;

        // 版本升级方式
        public int upgradeMode;

        // 版本升级访问地址, 新版本的下载路径
        public String updateURL;

        // 版本文件的md5信息
        public String md5;

        // 版本名称
        public String versionName;

        // 版本号数值
        public int versionCode;

        // 对应版本的release中的内容
        public String releaseNote;

        // 新版本发布的日期
        public String releaseFormatDate;

    }
}
