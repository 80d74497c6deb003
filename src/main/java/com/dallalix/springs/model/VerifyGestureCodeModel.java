/*
 * Response to a gesture code check; getData returns a wrapper holding the shared verification
 * model with verified, errorCount and remainCount.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class VerifyGestureCodeModel extends BaseResponse {


    @Override
    public VerifyGestureCode getData() {
        return data;
    }

    public class VerifyGestureCode implements Serializable {
        public VerifyPasswordModel data;
    }

    private VerifyGestureCode data;
}
