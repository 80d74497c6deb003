/*
 * Backs the personal screen: logout, user settings, reloading identity info for the stored
 * identity type, the partner authorization email, and clearing or measuring local caches. The
 * network methods capture the view at call time and report through IMineContract.View callbacks.
 * The cache methods run directly through FileSizeUtil. getIdentityInfo saves the same springs_data
 * flag and CustomApplication caches as the login flow, then asks the view to open the main menu.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IMineContract;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.GetUserSettingInfoData;
import com.dallalix.springs.model.GetUserSettingInfoModel;
import com.dallalix.springs.model.LogoutModel;
import com.dallalix.springs.model.SendPartnerAuthEmailModel;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.FileSizeUtil;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MinePresenter extends BasePresenter<IMineContract.View> implements IMineContract.Presenter {


    /**
     * Sends the device's unique id as equipmentCode. Any non-null response calls onLogout whatever
     * its code; a network failure reaches onFail only when an exception is supplied.
     */
    @Override
    public void logout() {
        IMineContract.View view = mView;
        if (view == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());

        Type resType = new TypeToken<LogoutModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.logout.getUrl(), params, resType, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                if(result == null)
                    return;

                view.onLogout();
            }

            @Override
            public void onFailure(int error_code, Exception e) {
                if(e!= null){
                    view.onFail(e.getMessage());
                }
            }
        });
    }

    /**
     * On SUCCESS the inner data, which may be null, goes to onSuccess. A null wrapper returns
     * silently, and any other code goes to onFail with the server's msg.
     */
    @Override
    public void getUserSettingInfo() {
        IMineContract.View view = mView;
        if (view == null)
            return;
        Type resType = new TypeToken<GetUserSettingInfoModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserSettingInfo.getUrl(), resType, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                if(result == null)
                    return;

                GetUserSettingInfoModel responseModel = (GetUserSettingInfoModel)result;

                if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                    GetUserSettingInfoModel.GetAccountSettingInfo contentData = responseModel.getData();

                    if(contentData == null)
                        return;

                    GetUserSettingInfoData data = contentData.data;

                    view.onSuccess(data);
                }else{
                    view.onFail(responseModel.msg);
                }
            }

            @Override
            public void onFailure(int error_code, Exception e) {
                // Unlike the other callbacks here, a failure always reaches onFail, with an empty
                // message when no exception is supplied.
                String message = "";

                if(e!= null){
                    message = e.getMessage();
                }
                view.onFail(message);
            }
        });
    }

    @Override
    public void getIdentityInfo() {
        IMineContract.View view = mView;
        if (view == null)
            return;

        // The identity type comes from current_identity_type under springs_data, 0 when absent,
        // and is sent without the idType mapping the login flow applies.
        int currentIdType = PreferencesUtils.getInt("springs_data",
                "current_identity_type", 0);

        String userId = "";
        User user =CustomApplication.getInstance().getLoginUser();
        if(user != null){
            userId = user.userId;
        }

        Type resType = new TypeToken<GetIdentityInfoResponseModel>() {}.getType();

        GetIdentityInfoRequestParams requestParamsModel =  new GetIdentityInfoRequestParams();
        requestParamsModel.currentIdType = currentIdType;
        requestParamsModel.userId = userId;

        NetworkUtils.getInstance().postRequest(EnumRequestURL.getIdentityInfo.getUrl(), requestParamsModel, resType,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if(result == null)
                            return;

                        GetIdentityInfoResponseModel responseModel = (GetIdentityInfoResponseModel)result;

                        // A non-SUCCESS code or a null wrapper goes to getIdentityInfoFail, while
                        // a null inner data returns without a callback.
                        if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                            GetIdentityInfoResponseModel.GetIdentityInfoContentData contentData = responseModel.getData();
                            if(contentData == null){
                                view.getIdentityInfoFail(responseModel.msg);
                                return;
                            }
                            GetIdentityInfoData data = contentData.data;
                            if(data == null)
                                return;

                            /*缓存是否显示上报栏目*/
                            PreferencesUtils.saveBoolean("springs_data",
                                    "show_report_column", data.showReportColumn);

                            /*缓存顶部/底部菜单*/
                            CustomApplication customApplication = CustomApplication.getInstance();
                            customApplication.saveDynamicMenuTop(data.appTopColumnList);
                            customApplication.saveDynamicMenuBottom(data.appBottomsColumnList);
                            /*缓存用户身份信息*/
                            customApplication.saveIdentityTypeMap(data.identityTypeMap);
                            /*缓存cms*/
                            customApplication.saveCMSColumnList(data.cmsColumnList);

                            // After caching, the view is sent straight to the main menu; the
                            // doJumpPage routing of the login flow is not applied here.
                            view.jumpToMainMenuActivity();
                        }else{
                            view.getIdentityInfoFail(responseModel.msg);
                        }
                    }

                    @Override
                    public void onFailure(int error_code, Exception e) {
                        if(e!= null){
                            view.getIdentityInfoFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Unlike the login version, non-SUCCESS codes and network exceptions are reported through
     * onFail.
     */
    @Override
    public void sendPartnerAuthEmail() {
        IMineContract.View view = mView;
        if (view == null)
            return;

        Type resType = new TypeToken<SendPartnerAuthEmailModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.sendPartnerAuthEmail.getUrl(),
                resType, new NetworkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if(result == null)
                            return;
                        SendPartnerAuthEmailModel responseModel = (SendPartnerAuthEmailModel)result;

                        if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                            SendPartnerAuthEmailModel.SendPartnerAuthEmail contentData = responseModel.getData();
                            if(contentData == null)
                                return;
                            view.sendAuthEmailCallback(contentData.data);

                        }else{
                            view.onFail(responseModel.msg);
                        }
                    }

                    @Override
                    public void onFailure(int error_code, Exception e) {
                        if(e!= null){
                            view.onFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * The home cache is cleared first and only its result is reported; the WebView cache is
     * cleared too but its outcome is not passed on. The callback is made only while a view is
     * attached.
     */
    public void clearCacheData() {
        boolean isClearSuccess = FileSizeUtil.clearHomeCache();
        FileSizeUtil.clearWebViewCache();
        if(mView != null){
            mView.clearCacheCallback(isClearSuccess);
        }
    }

    /**
     * Adds the home and WebView cache sizes and formats the total. For example, 1500 and 500 give
     * 2000 before FormetFileSize turns it into display text.
     */
    public String getCacheSize() {
        long dataSize = FileSizeUtil.getHomeCacheSize();
        long cacheSize = FileSizeUtil.getWebViewCacheSize();
        long totalSize = dataSize + cacheSize;
        return FileSizeUtil.FormetFileSize(totalSize);
    }
}
