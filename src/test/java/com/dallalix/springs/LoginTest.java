/*
 * Drives LoginActivity by typing an account and password, setting the agreement box and tapping
 * login, then follows where the app goes for the StubServer's seeded accounts. Screens whose
 * result matters are started but not built by next: the test builds them from the captured intent,
 * feeds them JsBridge messages through their WebViewClient, and hands their result back to the
 * login screen, which then picks the next screen. Server-side effects are read from server.log,
 * and dialogs from the latest shown dialog.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.ui.activity.BindingAccountAcitivity;
import com.dallalix.springs.ui.activity.ForgetPasswordActivity;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.RegisterActivity;
import com.dallalix.springs.ui.activity.SelectIdentityTypeActivity;
import com.dallalix.springs.ui.activity.SendAuthEmailSuccessActivity;
import com.dallalix.springs.ui.activity.TermsDetailActivity;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.ui.view.InReviewdDialog;
import com.dallalix.springs.ui.view.LoginProcessingDialog;
import com.dallalix.springs.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Jobs 2-4: log in, routing by identity, consent, register and forgot-password pages. */
public class LoginTest extends AppTest {

    private LoginActivity loginScreen() {
        // Consent is stored first, because without it LoginActivity opens the terms page, as
        // privacyConsentAskedUntilAgreed shows.
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(LoginActivity a, String account, String password, boolean agree) {
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(agree);
        // tap clears the shared click throttle, so several submits in one test each count as a new
        // tap.
        tap(a.findViewById(R.id.btn_login));
    }

    private LoginActivity login(String account) {
        LoginActivity a = loginScreen();
        submit(a, account, PASSWORD, true);
        return a;
    }

    /**
     * Unlike next, this leaves the screen unbuilt and returns its intent, which returnResult later
     * needs as the request.
     */
    private Intent started(Class<?> cls) {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private <T extends Dialog> T dialog(Class<T> cls) {
        // Both type and isShowing are checked, so an earlier dialog still recorded as latest does
        // not satisfy the wait.
        await(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return cls.cast(ShadowDialog.getLatestDialog());
    }

    /** The page sends a JsBridge message to the screen, as the H5 page would. */
    private void js(BaseWebViewActivity page, String handler, String data) {
        // The message is JSON with handlerName, a fixed callbackId c1, and data only when given;
        // it is URI-encoded into the bridge's message URL and offered to the page's WebViewClient
        // as a navigation.
        Map<String, String> msg = new HashMap<>();
        msg.put("handlerName", handler);
        msg.put("callbackId", "c1");
        if (data != null) {
            msg.put("data", data);
        }
        shadowOf(page.getBridgeWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getBridgeWebView(),
                "jsbridge://message/" + Uri.encode(new JSONObject(msg).toString()));
    }

    /** Hands a finished page's result back to the screen that opened it. */
    private void returnResult(Activity opener, Intent request, Activity page) {
        assertTrue(page.isFinishing());
        // receiveResult delivers the page's result code and data to the opener as the answer to
        // request, which runs the opener's onActivityResult.
        shadowOf(opener).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void mobileLoginReachesMainMenu() {
        login("13800000001");
        next(MainMenuActivity.class);
        assertNotNull(PreferencesUtils.getString("springs_data", "token", null));
        // onetimeToken is read with an empty default, so this passes whether the key was cleared
        // or never saved.
        assertEquals("", PreferencesUtils.getString("springs_data", "onetimeToken", ""));
    }

    @Test
    public void expiredTokenExchangeIsReported() throws Exception {
        // Every getUserTokens call now gets the EXPIRED body, so the login's token exchange fails
        // and the app reports it in a toast.
        answer("getUserTokens", EXPIRED);
        login("13800000001");
        assertEquals("token失效，请刷新", toast());
    }

    @Test
    public void failedLoginAsksForCaptchaThenEmailLoginPasses() {
        LoginActivity a = loginScreen();
        submit(a, "single@springs.test", "wrong1", true);
        assertNotNull(toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_verify_code).getVisibility());
        // The server logs each captcha it issues as captcha, the device's unique_id and the code;
        // for example the line for code 4821 is this prefix followed by 4821, and the substring
        // below keeps just 4821.
        String prefix = "captcha " + PreferencesUtils.getString("springs_data", "unique_id", "") + " ";
        // server.log is copied into a list before streaming, so the scan works on a snapshot.
        await(() -> new ArrayList<>(server.log).stream().anyMatch(l -> l.startsWith(prefix)));
        submit(a, "single@springs.test", PASSWORD, true);
        // Now that a captcha is required, a correct password alone is refused because the code
        // field is empty.
        assertEquals(a.getString(R.string.validate_verify_code_cannot_be_null), ShadowToast.getTextOfLatestToast());
        // reduce keeps the last matching line, the newest captcha, in case more than one was
        // issued.
        String captcha = new ArrayList<>(server.log).stream().filter(l -> l.startsWith(prefix)).reduce((x, y) -> y).get();
        ((EditText) a.findViewById(R.id.et_verify_code)).setText(captcha.substring(prefix.length()));
        tap(a.findViewById(R.id.btn_login));
        next(MainMenuActivity.class);
    }

    @Test
    public void loginInputChecks() {
        LoginActivity a = loginScreen();
        submit(a, "", PASSWORD, true);
        assertEquals(a.getString(R.string.validate_account_cannot_be_null), ShadowToast.getTextOfLatestToast());
        submit(a, "13800000001", "", true);
        assertEquals(a.getString(R.string.validate_password_cannot_be_null), ShadowToast.getTextOfLatestToast());
        TextView tip = a.findViewById(R.id.tv_input_error_tip);
        submit(a, "not-an-account", PASSWORD, true);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Hiding the tip again shows that the short number makes it visible on its own, rather
        // than leaving it over from the previous submit.
        tip.setVisibility(View.GONE);
        submit(a, "1380000", PASSWORD, true);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // A valid account with the box unchecked clears the tip and is stopped by the agreement
        // toast, so no screen starts.
        submit(a, "13800000001", PASSWORD, false);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(a.getString(R.string.validate_please_agreement), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void multiIdentityChoosesIdentityThenMainMenu() {
        login("multi@springs.test");
        SelectIdentityTypeActivity select = next(SelectIdentityTypeActivity.class);
        // The multi-identity account shows both the institutional and the partner rows; picking
        // the institutional one stores identity type 2.
        View row = select.findViewById(R.id.rl_institutional_customers);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.rl_cooperative_partner).getVisibility());
        tap(row);
        next(MainMenuActivity.class);
        assertEquals(2, PreferencesUtils.getInt("springs_data", "current_identity_type", 0));
    }

    @Test
    public void unboundUserGoesToBindingAndItsResultIsRouted() {
        LoginActivity a = login("binding@springs.test");
        Intent toBinding = started(BindingAccountAcitivity.class);
        BindingAccountAcitivity binding = Robolectric.buildActivity(BindingAccountAcitivity.class, toBinding).setup().get();
        // completeBinding with identityType 1 gives the binding page that value as its result
        // extra.
        js(binding, "completeBinding", "{\"identityType\":\"1\"}");
        assertEquals("1", shadowOf(binding).getResultIntent().getStringExtra("identityType"));
        returnResult(a, toBinding, binding);
        // the stand-in still has no binding for this user, so the identity check routes to binding again
        started(BindingAccountAcitivity.class);
    }

    @Test
    public void pendingAndProcessingUsersSeeDialogs() {
        LoginActivity a = login("pending@springs.test");
        // The pending account's review dialog names its product; after it is closed, the
        // processing account only gets a dialog and no screen starts.
        InReviewdDialog review = dialog(InReviewdDialog.class);
        assertEquals("春泉稳健1号", ((TextView) review.findViewById(R.id.tv_product_name)).getText().toString());
        review.findViewById(R.id.btn_close).performClick();
        submit(a, "processing@springs.test", PASSWORD, true);
        dialog(LoginProcessingDialog.class);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void expiredPartnerSendsAuthEmail() {
        LoginActivity a = login("partner@springs.test");
        CommonDialog expiry = dialog(CommonDialog.class);
        assertEquals(a.getString(R.string.dialog_partner_expiry_message),
                ((TextView) expiry.findViewById(R.id.tv_message)).getText().toString());
        // The right button on the expiry dialog sends the authorization mail, which shows up both
        // in the success page text and in the server log.
        expiry.findViewById(R.id.btn_rigth).performClick();
        SendAuthEmailSuccessActivity sent = next(SendAuthEmailSuccessActivity.class);
        assertTrue(((TextView) sent.findViewById(R.id.tv_content_tip)).getText().toString().contains("auth-partner@springs.test"));
        assertTrue(server.log.contains("authmail auth-partner@springs.test"));
        tap(sent.findViewById(R.id.btn_view));
        next(LoginActivity.class);
        // After btn_view no user_info remains saved.
        assertNull(PreferencesUtils.getString("springs_data", "user_info", null));
        // 应用已无身份信息（如进程重启后）：仍可回到登录页
        sent = Robolectric.buildActivity(SendAuthEmailSuccessActivity.class).setup().get();
        tap(sent.findViewById(R.id.btn_view));
        next(LoginActivity.class);
    }

    @Test
    public void privacyConsentAskedUntilAgreed() {
        // No consent is stored here, so building LoginActivity starts the terms page with its
        // agree button shown.
        Robolectric.buildActivity(LoginActivity.class).setup();
        TermsDetailActivity terms = next(TermsDetailActivity.class);
        View agree = terms.findViewById(R.id.btn_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());
        agree.performClick();
        assertTrue(terms.isFinishing());
        assertEquals("1", PreferencesUtils.getString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, ""));
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Once consent is stored, a new login screen starts no other screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void forgetAndRegisterPagesReturnToLogin() {
        LoginActivity a = loginScreen();
        tap(a.findViewById(R.id.tv_forget_pwd));
        Intent toForget = started(ForgetPasswordActivity.class);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        js(forget, "getToken", null);
        // On the app's own page, getToken is answered by loading a javascript URL into the
        // bridge's native-to-page handler.
        assertTrue(shadowOf(forget.getBridgeWebView()).getLastLoadedUrl()
                .startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
        // 跳到其他网站的页面拿不到token
        forget.getBridgeWebView().loadUrl("https://www.other.example/");
        js(forget, "getToken", null);
        assertEquals("https://www.other.example/", shadowOf(forget.getBridgeWebView()).getLastLoadedUrl());
        js(forget, "forgetSuccess", null);
        // forgetSuccess sets isSuccess true; once the result is handed back, the user stays on
        // login and nothing new is started.
        assertTrue(shadowOf(forget).getResultIntent().getBooleanExtra("isSuccess", false));
        returnResult(a, toForget, forget);
        assertNull(shadowOf(app).peekNextStartedActivity());

        tap(a.findViewById(R.id.tv_forget_pwd));
        toForget = started(ForgetPasswordActivity.class);
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        // goRegister finishes the forget page, so once its result is handed back, login opens the
        // register page; a registerSuccess result then sends login on to binding.
        js(forget, "goRegister", null);
        returnResult(a, toForget, forget);
        Intent toRegister = started(RegisterActivity.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        js(register, "registerSuccess", null);
        returnResult(a, toRegister, register);
        started(BindingAccountAcitivity.class);
    }
}
