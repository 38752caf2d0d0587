package com.hb.nif;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person would, under Robolectric: the stand-in backend, then the launcher
 * activity of the manifest (SplashActivity), the login with an Exchange account, and every screen
 * of HomeActivity's menu, then log out. Each screen it reaches is drawn to target/screens/NN-name.png
 * (with the dialog it shows, if any). Not part of `mvn test` (its name does not end in Test); run it with
 * mvn -B test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void tour() throws Exception {
        AppRun.startBackend();
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        save(splash, "splash");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppRun.nextActivity(splash)).setup().get();
        save(login, "login");
        ((EditText) login.findViewById(R.id.edtUserName)).setText("anna");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("anna1234");
        login.findViewById(R.id.rbExchange).performClick();
        login.findViewById(R.id.btnLogin).performClick();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppRun.nextActivity(login)).setup().get();
        settle(home);
        save(home, "home");
        home.showMenu();
        save(home, "menu");

        String logOut = home.getString(R.string.home_log_out);
        List<String> failed = new ArrayList<String>();
        for (String name : AppRun.menuNames(home)) {
            if (!name.equals(logOut)) {
                try {
                    AppRun.clickMenu(home, name);
                    settle(home);
                    save(home, name);
                } catch (Throwable t) {
                    failed.add(name + ": " + t);
                }
            }
        }

        AppRun.clickMenu(home, logOut);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, AppRun.nextActivity(home)).setup().get();
        save(again, "logged out");
        System.out.println("Screens written to " + SCREENS.getAbsolutePath());
        assertTrue("screens not reached: " + failed, failed.isEmpty());
    }

    /** Runs the looper until the screen's background work is done: no loading view or progress dialog shows. */
    private static void settle(Activity activity) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AppRun.waitFor(() -> HomeActivity.isLoadingComplete && !loading(activity.getWindow().getDecorView()) && !(showing() instanceof ProgressDialog));
    }

    private static boolean loading(View view) {
        if (view.getId() == R.id.loadingLayout && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws the activity's window, and a dialog it shows in the middle of it, to the next PNG; then closes the dialog. */
    private void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = showing();
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
            dialog.dismiss();
        }
        String file = name.toLowerCase().replace("\u00e6", "ae").replace("\u00f8", "o").replace("\u00e5", "a").replaceAll("[^a-z0-9]+", "-");
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, String.format("%02d-%s.png", ++shots, file)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
