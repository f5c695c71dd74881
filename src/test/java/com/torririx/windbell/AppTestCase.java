package com.torririx.windbell;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.torririx.windbell.android.ui.LoginActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up of the job tests: the stand-in server, and waiting for its answers on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** A seeded listener of the stand-in server. */
    protected static final String LISTENER = "13800000001";
    protected static final String PASSWORD = "123456";

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue("condition not met in time", false);
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent awaitStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The asset page the activity's WebView last loaded, read through the app's own AssetManager. */
    protected static String loadedPage(Activity activity) throws IOException {
        String url = Shadows.shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl();
        try (InputStream in = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** What the pull-down gesture does: the spinner shows, then the layout calls its refresh listener. */
    protected static void pullDown(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view to click", view != null);
        view.performClick();
    }

    /** Signs in through the login screen and returns the intent of the screen it opens. */
    protected static Intent signIn(String phone, String password) {
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.login_et_phone_number, phone);
        type(login, R.id.login_et_password, password);
        click(login, R.id.login_btn_commit);
        final Intent next = awaitStarted(login);
        assertTrue(next.getComponent().getClassName().equals(MainActivity_.class.getName()));
        // the sign-in finishes the login screen from a background thread: let it end first
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next;
    }
}
