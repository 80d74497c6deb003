/*
 * One notice setting entry: ids, relation type, contact mobile and email, and three int switches
 * for email, message and wechat.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class GetUserNoticeInfoItemModel implements Serializable {

    public String id;
    public String relationType;
    public String userId;
    public String mobile;
    public String email;
    public int emailSwitch;
    public int msgSwitch;
    public int wechatSwitch;
}
