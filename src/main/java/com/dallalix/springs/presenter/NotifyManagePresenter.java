/*
 * Asks the server for the user's notification settings and sends changes back, passing each result
 * to the attached notification view. Both requests go through NetworkUtils with a Gson TypeToken,
 * so the reply arrives already parsed into the matching model. Each callback checks the server
 * status code before it reads the nested data wrapper. A setting change reads the full set of
 * switches from the view, so the request carries the view's current state rather than only the
 * item that was toggled.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.INotifyManageContract;
import com.dallalix.springs.model.GetUserNoticeInfoModel;
import com.dallalix.springs.model.UserNoticeSettingModel;
import com.dallalix.springs.model.UserNoticeSettingParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;

/**
 * 通知管理页面 Presenter
 */

public class NotifyManagePresenter extends BasePresenter<INotifyManageContract.View> implements INotifyManageContract.Presenter {

    /**
     * 获取用户通知信息
     */
    @Override
    public void getUserNoticeInfo() {
        // Without a view there is nothing to report to, so no request is sent.
        if (mView == null) { return; }

        Type type = new TypeToken<GetUserNoticeInfoModel>(){}.getType();
        // A GET with no parameters; the reply is parsed into GetUserNoticeInfoModel by the type
        // built above.
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserNoticeInfo.getUrl(),type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception e) {
                // A failure that carries no exception is dropped without telling the view.
                if (mView == null || e == null) { return; }
                mView.onFail(e.getMessage());
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) { return; }
                GetUserNoticeInfoModel model = (GetUserNoticeInfoModel) response;
                // Only a SUCCESS status reaches the payload; any other code shows the server's
                // msg. A successful reply whose data wrapper is null updates nothing.
                if (model.code == NetworkStatusCode.SUCCESS.code) {
                    GetUserNoticeInfoModel.GetUserNoticeInfo data = model.getData();
                    if (data != null) {
                        mView.onSuccess(data.data);
                    }
                } else {
                    mView.onFail(model.msg);
                }
            }
        });
    }

    /**
     * 更新用户通知设置
     * @param viewId
     * @param isChecked
     */
    @Override
    public void userNoticeSetting(final int viewId, final boolean isChecked) {
        if (mView == null) { return; }

        UserNoticeSettingParams params = new UserNoticeSettingParams();
        // The id and all three switches come from the view, not from isChecked. viewId and
        // isChecked are only handed back on success so the view knows which control changed.
        params.id = mView.getId();
        params.emailSwitch = mView.emailSwitch();
        params.msgSwitch = mView.msgSwitch();
        params.wechatSwitch = mView.wechatSwitch();
        Type type = new TypeToken<UserNoticeSettingModel>() {}.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.userNoticeSetting.getUrl(), params, type,
                new NetworkCallback() {
                    @Override
                    public void onFailure(int code, Exception e) {
                        if (mView == null || e == null) { return; }
                        mView.onFail(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        if (response == null) { return; }
                        UserNoticeSettingModel model = (UserNoticeSettingModel) response;
                        if (model.code == NetworkStatusCode.SUCCESS.code) {
                            UserNoticeSettingModel.UserNoticeSettingData data = model.getData();
                            // data.data is the server's boolean result; a false result with a
                            // SUCCESS code reports neither success nor failure.
                            if (data != null && data.data) {
                                mView.noticeSettingSuccess(viewId, isChecked);
                            }
                        } else {
                            mView.onFail(model.msg);
                        }
                    }
                });
    }

}
