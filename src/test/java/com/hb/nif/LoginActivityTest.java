/*
 * Checks the login screen against the backend AppRun starts. A successful login opens HomeActivity
 * with a menu and stored login state that depend on the kind of account. A wrong or missing
 * password keeps the user on LoginActivity and shows an alert. The boolean passed to AppRun.login
 * matches the isLoginLocal flag that each success test reads back.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.hb.lib.coffee.Coffee;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once before all tests of the class, so every test here talks to the same backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @Test
    public void localAccountOpensHomeWithTheLocationsAreas() {
        HomeActivity home = AppRun.login("anna", "anna1234", true);

        List<String> menu = AppRun.menuNames(home);
        assertTrue(menu.toString(), menu.containsAll(List.of("Kantine", "Kaffebar", "Automater")));
        // The meeting-rooms entry tells the two kinds of account apart: it is absent here and
        // present after the other kind of login.
        assertFalse("meeting rooms are for company accounts", menu.contains(home.getString(R.string.meeting_rooms_title)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        // Each read passes the opposite of the expected value as its default, so a key that was
        // never written fails the assertion.
        assertTrue(prefs.getBoolean("isLoggedIn", false));
        assertTrue(prefs.getBoolean("isLoginLocal", false));
        assertEquals("1", prefs.getString("user_id", null));
        // the base company is the one named "Other" in the data
        assertEquals("2", ((Coffee) home.getApplication()).getBaseCompanyId());
    }

    @Test
    public void exchangeAccountOpensHome() {
        HomeActivity home = AppRun.login("anna", "anna1234", false);

        List<String> menu = AppRun.menuNames(home);
        assertTrue(menu.toString(), menu.contains("Kantine"));
        assertTrue(menu.toString(), menu.contains(home.getString(R.string.meeting_rooms_title)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertTrue(prefs.getBoolean("isLoggedIn", false));
        // The default is true, so this passes only if the flag was actually stored as false.
        assertFalse(prefs.getBoolean("isLoginLocal", true));
        // the base company is the one named "NIF" in the data
        assertEquals("1", ((Coffee) home.getApplication()).getBaseCompanyId());
    }

    @Test
    public void wrongPasswordShowsTheError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("anna");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong-one");
        // Choosing the local radio button sends the login down the same path as the local-account
        // test, where this password is wrong.
        login.findViewById(R.id.rbLocal).performClick();
        login.findViewById(R.id.btnLogin).performClick();

        String message = AppRun.alertMessage();
        assertFalse(message.isEmpty());
        // No activity was started, so the failed login did not move on to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("isLoggedIn", false));
    }

    @Test
    public void emptyPasswordAsksForIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("anna");
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the work posted to the main looper so that the alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The expected text is the fill-in prompt and the password hint, joined by one space.
        assertEquals(login.getString(R.string.login_fill_in) + " " + login.getString(R.string.hint_password),
                AppRun.alertMessage());
    }
}
