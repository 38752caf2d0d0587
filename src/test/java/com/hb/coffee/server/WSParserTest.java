/*
 * Checks how WSParser turns server replies into results and side effects, under Robolectric and
 * against a local ReplyServer. Each test sets the body the server answers with through reply and
 * calls a parser with server.url. It then checks the return value along with what was copied onto
 * the Coffee application, written through its MyBulkSQLiteHelper or saved in default shared
 * preferences. setUp makes a new server, application and activity for each test, and tearDown
 * closes the server. The rule under test is that a reply counts only when it is a non-empty JSON
 * array whose first object carries success 1, as a string or a number.
 */
package com.hb.coffee.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.hb.coffee.ReplyServer;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.lib.coffee.Coffee;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WSParserTest {

    private ReplyServer server;
    private Coffee coffee;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplyServer();
        coffee = (Coffee) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static List<NameValuePair> form(String name, String value) {
        return Collections.<NameValuePair>singletonList(new BasicNameValuePair(name, value));
    }

    private MyBulkSQLiteHelper db() {
        return coffee.getMySQLiteHelper(activity);
    }

    /**
     * Seeds an option row at price 1. The product test then checks that parsing replaced that
     * price with the reply's 5.
     */
    private static OptionDB option(String id) {
        OptionDB option = new OptionDB();
        option.setId(id);
        option.setPrice("1");
        option.setStatus("Active");
        return option;
    }

    @Test
    public void loginCopiesTheUserOntoCoffee() {
        // The name and email arrive form-encoded, with plus for space and percent escapes, and so
        // does the token. The asserts below therefore show which fields get decoded and which are
        // kept raw.
        server.reply("[{\"success\":\"1\",\"message\":\"Welcome\",\"iUserId\":\"42\","
                + "\"vName\":\"Ann+Berg\",\"vEmail\":\"ann%40nif.dk\",\"iLocationId\":\"3\","
                + "\"vToken\":\"t+1%2F\",\"sync_time\":\"2024-05-01 08:00\"}]");

        assertTrue(WSParser.appEntryPointParsing(server.url("/login"), form("username", "ann"), coffee));

        // The form pairs are posted as the request body, after the method.
        assertEquals("POST username=ann", server.lastRequest());
        assertEquals("42", coffee.getUserId_2());
        assertEquals("Ann Berg", coffee.getName());
        assertEquals("ann@nif.dk", coffee.getEmail());
        assertEquals("3", coffee.getLocationId());
        assertEquals("t+1%2F", coffee.getToken()); // the token is kept as sent
        assertEquals("2024-05-01 08:00", coffee.getSyncTime());
        assertEquals("Welcome", coffee.getMessage());
    }

    @Test
    public void productListGivesProductsWithOptionsAndStoresThem() {
        // Both option rows exist before the parse, so the price check below shows a stored row's
        // price going from 1 to 5.
        db().insertOptionDB(option("o1"));
        db().insertOptionDB(option("o2"));
        // Only the first object carries success, message and sync_time. The second has no price
        // and an empty expire_date, yet it must still become a product.
        server.reply("[{\"success\":1,\"message\":\"OK\",\"sync_time\":\"T1\","
                + "\"product_id\":\"p1\",\"product_name\":\"Latte\",\"price\":\"30\",\"category_id\":\"c1\","
                + "\"area_id\":\"10\",\"expire_date\":\"31-12-30\",\"is_fav\":\"yes\",\"description\":\"  Hot milk \","
                + "\"product_options\":["
                + "{\"option_id\":\"o1\",\"option_name\":\"Oat milk\",\"price\":\"5\",\"eStatus\":\"Active\",\"iProductId\":\"p1\"},"
                + "{\"option_id\":\"o2\",\"option_name\":\"Sugar\",\"price\":\"0\",\"eStatus\":\"Disable\",\"iProductId\":\"p1\"}]},"
                + "{\"product_id\":\"p2\",\"product_name\":\"Tea\",\"category_id\":\"c1\",\"area_id\":\"10\",\"expire_date\":\"\"}]");

        List<Product> products = WSParser.getProductsParsing(coffee, server.url("/products"), activity);

        assertEquals(2, products.size());
        Product latte = products.get(0);
        assertEquals("Latte", latte.getName());
        // The input had spaces around it, so the description is trimmed, and is_fav of yes reads
        // as a favourite.
        assertEquals("Hot milk", latte.getDescription());
        assertTrue(latte.isFavorite());
        List<ProductOption> options = latte.getProductOptions();
        assertEquals("Oat milk", options.get(0).getName());
        assertEquals("5", options.get(0).getPrice());
        // eStatus Active maps to active, and Disable to not active.
        assertTrue(options.get(0).isActive());
        assertFalse(options.get(1).isActive());
        assertEquals("OK", coffee.getMessage());

        // stored: the option rows are updated, the disabled option is left off the product
        assertEquals("5", db().fetchOptiondDB("o1").getPrice());
        // Both products share category c1, so both come back from the store.
        List<Product> stored = db().fetchProducts("c1");
        assertEquals(2, stored.size());
        Product storedLatte = db().fetchProduct("p1");
        // Two options were parsed but only the active one is stored with the product.
        assertEquals(1, storedLatte.getProductOptions().size());
        assertEquals("Oat milk", storedLatte.getProductOptions().get(0).getName());
        // The reply's sync_time is saved under this preference key.
        assertEquals("T1", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("product_listing_sync_time", null));
    }

    @Test
    public void successZeroGivesTheFailureResultWithTheServersMessage() {
        // With success as the string 0, false is returned and the user id is not copied, but the
        // message still is.
        server.reply("[{\"success\":\"0\",\"message\":\"Wrong password\",\"iUserId\":\"42\"}]");
        assertFalse(WSParser.appEntryPointParsing(server.url("/login"), form("username", "ann"), coffee));
        assertNull(coffee.getUserId_2());
        assertEquals("Wrong password", coffee.getMessage());

        // The same holds for success as the number 0: the list stays empty although the object
        // names a product.
        server.reply("[{\"success\":0,\"message\":\"Area closed\",\"product_id\":\"p1\"}]");
        assertTrue(WSParser.getProductsParsing(coffee, server.url("/products"), activity).isEmpty());
        assertEquals("Area closed", coffee.getMessage());

        server.reply("[{\"success\":0,\"message\":\"Sold out\",\"iOrderId\":\"501\"}]");
        // An order reply with success 0 keeps that success value, but orderId stays null although
        // iOrderId was sent.
        OrderHistory order = WSParser.placeOrderParsing(coffee, server.url("/order"), form("a", "b"));
        assertEquals("0", order.getSuccess());
        assertNull(order.getOrderId());
    }

    @Test
    public void aBodyThatIsNotANonEmptyJsonArrayGivesTheEmptyResult() {
        // A JSON object, an empty array and an empty body each give false, an empty list, and an
        // OrderHistory with null success and order id. The body is the assertion message, so a
        // failure names its case.
        for (String body : new String[]{"{\"success\":1,\"message\":\"x\"}", "[]", ""}) {
            server.reply(body);
            assertFalse(body, WSParser.appEntryPointParsing(server.url("/login"), form("a", "b"), coffee));
            assertTrue(body, WSParser.getProductsParsing(coffee, server.url("/products"), activity).isEmpty());
            OrderHistory order = WSParser.placeOrderParsing(coffee, server.url("/order"), form("a", "b"));
            assertNull(body, order.getSuccess());
            assertNull(body, order.getOrderId());
        }
        // No case copied a message; Robolectric gives each test a fresh application.
        assertNull(coffee.getMessage());

        // Sync parsing of an object instead of an array returns the empty string and stores no
        // locations, even with success 1.
        server.reply("{\"success\":1,\"sync_time\":\"T\",\"location_list\":[{\"iLocationIds\":\"3\"}]}");
        assertEquals("", WSParser.syncDataParsing(coffee, server.url("/sync"), activity, false));
        assertTrue(db().fetchAllLocations().isEmpty());
    }
}
