/*
 * Runs the second verification shown when the app starts, using four child fragments: indicator,
 * open guide, gesture verify and an empty placeholder. They sit in a list whose positions match
 * the INDEX constants, and showFragment hides the current child and shows the one at currentIndex.
 * Verification runs on resume, or when this fragment is unhidden, while
 * MainMenuActivity.isSecondVerify is set and its INDEX_CURRENT is 2. In that case the open guide
 * is shown when no face, fingerprint or gesture switch is on; otherwise showVerifyDialog picks
 * gesture, biometric prompt, fingerprint dialog or password dialog. Success paths end in
 * onVerifySuccess, which returns to the indicator and clears the flag, and onStop sets the flag
 * again.
 */
package com.dallalix.springs.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.common.manage.SecondVerifyManager;
import com.dallalix.springs.contract.IOnSelectCallback;
import com.dallalix.springs.contract.IVerifyPasswordContract;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.VerifyPasswordPresenter;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.view.FingerAuthDialog;
import com.dallalix.springs.ui.view.PasswordVerifyDialog;
import com.dallalix.springs.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * APP启动时主页（二次密码校验首页。。。）
 *
 */
public class IndicatorMainFragment extends BaseFragment<VerifyPasswordPresenter> implements
        GestureVerifyFragment.OnVerifyCallbackListener, OpenGuideFragment.OnOpenGuideListener, IVerifyPasswordContract.View {

    private final static String TAG = "IndicatorMainFragment";
    /**
     * Positions in fragments; they hold only because initView adds the children in this same
     * order.
     */
    private static int INDEX_INDICATOR = 0, INDEX_OPEN_GUIDE = 1, INDEX_GESTURE_VERIFY = 2, INDEX_NULL = 3;
    /**
     * The child shown last, which the next showFragment hides; it starts as a bare Fragment that
     * is never added.
     */
    private Fragment currentFragment = new Fragment();
    private IndicatorFragment indicatorFragment;
    private OpenGuideFragment openGuideFragment;
    private GestureVerifyFragment gestureVerifyFragment;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set in onAttach; used to switch the activity to index 0 after a failed or declined
     * verification.
     */
    private IOnSelectCallback mListener;
    private int currentIndex = 0;
    private SecondVerifyNullFragment nullFragment = null;
    private FragmentManager fragmentManager = null;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_main;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyPasswordPresenter();
    }

    @Override
    public void initView(View view) {
        // Children go through the child manager, so their add, hide and show stay scoped to this
        // fragment's main_frame_layout.
        fragmentManager = getChildFragmentManager();

        // Null checks keep existing child instances, so listeners are set only when a child is
        // first created.
        if (indicatorFragment == null) {
            indicatorFragment = new IndicatorFragment();
        }
        if (openGuideFragment == null) {
            openGuideFragment = new OpenGuideFragment();
            openGuideFragment.setOnOpenGuideListener(this);
        }
        if (gestureVerifyFragment == null) {
            gestureVerifyFragment = new GestureVerifyFragment();
            gestureVerifyFragment.setVerifyCallbackListener(this);
        }

        if (nullFragment == null) {
            nullFragment = new SecondVerifyNullFragment();
        }

        // currentIndex is used directly as a list position, so this order must match
        // INDEX_INDICATOR to INDEX_NULL (0 to 3).
        fragments.add(indicatorFragment);
        fragments.add(openGuideFragment);
        fragments.add(gestureVerifyFragment);
        fragments.add(nullFragment);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainMenuActivity.
        mListener = (MainMenuActivity) context;
    }

    /**
     * 是否显示开启引导
     */
    private boolean isShowOpenGuid() {
        boolean isfaceIdSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean isFingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean isGesturePwdSwitch = CustomApplication.getInstance().getGestureLoginSwitch();

        // True only when all three switches are off; if any one is on, no guide is shown.
        if (!isfaceIdSwitch && !isFingerprintSwitch && !isGesturePwdSwitch) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏当前页面，显示 currentIndex 对应的子页面
     */
    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // On first display the child is added with its index as tag. Later displays only show the
        // existing instance, so each child is added once and then toggled.
        if (!fragments.get(currentIndex).isAdded()) {
            transaction.hide(currentFragment).add(R.id.main_frame_layout,
                    fragments.get(currentIndex), "" + currentIndex);
        } else {
            transaction.hide(currentFragment).show(fragments.get(currentIndex));
        }

        // Recorded before commit so that the next call hides this child.
        currentFragment = fragments.get(currentIndex);
        transaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "=====onResume==main=2=" + MainMenuActivity.isSecondVerify + "==" + (MainMenuActivity.INDEX_CURRENT == 2));
        // Both values are static on MainMenuActivity, and verification runs only while the flag is
        // set and the activity's current index is 2.
        if (MainMenuActivity.isSecondVerify && MainMenuActivity.INDEX_CURRENT == 2) {
            if (isShowOpenGuid()) {
                currentIndex = INDEX_OPEN_GUIDE;
                showFragment();
            } else {//弹出指纹，密码验证 弹窗
                showVerifyDialog();
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts only when becoming visible; when no verification is pending, it falls back to the
        // indicator child.
        if (!hidden) {

            Log.i("aa", "=====onHiddenChanged==main=2=" + MainMenuActivity.isSecondVerify + "==" + (MainMenuActivity.INDEX_CURRENT == 2));
            if (MainMenuActivity.isSecondVerify && MainMenuActivity.INDEX_CURRENT == 2) {
                if (isShowOpenGuid()) {//引导界面
                    currentIndex = INDEX_OPEN_GUIDE;
                    showFragment();
                    return;
                }
                showVerifyDialog();
            } else {
                currentIndex = INDEX_INDICATOR;
                showFragment();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("aa", "=====onStop==main=2=");
        // Re-arms verification, so coming back after this fragment stops asks again.
        MainMenuActivity.isSecondVerify = true;
    }

    /**
     * 密码校验失败回调，mode 为 0 时跳转登录
     */
    @Override
    public void onVerifyFail(int mode) {
        if (getActivity() == null) return;

        // Mode 0 posts a JumpToLogin event on the default EventBus instead of a toast; any other
        // mode toasts the fixed failure text through onFail.
        if (mode == 0) {
            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
        } else {
            onFail(getActivity().getResources().getString(R.string.toast_password_verify_password_fail));
        }
    }

    /**
     * 手势弹窗验证
     */
    @Override
    public void onVerifyCallbackSuccess() {
        onVerifySuccess();
    }

    @Override
    public void onVerifyCallbackFail(String result) {
        onFail(result);
    }


    /**
     * 指纹，人脸弹窗密码验证，登录
     */
    @Override
    public void onPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onSetSwitchCallback() {

    }

    //开启引导是否显示密码校验框
    @Override
    public void onShowPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onVerifySuccess() {
        currentIndex = INDEX_INDICATOR;
        showFragment();

        // Cleared after showing the indicator, so later onResume or onHiddenChanged calls do not
        // prompt again until onStop sets it.
        MainMenuActivity.isSecondVerify = false;
    }

    @Override
    public void onFail(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
        // Leaves for index 0 only when isJumpHome finds no verification child still on screen.
        if (mListener != null && isJumpHome())
            mListener.onSelectIndex(0);
    }

    /**
     * @return true跳转主页
     */
    private boolean isJumpHome() {
        // True when both children are added and both hidden; when only the guide is added and
        // either no guide is needed or it is hidden; when gesture was never added; or when only
        // gesture is added and either its switch is off or it is hidden. Example: only the guide
        // is added and fingerprint is on, so isShowOpenGuid is false and the result is true.
        if (openGuideFragment.isAdded() && gestureVerifyFragment.isAdded()) {
            if (openGuideFragment.isHidden() && gestureVerifyFragment.isHidden()) return true;
        } else if (openGuideFragment.isAdded()) {
            if (!isShowOpenGuid()) return true;
            if (openGuideFragment.isHidden()) return true;
        } else if (!gestureVerifyFragment.isAdded()) {
            return true;
        } else {
            if (CustomApplication.getInstance().getGestureLoginSwitch()) {
                if (gestureVerifyFragment.isHidden()) return true;
            } else {
                return true;
            }

        }

        return false;
    }


    /**
     * Bound to the Looper of the thread that constructs this fragment; the executor posts
     * BiometricPrompt callbacks through it, so they run on that thread.
     */
    private Handler handler = new Handler();
    private Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {

            handler.post(command);
        }
    };

    /**
     * 实现的是  手势弹直接是手势滑动界面，密码验证弹确认弹框，生物弹出生物界面，可直接切换到弹出密码验证弹框
     */
    private void showVerifyDialog() {
        boolean isGesturePwdSwitch = CustomApplication.getInstance().getGestureLoginSwitch();
        Log.i("aa", "=====showVerifyDialog==" + isGesturePwdSwitch);
        // These steps are not exclusive: with gesture on, the gesture child is shown and the
        // biometric and fingerprint checks below still run.
        if (isGesturePwdSwitch) {
            currentIndex = INDEX_GESTURE_VERIFY;
            showFragment();
        }

        // With face or fingerprint on and gesture off, the placeholder child at INDEX_NULL is
        // shown before any dialog opens.
        if (isShowPasswordVerify()) {
            currentIndex = INDEX_NULL;
            showFragment();
        }


        // The biometric prompt is checked first; the fingerprint dialog, using the cipher held by
        // SecondVerifyManager, is tried only when the prompt is not chosen.
        if (SecondVerifyManager.getInstance().isShowBiometricDialog(getActivity())) {
            showBiometricPrompt();
        } else if (SecondVerifyManager.getInstance().isShowFingerprintDialog(getActivity())) {
            showFingerAuthDialog(SecondVerifyManager.getInstance().cipher);
        }

    }

    //是否显示密码验证框(开启人脸或指纹、未开启手势，并且不显示开启引导时)
    private boolean isShowPasswordVerify() {
        boolean isfaceIdSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean isFingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean isGesturePwdSwitch = CustomApplication.getInstance().getGestureLoginSwitch();

        // Example: fingerprint on and gesture off means no guide is needed, so this returns true;
        // with gesture on it returns false whatever the others are.
        if ((isfaceIdSwitch || isFingerprintSwitch) && !isGesturePwdSwitch && !isShowOpenGuid()) {
            return true;
        }
        return false;
    }

    private void showFingerAuthDialog(Cipher cipher) {
        FingerAuthDialog fingerAuthDialog = new FingerAuthDialog();
        fingerAuthDialog.setCipher(cipher, new FingerAuthDialog.AuchCallback() {
            @Override
            public void onSuccess() {
                onVerifySuccess();
            }

            @Override
            public void onCancel() {
                // Cancelling falls back to the gesture child when the gesture switch is on,
                // otherwise to the password dialog.
                if (CustomApplication.getInstance().getGestureLoginSwitch()) {//开启手势
                    currentIndex = INDEX_GESTURE_VERIFY;
                    showFragment();
                } else {//未开启
                    showPasswordVerifyDialog();
                }

            }
        });
        // Shown through getFragmentManager, not the child manager that holds the four children.
        fingerAuthDialog.show(getFragmentManager(), "fingerprint");

    }

    private void showPasswordVerifyDialog() {
        // Returns when detached, because the dialog is built with the activity as its context.
        if (getActivity() == null) return;

        PasswordVerifyDialog passwordVerifyDialog = new PasswordVerifyDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        passwordVerifyDialog.setOnClickCallbackListener(new PasswordVerifyDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                // The left button leads to index 0 only when isJumpHome agrees; otherwise nothing
                // more happens here.
                if (isJumpHome() && mListener != null) {
                    mListener.onSelectIndex(0);
                }
            }

            @Override
            public void onClickRightBtn(String password) {
                if (mPresenter != null) {
                    // The presenter receives only the MD5Utils.hashKey result of the entered text,
                    // never the raw password.
                    String passwordMd5 = MD5Utils.hashKey(password);
                    mPresenter.verifyUserPassword(passwordMd5);
                }
            }
        });
        passwordVerifyDialog.show();
    }


    private void showBiometricPrompt() {
        // BiometricPrompt needs API 28 (P); on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String title;
            String cancel;
            // An English system language selects the _en strings; any other language uses the
            // default ones.
            if ("en".equals(NationalLanguageManager.getInstance().getSystemLanguage())) {
                title = getActivity().getResources().getString(R.string.biometric_prompt_title_en);
                cancel = getActivity().getResources().getString(R.string.biometric_prompt_cancel_en);
            } else {
                title = getActivity().getResources().getString(R.string.biometric_prompt_title);
                cancel = getActivity().getResources().getString(R.string.biometric_prompt_cancel);
            }

            BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(getActivity()).setTitle(title).setNegativeButton(cancel, executor, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button opens the password dialog only when isShowPasswordVerify
                    // holds, so with gesture on the gesture child stays in place.
                    if (isShowPasswordVerify()) {
                        showPasswordVerifyDialog();
                    }
                }
            }).build();

            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.i("aa", "Canceled");
                }
            });
            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // Any error code gets the same password fallback as the negative button.
                    if (isShowPasswordVerify()) {
                        showPasswordVerifyDialog();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A single failed match does not close the prompt, so nothing is done here and
                    // the user may try again.
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    onVerifySuccess();
                }
            };

            // The negative button and the authentication callbacks are both delivered through
            // executor, so they run on handler's thread.
            biometricPrompt.authenticate(cancellationSignal, executor, authenticationCallback);
        }
    }
}
