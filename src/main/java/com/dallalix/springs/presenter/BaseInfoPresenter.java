/*
 * Fetches the user's basic info with a GET request and reports to the view. onSuccess gets the
 * inner data when the response code equals SUCCESS and data is present. Otherwise onFail gets the
 * server message. A transport failure becomes onFail with the exception's message, or "" when
 * there is none.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IBaseInfoContract;
import com.dallalix.springs.model.GetUserBasicInfoModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * 个人信息 presenter
 */
public class BaseInfoPresenter extends BasePresenter<IBaseInfoContract.View> implements IBaseInfoContract.Presenter {

    @Override
    public void getUserBasicInfo() {
        // The view is captured before the request, so callbacks report to it even if detachView
        // clears mView meanwhile. Nothing is sent when no view is attached.
        IBaseInfoContract.View view = mView;
        if (view == null)
            return;
        // Tells the network layer which model class to parse the response into.
        Type resType = new TypeToken<GetUserBasicInfoModel>() {}.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserBasicInfo.getUrl(), resType, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result calls neither view method.
                if (result == null)
                    return;

                GetUserBasicInfoModel responseModel = (GetUserBasicInfoModel) result;

                if (responseModel.code == NetworkStatusCode.SUCCESS.code && responseModel.getData() != null) {
                    // The payload is nested: the model's data object holds another data field, and
                    // that inner field is what reaches the view.
                    view.onSuccess(responseModel.getData().data);
                } else {
                    view.onFail(responseModel.msg);
                }
            }

            @Override
            public void onFailure(int error_code, Exception e) {
                // Stays "" when no exception is supplied.
                String message = "";

                if (e != null) {
                    message = e.getMessage();
                }
                view.onFail(message);
            }
        });
    }
}
