/*
 * Response to a language update; getData returns a serializable wrapper whose boolean data field
 * holds the outcome, false unless set.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class UpdataLanguageResponse extends BaseResponse {


    @Override
    public UpdateLanguageData getData() {
        return data;
    }

    public class UpdateLanguageData implements Serializable {

        public boolean data;
    }

    private UpdateLanguageData data;
}
