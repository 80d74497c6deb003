/*
 * Logout response; getData returns LogoutData, whose inner data is a single boolean result.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class LogoutModel extends BaseResponse {

    private LogoutData data;

    @Override
    public LogoutData getData() {
        return data;
    }

    public class LogoutData implements Serializable {

        public boolean data;
    }
}
