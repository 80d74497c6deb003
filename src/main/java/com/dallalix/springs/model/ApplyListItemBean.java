/*
 * Serializable record for one apply-list entry with user, fund, channel, bind type and extra text.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class ApplyListItemBean implements Serializable {

    public String userId;
    public String fundName;
    public String purchaseChannel;
    public String bindType;
    public String otherMsg;
}
