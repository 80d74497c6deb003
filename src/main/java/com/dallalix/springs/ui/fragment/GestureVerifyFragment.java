/*
 * Runs the gesture-unlock screen: it puts a GestureContentView into the gesture container, sends
 * each finished pattern to VerifyGestureCodePresenter, and reacts to the presenter's results. A
 * correct pattern resets the tip and tells the host listener. A wrong pattern shows the number of
 * attempts left in red, or hides the screen and posts a "JumpToLogin" MessageEvent once fewer than
 * one remain. The host also receives string failures and taps on the password-verify text through
 * OnVerifyCallbackListener. The tip goes back to the neutral prompt whenever the fragment is shown
 * again.
 */
package com.dallalix.springs.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.contract.IVerifyGestureCodeContract;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.VerifyGestureCodePresenter;
import com.dallalix.springs.ui.view.gesture.GestureAnimation;
import com.dallalix.springs.ui.view.gesture.GestureContentView;
import com.dallalix.springs.ui.view.gesture.GestureDrawline;
import com.dallalix.springs.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class GestureVerifyFragment extends BaseFragment<VerifyGestureCodePresenter> implements IVerifyGestureCodeContract.View, View.OnClickListener {
    private GestureContentView gestureContentView;
    private TextView tvInputGesturePwdTip;
    private LinearLayout llViewParent;
    private GestureAnimation gestureAnimation;
    private TextView tvPasswordVerify;

    /**
     * Set by the host through setVerifyCallbackListener. Every use checks it for null first, so
     * until it is set, success, string failures and password-verify taps reach no one.
     */
    private OnVerifyCallbackListener mListener;

    @SuppressLint("StringFormatInvalid")
    private void setTipView(boolean drawlineError,  int remainCount) {
        if (drawlineError) {
            tvInputGesturePwdTip.setTextColor(getResources().getColor(R.color.color_ffd61e1e));
            tvInputGesturePwdTip.setText(getResources().getString(R.string.safesetting_input_gesture_password_error, remainCount));
        } else {
            tvInputGesturePwdTip.setTextColor(getResources().getColor(R.color.color_ff000000));
            tvInputGesturePwdTip.setText(R.string.safesetting_input_gesture_password_unlock);
        }
    }

    /**
     * Passed to GestureContentView in initView. Only onGestureCodeInput does any work; the check,
     * touch-down and touch-up hooks are left empty here.
     */
    public GestureDrawline.GestureCallBack gestureCallBack = new GestureDrawline.GestureCallBack() {
        @Override
        public void onGestureCodeInput(String inputCode) {
            // The drawn pattern is cleared before verification starts, so it is gone by the time
            // the presenter calls back. The reset value is one of two fixed numbers, picked by the
            // application-wide getGesturePassword() flag.
            gestureContentView.clearCanvas();
            gestureContentView.clearDrawlineState((CustomApplication.getInstance().getGesturePassword() ? 100 : 501));
            // If the presenter does not exist yet, the input is dropped without verification.
            if (null != mPresenter) {
                mPresenter.verifyGestureCode(inputCode);
            }
        }

        @Override
        public void checkedSuccess() {

        }

        @Override
        public void checkedFail() {
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchUp(int didInputCount) {
        }
    };

    public void setVerifyCallbackListener(OnVerifyCallbackListener callbackListener) {
        mListener = callbackListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gesture_verify;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyGestureCodePresenter();
    }

    @Override
    public void initView(View view) {
        llViewParent = view.findViewById(R.id.ll_parent);
        tvInputGesturePwdTip = view.findViewById(R.id.tv_input_gesture_password_tip);
        tvPasswordVerify = view.findViewById(R.id.tv_password_verify);
        tvPasswordVerify.setOnClickListener(this);

        FrameLayout frameLayout = view.findViewById(R.id.gesture_container);
        // The gesture view and the animation are built only while the fragment has an activity;
        // otherwise gestureContentView stays null.
        if (null != getActivity()) {
            gestureContentView = new GestureContentView(getActivity(), gestureCallBack);
            gestureContentView.setParentView(frameLayout);
            gestureAnimation = new GestureAnimation(getActivity());
        }
        initStatusBar(getActivity(), llViewParent, 0);
    }

    @Override
    public void onClick(View v) {
        // Taps that AppUtils.isFastDoubleClick reports as repeats are ignored.
        if(AppUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_password_verify:
                if(mListener != null) {
                    mListener.onPasswordVerify();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFail(String error) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, the status bar is reapplied and the tip is
        // reset, clearing any earlier remaining-count error.
        if (!hidden) {
            initStatusBar(getActivity(), llViewParent, 0);
            setTipView(false, 0);
        }
    }

    @Override
    public void onSuccess(int errorCount, int remainCount) {
        setTipView(false, 0);
        if(mListener != null) {
                mListener.onVerifyCallbackSuccess();
        }
    }

    /*
    * 校验手势密码错误
    * */
    @Override
    public void onVerifyFail(int failNum, int maxNum) {
        // For example, failNum 3 and maxNum 5 give restNum 2, so the red tip shows 2. failNum 5
        // and maxNum 5 give 0, so the screen is hidden and the login jump is posted. With maxNum 0
        // and failNum 0, restNum equals maxNum and the tip shows 0.
        int restNum = maxNum - failNum;
        if(restNum == maxNum || restNum >= 1) {
            llViewParent.setVisibility(View.VISIBLE);
            setTipView(true, restNum);
        } else {
            llViewParent.setVisibility(View.GONE);
            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
        }
    }

    @Override
    public void onVerifyFail(String error) {
        // Unlike the count overload, this overload changes no UI itself; it only passes the
        // message to the host.
        if (mListener != null) {
            mListener.onVerifyCallbackFail(error);
        }
    }

    public interface OnVerifyCallbackListener {

        void onVerifyCallbackSuccess();

        void onVerifyCallbackFail(String error);

        void onPasswordVerify();
    }
}
