/*
 * Account setting payload: user id and name, language, font size, mobile, email and the identity
 * map.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class GetUserSettingInfoData implements Serializable {

    public String userId;
    public String userName;
    public String languageType;
    public String fontSize;
    public String mobile;
    public String email;
    public IdentityTypeMap identityTypeMap;
}
