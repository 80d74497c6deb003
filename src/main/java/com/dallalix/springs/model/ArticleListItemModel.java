/*
 * Serializable record for one article entry, with id, texts, approval time, language, column name
 * and two app URLs.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class ArticleListItemModel implements Serializable {

    public long articleId;
    public String title;
    public String remark;
    public String approvalTime;
    public String languageType;
    public String columnName;
    public String appShowUrl;
    public String appTopUrl;
}
