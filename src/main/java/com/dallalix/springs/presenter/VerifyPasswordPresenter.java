/*
 * Checks the user's password on the server for this device, by POSTing VerifyUserPasswordParams
 * that hold the password and the application's unique ID. A verified result calls onVerifySuccess.
 * A rejected one passes onVerifyFail a single number, remainCount minus errorCount. A non-success
 * response code, a missing inner result or a network exception reports onFail with a message.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IVerifyPasswordContract;
import com.dallalix.springs.model.VerifyPasswordModel;
import com.dallalix.springs.model.VerifyUserPasswordModel;
import com.dallalix.springs.model.VerifyUserPasswordParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

public class VerifyPasswordPresenter extends BasePresenter<IVerifyPasswordContract.View> implements IVerifyPasswordContract.Presenter {
    @Override
    public void verifyUserPassword(String password) {
        if (mView == null) {
            return;
        }

        VerifyUserPasswordParams params = new VerifyUserPasswordParams();
        // The password is placed in the params as given; unlike the gesture code, this method does
        // not hash it.
        params.userPassword = password;
        params.equipmentCode = CustomApplication.getInstance().getUniqueID();
        Type type = new TypeToken<VerifyUserPasswordModel>() {
        }.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.verifyUserPassword.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object models) {
                if (models == null) {
                    return;
                }
                VerifyUserPasswordModel model = (VerifyUserPasswordModel) models;
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    VerifyUserPasswordModel.VerifyUserPassword result = model.getData();
                    // A null wrapper ends with no callback, while a null inner data reports
                    // onFail.
                    if (result == null) {
                        return;
                    }
                    VerifyPasswordModel data = result.data;
                    if (data == null) {
                        mView.onFail(model.msg);
                        return;
                    }
                    if (data.verified) {
                        mView.onVerifySuccess();
                    } else {
                        // Worked example: remainCount 5 and errorCount 2 pass 3 to onVerifyFail.
                        mView.onVerifyFail(data.remainCount - data.errorCount);
                    }
                } else {
                    mView.onFail(model.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, Exception e) {
                // A failure without an exception produces no callback.
                if (e == null) {
                    return;
                }
                mView.onFail(e.getMessage());
            }
        });
    }
}
