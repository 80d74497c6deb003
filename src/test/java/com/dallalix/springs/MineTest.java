/*
 * Robolectric tests for the Mine tab of the main menu. Each test signs in through inherited
 * helpers, clicks a row of the Mine view, and checks what the app shows, what it stores in the
 * springs_data preferences, or which activity it starts next. Identity, language and text-size
 * choices go through a PopupWindow fetched with popup(). Cache clearing is confirmed through the
 * latest dialog. Info rows open web pages whose loaded URL is read from the Robolectric WebView
 * shadow. Results that arrive asynchronously are polled with await, so the assertions after it
 * only hold once the change has reached the main thread.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.SelectIdentityTypeActivity;
import com.dallalix.springs.ui.activity.TermsDetailActivity;
import com.dallalix.springs.ui.activity.mine.AboutAppActivity;
import com.dallalix.springs.ui.activity.mine.AssetsAccountActivity;
import com.dallalix.springs.ui.activity.mine.NotifyManageActivity;
import com.dallalix.springs.ui.activity.mine.PrivacyActivity;
import com.dallalix.springs.ui.activity.mine.QAWebActivity;
import com.dallalix.springs.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The helpers used below (signIn, mine, text, click, popup, next, toast, await, answer) are
 * inherited through SettingsCase.
 */
public class MineTest extends SettingsCase {

    @Test
    public void mineShowsUserSettings() {
        View mine = mine(signIn());
        assertEquals("张伟", text(mine, R.id.tv_user_name));
        assertEquals("13800000001", text(mine, R.id.tv_mobile_num));
        assertEquals("个人客户", text(mine, R.id.tv_current_identity));
        assertEquals("简体中文", text(mine, R.id.tv_current_language));
        // The 0 fallback makes this assertion fail if sign-in stored no identity type at all.
        assertEquals(1, PreferencesUtils.getInt("springs_data", "current_identity_type", 0));
    }

