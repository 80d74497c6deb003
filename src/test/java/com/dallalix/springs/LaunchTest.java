/*
 * Checks where StartActivity leads. A bound device with privacy consent and the seeded unique_id
 * logs in again to the main menu, saving a token and setting isSecondVerify. An expired-session
 * answer to getIdentityInfo, a missing device id, or no network each end at the login screen, the
 * last after the network-unavailable toast.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.StartActivity;
import com.dallalix.springs.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void boundDeviceLogsInAgainWithoutPassword() {
        MainMenuActivity menu = signIn();
        assertNotNull(PreferencesUtils.getString("springs_data", "token", null));
        assertEquals(true, MainMenuActivity.isSecondVerify);
    }

    @Test
    public void expiredSessionDuringIdentityLookupGoesOnToLogin() throws Exception {
        // Replacing the getIdentityInfo handler before launch makes the identity lookup that
        // follows the automatic login return the EXPIRED body.
        answer("getIdentityInfo", EXPIRED);
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        PreferencesUtils.saveString("springs_data", "unique_id", BOUND_DEVICE);
        Robolectric.buildActivity(StartActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void unboundDeviceLandsOnLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void offlineLaunchGoesOnToLogin() {
        // The active network is cleared before StartActivity is built, so its first check already
        // sees none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferencesUtils.saveString("springs_data", "unique_id", BOUND_DEVICE);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(app.getString(R.string.toast_network_unavailable_en), toast());
        next(LoginActivity.class);
    }
}
