/*
 * Pairs a view and presenter for changing the account's email or mobile number. The presenter
 * requests a message code and submits the change with it; an int type selects which account field
 * is affected.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IUpdateUserInfoContract {
    interface View extends IBaseView {
        void onSuccessEmail();

        void onSuccessMobile();

        void onFail(String msg);

        void onGetMsgCodeSuccess();

        void onGetMsgCodeFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void updateUserAccountInfo(int type, String account, String msgCode);

        void getMsgCode(int type, String account, String verifyCode);
    }
}
