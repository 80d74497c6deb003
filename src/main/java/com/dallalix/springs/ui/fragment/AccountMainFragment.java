/*
 * Guards the account tab with a second verification before the account WebView is shown. Four
 * child fragments (account, open guide, gesture verify, empty) sit in an index-addressed list and
 * are swapped by hide/show transactions in one frame. When the tab resumes or is shown while
 * MainMenuActivity.isSecondVerify is true and INDEX_CURRENT is 1, it shows the open guide if no
 * face, fingerprint or gesture switch is on. Otherwise it starts gesture, biometric, fingerprint
 * or password verification. Any success shows the account fragment and clears the flag, and onStop
 * sets the flag again.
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

public class AccountMainFragment extends BaseFragment<VerifyPasswordPresenter> implements
        OpenGuideFragment.OnOpenGuideListener, GestureVerifyFragment.OnVerifyCallbackListener, IVerifyPasswordContract.View{

    private static final String TAG = "AccountMainFragment";

    /**
     * A placeholder that gives the first hide in showFragment a target; after that it always
     * refers to the fragment shown last.
     */
    private Fragment currentFragment = new Fragment();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * These indices must match the order in which initView appends to fragments; showFragment also
     * uses the index as the fragment tag, for example "2" for gesture verify.
     */
    private static int INDEX_ACCOUNT = 0;
    private static int INDEX_OPEN_GUIDE = 1;
    private static int INDEX_GESTURE_VERIFY = 2;
    private static int INDEX_NULL = 3;
    private int currentIndex = 0;

    private AccountFragment accountFragment = null;
    private OpenGuideFragment openGuideFragment = null;
    private GestureVerifyFragment gestureVerifyFragment = null;
    private SecondVerifyNullFragment nullFragment = null;

    private FragmentManager fragmentManager = null;
    private IOnSelectCallback mListener;

    private Handler handler = new Handler();
    /**
     * A Handler built without a Looper binds to the thread creating this fragment, so this
     * executor posts BiometricPrompt callbacks back to that thread, where the view and fragment
     * calls in them run.
     */
    private Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public  AccountMainFragment() {

    }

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
        fragmentManager = getChildFragmentManager();
        if (accountFragment == null) {
            accountFragment = new AccountFragment();
        }
        if (openGuideFragment == null) {
            openGuideFragment = new OpenGuideFragment();
            // The guide and gesture fragments get this fragment as their listener, so their
            // results reach the callback overrides below.
            openGuideFragment.setOnOpenGuideListener(this);
        }
        if (gestureVerifyFragment == null) {
            gestureVerifyFragment = new GestureVerifyFragment();
            gestureVerifyFragment.setVerifyCallbackListener(this);
        }
        if (nullFragment == null) {
            nullFragment = new SecondVerifyNullFragment();
        }
        fragments.add(accountFragment);
        fragments.add(openGuideFragment);
        fragments.add(gestureVerifyFragment);
        fragments.add(nullFragment);
    }


    /**
     * Adds the target under main_frame_layout the first time and only shows it afterwards, hiding
     * the previous fragment in the same transaction; commit applies the change asynchronously.
     */
    private void showFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragments.get(currentIndex).isAdded()) {
            ft.hide(currentFragment).add(R.id.main_frame_layout, fragments.get(currentIndex), currentIndex+"");
        } else {
            ft.hide(currentFragment).show(fragments.get(currentIndex));
        }
        currentFragment = fragments.get(currentIndex);
        ft.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.i(TAG, "=====onHiddenChanged==main=1=" + MainMenuActivity.isSecondVerify + "==" + (MainMenuActivity.INDEX_CURRENT == 1));
            // Verification runs only while the static isSecondVerify flag is set and INDEX_CURRENT
            // is 1; otherwise the account page is shown directly.
            if (MainMenuActivity.isSecondVerify && MainMenuActivity.INDEX_CURRENT == 1) {
                if (isShowOpenGuid()) {
                    currentIndex = INDEX_OPEN_GUIDE;
                } else {
                    showVerifyDialog();
                    // The early return skips showFragment because showVerifyDialog chooses and
                    // shows the fragment itself.
                    return;
                }
            } else {
                currentIndex = INDEX_ACCOUNT;
            }
            showFragment();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainMenuActivity, or this cast throws ClassCastException; mListener is
        // later used to switch the activity to index 0.
        mListener = (MainMenuActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "=====onResume==main=1=" + MainMenuActivity.isSecondVerify + "==" + (MainMenuActivity.INDEX_CURRENT == 1));
        // Unlike onHiddenChanged, a cleared flag changes nothing here, so the fragment shown last
        // stays in place.
        if (MainMenuActivity.isSecondVerify && MainMenuActivity.INDEX_CURRENT == 1) {
            if (isShowOpenGuid()) {
                currentIndex = INDEX_OPEN_GUIDE;
                showFragment();
            } else {
                showVerifyDialog();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "=====onStop==main=1=");
        // Setting the flag on every stop makes the next resume or show ask for verification again,
        // until onVerifySuccess clears it.
        MainMenuActivity.isSecondVerify = true;
    }

    @Override
    public void onSetSwitchCallback() {

    }

    @Override
    public void onShowPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onVerifyCallbackSuccess() {
        onVerifySuccess();
    }

    @Override
    public void onVerifyCallbackFail(String message) {
        onFail(message);
    }

    private boolean isShowOpenGuid() {
        // Returns true only when all three switches are off; if any single switch is on, the guide
        // is skipped and verification starts instead.
        boolean isOpenFaceIDSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean isOpenFingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean isOpenGestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();

        if (!isOpenFaceIDSwitch && !isOpenFingerprintSwitch && !isOpenGestureLoginSwitch) {
            return true;
        }
        return false;
    }

    /**
     * The steps do not exclude each other. With gesture on, the gesture fragment is shown; with
     * face or fingerprint on and gesture off, the empty fragment is shown. In either case a
     * biometric prompt or a fingerprint dialog may then open on top, and the biometric check takes
     * precedence.
     */
    private void showVerifyDialog() {
        boolean isOpenGestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();
        // 手势登录
        Log.i(TAG, "=====showVerifyDialog==" + isOpenGestureLoginSwitch);
        if (isOpenGestureLoginSwitch) {
            currentIndex = INDEX_GESTURE_VERIFY;
            showFragment();
        }
        if (isShowPasswordVerify()) {
            currentIndex = INDEX_NULL;
            showFragment();
        }

        // Android P之后
        if (SecondVerifyManager.getInstance().isShowBiometricDialog(getActivity())) {
            showBiometricPrompt();
            // 兼容旧的
        } else if (SecondVerifyManager.getInstance().isShowFingerprintDialog(getActivity())) {
            showFingerAuthDialog(SecondVerifyManager.getInstance().cipher);
        }
    }
    private boolean isJumpHome() {
        // Decides whether a cancel or failure should switch the activity to index 0. Example: with
        // both guide and gesture fragments added and both hidden, the result is true; if either is
        // showing, it is false. With only one added, a hidden fragment or a disabled matching
        // option also gives true, and with neither added the result is always true.
        if (openGuideFragment.isAdded() && gestureVerifyFragment.isAdded()) {
            if (openGuideFragment.isHidden() && gestureVerifyFragment.isHidden()) {
                return true;
            }
        } else if (openGuideFragment.isAdded()) {
            if (!isShowOpenGuid()) {
                return true;
            }
            if (openGuideFragment.isHidden()) {
                return true;
            }
        } else if (gestureVerifyFragment.isAdded()) {
            if (!CustomApplication.getInstance().getGestureLoginSwitch()) {
                return true;
            }
            if (gestureVerifyFragment.isHidden()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean isShowPasswordVerify() {
        // Returns true only when face ID or fingerprint is on and gesture login is off, the case
        // where the password dialog is the fallback after biometrics.
        boolean isOpenFaceIDSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean isOpenFingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean isOpenGestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();

        if (isOpenFaceIDSwitch || isOpenFingerprintSwitch) {
            if (!isOpenGestureLoginSwitch && !isShowOpenGuid()) {
                return true;
            }
        }
        return false;
    }

    // 显示生物识别验证弹窗
    private void showBiometricPrompt() {
        // BiometricPrompt needs API 28 (Android P), so on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {


            String title = "";
            String cancel = "";
            // The English strings are used only when the system language is "en"; every other
            // language gets the default strings.
            if ("en".equals(NationalLanguageManager.getInstance().getSystemLanguage())) {
                title = getActivity().getResources().getString(R.string.biometric_prompt_title_en);
                cancel = getActivity().getResources().getString(R.string.biometric_prompt_cancel_en);
            } else {
                title = getActivity().getResources().getString(R.string.biometric_prompt_title);
                cancel = getActivity().getResources().getString(R.string.biometric_prompt_cancel);
            }
            BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(getActivity()).setTitle(title)
                    .setNegativeButton(cancel, executor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button falls back to the password dialog only in the
                            // biometric-without-gesture case; otherwise the fragment already on
                            // screen stays.
                            if (isShowPasswordVerify()) {
                                showPasswordVerifyDialog();
                            }
                        }

                    })
                    .build();
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.i(TAG, "Canceled");
                }
            });

            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // An error ends the prompt, and the password dialog follows only under the
                    // same condition as the negative button.
                    if (isShowPasswordVerify()) {
                        showPasswordVerifyDialog();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A single failed match keeps the prompt open for another try, so nothing is
                    // done here.
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    onVerifySuccess();
                }
            };
            biometricPrompt.authenticate(cancellationSignal, executor, authenticationCallback);
        }
    }

    /**
     * 指纹验证
     */
    private void showFingerAuthDialog(Cipher cipher) {
        FingerAuthDialog fingerAuthDialog = new FingerAuthDialog();
        fingerAuthDialog.setCipher(cipher, new FingerAuthDialog.AuchCallback() {
            @Override
            public void onSuccess() {
                onVerifySuccess();
            }

            @Override
            public void onCancel() {
                if (CustomApplication.getInstance().getGestureLoginSwitch()) {
                    currentIndex = INDEX_GESTURE_VERIFY;
                    showFragment();
                } else {
                    showPasswordVerifyDialog();
                }
            }
        });
        // The dialog uses getFragmentManager, not the child manager that holds the page fragments.
        fingerAuthDialog.show(getFragmentManager(), "fingerprint");
    }

    // 显示二次验证密码弹窗
    private void showPasswordVerifyDialog() {
        // Returns when the fragment is detached, because the dialog needs the activity as its
        // context.
        if (getActivity() == null) {
            return;
        }
        PasswordVerifyDialog dialog = new PasswordVerifyDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setOnClickCallbackListener(new PasswordVerifyDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                // The left button switches the activity to index 0 only when isJumpHome finds no
                // guide or gesture screen showing.
                if (isJumpHome()) {
                    if (mListener != null) {
                        mListener.onSelectIndex(0);
                    }
                }
            }

            @Override
            public void onClickRightBtn(String content) {
                if (mPresenter != null) {
                    // The typed password is hashed with MD5Utils.hashKey before it reaches the
                    // presenter; the outcome comes back through this fragment's contract view
                    // methods.
                    String password = MD5Utils.hashKey(content);
                    mPresenter.verifyUserPassword(password);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onFail(String errString) {
        // The toast needs an attached activity; the switch to index 0 is decided separately by
        // isJumpHome.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errString, Toast.LENGTH_SHORT).show();
        }
        if (mListener != null) {
            if (isJumpHome()) {
                mListener.onSelectIndex(0);
            }
        }
    }

    @Override
    public void onVerifySuccess() {
        // Gesture, biometric, fingerprint and password success all end here; clearing the flag
        // stops onResume and onHiddenChanged from asking again until onStop.
        currentIndex = INDEX_ACCOUNT;
        showFragment();
        MainMenuActivity.isSecondVerify = false;
    }

    @Override
    public void onVerifyFail(int status) {
        if (getActivity() == null) {
            return;
        }
        // 1-失败,0-重新登录
        if (status == 0) {
            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
        } else {
            onFail(getActivity().getResources().getString(R.string.toast_password_verify_password_fail));
        }

    }
}
