/*
 * User password check response; getData returns a wrapper whose data field holds the verification
 * outcome and its error and remaining counts.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

/**
 * 验证用户密码
 */
public class VerifyUserPasswordModel extends BaseResponse {


    @Override
    public VerifyUserPassword getData() {
        return data;
    }

    public class VerifyUserPassword {

        public VerifyPasswordModel data;
    }


    private VerifyUserPassword data;
}
