/*
 * Checks where the splash activity sends the user: to the guide on a first run and from the guide
 * on to login, then straight to the main screen once the guide flag is stored and a user is signed
 * in.
 */
package com.torririx.windbell;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torririx.windbell.android.ui.GuideActivity_;
import com.torririx.windbell.android.ui.LoginActivity_;
import com.torririx.windbell.android.ui.MainActivity_;
import com.torririx.windbell.android.ui.SplashActivity_;
import com.torririx.windbell.common.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Issue "Build, CI, README and the start": the routes out of the launcher. */
public class StartTest extends AppTestCase {

    /**
     * Builds a fresh splash on each call and returns the class name of the activity it starts, so
     * a later call sees whatever state earlier steps left behind.
     */
    private static String next() {
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        return awaitStarted(splash).getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheGuideWhichLeadsToLogin() {
        assertEquals(GuideActivity_.class.getName(), next());
        GuideActivity_ guide = Robolectric.buildActivity(GuideActivity_.class).setup().get();
        click(guide, R.id.btn_guide_enter);
        assertEquals(LoginActivity_.class.getName(), awaitStarted(guide).getComponent().getClassName());
        // Once the guide has been entered, a new splash skips it and, with no one signed in, goes
        // to login.
        assertEquals(LoginActivity_.class.getName(), next());
    }

    @Test
    public void storedUserGoesStraightToMain() {
        // Marks the guide as seen, so this test checks only the signed-in route.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_user_guide_showed", true);
        signIn(LISTENER, PASSWORD);
        assertEquals(MainActivity_.class.getName(), next());
    }
}
