/*
 * Declares a view/presenter pair for resetting a password. Both Presenter methods take only an int
 * type, so the account, codes and new password are read through the View's getters.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IResetPasswordContract {
    interface View extends IBaseView {
        String getAccount();

        String getMsgCode();

        void onSuccess();

        void onFail(String msg);

        String getVerifyCode();

        String getNewPwd();

        void onGetMsgCodeSuccess();

        void onGetMsgCodeFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        /**
         * The message-code request and the reset itself each have their own success and failure
         * callbacks on the View.
         */
        void getMsgCode(int type);

        void resetPassword(int type);
    }
}
