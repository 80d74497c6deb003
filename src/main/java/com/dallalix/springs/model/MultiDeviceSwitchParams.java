/*
 * Adds the multiLogin switch, which starts at -1 until set.
 */
package com.dallalix.springs.model;

public class MultiDeviceSwitchParams extends LoginDeviceSwitchParams {

    // 多端登录开关
    public int multiLogin = -1;
}
