/*
 * Basic user info payload: mobile, email and user name strings.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class GetUserBasicInfoData implements Serializable {

    public String mobile;
    public String email;
    public String userName;
}
