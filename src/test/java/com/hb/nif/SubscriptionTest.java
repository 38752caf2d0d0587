/*
 * Drives the subscription flow of a HomeActivity end to end against the backend AppRun starts once
 * per class, reading the fragment in R.id.container to tell which screen is showing. row opens the
 * subscriptions menu and waits for the adapter row with a given title and status, dialog waits for
 * the latest dialog showing a given message, and screenView waits for a fragment of a given type
 * to have its view. The main test subscribes by salary deduction, checks the receipt and then
 * terminates, and the second checks that the receipt can be left before it is filled in. Every
 * expected text must match the app's wording exactly.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The subscriptions of a local user (carla, at Hovedkontoret): details, subscribe by salary, terminate. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Assigned by each test's login and read by every non-static helper, so a test must set it
     * before calling them.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screenView(Class<? extends Fragment> type, int id) {
        // Yields the child view once the container holds a fragment of the given type with its
        // view created, and null until then, as the check handed to AppRun.waitFor.
        return AppRun.waitFor(() -> type.isInstance(screen()) && screen().getView() != null ? screen().getView().findViewById(id) : null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The subscriptions screen's row of the named subscription once it shows the status. */
    private View row(String name, String status) {
        // The menu is clicked on every call, so each call reopens the list and reads the row's
        // status anew after a subscribe or terminate.
        AppRun.clickMenu(home, home.getString(R.string.subscriptions_title));
        final ListView list = (ListView) screenView(SubscriptionFragment.class, R.id.listView1);
        return AppRun.waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Passing null as the recycled view makes the adapter build a fresh row each time,
                // so the returned row is a detached copy whose click handlers the test can still
                // fire.
                View row = adapter.getView(i, null, list);
                if (name.equals(text(row, R.id.txtTitle)) && status.equals(text(row, R.id.txtStatus))) {
                    return row;
                }
            }
            return null;
        });
    }

    /** The app's own dialog (layout_alert or layout_alert_subscription) that is showing. */
    private static Dialog dialog(String message) {
        return AppRun.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Dismissed dialogs and dialogs without a txtMessage view give null here and are
            // skipped until a matching one shows.
            TextView shown = d != null && d.isShowing() ? (TextView) d.findViewById(R.id.txtMessage) : null;
            return shown != null && message.equals(shown.getText().toString()) ? d : null;
        });
    }

    @Test
    public void subscribeBySalaryShowsTheReceiptThenTerminate() {
        home = AppRun.login("carla", "carla1234", true);
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd-MM-yy");
        // The expected period is three months less one day in the list's dd-MM-yy form, so a start
        // on the 10th ends on the 9th three months later.
        String start = LocalDate.now().format(shown), end = LocalDate.now().plusMonths(3).minusDays(1).format(shown);

        View row = row("Kaffeabonnement", "Ikke tilmeldt");
        assertEquals("150 kr pr/md", text(row, R.id.txtPrice));
        assertEquals(start, text(row, R.id.txtStartDate));
        assertEquals(end, text(row, R.id.txtEndDate));

        // More info opens the detail screen; popping the back stack at once returns to the list so
        // the same row can be used to subscribe.
        row.findViewById(R.id.txtMoreInfo).performClick();
        assertEquals("Kaffeabonnement", ((TextView) screenView(SubscriptionDetailFragment.class, R.id.txtTitle)).getText().toString());
        home.getSupportFragmentManager().popBackStackImmediate();

        // subscribe: confirm, pay by salary, the backend's message, the receipt
        row.findViewById(R.id.txtSubscribe).performClick();
        // OK in the confirmation leads to the payment method screen, where the salary deduction
        // entry is then looked up by its title.
        dialog("Du er ved tilmelde dig Kaffeabonnement som koster 150 pr. md.").findViewById(R.id.btnOK).performClick();
        final LinearLayout methods = (LinearLayout) screenView(PaymentMethodFragment.class, R.id.lnrMethods);
        View salary = AppRun.waitFor(() -> {
            for (int i = 0; i < methods.getChildCount(); i++) {
                if ("L\u00f8nnsfradrag".equals(text(methods.getChildAt(i), R.id.txtTitle))) {
                    return methods.getChildAt(i);
                }
            }
            return null;
        });
        salary.performClick();
        dialog("Du er nu tilmeldt Kaffeabonnement").findViewById(R.id.btnOK).performClick();

        final TextView orderNo = (TextView) screenView(AbonnementerOrderReceiptFragment.class, R.id.txtOrderNo);
        // The receipt counts as ready only once its order number carries the NW prefix; the other
        // receipt fields are read after that.
        AppRun.waitFor(() -> orderNo.getText().toString().startsWith("Ordrenummer.NW"));
        View receipt = screen().getView();
        assertEquals("Abonnementer", text(receipt, R.id.txtArea));
        // Only the first product line is checked, since the order holds the single subscription.
        View line = ((LinearLayout) receipt.findViewById(R.id.lnrProducts)).getChildAt(0);
        assertEquals("1 x Kaffeabonnement", text(line, R.id.txtItem));
        assertEquals("150 kr", text(receipt, R.id.txtTotal));
        assertEquals("L\u00f8nnsfradrag", text(receipt, R.id.txtPaymentMethod));
        assertEquals(start, text(receipt, R.id.txtStartDate));
        assertEquals(end, text(receipt, R.id.txtEndDate));

        // terminate: it has started, so the app asks, then shows the backend's message
        row = row("Kaffeabonnement", "Tilmeldt");
        // After subscribing, the row's button reads terminate instead of subscribe.
        assertEquals(home.getString(R.string.terminate), text(row, R.id.txtSubscribe));
        row.findViewById(R.id.txtSubscribe).performClick();
        // The message must match character for character, including its leading space and the end
        // date computed above.
        dialog(" Du er ved afmelde dig Kaffeabonnement som slutter " + end + " pr. md.").findViewById(R.id.btnOK).performClick();
        // The backend's answer comes in a plain AlertDialog rather than the app's own layout, so
        // it is found through ShadowAlertDialog instead of the dialog helper.
        AlertDialog done = AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals("Kaffeabonnement er opsagt og slutter " + end, shadowOf(done).getMessage().toString());
        row = row("Kaffeabonnement", "Opsagt");
        assertEquals(home.getString(R.string.terminated), text(row, R.id.txtSubscribe));
    }

    @Test
    public void theReceiptCanBeLeftAtOnce() {
        home = AppRun.login("anna", "anna1234", true);
        View row = row("Frokostordning", "Ikke tilmeldt");
        row.findViewById(R.id.txtSubscribe).performClick();
        dialog("Du er ved tilmelde dig Frokostordning som koster 450 pr. md.").findViewById(R.id.btnOK).performClick();
        final LinearLayout methods = (LinearLayout) screenView(PaymentMethodFragment.class, R.id.lnrMethods);
        // Waits only for the methods to be listed; the loop then clicks every entry titled with
        // the salary deduction, not just the first.
        AppRun.waitFor(() -> methods.getChildCount() > 0 ? methods : null);
        for (int i = 0; i < methods.getChildCount(); i++) {
            if ("L\u00f8nnsfradrag".equals(text(methods.getChildAt(i), R.id.txtTitle))) {
                methods.getChildAt(i).performClick();
            }
        }
        dialog("Du er nu tilmeldt Frokostordning").findViewById(R.id.btnOK).performClick();
        // Running the main looper's queue completes the switch to the receipt fragment, so the
        // check does not wait for the order number to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof AbonnementerOrderReceiptFragment);

        // the menu is opened before the receipt has been filled in
        row("Frokostordning", "Tilmeldt");
    }
}
