/*
 * Empty BaseRequest subclass that the multi-login and multi-wechat switch parameter classes
 * extend.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

public class LoginDeviceSwitchParams extends BaseRequest {

}
