/*
 * Response whose getData returns LinkedEntityActivityIDData directly, without an extra nested
 * wrapper class.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

public class GetlinkedEntityActivityIDResponseModel extends BaseResponse {

    private LinkedEntityActivityIDData data;

    @Override
    public LinkedEntityActivityIDData getData() {
        return data;
    }
}
