/*
 * Serializable record for a linked entity's activity: ids, start time, subject, public and usable
 * flags, creator and updater, timestamps and entity type, with all times kept as strings.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class LinkedEntityActivityIDData implements Serializable {

    public String id;
    public String startTime;
    public String subject;
    public boolean isPublic;
    public String createUser;
    public String updateUser;
    public String createTime;
    public String updateTime;
    public String linkedEntityId;
    public String externalEventId;
    public boolean usable;
    public String linkedEntityType;
}
