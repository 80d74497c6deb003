/*
 * Login response; getData returns the LoginData wrapper, whose data field holds the
 * LoginContentData.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class LoginResponseModel extends BaseResponse {

    private LoginData data;

    @Override
    public LoginData getData() {
        return data;
    }

    public class LoginData implements Serializable {

        public LoginContentData data;
    }
}
