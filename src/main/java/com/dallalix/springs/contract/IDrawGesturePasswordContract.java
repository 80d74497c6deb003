/*
 * Declares a view/presenter pair for saving a gesture code: the Presenter takes the code string,
 * and the View has success and message-carrying failure callbacks.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IDrawGesturePasswordContract {
    interface View extends IBaseView {
        void onSuccess();

        void onFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void saveOrUpdateGestureCode(String code);
    }
}
