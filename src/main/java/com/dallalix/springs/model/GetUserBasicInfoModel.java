/*
 * Response for basic user info; getData returns the GetUserBasicInfo wrapper, whose data field
 * holds the GetUserBasicInfoData.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetUserBasicInfoModel extends BaseResponse {

    private GetUserBasicInfo data;

    @Override
    public GetUserBasicInfo getData() {
        return data;
    }

    public class GetUserBasicInfo implements Serializable {

        public GetUserBasicInfoData data;
    }
}
