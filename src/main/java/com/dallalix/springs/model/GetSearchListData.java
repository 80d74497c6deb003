/*
 * One page of search results: four paging ints plus the page's SearchListItemModel entries.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class GetSearchListData implements Serializable {

    public int totalCount;
    public int pageSize;
    public int totalPage;
    public int currPage;
    public List<SearchListItemModel> list;
}
