/*
 * Response for the article list; getData returns the typed GetArticleListModel wrapper, and its
 * data field holds the GetArticleListData payload.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

public class GetArticleListResponseModel extends BaseResponse {

    private GetArticleListModel data;

    @Override
    public GetArticleListModel getData() {
        return data;
    }

    public class GetArticleListModel implements Serializable {

        public GetArticleListData data;
    }
}
