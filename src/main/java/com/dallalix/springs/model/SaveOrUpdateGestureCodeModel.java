/*
 * Response for saving or updating a gesture code; getData returns the wrapper, whose inner data is
 * a boolean result.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class SaveOrUpdateGestureCodeModel extends BaseResponse {

    private SaveOrUpdateGestureCode data;

    @Override
    public SaveOrUpdateGestureCode getData() {
        return data;
    }

    public class SaveOrUpdateGestureCode implements Serializable {
        public boolean data;
    }
}
