/*
 * Plain serializable record for one activity entry, holding its id, texts, approval time,
 * language, live flag and two URLs.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class ActivityListItemModel implements Serializable {

    public long activityId;
    public String title;
    public String remark;
    public String approvalTime;
    public boolean liveBroadcast;
    public String languageType;
    public String showUrl;
    public String topUrl;

}
