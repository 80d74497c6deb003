/*
 * Response for search; getData returns GetSearchListModel, and that wrapper's data field holds the
 * GetSearchListData page.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetSearchListResponseModel extends BaseResponse {

    private GetSearchListModel data;

    @Override
    public GetSearchListModel getData() {
        return data;
    }

    public class GetSearchListModel implements Serializable {

        public GetSearchListData data;
    }
}
