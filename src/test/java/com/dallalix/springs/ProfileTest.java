/*
 * Tests editing the profile from the base info page reached through Mine. The cases cover a name
 * change; mobile and email changes gated by a password check and a code sent by the test server;
 * format checks on new values; and logout after repeated wrong passwords. The fields hold the
 * screens created along the way so that helpers and tests can share them. baseInfo must run first,
 * because it signs in and fills menu and mine. Each finished screen's result is handed back to the
 * screen before it with back(...), after which the tests wait for the updated text to appear.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.mine.BaseInfoActivity;
import com.dallalix.springs.ui.activity.mine.ChangeEmailActivity;
import com.dallalix.springs.ui.activity.mine.ChangeInfoSuccessActivity;
import com.dallalix.springs.ui.activity.mine.ChangeInfoVerifyPasswordActivity;
import com.dallalix.springs.ui.activity.mine.ChangeMobileActivity;
import com.dallalix.springs.ui.activity.mine.ChangeNameActivity;

import org.junit.Test;

public class ProfileTest extends SettingsCase {
    /**
     * Menu and Mine view from the latest baseInfo call, used later when results are passed back to
     * the menu.
     */
    private MainMenuActivity menu;
    private View mine;
    /**
     * Password check screen from the latest verified call; changeAccount hands the change screen's
     * result back to it.
     */
    private ChangeInfoVerifyPasswordActivity verify;

    @Test
    public void changeNameReachesBaseInfoAndMine() {
        BaseInfoActivity info = baseInfo();
        assertEquals("13800000001", text(info, R.id.tv_mobile));
        click(info.findViewById(R.id.ll_name));
        ChangeNameActivity name = next(ChangeNameActivity.class);
        click(name.findViewById(R.id.btn_confirm));
        // Confirming with an empty name only toasts and keeps the screen open.
        assertEquals(name.getString(R.string.toast_please_input_name), toast());
        // The surrounding spaces must be trimmed, because both pages are expected to show the name
        // without them.
        type(name, R.id.et_name, " 王五 ");
        click(name.findViewById(R.id.btn_confirm));
        // Passes the finished name screen's result to base info, which then shows the new name
        // once it has updated.
        back(info, name);
        await(() -> "王五".equals(text(info, R.id.tv_name)));
        // Leaving base info and passing its result back is what lets the menu refresh the name on
        // the Mine tab.
        info.onBackPressed();
        back(menu, info);
        await(() -> "王五".equals(text(mine, R.id.tv_user_name)));
    }

    @Test
    public void changeMobileWithSmsCode() {
        BaseInfoActivity info = baseInfo();
        // The "sms " prefix picks the outbox entry "sms 13900000009 ", from which changeAccount
        // reads the code that was sent.
        changeAccount(info, R.id.ll_mobile, ChangeMobileActivity.class, R.id.et_input_new_mobile, "13900000009", "sms ");
        await(() -> "13900000009".equals(text(info, R.id.tv_mobile)));
    }

    @Test
    public void changeEmailWithMailCode() {
        BaseInfoActivity info = baseInfo();
        changeAccount(info, R.id.ll_email, ChangeEmailActivity.class, R.id.et_input_new_email, "new@springs.test", "email ");
        await(() -> "new@springs.test".equals(text(info, R.id.tv_email)));
    }

    @Test
    public void newMobileAndEmailFormatChecked() {
        BaseInfoActivity info = baseInfo();
        ChangeMobileActivity mobile = verified(info, R.id.ll_mobile, ChangeMobileActivity.class);
        // Requesting a code with no new mobile entered gives the input-new-mobile toast before any
        // format check.
        click(mobile.findViewById(R.id.tv_get_msg_code));
        assertEquals(mobile.getString(R.string.toast_input_new_mobile), toast());
        // Letters make the mobile invalid; the image code is filled so that only the mobile format
        // can cause the toast.
        type(mobile, R.id.et_input_new_mobile, "1390000abcd");
        type(mobile, R.id.et_input_image_verify_code, "ABCD");
        click(mobile.findViewById(R.id.tv_get_msg_code));
        assertEquals(mobile.getString(R.string.toast_input_right_mobile), toast());
        // A second verified call on the same base info page repeats the password step, this time
        // for the email row.
        ChangeEmailActivity email = verified(info, R.id.ll_email, ChangeEmailActivity.class);
        // An address with no @ must fail the email format check.
        type(email, R.id.et_input_new_email, "new.springs.test");
        type(email, R.id.et_input_image_verify_code, "ABCD");
        click(email.findViewById(R.id.tv_get_msg_code));
        assertEquals(email.getString(R.string.toast_input_right_email), toast());
    }

    @Test
    public void wrongPasswordFiveTimesLogsOut() {
        click(baseInfo().findViewById(R.id.ll_mobile));
        verify = next(ChangeInfoVerifyPasswordActivity.class);
        type(verify, R.id.et_password, "Wrong123");
        // The same wrong password is submitted five times: tries one to four only toast, and the
        // fifth must lead to the login screen.
        for (int i = 1; i < 5; i++) {
            click(verify.findViewById(R.id.btn_next_step));
            assertEquals(verify.getString(R.string.toast_password_verify_password_fail), toast());
        }
        click(verify.findViewById(R.id.btn_next_step));
        next(LoginActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        ChangeMobileActivity mobile = verified(baseInfo(), R.id.ll_mobile, ChangeMobileActivity.class);
        type(mobile, R.id.et_input_new_mobile, "13900000009");
        type(mobile, R.id.et_input_image_verify_code, captcha());
        click(mobile.findViewById(R.id.tv_get_msg_code));
        // Confirms the SMS for the new number was sent before the wrong code is typed, so the
        // refusal comes from the code check itself.
        logged("sms 13900000009 ");
        type(mobile, R.id.et_msg_code, "wrong");
        click(mobile.findViewById(R.id.btn_confirm));
        assertEquals("验证码错误或已过期", toast());
        // The change screen stays open after the code is refused.
        assertFalse(mobile.isFinishing());
    }

    private BaseInfoActivity baseInfo() {
        menu = signIn();
        mine = mine(menu);
        click(mine.findViewById(R.id.ll_user_info));
        BaseInfoActivity info = next(BaseInfoActivity.class);
        // Waiting for the loaded name makes sure the page's data has arrived before a test edits
        // anything.
        await(() -> "张伟".equals(text(info, R.id.tv_name)));
        return info;
    }

    /** Row of BaseInfo → password check → the change screen. */
    private <T extends Activity> T verified(BaseInfoActivity info, int row, Class<T> screen) {
        click(info.findViewById(row));
        verify = next(ChangeInfoVerifyPasswordActivity.class);
        type(verify, R.id.et_password, PASSWORD);
        // The shared PASSWORD passes the check and opens the requested change screen.
        click(verify.findViewById(R.id.btn_next_step));
        return next(screen);
    }

    /** New value, captcha and the code the server sent → success page; results back to BaseInfo. */
    private void changeAccount(BaseInfoActivity info, int row, Class<? extends Activity> screen, int field, String value, String outbox) {
        Activity change = verified(info, row, screen);
        type(change, field, value);
        // The captcha from the test setup lets the code request pass the image check.
        type(change, R.id.et_input_image_verify_code, captcha());
        click(change.findViewById(R.id.tv_get_msg_code));
        type(change, R.id.et_msg_code, logged(outbox + value + " "));
        click(change.findViewById(R.id.btn_confirm));
        ChangeInfoSuccessActivity done = next(ChangeInfoSuccessActivity.class);
        click(done.findViewById(R.id.btn_complete));
        // Results go back one screen at a time, in reverse order of opening: success page to
        // change screen, change screen to password check, password check to base info.
        back(change, done);
        back(verify, change);
        back(info, verify);
    }
}
