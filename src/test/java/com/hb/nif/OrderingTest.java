/*
 * Drives the canteen ordering flow through Robolectric against the backend AppRun starts once for
 * the class. The tests cover an area's categories and products, search, product options and
 * favourites, adding to the cart by a tap or through the quantity wheel, changing cart lines,
 * picking a pickup slot, and paying by several methods. Each test logs in and keeps the
 * HomeActivity in home, which the helpers read to find the fragment in the container. Screens fill
 * in asynchronously, so view(), rows() and alert() poll through AppRun.waitFor until the wanted
 * fragment, a non-empty adapter or a showing dialog is there. Every test that fills the cart ends
 * by emptying it, through deleteLine or by paying, and the test that closes an area reopens it in
 * a finally block.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.Product;
import com.lukedeighton.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Collections;

import stub.server.StandIn;

/** Ordering in an area of the canteen from HomeActivity's menu, from its categories to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /**
     * Set by each test's login and read by screen(), badge(), menuCount() and openArea(), so every
     * test must log in before using them.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A view of the screen in front, once that screen is of the given class. */
    private View view(Class<?> screen, int id) {
        // Null until the container's fragment is of the wanted class and has a view, and while the
        // id is not found in that view; AppRun.waitFor retries until then.
        return AppRun.waitFor(() -> screen.isInstance(screen()) && screen().getView() != null ? screen().getView().findViewById(id) : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(AbsListView list) {
        // Returns the adapter only once it has at least one row, so callers never read a list that
        // is still loading.
        return AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list.getAdapter() : null);
    }

    /** The message of the AlertDialog in front. */
    private static String alert() {
        return AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is showing counts, so an alert already dismissed is not read a
            // second time.
            return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
        });
    }

    private static void okAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posts, such as going back to the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a search and returns the number of suggestions; pick taps the first. The box opens its
     * drop-down by itself only in a focused window, which Robolectric's is not.
     */
    private int search(String text, boolean pick) {
        AutoCompleteTextView search = (AutoCompleteTextView) screen().getView().findViewById(R.id.edtSearch);
        search.setText(text);
        // Waits until the suggestions belong to this text: either there are none, or the first one
        // starts with it. After typing "Sand", the first suggestion must begin with "Sand".
        AppRun.waitFor(() -> search.getAdapter().getCount() == 0 || search.getAdapter().getItem(0).toString().startsWith(text));
        if (pick) {
            search.showDropDown();
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            // The popup list must have laid out its rows before one can be clicked.
            AppRun.waitFor(() -> popup.getListView().getChildCount() > 0);
            popup.performItemClick(0);
        }
        return search.getAdapter().getCount();
    }

    private String badge() {
        TextView total = (TextView) home.findViewById(R.id.txtCartTotal);
        // An empty string means the cart marker is hidden, which the tests treat as an empty cart.
        return home.findViewById(R.id.relCart).getVisibility() == View.VISIBLE ? total.getText().toString() : "";
    }

    private String menuCount() {
        TextView count = (TextView) AppRun.menuRow(home, "Kantine").findViewById(R.id.txtMenuCount);
        // The same rule applies to the count on the Kantine menu row.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private GridView openArea(String area) {
        AppRun.clickMenu(home, area);
        return (GridView) view(CategoryFragment.class, R.id.gridView1);
    }

    /** Opens the product from its cell of the listing; returns the detail screen's price. */
    private TextView openProduct(String category, String product) {
        GridView grid = openArea("Kantine");
        ListAdapter categories = rows(grid);
        for (int i = 0; i < categories.getCount(); i++) {
            // Categories are matched by the adapter item's toString rather than by the cell's
            // text.
            if (category.equals(categories.getItem(i).toString())) {
                grid.performItemClick(categories.getView(i, null, grid), i, i);
            }
        }
        ListView list = (ListView) view(ProductListingFragment.class, R.id.listView1);
        ListAdapter duos = rows(list);
        // Each listing row holds two products: the left one in txtName and rel1, the right one in
        // txtName2 and rel2. The half that matches is clicked.
        for (int i = 0; i < duos.getCount(); i++) {
            View row = duos.getView(i, null, list);
            if (product.equals(text(row, R.id.txtName)) || product.equals(text(row, R.id.txtName2))) {
                row.findViewById(product.equals(text(row, R.id.txtName)) ? R.id.rel1 : R.id.rel2).performClick();
            }
        }
        TextView price = (TextView) view(ProductDetailFragment.class, R.id.txtPrice);
        // The price field is filled after the detail screen appears, so it is waited for before
        // returning.
        AppRun.waitFor(() -> price.getText().length() > 0);
        return price;
    }

    /** Adds n items: one tap on the basket for 1, else its long press, item n of the wheel and the basket. */
    private void addToCart(int n) {
        View root = screen().getView();
        // The marker text before the add; the method returns only after it has changed.
        String before = badge();
        if (n == 1) {
            root.findViewById(R.id.imgAddToBasketMain).performClick();
        } else {
            root.findViewById(R.id.imgAddToBasketMain).performLongClick();
            WheelView wheel = (WheelView) root.findViewById(R.id.wheelview);
            AppRun.waitFor(() -> wheel.getWidth() > 0);
            // where the wheel draws item n: on its ring, (n - 1) / count of a turn from the top
            float outer = wheel.getWidth() / 2f;
            double sin = Math.sin(Math.PI / wheel.getAdapter().getCount()), angle = 2 * Math.PI * (n - 1) / wheel.getAdapter().getCount();
            // outer·sin/(1+sin) is the radius of equal circles, one per item, touching around the
            // rim, so ring is the distance from the centre to an item's centre. A width of 400
            // with 8 items gives sin ≈ 0.383 and ring ≈ 200 − 55.4 = 144.6. Item n = 3 is then a
            // quarter turn round, at x ≈ 344.6, y = 200.
            float ring = outer - (float) (outer * sin / (1 + sin));
            float x = outer + (float) Math.sin(angle) * ring, y = outer - (float) Math.cos(angle) * ring;
            // A down and an up at the same point make a tap that selects that item; the second
            // basket button then adds that many.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            root.findViewById(R.id.imgAddToBasketTemp).performClick();
        }
        AppRun.waitFor(() -> !badge().equals(before));
    }

    private ListView openCart() {
        home.findViewById(R.id.relCart).performClick();
        ListView cart = (ListView) view(OrderFragment.class, R.id.listView1);
        rows(cart);
        // The cart loads its data after it is shown, so the loading layout is waited out before
        // the cart is returned.
        View loading = screen().getView().findViewById(R.id.loadingLayoutOrder);
        AppRun.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return cart;
    }

    private static String line(ListView cart, int id) {
        // Reads the first line only; each test keeps a single product in the cart.
        return text(cart.getAdapter().getView(0, null, cart), id);
    }

    /** Taps a button of the cart's line; with wait, waits for the line to change. */
    private static void tapOnLine(ListView cart, int button, boolean wait) {
        String before = line(cart, R.id.txtProductName);
        cart.getAdapter().getView(0, null, cart).findViewById(button).performClick();
        // Without wait the condition is true at once. That case is for taps that answer with an
        // alert instead of changing the line.
        AppRun.waitFor(() -> !wait || !line(cart, R.id.txtProductName).equals(before));
    }

    private void deleteLine(ListView cart) {
        tapOnLine(cart, R.id.imgDelete, false);
        assertEquals(home.getString(R.string.delete_product_from_cart), alert());
        okAlert();
        // Deleting the only line leaves the cart screen, which is what this waits for.
        AppRun.waitFor(() -> !(screen() instanceof OrderFragment));
    }

    /** Opens the payment methods and stored cards and picks the row with that title. */
    private void choosePayment(String title) {
        View root = screen().getView();
        root.findViewById(R.id.rlSelectMethod).performClick();
        LinearLayout methods = (LinearLayout) root.findViewById(R.id.lnrMethods), cards = (LinearLayout) root.findViewById(R.id.lnrHistory);
        AppRun.waitFor(() -> root.findViewById(R.id.paymentMethodView).getVisibility() == View.VISIBLE && methods.getChildCount() > 0);
        // One index runs over the methods and then the stored cards: with 2 methods, index 2 is
        // card 0.
        for (int i = 0; i < methods.getChildCount() + cards.getChildCount(); i++) {
            View row = i < methods.getChildCount() ? methods.getChildAt(i) : cards.getChildAt(i - methods.getChildCount());
            // Matched by prefix, so a stored card row whose title continues past the given text is
            // still found.
            if (text(row, R.id.txtTitle).startsWith(title)) {
                row.performClick();
            }
        }
        // Picking a row closes the panel and puts its title in the selected-method field.
        AppRun.waitFor(() -> root.findViewById(R.id.paymentMethodView).getVisibility() == View.GONE);
        assertEquals(title, text(root, R.id.txtSelectMethod));
    }

    @Test
    public void browseAnAreasCategoriesAndProductsAndSearchThem() {
        home = AppRun.login("anna", "anna1234", true);
        GridView grid = openArea("Kantine");
        ListAdapter categories = rows(grid);
        assertEquals("Kantine", text(screen().getView(), R.id.txtTitle));
        // The area has two categories, in this order.
        assertEquals(2, categories.getCount());
        assertEquals("Varme retter", text(categories.getView(0, null, grid), R.id.txtCategoryName));
        assertEquals("Sandwich", text(categories.getView(1, null, grid), R.id.txtCategoryName));

        screen().getView().findViewById(R.id.imgSearch).performClick();
        assertEquals("a search without a match offers nothing", 0, search("Pizza", false));
        // Picking the category suggestion opens that category's product listing.
        assertEquals(1, search("Sand", true));
        ListView list = (ListView) view(ProductListingFragment.class, R.id.listView1);
        assertEquals("Sandwich", text(screen().getView(), R.id.txtCategoryName));
        View row = rows(list).getView(0, null, list);
        assertEquals("Kyllingesandwich", text(row, R.id.txtName));
        assertEquals("48.75 kr", text(row, R.id.txtPrice)); // 39 and 25 % VAT

        screen().getView().findViewById(R.id.imgSearch).performClick();
        // Picking a product suggestion opens the product's detail screen instead.
        assertEquals(1, search("Kyl", true));
        TextView title = (TextView) view(ProductDetailFragment.class, R.id.txtProductTitle);
        AppRun.waitFor(() -> "Kyllingesandwich".contentEquals(title.getText()));
    }

    @Test
    public void thePickupSlotScreenOpens() {
        home = AppRun.login("anna", "anna1234", true);
        // Adds the fragment straight into the container without navigating. The commit runs
        // asynchronously, hence the idle.
        home.getSupportFragmentManager().beginTransaction().add(R.id.container, new TimeSlotFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof TimeSlotFragment);
    }

    @Test
    public void theSameProductWithoutOptionsIsOneCartLine() {
        Product picked = new Product();
        picked.setId("111");
        Product inCart = new Product();
        inCart.setId("111");
        // List.contains calls picked.equals(inCart), so two separate products with the same id and
        // no options count as the same cart line. The next line checks equals in both directions.
        assertTrue(Collections.singletonList(inCart).contains(picked));
        assertTrue(picked.equals(inCart) && inCart.equals(picked));
    }

    @Test
    public void anAreaWithoutCategoriesSaysSo() {
        home = AppRun.login("bjorn", "bjorn1234", false);
        openArea("Kiosk");
        View noData = view(CategoryFragment.class, R.id.txtNoData);
        AppRun.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.ingen_record_fundet), ((TextView) noData).getText().toString());
    }

    @Test
    public void anAreaClosedWhileOpenShowsTheUnavailableDialog() {
        home = AppRun.login("anna", "anna1234", true);
        GridView grid = openArea("Kaffebar");
        ListAdapter categories = rows(grid);
        // Area 2 is closed only after its categories have loaded, so the closure is found on the
        // tap. The finally block reopens it for the other tests that share the backend.
        StandIn.setAreaStatus("2", "Inactive");
        try {
            grid.performItemClick(categories.getView(0, null, grid), 0, 0);
            assertEquals(home.getString(R.string.home_area_unavailable), alert());
            okAlert();
            // After OK the user stays on the category screen.
            assertTrue(screen() instanceof CategoryFragment);
        } finally {
            StandIn.setAreaStatus("2", "Active");
        }
    }

    @Test
    public void optionsChangeThePriceAndTheStarMarksAFavourite() {
        home = AppRun.login("anna", "anna1234", true);
        TextView price = openProduct("Varme retter", "Vegetarret");
        assertEquals("55 kr", price.getText().toString());
        View root = screen().getView();
        root.findViewById(R.id.relDropDown).performClick();
        View option = ((LinearLayout) root.findViewById(R.id.lnrOptions)).getChildAt(0);
        assertEquals("Ekstra salat", text(option, R.id.txtTitleOption));
        assertEquals("12.50 kr", text(option, R.id.txtPriceOption));
        option.performClick();
        // The option adds 12.50 to 55, and a second tap takes it off again.
        assertEquals("67.50 kr", price.getText().toString());
        option.performClick();
        assertEquals("55 kr", price.getText().toString());

        // the star marks it a favourite, and a second tap unmarks it
        ImageView star = (ImageView) root.findViewById(R.id.imgFavorite);
        // getCreatedFromResId reports which drawable resource the star shows; it is grey before
        // any tap.
        assertEquals(R.drawable.btn_favotites_gry, shadowOf(star.getDrawable()).getCreatedFromResId());
        int[][] taps = {{R.string.is_now_added_to_your_favorites, R.drawable.favorite_yellow},
            {R.string.is_now_removed_to_your_favorites, R.drawable.btn_favotites_gry}};
        // Two taps: the first adds the favourite and turns the star yellow, and the second removes
        // it and turns the star grey again.
        for (int[] tap : taps) {
            star.performClick();
            assertEquals("Vegetarret " + home.getString(tap[0]), alert());
            okAlert();
            assertEquals(tap[1], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theWheelAddsSeveralAndMoreThanTheStockIsRefused() {
        home = AppRun.login("anna", "anna1234", true);
        openProduct("Varme retter", "Vegetarret");
        // Adds three through the wheel; the cart marker and the menu count then both read 3.
        addToCart(3);
        assertEquals("3", badge());
        assertEquals("3", menuCount());

        // all three in stock are in the cart: one more is refused by freezTheStock
        ListView cart = openCart();
        assertEquals("3 x Vegetarret", line(cart, R.id.txtProductName));
        // No wait here, since this tap answers with an alert and leaves the line unchanged.
        tapOnLine(cart, R.id.imgPlus, false);
        assertEquals(home.getString(R.string.the_product_is_out_of_stock), alert());
        okAlert();
        assertEquals("3 x Vegetarret", line(cart, R.id.txtProductName));
        deleteLine(cart);
        assertEquals("", badge());
    }

    @Test
    public void inTheCartPlusMinusDeleteAndAPickupTime() {
        home = AppRun.login("anna", "anna1234", true);
        openProduct("Sandwich", "Kyllingesandwich");
        addToCart(1);
        assertEquals("1", badge());
        assertEquals("1", menuCount());

        ListView cart = openCart();
        View root = screen().getView();
        assertEquals("1 x Kyllingesandwich", line(cart, R.id.txtProductName));
        assertEquals("48.75 kr", text(root, R.id.txtTotal));
        tapOnLine(cart, R.id.imgPlus, true);
        assertEquals("2 x Kyllingesandwich", line(cart, R.id.txtProductName));
        // Two at 48.75 each gives 97.50, on the line and in the total.
        assertEquals("97.50 kr", line(cart, R.id.txtTotalPrice));
        assertEquals("97.50 kr", text(root, R.id.txtTotal));
        tapOnLine(cart, R.id.imgMinus, true);
        assertEquals("1 x Kyllingesandwich", line(cart, R.id.txtProductName));
        assertEquals("48.75 kr", text(root, R.id.txtTotal));

        root.findViewById(R.id.btnPickUpTime).performClick();
        ListView slots = (ListView) root.findViewById(R.id.listViewTimeSlot);
        AppRun.waitFor(() -> root.findViewById(R.id.timeSlotView).getVisibility() == View.VISIBLE);
        ListAdapter times = rows(slots);
        // Picks the last pickup slot offered.
        int last = times.getCount() - 1;
        View slot = times.getView(last, null, slots);
        String date = text(times.getView(0, null, slots), R.id.txtDate);
        slots.performItemClick(slot, last, last);
        // The button reads the pickup label, the first word of the slot, " | " and the date taken
        // from the first row, so every listed slot is expected to fall on the same date.
        assertEquals(home.getString(R.string.pickup_) + " " + text(slot, R.id.txtTimeSlot).split(" ")[0] + " | " + date,
                text(root, R.id.btnPickUpTime));

        deleteLine(cart);
        assertEquals("", badge());
        assertEquals("", menuCount());
    }

    @Test
    public void payBySalaryAndByDepartmentPlacesTheOrder() {
        home = AppRun.login("anna", "anna1234", true);
        // Each pass places a full order with one method, and the cart is empty again after each
        // pass.
        for (String method : new String[] {"L\u00f8nnsfradrag", "Avdeling"}) {
            openProduct("Sandwich", "Kyllingesandwich");
            addToCart(1);
            openCart();
            // With the button text laid out as label, time, " | ", date, the second word is the
            // pickup time, which is matched on the receipt below.
            String pickup = text(screen().getView(), R.id.btnPickUpTime).split(" ")[1];
            choosePayment(method);
            screen().getView().findViewById(R.id.btnPay).performClick();
            assertEquals("Din ordre er nu gennemf\u00f8rt.", AppRun.alertMessage());
            // OK on the success dialog leads to the receipt screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();

            View receipt = view(OrderReceiptFragment.class, R.id.lnrReceipt);
            AppRun.waitFor(() -> receipt.getVisibility() == View.VISIBLE);
            assertTrue(text(receipt, R.id.txtOrderNo).matches("Ordrenummer\\.NW\\d+"));
            assertEquals(method, text(receipt, R.id.txtPaymentMethod));
            View line = ((LinearLayout) receipt.findViewById(R.id.lnrProducts)).getChildAt(0);
            assertEquals("1 X Kyllingesandwich", text(line, R.id.txtItem));
            // The line shows the price before VAT, while the total includes it: 39 plus 25 % is
            // 48.75.
            assertEquals("39 kr", text(line, R.id.txtPrice));
            LinearLayout info = (LinearLayout) line.findViewById(R.id.lnrProductInfo);
            // The last info row of the line holds the pickup time followed by " | ".
            assertTrue(text(info.getChildAt(info.getChildCount() - 1), R.id.txtValue).startsWith(pickup + " | "));
            assertEquals("48.75 kr", text(receipt, R.id.txtTotal));
            // the order is placed: the area's cart is empty
            assertEquals("", badge());
            assertEquals("", menuCount());
        }
    }

    @Test
    public void payByCardIsDeclinedAndNoOrderIsPlaced() {
        home = AppRun.login("anna", "anna1234", true);
        // A snapshot of the stored orders, compared at the end to show that no order was added.
        String orders = StandIn.records("orders");
        openProduct("Sandwich", "Kyllingesandwich");
        addToCart(1);
        ListView cart = openCart();
        View root = screen().getView();

        // a new card: ePay's payment window answers that nothing was paid
        choosePayment("ePay");
        // A new card opens the payment web window. Its answer that nothing was paid brings up this
        // alert, and the window is hidden again.
        root.findViewById(R.id.btnPay).performClick();
        assertEquals(home.getString(R.string.your_card_was_not_saved_try_again), alert());
        okAlert();
        assertEquals(View.GONE, root.findViewById(R.id.webViewEpay).getVisibility());

        // the stored card: ePay declines the authorization
        choosePayment("MasterCard");
        // The stored card goes straight to authorization, and its decline brings up a different
        // alert.
        root.findViewById(R.id.btnPay).performClick();
        assertEquals(home.getString(R.string.there_is_prob_in_payment_try_again), alert());
        okAlert();

        // Both failures leave the user in the cart with the line intact.
        assertTrue(screen() instanceof OrderFragment);
        assertEquals("1 x Kyllingesandwich", line(cart, R.id.txtProductName));
        assertEquals(orders, StandIn.records("orders"));
        // Empties the cart so that it does not carry over into another test.
        deleteLine(cart);
    }
}
