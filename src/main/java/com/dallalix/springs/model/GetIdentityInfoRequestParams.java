/*
 * Request parameters naming a user and an int current identity type.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

public class GetIdentityInfoRequestParams extends BaseRequest {

    public String userId;
    public int currentIdType;

}
