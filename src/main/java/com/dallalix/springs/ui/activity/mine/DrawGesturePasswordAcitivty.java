/*
 * Runs the two-pass setup of a gesture password. The first drawing of at least four points is
 * stored and handed to the content view in verify mode, and the second drawing ends in
 * checkedSuccess or checkedFail. On success the stored code goes to the presenter, whose onSuccess
 * or onFail records an app-wide flag. Success also opens a result page for
 * REQUEST_CODE_UPDATE_SUCCESS, and its OK reply makes this page finish with isOpen true. mIsVerify
 * and mGesturePassword are shared by the callbacks and reset together by resetGesturePassword.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.IDrawGesturePasswordContract;
import com.dallalix.springs.presenter.DrawGesturePasswordPresenter;
import com.dallalix.springs.ui.view.gesture.GestureAnimation;
import com.dallalix.springs.ui.view.gesture.GestureContentView;
import com.dallalix.springs.ui.view.gesture.GestureDrawline;

import java.util.ArrayList;

/**
 * 绘制手势密码页面
 */
@Route(path = "/app/mine/safesetting/drawGesturePssword")
public class DrawGesturePasswordAcitivty extends BaseActivity<DrawGesturePasswordPresenter>
        implements IDrawGesturePasswordContract.View ,View.OnClickListener{

    /**
     * Request code used to open the change-success page in onSuccess and to match its reply in
     * onActivityResult.
     */
    private final static int REQUEST_CODE_UPDATE_SUCCESS = 1;

    private TextView tvDrawGesturePwdTip;//手势密码提示
    private TextView tvGesturePwdReset;//重新设置
    private GestureAnimation gestureAnimation; // 手势动画
    private GestureContentView mGestureContentView;// 手势图案
    /**
     * Holds the first accepted drawing; it stays empty until onGestureCodeInput accepts one, and
     * resetGesturePassword empties it again.
     */
    private String mGesturePassword = ""; // 第一输入的密码
    /**
     * False while the first pattern is drawn and true during confirmation; it picks the prompt in
     * onTouchDown and is passed to the content view together with the code.
     */
    private boolean mIsVerify = false; // 是否已经验证了一次手势密码

    @Override
    public int getLayoutId() {
        return R.layout.activity_draw_gesture_password;
    }

    @Override
    public void initPresenter() {
        mPresenter = new DrawGesturePasswordPresenter();
    }

    @Override
    public  void initView() {
        initTitle(getResources().getString(R.string.safesetting_draw_gesture_password_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff),true);
        FrameLayout gestureContainer = findViewById(R.id.gesture_container);
        tvDrawGesturePwdTip = findViewById(R.id.tv_draw_gesture_password_tip);
        tvGesturePwdReset = findViewById(R.id.tv_gesture_password_reset);
        tvGesturePwdReset.setVisibility(View.GONE);
        tvGesturePwdReset.setOnClickListener(this);

        // 初始化一个显示各个点的viewGroup
        gestureAnimation = new GestureAnimation(this);
        // One callback serves both stages; the view learns which stage applies through
        // setVerifyState.
        mGestureContentView = new GestureContentView(this, new GestureDrawline.GestureCallBack() {

            @Override
            public void onTouchUp(int gestureLen) {

            }

            // 当输入结束时，监听输入是否和上一次的一致，不一致时回调
            @Override
            public void checkedFail() {
                // The stored first code is kept, so the user can either draw the confirmation
                // again or tap the reset link that becomes visible here.
                tvDrawGesturePwdTip.setText(getString(R.string.safesetting_draw_gesture_twice_different));
                changeTipColor(true);
                tvGesturePwdReset.setVisibility(View.VISIBLE);
                gestureAnimation.cleanShakeAnimation(tvDrawGesturePwdTip);
                gestureAnimation.setShakeAnimation(tvDrawGesturePwdTip);
                // 清除绘制的线
                mGestureContentView.clearDrawlineState(501L);
            }

            @Override
            public void checkedSuccess() {
                ArrayList<String> list = new ArrayList<>();
                for(int i = 0; i< mGesturePassword.length(); i++){
                    list.add(String.valueOf(mGesturePassword.charAt(i)));
                }
                // 清除上次记录，清除canvas绘图
                mGestureContentView.clearDrawlineState(500L);
                if (mPresenter != null) {
                    // Sends the first-stage code, which the second drawing has matched; the reply
                    // comes back through onSuccess or onFail.
                    mPresenter.saveOrUpdateGestureCode(mGesturePassword);//上传密码
                }
            }

            // 初始化后，开始滑动
            @Override
            public void onGestureCodeInput(String inputCode) {
                // Shorter first drawings are rejected and no state changes, so the user stays in
                // the first stage; for example a three-character code fails and a four-character
                // one passes.
                if (!isInputPassValidate(inputCode)) {
                    gestureAnimation.cleanShakeAnimation(tvDrawGesturePwdTip);
                    gestureAnimation.setShakeAnimation(tvDrawGesturePwdTip,2);
                    tvDrawGesturePwdTip.setText(getString(R.string.safesetting_draw_gesture_error_tip));
                    changeTipColor(true);
                    mGestureContentView.clearDrawlineState(501L);
                }
                else {
                    // Accepting the code switches to confirmation: the flag and code are stored
                    // and then given to the view with setVerifyState.
                    mIsVerify = true;
                    mGesturePassword = inputCode;
                    // 清空上次绘制
                    mGestureContentView.clearDrawlineState(500L);
                    mGestureContentView.setVerifyState(mIsVerify,mGesturePassword);
                    tvDrawGesturePwdTip.setText(getResources().getString(R.string.safesetting_draw_gesture_password_again));
                    changeTipColor(false);
                }

            }

            // 手指开始在内容试图上绘制
            @Override
            public void onTouchDown() {
                // Each new touch restores the stage prompt in black, replacing any red error tip
                // from the last attempt.
                if(mIsVerify){
                    tvDrawGesturePwdTip.setText(getResources().getString(R.string.safesetting_draw_gesture_password_again));
                }else{
                    tvDrawGesturePwdTip.setText(getResources().getString(R.string.safesetting_draw_gesture_password));
                }
                changeTipColor(false);
            }
        });
        // 设置手势解锁显示到界面
        mGestureContentView.setParentView(gestureContainer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored and this page stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_SUCCESS:
                    if (data != null) {
                        boolean updateSuccess = data.getBooleanExtra("updateSuccess", false);//修改成功
                        //返回手势密码开启页面，设置手势密码已设置
                        if (updateSuccess) {
                            // Tells the page that opened this one for a result that the gesture
                            // password is now on.
                            Intent intent = new Intent();
                            intent.putExtra("isOpen",true);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_gesture_password_reset:
                resetGesturePassword();
                break;
            default:
                break;
        }
    }

    /**
     * 检查输入的密码是否合格
     */
    private boolean isInputPassValidate(String inputCode) {
        // TextUtils.isEmpty covers both null and empty input before the length check.
        if (TextUtils.isEmpty(inputCode) || inputCode.length() < 4) {
            return false;
        }
        return true;
    }

    /**
     * 重新设置手势密码
     */
    private void resetGesturePassword() {
        // Returns to the first stage and tells the view the same, so the next drawing is handled
        // by onGestureCodeInput again.
        mIsVerify = false;
        mGesturePassword = "";
        mGestureContentView.setVerifyState(mIsVerify,mGesturePassword);
        tvGesturePwdReset.setVisibility(View.GONE);
        tvDrawGesturePwdTip.setText(getResources().getString(R.string.safesetting_draw_gesture_password));
        changeTipColor(false);
    }

    /**
     * 改变tip的颜色
     */
    private void changeTipColor(boolean isError) {
        if (isError) {
            tvDrawGesturePwdTip.setTextColor(getResources().getColor(R.color.color_ffd61e1e));
        } else {
            tvDrawGesturePwdTip.setTextColor(getResources().getColor(R.color.color_ff000000));
        }

    }

    @Override
    public void onFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        //开启手势密码失败时，设置手势密码未设置
        CustomApplication.getInstance().saveGesturePassword(false);
    }

    @Override
    public void onSuccess() {
        //设置手势密码成功时，设置手势密码已设置
        CustomApplication.getInstance().saveGesturePassword(true);
        String title = getResources().getString(R.string.safesetting_draw_gesture_password_title);
        // Opened for a result; the reply is handled in onActivityResult, which closes this page.
        ARouter.getInstance().build("/app/mine/baseinfo/changeSuccess")
                .withString("title",title)
                .withString("content",
                        getResources().getString(R.string.safesetting_change_gesture_password_success))
                .navigation(DrawGesturePasswordAcitivty.this,REQUEST_CODE_UPDATE_SUCCESS);
    }

}
