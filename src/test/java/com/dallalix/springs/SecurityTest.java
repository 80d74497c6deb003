/*
 * Robolectric tests drive the security-settings screens (password reset, gesture password, the
 * fingerprint row and account cancellation) through their views. They type into EditTexts, tap
 * with SettingsCase.click, which clears ShadowToast first so toast() sees only the new message,
 * and check toasts, tip texts, visibility and "springs_data" preferences. Most flows start from
 * safeSetting(), which signs in, opens the Mine tab and taps its safe-setting row. The draw helper
 * turns dot numbers into one touch stroke on the gesture view, then advances the main looper so
 * delayed tip updates run.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.StartActivity;
import com.dallalix.springs.ui.activity.mine.ChangeInfoSuccessActivity;
import com.dallalix.springs.ui.activity.mine.DrawGesturePasswordAcitivty;
import com.dallalix.springs.ui.activity.mine.ResetPasswordActivity;
import com.dallalix.springs.ui.activity.mine.SafeSettingActivity;
import com.dallalix.springs.ui.activity.mine.UseGesturePasswordActivify;
import com.dallalix.springs.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

public class SecurityTest extends SettingsCase {

    @Test
    public void resetPasswordThenLogInWithIt() {
        SafeSettingActivity safe = safeSetting();
        click(safe.findViewById(R.id.rl_login_password));
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.et_account, "13800000001");
        // captcha() waits for the server's "captcha <device id> " log line and returns its last
        // word, so it matches the code this device was shown.
        type(reset, R.id.et_input_image_verify_code, captcha());
        click(reset.findViewById(R.id.tv_get_msg_code));
        // The SMS code exists only after the tap above requested it; logged() waits until that
        // line appears and takes its last word.
        type(reset, R.id.et_input_msg_code, logged("sms 13800000001 "));
        type(reset, R.id.et_new_password, "New54321");
        type(reset, R.id.et_confirm_password_again, "New54321");
        click(reset.findViewById(R.id.btn_confirm));
        next(ChangeInfoSuccessActivity.class);
        // A second login with the new password reaching the main menu shows that the reset really
        // changed the stored password.
        login("13800000001", "New54321");
        next(MainMenuActivity.class);
    }

    @Test
    public void resetPasswordChecksNewPassword() {
        // Built directly, without signing in, so only the form's own checks run.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // The empty form fails on the first check, the missing new password.
        click(reset.findViewById(R.id.btn_confirm));
        assertEquals(reset.getString(R.string.toast_input_new_password), toast());
        type(reset, R.id.et_new_password, "abcdefgh");
        type(reset, R.id.et_confirm_password_again, "abcdefgh");
        click(reset.findViewById(R.id.btn_confirm));
        // Letters only pass the presence check but fail the number-and-letter rule.
        assertEquals(reset.getString(R.string.toast_please_input_number_and_letter), toast());
        // Only the new password changes: "Abc54321" against the unchanged confirmation "abcdefgh"
        // now fails only on the match, so the checks run presence, composition, then equality.
        type(reset, R.id.et_new_password, "Abc54321");
        click(reset.findViewById(R.id.btn_confirm));
        assertEquals(reset.getString(R.string.toast_twice_input_different), toast());
    }

    @Test
    public void resetPasswordWrongCaptchaIsRefused() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_account, "single@springs.test");
        type(reset, R.id.et_input_image_verify_code, "wrong");
        // The wrong image code is refused on the code-request tap, before any SMS code or password
        // is entered.
        click(reset.findViewById(R.id.tv_get_msg_code));
        assertEquals("图形验证码错误", toast());
    }

    @Test
    public void drawGestureThenTurnGestureLoginOff() {
        SafeSettingActivity safe = safeSetting();
        click(safe.findViewById(R.id.rl_gesture_login));
        DrawGesturePasswordAcitivty draw = next(DrawGesturePasswordAcitivty.class);
        // Three dots are too few: the tip shows the error text and no first pattern is kept.
        draw(draw, 1, 2, 3);
        assertEquals(draw.getString(R.string.safesetting_draw_gesture_error_tip), text(draw, R.id.tv_draw_gesture_password_tip));
        // Four dots are accepted as the first pattern and the tip asks for it again.
        draw(draw, 1, 2, 3, 6);
        assertEquals(draw.getString(R.string.safesetting_draw_gesture_password_again), text(draw, R.id.tv_draw_gesture_password_tip));
        draw(draw, 1, 2, 3, 6);
        ChangeInfoSuccessActivity done = next(ChangeInfoSuccessActivity.class);
        click(done.findViewById(R.id.btn_complete));
        // back() waits for each child to finish and passes its result to its parent, innermost
        // first: the success screen to the draw screen, then the draw screen to safe settings.
        back(draw, done);
        back(safe, draw);
        assertEquals(safe.getString(R.string.mine_safesetting_gesture_open), text(safe, R.id.tv_gesture_status));
        // 已设置手势：进入开关页，关闭后返回
        click(safe.findViewById(R.id.rl_gesture_login));
        UseGesturePasswordActivify use = next(UseGesturePasswordActivify.class);
        // Turning the switch off hides the change-gesture row.
        click(use.findViewById(R.id.cb_gesture_password_switch));
        assertEquals(View.GONE, use.findViewById(R.id.rl_change_gesture_password).getVisibility());
        use.onBackPressed();
        back(safe, use);
        assertEquals(safe.getString(R.string.mine_safesetting_gesture_close), text(safe, R.id.tv_gesture_status));
        // The default given here is true, so false can only come from a stored value.
        assertFalse(PreferencesUtils.getBoolean("springs_data", "gesture_login_switch", true));
    }

    @Test
    public void expiredSessionWhileSavingGestureIsReported() throws Exception {
        signIn();
        // The server's reply to the gesture save is replaced with EXPIRED; the second matching
        // stroke is the one that triggers the save.
        answer("saveOrUpdateGestureCode", EXPIRED);
        DrawGesturePasswordAcitivty draw = Robolectric.buildActivity(DrawGesturePasswordAcitivty.class).setup().get();
        draw(draw, 1, 2, 3, 6);
        draw(draw, 1, 2, 3, 6);
        assertEquals("token失效，请刷新", toast());
    }

    @Test
    public void deviceWithoutFingerprintServiceHidesFingerprint() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SafeSettingActivity safe = safeSetting();
        assertEquals(View.GONE, safe.findViewById(R.id.rl_fingerprint).getVisibility());
    }

    @Test
    public void gestureMismatchOffersReset() {
        DrawGesturePasswordAcitivty draw = Robolectric.buildActivity(DrawGesturePasswordAcitivty.class).setup().get();
        draw(draw, 1, 2, 3, 6);
        // 1-4-7-8 differs from the first stroke 1-2-3-6, so the confirm step fails and offers a
        // reset.
        draw(draw, 1, 4, 7, 8);
        assertEquals(draw.getString(R.string.safesetting_draw_gesture_twice_different), text(draw, R.id.tv_draw_gesture_password_tip));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.tv_gesture_password_reset).getVisibility());
    }

    @Test
    public void cancelAccountEndsAutoLogin() {
        SafeSettingActivity safe = safeSetting();
        click(safe.findViewById(R.id.rl_cancel_account));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_content)).setText("no longer needed");
        // btn_rigth is the dialog's confirm button, with its id spelled as it stands.
        click(dialog.findViewById(R.id.btn_rigth));
        next(LoginActivity.class);
        // Cancelling the account must remove the stored token.
        assertNull(PreferencesUtils.getString("springs_data", "token", null));
        // A fresh start must not sign in automatically: the login screen gets no identityTypeMap
        // extra.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertNull(next(LoginActivity.class).getIntent().getSerializableExtra("identityTypeMap"));
    }

    private SafeSettingActivity safeSetting() {
        // mine() returns only after getUserSettingInfo has filled the user name, so the row exists
        // and the user is signed in.
        click(mine(signIn()).findViewById(R.id.ll_safe_setting));
        return next(SafeSettingActivity.class);
    }

    /** One stroke through the numbered dots (1-9, row by row), then the tip's clearing delay. */
    private void draw(Activity a, int... dots) {
        ViewGroup box = a.findViewById(R.id.gesture_container);
        View line = box.getChildAt(0);
        // block is a third of the dot grid's width, taken from the container's second child. With
        // block 100, dot 6 gives x = (5 % 3) * 100 + 50 = 250 and y = (5 / 3) * 100 + 50 = 150,
        // the centre of row 2, column 3.
        int block = box.getChildAt(1).getLayoutParams().width / 3;
        // All events share one timestamp, since only the positions matter to the gesture view.
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = (dots[i] - 1) % 3 * block + block / 2f;
            y = (dots[i] - 1) / 3 * block + block / 2f;
            // The first dot starts the stroke with DOWN and each later dot extends it with MOVE;
            // the events go to the line view, the container's first child.
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP at the last dot's position ends the stroke, which is when the pattern is judged.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper by 600 ms so the tip's delayed reset runs before the next
        // stroke or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
