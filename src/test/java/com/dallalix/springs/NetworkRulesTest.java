/*
 * Tests how NetworkUtils delivers answers to its callback, and how the login screen reacts when
 * the network or the service is unavailable. Direct getRequest calls are observed through a
 * Recorder. The Recorder logs each success or failure, and whether a success ran on the main
 * looper. A short-lived JDK HttpServer on a loopback port supplies a 503 reply and a non-JSON
 * body. The login cases drive LoginActivity through submitLogin, then check the toast, the
 * progress dialog, the verify-code row and whether any activity was started.
 */
package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.VerifyBindDeviceResponseModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.ui.activity.LoginActivity;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** NetworkUtils' answer rules (issue 3) and job 30: no-network and service-error feedback. */
public class NetworkRulesTest extends AppTest {

    /** Records what reaches the callback and on which thread. */
    private static class Recorder extends NetworkCallback {
        /**
         * Entries read "success true/false" or "failure <message>", so a test can compare the
         * whole list and notice a missing or repeated callback.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Last object passed to onSuccess, which the test casts to the model it asked for.
         */
        Object result;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            // Records whether delivery happened on the main looper, so a background-thread success
            // shows up as "success false".
            calls.add("success " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onFailure(int code, Exception e) {
            // The failure code is not kept; only the exception message is recorded.
            calls.add("failure " + e.getMessage());
        }
    }

    private LoginActivity submitLogin() {
        // Accepts the privacy prompt and fixes the language to zh_CN before the activity is built,
        // so the screen starts with both already in place.
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        PreferencesUtils.saveString("springs_data", "language_type", "zh_CN");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText("13800000001");
        ((EditText) a.findViewById(R.id.et_password)).setText(PASSWORD);
        ((CheckBox) a.findViewById(R.id.cb_agreement)).setChecked(true);
        // Account, password and agreement are all filled, so only the network conditions decide
        // what happens after the tap.
        tap(a.findViewById(R.id.btn_login));
        return a;
    }

    @Test
    public void successEnvelopeReachesCallbackOnMainThread() {
        Recorder rec = new Recorder();
        // Queries the shared test server with BOUND_DEVICE, for which a status of 0 is expected.
        NetworkUtils.getInstance().getRequest(EnumRequestURL.verifyBindDevice.getUrl(), Map.of("equipmentCode", BOUND_DEVICE),
                new TypeToken<VerifyBindDeviceResponseModel>() {}.getType(), rec);
        // Waits for any callback, then requires exactly one success on the main thread and no
        // failure.
        await(() -> !rec.calls.isEmpty());
        assertEquals(List.of("success true"), rec.calls);
        // The payload is nested twice in the response model, under data.data.
        assertEquals(0, ((VerifyBindDeviceResponseModel) rec.result).data.data.status);
    }

    @Test
    public void errorAnswersToastOrFail() throws Exception {
        PreferencesUtils.saveString("springs_data", "language_type", "zh_CN");
        // Port 0 picks a free ephemeral port, so this server cannot clash with the shared test
        // server.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/down", ex -> {
            // A length of -1 sends the 503 with no response body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        other.createContext("/garbled", ex -> {
            byte[] body = "<html>oops</html>".getBytes(StandardCharsets.UTF_8);
            // A 200 with an HTML body succeeds at the HTTP level but cannot be parsed into the
            // model.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            String base = "http://localhost:" + other.getAddress().getPort();
            Recorder down = new Recorder(), garbled = new Recorder();
            // This getRequest overload takes no parameter map.
            NetworkUtils.getInstance().getRequest(base + "/down", new TypeToken<VerifyBindDeviceResponseModel>() {}.getType(), down);
            // A 503 must produce the service-exception toast, while the callback stays silent;
            // that is checked at the end.
            assertEquals(app.getString(R.string.toast_service_exception), toast());
            NetworkUtils.getInstance().getRequest(base + "/garbled", new TypeToken<VerifyBindDeviceResponseModel>() {}.getType(), garbled);
            await(() -> !garbled.calls.isEmpty());
            // A body that fails to parse reaches the callback as onFailure rather than as a toast.
            assertTrue(garbled.calls.get(0).startsWith("failure "));
            assertTrue(down.calls.isEmpty());
        } finally {
            // Stops the extra server even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void offlineLoginToastsAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity a = submitLogin();
        assertEquals(app.getString(R.string.toast_network_unavailable), ShadowToast.getTextOfLatestToast());
        // The dialog is not left showing, the verify-code row stays hidden and no activity is
        // started, so the login request never went out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.ll_verify_code).getVisibility());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void serviceDownLoginToastsServiceError() {
        // Stopping the shared server makes the request fail to connect, which must give the same
        // service-exception toast as a 503 reply.
        server.stop();
        submitLogin();
        assertEquals(app.getString(R.string.toast_service_exception), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
