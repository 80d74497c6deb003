/*
 * Token response: getData returns a wrapper whose own data field holds the token model, so the
 * token sits two levels down.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class TokenResponseModel extends BaseResponse {

    @Override
    public TokenData getData() {
        return data;
    }

    public class TokenData implements Serializable {

        public TokenDataModel data;
    }

    private TokenData data;

}
