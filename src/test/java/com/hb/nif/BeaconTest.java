/*
 * Drives the app's lunch-beacon flow in Robolectric. device() gives each test a Bluetooth LE
 * adapter that is switched on. boot(), bluetooth() and seeBeacon() play the device's events, and
 * run() lets the main looper and the services the app starts move on. run() keeps live services in
 * the services map, so a test sees a shown notification as services.get(NOTIFICATION). timeOfDay()
 * shifts the default time zone so the app's clock reads a chosen hour, and restoreZone() puts it
 * back. Answers are checked through the backend's recorded beacon_scans rows, counted before and
 * after because the backend is started once per class and earlier rows may already be there.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hb.nif.ble.BLEService;
import com.hb.nif.ble.NotificationForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The canteen beacon: BLEService, its notification, HomeActivity's question and the receivers that
 * start and stop the scan, with Robolectric's Bluetooth and alarm shadows as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Key of the notification's foreground service in services; while it is in the map, the
     * notification is up.
     */
    private static final String NOTIFICATION = NotificationForegroundService.class.getName();

    /**
     * The zone the JVM had before any timeOfDay call, put back after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Running services by class name, filled and emptied only by run(); each class is built and
     * created once, then gets every later start through startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private BluetoothAdapter adapter;
    /**
     * Grows with each startCommand so that every start gets its own id, as Android hands them out.
     */
    private int startId;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts on a device with Bluetooth LE, the scan and connect permissions granted
        // and the adapter on; tests that need it off switch it off themselves.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // BLEService keeps the first AlarmManager it gets in a static field; each test has a new one
        ReflectionHelpers.setStaticField(BLEService.class, "alarmMgr", null);
        // the app was not opened from a notification (BluetoothReceiver passes this on)
        HomeActivity.isUserFromNotification = false;
    }

    @After
    public void restoreZone() {
        // timeOfDay changes the JVM-wide default zone; without this the next test, in this class
        // or another, would run on a shifted clock.
        TimeZone.setDefault(zone);
    }

    /** BLEService reads the time of day through Calendar: the device's zone is set so that it is hour:minute now. */
    private static void timeOfDay(int hour, int minute) {
        // Minutes to add to UTC so the local clock shows hour:minute: the target minute of the day
        // minus the minutes since the epoch, wrapped into 0..1439. The epoch starts at UTC
        // midnight, so the wrap leaves the UTC minute of the day. At 09:30 UTC, asking for 12:00
        // gives 720 - 570 = 150, which is GMT+02:30.
        int offset = (int) Math.floorMod(hour * 60 + minute - System.currentTimeMillis() / 60000, 24 * 60);
        // Offsets past twelve hours go the other way round the clock, keeping the zone between
        // -11:59 and +12:00; at 23:00 UTC, asking for 12:00 gives 780, which becomes -660,
        // GMT-11:00.
        offset = offset > 12 * 60 ? offset - 24 * 60 : offset;
        // Builds a custom GMT zone id with a sign and two-digit hours and minutes, the form
        // TimeZone.getTimeZone parses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Lets the device run: the main looper, and the services the app starts (created once) and stops (destroyed). */
    private void run() {
        // Three rounds let a chain settle: a receiver starts a service in one round, and whatever
        // that service starts or stops is handled in the next round.
        for (int round = 0; round < 3; round++) {
            // Idling a whole second also runs handler posts that the app delays by up to that
            // long.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent;
            // Each started intent leaves Robolectric's queue once; a new start of a live class
            // reuses its controller, just as Android calls onStartCommand again on a running
            // service.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = create(ReflectionHelpers.loadClass(getClass().getClassLoader(), name).asSubclass(Service.class), intent);
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // An iterator lets services that called stopSelf be removed while the map is walked;
            // destroying them means the next start of their class builds a fresh instance.
            for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    it.remove();
                }
            }
        }
    }

    /**
     * Binds the wildcard class to a type variable so that Robolectric.buildService, which needs
     * one exact Service subclass, accepts it.
     */
    private static <T extends Service> ServiceController<T> create(Class<T> type, Intent intent) {
        return Robolectric.buildService(type, intent).create();
    }

    private void boot() {
        // The app's boot receiver decides from this broadcast whether to start BLEService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run();
    }

    private void bluetooth(boolean on) {
        // The adapter changes before the broadcast is sent, so anything that reads the adapter
        // while handling it sees the new state.
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        run();
    }

    private boolean scanning() {
        // BLEService scans through the adapter's LE scan callbacks, so an empty set means that no
        // scan is running.
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    private void seeBeacon() {
        BluetoothDevice beacon = ShadowBluetoothDevice.newInstance("C4:BE:84:05:A1:17");
        shadowOf(beacon).setName("NCS_Beacon");
        // Hands the device to the app's registered scan callback with signal strength -62 and
        // empty scan-record bytes, then lets the app's reaction run.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(beacon, -62, new byte[0]);
        run();
    }

    /** Whether BLEService asked HomeActivity for its dialog. */
    private boolean dialogAsked() {
        // Looks through every broadcast the app has sent in this test, so a single ask at any
        // point counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("NotificationDialog".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms the app has set on this test's AlarmManager; device() clears BLEService's
        // stored manager so that they land here.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Logs in and leaves the app: HomeActivity paused and stopped. Returns the user's id. */
    private String logInAndLeave(String userName, String password) {
        // The local radio button picks the app's local login, and HomeActivity is then built from
        // the intent that the login screen started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.rbLocal).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Pausing and stopping Home puts the app in the background, where a sighting yields the
        // notification rather than Home's dialog, as the tests below check.
        Robolectric.buildActivity(HomeActivity.class, AppRun.nextActivity(login)).setup().pause().stop();
        return userId();
    }

    private String userId() {
        // The id the login stored in the default preferences; null when nobody has logged in.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", null);
    }

    /**
     * The beacon_scan_track requests the stand-in has recorded for the user with this answer; each
     * carries the base company a local login picks (the data's "Other", id 2).
     */
    private static int scans(String userId, String answer) {
        int count = 0;
        // A row counts only when all three fields match, each read as a string.
        for (JsonElement e : JsonParser.parseString(stub.server.StandIn.records("beacon_scans")).getAsJsonArray()) {
            JsonObject scan = e.getAsJsonObject();
            if (userId.equals(scan.get("user_id").getAsString()) && answer.equals(scan.get("is_in_canteen").getAsString())
                    && "2".equals(scan.get("base_cmp_id").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /** At noon, with the app in the background, the beacon is seen: the notification's view. */
    private View notificationAtNoon() {
        // Noon is inside the window in which a sighting is asked about, unlike 9 and 15 in
        // outsideTheWindowOrWithScanningDisabledNothingIsAsked.
        timeOfDay(12, 0);
        // Booting starts the scan from the receiver alone, while Home stays stopped.
        boot();
        assertTrue(scanning());
        seeBeacon();
        assertFalse("BLEService stops until the next day", scanning());
        assertNull(services.get(BLEService.class.getName()));
        // The question is the foreground notification of NotificationForegroundService, and its
        // custom contentView is inflated so that its views can be checked and clicked.
        Notification notification = shadowOf(services.get(NOTIFICATION).get()).getLastForegroundNotification();
        View view = notification.contentView.apply(app, null);
        assertEquals(app.getString(R.string.lunch_question), ((TextView) view.findViewById(R.id.txtMessage)).getText().toString());
        return view;
    }

    @Test
    public void inTheBackgroundTheNotificationAsksAndNoReachesTheBackend() {
        final String user = logInAndLeave("anna", "anna1234");
        final int before = scans(user, "No");

        // The click runs the No button's action; run() then delivers what that action sends and
        // stops the notification service.
        notificationAtNoon().findViewById(R.id.txtNo).performClick();
        run();
        // The answer reaches the backend off the main thread, so the test polls until exactly one
        // more No row for this user appears.
        AppRun.waitFor(() -> scans(user, "No") == before + 1);
        assertNull("the notification is gone", services.get(NOTIFICATION));

        // seen again the same day: not asked again
        bluetooth(true);
        // Switching Bluetooth on restarts BLEService, which stopped after the first sighting; the
        // scan then keeps running and no notification appears, since today's question was already
        // answered.
        seeBeacon();
        assertTrue(scanning());
        assertNull(services.get(NOTIFICATION));
    }

    @Test
    public void inTheBackgroundYesOnTheNotificationReachesTheBackendAndOpensTheCanteen() {
        final String user = logInAndLeave("bjorn", "bjorn1234");
        final int before = scans(user, "Yes");

        notificationAtNoon().findViewById(R.id.txtYes).performClick();
        run();
        AppRun.waitFor(() -> scans(user, "Yes") == before + 1);
        assertNull(services.get(NOTIFICATION));
        // Yes also opens the app at its splash screen, tagged so that the app knows it came from
        // the beacon notification.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Beacon", opened.getStringExtra("FROM_NOTIFICATION"));
    }

    @Test
    public void afterLoginHomeScansAndInTheWindowAsksAndTheAnswerReachesTheBackend() {
        HomeActivity home = AppRun.login("anna", "anna1234", true);
        // Home starts the canteen scan itself, not opened from a notification
        Intent scan = shadowOf(app).peekNextStartedService();
        assertEquals(BLEService.class.getName(), scan.getComponent().getClassName());
        assertFalse(scan.getBooleanExtra("IsUserFromNotification", true));
        final String user = userId();
        final int before = scans(user, "Yes");
        AppRun.clickMenu(home, home.getString(R.string.location_title));

        // The zone changes after Home started the scan, because the hour that counts is the one at
        // the moment the beacon is seen.
        timeOfDay(12, 0);
        run();
        assertTrue(scanning());
        // With Home in the foreground, the question comes as Home's dialog and not as a
        // notification.
        seeBeacon();
        assertNull("no notification", services.get(NOTIFICATION));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.lunch_question), shadowOf(dialog).getMessage().toString());

        // The positive button answers Yes; once the backend has the row, Home shows the category
        // screen for the area "Kantine".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> scans(user, "Yes") == before + 1);
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(screen instanceof CategoryFragment);
        assertEquals("Kantine", screen.getArguments().getString("area"));
    }

    @Test
    public void outsideTheWindowOrWithScanningDisabledNothingIsAsked() {
        // One boot starts the scan; each turn below moves the clock and sights the beacon again.
        boot();
        // 12 comes last so that switching the scanning preference off affects only that turn; 9
        // and 15 lie outside the window.
        for (int hour : new int[] {9, 15, 12}) {
            timeOfDay(hour, 0);
            if (hour == 12) {
                // as the payment screens do while they run
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BeaconScanningEnabled", false).commit();
            }
            seeBeacon();
            assertTrue(scanning());
            assertNull(services.get(NOTIFICATION));
            assertFalse(dialogAsked());
            // Nor is an alarm set, unlike after the noon sighting in
            // theAlarmForTheNextDayStartsTheScan.
            assertTrue(alarms().isEmpty());
        }
    }

    @Test
    public void bootStartsTheScanWhenBluetoothIsOn() {
        // With Bluetooth off at boot no scan starts; the second boot, with Bluetooth on, starts
        // one.
        shadowOf(adapter).setEnabled(false);
        boot();
        assertFalse(scanning());

        shadowOf(adapter).setEnabled(true);
        boot();
        assertTrue(scanning());
    }

    @Test
    public void bluetoothSwitchedOnStartsTheScanAndOffStopsIt() {
        bluetooth(true);
        assertTrue(scanning());

        // Switching off stops the scan, and BLEService stops itself, so run() has already
        // destroyed it.
        bluetooth(false);
        assertFalse(scanning());
        assertNull(services.get(BLEService.class.getName()));
    }

    @Test
    public void theNotificationsButtonsAreHeardFromThisAppAlone() {
        logInAndLeave("anna", "anna1234");
        timeOfDay(12, 0);
        boot();
        // Android 14 refuses an app that targets it a receiver of its own actions that other apps
        // may send to; Robolectric checks this when asked
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The check is switched on only around the sighting, which is when the notification
        // service registers its receiver; the finally keeps later tests unchecked even if the
        // sighting throws.
        try {
            seeBeacon();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // A notification was posted, so registering the receiver under the check did not throw.
        assertTrue(shadowOf(services.get(NOTIFICATION).get()).getLastForegroundNotification() != null);
    }

    @Test
    public void theAlarmForTheNextDayStartsTheScan() {
        notificationAtNoon();
        // The first alarm is the one the noon sighting set for the next day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // tomorrow is computed in the same shifted zone as the trigger, so the days match even
        // across a month or year end.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        // Firing the alarm sends its pending intent; run() then lets the receiver start BLEService
        // again.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        run();
        assertTrue(scanning());
    }
}
