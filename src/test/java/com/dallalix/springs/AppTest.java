package com.dallalix.springs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.server.StubServer;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.StartActivity;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each test gets a fresh app and a fresh stand-in server on the app's server_url port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded android device of user 1001 (a single individual customer). */
    protected static final String BOUND_DEVICE = "seed-android-1001";
    protected static final String PASSWORD = "Abc12345";
    /** The server's answer to a request whose access token has run out. */
    protected static final String EXPIRED = "{\"code\":3008,\"msg\":\"登录超时\",\"data\":null}";

    protected Application app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Uses the port from server_url, so app requests reach StubServer without changing the
        // config.
        server = new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort());
    }

    @After
    public void stopAll() throws Exception {
        server.stop();
        // Otherwise token refresh timers could fire during the next test.
        RefreshTokenManager.getInstance().cleanTimerTasks();
        // ARouter and EventBus keep static state that Robolectric does not reset between tests
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the default instance makes the next getDefault() build a new bus, so subscribers
        // from the old Application and activities are dropped.
        bus.set(null, null);
    }

    /** Runs the main looper until cond holds: the answers arrive on OkHttp's threads. */
    protected void await(BooleanSupplier cond) {
        // Gives up after 5 s, polling every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app starts, created and resumed. */
    protected <T extends Activity> T next(Class<T> cls) {
        // Waits because a screen is often started only after a network answer arrives.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A user's tap: screens drop a tap within 1 s of the last one (AppUtils.lastClickTime), a user taps slower. */
    protected static void tap(View v) {
        try {
            Field last = AppUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // lastClickTime is static, so it is reset through reflection before every tap.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** A field of the stand-in server's seed (its in-memory data). */
    @SuppressWarnings("unchecked")
    protected <T> T seed(String name) throws Exception {
        Field f = StubServer.class.getDeclaredField("seed");
        f.setAccessible(true);
        Object seed = f.get(server);
        // Fields are looked up by name, so they must match StubServer's seed fields.
        Field field = seed.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(seed);
    }

    /** Puts n more zh_CN articles into column 11 of the stand-in server's seed. */
    protected void addArticles(int n) throws Exception {
        List<Object> articles = seed("articles");
        // Article is a nested class of StubServer, loaded by its binary name.
        Class<?> type = Class.forName(StubServer.class.getName() + "$Article");
        for (int i = 0; i < n; i++) {
            // ids start at 500 on every call, so a second call repeats the same ids.
            articles.add(new Gson().fromJson("{articleId:" + (500 + i)
                    + ",columnId:11,languageType:'zh_CN',title:'T" + i + "',approvalTime:'2024-01-01 00:00:00'}", type));
        }
    }

    /** From now on the stand-in answers path with this JSON. */
    protected void answer(String path, String json) throws Exception {
        Field f = StubServer.class.getDeclaredField("server");
        f.setAccessible(true);
        HttpServer http = (HttpServer) f.get(server);
        // HttpServer.removeContext throws when no context exists for the path, so only paths
        // StubServer already serves can be overridden.
        http.removeContext("/" + path);
        http.createContext("/" + path, ex -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The request body is drained before the reply is sent.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    protected String toast() {
        // Any toast counts, including one shown earlier in the same test.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A bound device logs in again without a password and reaches the main menu. */
    protected MainMenuActivity signIn() {
        // Both preferences must be set before StartActivity is built. getUniqueID then returns
        // BOUND_DEVICE, so the app presents as the bound device.
        PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
        PreferencesUtils.saveString("springs_data", "unique_id", BOUND_DEVICE);
        Robolectric.buildActivity(StartActivity.class).setup();
        next(com.dallalix.springs.ui.activity.LoginActivity.class);
        return next(MainMenuActivity.class);
    }
}
