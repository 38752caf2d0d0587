/*
 * Walks the car-charging screens the way a user would. openStations() logs in at a fixed position
 * and opens the station list, openPost() opens one post's sockets, and startCharging() starts a
 * socket and returns the running screen. Each helper waits through view() and AppRun.waitFor until
 * the fragment it needs is current and drawn, because the screens load their data off the main
 * thread. The tests check the list, the socket states, the running timer, paying and the order
 * history, and the refusal of a busy socket or an expired ticket.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.utils.TimerServiceUpdater;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.carcharging.ChargingPointsFragment;
import com.hb.nif.carcharging.ChargingStartFragment;
import com.hb.nif.carcharging.ChargingStationFragment;
import com.hb.nif.carcharging.ChargingStopFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

/**
 * The car-charging screens from the menu's "Ladestander" row, against the charging API's and the
 * backend's stand-ins. Posts (data.json): "Ladestander Nord" S1001A/S1001B and "Ladestander Syd"
 * S1002A/S1002B; each test uses its own sockets, as the stand-in keeps them busy for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CarChargingTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    /**
     * Logs in with the phone at Copenhagen Central Station and opens the charging posts, choosing
     * the posts' location "Hovedkontoret" first when another test moved the user elsewhere.
     */
    private static HomeActivity openStations(String user, String password) {
        // The simulated position is fixed, so the distances shown in the list are the same on
        // every run.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.6727);
        here.setLongitude(12.5644);
        shadowOf(lm).simulateLocation(here);
        HomeActivity home = AppRun.login(user, password, true);
        // Another test may have left the user on a location without charging posts, and the menu
        // then has no such row.
        if (!AppRun.menuNames(home).contains("Ladestander")) {
            AppRun.clickMenu(home, home.getString(R.string.location_title));
            ListView list = (ListView) view(home, LocationFragment.class, R.id.listView1);
            ListAdapter adapter = AppRun.waitFor(() -> list.getAdapter());
            // Every row titled Hovedkontoret is clicked; the loop does not stop at the first
            // match.
            for (int i = 0; i < adapter.getCount(); i++) {
                if ("Hovedkontoret".equals(((com.hb.coffee.model.Location) adapter.getItem(i)).getLocation())) {
                    adapter.getView(i, null, list).performClick();
                }
            }
            // Waits until Home has loaded the new location's menu before clicking its row.
            AppRun.waitFor(() -> HomeActivity.isLoadingComplete && AppRun.menuNames(home).contains("Ladestander"));
        }
        AppRun.clickMenu(home, "Ladestander");
        assertTrue(screen(home) instanceof ChargingStationFragment);
        return home;
    }

    private static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View view(HomeActivity home, Class<?> screen, int id) {
        // Yields the view only once the current fragment has the wanted type and is inflated, so
        // waitFor keeps polling while a transaction or the layout is still pending.
        return AppRun.waitFor(() -> screen.isInstance(screen(home)) && screen(home).getView() != null
                ? screen(home).getView().findViewById(id) : null);
    }

    /** The position of the post with this title in the station list. */
    private static int station(HomeActivity home, String title) {
        // The list gets its adapter only once the posts have arrived, hence the wait.
        ListView list = (ListView) view(home, ChargingStationFragment.class, R.id.listView1);
        ListAdapter adapter = AppRun.waitFor(() -> list.getAdapter());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by post title; if the title is missing, the test fails with the
            // title named.
            if (title.equals(((CarChargingPosts) adapter.getItem(i)).getPostTitle())) {
                return i;
            }
        }
        throw new AssertionError("no post " + title);
    }

    private static View stationRow(HomeActivity home, String title) {
        ListView list = (ListView) view(home, ChargingStationFragment.class, R.id.listView1);
        int position = station(home, title);
        // The adapter builds a fresh row with no view to reuse, so the row reflects the adapter's
        // current data rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the post from the list; returns its points screen once the statuses are drawn. */
    private static View openPost(HomeActivity home, String title) {
        ListView list = (ListView) view(home, ChargingStationFragment.class, R.id.listView1);
        int position = station(home, title);
        // The position also serves as the row id.
        list.performItemClick(stationRow(home, title), position, position);
        TextView status1 = (TextView) view(home, ChargingPointsFragment.class, R.id.txtPointStatus1);
        // The status text stays empty until the socket statuses come back, so a non-empty first
        // status means the screen is ready.
        AppRun.waitFor(() -> status1.getText().length() > 0);
        return screen(home).getView();
    }

    private static boolean shows(View image, int drawable) {
        // Two loads of one drawable are separate objects; comparing their constant states tells
        // whether the background came from that resource.
        return image.getBackground().getConstantState().equals(image.getContext().getDrawable(drawable).getConstantState());
    }

    /** Starts charging socket 1 or 2 of the post and returns the running screen's view. */
    private static View startCharging(HomeActivity home, String title, int socket) {
        View points = openPost(home, title);
        // Socket 1 takes the first point, and any other number takes the second.
        points.findViewById(socket == 1 ? R.id.relPoint1 : R.id.relPoint2).performClick();
        view(home, ChargingStartFragment.class, R.id.btnStart).performClick();
        // Pressing Start switches to the stop screen once the charge has begun.
        return AppRun.waitFor(() -> screen(home) instanceof ChargingStopFragment ? screen(home).getView() : null);
    }

    @Test
    public void listsThePostsWithDistanceAndSocketDots() {
        HomeActivity home = openStations("anna", "anna1234");

        View nord = stationRow(home, "Ladestander Nord");
        assertEquals("Strandvejen, 100, Hellerup", ((TextView) nord.findViewById(R.id.txtAddress)).getText().toString());
        // The distances are measured from the simulated position, and Syd is the nearer post.
        assertEquals("6.6 km", ((TextView) nord.findViewById(R.id.txtDistance)).getText().toString());
        assertEquals("6.5 km", ((TextView) stationRow(home, "Ladestander Syd").findViewById(R.id.txtDistance)).getText().toString());
        // two sockets: dots 1 and 2, socket 1 (no test charges it) free
        assertTrue(shows(nord.findViewById(R.id.imageR1), R.drawable.online));
        assertEquals(View.VISIBLE, nord.findViewById(R.id.imageR2).getVisibility());
        assertEquals(View.GONE, nord.findViewById(R.id.imageR3).getVisibility());
        assertEquals(View.GONE, nord.findViewById(R.id.imageR4).getVisibility());
    }

    @Test
    public void aPostShowsItsSockets() {
        HomeActivity home = openStations("anna", "anna1234");

        View points = openPost(home, "Ladestander Nord");
        assertEquals("Ladestander Nord", ((TextView) points.findViewById(R.id.txt_charger_station_name)).getText().toString());
        // "Ledig" is the status shown for a free socket.
        assertEquals("Ledig", ((TextView) points.findViewById(R.id.txtPointStatus1)).getText().toString());
        assertEquals(View.VISIBLE, points.findViewById(R.id.relPoint2).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.relPoint3).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.relPoint4).getVisibility());
    }

    @Test
    public void chargingAFreeSocketCountsTheTime() {
        HomeActivity home = openStations("anna", "anna1234");
        // No other test uses socket 2 of Syd.
        View running = startCharging(home, "Ladestander Syd", 2);
        assertEquals("Ladestander Syd", ((TextView) running.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((TextView) running.findViewById(R.id.txtStartTime)).getText().toString().startsWith("kl. "));

        // the service the screen starts (Robolectric only records it)
        Intent timer;
        // Skips services started earlier, such as Home's beacon scan, until the timer service's
        // intent turns up; its start is then run by hand.
        do {
            timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!TimerServiceUpdater.class.getName().equals(timer.getComponent().getClassName()));
        Robolectric.buildService(TimerServiceUpdater.class, timer).create().startCommand(0, 1);
        TextView time = (TextView) running.findViewById(R.id.txtFilledTime);
        // Right after the start, the timer shows zero minutes.
        AppRun.waitFor(() -> "0m.".equals(time.getText().toString()));
        // Moving the main looper's clock on by sixty seconds runs the timer's delayed updates, so
        // the display reaches one minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRun.waitFor(() -> "1m.".equals(time.getText().toString()));
        assertTrue(((TextView) running.findViewById(R.id.txtBatteryUsed)).getText().toString().endsWith(" kw"));
        assertTrue(((TextView) running.findViewById(R.id.txtTotalPrice)).getText().toString().endsWith(" kr"));
    }

    @Test
    public void stopAndPayBySalaryGivesTheReceiptAndTheOrder() throws Exception {
        HomeActivity home = openStations("anna", "anna1234");
        View running = startCharging(home, "Ladestander Syd", 1);
        // the timer has counted two minutes (as TimerServiceUpdater writes them); the wall clock
        // has moved on from the start too
        PreferenceManager.getDefaultSharedPreferences(home).edit().putInt("runningTimerMinutes", 2).commit();
        Thread.sleep(1000);

        running.findViewById(R.id.btnStop).performClick();
        // Polls for the payment dialog: the latest dialog that is showing and holds the list of
        // methods.
        Dialog methods = AppRun.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_method1) != null ? d : null;
        });
        // The first method is the salary deduction, which the order below records as
        // "Lønnsfradrag".
        methods.findViewById(R.id.txt_method1).performClick();
        methods.findViewById(R.id.btnOk).performClick();
        // An alert confirms the stop; its OK leads to the receipt once the main looper has run.
        assertEquals("Opladningen er stoppet", AppRun.alertMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen(home) instanceof OrderReceiptFragment);
        View receipt = screen(home).getView();
        assertEquals("1 X Ladestander Syd", ((TextView) receipt.findViewById(R.id.txtCarChargerName)).getText().toString());
        // The receipt shows the order code after the "Ordrenummer." prefix; stripping the prefix
        // leaves the code to find in the history.
        String code = ((TextView) receipt.findViewById(R.id.txtOrderNo)).getText().toString().replace("Ordrenummer.", "");

        AppRun.clickMenu(home, home.getString(R.string.order_history_title));
        ListView list = (ListView) view(home, OrderHistoryFragment.class, R.id.listView1);
        // the stored history shows first, the server's follows
        OrderHistory order = AppRun.waitFor(() -> {
            // The adapter is null until the list has loaded; the lambda then returns null and
            // waitFor tries again.
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (code.equals(((OrderHistory) adapter.getItem(i)).getOrderCode())) {
                    return (OrderHistory) adapter.getItem(i);
                }
            }
            return null;
        });
        assertEquals("L\u00f8nnsfradrag", order.getPaymentMethod());
        // Socket 1 of Syd.
        assertEquals("S1002A", order.getOrderCarCharging().getSocketCode());
        // it ended two minutes after its start
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // End minus start is exactly the two minutes written to runningTimerMinutes, not the
        // second that the wall clock moved on.
        assertEquals(2 * 60000, stamp.parse(order.getOrderCarCharging().getChargingEndTime()).getTime()
                - stamp.parse(order.getOrderCarCharging().getChargingStartTime()).getTime());
        // the post's address and position as the charging API gives them
        assertEquals("Tuborg Havnevej", order.getOrderCarCharging().getChargingStreet());
        assertEquals("55.7301", order.getOrderCarCharging().getLatitude());
        assertEquals("12.5791", order.getOrderCarCharging().getLongitude());

        // the next charge counts its energy from its own start
        View again = startCharging(openStations("anna", "anna1234"), "Ladestander Syd", 1);
        // A new login and a new charge on the same socket start from 0.0 kw, not from the energy
        // of the charge just paid.
        assertEquals("0.0 kw", ((TextView) again.findViewById(R.id.txtBatteryUsed)).getText().toString());
    }

    @Test
    public void aRefusedTicketIsToldOnTheScreen() throws Exception {
        // The application object is passed to the request both as its context and as its last
        // argument.
        Coffee coffee = (Coffee) RuntimeEnvironment.getApplication();
        // ChargingStopFragment reads the meter on a thread of its own; the ticket has run out
        Throwable[] thrown = new Throwable[1];
        // The request runs on its own thread, as in ChargingStopFragment; any throwable is kept
        // and checked on the test thread, where it can fail the test.
        Thread reading = new Thread(() -> {
            try {
                CarChargerRequest.getSocketWattUsage(coffee, "expired", "S1001A", coffee);
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        reading.start();
        reading.join();
        assertNull(thrown[0]);
        // The toast is posted to the main looper, so idling the looper shows it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authorization error: 401", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBusySocketCannotBeStarted() {
        // carla charges on Nord's socket 2
        startCharging(openStations("carla", "carla1234"), "Ladestander Nord", 2);

        // anna then sees the post that carla is charging at.
        HomeActivity home = openStations("anna", "anna1234");
        // The second dot shows offline for the busy socket.
        assertTrue(shows(stationRow(home, "Ladestander Nord").findViewById(R.id.imageR2), R.drawable.offline));
        View points = openPost(home, "Ladestander Nord");
        assertEquals("Optaget", ((TextView) points.findViewById(R.id.txtPointStatus2)).getText().toString());
        // Clicking a busy socket leaves the points screen current.
        points.findViewById(R.id.relPoint2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(home) instanceof ChargingPointsFragment);
    }
}
