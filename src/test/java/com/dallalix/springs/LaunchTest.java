package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
    public void unboundDeviceLandsOnLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
