/*
 * Response for user tokens; getData returns GetUserTokensInfo, and its data field holds the
 * GetUserTokensData.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetUserTokensModel extends BaseResponse {

    private GetUserTokensInfo data;

    @Override
    public GetUserTokensInfo getData() {
        return data;
    }

    public class GetUserTokensInfo implements Serializable {

        public GetUserTokensData data;
    }
}
