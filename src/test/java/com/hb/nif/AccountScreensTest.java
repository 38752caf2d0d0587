/*
 * Tests the two flows reached from the login screen's links, registering and resetting a forgotten
 * password, against the backend AppRun starts once for the class. Each test builds LoginActivity,
 * clicks a link and takes the Intent it started from the shadow. It then builds the next activity
 * with that Intent itself, as Robolectric starts none on its own. Alerts and started activities
 * are awaited through AppRun.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hb.coffee.model.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registering and the forgotten password, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    /**
     * Matches a register input by the name of the Field tag on it and skips children without such
     * a tag. It returns null when none match, so waitFor can poll for the form.
     */
    private static EditText field(LinearLayout form, String name) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child.getTag() instanceof Field && ((Field) child.getTag()).getName().equals(name)) {
                return (EditText) child;
            }
        }
        return null;
    }

    @Test
    public void registerWithTheServersFieldsLogsTheNewUserIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtRegister).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        final LinearLayout form = (LinearLayout) register.findViewById(R.id.lnrForm);
        // The inputs appear only after background work, so the test waits for one before filling
        // any.
        AppRun.waitFor(() -> field(form, "vUserName"));

        // the code's own check comes first: a short password
        field(form, "vName").setText("Dina Dahl");
        field(form, "vUserName").setText("dina");
        field(form, "vEmail").setText("dina@mail.example");
        field(form, "vPassword").setText("abc");
        // The location input opens a list dialog, and its first entry is chosen.
        field(form, "iLocationId").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        register.findViewById(R.id.btnRegister).performClick();
        // abc has 3 characters, under the minimum of 6, so this alert comes from the app's own
        // check. The 8-character password below passes it.
        assertEquals(register.getString(R.string.password_should_contain_minimum_6character), AppRun.alertMessage());

        field(form, "vPassword").setText("dina1234");
        register.findViewById(R.id.btnRegister).performClick();
        // The success dialog is awaited as an AlertDialog through ShadowAlertDialog. Its positive
        // button leads on to HomeActivity.
        AlertDialog done = AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent home = AppRun.nextActivity(register);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The new user is saved as logged in, under the name just entered.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(register);
        assertTrue(prefs.getBoolean("isLoggedIn", false));
        assertEquals("dina", prefs.getString("userName", null));
        // the login screen below closes on RegisterActivity's "kill"
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordForAKnownAddress() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        ((EditText) forgot.findViewById(R.id.edtEmail)).setText("anna@mail.example");
        forgot.findViewById(R.id.btnSend).performClick();

        // The alert joins the found-address text with the address in quotes.
        assertEquals(forgot.getString(R.string.forgot_email_found) + " \"anna@mail.example\"", AppRun.alertMessage());
    }
}
