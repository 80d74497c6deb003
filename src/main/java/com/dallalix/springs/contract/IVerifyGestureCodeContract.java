/*
 * Pairs a view and presenter for checking a gesture code. Results report error and remaining
 * counts, with separate overloads for count-based and message-based failures.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IVerifyGestureCodeContract {
    interface View extends IBaseView {
        void onSuccess(int errorCount, int remainCount);

        void onFail(String msg);

        void onVerifyFail(int errorCount, int remainCount);

        void onVerifyFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void verifyGestureCode(String code);
    }
}
