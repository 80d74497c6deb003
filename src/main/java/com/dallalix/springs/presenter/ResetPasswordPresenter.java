/*
 * Drives the forgotten-password flow: first it requests a message code for a mobile number or
 * email, then it submits the new password with that code. The account type constants decide, in
 * both calls, whether the view's account text is sent as a mobile number or as an email.
 * resetPassword also adds the stored identity type and, when someone is logged in, their id and
 * name, and it transforms the new password before posting. Each reply is parsed by TypeToken and
 * judged by its status code. Failures go to separate view callbacks for the code step and the
 * reset step.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IResetPasswordContract;
import com.dallalix.springs.model.GetMsgCodeEmailParams;
import com.dallalix.springs.model.GetMsgCodeMobileParams;
import com.dallalix.springs.model.GetMsgCodeModel;
import com.dallalix.springs.model.GetMsgCodeParams;
import com.dallalix.springs.model.ResetPasswordModel;
import com.dallalix.springs.model.ResetPasswordParams;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.MD5Utils;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;

/**
 * 重置密码 api回调
 */

public class ResetPasswordPresenter extends BasePresenter<IResetPasswordContract.View> implements IResetPasswordContract.Presenter {

    /**
     * Account type passed by the view; 1 sends the account as a mobile number.
     */
    public static final int ACCOUNT_TYPE_MOBILE = 1;
    /**
     * Account type 2 sends the account as an email address.
     */
    public static final int ACCOUNT_TYPE_EMAIL = 2;

    /**
     * 根据账户类型获取验证码（邮箱/手机）
     * @param accountType 账户类型
     */
    @Override
    public void getMsgCode(int accountType) {
        if (mView == null) { return; }
        GetMsgCodeParams params = null;
        switch (accountType) {
            case ACCOUNT_TYPE_MOBILE:
                GetMsgCodeMobileParams mobileParams = new GetMsgCodeMobileParams();
                mobileParams.mobile = mView.getAccount();
                // The view's verify code is sent together with the account; success of this
                // request is reported through onGetMsgCodeSuccess.
                mobileParams.verifyCode = mView.getVerifyCode();
                params = mobileParams;
                break;

            case ACCOUNT_TYPE_EMAIL:
                GetMsgCodeEmailParams emailParams = new GetMsgCodeEmailParams();
                emailParams.email = mView.getAccount();
                emailParams.verifyCode = mView.getVerifyCode();
                params = emailParams;
                break;
        }

        Type type = new TypeToken<GetMsgCodeModel>(){}.getType();
        // Both param subclasses post to the same getMsgCode URL; the field that is filled, mobile
        // or email, tells the server which channel to use.
        NetworkUtils.getInstance().postRequest(EnumRequestURL.getMsgCode.getUrl(), params, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.onGetMsgCodeFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        GetMsgCodeModel model = (GetMsgCodeModel) response;
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            mView.onGetMsgCodeSuccess();

                        } else {
                            mView.onGetMsgCodeFail(model.msg);
                        }
                    }
                });
    }

    /**
     * 根据绑定方式重置密码
     * @param accountType 绑定方式
     */
    @Override
    public void resetPassword(int accountType) {
        if (mView == null) { return; }

        ResetPasswordParams params = new ResetPasswordParams();
        if (accountType == ACCOUNT_TYPE_MOBILE) {
            params.email = "";
            params.mobile = mView.getAccount();
        } else if (accountType == ACCOUNT_TYPE_EMAIL) {
            params.email = mView.getAccount();
            params.mobile = "";
        }
        // The request carries MD5Utils.hashKey's result for the new password, not the text the
        // view returned.
        params.userPassword = MD5Utils.hashKey(mView.getNewPwd());
        params.verifyCode = mView.getVerifyCode();
        params.msgCode = mView.getMsgCode();
        // Reads the saved identity type with 0 as the fallback and sends it as text, so a stored 3
        // becomes "3".
        int currentIdentityType = PreferencesUtils.getInt("springs_data", "current_identity_type", 0);
        params.identityType = currentIdentityType + "";
        User user = CustomApplication.getInstance().getLoginUser();
        // With no logged-in user, userId and userName keep whatever values the params object
        // starts with.
        if (user != null) {
            params.userId = user.userId;
            params.userName = user.userName;
        }
        Type type = new TypeToken<ResetPasswordModel>() {}.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.resetPassword.getUrl(), params, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.onFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        ResetPasswordModel model = (ResetPasswordModel) response;
                        // Results of this step go to onSuccess and onFail, separate from the
                        // message-code callbacks.
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            mView.onSuccess();
                        } else {
                           mView.onFail(model.msg);
                        }
                    }
                });
    }

}
