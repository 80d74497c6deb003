/*
 * Runs the second verification step when this screen opens and returns the outcome to the caller
 * as a boolean "isVerifySuccess" extra with RESULT_OK. initView builds three fragments into a list
 * in the order the INDEX_ constants expect, then onShowView reads MainMenuActivity.isSecondVerify
 * and the app-wide face ID, fingerprint and gesture switches. With all switches off the open-guide
 * fragment is shown; otherwise a gesture or empty fragment may be shown, followed by a system
 * biometric prompt or a fingerprint dialog. Cancels and errors can fall back to a password dialog
 * whose MD5-hashed input goes to the presenter, and the presenter's callbacks finish the activity,
 * show a toast or post a "JumpToLogin" event. showFragment reads currentIndex and currentFragment,
 * so callers set currentIndex before calling it.
 */
package com.dallalix.springs.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.common.manage.SecondVerifyManager;
import com.dallalix.springs.contract.IVerifyPasswordContract;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.VerifyPasswordPresenter;
import com.dallalix.springs.ui.fragment.GestureVerifyFragment;
import com.dallalix.springs.ui.fragment.OpenGuideFragment;
import com.dallalix.springs.ui.fragment.SecondVerifyNullFragment;
import com.dallalix.springs.ui.view.FingerAuthDialog;
import com.dallalix.springs.ui.view.PasswordVerifyDialog;
import com.dallalix.springs.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：二次验证切换界面
 */
public class SecondVerifyActivity extends BaseActivity<VerifyPasswordPresenter> implements OpenGuideFragment.OnOpenGuideListener, GestureVerifyFragment.OnVerifyCallbackListener, IVerifyPasswordContract.View {

    /**
     * Positions in the fragments list; they match the order in which initView adds the three
     * fragments.
     */
    private static int INDEX_OPEN_GUIDE = 0;
    private static int INDEX_GESTURE_VERIFY = 1;
    private static int INDEX_NULL = 2;
    /**
     * Key of the boolean extra sent back with the result; the result code is RESULT_OK in both
     * cases, so the caller must read this extra to tell success from failure.
     */
    private static final String VERIFY_SUCCESS = "isVerifySuccess";

    /**
     * A bare fragment that is never added, so the first showFragment call has a non-null fragment
     * to pass to hide.
     */
    private Fragment currentFragment = new Fragment();
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = 0;
    private OpenGuideFragment openGuideFragment = null;
    private GestureVerifyFragment gestureVerifyFragment = null;
    private SecondVerifyNullFragment nullFragment = null;
    private FragmentManager fragmentManager = null;

