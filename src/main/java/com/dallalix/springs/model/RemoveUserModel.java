/*
 * Remove-user response; getData returns RemoveUser, whose inner data is a boolean result.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

public class RemoveUserModel extends BaseResponse {


    private RemoveUser data;

    @Override
    public RemoveUser getData() {
        return data;
    }

    public class RemoveUser {

        public boolean data;
    }
}
