/*
 * Robolectric tests cover the signed-in session: bottom tabs built from the server's "menus" seed,
 * logout, a push opened before start, token renewal and loss, the static H5 bundle and version
 * check, and crash reporting. Each test first adjusts the test server, either by changing a seed
 * or fixing one call's answer, or it alters stored preferences. It then starts screens and reads
 * the outcome from "springs_data" preferences, toasts, dialogs, files under the external files
 * directory and server.log. Some StaticFileManager singleton fields are read or reset by
 * reflection, because that state carries over between tests.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.springs.common.manage.CrashReportManager;
import com.dallalix.springs.common.manage.StaticFileManager;
import com.dallalix.springs.ui.activity.AliPushActivity;
import com.dallalix.springs.ui.activity.LiveBroadcastActivity;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.StartActivity;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.utils.PreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 5, 24, 26-29: main menu tabs, logout, push, token refresh, version check, crash report. */
public class SessionTest extends AppTest {

    /**
     * Gives null when the key was never stored or has been removed.
     */
    private static String pref(String key) {
        return PreferencesUtils.getString("springs_data", key, null);
    }

    private static LinearLayout tabs(MainMenuActivity menu) {
        return menu.findViewById(R.id.ll_main_menu);
    }

    /** Opens the Mine tab, which asks getUserSettingInfo. */
    private static void openMine(MainMenuActivity menu) {
        // Child 3 is the fourth tab, 我的 (Mine), as the title order checked below shows.
        tabs(menu).getChildAt(3).performClick();
    }

    private static String userName(MainMenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void mainMenuShowsServerTabsAndSwitches() throws Exception {
        // a bottom item this app has no page for is left out
        this.<Map<String, List<JsonObject>>>seed("menus").get("bottom").add(1,
                JsonParser.parseString("{columnId:9,title:'资讯|News',content:'/app/news',ids:[1]}").getAsJsonObject());
        MainMenuActivity menu = signIn();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs(menu).getChildCount(); i++) {
            titles.add(((TextView) tabs(menu).getChildAt(i).findViewById(R.id.tv_menu_title)).getText().toString());
        }
        assertEquals(List.of("首页", "指标", "账户", "我的"), titles);
        // INDEX_CURRENT is static: 0 right after sign-in, and the Mine tab's index once it is
        // opened.
        assertEquals(0, MainMenuActivity.INDEX_CURRENT);
        openMine(menu);
        assertEquals(3, MainMenuActivity.INDEX_CURRENT);
        // The name comes from the getUserSettingInfo reply that opening Mine requests, so the test
        // waits for it.
        await(() -> "张伟".equals(userName(menu)));
    }

