/*
 * Reset-password response; the nested ResetPassword payload class declares no fields.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class ResetPasswordModel extends BaseResponse {

    private ResetPassword data;

    @Override
    public ResetPassword getData() {
        return data;
    }

    public class ResetPassword implements Serializable {

    }
}