    @Test
    public void switchIdentityRestartsMenu() {
        // This account's login lands on SelectIdentityTypeActivity rather than the menu, so the
        // starting identity is picked explicitly before it is switched.
        login("13800000002", PASSWORD);
        click(next(SelectIdentityTypeActivity.class).findViewById(R.id.rl_individual_customers));
        View mine = mine(next(MainMenuActivity.class));
        assertEquals("个人客户", text(mine, R.id.tv_current_identity));
        click(mine.findViewById(R.id.ll_identity_type));
        // Popup rows are tagged with their identity type number, so tag 3 selects the identity
        // that the assertions below expect to be stored as 3.
        click(popup().getContentView().findViewWithTag(3));
        MainMenuActivity again = next(MainMenuActivity.class);
        // The label is read from the old mine view, which must already show the new identity even
        // though a fresh menu was started.
        assertEquals("合作伙伴", text(mine, R.id.tv_current_identity));
        assertEquals(3, PreferencesUtils.getInt("springs_data", "current_identity_type", 0));
        // 合作伙伴没有指标标签
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.ll_main_menu)).getChildCount());
    }

    @Test
    public void switchLanguageToEnglish() {
        click(mine(signIn()).findViewById(R.id.ll_language));
        click(popup().getContentView().findViewById(R.id.rl_english));
        // The confirmation toast is already in English, so the new locale is in effect by the time
        // the toast is raised.
        assertEquals("Language switched", toast());
        assertEquals("en_US", PreferencesUtils.getString("springs_data", "language_type", ""));
        // The "" fallback means this passes whether switch_language_type is empty or absent once
        // the switch has completed.
        assertEquals("", PreferencesUtils.getString("springs_data", "switch_language_type", ""));
        MainMenuActivity again = next(MainMenuActivity.class);
        // The first menu entry's title shows that the restarted menu was inflated with English
        // resources.
        assertEquals("Home", text(((ViewGroup) again.findViewById(R.id.ll_main_menu)).getChildAt(0), R.id.tv_menu_title));
    }

    @Test
    public void expiredSessionAfterLanguageSwitchIsReported() throws Exception {
        View mine = mine(signIn());
        // Makes the identity lookup reply with the EXPIRED answer, so the request that follows the
        // language switch sees an expired session.
        answer("getIdentityInfo", EXPIRED);
        click(mine.findViewById(R.id.ll_language));
        click(popup().getContentView().findViewById(R.id.rl_english));
        // The expired-session toast arrives asynchronously, so it is polled rather than read once.
        await(() -> "token失效，请刷新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchTextSizeIsSaved() {
        click(mine(signIn()).findViewById(R.id.ll_text_size));
        PopupWindow sizes = popup();
        click(sizes.getContentView().findViewById(R.id.rl_large_size));
        // Waiting for the popup to close keeps the text_size check from running before the
        // selection has been processed.
        await(() -> !sizes.isShowing());
        assertEquals("large", PreferencesUtils.getString("springs_data", "text_size", ""));
    }

    @Test
    public void clearCacheEmptiesHomeCache() throws Exception {
        // Seeds a 2048-byte file in the home cache folder under the external files dir, so the
        // shown cache size must be non-zero before clearing.
        File dir = new File(app.getExternalFilesDir(null), "cache_home_page");
        dir.mkdirs();
        Files.write(new File(dir, "home.json").toPath(), new byte[2048]);
        View mine = mine(signIn());
        assertNotEquals("0.0B", text(mine, R.id.tv_cache_size));
        click(mine.findViewById(R.id.ll_clear_cache));
        // btn_rigth confirms the clear-cache dialog; the assertion below requires the folder
        // itself to be deleted, not just emptied.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth));
        assertFalse(dir.exists());
        assertEquals("0.0B", text(mine, R.id.tv_cache_size));
    }

    @Test
    public void cacheWithoutExternalStorageIsInAppFiles() {
        // With external storage unmounted, the cache is expected under the app's internal files
        // dir instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        View mine = mine(signIn());
        click(mine.findViewById(R.id.ll_clear_cache));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth));
        // No cache is seeded here, so clearing a folder that does not exist must still succeed and
        // reset the label to 0.0B.
        assertFalse(new File(app.getFilesDir(), "cache_home_page").exists());
        assertEquals("0.0B", text(mine, R.id.tv_cache_size));
    }

    @Test
    public void noticeSwitchChangesOnlyItself() {
        click(mine(signIn()).findViewById(R.id.ll_notice_manager));
        NotifyManageActivity notify = next(NotifyManageActivity.class);
        // The partner section only becomes visible once the notice settings have loaded, so it
        // signals that the fields below are filled.
        await(() -> notify.findViewById(R.id.ll_partner).getVisibility() == View.VISIBLE);
        assertEquals("13800000001", text(notify, R.id.tv_sms_mobile_domestic));
        assertEquals("single@springs.test", text(notify, R.id.tv_email_partner));
        CheckBox sms = notify.findViewById(R.id.cb_sms_switch_domestic);
        assertTrue(sms.isChecked());
        click(sms);
        // The click is confirmed by the checkbox being redrawn with the img_switch_close image.
        await(() -> shadowOf(sms.getButtonDrawable()).getCreatedFromResId() == R.mipmap.img_switch_close);
        // 其余开关传 "" = 不变
        NotifyManageActivity again = Robolectric.buildActivity(NotifyManageActivity.class).setup().get();
        // A freshly built activity loads the settings again, so its checkboxes reflect what was
        // saved, not local view state; the email switch staying checked shows the other switches
        // kept their values.
        await(() -> again.findViewById(R.id.ll_domestic_personal).getVisibility() == View.VISIBLE);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_sms_switch_domestic)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_email_switch_domestic)).isChecked());
    }

    @Test
    public void privacyPageOpensTerms() {
        click(mine(signIn()).findViewById(R.id.ll_privacy));
        WebView web = next(PrivacyActivity.class).getBridgeWebView();
        assertEquals("https://www.webapp-portal.example/app/index.html#/privacyPath?browser=android", shadowOf(web).getLastLoadedUrl());
        // Simulates the page calling the goUserTerms bridge handler by feeding a URL-encoded
        // jsbridge message to the WebViewClient; the data field is itself a JSON string holding
        // the title and url.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(
            "{\"handlerName\":\"goUserTerms\",\"data\":\"{\\\"title\\\":\\\"Terms\\\",\\\"url\\\":\\\"https://www.webapp.example/t.html\\\"}\",\"callbackId\":\"c1\"}"));
        TermsDetailActivity terms = next(TermsDetailActivity.class);
        // The title and url from the bridge message must reach the terms page's navigation bar and
        // its web view.
        assertEquals("Terms", text(terms, R.id.navigation_bar_center_title));
        assertEquals("https://www.webapp.example/t.html", shadowOf(terms.getBridgeWebView()).getLastLoadedUrl());
    }

    @Test
    public void infoPagesOpenTheirUrls() {
        View mine = mine(signIn());
        click(mine.findViewById(R.id.ll_qa));
        // Only the hash route and the browser query are checked for each info page, not the host.
        assertTrue(url(next(QAWebActivity.class)).endsWith("#/qaSession?browser=android"));
        click(mine.findViewById(R.id.ll_about_app));
        assertTrue(url(next(AboutAppActivity.class)).endsWith("#/aboutApp?browser=android"));
        click(mine.findViewById(R.id.ll_asset_account));
        assertTrue(url(next(AssetsAccountActivity.class)).endsWith("#/assetsAccount?browser=android"));
    }

    /**
     * Reads the last URL that Robolectric recorded as loaded into the page's bridge WebView.
     */
    private String url(BaseWebViewActivity page) {
        return shadowOf(page.getBridgeWebView()).getLastLoadedUrl();
    }
}
