/*
 * Declares the login flow contract. The presenter pulls the account, password and verification
 * code from the view, then requests login, fetches user tokens and identity info, and sends a
 * partner auth email. The view is told where to navigate next, or which dialog or failure message
 * to show.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.ApplyListItemBean;
import com.dallalix.springs.model.IdentityTypeMap;

import java.util.List;

public interface ILoginContract {
    interface View extends IBaseView {
        void loginFail(String msg);

        void jumpToHome();

        void jumpToSelectIdentityType();

        void jumpToBinding();

        void showPartnerExpiryDialog();

        void showLoginProcessingDialog();

        /**
         * The review dialog receives the list of pending applications to display.
         */
        void showInReviewDialog(List<ApplyListItemBean> applyList);

        String getAccount();

        String getPassWord();

        String getVerifyCode();

        void sendAuthEmailCallback(String message);

        void getUserTokensFail(String message);

        void getIdentityInfoFail(String message);
    }

    interface Presenter extends IBasePresenter<View> {
        void requestLogin();

        void sendPartnerAuthEmail();

        void getUserTokens(IdentityTypeMap typeMap);

        void getIdentityInfo(String idType, int currentIdType);
    }
}
