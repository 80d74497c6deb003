/*
 * Adds the bindMultiWechat switch, which starts at -1 until set.
 */
package com.dallalix.springs.model;

public class MultIWeChatSwitchParams extends LoginDeviceSwitchParams {

    // 多端微信绑定开关
    public int bindMultiWechat = -1;
}
