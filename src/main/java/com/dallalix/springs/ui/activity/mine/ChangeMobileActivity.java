/*
 * Runs the change-mobile form: a new number, an image captcha, and a message code requested from
 * the server. UpdateUserInfoPresenter sends the requests and answers through the
 * IUpdateUserInfoContract callbacks. After a code request succeeds, AuthCountDown holds the
 * request button for 60 seconds. After the update succeeds, the shared success screen opens for a
 * result. When it returns, the activity finishes with updateMobileSuccess set to true. The back
 * key and the title arrow finish with RESULT_OK and false.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IUpdateUserInfoContract;
import com.dallalix.springs.presenter.UpdateUserInfoPresenter;
import com.dallalix.springs.ui.view.TitleNavigationBar;
import com.dallalix.springs.utils.ImageLoaderUtils;
import com.dallalix.springs.utils.StringUtil;

@Route(path = "/app/mine/baseinfo/changeMobile")
public class ChangeMobileActivity extends BaseActivity<UpdateUserInfoPresenter> implements IUpdateUserInfoContract.View, View.OnClickListener {

    private EditText etNewMobile;
    private EditText etImageVerifyCode;
    private ImageView imgVerifyCode;
    private EditText etMsgCode;
    private TextView tvGetMsgCode;
    private Button btnConfirm;

    /**
     * Created in initView and started only in onGetMsgCodeSuccess. onDestroy cancels it.
     */
    private AuthCountDown mAuthCountDown = null;//定义验证码计时器
    /**
     * Blocks a second code request while one is pending. The timer's onFinish and onTick clear it.
     */
    private boolean isDoubleClick = false;//防止重复请求短信验证码：true代表请求已发出

    /**
     * Compared in onActivityResult with the code used when opening the success screen from
     * onSuccessMobile.
     */
    private static final int REQUEST_CODE_UPDATE_SUCCESS = 1;    //请求码（修改成功）

    /**
     * ChangeInfoVerifyPasswordActivity reads the extra under this exact string to detect a mobile
     * update.
     */
    private static final String UPDATE_MOBILE_SUCCESS = "updateMobileSuccess";    //Key值，用于判断手机号修改是否成功

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mobile;
    }

    @Override
    public void initPresenter() {
        mPresenter = new UpdateUserInfoPresenter();
    }

    /**
     * The timer is made last: 60000 ms in 1000 ms steps, for about 60 ticks once started.
     */
    @Override
    public void initView() {
        // 初始化Title
        initTitle();

        // 初始化状态栏
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        // 初始化EditText
        etNewMobile = findViewById(R.id.et_input_new_mobile);
        etImageVerifyCode = findViewById(R.id.et_input_image_verify_code);
        imgVerifyCode = findViewById(R.id.img_verify_code);
        etMsgCode = findViewById(R.id.et_msg_code);

        // 初始化获取验证码按钮控件
        tvGetMsgCode = findViewById(R.id.tv_get_msg_code);

        // 初始化Button
        btnConfirm = findViewById(R.id.btn_confirm);

        // 设置监听
        imgVerifyCode.setOnClickListener(this);
        tvGetMsgCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // 获取图片验证码
        showVerifyCodeImage();

        // 倒计时
        mAuthCountDown = new AuthCountDown(60000, 1000);
    }

    public void initTitle() {
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(getResources().getString(R.string.baseinfo_change_mobile_title));
        titleBar.setListener(new TitleNavigationBar.NavigaionBarListener() {
            @Override
            public void onLeftImageClick() {
                // Backing out through the title bar sends false, so the caller finishes without a
                // success key set.
                onActivityFinish(UPDATE_MOBILE_SUCCESS, false);
            }

            @Override
            public void onRightImageClick() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The success screen returns RESULT_OK on every exit, so other result codes are dropped.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_CODE_UPDATE_SUCCESS) {
            // Only a true updateSuccess flag closes this screen with success. Any other return
            // leaves the form open.
            if (data != null && data.getBooleanExtra("updateSuccess", false)) {
                onActivityFinish(UPDATE_MOBILE_SUCCESS, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onActivityFinish(UPDATE_MOBILE_SUCCESS, false);
    }


    @Override
    public void onClick(View view) {
        // Every field is read on each click, even though only the get-code and confirm branches
        // use them.
        String newMobile = etNewMobile.getText().toString();
        String imageVerifyCode = etImageVerifyCode.getText().toString();
        String msgCode = etMsgCode.getText().toString();

        switch (view.getId()) {
            // 图形验证码
            case R.id.img_verify_code:
                // The captcha field is cleared together with the image refresh, so a stale answer
                // is not resent.
                etImageVerifyCode.setText("");  // 刷新的同时，重置输入框
                showVerifyCodeImage();
                break;

            // 获取验证码
            case R.id.tv_get_msg_code:
                if (isDoubleClick) return;  // 重复点击
                // An empty number shows a toast, but an empty captcha on the next check returns
                // without one.
                if (StringUtil.isEmpty(newMobile)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_input_new_mobile), Toast.LENGTH_SHORT).show();
                    return;  // 空手机号
                }
                if (StringUtil.isEmpty(imageVerifyCode)) return;  // 空验证码
                // The number is checked only with StringUtil.isNumber. No length or prefix check
                // happens here.
                if (!StringUtil.isNumber(newMobile)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_input_right_mobile), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mPresenter != null) {
                    // Set before calling the presenter, so a repeat tap before the callback
                    // arrives is ignored by the guard.
                    isDoubleClick = true;
                    mPresenter.getMsgCode(UpdateUserInfoPresenter.UPDATE_TYPE_MOBILE ,newMobile, imageVerifyCode);
                }
                break;

            case R.id.btn_confirm:
                // Confirm only checks for empty fields. It sends the number and the message code;
                // the image code is checked but not sent.
                if (StringUtil.isEmpty(newMobile)) return;
                if (StringUtil.isEmpty(imageVerifyCode)) return;
                if (StringUtil.isEmpty(msgCode)) return;

                if (mPresenter != null) {
                    // Dismissed again in onSuccessMobile or onFail, whichever callback arrives.
                    showLoadingView();
                    mPresenter.updateUserAccountInfo(UpdateUserInfoPresenter.UPDATE_TYPE_MOBILE ,newMobile, msgCode);
                }
                break;
        }
    }

    @Override
    public void onSuccessMobile() {
        dismissLoadingView();

        String title = getResources().getString(R.string.baseinfo_change_mobile_title);
        String content = getResources().getString(R.string.baseinfo_change_success);
        // Opened for a result with request code 1. Its RESULT_OK and updateSuccess flag come back
        // to onActivityResult.
        ARouter.getInstance()
                .build("/app/mine/baseinfo/changeSuccess")
                .withString("title", title)
                .withString("content", content)
                .navigation(this, REQUEST_CODE_UPDATE_SUCCESS);
    }

    /**
     * Intentionally empty: this screen only sends the mobile update type.
     */
    @Override
    public void onSuccessEmail() {

    }

    @Override
    public void onFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        dismissLoadingView();
    }

    @Override
    public void onGetMsgCodeSuccess() {
        mAuthCountDown.start();
    }

    @Override
    public void onGetMsgCodeFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // onFinish is called directly to restore the label, the click listener and the flag,
        // because no countdown was started.
        mAuthCountDown.onFinish();
    }

    /**
     * Cancelling the timer keeps its callbacks from updating views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        mAuthCountDown.cancel();
        super.onDestroy();
    }

    //------------------------------------------------------
    // 显示图片验证码
    //------------------------------------------------------
    private void showVerifyCodeImage() {
        // The image address joins the verifyCodeImage URL with an equipmentCode query parameter
        // holding the device ID. It loads into imgVerifyCode with 0 for both size arguments.
        String deviceId = CustomApplication.getInstance().getUniqueID();
        String imageUrl = EnumRequestURL.verifyCodeImage.getUrl() + "?equipmentCode=" + deviceId;
        ImageLoaderUtils.getInstance().loadImage(this, imageUrl, 0, 0, imgVerifyCode);
    }

    /**
     * Inner, not static, so the callbacks reach tvGetMsgCode and isDoubleClick directly. Labels
     * use integer division: at 30999 ms left, 30999 / 1000 = 30, shown as "30s".
     */
    public class AuthCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public AuthCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            // Replaces the seconds label that onTick last wrote.
            tvGetMsgCode.setText(getResources().getString(R.string.get_verification_code));
            //恢复点击事件
            tvGetMsgCode.setOnClickListener(ChangeMobileActivity.this);
            isDoubleClick = false;
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            //设置倒计时时间
            tvGetMsgCode.setText(millisUntilFinished / 1000 + "s");
            //设置不可点击
            tvGetMsgCode.setOnClickListener(null);
            // Taps cannot arrive during the countdown because the listener was just removed, so
            // clearing the flag does not reopen requests until onFinish restores the listener.
            isDoubleClick = false;
        }
    }

    /**
     * Always RESULT_OK. The given key carries whether the mobile number was actually changed.
     */
    private void onActivityFinish(String type, boolean updateSuccess) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(type, updateSuccess);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
