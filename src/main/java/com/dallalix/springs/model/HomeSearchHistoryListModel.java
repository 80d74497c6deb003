/*
 * Holds search history entries; historyList starts as an empty ArrayList, so a newly created
 * instance has a non-null list.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeSearchHistoryListModel implements Serializable {

    public List<HomeSearchHistoryItemModel> historyList = new ArrayList<HomeSearchHistoryItemModel>();
}
