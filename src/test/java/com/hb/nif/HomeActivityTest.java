/*
 * Checks HomeActivity's menu screens for anna, who logs in afresh before each test: choosing a
 * location, the offline retry, editing the profile, a document page, a push message and logging
 * out. screen() is the fragment in Home's container, and screenView() polls until it is drawn,
 * because the screens load their data off the main thread.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.PushNotification;
import com.hb.lib.coffee.Coffee;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The screens of HomeActivity's menu for a logged-in local user. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity home;
    private Coffee coffee;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @Before
    public void logIn() {
        home = AppRun.login("anna", "anna1234", true);
        // The application object holds the app-wide state the tests check, such as the location
        // and phone number.
        coffee = (Coffee) RuntimeEnvironment.getApplication();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screenView(int id) {
        // Null until a fragment is in the container and inflated, so waitFor keeps polling.
        return AppRun.waitFor(() -> screen() != null && screen().getView() != null ? screen().getView().findViewById(id) : null);
    }

    @Test
    public void chooseAnotherLocation() {
        AppRun.clickMenu(home, home.getString(R.string.location_title));
        assertTrue(screen() instanceof LocationFragment);
        final ListView list = (ListView) screenView(R.id.listView1);
        ListAdapter adapter = AppRun.waitFor(() -> list.getAdapter());
        // anna sees two locations.
        assertEquals(2, adapter.getCount());

        // Clicking the second row makes Home reload and open its sliding menu when the reload is
        // done.
        adapter.getView(1, null, list).performClick();
        AppRun.waitFor(() -> HomeActivity.isLoadingComplete && home.getSlidingMenu().isMenuShowing());

        // The chosen location is kept both in the application object and in preferences under
        // location_id.
        assertEquals("2", coffee.getLocationId());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(home).getString("location_id", null));
        List<String> menu = AppRun.menuNames(home);
        assertTrue(menu.toString(), menu.contains("Kantine"));
        assertFalse("only the first location has charging posts", menu.contains("Ladestander"));
    }

    @Test
    public void offlineTheLocationsOfferARetry() {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the location screen shows the retry dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.clickMenu(home, home.getString(R.string.location_title));
        android.app.AlertDialog retry = AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No internet connection", shadowOf(retry).getTitle().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The positive button retries, now online, and the list loads both locations.
        retry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        final ListView list = (ListView) screenView(R.id.listView1);
        assertEquals(2, AppRun.waitFor(() -> list.getAdapter()).getCount());
    }

    @Test
    public void viewAndEditTheProfile() {
        AppRun.clickMenu(home, home.getString(R.string.profile_title));
        assertTrue(screen() instanceof ProfileFragment);
        final View root = screenView(R.id.lnrFormDynamic);
        // The profile form is built at run time, so its fields are found by tag.
        EditText userName = (EditText) AppRun.waitFor(() -> AppRun.findByTag(root, "vUserName"));
        assertEquals("anna", userName.getText().toString());

        EditText mobile = (EditText) AppRun.findByTag(root, "vMobile");
        mobile.setText("+4540000000");
        // Leaving through the menu button saves the edited fields, and the new number becomes the
        // app's phone number.
        screen().getView().findViewById(R.id.imgMenu).performClick();
        AppRun.waitFor(() -> HomeActivity.isLoadingComplete && home.getSlidingMenu().isMenuShowing());

        assertEquals("+4540000000", coffee.getPhoneNumber());
    }

    @Test
    public void openADocument() {
        AppRun.clickMenu(home, "\u00c5bningstider");

        assertTrue(screen() instanceof DocumentFragment);
        assertEquals("\u00c5bningstider", ((TextView) screenView(R.id.txtTitle)).getText().toString());
        // the Danish letters reach the page as UTF-8 text
        WebView page = (WebView) screenView(R.id.webView);
        // The page is loaded as data with a base URL, and the test reads back exactly what was
        // loaded.
        assertEquals("<h1>\u00c5bningstider</h1><p>Kantinen: 11:00-13:30. Kaffebaren: 07:30-16:00.</p>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertEquals("utf-8", shadowOf(page).getLastLoadDataWithBaseURL().encoding);
    }

    @Test
    public void aPushIsStoredAndListedAndBumpsTheBadge() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "Din ordre A17 er klar");
        push.putExtra("iPushnotificationId", "77");
        push.putExtra("vOrderCode", "A17");
        push.putExtra("vType", "Ready");
        push.putExtra("details", "[{\"iProductId\":\"201\",\"vProductName\":\"Kaffe\",\"iQuantity\":\"1\","
                + "\"eOrderStatus\":\"Ready\",\"vArea\":\"Kaffebar\",\"iAreaId\":\"2\",\"vOrderCode\":\"A17\"}]");
        // Emptying the queue means the next started service is the one the push receiver starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // Home's canteen scan
        // The receiver is called directly with the push intent, in the form a delivered message
        // takes.
        new GcmBroadcastReceiver().onReceive(home, push);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created and its handler called on the test thread; the main looper then
        // runs what the handler posted.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();

        TextView badge = (TextView) AppRun.menuRow(home, home.getString(R.string.notifications_title))
                .findViewById(R.id.txtMenuCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One unread push shows as a badge of 1 and as one posted system notification.
        assertEquals("1", badge.getText().toString());
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        // the list of the notifications screen, read from the local database while offline
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.clickMenu(home, home.getString(R.string.notifications_title));
        final ListView list = (ListView) screenView(R.id.listView1);
        ListAdapter adapter = AppRun.waitFor(() -> list.getAdapter());
        int pushed = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Din ordre A17 er klar".equals(((PushNotification) adapter.getItem(i)).getMessage())) {
                pushed = i;
            }
        }
        assertTrue("the push is listed", pushed >= 0);
        View row = adapter.getView(pushed, null, list);
        assertEquals("Kaffebar", ((TextView) row.findViewById(R.id.txtArea)).getText().toString());
        // Opening the list clears the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void logOut() {
        AppRun.clickMenu(home, home.getString(R.string.home_log_out));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The default is true, so the check fails unless the flag was actually stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isLoggedIn", true));

        // the next user (bjorn, with his Exchange account) gets his own location, not anna's
        AppRun.login("bjorn", "bjorn1234", false);
        // bjorn logs in with the last argument false, and his location id is "2".
        assertEquals("2", coffee.getLocationId());
    }
}
