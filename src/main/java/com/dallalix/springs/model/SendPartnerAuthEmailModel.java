/*
 * Response for the partner auth email request; getData returns the wrapper, whose inner data is a
 * single string.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class SendPartnerAuthEmailModel extends BaseResponse {

    private SendPartnerAuthEmail data;

    @Override
    public SendPartnerAuthEmail getData() {
        return data;
    }

    public class SendPartnerAuthEmail implements Serializable {

        public String data;
    }
}
