/*
 * Declares a view/presenter pair for choosing an identity type. The Presenter's three requests
 * each map to View outcome callbacks, and the View can also show a partner expiry dialog, which
 * carries no data.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;

public interface ISelectIdentityTypeContract {
    interface View extends IBaseView {
        void onSuccess();

        void onFail(String msg);

        void getUserTokensSuccess();

        void showPartnerExpiryDialog();

        void getUserTokensFail(String message);

        void sendAuthEmailCallback(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        /**
         * Only this request takes an argument, an int type; the other two rely on state outside
         * the call.
         */
        void getIdentityInfo(int type);

        void sendPartnerAuthEmail();

        void getUserTokens();
    }
}
