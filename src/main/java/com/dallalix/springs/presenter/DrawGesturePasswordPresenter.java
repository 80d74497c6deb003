/*
 * Saves a newly drawn gesture password on the server. The code is passed through MD5Utils.hashKey
 * and paired with this device's unique ID. It is then sent through NetworkUtils.getRequest, and
 * the view hears either onSuccess or onFail.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IDrawGesturePasswordContract;
import com.dallalix.springs.model.SaveOrUpdateGestureCodeModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.MD5Utils;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 设置手势密码 presenter
 */
public class DrawGesturePasswordPresenter extends BasePresenter<IDrawGesturePasswordContract.View> implements IDrawGesturePasswordContract.Presenter {

    @Override
    public void saveOrUpdateGestureCode(String code) {
        if (mView == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Only the hashKey result is sent, never the drawn code itself.
        params.put("gestureCode", MD5Utils.hashKey(code));
        params.put("equipmentCode", CustomApplication.getInstance().getUniqueID());
        Type type = new TypeToken<SaveOrUpdateGestureCodeModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.saveOrUpdateGestureCode.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object models) {
                if (models == null || mView == null) {
                    return;
                }
                SaveOrUpdateGestureCodeModel model = (SaveOrUpdateGestureCodeModel) models;
                // Success needs all three: a SUCCESS status code, a data object, and that object's
                // data flag set to true; any other response reports the server's msg.
                if (model.code == NetworkStatusCode.SUCCESS.code && model.getData() != null && model.getData().data) {
                    mView.onSuccess();
                } else {
                    mView.onFail(model.msg);
                }
            }

            @Override
            public void onFailure(int errorNo, Exception e) {
                // A failure without an exception is not reported to the view, and mView is checked
                // again because the response arrives after the call has returned.
                if (mView != null && e != null) {
                    mView.onFail(e.getMessage());
                }
            }
        });
    }
}
