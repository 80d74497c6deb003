/*
 * Handles the identity selection screen. After the user picks an identity it loads that identity's
 * info, caches menus and flags in app-wide storage, and tells the view either to proceed or to
 * show a partner-expiry dialog. It also exchanges the device's unique id for login tokens and asks
 * for the partner approval email status. State is shared through PreferencesUtils under
 * "springs_data", CustomApplication and RefreshTokenManager, so later screens read what these
 * callbacks save. In getIdentityInfo the caching finishes before the view is notified.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.contract.ISelectIdentityTypeContract;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.GetUserTokensData;
import com.dallalix.springs.model.GetUserTokensModel;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.SendPartnerAuthEmailModel;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 选择用户身份页面
 */

public class SelectIdentityTypePresenter extends BasePresenter<ISelectIdentityTypeContract.View> implements ISelectIdentityTypeContract.Presenter{

    /**
     * 选择身份后调用（get个人信息）
     * @param currentIdType 当前身份类型
     */
    @Override
    public void getIdentityInfo(int currentIdType) {
        if (mView == null) { return; }
        User user = CustomApplication.getInstance().getLoginUser();
        // Without a logged-in user the request is still sent, with an empty user id.
        String userId = "";
        if (user != null) { userId = user.userId; }
        GetIdentityInfoRequestParams params = new GetIdentityInfoRequestParams();
        params.currentIdType = currentIdType;
        params.userId = userId;

        Type type = new TypeToken<GetIdentityInfoResponseModel>(){}.getType();
        // Posts the requested type and user id. The callback later uses the requested
        // currentIdType, captured from the argument, for the partner check.
        NetworkUtils.getInstance().postRequest(EnumRequestURL.getIdentityInfo.getUrl(), params, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.onFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        GetIdentityInfoResponseModel model = (GetIdentityInfoResponseModel) response;
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            GetIdentityInfoResponseModel.GetIdentityInfoContentData data = model.getData();
                            if (data != null) {
                                GetIdentityInfoData infoData = data.data;
                                // A SUCCESS reply with no inner payload returns silently, without
                                // calling onFail.
                                if (infoData == null) { return; }
                                boolean showReportColumn = infoData.showReportColumn;
                                // The report column flag is saved before the identity map check,
                                // so it is stored even when the map is missing.
                                PreferencesUtils.saveBoolean("springs_data", "show_report_column",
                                        showReportColumn);
                                IdentityTypeMap identityTypeMap = infoData.identityTypeMap;
                                // If the map is null, nothing else is cached and the view hears
                                // nothing.
                                if (identityTypeMap != null) {
                                    int resultIdType = identityTypeMap.currentIdType;
                                    boolean partnerExpiryFlag = identityTypeMap.partnerExpiryFlag;

                                    // The top and bottom menus, the identity map and the CMS
                                    // column list are all cached before any view call, so the next
                                    // screen can read them.
                                    CustomApplication.getInstance().saveDynamicMenuTop(infoData.appTopColumnList);
                                    CustomApplication.getInstance().saveDynamicMenuBottom(infoData.appBottomsColumnList);
                                    CustomApplication.getInstance().saveIdentityTypeMap(infoData.identityTypeMap);
                                    CustomApplication.getInstance().saveCMSColumnList(infoData.cmsColumnList);
                                    CustomApplication.getInstance().saveIdentityTypeMap(identityTypeMap);

                                    // 3: 代理商身份
                                    if (currentIdType == 3 && partnerExpiryFlag) {
                                        // The check uses the requested type, not the server's
                                        // resultIdType. When it holds, the dialog replaces
                                        // onSuccess, so the user does not move on.
                                        mView.showPartnerExpiryDialog();
                                        return;
                                    }

                                    // A returned type of 0 leaves the view with neither a success
                                    // nor a failure call.
                                    if (resultIdType != 0) {
                                        mView.onSuccess();
                                    }
                                }
                            } else {
                                // A SUCCESS code with a null data wrapper is reported as a
                                // failure, unlike a null inner payload, which is ignored above.
                                mView.onFail(model.msg);
                            }
                        } else {
                            mView.onFail(model.msg);
                        }
                    }
                });
    }

    /**
     * 通过 uniqueId 获取用户token
     */
    @Override
    public void getUserTokens() {
        if (mView == null) { return; }

        HashMap<String, Object> map = new HashMap<>();
        // The device's unique id is sent as equipmentCode; no user id is passed for this call.
        map.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        Type type = new TypeToken<GetUserTokensModel>(){}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserTokens.getUrl(), map, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.getUserTokensFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        GetUserTokensModel model = (GetUserTokensModel) response;
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            GetUserTokensModel.GetUserTokensInfo infoData = model.getData();
                            // A missing layer at either level of the reply is reported as a token
                            // failure with the server's msg.
                            if (infoData == null) {
                                mView.getUserTokensFail(model.msg);
                                return;
                            }

                            GetUserTokensData data = infoData.data;
                            if (data == null) {
                                mView.getUserTokensFail(model.msg);
                                return;
                            }

                            // The stored one-time token is removed, then the refresh token, its
                            // failure time, the access token and its timeout are saved together.
                            // This happens before the view is told, so getUserTokensSuccess runs
                            // with the new tokens already in place.
                            PreferencesUtils.clearPreference("springs_data", "onetimeToken");
                            RefreshTokenManager.getInstance().saveLoginTokens(data.refreshToken,
                                    data.failureTime, data.token, data.accessimeout);
                            mView.getUserTokensSuccess();

                        } else {
                            mView.getUserTokensFail(model.msg);
                        }
                    }
                });
    }

    /**
     * 获取发邮件审核代理商状态
     */
    @Override
    public void sendPartnerAuthEmail() {
        if (mView == null) { return; }

        Type type = new TypeToken<SendPartnerAuthEmailModel>(){}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.sendPartnerAuthEmail.getUrl(), type,
                new NetworkCallback() {
                    // Network failures are ignored, so the view gets no callback when this request
                    // fails.
                    @Override
                    public void onFailure(int code, Exception e) {}

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        SendPartnerAuthEmailModel model = (SendPartnerAuthEmailModel) response;
                        // A non-SUCCESS code is also ignored; only a present data wrapper passes
                        // its data.data value on to the view.
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            SendPartnerAuthEmailModel.SendPartnerAuthEmail data = model.getData();
                            if (data != null) {
                                mView.sendAuthEmailCallback(data.data);
                            }
                        }
                    }
                });
    }
}
