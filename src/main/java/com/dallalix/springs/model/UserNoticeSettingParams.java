/*
 * Notice setting request: an id plus three switch values, each sent as a string.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

public class UserNoticeSettingParams extends BaseRequest {

    public String id;
    public String msgSwitch;
    public String emailSwitch;
    public String wechatSwitch;
}
