package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface IVerifyGestureCodeContract {
    interface View extends IBaseView {
        void onSuccess(int page, int type);

        void onFail(String msg);

        void onVerifyFail(int count, int type);

        void onVerifyFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void verifyGestureCode(String code);
    }
}
