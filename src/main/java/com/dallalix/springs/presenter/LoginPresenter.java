/*
 * Drives the login flow. requestLogin posts the credentials and stores what comes back: the
 * one-time token, equipment id, session tokens, user and identity map. It then either shows the
 * in-review dialog or calls getIdentityInfo, which caches menus, CMS columns and the identity map
 * and hands that map to doJumpPage to pick the next screen. When doJumpPage finds a one-time token
 * under springs_data, it calls getUserTokens to trade it for session tokens. getUserTokens clears
 * that token before calling doJumpPage again, so the second pass goes on to a screen instead of
 * exchanging again.
 */
package com.dallalix.springs.presenter;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.contract.ILoginContract;
import com.dallalix.springs.model.ApplyListItemBean;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.GetUserTokensData;
import com.dallalix.springs.model.GetUserTokensModel;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.LoginContentData;
import com.dallalix.springs.model.LoginRequestParamsModel;
import com.dallalix.springs.model.LoginResponseModel;
import com.dallalix.springs.model.SendPartnerAuthEmailModel;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.utils.MD5Utils;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Presenters play the mediating role between Model and View.
 */
public class LoginPresenter extends BasePresenter<ILoginContract.View> implements ILoginContract.Presenter{

    /**
     * Sends the login request built from the view's account, password and verify code, plus the
     * push device id stored under EMAS_ACCS_SDK (empty string when absent). The response is then
     * routed to storage and to identity loading.
     */
    @Override
    public void requestLogin() {
        ILoginContract.View view = mView;
        if (view == null)
            return;

        Type resType = new TypeToken<LoginResponseModel>() {}.getType();
        final LoginRequestParamsModel requestParamsModel =  new LoginRequestParamsModel();

        final String account = view.getAccount();
        // Account routing: an account that passes StringUtil.isNumber goes out as mobile with an
        // empty email, and one that passes StringUtil.isEmail goes out as email with an empty
        // mobile. If it passes neither, neither field is set here.
        if(StringUtil.isNumber(account)){
            requestParamsModel.mobile = account;
            requestParamsModel.email = "";
        }else {
            if(StringUtil.isEmail(account)){
                requestParamsModel.mobile = "";
                requestParamsModel.email = account;
            }
        }
        // The password is sent as the result of MD5Utils.hashKey, not as typed.
        requestParamsModel.userPassword = MD5Utils.hashKey(view.getPassWord());
        requestParamsModel.verifyCode = view.getVerifyCode();
        /*获取阿里云推送设备ID*/
        requestParamsModel.aliyunDeviceId = PreferencesUtils.getString("EMAS_ACCS_SDK",
                PreferencesUtils.KEY_ALIBABA_PUSH_DEVICE_ID, "");

        // resType names LoginResponseModel, the same type onSuccess casts the result to, so the
        // two must change together.
        NetworkUtils.getInstance().postRequest(EnumRequestURL.login.getUrl(), requestParamsModel, resType,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if(result == null)
                            return;

                        LoginResponseModel loginModel = (LoginResponseModel)result;

                        // Only the SUCCESS code goes on to store anything; any other code is
                        // passed to loginFail with the server's msg.
                        if(loginModel.code == NetworkStatusCode.SUCCESS.code){
                            LoginResponseModel.LoginData contentData = loginModel.getData();
                            if(contentData == null){
                                mView.loginFail(loginModel.msg);
                                return;
                            }
                            // Unlike a missing wrapper, which is reported through loginFail, a
                            // null inner payload ends the callback without any view call.
                            LoginContentData loginData = contentData.data;
                            if(loginData == null)
                                return;

                            /*保存一次性Token至SharedPreference*/
                            PreferencesUtils.saveString("springs_data",
                                    "onetimeToken", loginData.onetimeToken);

                            /*保存操作设备id至SharedPreference*/
                            PreferencesUtils.saveString("springs_data",
                                    "equipmentId", loginData.equipmentId);

                            /*保存Token至RefreshTokenManager*/
                            RefreshTokenManager.getInstance().saveLoginTokens(loginData.refreshToken,
                                                                                    loginData.failureTime,
                                                                                    loginData.token,
                                                                                    loginData.accessimeout);
                            /*保存用户*/
                            User user = new User();
                            // The onetimeToken saved a few steps above under springs_data is the
                            // value doJumpPage later reads to decide whether getUserTokens must
                            // run.
                            user.userId = loginData.userId;
                            user.userName = loginData.userName;
                            // userAccount takes the account exactly as the user typed it, not a
                            // value from the response.
                            user.userAccount = account;
                            user.token = loginData.token;

                            // The user is saved before getIdentityInfo is called below, and
                            // getIdentityInfo takes its userId from
                            // CustomApplication.getLoginUser.
                            CustomApplication customApplication = CustomApplication.getInstance();
                            customApplication.saveUser(user);

                            //语言类型、文字尺寸
                            PreferencesUtils.saveString("springs_data",
                                    "language_type", loginData.languageType);
                            PreferencesUtils.saveString("springs_data",
                                    "text_size", loginData.fontSize);



                            /*保存用户身份信息*/
                            customApplication.saveIdentityTypeMap(loginData.identityTypeMap);
                            // The identity map is saved even when null, but a null map stops the
                            // flow here with no screen change and no failure callback.
                            if(loginData.identityTypeMap!=null){
                                // Short cut for an account with no chosen identity: type 0, no
                                // user relations and at least one pending application show the
                                // in-review dialog and skip the identity request. Every other case
                                // reaches getIdentityInfo with an empty idType, so the
                                // currentIdType from the response is sent unchanged. Example: type
                                // 0, empty relations, two applications gives the dialog; type 2
                                // gives getIdentityInfo("", 2).
                                if(loginData.identityTypeMap.currentIdType == 0){
                                    if(loginData.identityTypeMap.userRelationList == null
                                            || loginData.identityTypeMap.userRelationList.size() == 0){
                                        if(loginData.identityTypeMap.applyList != null
                                                && loginData.identityTypeMap.applyList.size() > 0){
                                            mView.showInReviewDialog(loginData.identityTypeMap.applyList);
                                            return;
                                        }
                                    }
                                }
                                /*获取身份信息*/
                                getIdentityInfo("", loginData.identityTypeMap.currentIdType);
                            }

                        }else{
                            mView.loginFail(loginModel.msg);
                        }
                    }

                    // The view hears of a failure only when an exception is supplied; an error
                    // code alone is just logged.
                    @Override
                    public void onFailure(int error_code, Exception e) {
                        Log.i("aa", "====sl=="+error_code);
                        if(e!=null){
                            mView.loginFail(e.getMessage());
                        }
                    }
                });

    }

    /**
     * Requests identity info for the saved user and the resolved identity type, caches the result,
     * and routes through doJumpPage with isSecondVerify false.
     */
    @Override
    public void getIdentityInfo(String idType, int currentIdType) {
        ILoginContract.View view = mView;
        if (view == null)
            return;

        // A non-empty idType overrides currentIdType: "0" and "1" both map to 1, "2" to 2, "3" to
        // 3, and any other text to 0. An idType that StringUtil.isNotEmpty rejects keeps the
        // passed value. Example: getIdentityInfo("0", 3) requests type 1, while
        // getIdentityInfo("", 3) requests type 3.
        if(StringUtil.isNotEmpty(idType)){
            switch (idType){
                case "0":
                case "1":{
                    currentIdType = 1;
                    break;
                }
                case "2":{
                    currentIdType = 2;
                    break;
                }
                case "3":{
                    currentIdType = 3;
                    break;
                }
                default:{
                    currentIdType = 0;
                    break;
                }
            }
        }
        Type resType = new TypeToken<GetIdentityInfoResponseModel>() {}.getType();

        // With no stored user, the request goes out with an empty userId rather than being
        // skipped.
        String userId = "";
        User user =CustomApplication.getInstance().getLoginUser();
        if(user != null){
            userId = user.userId;
        }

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

                        // Same pattern as login: a non-SUCCESS code or a null wrapper reaches
                        // getIdentityInfoFail, but a null inner data returns without any callback.
                        if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                            GetIdentityInfoResponseModel.GetIdentityInfoContentData contentData = responseModel.getData();
                            if(contentData == null){
                                mView.getIdentityInfoFail(responseModel.msg);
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
                            // Menus, identity map and CMS columns are all saved to
                            // CustomApplication before doJumpPage picks the next screen.
                            customApplication.saveDynamicMenuTop(data.appTopColumnList);
                            customApplication.saveDynamicMenuBottom(data.appBottomsColumnList);
                            /*缓存用户身份信息*/
                            customApplication.saveIdentityTypeMap(data.identityTypeMap);
                            /*缓存cms*/
                            customApplication.saveCMSColumnList(data.cmsColumnList);

                            /*跳转界面*/
                            doJumpPage(data.identityTypeMap, false);
                        }else{
                            mView.getIdentityInfoFail(responseModel.msg);
                        }
                    }

                    @Override
                    public void onFailure(int error_code, Exception e) {
                        if(e!=null){
                            mView.getIdentityInfoFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Exchanges the one-time login state for session tokens, sending the device's unique id as
     * equipmentCode. Here, unlike login, a null inner data is reported through getUserTokensFail.
     */
    @Override
    public void getUserTokens(final IdentityTypeMap identityTypeMap) {
        ILoginContract.View view = mView;
        if (view == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        Type resType = new TypeToken<GetUserTokensModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserTokens.getUrl(), params,
                resType,
                new NetworkCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if(result == null)
                            return;

                        GetUserTokensModel responseModel = (GetUserTokensModel)result;

                        if(responseModel.code == NetworkStatusCode.SUCCESS.code){
                            GetUserTokensModel.GetUserTokensInfo contentData = responseModel.getData();
                            if(contentData == null){
                                mView.getUserTokensFail(responseModel.msg);
                                return;
                            }
                            GetUserTokensData data = contentData.data;
                            if(data == null) {
                                mView.getUserTokensFail(responseModel.msg);
                                return;
                            }

                            /*保存刷新Token至全局*/
                            PreferencesUtils.clearPreference("springs_data", "onetimeToken");
                            // The onetimeToken is cleared just above, before doJumpPage runs
                            // again, so the second pass finds no token and goes on to a screen
                            // instead of calling getUserTokens again.
                            // MainMenuActivity.isSecondVerify is passed back as is, so the flag
                            // the first doJumpPage call stored is kept.
                            RefreshTokenManager.getInstance().saveLoginTokens(data.refreshToken, data.failureTime,
                                    data.token, data.accessimeout);

                            /*跳转界面*/
                            doJumpPage(identityTypeMap, MainMenuActivity.isSecondVerify);
                        }else{
                            mView.getUserTokensFail(responseModel.msg);
                        }
                    }

                    @Override
                    public void onFailure(int error_code, Exception e) {
                        if(e!=null){
                            mView.getUserTokensFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Only a SUCCESS response with a data wrapper reaches sendAuthEmailCallback; other codes and
     * network failures give the view no callback.
     */
    @Override
    public void sendPartnerAuthEmail() {
        ILoginContract.View view = mView;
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
                            mView.sendAuthEmailCallback(contentData.data);

                        }
                    }

                    @Override
                    public void onFailure(int error_code, Exception e) {}
                });
    }

    /**
     * Chooses the next screen from the identity map and does nothing for a null map. It first
     * stores isSecondVerify in MainMenuActivity's static field, which getUserTokens reads back.
     * Each branch ends in exactly one view call or one getUserTokens call; only paths that neither
     * show a dialog nor exchange a token reach jumpToHome.
     */
    public void doJumpPage(IdentityTypeMap identityTypeMap, boolean isSecondVerify){
        if(identityTypeMap == null)
            return;
        /*记录二次认证状态*/
        MainMenuActivity.isSecondVerify= isSecondVerify;
        int currentIdType = identityTypeMap.currentIdType;
        List<String> userRelationList = identityTypeMap.userRelationList;
        List<ApplyListItemBean> applyList = identityTypeMap.applyList;
        boolean partnerExpiryFlag = identityTypeMap.partnerExpiryFlag;
        boolean operatingDataProcessing = identityTypeMap.operatingDataProcessing;
        // For a chosen identity (non-zero type), type 3 with partnerExpiryFlag shows the expiry
        // dialog. Otherwise a stored one-time token triggers getUserTokens, and with no token the
        // flow reaches jumpToHome. Example: type 2 with a stored token calls getUserTokens; type 2
        // without one goes home.
        if(currentIdType != 0){
            if(currentIdType == 3 && partnerExpiryFlag){
                /*服务到期处理*/
                mView.showPartnerExpiryDialog();
                return;
            }
            /*二次认证需要换取Tokens*/
            String onetimeToken = PreferencesUtils.getString("springs_data",
                    "onetimeToken", "");
            if(StringUtil.isNotEmpty(onetimeToken)){
                getUserTokens(identityTypeMap);
                return;
            }
        }else{
            // Type 0 with neither relations nor applications shows the processing dialog when
            // operatingDataProcessing is true, and otherwise sends the user to binding.
            if((userRelationList == null
                    || userRelationList.size() == 0)
                    && (applyList == null
                    || applyList.size() == 0)){
                if(operatingDataProcessing){
                    /*操作中的数据处理*/
                    mView.showLoginProcessingDialog();
                    return;
                }
                /*跳转绑定界面*/
                mView.jumpToBinding();
                return;
            }
            // Type 0 with no relations but at least one application shows the in-review dialog
            // with that list.
            if((userRelationList == null
                    || userRelationList.size() == 0)
                    && applyList != null
                    && applyList.size() > 0){
                mView.showInReviewDialog(applyList);
                return;
            }
            // Past the two checks above, userRelationList is non-null and non-empty, so the else
            // branch covers two or more relations, which go to identity selection. A single
            // relation "3" with partnerExpiryFlag shows the expiry dialog. Any other single
            // relation follows the same token rule as a chosen identity. Example: ["1"] with no
            // token goes home; ["1","3"] goes to selection.
            if(userRelationList != null
                    && userRelationList.size() == 1){
                if("3".equals(userRelationList.get(0))){
                    if(partnerExpiryFlag){
                        /*服务到期处理*/
                        mView.showPartnerExpiryDialog();
                        return;
                    }
                }
                /*二次认证需要换取Tokens*/
                String onetimeToken = PreferencesUtils.getString("springs_data",
                        "onetimeToken", "");
                if(StringUtil.isNotEmpty(onetimeToken)){
                    getUserTokens(identityTypeMap);
                    return;
                }
            }else{
                /*账号切换*/
                mView.jumpToSelectIdentityType();
                return;
            }
        }
        /*跳转主界面*/
        mView.jumpToHome();
    }
}
