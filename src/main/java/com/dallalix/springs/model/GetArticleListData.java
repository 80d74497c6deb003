/*
 * Article list payload where topList sits beside articleList, a nested object carrying paging
 * counts and the current page's items.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class GetArticleListData implements Serializable {

    public List<ArticleListItemModel> topList;
    public ArticleListModel articleList;

    /**
     * Non-static inner class, so creating one in code needs an enclosing GetArticleListData
     * instance.
     */
    public class ArticleListModel implements Serializable {

        public int totalCount;
        public int pageSize;
        public int totalPage;
        public int currPage;
        public List<ArticleListItemModel> list;
    }
}
