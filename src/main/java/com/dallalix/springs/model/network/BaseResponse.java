/*
 * Common response fields code and msg; subclasses override getData with their own payload type.
 */
package com.dallalix.springs.model.network;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

    /**
     * code : 1000
     * msg : 成功
     * data : 具体业务数据
     */
    public int code;
    public String msg;
    public abstract Object getData();
}
