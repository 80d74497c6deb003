/*
 * Pairs a view and presenter for notification settings. The presenter loads the user's notice
 * settings and saves changes, pulling the id and the WeChat, email and message switch values from
 * the view.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.GetUserNoticeInfoItemModel;

import java.util.List;

public interface INotifyManageContract {
    interface View extends IBaseView {

        /**
         * The view id and checked state are echoed back so the view knows which toggle succeeded.
         */
        void noticeSettingSuccess(int viewId, boolean isChecked);

        void onSuccess(List<GetUserNoticeInfoItemModel> data);

        void onFail(String msg);

        String getId();

        String wechatSwitch();

        String emailSwitch();

        String msgSwitch();
    }

    interface Presenter extends IBasePresenter<View> {
        void getUserNoticeInfo();

        void userNoticeSetting(int viewId, boolean isChecked);
    }
}
