/*
 * Serializable record for one CMS column: id, title, content, an int content type and a rank.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class CMSColumnListItemModel implements Serializable {

    public long columnId;
    public String title;
    public String content;
    public int contentType;
    public int rank;
}
