/*
 * Resets the account password using an image captcha, a code sent by SMS or email, and a new
 * password entered twice. The image is loaded from a URL keyed by the device's unique id, and
 * tapping it loads a new one. Requesting a code is blocked by a flag and by a 60-second countdown
 * that removes the link's listener until it ends. On confirm, local checks run, then the presenter
 * reads the inputs through the getters. Success opens a result page, and this screen closes when
 * that page reports success.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.graphics.Typeface;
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
import com.dallalix.springs.contract.IResetPasswordContract;
import com.dallalix.springs.presenter.ResetPasswordPresenter;
import com.dallalix.springs.utils.ImageLoaderUtils;
import com.dallalix.springs.utils.StringUtil;

/**
 * 账号安全——重置密码
 */
@Route(path = "/app/mine/safesetting/resetPassword")
public class ResetPasswordActivity extends BaseActivity<ResetPasswordPresenter> implements View.OnClickListener, IResetPasswordContract.View {
    private EditText etAccount;//登录账号
    private EditText etImageVerifyCode; //图形验证码
    private EditText etMsgCode; //短信验证码
    private EditText edNewPwd; //重置密码
    private EditText edConformPwd; //确认重置密码
    private Button btnConfirm; //确认按钮
    private ImageView imgVerifyCode;//验证码图片点击刷新
    private TextView tvGetMsgCode; //获取短信验证码
    /**
     * Created in initView; onGetMsgCodeSuccess, onGetMsgCodeFail and onDestroy use it without a
     * null check.
     */
    private AuthCountDown mAuthCountDown = null; //倒计时器
    /**
     * Set true when a code is requested; onClick ignores taps on the get-code link while it is
     * true.
     */
    private boolean isDoubleClick = false; // 倒计时时禁止再次调用接口
    /**
     * Request code for the change-success page, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_UPDATE_SUCCESS = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initPresenter() {
        mPresenter = new ResetPasswordPresenter();
    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.safesetting_resetpassword_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        //初始化view
        etAccount = findViewById(R.id.et_account);
        etImageVerifyCode = findViewById(R.id.et_input_image_verify_code);
        etMsgCode = findViewById(R.id.et_input_msg_code);
        tvGetMsgCode = findViewById(R.id.tv_get_msg_code);
        imgVerifyCode = findViewById(R.id.img_verify_code);

        edNewPwd = findViewById(R.id.et_new_password);
        edNewPwd.setTypeface(Typeface.DEFAULT);
        edConformPwd = findViewById(R.id.et_confirm_password_again);
        edConformPwd.setTypeface(Typeface.DEFAULT);
        btnConfirm = findViewById(R.id.btn_confirm);

        imgVerifyCode.setOnClickListener(this);
        tvGetMsgCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        //显示图像验证码
        showVerifyCodeImage();

        //创建倒计时器
        this.mAuthCountDown = new AuthCountDown(1 * 60 * 1000, 1000);
    }

    private void showVerifyCodeImage(){
        // The equipmentCode query parameter ties the captcha to this device's unique id.
        String url = EnumRequestURL.verifyCodeImage.getUrl()
                + "?equipmentCode=" + CustomApplication.getInstance().getUniqueID();
        ImageLoaderUtils.getInstance().loadImage(this, url, 0,0, imgVerifyCode);
    }

    @Override
    public void onClick(View v) {
        // All five inputs are read on every click, even for the image tap, which uses none of
        // them.
        String account = etAccount.getText().toString();
        String verifyCode = etImageVerifyCode.getText().toString();
        String msgCode = etMsgCode.getText().toString();
        String newPwd = edNewPwd.getText().toString();
        String confirmPwd = edConformPwd.getText().toString();

        switch(v.getId()){
            case R.id.img_verify_code:
                // The old answer is cleared because it belonged to the image being replaced.
                etImageVerifyCode.setText("");
                showVerifyCodeImage();
                break;
            //发送短信验证码
            case R.id.tv_get_msg_code:
                // Returns silently, with no toast, when a request is pending or the account or
                // captcha field is empty.
                if(isDoubleClick) return;
                if(StringUtil.isEmpty(account)) return;
                if(StringUtil.isEmpty(verifyCode)) return;

                if(null != mPresenter){
                    // Set before the request; onGetMsgCodeFail clears it again through onFinish.
                    isDoubleClick = true;
                    // The account type is chosen from the text alone: anything StringUtil.isEmail
                    // rejects is sent as a mobile number.
                    if(StringUtil.isEmail(account)){//邮箱
                        mPresenter.getMsgCode(ResetPasswordPresenter.ACCOUNT_TYPE_EMAIL);
                    }else {//手机
                        mPresenter.getMsgCode(ResetPasswordPresenter.ACCOUNT_TYPE_MOBILE);
                    }
                }
                break;
            //确认提交修改密码
            case R.id.btn_confirm:
                // Checks run in order: both fields filled, newPwd passes isNumberAndLetter, then
                // the two match. The first one that fails shows its toast and stops.
                if(StringUtil.isEmpty(newPwd) || StringUtil.isEmpty(confirmPwd)){
                    Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.toast_input_new_password),Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!StringUtil.isNumberAndLetter(newPwd)){
                    Toast.makeText(ResetPasswordActivity.this,getString(R.string.toast_please_input_number_and_letter),Toast.LENGTH_LONG).show();
                    return;
                }
                if(!newPwd.equals(confirmPwd)){
                    Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.toast_twice_input_different),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the account type is passed here; the presenter gets the account, codes and
                // new password from the getters.
                if(null != mPresenter){
                    if(StringUtil.isEmail(account)){//邮箱
                        mPresenter.resetPassword(ResetPasswordPresenter.ACCOUNT_TYPE_EMAIL);
                    }else { //手机
                        mPresenter.resetPassword(ResetPasswordPresenter.ACCOUNT_TYPE_MOBILE);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK, such as leaving the result page with back, keeps this
        // screen open.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_UPDATE_SUCCESS:
                if(data == null) return;
                // The screen closes only when the result page returns updateSuccess as true; a
                // missing extra counts as false.
                boolean updateSuccess = data.getBooleanExtra("updateSuccess", false);
                if(updateSuccess) finish();
                break;
        }
    }

    @Override
    public String getAccount() {
        return etAccount.getText().toString();
    }

    @Override
    public String getVerifyCode() {
        return etImageVerifyCode.getText().toString();
    }

    @Override
    public String getMsgCode() {
        return etMsgCode.getText().toString();
    }

    @Override
    public String getNewPwd() {
        return edNewPwd.getText().toString();
    }

    /**
     * 请求验证码成功
     */
    @Override
    public void onGetMsgCodeSuccess() {
        //启动倒计时器
        mAuthCountDown.start();
    }

