/*
 * Drives the order history, favourites and stored-card screens of a logged-in local user, against
 * the backend AppRun starts once for the class. Each test logs in again and seeds server-side
 * state through NIFServer calls, made as the app's fragments make them. It then clicks through
 * HomeActivity's menu and reads the views. screen and screenView look in R.id.container. Every
 * wait goes through AppRun.waitFor, which runs the main looper until a lookup gives something
 * other than null or false, and fails after 60 seconds. The list lookups return -1 or null for a
 * missing item, and the lambdas turn -1 into null so the wait keeps polling.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.Product;
import com.hb.coffee.server.NIFServer;
import com.hb.lib.coffee.Coffee;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

/** Order history, favourites and the stored cards of a local user (carla, at Hovedkontoret). */
@RunWith(RobolectricTestRunner.class)
public class AccountOrdersTest {

    /**
     * Replaced by the second login at the end of the card test.
     */
    private HomeActivity home;
    private Coffee coffee;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @Before
    public void logIn() {
        home = AppRun.login("carla", "carla1234", true);
        coffee = (Coffee) RuntimeEnvironment.getApplication();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Gives null until the container holds a fragment of the wanted type with its view created. A
     * screen still being swapped in is therefore polled again instead of read.
     */
    private View screenView(Class<? extends Fragment> type, int id) {
        return AppRun.waitFor(() -> type.isInstance(screen()) && screen().getView() != null ? screen().getView().findViewById(id) : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The child of rows whose text view id shows text, or null. */
    private static View child(ViewGroup rows, int id, String text) {
        // Checks the children in order and returns the first whose view with that id shows exactly
        // the text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.equals(text(rows.getChildAt(i), id))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The position of the order in the history list, or -1. */
    private static int position(ListView list, String orderCode) {
        ListAdapter adapter = list.getAdapter();
        // The null-adapter check lets polling start before the history has loaded: a missing
        // adapter reads as not found.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (orderCode.equals(((OrderHistory) adapter.getItem(i)).getOrderCode())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void historyListsTheOrderFiltersByAreaAndMonthAndOpensItsDetail() {
        // an order placed as OrderFragment places it: reserve the units, then pay by salary
        Product sandwich = coffee.getMySQLiteHelper(home).fetchProduct("111");
        // Two units here match the two that freezeStock reserves. The history then shows 2 X, with
        // a detail line of 78, which is two at 39.
        sandwich.setOrderCount(2);
        NIFServer.freezeStock(coffee.getUserId_2(), coffee, sandwich, 2);
        // placeOrder is given no product, so the area and its order list are set on coffee first.
        // Its amounts are 78.00, two at 39, and 19.50, which is 25 % of that.
        coffee.setCurrentAreaNumber(coffee.getCurrentAreaNumberById(sandwich.getAreaId()));
        coffee.setCurrentAreaUniqOrderList(Collections.singletonList(sandwich));
        String code = NIFServer.placeOrder(coffee, "-", "007|L\u00f8nnsfradrag", "L\u00f8nnsfradrag", "-", "0", "-", "78.00", "19.50", "captured")
                .getOrderCode();
        // Empties the carts that were filled only to place the order.
        coffee.clearAllCarts();

        AppRun.clickMenu(home, home.getString(R.string.order_history_title));
        final ListView list = (ListView) screenView(OrderHistoryFragment.class, R.id.listView1);
        // The history loads in the background, so the wait polls until the new order's code is in
        // the adapter.
        int at = AppRun.waitFor(() -> position(list, code) >= 0 ? position(list, code) : null);
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("Ordre nr. " + code, text(row, R.id.txtOrderNo));
        LinearLayout products = (LinearLayout) row.findViewById(R.id.lnrProducts);
        assertEquals("2 X Kyllingesandwich", text(products.getChildAt(0), R.id.txtItem));
        assertEquals("97.50 kr", text(products.getChildAt(0), R.id.txtPrice)); // 2 x 39 plus 25 % VAT

        // the filter: Kantine in another month has nothing, in this month the order
        View root = screen().getView();
        TextView noData = (TextView) root.findViewById(R.id.txtNoData);
        LinearLayout months = (LinearLayout) root.findViewById(R.id.lnrMonth);
        // Calendar.MONTH runs 0 to 11 and indexes the month rows. (month + 1) % 12 picks the
        // following month, wrapping December (11) to January (0).
        int month = Calendar.getInstance().get(Calendar.MONTH);
        root.findViewById(R.id.imgFilter).performClick();
        // Choosing that area and the next month makes the filter label read location, area and
        // month, joined by slashes.
        child((LinearLayout) root.findViewById(R.id.lnrArea), R.id.txtName, "Kantine").performClick();
        months.getChildAt((month + 1) % 12).performClick();
        assertEquals("Hovedkontoret / Kantine / " + text(months.getChildAt((month + 1) % 12), R.id.txtName), text(root, R.id.txtFilter));
        // The second click on the filter icon closes the filter and applies it. The order is from
        // this month, so the no-data text shows.
        root.findViewById(R.id.imgFilter).performClick();
        AppRun.waitFor(() -> noData.getVisibility() == View.VISIBLE);

        root.findViewById(R.id.imgFilter).performClick();
        months.getChildAt(month).performClick();
        root.findViewById(R.id.imgFilter).performClick();
        // Back on this month the list shows again and holds the order, possibly at another
        // position than before.
        int filtered = AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && position(list, code) >= 0 ? position(list, code) : null);

        list.performItemClick(list.getAdapter().getView(filtered, null, list), filtered, 0);
        TextView orderNo = (TextView) screenView(OrderDetailFragment.class, R.id.txtOrderNo);
        AppRun.waitFor(() -> orderNo.getText().length() > 0);
        View detail = screen().getView();
        assertEquals("Ordrenummer." + code, orderNo.getText().toString());
        View line = ((ViewGroup) detail.findViewById(R.id.lnrProducts)).getChildAt(0);
        assertEquals("2 X Kyllingesandwich", text(line, R.id.txtItem));
        // The detail line shows the price without VAT, 2 x 39. The total below adds the 25 %: 78 +
        // 19.50 = 97.50.
        assertEquals("78 kr", text(line, R.id.txtPrice));
        assertEquals("L\u00f8nnsfradrag", text(detail.findViewById(R.id.lnrCart), R.id.txtPaymentMethod));
        assertEquals("97.50 kr", text(detail, R.id.txtTotal));
    }

    /** The position of the named product in a list of products, or -1. */
    private static int product(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((Product) adapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Marks the product a favourite as ProductDetailFragment's star does; the menu's refresh syncs it. */
    private void favourite(String productId, String optionIds) {
        // true adds the favourite on the server. The wait then holds until HomeActivity's static
        // flag reports the refresh done.
        assertTrue(NIFServer.addRemoveFavorites(productId, optionIds, true, coffee));
        home.refresh(false);
        AppRun.waitFor(() -> HomeActivity.isLoadingComplete);
    }

    @Test
    public void aFavouriteOpensItsDetailAndGoesIntoTheCart() {
        // Product 111 with option 12: the row names that option and prices one unit with it.
        favourite("111", "12");
        AppRun.clickMenu(home, home.getString(R.string.favorites_title));
        final ListView list = (ListView) screenView(FavoriteFragment.class, R.id.listView1);
        int at = AppRun.waitFor(() -> product(list, "Kyllingesandwich") >= 0 ? product(list, "Kyllingesandwich") : null);
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("Glutenfrit br\u00f8d", text(row, R.id.txtOptions));
        assertEquals("55 kr", text(row, R.id.txtTotalPrice)); // (39 + 5) plus 25 % VAT

        list.performItemClick(row, at, 0);
        TextView title = (TextView) screenView(ProductDetailFragment.class, R.id.txtProductTitle);
        assertEquals("Kyllingesandwich", AppRun.waitFor(() -> title.getText().length() > 0 ? title.getText().toString() : null));
        // Pops the detail screen so the favourites screen is current again before adding.
        home.getSupportFragmentManager().popBackStackImmediate();

        // The add button puts one unit in the cart and opens OrderFragment. The menu row of the
        // product's area then counts 1.
        row.findViewById(R.id.imgAdd).performClick();
        final ListView cart = (ListView) screenView(OrderFragment.class, R.id.listView1);
        View line = AppRun.waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() > 0 ? cart.getAdapter().getView(0, null, cart) : null);
        assertEquals("1 x Kyllingesandwich", text(line, R.id.txtProductName));
        assertEquals("1", text(AppRun.menuRow(home, "Kantine"), R.id.txtMenuCount));
    }

    @Test
    public void aStoredCardIsListedWithThePaymentMethodsAndDeleted() {
        // the cart, where the card list is, through a favourite as above
        favourite("111", "12");
        AppRun.clickMenu(home, home.getString(R.string.favorites_title));
        final ListView list = (ListView) screenView(FavoriteFragment.class, R.id.listView1);
        int at = AppRun.waitFor(() -> product(list, "Kyllingesandwich") >= 0 ? product(list, "Kyllingesandwich") : null);
        list.getAdapter().getView(at, null, list).findViewById(R.id.imgAdd).performClick();
        // The payment-method row on the cart screen shows the stored cards in lnrHistory.
        screenView(OrderFragment.class, R.id.rlSelectMethod).performClick();
        final LinearLayout cards = (LinearLayout) screen().getView().findViewById(R.id.lnrHistory);
        View card = AppRun.waitFor(() -> child(cards, R.id.txtTitle, "Visa\n444444XXXXXX1118"));
        // The card's icon only asks for confirmation; the dialog's positive button does the
        // delete.
        card.findViewById(R.id.imgCard).performClick();
        AlertDialog sure = AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals("Er du sikker p\u00e5 at du vil slette kortet?", shadowOf(sure).getMessage().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> child(cards, R.id.txtTitle, "Visa\n444444XXXXXX1118") == null);
        assertTrue(coffee.getCardSubscriptions().isEmpty());

        // the backend forgot it too: the next login lists no card
        home = AppRun.login("carla", "carla1234", true);
        // After the new login the list may be unset or empty; either way the card is no longer
        // returned.
        assertTrue(coffee.getCardSubscriptions() == null || coffee.getCardSubscriptions().isEmpty());
    }
}
