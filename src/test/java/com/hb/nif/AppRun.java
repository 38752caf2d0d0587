package com.hb.nif;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.StandInServer;
import com.hb.coffee.serverutils.WSUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs the app's screens against the stand-in backend: starts it, waits for the app's threads
 * while the main looper runs, and reads what the screens show.
 */
final class AppRun {

    private AppRun() {
    }

    /** Starts the stand-in (once per JVM) and points the app at it, as SplashActivity reads it. */
    static void startBackend() throws Exception {
        WSUtils.BASE_URL = StandInServer.start();
    }

    /** Runs the main looper (and its clock) until the value is there: not null and not false. */
    static <T> T waitFor(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 60000;
        for (int i = 0; System.currentTimeMillis() < deadline; i++) {
            // the looper's clock moves 40 s at most; after that the app's threads get real time only
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 400 ? 100 : 0));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    static Intent nextActivity(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The message of the app's own alert (BaseActivity.showAlert) that is showing. */
    static String alertMessage() {
        Dialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        });
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        assertNotNull(txtMessage);
        return txtMessage.getText().toString();
    }

    /** Logs in through LoginActivity and returns the HomeActivity it opens, set up. */
    static HomeActivity login(String userName, String password, boolean local) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(local ? R.id.rbLocal : R.id.rbExchange).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextActivity(login);
        if (!HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            fail("login opened " + next.getComponent());
        }
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** The rows of HomeActivity's menu, by the names they show. */
    static List<String> menuNames(HomeActivity home) {
        List<String> names = new ArrayList<String>();
        LinearLayout lnrMenu = (LinearLayout) home.findViewById(R.id.lnrMenu);
        for (int i = 0; i < lnrMenu.getChildCount(); i++) {
            names.add(((TextView) lnrMenu.getChildAt(i).findViewById(R.id.txtMenuName)).getText().toString());
        }
        return names;
    }

    static View menuRow(HomeActivity home, String name) {
        LinearLayout lnrMenu = (LinearLayout) home.findViewById(R.id.lnrMenu);
        for (int i = 0; i < lnrMenu.getChildCount(); i++) {
            View row = lnrMenu.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.txtMenuName)).getText().toString())) {
                return row;
            }
        }
        fail("no menu row " + name + " in " + menuNames(home));
        return null;
    }

    static void clickMenu(HomeActivity home, String name) {
        home.getSlidingMenu().showMenu();
        menuRow(home, name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view in the tree whose tag is the given one. */
    static View findByTag(View root, Object tag) {
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByTag(group.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
