/*
 * Response for user settings; getData returns the GetAccountSettingInfo wrapper, whose data field
 * holds the GetUserSettingInfoData.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetUserSettingInfoModel extends BaseResponse {

    private GetAccountSettingInfo data;

    @Override
    public GetAccountSettingInfo getData() {
        return data;
    }

    public class GetAccountSettingInfo implements Serializable {

        public GetUserSettingInfoData data;
    }
}
