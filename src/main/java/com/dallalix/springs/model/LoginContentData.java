/*
 * Login result payload: two long values, the identity map, language and font size, token strings,
 * user and device ids, and the account name.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class LoginContentData implements Serializable {

    public long accessimeout;
    public long failureTime;

    public IdentityTypeMap identityTypeMap;

    public String languageType;
    public String fontSize;
    public String refreshToken;
    public String token;
    public String onetimeToken;
    public String userId;
    public String userName;
    public String equipmentId;
    public String userAccount;

    @Override
    public String toString() {
        return "LoginContentData{" +
                "accessimeout=" + accessimeout +
                ", failureTime=" + failureTime +
                ", identityTypeMap=" + identityTypeMap +
                ", languageType='" + languageType + '\'' +
                ", fontSize='" + fontSize + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", token='" + token + '\'' +
                ", onetimeToken='" + onetimeToken + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", equipmentId='" + equipmentId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                '}';
    }
}
