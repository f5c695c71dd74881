/*
 * Runs as a JUnit test but is used as a walk-through of the app's start: it starts the stub server
 * and opens the splash activity. It then follows up to three started intents, building each target
 * activity and printing every visible text view with its text and hint. On a screen with the
 * guide's enter button it clicks that button, so the next pass can follow the guide onward. It
 * makes no assertions and stops early when a screen starts nothing after its looper time has
 * passed.
 */
package com.torririx.windbell;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torririx.windbell.android.ui.SplashActivity_;
import com.torririx.windbell.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The start command: opens the launcher under Robolectric and prints each screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StubServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // At most three hops, such as splash to guide to login on a first run; the break below
        // ends a shorter chain.
        for (int i = 0; i < 3 && screen != null; i++) {
            // Advances the main looper's clock by two seconds, so delayed posts run before the
            // started intent is read.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // Builds the next screen from the intent itself, so any extras the previous screen put
            // in reach it.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
            print(screen.getWindow().getDecorView(), "  ");
            // findViewById returns null on screens without the guide button, so only the guide is
            // clicked through.
            View enter = screen.findViewById(R.id.btn_guide_enter);
            if (enter != null) {
                enter.performClick();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped along with its whole subtree, so only what the screen
        // shows is printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String hint = t.getHint() == null ? "" : " (" + t.getHint() + ")";
            System.out.println(indent + v.getClass().getSimpleName() + ": " + t.getText() + hint);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                print(g.getChildAt(i), indent);
            }
        }
    }
}
