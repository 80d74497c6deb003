/*
 * Pairs a view and presenter for managing login devices and linked WeChat accounts. The presenter
 * loads both lists, unbinds a device by equipment id and changes a multi-device switch; the view
 * renders each list with its switch state or shows failure messages.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.DeviceManageItemModel;

import java.util.List;

public interface ILoginDeviceManageContract {
    interface View extends IBaseView {

        void onGetUserDeviceInfoFail(String msg);

        /**
         * Switch states travel as ints, not booleans.
         */
        void showDeviceView(int switchOpen, List<DeviceManageItemModel> device);

        void showWechatView(int switchOpen, List<DeviceManageItemModel> wechat);

        void setDeviceSwitch(int deviceSwitch);

        void setWechatSwitch(int wechatSwitch);

        void onUnboundSuccess();

        void onUnboundFail(String msg);

        void multiDeviceSwitchSettingFail(String msg);
    }

    interface Presenter extends IBasePresenter<View> {
        void getUserDeviceInfo();

        void unboundUserDevice(String equipmentId);

        void multiDeviceSwitchSetting(int type, int isOpen);
    }
}
