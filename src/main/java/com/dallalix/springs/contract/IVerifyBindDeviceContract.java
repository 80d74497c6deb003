/*
 * Declares the device-binding verification contract. The presenter verifies the binding and
 * fetches identity info by type; the view shows failures or moves to login with an identity type
 * map.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.IdentityTypeMap;

public interface IVerifyBindDeviceContract {
    interface View extends IBaseView {

        void onVerifyFail(String msg);

        void jumpToLogin(IdentityTypeMap identityTypeMap);

        void getIdentityInfoFail(String message);
    }

    interface Presenter extends IBasePresenter<View> {

        void doVerifyBindDevice();

        void getIdentityInfo(int type);
    }
}
