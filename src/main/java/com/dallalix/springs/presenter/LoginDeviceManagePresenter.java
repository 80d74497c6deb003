/*
 * Loads and changes the account's login-device settings. getUserDeviceInfo fetches the device list
 * with two switch states, puts entries whose equipmentType is "wechat" in one group and all others
 * in another, and hands each group to its own view section. unboundUserDevice removes one device
 * by id, and multiDeviceSwitchSetting posts a new value for one of the two switches. TYPE_DEVICE
 * and TYPE_WECHAT pick both the request field and the view setter that runs once the server
 * confirms the change.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.ILoginDeviceManageContract;
import com.dallalix.springs.model.DeviceManageItemModel;
import com.dallalix.springs.model.GetUserDeviceInfoData;
import com.dallalix.springs.model.GetUserDeviceInfoModel;
import com.dallalix.springs.model.LoginDeviceSwitchParams;
import com.dallalix.springs.model.MultIWeChatSwitchParams;
import com.dallalix.springs.model.MultiDeviceSwitchParams;
import com.dallalix.springs.model.MultiDeviceSwitchSettingModel;
import com.dallalix.springs.model.UnboundUserDeviceModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginDeviceManagePresenter extends BasePresenter<ILoginDeviceManageContract.View> implements ILoginDeviceManageContract.Presenter {

    /**
     * Selectors for multiDeviceSwitchSetting; any other value leaves the params null and no view
     * setter runs on success.
     */
    public static final int TYPE_DEVICE = 1;
    public static final int TYPE_WECHAT = 2;

    @Override
    public void getUserDeviceInfo() {
        if (mView == null) {
            return;
        }
        Type type = new TypeToken<GetUserDeviceInfoModel>() {
        }.getType();
        // Failures produce no view call here; the view only hears of a response with a non-success
        // code.
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getUserDeviceInfo.getUrl(), type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {

            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    GetUserDeviceInfoModel getUserDeviceInfoModel = (GetUserDeviceInfoModel) data;
                    if (getUserDeviceInfoModel.code == NetworkStatusCode.SUCCESS.code) {
                        GetUserDeviceInfoModel.GetUserDeviceInfo userDeviceInfo = getUserDeviceInfoModel.getData();
                        if (userDeviceInfo != null) {
                            GetUserDeviceInfoData deviceInfoData = userDeviceInfo.data;
                            if (deviceInfoData != null) {
                                List<DeviceManageItemModel> userEquipmentList = deviceInfoData.userEquipmentList;
                                // Both lists are built even when the server list is empty or null,
                                // so once data is present the view gets non-null lists with the
                                // switch states.
                                ArrayList<DeviceManageItemModel> deviceList = new ArrayList<>();
                                ArrayList<DeviceManageItemModel> wechatList = new ArrayList<>();
                                if (userEquipmentList != null && userEquipmentList.size() > 0) {
                                    for (DeviceManageItemModel itemModel : userEquipmentList) {
                                        // Comparing from the literal sends an entry with a null
                                        // equipmentType to the device list instead of throwing.
                                        if ("wechat".equals(itemModel.equipmentType)) {
                                            wechatList.add(itemModel);
                                        } else {
                                            deviceList.add(itemModel);
                                        }
                                    }
                                }
                                mView.showDeviceView(deviceInfoData.multiLogin, deviceList);
                                mView.showWechatView(deviceInfoData.bindMultiWechat, wechatList);
                            }
                        }
                    } else {
                        // A non-success code passes the server's own message to the view.
                        mView.onGetUserDeviceInfoFail(getUserDeviceInfoModel.msg);
                    }
                }
            }
        });
    }

    @Override
    public void unboundUserDevice(String itemId) {
        // No view check is made before sending; mView is checked inside the callbacks, just before
        // each view call.
        HashMap<String, Object> params = new HashMap<>();
        params.put("equipmentId", itemId);
        Type type = new TypeToken<UnboundUserDeviceModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.unboundUserDevice.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {

            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    UnboundUserDeviceModel unboundUserDeviceModel = (UnboundUserDeviceModel) data;
                    if (unboundUserDeviceModel.code == NetworkStatusCode.SUCCESS.code) {
                        UnboundUserDeviceModel.UnboundUserDevice unboundData = unboundUserDeviceModel.getData();
                        // Success needs both a SUCCESS code and a true data flag; a SUCCESS code
                        // with false data produces no view call.
                        if (unboundData != null && unboundData.data) {
                            if (mView != null) {
                                mView.onUnboundSuccess();
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.onUnboundFail(unboundUserDeviceModel.msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void multiDeviceSwitchSetting(final int type, final int isOpen) {

        if (mView == null) {
            return;
        }
        // LoginDeviceSwitchParams is the shared type, so one postRequest call serves both
        // switches, each subclass carrying only its own field; e.g. type 1 with isOpen 0 sends
        // multiLogin = 0.
        LoginDeviceSwitchParams switchParams = null;
        if (type == TYPE_DEVICE) {
            switchParams = new MultiDeviceSwitchParams();
            ((MultiDeviceSwitchParams)switchParams).multiLogin = isOpen;
        } else if (type == TYPE_WECHAT) {
            switchParams = new MultIWeChatSwitchParams();
            ((MultIWeChatSwitchParams)switchParams).bindMultiWechat = isOpen;
        }
        Type resType = new TypeToken<MultiDeviceSwitchSettingModel>(){}.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.multiDeviceSwitchSetting.getUrl(), switchParams, resType, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {
                // Only failures that carry an exception reach the view, using that exception's
                // message.
                if (mView != null && ex != null) {
                    mView.multiDeviceSwitchSettingFail(ex.getMessage());
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    MultiDeviceSwitchSettingModel multiDeviceSwitchResponseModel = (MultiDeviceSwitchSettingModel) data;
                    if (multiDeviceSwitchResponseModel.code == NetworkStatusCode.SUCCESS.code) {
                        MultiDeviceSwitchSettingModel.MultiDeviceSwitchSettingData multiDeviceSwitchData = multiDeviceSwitchResponseModel.getData();
                        if (multiDeviceSwitchData != null && multiDeviceSwitchData.data) {
                            // The captured type and isOpen decide which switch is set, and the
                            // view takes the requested value only after the server confirms with
                            // data true.
                            if (type == TYPE_DEVICE) {
                                mView.setDeviceSwitch(isOpen);
                            } else if (type == TYPE_WECHAT) {
                                mView.setWechatSwitch(isOpen);
                            }
                        }
                    } else if (multiDeviceSwitchResponseModel.code == NetworkStatusCode.MORE_DEVICE_EXISTS.code) {
                        // MORE_DEVICE_EXISTS is shown with a fixed string from the app resources
                        // rather than the server message; other codes fall through to the server
                        // message.
                        mView.multiDeviceSwitchSettingFail(CustomApplication.getInstance().getResources().getString(R.string.toast_unbound_device));
                    } else {
                        mView.multiDeviceSwitchSettingFail(multiDeviceSwitchResponseModel.msg);
                    }
                }
            }
        });
    }
}
