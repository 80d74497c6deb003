/*
 * Declares a view/presenter pair around user settings and account actions. All four Presenter
 * requests take no arguments. The View receives outcomes through separate callbacks: settings
 * data, failure messages, logout, a boolean for cache clearing, the auth email result, and
 * navigation to the main menu.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.GetUserSettingInfoData;

public interface IMineContract {
    interface View extends IBaseView {

        void onSuccess(GetUserSettingInfoData data);

        void onFail(String msg);

        void onLogout();

        void clearCacheCallback(boolean isSuccess);

        void sendAuthEmailCallback(String msg);

        void jumpToMainMenuActivity();

        void getIdentityInfoFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void getUserSettingInfo();

        void logout();

        void sendPartnerAuthEmail();

        void getIdentityInfo();
    }
}
