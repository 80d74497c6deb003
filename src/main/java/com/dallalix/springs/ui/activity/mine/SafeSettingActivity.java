/*
 * Shows the security settings screen and keeps its biometric and gesture-login rows in step with
 * switch values stored on CustomApplication. initView binds the rows and registers this activity
 * as their click and checked-change listener. It then reads the stored switches to decide which
 * biometric row shows and what the gesture status text says. Rows open other screens through
 * ARouter, and the gesture screens send back an "isOpen" extra that onActivityResult saves and
 * shows again. Cancelling the account goes from the dialog to the presenter, which answers through
 * onSuccess or onFail.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.manage.SecondVerifyManager;
import com.dallalix.springs.contract.ISafeSettingContract;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.SafeSettingPresenter;
import com.dallalix.springs.ui.view.CancelAccountDialog;
import com.dallalix.springs.ui.view.TitleNavigationBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 安全设置页面Activity
 */
@Route(path = "/app/mine/safeSetting")
public class SafeSettingActivity extends BaseActivity<SafeSettingPresenter> implements ISafeSettingContract.View, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 设置手势密码Request_Code
     */
    private static final int REQUEST_CODE_SETTING_GESTURE = 1;
    /**
     * 使用手势密码Request_Code
     */
    private static final int REQUEST_CODE_USE_GESTURE = 2;

    /**
     * 设备管理Request_Code
     */
    private static final int REQUEST_CODE_DEVICE_MANAGE = 3;

    /**
     * 登录密码布局
     */
    private RelativeLayout rlLoginPassword;
    /**
     * 指纹布局
     */
    private RelativeLayout rlFingerprint;
    /**
     * 指纹开关
     */
    private CheckBox cbFingerprintSwitch;
    /**
     * 人脸识别布局
     */
    private RelativeLayout rlFaceId;
    /**
     * 人脸识别开关
     */
    private CheckBox cbFaceIdSwitch;
    /**
     * 手势登录布局
     */
    private RelativeLayout rlGestureLogin;
    /**
     * 手势登录状态文本
     */
    private TextView tvGestureStatus;
    /**
     * 设备管理布局
     */
    private RelativeLayout rlDevicesManage;
    /**
     * 注销账户布局
     */
    private RelativeLayout rlCancelAccount;


    /**
     * 初始化标题
     */
    private void initTitle() {
        // titleBar is an inherited field. The left image goes through onBackPressed, so it returns
        // the same RESULT_OK as the system back key.
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(R.string.mine_safesetting_title);
        titleBar.setListener(new TitleNavigationBar.NavigaionBarListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }

            @Override
            public void onRightImageClick() {
            }
        });
    }

    /**
     * 设置生物识别状态
     */
    private void setBiometricState() {
        //判断是否支持人脸识别
        if (SecondVerifyManager.getInstance().isSupportBiometric(SafeSettingActivity.this)) {
            // Face recognition wins: when it is supported, only the face row is shown, even if
            // fingerprint is also supported. The checkbox is loaded from the stored face switch.
            rlFingerprint.setVisibility(View.GONE);
            rlFaceId.setVisibility(View.VISIBLE);
            boolean faceIDSwitch = CustomApplication.getInstance().getFaceIDSwitch();
            // initView has already registered the checked-change listener. If the stored value is
            // true, this change fires onCheckedChanged, which saves the same true back.
            cbFaceIdSwitch.setChecked(faceIDSwitch);
        }
        //判断是否支持指纹
        else if (SecondVerifyManager.getInstance().isSupportFingerprint(SafeSettingActivity.this)) {
            // Reached only when face recognition is not supported but fingerprint is.
            rlFingerprint.setVisibility(View.VISIBLE);
            rlFaceId.setVisibility(View.GONE);
            boolean fingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
            cbFingerprintSwitch.setChecked(fingerprintSwitch);
        }
        //不支持
        else {
            // With neither method supported, both rows are hidden, the checkboxes keep their
            // default state and nothing is saved.
            rlFingerprint.setVisibility(View.GONE);
            rlFaceId.setVisibility(View.GONE);
        }
    }

    /**
     * 设置手势登录状态
     */
    private void setGestureLoginState() {
        //获取是否开启
        boolean gestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();
        // Only the label reflects the stored switch. The gesture row stays clickable in both
        // states, and onClick decides where it leads.
        String gestureStatus = gestureLoginSwitch ? getResources().getString(R.string.mine_safesetting_gesture_open) : getResources().getString(R.string.mine_safesetting_gesture_close);
        tvGestureStatus.setText(gestureStatus);
    }

    /**
     * 注销账户对话框
     */
    private void showCancelAccount() {
        // The dialog's right button carries the password typed into it. The left button dismisses
        // the dialog without contacting the presenter.
        final CancelAccountDialog dialog = new CancelAccountDialog(this, R.style.Theme_AppCompat_Dialog);
        dialog.setOnClickCallbackListener(new CancelAccountDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                dialog.cancel();
            }

            @Override
            public void onClickRightBtn(String password) {
                if (mPresenter != null) {
                    // The typed password goes to the presenter unchanged. Its outcome comes back
                    // through onSuccess or onFail.
                    mPresenter.removeUser(password);
                }
            }
        });
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe_setting;
    }

    @Override
    public void initPresenter() {
        mPresenter = new SafeSettingPresenter();
    }

    @Override
    public void initView() {
        // The "fromOpenGuide" extra defaults to false. When it is true, only the biometric and
        // gesture rows remain, and password reset, device management and account cancellation are
        // hidden.
        boolean fromOpenGuide = getIntent().getBooleanExtra("fromOpenGuide", false);
        initTitle();
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        rlLoginPassword = findViewById(R.id.rl_login_password);
        rlFingerprint = findViewById(R.id.rl_fingerprint);
        cbFingerprintSwitch = findViewById(R.id.cb_fingerprint_switch);
        rlFaceId = findViewById(R.id.rl_face_id);
        cbFaceIdSwitch = findViewById(R.id.cb_face_id_switch);
        rlGestureLogin = findViewById(R.id.rl_gesture_login);
        tvGestureStatus = findViewById(R.id.tv_gesture_status);
        rlDevicesManage = findViewById(R.id.rl_devices_manage);
        rlCancelAccount = findViewById(R.id.rl_cancel_account);

        // The listeners are attached before setBiometricState runs. As a result, restoring a
        // stored true value also passes through onCheckedChanged.
        cbFingerprintSwitch.setOnCheckedChangeListener(this);
        cbFaceIdSwitch.setOnCheckedChangeListener(this);
        rlLoginPassword.setOnClickListener(this);
        rlGestureLogin.setOnClickListener(this);
        rlDevicesManage.setOnClickListener(this);
        rlCancelAccount.setOnClickListener(this);

        if (fromOpenGuide) {
            rlLoginPassword.setVisibility(View.GONE);
            rlDevicesManage.setVisibility(View.GONE);
            rlCancelAccount.setVisibility(View.GONE);
        } else {
            rlLoginPassword.setVisibility(View.VISIBLE);
            rlDevicesManage.setVisibility(View.VISIBLE);
            rlCancelAccount.setVisibility(View.VISIBLE);
        }

        //设置生物识别状态
        setBiometricState();
        //设置手势登录状态
        setGestureLoginState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or any other non-OK result leaves the stored gesture switch untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Both gesture request codes share one handler. A REQUEST_CODE_DEVICE_MANAGE result
        // matches no case and changes nothing.
        switch (requestCode) {
            //设置手势密码
            case REQUEST_CODE_SETTING_GESTURE:
                //使用手势密码
            case REQUEST_CODE_USE_GESTURE:
                if (data == null) {
                    return;
                }
                // A missing extra reads as false, so gesture login is saved as off.
                boolean isOpen = data.getBooleanExtra("isOpen", false);
                //保存手势登录状态
                CustomApplication.getInstance().saveGestureLoginSwitch(isOpen);
                //设置手势登录状态
                setGestureLoginState();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK with an intent that carries no extras, whether the
        // screen is left by the back key or the title bar.
        Intent backIntent = new Intent();
        setResult(RESULT_OK, backIntent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each checkbox is matched by view id and saves its own switch at once on every change,
        // with no confirmation step.
        switch (compoundButton.getId()) {
            case R.id.cb_fingerprint_switch:
                CustomApplication.getInstance().saveFingerprintSwitch(isChecked);
                break;
            case R.id.cb_face_id_switch:
                CustomApplication.getInstance().saveFaceIDSwitch(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only rows that open a screen for a result set postcard and requestCode. Every other case
        // returns early, so postcard is set whenever navigation is reached.
        Postcard postcard = null;
        int requestCode = 0;
        switch (view.getId()) {
            case R.id.rl_login_password:
                // Password reset is opened without a request code, so no result comes back here.
                ARouter.getInstance().build("/app/mine/safesetting/resetPassword").navigation();
                return;
            case R.id.rl_gesture_login:
                // When a gesture password already exists, the use screen opens to manage it.
                // Otherwise the draw screen opens so one can be created first. Either way the
                // answer arrives with a matching request code.
                if (CustomApplication.getInstance().getGesturePassword()) {
                    requestCode = REQUEST_CODE_USE_GESTURE;
                    postcard = ARouter.getInstance().build("/app/mine/safesetting/useGesturePassword");
                } else {
                    requestCode = REQUEST_CODE_SETTING_GESTURE;
                    postcard = ARouter.getInstance().build("/app/mine/safesetting/drawGesturePssword");
                }
                break;
            case R.id.rl_devices_manage:
                requestCode = REQUEST_CODE_DEVICE_MANAGE;
                postcard = ARouter.getInstance().build("/app/minemine/safesetting/deviceManager");
                break;
            case R.id.rl_cancel_account:
                showCancelAccount();
                return;
            default:
                return;
        }
        // Navigating with this activity and a request code routes the opened screen's result back
        // to onActivityResult.
        postcard.navigation(SafeSettingActivity.this, requestCode);
    }

    @Override
    public void onFail(String errorStr) {
        // The presenter's error text is shown as a short toast, and the screen stays open.
        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        //跳转登录界面
        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
    }
}
