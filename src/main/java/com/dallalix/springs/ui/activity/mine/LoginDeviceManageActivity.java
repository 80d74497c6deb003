/*
 * Shows the account's login devices and bound WeChat accounts, each list with an on/off switch.
 * initView asks the presenter for the data, and the presenter answers through showDeviceView and
 * showWechatView, which rebuild a container with addItemView and set the matching switch. An
 * unbind tap is confirmed in a dialog before unboundUserDevice is called, and onUnboundSuccess
 * reloads both lists. A switch tap sends its type and new checked state, and setDeviceSwitch or
 * setWechatSwitch later sets the switch image. Failures are shown as toasts.
 */
package com.dallalix.springs.ui.activity.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.ILoginDeviceManageContract;
import com.dallalix.springs.model.DeviceManageItemModel;
import com.dallalix.springs.presenter.LoginDeviceManagePresenter;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.utils.PreferencesUtils;

import java.util.List;

/**
 * 登录设备管理界面
 */
@Route(path = "/app/minemine/safesetting/deviceManager")
public class LoginDeviceManageActivity extends BaseActivity<LoginDeviceManagePresenter>
        implements ILoginDeviceManageContract.View ,View.OnClickListener{
    
    /**
     * Its checked state and its button image are always changed together by the methods below.
     */
    private CheckBox cbMoreDeviceLogin;//多设备登录开关
    private CheckBox cbBindMoreWechatSwitch;//绑定多微信号开关
    private LinearLayout layoutDevices;//设备列表容器
    private LinearLayout layoutWXAccounts;//绑定微信号列表容器

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_device_manage;
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginDeviceManagePresenter();

    }

    @Override
    public void initView() {

        initTitle(getResources().getString(R.string.device_manager_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff),true);

        cbMoreDeviceLogin = findViewById(R.id.cb_more_device_login_switch);
        cbBindMoreWechatSwitch = findViewById(R.id.cb_bind_more_wechat_switch);
        layoutDevices = findViewById(R.id.view_add_device);
        layoutWXAccounts = findViewById(R.id.view_add_bind_wechat);

        cbMoreDeviceLogin.setOnClickListener(this);
        cbBindMoreWechatSwitch.setOnClickListener(this);

        // Initial load; results arrive through showDeviceView and showWechatView, or through
        // onGetUserDeviceInfoFail.
        if (mPresenter != null) {
            mPresenter.getUserDeviceInfo();
        }
    }

    /**
     * 增加设备选项入口
     * @param isCloudServer true时显示头像
     */
    private void addItemView(boolean isCloudServer,List<DeviceManageItemModel> itemModels,ViewGroup parentLayout){
        // A missing container makes the call do nothing.
        if (parentLayout == null) {
            return;
        }
        // A null or empty list hides the container without removing its old rows.
        if (itemModels == null || itemModels.size() == 0) {
            parentLayout.setVisibility(View.GONE);
            return;
        }
        // Old rows are removed before the rebuild, so a reload after an unbind does not show rows
        // twice.
        parentLayout.removeAllViews();
        parentLayout.setVisibility(View.VISIBLE);

        for (DeviceManageItemModel model : itemModels) {
            // Each row is inflated without a parent and added to the container at the end of the
            // loop.
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_login_device_manage,null);
            ImageView headPicture = itemView.findViewById(R.id.img_head_picture);
            TextView tvName = itemView.findViewById(R.id.tv_name);
            TextView tvDate = itemView.findViewById(R.id.tv_date);
            LinearLayout unbindView = itemView.findViewById(R.id.ll_unbind_view);

            if (isCloudServer) {
                headPicture.setVisibility(View.VISIBLE);
            }else {
                headPicture.setVisibility(View.GONE);
            }
            tvName.setText(model.equipmentName);
            tvDate.setText(model.lastLoginTime);

            // The current device id is read from the springs_data preferences for every row.
            String currentId = PreferencesUtils.getString("springs_data",
                    "equipmentId", "");//当前使用设备id

            // A row whose id equals the stored id is the device in use and gets no unbind button.
            if (model.equipmentId.equals(currentId)) {//当前使用设备不显示解绑
                unbindView.setVisibility(View.GONE);
            } else {//其他设备显示解绑
                unbindView.setVisibility(View.VISIBLE);
                //设解绑点击事件
                unbindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reuses the row's own model, so each button unbinds its own
                        // device.
                        showUnbindDialog(model.equipmentId);
                    }
                });
            }
            parentLayout.addView(itemView);
        }

    }

    /**
     * 点击解绑，开启解绑弹窗
     */
    private void showUnbindDialog(final String equipmentId){
        final CommonDialog dialog = new CommonDialog(this, R.style.Theme_AppCompat_Dialog);
        dialog.setTitleVisibility(false);
        dialog.setStrMessage(getResources().getString(R.string.dialog_message_unbind));
        dialog.setLeftButton(getResources().getString(R.string.cancel),false);
        dialog.setRightButton(getResources().getString(R.string.confirm),true);
        dialog.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                // Cancel only closes the dialog.
                dialog.cancel();
            }

            @Override
            public void onClickRightBtn() {
                if (mPresenter != null) {
                    // The dialog closes whether or not the request succeeds; the outcome arrives
                    // in onUnboundSuccess or onUnboundFail.
                    mPresenter.unboundUserDevice(equipmentId);
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onUnboundSuccess() {
        // Instead of deleting one row, both lists are fetched again and rebuilt.
        if (mPresenter != null) {
            mPresenter.getUserDeviceInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // These defaults are sent unchanged when the click comes from any other view.
        int settingType = 0;//开关类型
        int settingState = -1;//开关状态
        switch (v.getId()){
            case R.id.cb_more_device_login_switch://多设备登录开关选择
                settingType = LoginDeviceManagePresenter.TYPE_DEVICE;
                // A CheckBox toggles before its click listener runs, so the new state is sent: 1
                // if now checked, 0 if not; the image changes only when setDeviceSwitch is called.
                settingState = cbMoreDeviceLogin.isChecked()?1:0;
                break;
            case R.id.cb_bind_more_wechat_switch://绑定多微信号开关选择
                settingType = LoginDeviceManagePresenter.TYPE_WECHAT;
                settingState = cbBindMoreWechatSwitch.isChecked()?1:0;
                break;
            default:
                break;
        }
        if (mPresenter != null) {
            mPresenter.multiDeviceSwitchSetting(settingType,settingState);
        }

    }

    @Override
    public void setDeviceSwitch(int deviceState) {
        // Only 1 turns the switch on; any other value shows it as off.
        if (deviceState == 1) {
            cbMoreDeviceLogin.setChecked(true);
            cbMoreDeviceLogin.setButtonDrawable(R.mipmap.img_switch_open);
        }else {
            cbMoreDeviceLogin.setChecked(false);
            cbMoreDeviceLogin.setButtonDrawable(R.mipmap.img_switch_close);
        }
    }

    @Override
    public void setWechatSwitch(int wechatState) {
        if (wechatState == 1) {
            cbBindMoreWechatSwitch.setChecked(true);
            cbBindMoreWechatSwitch.setButtonDrawable(R.mipmap.img_switch_open);
        }else {
            cbBindMoreWechatSwitch.setChecked(false);
            cbBindMoreWechatSwitch.setButtonDrawable(R.mipmap.img_switch_close);
        }
    }

    @Override
    public void multiDeviceSwitchSettingFail(String desc) {
        // Only a toast is shown; the switch is not reverted here.
        Toast.makeText(this,desc,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeviceView(int deviceStatus, List<DeviceManageItemModel> deviceModels) {
        // Rebuilds the device rows without head pictures, then sets the switch from deviceStatus,
        // where only 1 means on.
        addItemView(false,deviceModels,layoutDevices);
        if (deviceStatus == 1) {
            cbMoreDeviceLogin.setChecked(true);
            cbMoreDeviceLogin.setButtonDrawable(R.mipmap.img_switch_open);
        }else {
            cbMoreDeviceLogin.setChecked(false);
            cbMoreDeviceLogin.setButtonDrawable(R.mipmap.img_switch_close);
        }
    }

    @Override
    public void showWechatView(int wxStatus, List<DeviceManageItemModel> wechatModels) {
        // Passing true shows the head picture on each WeChat account row.
        addItemView(true,wechatModels,layoutWXAccounts);
        if (wxStatus == 1) {
            cbBindMoreWechatSwitch.setChecked(true);
            cbBindMoreWechatSwitch.setButtonDrawable(R.mipmap.img_switch_open);
        }else {
            cbBindMoreWechatSwitch.setChecked(false);
            cbBindMoreWechatSwitch.setButtonDrawable(R.mipmap.img_switch_close);
        }
    }

    @Override
    public void onGetUserDeviceInfoFail(String desc) {
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnboundFail(String desc) {
        Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
    }
}
