package com.dallalix.springs.model.network;

/**
 * 用于无需params为空对象的类
 */
public class BaseNullParams  extends BaseRequest{
}
