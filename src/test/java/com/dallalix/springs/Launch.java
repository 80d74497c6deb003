/*
 * Starts the app outside a test suite: main runs Host through JUnitCore, prints each failure's
 * trace and exits with 0 on success or 1 otherwise. Host's single run starts the StubServer on the
 * port from server_url, launches StartActivity and builds each activity the app starts in turn. It
 * then prints the texts visible on the last screen, the latest toast, and whether the H5 bundle
 * file exists in external files, and stops the server.
 */
package com.dallalix.springs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.springs.server.StubServer;
import com.dallalix.springs.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The start command: the stand-in server and the app from its launcher activity, in Robolectric's sandbox. */
public class Launch {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Host.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Host runs under RobolectricTestRunner so that run gets the sandboxed Application, shadows
     * and resources.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            StubServer server = new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort());
            Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
            // 跟随应用打开的页面，直到网络应答都已到达
            for (int quiet = 0; quiet < 30; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    quiet++;
                    Thread.sleep(100);
                    continue;
                }
                quiet = 0;
                Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
                // Each started intent is built with its own extras, so every screen sees what the
                // app passed to it.
                screen = Robolectric.buildActivity(cls, next).setup().get();
                System.out.println("opened: " + cls.getSimpleName());
            }
            System.out.println("showing: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            File bundle = new File(app.getExternalFilesDir(null), "static_files/version.json");
            System.out.println("H5 bundle " + (bundle.exists() ? "installed: " + bundle : "not installed"));
            server.stop();
        }

        /**
         * Walks the view tree depth first and skips any view that is not VISIBLE, together with
         * its children; a TextView, buttons and edit fields included, prints its text, or its hint
         * when the text is empty, and is not descended into.
         */
        private static void print(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (text != null && text.length() > 0) {
                    System.out.println("  " + text);
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
