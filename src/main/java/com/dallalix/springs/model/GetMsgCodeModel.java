/*
 * Response type for the message-code request; its nested GetMsgCode payload class declares no
 * fields.
 */
package com.dallalix.springs.model;

import com.dallalix.springs.model.network.BaseResponse;

import java.io.Serializable;

/**
 * 获取验证消息码Response
 */
public class GetMsgCodeModel extends BaseResponse {

    private GetMsgCode data;

    @Override
    public GetMsgCode getData() {
        return null;
    }

    public class GetMsgCode implements Serializable {

    }
}
