/*
 * Serializable record describing one device entry: id, name, type, image URL, owning user id and
 * last login time.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class DeviceManageItemModel implements Serializable {

    public String equipmentId;
    public String equipmentName;
    public String equipmentType;
    public String headImgUrl;
    public String userId;
    public String lastLoginTime;
}