    /**
     * 请求验证码失败
     * @param msg
     */
    @Override
    public void onGetMsgCodeFail(String msg) {
        Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
        // Calling onFinish directly restores the link text, its listener and the flag, although
        // the timer was never started.
        mAuthCountDown.onFinish();
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止倒计时
        mAuthCountDown.cancel();
        super.onDestroy();
    }

    /**
     * 重置密码成功
     */
    @Override
    public void onSuccess() {
        String title = getResources().getString(R.string.safesetting_resetpassword_title);

        // Opened for a result with the screen's title and a success message; onActivityResult
        // decides whether to finish.
        ARouter.getInstance().build("/app/mine/baseinfo/changeSuccess")
                .withString("title", title)
                .withString("content", getResources().getString(R.string.baseinfo_change_password_success))
                .navigation(ResetPasswordActivity.this, REQUEST_CODE_UPDATE_SUCCESS);
    }

    /**
     * 重置密码失败
     * @param msg
     */
    @Override
    public void onFail(String msg) {
        Toast.makeText(ResetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 倒计时器
     */
    public class AuthCountDown extends CountDownTimer {
        public AuthCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the link label and its click handling once the countdown ends.
            tvGetMsgCode.setText(getResources().getString(R.string.get_verification_code));
            tvGetMsgCode.setOnClickListener(ResetPasswordActivity.this);
            isDoubleClick = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder; for example 42500 ms left shows "42s". The
            // listener is removed on every tick, so taps are ignored while the countdown runs.
            tvGetMsgCode.setText(millisUntilFinished / 1000 + "s");
            tvGetMsgCode.setOnClickListener(null);
            isDoubleClick = false;
        }
    }
}
