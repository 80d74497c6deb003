/*
 * Identity details reused by several payloads: current id type, relation strings, two flags, apply
 * entries and identity-type display models.
 */
package com.dallalix.springs.model;

import java.io.Serializable;
import java.util.List;

public class IdentityTypeMap implements Serializable {

    public int currentIdType;
    public List<String> userRelationList;
    public boolean partnerExpiryFlag;
    public boolean operatingDataProcessing;

    public List<ApplyListItemBean> applyList;
    public List<UserIdentityTypeModel> userIdentityShowList;

}
