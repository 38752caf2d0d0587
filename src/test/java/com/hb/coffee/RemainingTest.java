/*
 * Robolectric tests that drive app calls against the local HTTP server StandInServer starts, plus
 * a location database check and a back-stack screen check. setUp points WSUtils.BASE_URL and the
 * nif.meeting.server property at that server before each test, so the server calls below go there.
 * The order and appointment tests call logInAndSync first, because they read the synced catalogue
 * and the user id and token it leaves on the shared Coffee application. Each test builds fresh
 * activities but works on that one application object, so settings such as the base company id
 * carry from step to step.
 */
package com.hb.coffee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hb.coffee.db.DatabaseManager;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.Appointments;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Room;
import com.hb.coffee.server.CopenhagenTowersServer;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.server.WoodenSpoonServer;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.FragmentBackStackModifyActivity;
import com.hb.nif.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * What no menu screen reaches: the location database SplashActivity sets up, the calls only the
 * site servers make (against the stand-in) and the back stack demo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemainingTest {

    /**
     * The Robolectric application object; login, sync and ordering calls read and write their
     * session state on it.
     */
    private Coffee coffee;
    /**
     * A bare activity that only serves as the Context or Activity argument that several server
     * calls need.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before any server call: it starts the local server once per JVM and returns the
        // base URL that is put in WSUtils.BASE_URL.
        WSUtils.BASE_URL = StandInServer.start();
        // CopenhagenTowersServer's fixed meeting server is the stand-in here
        System.setProperty("nif.meeting.server", "http://127.0.0.1:8089/");
        // The cast holds only if Robolectric runs with Coffee as the application class; otherwise
        // every test fails here with a ClassCastException.
        coffee = (Coffee) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Maps each item to a string and keeps list order, so an assertion can compare a whole list
     * through its toString, e.g. "[Havnen]".
     */
    private static <T> List<String> names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by clicks and fragment transactions
     * is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // as the site apps log in a local account and sync (LoginActivity)
    private void logInAndSync(String user, String password) {
        // Order matters: the token and the pre-login data are set before localLogin, and the app
        // source and base company are set before syncData.
        coffee.setToken("token-" + user);
        NIFServer.preUserData("lat=0.0&long=0.0", coffee);
        coffee.setAppFrom("Other");
        coffee.setBaseCompanyId("1");
        assertTrue(NIFServer.localLogin(user, password, coffee, "token-" + user, "NORMAL"));
        // syncData returns the raw response; a first JSON object whose success field is "1" counts
        // as a successful sync.
        assertTrue(NIFServer.syncData(coffee, activity, true).startsWith("[{\"success\":\"1\""));
    }

    @Test
    public void theLocationDatabaseStoresReadsUpdatesAndDeletes() throws Exception {
        // the manager lives as long as the process: start without one, as a new process does
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        // The static field is private, so reflection opens it; once it is null, the instance read
        // below is whatever SplashActivity's startup sets up.
        instance.setAccessible(true);
        instance.set(null, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At most 100 rounds, each with 100 ms of looper time and 20 ms of real sleep (10 s
        // simulated, 2 s real in all), stopping once SplashActivity starts its next activity; the
        // real sleep gives background work time to finish.
        for (int i = 0; i < 100 && shadowOf(splash).getNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        DatabaseManager db = DatabaseManager.getInstance();

        // One location with two areas; only the first area has an id and a pick-up time, and that
        // pick-up time points back at its area, so the stored row can be read back with the area's
        // name.
        Area canteen = new Area();
        canteen.setId("71");
        canteen.setName("Kantine");
        PickUpTime lunch = new PickUpTime();
        lunch.setOpeningTime("11:00");
        lunch.setArea(canteen);
        canteen.setPickUpTimes(Collections.singletonList(lunch));
        Area bar = new Area();
        bar.setName("Kaffebar");
        bar.setPickUpTimes(new ArrayList<PickUpTime>());
        Location harbour = new Location();
        harbour.setId("7");
        harbour.setLocation("Havnen");
        harbour.setCity("Aarhus");
        harbour.setAreas(Arrays.asList(canteen, bar));
        db.addLocation(harbour);

        assertEquals("[Havnen]", names(db.getAllLocations(), Location::getLocation).toString());
        assertEquals("[Kantine, Kaffebar]", names(db.getAllAreas(), Area::getName).toString());
        PickUpTime stored = db.getAllPickUpTimes().get(0);
        assertEquals("11:00", stored.getOpeningTime());
        assertEquals("Kantine", stored.getArea().getName());

        // updateLocation is given the same object with a changed city; the first location read
        // back must carry the new value.
        harbour.setCity("Aarhus C");
        db.updateLocation(harbour);
        assertEquals("Aarhus C", db.getAllLocations().get(0).getCity());

        db.deleteLocation(1); // the row key of the first location of a new database
        // Row key 1 fits only because the database started empty in this test.
        assertTrue(db.getAllLocations().isEmpty());
        assertEquals(2, db.getAllAreas().size()); // only the location row goes
    }

    @Test
    public void copenhagenTowersOpensTheCanteenGateForTodaysOrderThenItIsPickedUp() {
        // Login and sync come first so that fetchProduct finds the synced product "202" in the
        // local database.
        logInAndSync("carla", "carla1234");
        MyBulkSQLiteHelper db = coffee.getMySQLiteHelper(activity);
        Product americano = db.fetchProduct("202");
        americano.setOrderCount(1);
        // Reserves one unit before ordering, as the app does; placeOrder then works from the
        // current area and the one-item cart set on the application.
        NIFServer.freezeStock(coffee.getUserId_2(), coffee, americano, 1);
        coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(americano.getAreaId()));
        coffee.setCurrentAreaUniqOrderList(Collections.singletonList(americano));
        OrderHistory order = NIFServer.placeOrder(coffee, "-", "007|Lønnsfradrag", "Lønnsfradrag", "-", "0", "-",
                americano.getTotalPrice(), "0", "captured");
        // This order-line id is what the gate check must report.
        String line = order.getOrderedProducts().get(0).getOrderProductId();

        // The gate check returns order-line ids joined by commas, e.g. "12,15" splits to [12, 15];
        // the assertion message shows the whole string if the new line is missing.
        String gate = CopenhagenTowersServer.checkCanteenGateOpen(coffee);
        assertTrue(gate, Arrays.asList(gate.split(",")).contains(line));
        // pickupOrder gets the id string exactly as the gate check returned it.
        assertTrue(CopenhagenTowersServer.pickupOrder(coffee, gate));

        assertEquals("", CopenhagenTowersServer.checkCanteenGateOpen(coffee)); // nothing left to pick up
        // The order is looked up by its code, because the history can also hold orders placed by
        // other tests.
        OrderHistory inHistory = NIFServer.getOrderHistory(coffee, activity).stream()
                .filter(o -> o.getOrderCode().equals(order.getOrderCode())).findFirst().get();
        assertEquals("Picked", inHistory.getOrderedProducts().get(0).getOrderStatus());
    }

    @Test
    public void copenhagenTowersListsMyAppointments() throws Exception {
        logInAndSync("anna", "anna1234");
        // getRoomList returns a JSON array; its first room, read through the keys iRoomId, vName
        // and vEmailAddress, is the one booked.
        JSONObject east = new JSONArray(NIFServer.getRoomList(coffee, "", "1", "")).getJSONObject(0);
        Room room = new Room();
        room.setId(east.getString("iRoomId"));
        room.setName(east.getString("vName"));
        room.setEmail(east.getString("vEmailAddress"));
        // The ISO date (year-month-day) is joined with 05:10 and 05:40 to give the start and end
        // strings, a 30-minute slot.
        String day = LocalDate.now().toString();
        // booked by the company's booking account with anna invited; only that organizer may cancel, so no other test uses this slot
        String booked = new JSONArray(CopenhagenTowersServer.bookMeetingRoom(coffee, room, day + " 05:10", day + " 05:40",
                "Tavlemøde", "Budget", false, "1", "", "")).getJSONObject(0).getString("iRoomAppointmentId");

        // base company 1 asks for anna's own e-mail, 2 for the booking mailbox
        for (String baseCompany : new String[] {"1", "2"}) {
            // Set on the shared application before each fetch; the booking is found by the id
            // bookMeetingRoom returned, since the list may hold other appointments.
            coffee.setBaseCompanyId(baseCompany);
            Appointments mine = CopenhagenTowersServer.getMyAppointments(coffee, activity).stream()
                    .filter(a -> booked.equals(a.roomAppointmentId)).findFirst().get();
            assertEquals("Mødelokale Øst", mine.name);
            assertEquals("Budget", mine.subject);
            // 30 is the number of minutes between 05:10 and 05:40.
            assertEquals("30", mine.meatingDuration);
        }
    }

    @Test
    public void woodenSpoonReadsThePreLoginDataNested() {
        // Sends the pre-login request with a latitude and longitude query; the parsed companies
        // and the vending API base end up on the application.
        WoodenSpoonServer.preUserData("lat=55.73&long=12.58", coffee);

        assertEquals("[NIF, Other]", names(coffee.getExchangeCompanyInfoList(), ExchangeCompanyInfo::getCompanyName).toString());
        assertEquals("http://127.0.0.1:8089/vending/", coffee.getAutomateBaseApi());
    }

    // the text of the fragment the frame shows (support-v4 wraps a fragment's view in a frame)
    private static String shown(ViewGroup frame) {
        // Assumes that the fragment's root is a ViewGroup whose first child is a TextView; any
        // other layout throws a ClassCastException.
        return ((TextView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void theBackStackDemoRemovesOneEntryAndBackStillShowsTheOneBelow() {
        // The demo removes a random entry, so the test repeats with up to 40 fresh screens until
        // it has seen both outcomes: the top entry popped, and an entry below it cut out.
        boolean topPopped = false, entryCut = false;
        for (int round = 0; round < 40 && !(topPopped && entryCut); round++) {
            FragmentBackStackModifyActivity demo = Robolectric.buildActivity(FragmentBackStackModifyActivity.class).setup().get();
            ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
            // The checks below assume that three adds give back-stack entries named 0, 1 and 2.
            for (int i = 0; i < 3; i++) {
                buttons.getChildAt(0).performClick(); // "Add new Fragment"
                idle();
            }
            FragmentManager fm = demo.getSupportFragmentManager();
            // One random removal: either popBackStack drops entry 2 and leaves 1 on top, or entry
            // 0 or 1 is removed and 2 stays on top; the toast text tells which one happened.
            buttons.getChildAt(1).performClick(); // "Remove random from backstack"
            idle();

            assertEquals(2, fm.getBackStackEntryCount());
            String below = fm.getBackStackEntryAt(0).getName(), top = fm.getBackStackEntryAt(1).getName();
            String toast = ShadowToast.getTextOfLatestToast();
            boolean popped = "1".equals(top) && "popBackStack of FramentManager invoked".equals(toast);
            boolean cut = "2".equals(top) && toast.matches("Fragment with index [01] removed from back stack");
            assertTrue(toast, popped || cut);
            topPopped |= popped;
            entryCut |= cut;
            // The third child of the button layout is the frame that shows the current fragment.
            ViewGroup frame = (ViewGroup) buttons.getChildAt(2);
            // The frame shows the fragment of the top entry, whose text starts with its name and a
            // colon, e.g. "2: ".
            assertTrue(shown(frame).startsWith(top + ": "));
            // Back must pop to the lower remaining entry, so the frame then shows the fragment
            // named by below.
            demo.onBackPressed();
            idle();
            assertTrue(shown(frame).startsWith(below + ": "));
        }
        // Fails if 40 rounds never produced both outcomes.
        assertTrue("both the pop and the cut from the middle ran", topPopped && entryCut);
    }
}
