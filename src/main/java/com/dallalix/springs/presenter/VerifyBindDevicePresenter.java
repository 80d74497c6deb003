/*
 * Checks with the server whether this device, identified by the application's unique ID, is bound,
 * and if so restores the saved login session without asking for a password. doVerifyBindDevice
 * sends a GET request. On a status 0 result that carries tokens, it stores the tokens, the user
 * and the display settings, then calls getIdentityInfo with the current identity type.
 * getIdentityInfo reads back the user just saved to build a POST request, stores the menu and
 * identity data it gets, and only then tells the view to jump to login. Failures are reported
 * through onVerifyFail or getIdentityInfoFail.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.contract.IVerifyBindDeviceContract;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.LoginContentData;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.VerifyBindDevicModel;
import com.dallalix.springs.model.VerifyBindDeviceResponseModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VerifyBindDevicePresenter extends BasePresenter<IVerifyBindDeviceContract.View> implements IVerifyBindDeviceContract.Presenter {
    /**
     * 校验设备绑定
     */
    @Override
    public void doVerifyBindDevice() {
        // With no view attached there is nobody to receive the result, so no request is sent.
        if (mView == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The device's unique ID is the only parameter; the server judges the binding by it alone.
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        Type type = new TypeToken<VerifyBindDeviceResponseModel>() {
        }.getType();

        NetworkUtils.getInstance().getRequest(EnumRequestURL.verifyBindDevice.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object models) {
                // The view may detach while the request is in flight, so it is checked again
                // before any callback.
                if (models == null || mView == null) {
                    return;
                }

                VerifyBindDeviceResponseModel model = (VerifyBindDeviceResponseModel) models;

                // The result is nested twice, as model.data.data; a missing level at either depth
                // is reported as a verification failure with the outer msg.
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    if (model.data == null) {
                        mView.onVerifyFail(model.msg);
                        return;
                    }

                    VerifyBindDevicModel data = model.data.data;
                    if (data == null) {
                        mView.onVerifyFail(model.msg);
                        return;
                    }
                    // Only status 0 restores a session; any other status shows the server's
                    // statusMsg instead.
                    if (data.status == 0) {
                        // A status 0 result without login info ends silently, with no view
                        // callback at all.
                        if (data.userLoginInfoVO == null) {
                            return;
                        }
                        // 令牌全为空时，跳登录页
                        LoginContentData loginData = data.userLoginInfoVO;
                        // Login is forced only when all three tokens are empty; if any one is
                        // present, the session is saved and the identity request follows.
                        if (StringUtil.isEmpty(loginData.onetimeToken) && StringUtil.isEmpty(loginData.refreshToken) && StringUtil.isEmpty(loginData.token)) {
                            mView.jumpToLogin(null);
                            return;
                        }
                        // 调用保存TOKEN的方法 - begin
                        PreferencesUtils.saveString("springs_data", "onetimeToken", loginData.onetimeToken);
                        PreferencesUtils.saveString("springs_data", "equipmentId", loginData.equipmentId);
                        // Refresh and access tokens, with their expiry values, are handed to
                        // RefreshTokenManager rather than written to preferences here.
                        RefreshTokenManager.getInstance().saveLoginTokens(loginData.refreshToken, loginData.failureTime, loginData.token, loginData.accessimeout);
                        User user = new User();
                        user.userId = loginData.userId;
                        user.userName = loginData.userName;
                        user.token = loginData.token;
                        // The user must be saved before getIdentityInfo runs, because that method
                        // reads userId back through getLoginUser.
                        CustomApplication.getInstance().saveUser(user);
                        // 调用保存TOKEN的方法 - end
                        // 保存基础参数 - begin
                        PreferencesUtils.saveString("springs_data", "language_type", loginData.languageType); // 语言类型
                        PreferencesUtils.saveString("springs_data", "text_size", loginData.fontSize); // 字体大小
                        // The currentIdType of this same map is what gets passed on to
                        // getIdentityInfo.
                        CustomApplication.getInstance().saveIdentityTypeMap(loginData.identityTypeMap); // 用户身份映射
                        // 保存基础参数 - end

                        // 通过当前身份类型，调用获取用户身份信息接口
                        getIdentityInfo(loginData.identityTypeMap.currentIdType);
                    } else {
                        mView.onVerifyFail(data.statusMsg);
                    }
                } else {
                    mView.onVerifyFail(model.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, Exception e) {
                // A failure that carries no exception is dropped, and the view gets no callback.
                if (mView != null && e != null) {
                    mView.onVerifyFail(e.getMessage());
                }
            }
        });
    }

    /**
     * 获取用户身份信息
     */
    @Override
    public void getIdentityInfo(int currentIdType) {
        // The same detached-view guard as in doVerifyBindDevice.
        if (mView == null) {
            return;
        }
        // When no user is stored, userId stays empty and the request is still sent.
        String userId = "";     // 用户ID
        User user = CustomApplication.getInstance().getLoginUser();
        if (user != null) {
            userId = user.userId;
        }
        GetIdentityInfoRequestParams params = new GetIdentityInfoRequestParams();
        params.currentIdType = currentIdType;
        params.userId = userId;
        Type type = new TypeToken<GetIdentityInfoResponseModel>() {
        }.getType();
        // This is a POST with a params object, unlike the GET with a map used for the binding
        // check.
        NetworkUtils.getInstance().postRequest(EnumRequestURL.getIdentityInfo.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object models) {
                if (models == null || mView == null) {
                    return;
                }
                GetIdentityInfoResponseModel model = (GetIdentityInfoResponseModel) models;
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    GetIdentityInfoResponseModel.GetIdentityInfoContentData result = model.getData();
                    if (result == null) {
                        mView.getIdentityInfoFail(model.msg);
                        return;
                    }
                    GetIdentityInfoData data = result.data;
                    // A null inner data ends without any view callback, so the view is left
                    // waiting.
                    if (data != null) {
                        // 保存获取用户信息结果
                        PreferencesUtils.saveBoolean("springs_data", "show_report_column", data.showReportColumn);
                        CustomApplication.getInstance().saveDynamicMenuTop(data.appTopColumnList);
                        CustomApplication.getInstance().saveDynamicMenuBottom(data.appBottomsColumnList);
                        // Overwrites the identity map saved during the binding check with the
                        // server's latest one, which is also passed to jumpToLogin.
                        CustomApplication.getInstance().saveIdentityTypeMap(data.identityTypeMap);
                        CustomApplication.getInstance().saveCMSColumnList(data.cmsColumnList);
                        // 保存完参数后，进入到登录页面
                        mView.jumpToLogin(data.identityTypeMap);
                    }

                } else {
                    mView.getIdentityInfoFail(model.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, Exception e) {
                // As in the binding check, only failures that carry an exception reach the view.
                if (mView != null && e != null) {
                    mView.getIdentityInfoFail(e.getMessage());
                }
            }
        });
    }
}
