/*
 * One search hit: id, int type, title, remark, column name, approval time and show URL.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class SearchListItemModel implements Serializable {

    public long id;
    public int type;
    public String title;
    public String remark;
    public String columnName;
    public String approvalTime;
    public String showUrl;
}