    private Handler handler = new Handler();
    /**
     * BiometricPrompt requires an Executor for its callbacks; this one posts them to a Handler
     * created with the activity, so the callbacks run on the thread that created the activity.
     */
    private Executor executor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    /**
     * Returns true when no verification fragment is in use, which lets a cancelled password dialog
     * or a failure finish with a false result. Example: only the gesture fragment is added, it is
     * visible and the gesture switch is on, so the result is false and the user stays on the
     * gesture screen. If neither fragment was ever added, the result is true.
     */
    private boolean isJumpHome(){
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

    /**
     * True only when face ID, fingerprint and gesture login are all switched off.
     */
    private boolean isShowOpenGuid() {
        boolean faceIdSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean fingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean gestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();
        return !faceIdSwitch && !fingerprintSwitch && !gestureLoginSwitch;
    }

    /**
     * The password fallback applies when face ID or fingerprint is on and gesture is off. Example:
     * face on and gesture off gives true; face on and gesture on gives false, because the gesture
     * fragment acts as the fallback.
     */
    private boolean isShowPasswordVerify() {
        boolean faceIdSwitch = CustomApplication.getInstance().getFaceIDSwitch();
        boolean fingerprintSwitch = CustomApplication.getInstance().getFingerprintSwitch();
        boolean gestureLoginSwitch = CustomApplication.getInstance().getGestureLoginSwitch();
        return (faceIdSwitch || fingerprintSwitch) && !gestureLoginSwitch && !isShowOpenGuid();
    }

    private void onActivityFinish(String key, boolean flag){
        Intent intent = new Intent();
        intent.putExtra(key, flag);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * When second verification is not required, the activity finishes at once with RESULT_OK and
     * no "isVerifySuccess" extra.
     */
    private void onShowView() {
        Log.i("aa", "=====showView==verify==" + MainMenuActivity.isSecondVerify);
        if(MainMenuActivity.isSecondVerify){
            if(isShowOpenGuid()){
                currentIndex = INDEX_OPEN_GUIDE;
                showFragment();
            } else {
                showVerifyDialog();
            }
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only API 28 and later build the prompt; on older devices nothing is shown here. The English
     * title and cancel text replace the defaults when the system language is "en".
     */
    private void showBiometricPrompt() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.P) {
            String title = getResources().getString(R.string.biometric_prompt_title);
            String cancelText = getResources().getString(R.string.biometric_prompt_cancel);
            if("en".equals(NationalLanguageManager.getInstance().getSystemLanguage())){
                title = getResources().getString(R.string.biometric_prompt_title_en);
                cancelText = getResources().getString(R.string.biometric_prompt_cancel_en);
            }
            // 设置对话框信息
            BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this)
                    .setTitle(title)
                    .setNegativeButton(cancelText, executor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button opens the password dialog only in password mode;
                            // with gesture login on, the gesture fragment that is already shown
                            // stays in place.
                            if (isShowPasswordVerify()) {
                                showPasswordVerifyDialog();
                            }
                        }
                    });
            BiometricPrompt biometricPrompt = builder.build();

            // 取消设置
            CancellationSignal cancellationSignal = new CancellationSignal();
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public void onCancel() {
                    Log.i("aa", "Canceled");
                }
            });

            // 生物识别结果
            BiometricPrompt.AuthenticationCallback authenticationCallback;
            authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    if (isShowPasswordVerify()) {
                        showPasswordVerifyDialog();
                    }
                }

                // Called when a biometric is read but not recognised; nothing is done, so the
                // prompt stays open for another try.
                @Override
                public void onAuthenticationFailed() {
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
     * Uses the cipher held by SecondVerifyManager. On cancel the dialog falls back to the gesture
     * fragment if gesture login is on and to the password dialog otherwise, without the
     * isShowPasswordVerify check that the biometric path makes.
     */
    private void showFingerAuthDialog(Cipher cipher) {
        FingerAuthDialog fingerAuthDialog = new FingerAuthDialog();
        fingerAuthDialog.setCipher(cipher, new FingerAuthDialog.AuchCallback() {
            @Override
            public void onCancel() {
                if (CustomApplication.getInstance().getGestureLoginSwitch()) {
                    currentIndex = INDEX_GESTURE_VERIFY;
                    showFragment();
                } else {
                    showPasswordVerifyDialog();
                }
            }

            @Override
            public void onSuccess() {
                onVerifySuccess();
            }
        });
        fingerAuthDialog.show(getSupportFragmentManager(), "fingerprint");
    }

    /**
     * Hides the current fragment and either adds the target on first use, tagged with its index
     * (for example "1" for gesture), or shows it again. currentFragment is updated so that the
     * next call hides this one.
     */
    private void showFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(!fragments.get(currentIndex).isAdded()){
            fragmentTransaction
                    .hide(currentFragment)
                    .add(R.id.main_frame_layout, fragments.get(currentIndex),""+currentIndex);
        } else {
            fragmentTransaction
                    .hide(currentFragment)
                    .show(fragments.get(currentIndex));
        }
        currentFragment = fragments.get(currentIndex);
        fragmentTransaction.commit();
    }

    private void showPasswordVerifyDialog() {
        PasswordVerifyDialog passwordVerifyDialog = new PasswordVerifyDialog(this, R.style.Theme_AppCompat_Dialog);
        passwordVerifyDialog.setOnClickCallbackListener(new PasswordVerifyDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                // The password dialog's left button finishes with a false result only when no
                // verification fragment is in use; otherwise the visible fragment stays.
                if (isJumpHome()) {
                    onActivityFinish(VERIFY_SUCCESS, false);
                }
            }

            @Override
            public void onClickRightBtn(String password) {
                if(mPresenter != null){
                    // Only the MD5 hash of the password is sent; the presenter reports back
                    // through onVerifySuccess, onVerifyFail or onFail.
                    String pwhash = MD5Utils.hashKey(password);
                    mPresenter.verifyUserPassword(pwhash);
                }
            }
        });
        passwordVerifyDialog.show();
    }

    /**
     * The two fragment checks cannot both pass, because isShowPasswordVerify needs gesture off:
     * gesture on shows the gesture fragment, while face or fingerprint with gesture off shows the
     * empty fragment behind the dialogs. The biometric prompt is then preferred over the
     * fingerprint dialog, as decided by SecondVerifyManager.
     */
    private void showVerifyDialog(){
        boolean isOpenGestureLogin = CustomApplication.getInstance().getGestureLoginSwitch();
        Log.i("aa", "=====showVerifyDialog==" + isOpenGestureLogin);
        if (isOpenGestureLogin) {
            currentIndex = INDEX_GESTURE_VERIFY;
            showFragment();
        }
        if (isShowPasswordVerify()) {
            currentIndex = INDEX_NULL;
            showFragment();
        }
        if (SecondVerifyManager.getInstance().isShowBiometricDialog(this)) {
            //面容id
            showBiometricPrompt();
        } else if (SecondVerifyManager.getInstance().isShowFingerprintDialog(this)) {
            //指纹
            showFingerAuthDialog(SecondVerifyManager.getInstance().cipher);
        }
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
    public void initView() {
        // The fragments are created only once and added in index order (guide 0, gesture 1, empty
        // 2). This must happen before onShowView, because showFragment reads the list.
        fragmentManager = getSupportFragmentManager();
        if(openGuideFragment == null){
            openGuideFragment = new OpenGuideFragment();
            openGuideFragment.setOnOpenGuideListener(this);
        }
        if(gestureVerifyFragment == null){
            gestureVerifyFragment = new GestureVerifyFragment();
            gestureVerifyFragment.setVerifyCallbackListener(this);
        }
        if(nullFragment == null){
            nullFragment = new SecondVerifyNullFragment();
        }
        fragments.add(openGuideFragment);
        fragments.add(gestureVerifyFragment);
        fragments.add(nullFragment);

        initStatusBar(this,getResources().getColor(R.color.color_ffffffff),true);
        onShowView();
    }

    @Override
    public void onBackPressed() {
        // Pressing back reports failure instead of leaving without a result.
        onActivityFinish(VERIFY_SUCCESS, false);
    }

    @Override
    public void onFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // The message is shown as a toast every time, but the activity finishes only when no
        // verification fragment is left to fall back on.
        if (isJumpHome()) {
            onActivityFinish(VERIFY_SUCCESS, false);
        }
    }

    @Override
    public void onPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onSetSwitchCallback() {

    }

    @Override
    public void onShowPasswordVerify() {
        showPasswordVerifyDialog();
    }

    @Override
    public void onVerifyCallbackFail(String msg) {
        onFail(msg);
    }

    @Override
    public void onVerifyCallbackSuccess() {
        onVerifySuccess();
    }

    @Override
    public void onVerifyFail(int remainCount) {
        // When no attempts remain, a "JumpToLogin" event is posted and this activity does not
        // finish itself. Otherwise, for example with 2 attempts left, a failure toast is shown
        // through onFail.
        if (remainCount==0) {
            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
        } else {
            String passwordFail = getResources().getString(R.string.toast_password_verify_password_fail);
            onFail(passwordFail);
        }
    }

    @Override
    public void onVerifySuccess() {
        // Every successful path (biometric, fingerprint, gesture or password) ends here with a
        // true result.
        onActivityFinish(VERIFY_SUCCESS, true);
    }
}
