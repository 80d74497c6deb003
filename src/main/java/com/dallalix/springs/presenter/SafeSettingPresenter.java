/*
 * Cancels the current user's account by sending a GET with the reason as a parameter, then reports
 * the boolean outcome to the security settings view. The outcome is taken from the nested data
 * flag rather than from the status code.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.ISafeSettingContract;
import com.dallalix.springs.model.RemoveUserModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 安全设置页面 presenter
 */

public class SafeSettingPresenter extends BasePresenter<ISafeSettingContract.View> implements ISafeSettingContract.Presenter {
    /**
     * 注销当前用户
     * @param remark 注销理由
     */
    @Override
    public void removeUser(String remark) {
        if (mView == null) { return; }

        HashMap<String, Object> map = new HashMap<>();
        // The reason travels as the "remark" request parameter.
        map.put("remark", remark);
        Type type = new TypeToken<RemoveUserModel>(){}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.removeUser.getUrl(), map, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.onFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        RemoveUserModel model = (RemoveUserModel) response;
                        // The status code is not checked here; only data.data decides between
                        // success and failure. If the data wrapper is null, or the view is gone,
                        // nothing is reported.
                        RemoveUserModel.RemoveUser data = model.getData();
                        if (data != null && mView != null) {
                            if (data.data) {
                                mView.onSuccess();
                            } else {
                                mView.onFail(model.msg);
                            }
                        }
                    }
                });

    }
}
