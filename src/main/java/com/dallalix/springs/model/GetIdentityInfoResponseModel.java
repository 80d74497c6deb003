/*
 * Response for identity info; getData returns GetIdentityInfoContentData, whose data field carries
 * the GetIdentityInfoData, giving the path getData().data.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetIdentityInfoResponseModel extends BaseResponse {

    private GetIdentityInfoContentData data;

    @Override
    public GetIdentityInfoContentData getData() {
        return data;
    }

    public class GetIdentityInfoContentData implements Serializable {

        public GetIdentityInfoData data;
    }
}
