/*
 * Sends a gesture code to the server for checking against this device. The code goes through
 * MD5Utils.hashKey and is paired with the application's unique ID. The server's verdict picks the
 * view callback: onSuccess when verified, onVerifyFail when rejected, both receiving the server's
 * errorCount and remainCount unchanged. A non-success response code, a missing inner result or a
 * network exception goes to onFail with a message.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IVerifyGestureCodeContract;
import com.dallalix.springs.model.VerifyGestureCodeModel;
import com.dallalix.springs.model.VerifyPasswordModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.MD5Utils;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class VerifyGestureCodePresenter extends BasePresenter<IVerifyGestureCodeContract.View> implements IVerifyGestureCodeContract.Presenter {
    @Override
    public void verifyGestureCode(String gesturePassword) {
        if (mView == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The raw gesture string is never sent, only what hashKey returns.
        params.put("gestureCode", MD5Utils.hashKey(gesturePassword));
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        Type type = new TypeToken<VerifyGestureCodeModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.verifyGestureCode.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object models) {
                if (models == null) {
                    return;
                }
                // This cast matches the TypeToken type passed to getRequest.
                VerifyGestureCodeModel model = (VerifyGestureCodeModel) models;
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    VerifyGestureCodeModel.VerifyGestureCode result = model.getData();
                    // A null wrapper returns silently, while a null inner data reports onFail with
                    // the outer msg.
                    if (result == null) {
                        return;
                    }
                    VerifyPasswordModel data = result.data;
                    if (data == null) {
                        mView.onFail(model.msg);
                        return;
                    }
                    // Both counts are forwarded as received; the view decides what to show from
                    // them.
                    if (data.verified) {
                        mView.onSuccess(data.errorCount, data.remainCount);
                    } else {
                        mView.onVerifyFail(data.errorCount, data.remainCount);
                    }
                } else {
                    mView.onFail(model.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, Exception e) {
                // Network failures without an exception produce no callback.
                if (mView != null && e != null) {
                    mView.onFail(e.getMessage());
                }
            }
        });
    }
}
