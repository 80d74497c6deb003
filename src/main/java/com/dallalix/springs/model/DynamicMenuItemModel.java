/*
 * Serializable record for one menu column, with id, parent id, title, content, content type,
 * category and two rank values.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class DynamicMenuItemModel implements Serializable {

    public int columnId;
    public String title;
    public String content;
    public String parentId;
    public int contentType;
    public int menuCategory;
    public int rank;
    public int appRank;
}
