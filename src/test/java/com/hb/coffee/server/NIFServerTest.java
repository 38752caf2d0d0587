/*
 * Robolectric tests that run login, sync, stock reservation and ordering through NIFServer against
 * the local server StandInServer starts, then read the results from the application object and the
 * local database. setUp sets WSUtils.BASE_URL before any call. logIn sets the token, the pre-login
 * data and the app source, then calls localLogin; a sync must follow before products can be read.
 * reserveAndOrder does what the screens do: it reserves units, sets the current area and a
 * one-item cart on the application, then places the order.
 */
package com.hb.coffee.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.hb.coffee.StandInServer;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * What the screen tests do not check of the server calls, through NIFServer -> WSUtils -> WSParser
 * against the running stand-in: what the sync stores, and an order with a chosen option.
 */
@RunWith(RobolectricTestRunner.class)
public class NIFServerTest {

    private Coffee coffee;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        WSUtils.BASE_URL = StandInServer.start();
        coffee = (Coffee) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gets the helper from the application on each call instead of keeping one, so reads go
     * through what the application holds after the sync.
     */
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
        // The sync counts as successful when the raw response starts with a first JSON object
        // whose success is "1".
        assertTrue(NIFServer.syncData(coffee, activity, true).startsWith("[{\"success\":\"1\""));
    }

    // ProductDetailFragment reserves the units, OrderFragment orders the cart with a payment method
    private OrderHistory reserveAndOrder(Product product, int count) {
        product.setOrderCount(count);
        List<Product> reserved = NIFServer.freezeStock(coffee.getUserId_2(), coffee, product, count);
        // A reservation counts as successful when the application reports success and the first
        // returned product has an empty issue.
        assertTrue(coffee.isSuccess());
        assertEquals("", reserved.get(0).getIssue());
        // The current area is looked up from the product's area id; placeOrder then gets the
        // one-item cart through the application.
        coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(product.getAreaId()));
        coffee.setCurrentAreaUniqOrderList(Collections.singletonList(product));
        return NIFServer.placeOrder(coffee, "-", "007|Lønnsfradrag", "Lønnsfradrag", "-", "0", "-",
                product.getTotalPrice(), "0", "captured");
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
        // containsAll, because other payment methods may be stored as well.
        assertTrue(names(db().fetchPaymentMethods(), PaymentMethod::getTitle).containsAll(Arrays.asList("Lønnsfradrag", "Avdeling")));
        assertEquals("[Frokostordning, Kaffeabonnement]", names(db().fetchSubscriptions("1"), Subscription::getName).toString());
    }

    @Test
    public void reservedStockIsOrderedWithTheChosenOption() {
        logInAndSync("anna", "anna1234");
        // 5 of the 3 in stock are refused
        assertEquals("stock", NIFServer.freezeStock(coffee.getUserId_2(), coffee, db().fetchProduct("102"), 5).get(0).getIssue());

        // The chosen option is set on the product as id, name and price strings before reserving;
        // the order line must keep the option's name.
        Product latte = db().fetchProduct("201");
        latte.setSelectedOptions("21");
        latte.setSelectedOptionNames("Ekstra shot");
        latte.setSelectedOptionsPrices("6.00");
        OrderHistory order = reserveAndOrder(latte, 2);

        assertEquals("1", order.getSuccess());
        // The order code is NW followed by the order id, e.g. id 15 gives NW15.
        assertEquals("NW" + order.getOrderId(), order.getOrderCode());
        assertEquals("Kaffebar", order.getArea());
        assertEquals("68.00", order.getTotalAmount()); // (28 + 6) x 2, the VAT apart
        OrderedProduct line = order.getOrderedProducts().get(0);
        assertEquals("Caffe latte", line.getName());
        assertEquals("2", line.getQuantity());
        assertEquals("Ekstra shot", line.getSelectedOptionsNames());
    }
}
