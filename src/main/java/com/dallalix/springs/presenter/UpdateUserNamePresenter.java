/*
 * Renames the current user by posting the new name to the same update-account URL used for mobile
 * and email changes, with the reply parsed into the same UpdateUserInfoModel. The view is told of
 * success only when the status is SUCCESS and the data flag is true.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IUpdateUserNameContract;
import com.dallalix.springs.model.UpdateUserInfoModel;
import com.dallalix.springs.model.UpdateUserNameParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * 修改用户名 presenter
 */

public class UpdateUserNamePresenter extends BasePresenter<IUpdateUserNameContract.View> implements IUpdateUserNameContract.Presenter {

    /**
     * 修改用户名
     * @param userName
     */
    @Override
    public void updateUserAccountInfo(String userName) {
        // No view check comes before the request; the callback skips reporting if mView is null.
        UpdateUserNameParams params = new UpdateUserNameParams();
        params.userName = userName;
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
                    // A SUCCESS reply with a null wrapper or a false flag calls neither
                    // onSuccessName nor onFail, so the view gets no answer in that case.
                    if (data != null) {
                        if (data.data && mView != null) {
                            mView.onSuccessName();
                        }
                    }
                } else {
                    mView.onFail(model.msg);
                }
            }
        });
    }

}
