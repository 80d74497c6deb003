/*
 * Response to a user info update; getData returns a wrapper holding a boolean result, false by
 * default.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

public class UpdateUserInfoModel extends BaseResponse {


    @Override
    public UpdateUserInfo getData() {
        return data;
    }

    public class UpdateUserInfo {

        public boolean data;
    }

    private UpdateUserInfo data;
}
