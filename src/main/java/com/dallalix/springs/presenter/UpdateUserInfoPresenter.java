/*
 * Changes the user's bound mobile number or email. It first requests a message code for the new
 * account, then submits that account with the code. The update type constants pick which param
 * subclass is built, and in the second call they also decide which success callback the view
 * receives. The account and codes come in as arguments rather than from the view. Replies are
 * parsed by TypeToken and checked for the SUCCESS status, and the update also needs a true data
 * flag.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IUpdateUserInfoContract;
import com.dallalix.springs.model.GetMsgCodeEmailParams;
import com.dallalix.springs.model.GetMsgCodeMobileParams;
import com.dallalix.springs.model.GetMsgCodeModel;
import com.dallalix.springs.model.GetMsgCodeParams;
import com.dallalix.springs.model.UpdateUserEmailParams;
import com.dallalix.springs.model.UpdateUserInfoModel;
import com.dallalix.springs.model.UpdateUserInfoParams;
import com.dallalix.springs.model.UpdateUserMobileParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * 修改手机号、邮箱
 */

public class UpdateUserInfoPresenter extends BasePresenter<IUpdateUserInfoContract.View> implements IUpdateUserInfoContract.Presenter {

    /**
     * Update type 1 builds mobile params and ends in onSuccessMobile.
     */
    public static final int UPDATE_TYPE_MOBILE = 1;
    /**
     * Update type 2 builds email params and ends in onSuccessEmail.
     */
    public static final int UPDATE_TYPE_EMAIL = 2;

    /**
     * 根据类型获取验证码
     * @param updateType 修改类型
     * @param account 账号
     * @param verifyCode 验证码信息
     */
    @Override
    public void getMsgCode(final int updateType, String account, String verifyCode) {
        // There is no view check before sending; the callbacks check mView before reporting.
        GetMsgCodeParams params = null;
        switch (updateType) {
            case UPDATE_TYPE_MOBILE:
                GetMsgCodeMobileParams mobileParams = new GetMsgCodeMobileParams();
                mobileParams.mobile = account;
                mobileParams.verifyCode = verifyCode;
                params = mobileParams;
                break;
            case UPDATE_TYPE_EMAIL:
                GetMsgCodeEmailParams emailParams = new GetMsgCodeEmailParams();
                emailParams.email = account;
                emailParams.verifyCode = verifyCode;
                params = emailParams;
                break;
        }

        Type type = new TypeToken<GetMsgCodeModel>(){}.getType();
        // Posts to the same getMsgCode URL as the password reset flow; the field that is filled
        // selects the channel.
        NetworkUtils.getInstance().postRequest(EnumRequestURL.getMsgCode.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception e) {
                if (mView == null || e == null) { return; }
                mView.onGetMsgCodeFail(e.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                  if (response == null) { return; }
                  GetMsgCodeModel model = (GetMsgCodeModel) response;
                  // The view is checked again after parsing, since the reply arrives some time
                  // after the request was sent.
                  if (mView == null) { return; }
                  if (model.code == NetworkStatusCode.SUCCESS.code) {
                      mView.onGetMsgCodeSuccess();

                  } else {
                      mView.onGetMsgCodeFail(model.msg);
                  }
            }
        });
    }

    /**
     * 修改 邮箱/手机
     * @param updateType 修改类型
     * @param account 账号
     * @param msgCode 验证码
     */
    @Override
    public void updateUserAccountInfo(final int updateType, String account, String msgCode) {
        if (mView == null) { return; }

        UpdateUserInfoParams params = null;
        // The chosen params subclass holds either mobile or email next to msgCode, so the request
        // carries only the account being changed.
        switch (updateType) {
            case UPDATE_TYPE_MOBILE:
                UpdateUserMobileParams mobileParams = new UpdateUserMobileParams();
                mobileParams.mobile = account;
                mobileParams.msgCode = msgCode;
                params = mobileParams;
                break;
            case UPDATE_TYPE_EMAIL:
                UpdateUserEmailParams emailParams = new UpdateUserEmailParams();
                emailParams.email = account;
                emailParams.msgCode = msgCode;
                params = emailParams;
                break;
        }
        Type type = new TypeToken<UpdateUserInfoModel>(){}.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.updateUserAccountInfo.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception e) {
                if (mView == null || e == null) { return; }
                mView.onFail(e.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null || mView == null) { return; }
                UpdateUserInfoModel model = (UpdateUserInfoModel) response;
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    UpdateUserInfoModel.UpdateUserInfo data = model.getData();
                    // A SUCCESS code alone is not enough: a null wrapper or a false data.data is
                    // reported as a failure with the server's msg.
                    if (data != null && data.data) {
                        // updateType is final so the callback can read it; it picks which success
                        // callback fires.
                        if (updateType == UPDATE_TYPE_MOBILE) {
                            mView.onSuccessMobile();
                        } else if (updateType == UPDATE_TYPE_EMAIL) {
                            mView.onSuccessEmail();
                        }
                    } else {
                        mView.onFail(model.msg);
                    }
                } else {
                    mView.onFail(model.msg);
                }
            }
        });

    }

}
