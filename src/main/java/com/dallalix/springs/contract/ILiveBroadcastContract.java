/*
 * Declares a view/presenter pair whose View adds nothing to IBaseView, while the Presenter takes a
 * live link id and an int type.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface ILiveBroadcastContract {
    interface View extends IBaseView {
    }

    interface Presenter extends IBasePresenter<View> {
        void getLiveBroadcastEvent(String liveLinkId, int type);
    }
}
