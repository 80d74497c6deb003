package com.dallalix.springs.common;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;

/**
 * 接口地址：服务器地址(R.string.server_url) + 接口名
 */
public enum EnumRequestURL {
    login, // 登录
    getIdentityInfo, // 获取身份信息
    getUserTokens, // 二次认证换取Tokens
    sendPartnerAuthEmail, // 发送合伙人认证邮件
    logout, // 退出登录
    getUserSettingInfo, // 我的-设置信息
    getArticleList, // 文章列表
    getSearchResultList, // 搜索结果
    getLiveBroadcastEvent, // 直播活动
    getUserDeviceInfo, // 登录设备列表
    unboundUserDevice, // 解绑设备
    multiDeviceSwitchSetting, // 多设备/微信/字体设置
    getUserNoticeInfo, // 通知设置
    userNoticeSetting, // 更新通知设置
    getMsgCode, // 获取验证码
    resetPassword, // 重置密码
    updateUserAccountInfo, // 修改姓名/手机/邮箱
    removeUser, // 注销账户
    verifyGestureCode, // 校验手势密码
    verifyUserPassword, // 校验登录密码
    verifyBindDevice, // 校验绑定设备
    refreshToken, // 刷新长Token
    token, // 刷新短Token
    reportCrash, // 上报崩溃日志
    updateLanguage, // 更新语言
    verifyCodeImage, // 图片验证码
    getActivityList, // 活动列表
    saveOrUpdateGestureCode, // 设置手势密码
    getUserBasicInfo; // 个人信息

    public String getUrl() {
        return CustomApplication.getInstance().getString(R.string.server_url) + name();
    }
}
