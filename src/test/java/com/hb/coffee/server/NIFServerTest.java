package com.hb.coffee.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.hb.coffee.StandInServer;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Room;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The server calls the app's jobs make, through NIFServer -> WSUtils -> WSParser against the running
 * stand-in. Its data lives as long as the JVM, so each test uses its own user, product, room or socket.
 */
@RunWith(RobolectricTestRunner.class)
public class NIFServerTest {

    private static final String EPAY = "https://ssl.ditonlinebetalingssystem.dk/remote/";

    private Coffee coffee;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        WSUtils.BASE_URL = StandInServer.start();
        coffee = (Coffee) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MyBulkSQLiteHelper db() {
        return coffee.getMySQLiteHelper(activity);
    }

    // as LoginActivity does for a local account, without the sync
    private void logIn(String user, String password) {
        coffee.setToken("token-" + user);
        NIFServer.preUserData("lat=0.0&long=0.0", coffee);
        coffee.setAppFrom("Other");
        assertTrue(NIFServer.localLogin(user, password, coffee, "token-" + user, "NORMAL"));
    }

    private void logInAndSync(String user, String password) {
        logIn(user, password);
        assertTrue(NIFServer.syncData(coffee, activity, true).startsWith("[{\"success\":\"1\""));
    }

    // ProductDetailFragment reserves the units, OrderFragment orders the cart with a payment method
    private OrderHistory reserveAndOrder(Product product, int count) {
        product.setOrderCount(count);
        List<Product> reserved = NIFServer.freezeStock(coffee.getUserId_2(), coffee, product, count);
        assertTrue(coffee.isSuccess());
        assertEquals("", reserved.get(0).getIssue());
        coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(product.getAreaId()));
        coffee.setCurrentAreaUniqOrderList(Collections.singletonList(product));
        return NIFServer.placeOrder(coffee, "-", "007|Lønnsfradrag", "Lønnsfradrag", "-", "0", "-",
                product.getTotalPrice(), "0", "captured");
    }

    @Test
    public void logInChecksThePasswordAndFillsInTheUser() {
        // an Exchange account: EWS checks the password over NTLM, then appEntryPoint announces the user
        coffee.setToken("token-bjorn");
        assertFalse(NIFServer.exchangeLogin("bjorn", "wrong", coffee, false, false));
        assertTrue(NIFServer.exchangeLogin("bjorn", "bjorn1234", coffee, false, false));
        assertTrue(NIFServer.appEntryPoint("", coffee, new double[] {59.9, 10.75}, "OWA"));
        assertEquals("2", coffee.getUserId_2());
        assertEquals("Bjørn Olsen", coffee.getName());
        assertEquals("Lageret", coffee.getLocation());

        // a local account: the backend checks the password itself
        assertFalse(NIFServer.localLogin("anna", "wrong", coffee, "token-anna", "NORMAL"));
        assertEquals("Forkert brugernavn eller adgangskode", coffee.getMessage());
        assertTrue(NIFServer.localLogin("anna", "anna1234", coffee, "token-anna", "NORMAL"));
        assertEquals("1", coffee.getUserId_2());
        assertEquals("Anna Hansen", coffee.getName());
        assertEquals("Hovedkontoret", coffee.getLocation());
    }

    private static <T> List<String> names(List<T> items, Function<T, String> name) {
        return items.stream().map(name).collect(Collectors.toList());
    }

    @Test
    public void syncStoresTheLocationsAreasCatalogueAndPaymentMethods() {
        logIn("anna", "anna1234");
        assertTrue(NIFServer.syncData(coffee, activity, true).startsWith("[{\"success\":\"1\""));
        assertEquals("[Hovedkontoret, Lageret]", names(coffee.getLocations(), Location::getLocation).toString());
        assertEquals("[Kantine, Kaffebar, Automater, Meeting Room, Ladestander]", names(coffee.getAreas(), Area::getName).toString());
        assertEquals("[Caffe latte, Americano]", names(db().fetchProducts("21"), Product::getName).toString());
        assertTrue(names(db().fetchPaymentMethods(), PaymentMethod::getTitle).containsAll(Arrays.asList("Lønnsfradrag", "Avdeling")));
        assertEquals("[Frokostordning, Kaffeabonnement]", names(db().fetchSubscriptions("1"), Subscription::getName).toString());
    }

    @Test
    public void reservedStockIsOrderedWithTheChosenOption() {
        logInAndSync("anna", "anna1234");
        // 5 of the 3 in stock are refused
        assertEquals("stock", NIFServer.freezeStock(coffee.getUserId_2(), coffee, db().fetchProduct("102"), 5).get(0).getIssue());

        Product latte = db().fetchProduct("201");
        latte.setSelectedOptions("21");
        latte.setSelectedOptionNames("Ekstra shot");
        latte.setSelectedOptionsPrices("6.00");
        OrderHistory order = reserveAndOrder(latte, 2);

        assertEquals("1", order.getSuccess());
        assertEquals("NW" + order.getOrderId(), order.getOrderCode());
        assertEquals("Kaffebar", order.getArea());
        assertEquals("68.00", order.getTotalAmount()); // (28 + 6) x 2, the VAT apart
        OrderedProduct line = order.getOrderedProducts().get(0);
        assertEquals("Caffe latte", line.getName());
        assertEquals("2", line.getQuantity());
        assertEquals("Ekstra shot", line.getSelectedOptionsNames());
    }

    @Test
    public void historyListsThePlacedOrderFirst() {
        logInAndSync("carla", "carla1234");
        OrderHistory placed = reserveAndOrder(db().fetchProduct("211"), 1);
        assertEquals("1", placed.getSuccess());

        OrderHistory first = NIFServer.getOrderHistory(coffee, activity).get(0);
        assertEquals(placed.getOrderCode(), first.getOrderCode());
        assertEquals("Product", first.getType());
        assertEquals("18.00", first.getTotalAmount());
        assertEquals("Kanelsnegl", first.getOrderedProducts().get(0).getName());
    }

    @Test
    public void aSubscriptionIsBoughtAndTerminated() {
        logInAndSync("bjorn", "bjorn1234");
        Subscription lunch = NIFServer.getSubscriptions(coffee, activity).get(0);
        assertEquals("Frokostordning", lunch.getName());
        assertEquals("Ikke tilmeldt", lunch.getUserSubscribedStatus1());

        // as PaymentMethodFragment pays with "Lønnsfradrag"
        OrderReceipt receipt = NIFServer.buySubscription(coffee, lunch.getId(), coffee.getUserId_2(), lunch.getContent(),
                coffee.getLocationId(), coffee.getLocation(), "Lønnsfradrag", "-", lunch.getPrice(), "-", "007|Lønnsfradrag", "-",
                lunch.getStartDate(), lunch.getEndDate());

        assertEquals("1", receipt.getSuccess());
        assertEquals("Du er nu tilmeldt Frokostordning", receipt.getMessage());
        assertEquals("Frokostordning", receipt.getBuySubscriptionData().getSubscription());
        assertEquals("Tilmeldt", NIFServer.getSubscriptions(coffee, activity).get(0).getUserSubscribedStatus1());

        assertEquals("Frokostordning er opsagt og slutter " + lunch.getEndDate(),
                NIFServer.terminateSubscription(coffee, lunch.getId()).getMessage()); // set on success only
        assertEquals("Opsagt", NIFServer.getSubscriptions(coffee, activity).get(0).getUserSubscribedStatus1());
    }

    @Test
    public void aBookedMeetingIsListedAndShowsAsBusyInExchange() throws Exception {
        logInAndSync("anna", "anna1234");
        JSONObject west = new JSONArray(NIFServer.getRoomList(coffee, "", "1", "")).getJSONObject(1);
        Room room = new Room(); // as MeetingRoomFragment reads the list
        room.setId(west.getString("iRoomId"));
        room.setName(west.getString("vName"));
        room.setEmail(west.getString("vEmailAddress"));
        List<MeetingContact> contacts = NIFServer.getContactList("anna", "anna1234", coffee, "", "Erik");
        assertEquals("Erik Lund", contacts.get(0).getName());
        coffee.setSelectedContactList(contacts);

        String day = LocalDate.now().toString();
        JSONObject booked = new JSONArray(NIFServer.bookMeetingRoom(coffee, room, day + " 06:15", day + " 06:45",
                "From Northwind Android", "Status", false)).getJSONObject(0);
        assertEquals("Appointment created successfully.", booked.getString("message"));

        MeetingRoomBookingHistory meeting = NIFServer.getAppointments(coffee, activity).stream()
                .filter(m -> m.getRoomAppointmentId().equals(booked.optString("iRoomAppointmentId"))).findFirst().get();
        assertEquals("Mødelokale Vest", meeting.getName());
        assertEquals("06:15 | " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yy")), meeting.getStart());

        assertTrue(NIFServer.getMeetingRoomBookingDetail("anna", "anna1234", room.getEmail(), day + "T06:00:00",
                day + "T23:59:59", coffee, room));
        assertTrue(room.getCalendarDetail().values().stream()
                .anyMatch(busy -> "06:15".equals(busy.get("StartTime")) && "06:45".equals(busy.get("EndTime"))));

        // cancelled again, so the slot is free for other tests in this JVM
        assertEquals("1", new JSONArray(NIFServer.cancelMeeting(coffee, meeting, "Flyttet")).getJSONObject(0).getString("success"));
    }

    @Test
    public void aChargingSessionStartsAndStopsIntoAnOrder() {
        logIn("anna", "anna1234");
        // ChargingStationFragment: ticket and posts; ChargingStartFragment: permission, then start
        CarChargingPosts post = CarChargerRequest.loginCarChargingUserTicket(coffee, 55.73f, 12.58f).get(1);
        CarChargingPostSocket socket = post.getSocketList().get(1);
        String ticket = coffee.getCarChargingObject().getTicketCode(), code = socket.getSocketCode();
        assertEquals("S1002B", code);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SelectedChargingPostTitle", post.getPostTitle())
                .putString("SelectedChargingSocketCode", code).commit();

        assertTrue(CarChargerRequest.getSocketChargeStartPermission(coffee, ticket, code));
        assertTrue(CarChargerRequest.updateSocketChargeStartPermissionStatus(coffee, ticket, code, true));
        assertTrue(CarChargerRequest.callStartCarChargingLocalWS(socket, post, coffee, activity));
        CarChargerRequest.getSocketChargeStatus(coffee, ticket, Collections.singletonList(socket));
        assertEquals("Started Manually", socket.getSocketStatusMessage());

        // ChargingStopFragment: the permission is withdrawn, then the session is paid
        assertTrue(CarChargerRequest.updateSocketChargeStartPermissionStatus(coffee, ticket, code, false));
        String end = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        OrderHistory order = CarChargerRequest.callStopCarChargingLocalWS(end, "Lønnsfradrag", coffee, activity);

        assertEquals("Opladningen er stoppet", coffee.getMessage());
        assertEquals("Ladestander", order.getType());
        assertEquals(socket.getCarChargingId(), order.getOrderCarCharging().getCarCHargingId());
        assertEquals("S1002B", order.getOrderCarCharging().getSocketCode());
    }

    @Test
    public void aCardPaymentIsDeclinedWithEpaysText() throws Exception {
        logIn("anna", "anna1234");
        // OrderFragment.authorize: ePay's subscription service through ksoap2
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.encodingStyle = "http://www.w3.org/2001/XMLSchema";
        SoapObject request = new SoapObject(EPAY + "subscription", "authorize");
        request.addProperty("merchantnumber", coffee.getMerchantId());
        request.addProperty("subscriptionid", "1");
        request.addProperty("pwd", coffee.getSecretKey());
        request.addProperty("amount", "4250");
        request.addProperty("currency", "578");
        request.addProperty("instantcapture", "0");
        request.addProperty("orderid", String.valueOf(System.currentTimeMillis()));
        request.addProperty("email", coffee.getEmail());
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new AndroidHttpTransport(EPAY + "subscription.asmx").call(EPAY + "subscription/authorize", envelope);

        SoapObject result = (SoapObject) envelope.bodyIn;
        assertEquals("false", result.getProperty("authorizeResult").toString()); // authorize() gives "": the failure path
        assertEquals("The payment was declined. No payment has been made.",
                EpayRequest.getEPayErrorInfo(EPAY + "payment", coffee.getMerchantId(), result.getProperty("epayresponse").toString()));
    }
}
