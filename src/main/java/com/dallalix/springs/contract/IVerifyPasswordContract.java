/*
 * Declares a view/presenter pair for checking a password: the Presenter takes the password, and
 * the View gets success, a message failure, or a count-carrying failure.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IVerifyPasswordContract {
    interface View extends IBaseView {
        void onVerifySuccess();

        void onFail(String msg);

        void onVerifyFail(int count);
    }

    interface Presenter extends IBasePresenter<View> {
        void verifyUserPassword(String password);
    }
}
