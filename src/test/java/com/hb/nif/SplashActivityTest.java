/*
 * Checks where SplashActivity sends the user at start-up, against the backend AppRun starts once
 * for the class: to login on a first start, to home when already logged in, and to home while
 * offline with the in-memory areas cleared. Each test builds the splash with Robolectric and reads
 * the target class of the Intent that AppRun.nextActivity returns for it.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.hb.lib.coffee.Coffee;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    private static String startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the target class name is compared, so any extras on the Intent go unchecked here.
        return AppRun.nextActivity(splash).getComponent().getClassName();
    }

    @Test
    public void firstStartOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startSplash());
    }

    @Test
    public void startWhileLoggedInOpensHome() {
        // The login with the flag set leaves the user logged in for the splash to find; the
        // returned HomeActivity is finished so only the splash under test is running.
        AppRun.login("anna", "anna1234", true).finish();

        assertEquals(HomeActivity.class.getName(), startSplash());
    }

    @Test
    public void offlineStartWhileLoggedInOpensHomeFromTheDatabase() {
        AppRun.login("anna", "anna1234", true).finish();
        Coffee coffee = (Coffee) RuntimeEnvironment.getApplication();
        // With the application's areas cleared and, below, no active network, the Kantine entry
        // checked at the end cannot come from memory or the backend, which is what this test
        // relies on.
        coffee.setAreas(null);
        ConnectivityManager cm = (ConnectivityManager) coffee.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppRun.nextActivity(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Home is built from the splash's own Intent so it receives whatever extras the splash
        // passed on.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(AppRun.menuNames(home).contains("Kantine"));
    }
}
