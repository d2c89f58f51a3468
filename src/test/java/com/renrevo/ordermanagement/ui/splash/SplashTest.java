/*
 * Checks where the splash screen sends the user after its delay: the login screen when no login is
 * stored, and staff home when the login flag and the staff role are in preferences.
 */
package com.renrevo.ordermanagement.ui.splash;

import android.content.Intent;

import com.renrevo.ordermanagement.AppTest;
import com.renrevo.ordermanagement.ui.login.LoginActivity;
import com.renrevo.ordermanagement.ui.staffs.Staff_Home_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SplashTest extends AppTest {

    /**
     * Expects no intent to start at once, then polls every 100 ms for up to 100 tries (about ten
     * seconds). It returns the first intent started, or null if none starts.
     */
    private Intent routeAfterSplash() throws InterruptedException {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        assertNull(nextStarted(splash));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            started = nextStarted(splash);
        }
        return started;
    }

    @Test
    public void opensLoginWhenNotLoggedIn() throws InterruptedException {
        assertEquals(LoginActivity.class.getName(), startedClass(routeAfterSplash()));
    }

    @Test
    public void opensStaffHomeForStoredStaffRole() throws InterruptedException {
        prefs.putBoolean("is_login", true);
        prefs.putString("KEY_ROLE", "staff");
        assertEquals(Staff_Home_Activity.class.getName(), startedClass(routeAfterSplash()));
    }
}
