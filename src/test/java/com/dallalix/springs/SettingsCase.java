package com.dallalix.springs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** Steps shared by the Mine / settings tests. */
abstract class SettingsCase extends AppTest {

    /** A user's tap: the app drops taps within 1 s of the last one, so that clock is reset first. */
    protected void click(View v) {
        // Earlier toasts are cleared so a later toast() check sees only what this tap caused.
        ShadowToast.reset();
        tap(v);
    }

    protected void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Shows the Mine tab (the last one) once getUserSettingInfo has filled it. */
    protected View mine(MainMenuActivity menu) {
        LinearLayout tabs = menu.findViewById(R.id.ll_main_menu);
        // The last child is Mine whatever the number of tabs.
        click(tabs.getChildAt(tabs.getChildCount() - 1));
        await(() -> menu.getMineFragment().getView() != null
            && text(menu.getMineFragment().getView(), R.id.tv_user_name).length() > 0);
        return menu.getMineFragment().getView();
    }

    /** Password login on the login screen, from this app's own device id. */
    protected void login(String account, String password) {
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
    }

    /** Last word of the newest stand-in server log line starting with prefix (captcha text, SMS or e-mail code). */
    protected String logged(String prefix) {
        await(() -> server.log.stream().anyMatch(l -> l.startsWith(prefix)));
        // The last match is the newest line, so a re-sent code wins over an older one.
        String line = server.log.stream().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).get();
        // For example, "sms 13800000001 482913" gives "482913".
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    protected String captcha() {
        // The log line carries the device's unique ID, so the prefix must use the same ID the app
        // sends.
        return logged("captcha " + CustomApplication.getInstance().getUniqueID() + " ");
    }

    /** Hands the finished child's result back to the screen that started it. */
    protected void back(Activity parent, Activity child) {
        await(child::isFinishing);
        // Stands in for onActivityResult: the parent gets the child's intent, result code and
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