    @Test
    public void logoutReturnsToLoginAndEndsAutoLogin() {
        MainMenuActivity menu = signIn();
        openMine(menu);
        await(() -> "张伟".equals(userName(menu)));
        tap(menu.findViewById(R.id.btn_exit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout asks for confirmation in a CommonDialog, and its btn_rigth confirms.
        assertTrue(confirm instanceof CommonDialog);
        confirm.findViewById(R.id.btn_rigth).performClick();
        next(LoginActivity.class);
        assertNull(pref("token"));
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        // After logout, a fresh start reaches login without the identityTypeMap extra, so
        // auto-login has ended.
        assertNull(login.getIntent().getSerializableExtra("identityTypeMap"));
    }

    @Test
    public void pushMessageOpensLiveBroadcastAfterStart() {
        // Every extra is a String, so AndroidPopupActivity passes pushId, pushType and
        // liveBroadcast to onSysNoticeOpened in its extra map.
        Intent push = new Intent(app, AliPushActivity.class).putExtra("title", "直播").putExtra("summary", "开始")
                .putExtra("pushId", "301").putExtra("pushType", "1").putExtra("liveBroadcast", "true");
        Robolectric.buildActivity(AliPushActivity.class, push).setup();
        // Opening a push first starts the app's start screen rather than the target page.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // After sign-in the pending push opens the live-broadcast page.
        LiveBroadcastActivity live = next(LiveBroadcastActivity.class);
        assertEquals("9001", live.getIntent().getStringExtra("id"));
        // The stored push message is removed once it has been handled.
        assertNull(pref(PreferencesUtils.PUSH_MESSAGE_MODEL));
    }

    @Test
    public void invalidTokenReVerifiesDevice() {
        MainMenuActivity menu = signIn();
        // Replaces the token without the server knowing it, so the next request is refused.
        PreferencesUtils.saveString("springs_data", "token", "stale");
        openMine(menu);
        assertEquals("token失效，请刷新", toast());
        // The device is verified again and a new, non-empty token is stored.
        await(() -> !"stale".equals(pref("token")) && !pref("token").isEmpty());
    }

    @Test
    public void reVerifyAnsweredWithoutDeviceDataGoesToLogin() throws Exception {
        MainMenuActivity menu = signIn();
        // Re-verification succeeds but carries no device data (data.data is null), which must send
        // the user to login.
        answer("verifyBindDevice", "{\"code\":1000,\"msg\":\"success\",\"data\":{\"data\":null}}");
        PreferencesUtils.saveString("springs_data", "token", "stale");
        openMine(menu);
        next(LoginActivity.class);
    }

    @Test
    public void missingTokenGoesToLogin() {
        MainMenuActivity menu = signIn();
        // An empty token, not a missing one, is enough to send the user to login.
        PreferencesUtils.saveString("springs_data", "token", "");
        openMine(menu);
        next(LoginActivity.class);
    }

    @Test
    public void expiredTokensRenewedOnResume() {
        signIn();
        String old = pref("token");
        // Backdates the access token by the server's access timeout plus one second, so it counts
        // as expired; setup() on a new main menu runs its resume step, which renews it.
        PreferencesUtils.saveLong("springs_data", "token_timestamp", System.currentTimeMillis() - server.accessTimeout - 1000);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> !old.equals(pref("token")));
        // the refresh token expired too: the device is verified again, which hands out a one-time token
        PreferencesUtils.saveLong("springs_data", "token_timestamp", System.currentTimeMillis() - server.accessTimeout - 1000);
        // The refresh token is also backdated past the server's failureTime, so renewal cannot use
        // it and the device is verified again.
        PreferencesUtils.saveLong("springs_data", "refresh_token_timestamp", System.currentTimeMillis() - server.failureTime - 1000);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> pref("onetimeToken") != null && !pref("onetimeToken").isEmpty());
        // Recovering through a one-time token must not open another screen, such as login.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void freshStartInstallsBundleAndNewerAndroidVersionForcesUpdate() throws Exception {
        // the stand-in reads version.json from its seed; serve a newer major version
        this.<Map<String, JsonElement>>seed("statics").get("version.json").getAsJsonObject().addProperty("androidVersion", "3.0.0");

        // Marks the privacy terms as accepted so the start screen goes on to its version and
        // bundle checks.
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        Robolectric.buildActivity(StartActivity.class).setup();
        await(() -> "3.0.0".equals(pref("static_file_app_version")));
        // the device had no H5 bundle: the stand-in's manifest files are downloaded into static_files
        File bundle = new File(app.getExternalFilesDir(null), "static_files/version.json");
        await(bundle::exists);
        assertTrue(new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8).contains("3.0.0"));
        // No toast is shown during the first install.
        assertNull(ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(LoginActivity.class);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.dialog_aboutapp_update_version_title),
                ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        // The update dialog shows its one-button layout, the forced-update form.
        assertEquals(View.VISIBLE, update.findViewById(R.id.rl_button_layout_one).getVisibility());
        Field type = StaticFileManager.class.getDeclaredField("appUpdateType"); // singleton state outlives the test
        type.setAccessible(true);
        // Resets appUpdateType to -1 so later tests in the same process do not see this forced
        // update.
        type.setInt(StaticFileManager.getInstance(), -1);
    }

    @Test
    public void bundleWithAMissingFileIsNotInstalledUntilAllFilesArrive() throws Exception {
        Field count = StaticFileManager.class.getDeclaredField("count"); // singleton state outlives the test
        count.setAccessible(true);
        // Resets the download counter so the wait below does not depend on earlier tests.
        count.setInt(StaticFileManager.getInstance(), 0);
        JsonObject manifest = this.<Map<String, JsonElement>>seed("statics").get("manifest.json").getAsJsonObject();
        // Adds a manifest entry for missing.js, a file the server does not serve, so one download
        // fails.
        manifest.addProperty("missing.js", app.getString(R.string.server_url) + "app/missing.js");
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        Robolectric.buildActivity(StartActivity.class).setup();
        await(() -> {
            try {
                // Waits until the file map is saved and the counter is back at 0, meaning every
                // download attempt has ended.
                return pref("static_file_map") != null && count.getInt(StaticFileManager.getInstance()) == 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        File dir = app.getExternalFilesDir(null);
        // With one file missing, nothing is installed and the temporary folder does not remain.
        assertFalse(new File(dir, "static_files/version.json").exists());
        assertFalse(new File(dir, "static_files_temp").exists());
        // the server has the file again: the next start installs the bundle
        manifest.remove("missing.js");
        // With the entry removed, the next start downloads the full bundle and installs it.
        Robolectric.buildActivity(StartActivity.class).setup();
        await(new File(dir, "static_files/version.json")::exists);
    }

    @Test
    public void crashIsSavedAndReported() throws Exception {
        signIn();
        // Signing in installs the crash manager as the default uncaught-exception handler.
        assertSame(CrashReportManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // uncaughtException ends the process, and its Build-field scan trips on Robolectric's instrumented Build:
        // run the save-and-report step it calls
        Method save = CrashReportManager.class.getDeclaredMethod("saveCrashInfoToFile", Throwable.class);
        save.setAccessible(true);
        // Calls the private save-and-report step directly, as the comment above explains.
        save.invoke(CrashReportManager.getInstance(), new IllegalStateException("boom"));
        // Takes the first file in the log folder as the one just written.
        File[] files = new File(app.getExternalFilesDir(null), "Springs/LogInfo").listFiles();
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));
        // Streams a copy of server.log, so lines added during the check do not disturb the scan.
        await(() -> new ArrayList<>(server.log).stream().anyMatch(l -> l.startsWith("crash 1001 ")));
    }
}
