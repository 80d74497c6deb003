/*
 * Response to a notice setting change; getData returns a serializable wrapper whose boolean data
 * field holds the result, false when absent.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class UserNoticeSettingModel extends BaseResponse {


    @Override
    public UserNoticeSettingData getData() {
        return data;
    }

    public class UserNoticeSettingData implements Serializable {

        public boolean data;
    }

    private UserNoticeSettingData data;
}
