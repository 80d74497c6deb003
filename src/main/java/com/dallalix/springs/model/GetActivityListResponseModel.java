/*
 * Response for the activity list; getData narrows BaseResponse's getData to GetActivityListModel,
 * whose own data field holds the GetActivityListData, so callers read getData().data.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetActivityListResponseModel extends BaseResponse {

    private GetActivityListModel data;

    @Override
    public GetActivityListModel getData() {
        return data;
    }

    public class GetActivityListModel implements Serializable {

        public GetActivityListData data;
    }
}
