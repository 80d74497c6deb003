/*
 * Tests the second verification required before the indicator and account tabs open when
 * MainMenuActivity.isSecondVerify is set after sign-in. Depending on the saved switches, the tab
 * hosts a guide with a password dialog, a gesture pad, or a blank page. A right answer shows the
 * real tab content, and five wrong answers log the user out. The helpers set the static flag, tap
 * tabs on ll_main_menu, type into the latest dialog, draw gestures with synthetic touch events,
 * and report which child fragment of a tab's host is visible. Every test runs with biometrics
 * reported as unavailable, set in the @Before step.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.ui.activity.AccountDetailActivity;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.mine.DrawGesturePasswordAcitivty;
import com.dallalix.springs.ui.fragment.AccountFragment;
import com.dallalix.springs.ui.fragment.GestureVerifyFragment;
import com.dallalix.springs.ui.fragment.IndicatorFragment;
import com.dallalix.springs.ui.fragment.OpenGuideFragment;
import com.dallalix.springs.ui.fragment.SecondVerifyNullFragment;
import com.dallalix.springs.ui.view.PasswordVerifyDialog;
import com.dallalix.springs.utils.DensityUtil;
import com.dallalix.springs.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SecondVerifyTest extends AppTest {

    /**
     * Runs before each test so that every test sees a device reporting it cannot authenticate with
     * biometrics.
     */
    @Before
    public void deviceWithoutBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    /** Signs in and taps bottom tab i (1 indicators, 2 account) while a second verification is due. */
    private MainMenuActivity openTab(int i) {
        MainMenuActivity menu = signIn();
        // The static flag is set after sign-in and before the tap, so the tapped tab sees that
        // verification is due.
        MainMenuActivity.isSecondVerify = true;
        ((ViewGroup) menu.findViewById(R.id.ll_main_menu)).getChildAt(i).performClick();
        // Idling the main looper lets the fragment changes from the tap finish before the caller
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Returns the class of the first visible child fragment of a tab host, or null when none is
     * visible.
     */
    private Class<?> showing(Fragment main) {
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    private void password(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_password)).setText(text);
        // btn_rigth confirms the password dialog.
        dialog.findViewById(R.id.btn_rigth).performClick();
    }

    private void draw(View screen, String code) {
        // Advances the looper 600 ms before drawing, so delayed work from a previous stroke has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View line = ((ViewGroup) screen.findViewById(R.id.gesture_container)).getChildAt(0);
        // The pad is treated as a 3 by 3 grid of square cells, each a third of the screen width
        // less 114 dp.
        int block = (DensityUtil.getScreenDispaly(app)[0] - DensityUtil.dp2px(app, 114)) / 3;
        float x = 0, y = 0;
        for (int i = 0; i < code.length(); i++) {
            // Digits 1 to 9 map row by row to cells; e.g. with a block of 300, digit 5 gives n =
            // 4, x = 1*300+150 = 450 and y = 1*300+150 = 450, the centre of the middle cell.
            int n = code.charAt(i) - '1';
            x = n % 3 * block + block / 2f;
            y = n / 3 * block + block / 2f;
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at the last point ends the stroke.
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Sets gesture 1235 on the gesture screen, turns gesture login on and opens the indicator tab. */
    private MainMenuActivity gestureTab() {
        MainMenuActivity menu = signIn();
        DrawGesturePasswordAcitivty screen = Robolectric.buildActivity(DrawGesturePasswordAcitivty.class).setup().get();
        // The pattern is drawn twice, as entry and then confirmation, so that it is saved.
        draw(screen.getWindow().getDecorView(), "1235");
        draw(screen.getWindow().getDecorView(), "1235");
        await(() -> shadowOf(app).getNextStartedActivity() != null); // the gesture-saved page
        // Gesture login is switched on directly, so the indicator tab shows the gesture pad
        // instead of the password guide.
        CustomApplication.getInstance().saveGestureLoginSwitch(true);
        MainMenuActivity.isSecondVerify = true;
        ((ViewGroup) menu.findViewById(R.id.ll_main_menu)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GestureVerifyFragment.class, showing(menu.getIndicatorMainFragment()));
        return menu;
    }

    private void assertLoggedOut() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A logout must also remove the saved token.
        assertNull(PreferencesUtils.getString("springs_data", "token", null));
    }

    @Test
    public void accountTabWithoutSwitchGuidesThenRightPasswordOpensIt() throws Exception {
        MainMenuActivity menu = openTab(2);
        Fragment main = menu.getAccountMainFragment();
        assertEquals(OpenGuideFragment.class, showing(main));
        // The guide's password-verify link opens the dialog that password() fills in.
        tap(main.getView().findViewById(R.id.tv_password_verify));
        password(PASSWORD);
        await(() -> showing(main) == AccountFragment.class);
        // A right answer clears the flag, so later tab switches do not ask again.
        assertFalse(MainMenuActivity.isSecondVerify);
        // 密码放在请求体中，不出现在URL里
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("userPassword=")));
    }

    @Test
    public void wrongPasswordToastsAndFifthOneLogsOut() throws Exception {
        MainMenuActivity menu = openTab(1);
        Fragment main = menu.getIndicatorMainFragment();
        for (int i = 1; i <= 5; i++) {
            // Toasts are reset each round, so a toast left over from the previous try cannot
            // satisfy the check.
            ShadowToast.reset();
            tap(main.getView().findViewById(R.id.tv_password_verify));
            password("Wrong123");
            // The fifth wrong password gets no toast check; it must end in logout instead.
            if (i < 5) {
                assertEquals(menu.getString(R.string.toast_password_verify_password_fail), toast());
                assertEquals(OpenGuideFragment.class, showing(main));
            }
        }
        assertLoggedOut();
    }

    @Test
    public void rightGestureOpensIndicatorTab() {
        MainMenuActivity menu = gestureTab();
        draw(menu.getIndicatorMainFragment().getView(), "1235");
        await(() -> showing(menu.getIndicatorMainFragment()) == IndicatorFragment.class);
        assertFalse(MainMenuActivity.isSecondVerify);
    }

    @Test
    public void wrongGestureShowsRedTipAndFifthOneLogsOut() {
        MainMenuActivity menu = gestureTab();
        View page = menu.getIndicatorMainFragment().getView();
        TextView tip = page.findViewById(R.id.tv_input_gesture_password_tip);
        draw(page, "1236");
        // After the first wrong gesture the tip turns red and reports 4 tries left.
        await(() -> tip.getCurrentTextColor() == menu.getResources().getColor(R.color.color_ffd61e1e));
        assertEquals(menu.getString(R.string.safesetting_input_gesture_password_error, 4), tip.getText().toString());
        // Four more wrong gestures make five in all, which must log out.
        for (int i = 2; i <= 5; i++) {
            draw(page, "1236");
        }
        assertLoggedOut();
    }

    @Test
    public void accountTabAsksAgainAfterDetailPageAndBackground() {
        signIn();
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // The flag is cleared so the account tab opens straight to its content.
        MainMenuActivity.isSecondVerify = false;
        ((ViewGroup) menu.get().findViewById(R.id.ll_main_menu)).getChildAt(2).performClick();
        Fragment main = menu.get().getAccountMainFragment();
        // Opens the account detail page with empty JSON data on top of the menu.
        ActivityController<AccountDetailActivity> detail = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent(app, AccountDetailActivity.class).putExtra("data", "{}")).setup();
        menu.pause().stop();
        detail.pause().stop().destroy();
        menu.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back from the detail page does not ask again; the account content is still shown.
        assertEquals(AccountFragment.class, showing(main));
        menu.pause().stop();
        menu.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A plain background and return, with no detail page involved, does ask again and brings
        // back the guide.
        assertEquals(OpenGuideFragment.class, showing(main));
    }

    @Test
    public void faceSwitchOnDeviceWithoutBiometricsLeavesBlankVerifyPage() {
        // Face ID is switched on even though the device reports no biometrics; the account tab
        // must then show the blank page and no password dialog.
        CustomApplication.getInstance().saveFaceIDSwitch(true);
        MainMenuActivity menu = openTab(2);
        assertEquals(SecondVerifyNullFragment.class, showing(menu.getAccountMainFragment()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PasswordVerifyDialog);
    }
}
