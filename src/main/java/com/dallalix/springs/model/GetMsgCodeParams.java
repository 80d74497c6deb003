package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseRequest;

/**
 * 获取验证消息码Request
 */
public class GetMsgCodeParams extends BaseRequest {

}
