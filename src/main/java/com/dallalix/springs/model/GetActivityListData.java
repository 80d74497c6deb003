/*
 * One page of activities plus a separate topList; the four int fields describe paging and list
 * holds this page's items.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class GetActivityListData implements Serializable {

    public List<ActivityListItemModel> topList;

    public int totalCount;
    public int pageSize;
    public int totalPage;
    public int currPage;
    public List<ActivityListItemModel> list;

}
