/*
 * Declares a view/presenter pair for changing a user name: the Presenter takes the new name, and
 * the View gets success or a failure message.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IUpdateUserNameContract {
    interface View extends IBaseView {
        void onSuccessName();

        void onFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void updateUserAccountInfo(String userName);
    }
}
