/*
 * Robolectric tests that write model objects through MyBulkSQLiteHelper and read them back,
 * checking how its fetch methods join and filter rows: orders with their lines, products with
 * their options, locations with their areas, notifications with their products, and favourites.
 * setUp builds a new helper on the Robolectric application context for each test. The static
 * builders fill only the fields the assertions need, and they use fixed ids, such as order 501 and
 * location 3, that link the rows to each other.
 */
package com.hb.coffee.db.bulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.UserFavorite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyBulkSQLiteHelperTest {

    private Context context;
    private MyBulkSQLiteHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The exact counts below depend on each test starting with an empty database.
        helper = new MyBulkSQLiteHelper(context);
    }

    /**
     * Every line belongs to order 501, matching productOrder, so fetchOrderedProduct("501") finds
     * it.
     */
    private static OrderedProduct line(String id, String name, String status) {
        OrderedProduct line = new OrderedProduct();
        line.setOrderProductId(id);
        line.setOrderId("501");
        line.setName(name);
        line.setQuantity("2");
        line.setOrderStatus(status);
        return line;
    }

    /**
     * The type "Product" matters to the delete test, where a product order left without lines
     * drops out of the history.
     */
    private static OrderHistory productOrder(OrderedProduct... lines) {
        OrderHistory order = new OrderHistory();
        order.setOrderId("501");
        order.setOrderCode("A-17");
        order.setType("Product");
        order.setTotalAmount("45");
        order.setRoomName("Room 2");
        order.setOrderedProducts(Arrays.asList(lines));
        return order;
    }

    private static Product product(String id, String categoryId, String areaId) {
        Product product = new Product();
        product.setId(id);
        product.setName("Latte");
        product.setCategoryId(categoryId);
        product.setAreaId(areaId);
        product.setExpireDateString("31-12-30"); // read back through a setter that needs one
        return product;
    }

    private static Area area(String id, String name) {
        Area area = new Area();
        area.setId(id);
        area.setName(name);
        area.setStatus("Active");
        return area;
    }

    /**
     * Every link points at location 3, the id of the location the area test inserts.
     */
    private static LocationArea link(String id, String areaId, String status) {
        LocationArea link = new LocationArea();
        link.setLocationAreaId(id);
        link.setLocationId("3");
        link.setAreaId(areaId);
        link.setStatus(status);
        return link;
    }

    @Test
    public void orderIsReadBackWithItsOrderedProducts() {
        // Both lines are stored with the order and come back in insertion order: Latte first, then
        // the Ready tea line.
        helper.insertOrder(productOrder(line("9001", "Latte", "Pending"), line("9002", "Tea", "Ready")));

        List<OrderHistory> history = helper.fetchOrderHistory();
        assertEquals(1, history.size());
        OrderHistory order = history.get(0);
        assertEquals("501", order.getOrderId());
        assertEquals("A-17", order.getOrderCode());
        assertEquals("45", order.getTotalAmount());
        assertEquals("Room 2", order.getRoomName());
        assertEquals(2, order.getOrderedProducts().size());
        assertEquals("Latte", order.getOrderedProducts().get(0).getName());
        assertEquals("Ready", order.getOrderedProducts().get(1).getOrderStatus());
    }

    @Test
    public void aLineMarkedDeleteRemovesItAndAProductOrderWithoutLinesLeavesTheHistory() {
        helper.insertOrder(productOrder(line("9001", "Latte", "Pending")));
        helper.insertOrder(productOrder(line("9001", "Latte", "Delete")));

        assertTrue(helper.fetchOrderedProduct("501").isEmpty());
        assertTrue(helper.fetchOrderHistory().isEmpty());
        assertEquals("A-17", helper.fetchOrderById("501").getOrderCode());
    }

    @Test
    public void productIsReadBackWithOnlyItsActiveOptions() {
        // Each row is option id, option status, link status. Only o1 is active on both sides, so
        // only o1 should come back on the product: o2 fails on its option status, o3 on its link
        // status.
        String[][] options = {{"o1", "Active", "Active"}, {"o2", "Inactive", "Active"}, {"o3", "Active", "Disable"}};
        for (String[] o : options) {
            OptionDB option = new OptionDB();
            option.setId(o[0]);
            option.setName("Name " + o[0]);
            option.setPrice("5");
            option.setStatus(o[1]);
            helper.insertOptionDB(option);
            ProductOptionDB link = new ProductOptionDB();
            link.setProductId("p1");
            link.setOptionId(o[0]);
            link.setStatus(o[2]);
            helper.insertProductOptionDB(link);
        }
        // c1 is the category that fetchProducts filters on below.
        Product latte = product("p1", "c1", "10");
        latte.setFavorite(true);
        latte.setIsBreakfastCategoryType("Yes");
        helper.insertProducts(Collections.singletonList(latte));

        List<Product> products = helper.fetchProducts("c1");
        assertEquals(1, products.size());
        Product stored = products.get(0);
        assertEquals("Latte", stored.getName());
        assertTrue(stored.isFavorite());
        assertEquals("Yes", stored.getIsBreakfastCategoryType());
        assertEquals(1, stored.getProductOptions().size());
        assertEquals("Name o1", stored.getProductOptions().get(0).getName());
        assertTrue(stored.getProductOptions().get(0).isActive());
    }

    @Test
    public void locationIsReadBackWithItsActiveAreasInNumericOrder() {
        Location hq = new Location();
        hq.setId("3");
        hq.setLocation("HQ");
        hq.setCity("Copenhagen");
        helper.insertLocations(Collections.singletonList(hq));
        // Areas go in as 10, 9, 11, and the link to 11 is Inactive, so two areas come back sorted
        // by number: 9 (Cafe) before 10 (Canteen), where text order would put "10" first.
        helper.insertAreas(Arrays.asList(area("10", "Canteen"), area("9", "Cafe"), area("11", "Bar")));
        helper.insertLocationArea(link("1", "10", "Active"));
        helper.insertLocationArea(link("2", "9", "Active"));
        helper.insertLocationArea(link("3", "11", "Inactive"));

        List<Location> locations = helper.fetchAllLocations();
        assertEquals(1, locations.size());
        assertEquals("HQ", locations.get(0).getLocation());
        assertEquals("Copenhagen", locations.get(0).getCity());
        List<Area> areas = locations.get(0).getAreas();
        assertEquals(2, areas.size());
        assertEquals("Cafe", areas.get(0).getName());
        assertEquals("Canteen", areas.get(1).getName());
        assertEquals(areas.size(), helper.fetchAreasByLocationId("3").size());
        // No credit-card value was set on the link, yet it reads back as "No".
        assertEquals("No", helper.fetchLocationAreas("3").get(0).getCreditCardPaymentAllowed());
    }

    @Test
    public void notificationIsReadBackWithItsProductsAndASecondCopyReplacesItsReadFlag() {
        PushNotification notification = new PushNotification();
        notification.setId("n1");
        notification.setMessage("Your order is ready");
        notification.setRead("No");
        notification.setDetails("[{\"iProductId\":\"p1\",\"vProductName\":\"Latte\",\"iQuantity\":\"2\","
                + "\"eOrderStatus\":\"Ready\",\"vArea\":\"Cafe\",\"iAreaId\":\"9\",\"vOrderCode\":\"A-17\"}]");
        // The same id is inserted twice, the second time with the read flag changed; the details
        // JSON is parsed on read into products, here one named Latte.
        helper.insertNotification(notification);
        notification.setRead("Yes");
        helper.insertNotification(notification);

        List<PushNotification> stored = helper.fetchAllNotifications();
        assertEquals(1, stored.size());
        assertEquals("Yes", stored.get(0).getRead());
        assertEquals("Your order is ready", stored.get(0).getMessage());
        assertEquals("Latte", stored.get(0).getProducts().get(0).getName());
    }

    @Test
    public void favouritesAreStoredMarkedAndReset() {
        UserFavorite favourite = new UserFavorite();
        favourite.setFavoriteId("f1");
        favourite.setUserId("42");
        favourite.setProductId("p1");
        favourite.setSelectedOptions("o1,o2");
        helper.insertUserFavorite(favourite);
        List<UserFavorite> favourites = helper.fetchAllUserFavs();
        assertEquals(1, favourites.size());
        assertEquals("p1", favourites.get(0).getProductId());
        assertEquals("o1,o2", favourites.get(0).getSelectedOptions());

        // Two products in area 10; setProductFavorite marks only p1, with option o1, so
        // fetchFavorites over that area returns just that one product with its option.
        helper.insertProducts(Arrays.asList(product("p1", "c1", "10"), product("p2", "c1", "10")));
        List<Area> areas = Collections.singletonList(area("10", "Canteen"));
        helper.setProductFavorite("10", "p1", true, "o1");
        List<Product> marked = helper.fetchFavorites(areas);
        assertEquals(1, marked.size());
        assertEquals("p1", marked.get(0).getId());
        assertEquals("o1", marked.get(0).getSelectedOptions());

        // resetFavorites clears the marks for the areas it is given, so the same query then finds
        // nothing.
        helper.resetFavorites(areas);
        assertTrue(helper.fetchFavorites(areas).isEmpty());
    }
}
