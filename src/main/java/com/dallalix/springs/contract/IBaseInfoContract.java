/*
 * Declares a view/presenter pair for basic user info: the Presenter, bound to this View, requests
 * it, and the View gets a data or message callback.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.GetUserBasicInfoData;

public interface IBaseInfoContract {
    interface View extends IBaseView {
        void onSuccess(GetUserBasicInfoData data);

        void onFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void getUserBasicInfo();
    }
}
