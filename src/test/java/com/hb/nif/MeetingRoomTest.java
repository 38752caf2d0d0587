/*
 * Exercises the meeting-room features of a non-local login through Robolectric: finding a free
 * room at a chosen time, booking one with invitees, listing and filtering the user's own bookings,
 * cancelling, and answering invitations both in the app and from a notification. Many tests first
 * create meetings straight at the backend with book(), which posts the form and returns the new
 * appointment id, and then log in and drive the screens. Results are read from the views and from
 * StandIn.records("meetings"), which meeting() searches by id. Screens fill in step by step, so
 * the helpers wait through AppRun.waitFor on conditions such as rooms() or booking(), which stay
 * null or false until the data is shown. Every test of the class shares the one backend started in
 * startBackend, and the bookings made here never overlap within a room.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.StandInServer;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.model.MeetingContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hb.nif.meetingroom.MeetingBookingNotificationService;
import com.hb.nif.meetingroom.MeetingFixFragment;
import com.hb.nif.meetingroom.MeetingRoomFragment;

import kankan.wheel.widget.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.server.StandIn;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The meeting-room screens of a company (Exchange) account, against the stand-in backend and Exchange. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest {

    /**
     * A yyyy-MM-dd string from LocalDate.toString, fixed when the class loads; book() appends a
     * time to it, and then ":00" for the seconds.
     */
    private static final String TODAY = day(0);

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    /** Anna works at the head office (rooms Øst and Vest), whatever location other tests chose for her. */
    @Before
    public void annaAtTheHeadOffice() {
        // A plain GET to the backend before each test. Asserting the success flag stops the test
        // here if the location change is refused, instead of later on an unexpected room list.
        assertTrue(WSUtils.get(StandInServer.BASE_URL + "location_update?user_id=1&location_id=1").contains("\"success\":\"1\""));
    }

    @Test
    public void aFreeRoomIsFoundAtTheChosenTime() {
        // Three bookings for tomorrow, made as another user before login so that the room list
        // loads with them: room 1 from 09:00 to 10:00, and room 2 from 11:00 to 12:00 and from
        // 14:00 to 15:00.
        book("carla", "carla1234", "1", day(1) + " 09:00", day(1) + " 10:00", "Budget", "");
        book("carla", "carla1234", "2", day(1) + " 14:00", day(1) + " 15:00", "Salg", "");
        book("carla", "carla1234", "2", day(1) + " 11:00", day(1) + " 12:00", "Indkøb", "");
        HomeActivity home = AppRun.login("anna", "anna1234", false);
        AppRun.clickMenu(home, home.getString(R.string.meeting_rooms_title));

        // Turns the wheels one day ahead, nine hour steps and one quarter step from the first time
        // offered; the next assertion shows that this lands on 09:15.
        chooseTime(home, 1, 9, 1);

        assertEquals(shown(1) + " - Kl. 09:15", text(home, R.id.txtTime));
        // At 09:15, room 1's 09:00 booking keeps Øst taken until 10:00. Vest is free until its
        // next booking at 11:00, the earlier of room 2's two bookings.
        assertRooms(home, "Ledig: Mødelokale Vest: Ledig til: 11:00", "Opptatt: Mødelokale Øst: Unavavaible until: 10:00");

        screen(home).getView().findViewById(R.id.txtLocation).performClick();
        // Item 1 of the location dialog is the second location. Its only room has no bookings, so
        // it stays free until the end of the day at 23:59.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Lageret", text(home, R.id.txtLocation));
        assertRooms(home, "Ledig: Lagerets mødelokale: Ledig til: 23:59");
    }

    @Test
    public void aRoomIsBookedWithASubjectAndInviteesFoundBySearch() {
        // Registers DeviceContacts as the contacts provider, so the person search can return a
        // contact from the device alongside the backend's people.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        HomeActivity home = AppRun.login("anna", "anna1234", false);
        AppRun.clickMenu(home, home.getString(R.string.meeting_rooms_title));
        // Two days ahead at 09:00, a day that none of the bookings made with book() touches, so
        // row 0 is free until 23:59.
        chooseTime(home, 2, 9, 0);
        MeetingFixFragment booking = openRoom(home, 0);
        assertEquals("Mødelokale Øst", text(home, R.id.txtRoomName));
        assertEquals(shown(2) + " - Kl. 09:00", text(home, R.id.txtTime));
        assertEquals("Ledig til: 23:59", text(home, R.id.txtRoomAvailability));

        View panel = booking.getView();
        panel.findViewById(R.id.relPersonerTab).performClick();
        // Both results match the search text: the first comes from the backend and the second from
        // DeviceContacts.
        ListView found = search(panel, "Erik");
        assertEquals(Arrays.asList("Erik Lund", "Erika Nabo"), names(found));
        // Tapping a result moves it into the selected list. Searching again leaves it out of the
        // results, as the repeated search below checks.
        found.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Erik Lund"), names(found));
        assertEquals(Arrays.asList("Erika Nabo"), names((ListView) panel.findViewById(R.id.listViewSelectedPersoner)));
        assertEquals(Arrays.asList("Erik Lund"), names(search(panel, "Erik")));
        found.performItemClick(null, 0, 0);
        // Saving closes the person panel, and the tab title then counts the two selected people.
        panel.findViewById(R.id.txtGem).performClick();
        assertEquals("Personer(2)", text(home, R.id.txtPersoner));

        ((EditText) panel.findViewById(R.id.edtSubject)).setText("Kvartalsm\u00f8de");
        // Books the room with the subject typed above; success is reported in a dialog whose OK
        // button is pressed next.
        panel.findViewById(R.id.txtBookRoom).performClick();
        assertEquals("Appointment created successfully.", AppRun.alertMessage());
        // Dismissing the success dialog returns to the room list, which now includes the new
        // booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

        assertTrue(screen(home) instanceof MeetingRoomFragment);
        // Øst is taken only until 09:15 because a booking made without choosing an end lasts one
        // quarter, as the stored record's 09:00:00 to 09:15:00 below confirms.
        assertRooms(home, "Ledig: Mødelokale Vest: Ledig til: 23:59", "Opptatt: Mødelokale Øst: Unavavaible until: 09:15");
        // The stored record holds the typed subject, a fixed description that the app adds, and
        // the start and end with seconds.
        assertTrue(StandIn.records("meetings"), StandIn.records("meetings").contains("\"vSubject\":\"Kvartalsm\u00f8de\",\"vDescription\":\"From Northwind Android\",\"vStart\":\""
                + day(2) + " 09:00:00\",\"vEnd\":\"" + day(2) + " 09:15:00\""));
    }

    @Test
    public void aBookingWithoutASubjectAsksForOne() {
        HomeActivity home = AppRun.login("bjorn", "bjorn1234", false);
        AppRun.clickMenu(home, home.getString(R.string.meeting_rooms_title));
        AppRun.waitFor(() -> rooms(home));
        // Books without typing a subject; the app answers with a toast rather than an alert.
        openRoom(home, 0).getView().findViewById(R.id.txtBookRoom).performClick();

        assertEquals(home.getString(R.string.please_enter_meeting_subject), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myBookingsAreListedAndFiltered() {
        // Two bookings today by the user who then logs in, in different rooms: room 1 from 07:00
        // to 07:30 and room 2 from 07:30 to 08:15.
        book("anna", "anna1234", "1", TODAY + " 07:00", TODAY + " 07:30", "Morgenm\u00f8de", "");
        book("anna", "anna1234", "2", TODAY + " 07:30", TODAY + " 08:15", "Stand-up", "");
        HomeActivity home = AppRun.login("anna", "anna1234", false);
        AppRun.clickMenu(home, home.getString(R.string.my_meetings_title));

        View row = AppRun.waitFor(() -> booking(home, "Stand-up"));
        // The row shows the start time with the date, the subject, and the length in minutes:
        // 07:30 to 08:15 gives 45.
        assertEquals(Arrays.asList("07:30 | " + shown(0), "Stand-up", "45 mins."), Arrays.asList(text(row, R.id.txtMeetingStartTime),
                text(row, R.id.txtMeetingRoomSubject), text(row, R.id.txtMeetingDuration)));
        assertNotNull(booking(home, "Morgenm\u00f8de"));

        View filter = screen(home).getView();
        // The filter icon opens the filter panel; the second tap on it closes the panel and
        // applies the choice.
        filter.findViewById(R.id.imgFilter).performClick();
        LinearLayout roomRows = (LinearLayout) filter.findViewById(R.id.lnrArea);
        AppRun.waitFor(() -> roomRows.getChildCount() == 2);
        // Row 1 of the two room rows is Vest, so the room 1 booking drops out of the list while
        // the room 2 booking stays.
        roomRows.getChildAt(1).performClick();
        filter.findViewById(R.id.imgFilter).performClick();
        AppRun.waitFor(() -> booking(home, "Morgenm\u00f8de") == null);
        assertNotNull(booking(home, "Stand-up"));
        assertTrue(text(filter, R.id.txtFilter), text(filter, R.id.txtFilter).startsWith("Hovedkontoret / Mødelokale Vest / "));

        filter.findViewById(R.id.imgFilter).performClick();
        LinearLayout monthRows = (LinearLayout) filter.findViewById(R.id.lnrMonth);
        // getMonthValue() runs from 1 to 12, so % 12 picks the row whose index equals the month's
        // number, or index 0 in December. Today's booking is expected to vanish once that row is
        // chosen.
        monthRows.getChildAt(LocalDate.now().getMonthValue() % 12).performClick();
        filter.findViewById(R.id.imgFilter).performClick();
        AppRun.waitFor(() -> booking(home, "Stand-up") == null);
    }

    @Test
    public void theOwnerCancelsAMeeting() {
        // book() returns the appointment id, which is used at the end to look up the stored
        // record.
        String id = book("anna", "anna1234", "1", TODAY + " 08:00", TODAY + " 08:30", "Aflyses", "");
        HomeActivity home = AppRun.login("anna", "anna1234", false);
        AppRun.clickMenu(home, home.getString(R.string.my_meetings_title));
        View row = AppRun.waitFor(() -> booking(home, "Aflyses"));
        // The owner's row shows delete but hides accept.
        assertEquals(View.GONE, row.findViewById(R.id.txtAcceptMeeting).getVisibility());

        row.findViewById(R.id.txtDeleteMeeting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Er du sikker på at du vil slette møtet \"Aflyses\"?", alert().getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits for the confirmation alert and then for the row to leave the list. The stored
        // record is kept, with its status set to Cancelled.
        AppRun.waitFor(() -> "Mødet er aflyst".equals(String.valueOf(alert().getMessage())));
        AppRun.waitFor(() -> booking(home, "Aflyses") == null);
        assertTrue(meeting(id).contains("\"eStatus\":\"Cancelled\""));
    }

    @Test
    public void anInviteeAcceptsOneInvitationAndRejectsAnother() {
        // Booked by another user with the logged-in user's address as a required attendee, so both
        // meetings reach that user's list as invitations.
        String accepted = book("bjorn", "bjorn1234", "2", TODAY + " 09:00", TODAY + " 09:30", "Lagerm\u00f8de", "anna@mail.example");
        String rejected = book("bjorn", "bjorn1234", "2", TODAY + " 10:00", TODAY + " 10:30", "Inventur", "anna@mail.example");
        HomeActivity home = AppRun.login("anna", "anna1234", false);
        AppRun.clickMenu(home, home.getString(R.string.my_meetings_title));
        View row = AppRun.waitFor(() -> booking(home, "Lagerm\u00f8de"));
        // An invitee's row hides delete, the reverse of the owner's row.
        assertEquals(View.GONE, row.findViewById(R.id.txtDeleteMeeting).getVisibility());

        row.findViewById(R.id.txtAcceptMeeting).performClick();
        AppRun.waitFor(() -> "Mødet er accepteret".equals(String.valueOf(alert().getMessage())));
        booking(home, "Inventur").findViewById(R.id.txtRejectMeeting).performClick();
        AppRun.waitFor(() -> "Mødet er afvist".equals(String.valueOf(alert().getMessage())));
        // Each answer is stored per attendee, keyed by e-mail address, as Accept or Reject.
        assertTrue(meeting(accepted).contains("\"anna@mail.example\":\"Accept\""));
        assertTrue(meeting(rejected).contains("\"anna@mail.example\":\"Reject\""));
    }

    @Test
    public void anInvitationIsAnsweredInTheAppAndFromTheNotification() {
        String first = book("bjorn", "bjorn1234", "1", TODAY + " 11:00", TODAY + " 11:30", "Salgsm\u00f8de", "anna@mail.example");
        String second = book("bjorn", "bjorn1234", "1", TODAY + " 12:00", TODAY + " 12:30", "Frokostm\u00f8de", "anna@mail.example");
        HomeActivity home = AppRun.login("anna", "anna1234", false);

        // in front: HomeActivity asks
        new GcmBroadcastReceiver().onReceive(home, invitation(first));
        shadowOf(Looper.getMainLooper()).idle();
        // A push that arrives while HomeActivity is in front is answered by an alert in the
        // activity, carrying the push's message.
        assertEquals("Bjørn Olsen har inviteret dig til et møde", alert().getMessage().toString());
        // The negative button rejects the invitation. The record changes through the backend, so
        // the test waits for the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor(() -> meeting(first).contains("\"anna@mail.example\":\"Reject\""));

        // behind other apps: the notification asks
        home.onPause();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the next started service read below is the one the push starts.
        shadowOf(app).clearStartedServices(); // Home's canteen scan
        new GcmBroadcastReceiver().onReceive(app, invitation(second));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MeetingBookingNotificationService.class.getName(), start.getComponent().getClassName());
        // Creates the service from the intent the receiver sent and delivers one start command,
        // after which the service holds a foreground notification.
        MeetingBookingNotificationService service = Robolectric.buildService(MeetingBookingNotificationService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the expanded layout from its RemoteViews so that its accept button can be
        // clicked like an ordinary view.
        View shown = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.accept), text(shown, R.id.txtYes));
        shown.findViewById(R.id.txtYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppRun.waitFor(() -> meeting(second).contains("\"anna@mail.example\":\"Accept\""));
        // Answering from the notification also opens SplashActivity, with an extra that marks
        // where it came from.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Meeting Booking", opened.getStringExtra("FROM_NOTIFICATION"));
    }

    // ---- helpers

    private static String day(int ahead) {
        return LocalDate.now().plusDays(ahead).toString();
    }

    private static String shown(int daysAhead) {
        // The date as the screens show it: day, month and two-digit year joined by dashes.
        return LocalDate.now().plusDays(daysAhead).format(DateTimeFormatter.ofPattern("dd-MM-yy"));
    }

    private static Fragment screen(HomeActivity home) {
        // The fragment currently in the activity's container, which changes as screens are opened.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(HomeActivity home, int id) {
        return text(screen(home).getView(), id);
    }

    /** The room rows once their states are in: "header: name: state", the header only where one shows. */
    private static List<String> rooms(HomeActivity home) {
        ListView list = (ListView) screen(home).getView().findViewById(R.id.listView1);
        // Returns null while there is no adapter or the loading layout is showing, so
        // AppRun.waitFor keeps polling.
        if (list.getAdapter() == null || screen(home).getView().findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, whatever
            // is currently on screen.
            View row = list.getAdapter().getView(i, null, list);
            String state = ((TextView) row.findViewById(R.id.txtRoomAvailableTimeStatus)).getText().toString();
            View header = row.findViewById(R.id.relHeader);
            rows.add((header.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.txtStatusTitle)).getText() + ": " : "")
                    + ((TextView) row.findViewById(R.id.txtRoomName)).getText() + ": " + state);
        }
        // A row whose state text is still empty ends in ": ", so the list counts as ready only
        // when every row has its state. An empty list also counts as not ready.
        return rows.isEmpty() || rows.stream().anyMatch(r -> r.endsWith(": ")) ? null : rows;
    }

    /** Waits for the room list to show these rows (the list is filled in steps). */
    private static void assertRooms(HomeActivity home, String... expected) {
        // Holds the latest rendering at index 0, so that after a timeout the assertion below
        // compares the expected rows with the last list seen instead of reporting a bare timeout.
        List<String> last = new ArrayList<>();
        try {
            AppRun.waitFor(() -> {
                last.add(0, String.valueOf(rooms(home)));
                return Arrays.asList(expected).toString().equals(last.get(0));
            });
        } catch (AssertionError e) {
            // Reached when AppRun.waitFor gives up with an AssertionError. String.valueOf has
            // turned a null list into "null".
            assertEquals(Arrays.asList(expected).toString(), last.get(0));
        }
    }

    /** Opens the screen's time wheels and turns them: days ahead, then hours and quarters on from the first offered; waits for that time's rooms. */
    private static void chooseTime(HomeActivity home, int days, int hours, int quarters) {
        // Waits for a loaded list so the click lands on a ready screen, and waits again after Set
        // for the rooms at the chosen time.
        AppRun.waitFor(() -> rooms(home));
        screen(home).getView().findViewById(R.id.txtTime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels need a height before turn() can work out its drag distances.
        AppRun.waitFor(() -> dialog.findViewById(R.id.day).getHeight() > 0);
        turn((WheelView) dialog.findViewById(R.id.day), days);
        turn((WheelView) dialog.findViewById(R.id.hour), hours);
        turn((WheelView) dialog.findViewById(R.id.minute), quarters);
        dialog.findViewById(R.id.set).performClick();
        AppRun.waitFor(() -> rooms(home));
    }

    /** Drags the wheel up by the given number of items. */
    private static void turn(WheelView wheel, int items) {
        // Treats the wheel as five items high. With a height of 500, step is 100 and y starts at
        // 250, so turning 3 items drags up to y = -50.
        float step = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at the same x, 10 ms apart, make up one drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - items * step, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ShadowAlertDialog alert() {
        // Waits until any AlertDialog has been shown, then returns its shadow for reading the
        // message and buttons.
        return shadowOf(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** The row of "Mine møter" that shows the meeting with this subject, or null. */
    private static View booking(HomeActivity home, String subject) {
        ListView list = (ListView) screen(home).getView().findViewById(R.id.listView1);
        // The loop condition checks visibility and adapter on every round, so a hidden or empty
        // list yields null.
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (subject.equals(text(row, R.id.txtMeetingRoomSubject))) {
                return row;
            }
        }
        return null;
    }

    /** The push of a meeting invitation, as GCM hands it to the app. */
    private static Intent invitation(String appointmentId) {
        // The receive action plus the extras the app reads: the message shown to the user, the
        // attendee id and the appointment to answer.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "Bjørn Olsen har inviteret dig til et møde");
        push.putExtra("attendee_id", "1");
        push.putExtra("appointment_id", appointmentId);
        return push;
    }

    /** The meeting as the stand-in keeps it, as JSON. */
    private static String meeting(String id) {
        // The records form a JSON array and ids are compared as strings. An unknown id gives "",
        // on which the callers' contains checks fail.
        for (JsonElement m : JsonParser.parseString(StandIn.records("meetings")).getAsJsonArray()) {
            if (id.equals(m.getAsJsonObject().get("iRoomAppointmentId").getAsString())) {
                return m.toString();
            }
        }
        return "";
    }

    /** Opens the room of the list's row on the booking screen, once it has the room's bookings. */
    private static MeetingFixFragment openRoom(HomeActivity home, int row) {
        ListView list = (ListView) screen(home).getView().findViewById(R.id.listView1);
        // Clicks by position with no row view. Idling runs the fragment transaction, so the
        // booking screen is in the container before it is cast.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        MeetingFixFragment booking = (MeetingFixFragment) screen(home);
        // The screen is ready once loading is hidden and the room's availability text is filled
        // in.
        AppRun.waitFor(() -> booking.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE
                && !text(home, R.id.txtRoomAvailability).isEmpty());
        return booking;
    }

    /** Searches the person panel for the text and returns the result list once filled. */
    private static ListView search(View panel, String text) {
        EditText edtSearch = (EditText) panel.findViewById(R.id.edtSearch);
        edtSearch.setText(text);
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) panel.findViewById(R.id.listViewSearchedList);
        // The search installs a new adapter, so waiting for a different adapter instance keeps the
        // previous results from being read.
        ListAdapter before = found.getAdapter();
        AppRun.waitFor(() -> found.getAdapter() != before && panel.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return found;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Backend people and device contacts both come back as MeetingContact items.
            names.add(((MeetingContact) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The phone's contacts: one person with an e-mail address, and no phone numbers. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts query returns one contact id, which the app then passes as the first
            // selection argument of the e-mail query.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
                people.addRow(new Object[] {"7"});
                return people;
            }
            MatrixCursor data = new MatrixCursor(new String[] {Email.DISPLAY_NAME, Email.DATA, Phone.DISPLAY_NAME});
            // Only the e-mail query for that id gets a row. Any other query, the phone lookup
            // included, gets the columns with no rows.
            if (uri.equals(Email.CONTENT_URI) && "7".equals(args[0])) {
                data.addRow(new Object[] {"Erika Nabo", "erika@home.example", "Erika Nabo"});
            }
            return data;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A meeting booked straight at the backend, as another user's app would book it. */
    private static String book(String user, String password, String roomId, String start, String end, String subject, String attendees) {
        List<NameValuePair> form = new ArrayList<>();
        for (String[] p : new String[][] {{"username", user}, {"password", password}, {"room_id", roomId}, {"start_time", start + ":00"},
                {"end_time", end + ":00"}, {"subject", subject}, {"required_attendees", attendees}, {"sensitivity", "Normal"}}) {
            // Start and end get ":00" appended so the backend receives seconds: a time of 09:00 is
            // sent as 09:00:00.
            form.add(new BasicNameValuePair(p[0], p[1]));
        }
        // The meeting endpoint is reached by replacing "user/" in the base URL with the meeting
        // path.
        String reply = WSUtils.post(StandInServer.BASE_URL.replace("user/", "officeMeeting/createMeeting"), form);
        assertTrue(reply, reply.contains("Appointment created successfully."));
        // Keeps the digits that follow iRoomAppointmentId, quoted or not. If the key is missing,
        // the reply comes back unchanged.
        return reply.replaceAll(".*\"iRoomAppointmentId\":\"?(\\d+).*", "$1");
    }
}
