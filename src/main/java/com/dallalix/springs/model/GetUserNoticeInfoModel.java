/*
 * Response for notice info; the inner data field is a List of GetUserNoticeInfoItemModel rather
 * than a single object, so callers iterate getData().data.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class GetUserNoticeInfoModel extends BaseResponse {

    private GetUserNoticeInfo data;

    @Override
    public GetUserNoticeInfo getData() {
        return data;
    }

    public class GetUserNoticeInfo implements Serializable {

        public List<GetUserNoticeInfoItemModel> data;
    }
}
