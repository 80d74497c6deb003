/*
 * Robolectric tests for the indicator and account tabs and for the second-verification flow,
 * driven by the same jsbridge URL messages a page would send. Each test signs in through AppTest
 * and opens a tab or activity. It then feeds bridge messages with send and checks the URL each web
 * view last loaded, which is either a page address or a native call into the page. Results between
 * activities are delivered by hand with receiveResult. The static MainMenuActivity.isSecondVerify
 * is set at the start of each flow because it carries over between tests.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dallalix.springs.ui.activity.AccountDetailActivity;
import com.dallalix.springs.ui.activity.AddIndicatorActivity;
import com.dallalix.springs.ui.activity.CommonWebViewActivity;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.SecondVerifyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class AccountIndicatorTest extends AppTest {
    /**
     * Prefix of the URLs with which the bridge answers the page; what follows is the JSON message
     * and two closing characters.
     */
    private static final String NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";

    /** Signs in and taps bottom tab i (1 indicators, 2 account), already verified; returns its web view. */
    private WebView openTab(MainMenuActivity menu, int i) {
        // Cleared first so that opening the tab does not trigger a second verification.
        MainMenuActivity.isSecondVerify = false;
        ((ViewGroup) menu.findViewById(R.id.ll_main_menu)).getChildAt(i).performClick();
        // Runs pending main-thread work so the tab's fragments exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment main = i == 1 ? menu.getIndicatorMainFragment() : menu.getAccountMainFragment();
        return main.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.webView);
    }

    private WebView web(Activity page) {
        return page.findViewById(R.id.webView);
    }

    /** The page calls a native handler, as JsBridge delivers it. */
    private void send(WebView web, String handler, String data) {
        String json = "{\"handlerName\":\"" + handler + "\",\"data\":" + JSONObject.quote(data) + ",\"callbackId\":\"c1\"}";
        // Hands the message to the client the way JsBridge passes page-to-native calls; callbackId
        // c1 makes any reply carry responseId c1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(json));
    }

    private String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** An account detail page resumed while a second verification is due; returns the verify page it starts. */
    private SecondVerifyActivity detailAsksVerify(AccountDetailActivity[] detail) {
        MainMenuActivity.isSecondVerify = true;
        Intent intent = new Intent(app, AccountDetailActivity.class).putExtra("data", "{}");
        // The detail page sees the flag when it is resumed and starts the verify page, which next
        // then returns.
        detail[0] = Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
        return next(SecondVerifyActivity.class);
    }

    @Test
    public void accountPageOpensProductDetailWhichAnswersItsData() throws Exception {
        WebView account = openTab(signIn(), 2);
        assertEquals("https://www.app-host.example/app/index.html#/myAccount?browser=android", loaded(account));
        send(account, "productDetail", "{\"fundId\":\"F1\"}");
        AccountDetailActivity detail = next(AccountDetailActivity.class);
        assertEquals("https://www.webapp.example/app/index.html#/myAccount/detail?browser=android", loaded(web(detail)));
        send(web(detail), "productDetailParams", "");
        assertTrue(loaded(web(detail)).startsWith(NATIVE));
        // Strips the prefix and the two closing characters to get the JSON reply; its responseData
        // must equal the data sent from the account page, showing that it was passed through.
        JSONObject answer = new JSONObject(loaded(web(detail)).substring(NATIVE.length(), loaded(web(detail)).length() - 2));
        assertEquals("c1", answer.optString("responseId"));
        assertEquals("{\"fundId\":\"F1\"}", answer.optString("responseData"));
        send(web(detail), "goBack", "");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reportImageOpensViewerAndPdfLoadsInPlace() {
        WebView account = openTab(signIn(), 2);
        send(account, "browseReport", "{\"attachmentUrl\":\"https://files.example/r1.png\",\"reportName\":\"月报\"}");
        CommonWebViewActivity viewer = next(CommonWebViewActivity.class);
        assertEquals("https://files.example/r1.png", loaded(web(viewer)));
        // An image attachment opens a separate viewer, while a PDF attachment is loaded in the
        // account view itself.
        send(account, "browseReport", "{\"attachmentUrl\":\"https://files.example/r2.pdf\",\"reportName\":\"年报\"}");
        assertEquals("https://files.example/r2.pdf", loaded(account));
    }

    @Test
    public void addedIndicatorMakesIndicatorPageReloadFundList() {
        MainMenuActivity menu = signIn();
        WebView indicator = openTab(menu, 1);
        assertEquals("https://www.app-host.example/app/index.html#/indicatorPath?browser=android", loaded(indicator));
        send(indicator, "addIndicator", "");
        AddIndicatorActivity add = next(AddIndicatorActivity.class);
        assertEquals("https://www.webapp.example/app/index.html#/addIndicatorPath?browser=android", loaded(web(add)));
        send(web(add), "addIndicatorSuccess", "");
        assertTrue(add.isFinishing());
        // Robolectric does not route activity results on its own, so the add page's result is
        // handed to the menu; the indicator page must then receive a native call mentioning
        // getfundList.
        shadowOf(menu).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(loaded(indicator).startsWith(NATIVE) && loaded(indicator).contains("getfundList"));
    }

    @Test
    public void detailPageVerifiedByPasswordStaysOpen() throws Exception {
        signIn();
        AccountDetailActivity[] detail = new AccountDetailActivity[1];
        SecondVerifyActivity verify = detailAsksVerify(detail);
        tap(verify.findViewById(R.id.tv_password_verify));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_password)).setText(PASSWORD);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth).performClick();
        await(verify::isFinishing);
        // The password path must end with isVerifySuccess set to true; after the result, the due
        // flag is cleared and the detail page stays open.
        assertTrue(shadowOf(verify).getResultIntent().getBooleanExtra("isVerifySuccess", false));
        shadowOf(detail[0]).receiveResult(verify.getIntent(), Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        assertFalse(MainMenuActivity.isSecondVerify);
        assertFalse(detail[0].isFinishing());
    }

    @Test
    public void leavingDetailVerifyReturnsToHomeTab() {
        MainMenuActivity menu = signIn();
        openTab(menu, 2);
        AccountDetailActivity[] detail = new AccountDetailActivity[1];
        SecondVerifyActivity verify = detailAsksVerify(detail);
        verify.onBackPressed();
        // The default of true makes a missing extra fail the assertion, so the back press must
        // explicitly report failure.
        assertFalse(shadowOf(verify).getResultIntent().getBooleanExtra("isVerifySuccess", true));
        shadowOf(detail[0]).receiveResult(verify.getIntent(), Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail[0].isFinishing());
        // Refusing verification closes the detail page and moves the menu to tab index 0.
        assertEquals(0, MainMenuActivity.INDEX_CURRENT);
    }

    @Test
    public void verifyPageClosesAtOnceWhenNoneIsDue() {
        MainMenuActivity.isSecondVerify = false;
        SecondVerifyActivity verify = Robolectric.buildActivity(SecondVerifyActivity.class).setup().get();
        // With nothing due, the verify page finishes during setup with RESULT_OK, without waiting
        // for input.
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
