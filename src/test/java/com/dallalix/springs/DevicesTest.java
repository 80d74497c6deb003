/*
 * Checks the login-device management screen for user 1001 once the account has two devices: the
 * seeded one and the one this test logs in on with mobile number and password. One test unbinds
 * the other device through its confirm dialog and then turns off the multi-WeChat switch. The
 * other checks that turning off multi-device login while both devices are bound brings up the
 * toast_unbound_device message.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.mine.LoginDeviceManageActivity;
import com.dallalix.springs.ui.activity.mine.SafeSettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DevicesTest extends SettingsCase {

    @Test
    public void unbindOtherDeviceAndWechatSwitch() {
        LoginDeviceManageActivity devices = secondDevice();
        ViewGroup list = devices.findViewById(R.id.view_add_device);
        ViewGroup wechat = devices.findViewById(R.id.view_add_bind_wechat);
        assertEquals("微信 zhangwei", text(wechat.getChildAt(0), R.id.tv_name));
        // Row 0 is the other device and row 1 is the device running the test, whose unbind control
        // stays hidden.
        assertEquals("Pixel 6", text(list.getChildAt(0), R.id.tv_name));
        // 当前设备不可解绑
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_unbind_view).getVisibility());
        click(list.getChildAt(0).findViewById(R.id.ll_unbind_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth));
        // The list shrinks only after the server's answer to the unbind arrives off the main
        // thread, so the count is polled.
        await(() -> list.getChildCount() == 1);
        CheckBox multiWechat = devices.findViewById(R.id.cb_bind_more_wechat_switch);
        click(multiWechat);
        // The switch state is read from the resource its drawable was created from, which becomes
        // img_switch_close once the change is applied.
        await(() -> shadowOf(multiWechat.getButtonDrawable()).getCreatedFromResId() == R.mipmap.img_switch_close);
    }

    @Test
    public void multiDeviceOffNeedsOneDevice() {
        LoginDeviceManageActivity devices = secondDevice();
        click(devices.findViewById(R.id.cb_more_device_login_switch));
        assertEquals(devices.getString(R.string.toast_unbound_device), toast());
    }

    /** User 1001 logs in on a new device besides the seeded one, then opens device management. */
    private LoginDeviceManageActivity secondDevice() {
        login("13800000001", PASSWORD);
        click(mine(next(MainMenuActivity.class)).findViewById(R.id.ll_safe_setting));
        click(next(SafeSettingActivity.class).findViewById(R.id.rl_devices_manage));
        LoginDeviceManageActivity devices = next(LoginDeviceManageActivity.class);
        await(() -> ((ViewGroup) devices.findViewById(R.id.view_add_device)).getChildCount() == 2);
        return devices;
    }
}
