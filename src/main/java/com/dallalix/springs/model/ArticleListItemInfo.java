/*
 * Wraps one row of an article list: modelType holds MODEL_TYPE_TOP_ITEM (0) or
 * MODEL_TYPE_LIST_ITEM (1), beside a single item and a list of items.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class ArticleListItemInfo implements Serializable {

    public static final int MODEL_TYPE_TOP_ITEM = 0;
    public static final int MODEL_TYPE_LIST_ITEM = 1;

    public int modelType;
    public ArticleListItemModel itemModel;
    public List<ArticleListItemModel> topList;
}
