/*
 * Token refresh response; getData returns RefreshTokenData, whose data field holds a
 * TokenDataModel.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class RefreshTokenResponseModel extends BaseResponse {

    private RefreshTokenData data;

    @Override
    public RefreshTokenData getData() {
        return data;
    }

    public class RefreshTokenData implements Serializable {

        public TokenDataModel data;
    }
}
