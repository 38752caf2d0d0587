/*
 * Tests topping up a vending machine through the scanner, voucher and receipt screens of a
 * logged-in HomeActivity. Each test logs in fresh; openVoucher feeds the scanner's camera a blank
 * frame and then a generated QR frame of a machine identifier, waits for VoucherFragment and picks
 * a payment method, and tap then enters an amount and presses pay. The outcomes checked are a
 * receipt with a matching order history entry, a machine failure or lost network sending the user
 * back to the scanner, declined card payments keeping the voucher screen, and the app's prompt for
 * a missing amount.
 */
package com.hb.nif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.PaymentMethod;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Topping up a vending machine from the "Automater" row: the scanner's camera (Robolectric's
 * ShadowCamera) hands it a preview frame of the machine's QR code, VoucherFragment takes amount and payment method, ProgressViewFragment vends.
 */
@RunWith(RobolectricTestRunner.class)
public class VendingTest {

    /**
     * Machine identifiers encoded into the QR frames; the tests expect the first machine to vend
     * and the second to fail.
     */
    private static final String WORKS = "356938035643809";
    private static final String FAILS = "356938035643810";

    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppRun.startBackend();
    }

    @Before
    public void logIn() {
        // Runs before every test, so each starts from a fresh login and home screen.
        home = AppRun.login("anna", "anna1234", true);
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Fragment> T waitForScreen(final Class<T> type) {
        // Waits until the container holds a fragment of the given type with a created view, then
        // returns it cast to that type.
        return type.cast(AppRun.waitFor(() -> type.isInstance(screen()) && screen().getView() != null ? screen() : null));
    }

    /**
     * A 640 x 480 preview frame (the camera's preview size) in NV21: the grey levels, white but
     * for the QR code of the text, if any, then the chroma bytes.
     */
    private static byte[] frame(String text) throws Exception {
        // NV21 stores one grey byte per pixel followed by half as many chroma bytes: 640 × 480 =
        // 307200 grey bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // 128 is the neutral chroma value, so the whole frame carries no colour.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        if (text != null) {
            // The 240 × 240 code is drawn at rows 120 to 359 and columns 200 to 439, which centres
            // it: (480 − 240) / 2 = 120 and (640 − 240) / 2 = 200, so module (0, 0) lands at index
            // 120 × 640 + 200 = 77000.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    frame[(120 + y) * 640 + 200 + x] = matrix.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    /** Scans the machine from the "Automater" row and picks the payment method on its voucher screen. */
    private VoucherFragment openVoucher(String imei, String method) throws Exception {
        AppRun.clickMenu(home, home.getString(R.string.automater));
        QRCodeScannerFragment scanner = waitForScreen(QRCodeScannerFragment.class);
        // The scanner keeps its camera in a private field, read by reflection so the shadow can
        // push frames into its preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // A frame with no code must be ignored: the scanner stays in the container and its loading
        // layout stays hidden.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertTrue(screen() == scanner && scanner.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        shadowOf(camera).invokePreviewCallback(frame(imei));
        VoucherFragment voucher = waitForScreen(VoucherFragment.class);
        // Leaving the scanner for the voucher must release the camera.
        assertTrue(shadowOf(camera).isReleased());
        // Tapping the card area lists the payment methods; each row carries its PaymentMethod as
        // its view tag, matched here by title.
        voucher.getView().findViewById(R.id.relCard).performClick();
        final LinearLayout methods = (LinearLayout) voucher.getView().findViewById(R.id.lnrMethods);
        View row = AppRun.waitFor(() -> {
            for (int i = 0; i < methods.getChildCount(); i++) {
                if (method.equals(((PaymentMethod) methods.getChildAt(i).getTag()).getTitle())) {
                    return methods.getChildAt(i);
                }
            }
            return null;
        });
        row.performClick();
        return voucher;
    }

    /** Taps the keys of the voucher's key pad, e.g. "5" and then the pay key. */
    private static void tap(VoucherFragment voucher, String... keys) {
        // The pad is a LinearLayout of row layouts whose TextView children are the keys, so every
        // label equal to a key is clicked, keys in the order given; a key with no match does
        // nothing.
        LinearLayout pad = (LinearLayout) voucher.getView().findViewById(R.id.lnrKeyPad);
        for (String key : keys) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                LinearLayout line = (LinearLayout) pad.getChildAt(i);
                for (int j = 0; j < line.getChildCount(); j++) {
                    if (line.getChildAt(j) instanceof TextView && key.equals(((TextView) line.getChildAt(j)).getText().toString())) {
                        line.getChildAt(j).performClick();
                    }
                }
            }
        }
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static AlertDialog alert() {
        return AppRun.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
    }

    @Test
    public void salaryForAWorkingMachineEndsOnTheReceipt() throws Exception {
        VoucherFragment voucher = openVoucher(WORKS, "L\u00f8nnsfradrag");
        assertEquals("Kaffeautomat Kantine", text(voucher, R.id.txtModel));
        // Tapping 5 and then pay gives the 5.00 total checked on the receipt.
        tap(voucher, "5", home.getString(R.string.pay));

        AutomaterOrderReceiptFragment receipt = waitForScreen(AutomaterOrderReceiptFragment.class);
        // The receipt fields are read only once lnrReceipt is visible.
        AppRun.waitFor(() -> receipt.getView().findViewById(R.id.lnrReceipt).getVisibility() == View.VISIBLE);
        assertEquals("Automater", text(receipt, R.id.txtArea));
        // The order number is passed as the failure message, so a wrong prefix shows the actual
        // value.
        assertTrue(text(receipt, R.id.txtOrderNo), text(receipt, R.id.txtOrderNo).startsWith("Ordrenummer.NW"));
        assertEquals("5.00 " + home.getString(R.string.currency_symbol), text(receipt, R.id.txtTotal));
        assertEquals("L\u00f8nnsfradrag", text(receipt, R.id.txtPaymentMethod));

        // the order the backend saved, in the order history
        String code = text(receipt, R.id.txtOrderNo).substring("Ordrenummer.".length());
        AppRun.clickMenu(home, home.getString(R.string.order_history_title));
        final ListView list = (ListView) waitForScreen(OrderHistoryFragment.class).getView().findViewById(R.id.listView1);
        OrderHistory order = AppRun.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Items that are not OrderHistory are skipped.
                if (item instanceof OrderHistory && code.equals(((OrderHistory) item).getOrderCode())) {
                    return (OrderHistory) item;
                }
            }
            return null;
        });
        assertEquals("Kaffeautomat Kantine", order.getOrderAutomater().getDeviceName());
        assertEquals("5.00", order.getTotalAmount());
    }

    @Test
    public void aFailingMachineShowsTheErrorAndGoesBackToTheScanner() throws Exception {
        VoucherFragment voucher = openVoucher(FAILS, "L\u00f8nnsfradrag");
        tap(voucher, "5", home.getString(R.string.pay));

        assertEquals(home.getString(R.string.something_ent_sadly_wrong_and_your_purchase_has_canceled), AppRun.alertMessage());
        // While the error shows, the progress screen is still in the container; only OK on the
        // dialog brings the scanner back.
        assertTrue(screen() instanceof ProgressViewFragment);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitForScreen(QRCodeScannerFragment.class);
    }

    @Test
    public void offlineTheVoucherIsNotSentAndTheScannerComesBack() throws Exception {
        VoucherFragment voucher = openVoucher(WORKS, "L\u00f8nnsfradrag");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped only after the voucher is open, so scanning and the method list
        // ran online and just the payment runs offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(voucher, "5", home.getString(R.string.pay));

        assertEquals(home.getString(R.string.something_ent_sadly_wrong_and_your_purchase_has_canceled), AppRun.alertMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitForScreen(QRCodeScannerFragment.class);
    }

    @Test
    public void aSavedCardThatIsDeclinedSaysSoAndNothingIsVended() throws Exception {
        VoucherFragment voucher = openVoucher(WORKS, "L\u00f8nnsfradrag");
        View panel = voucher.getView().findViewById(R.id.paymentMethodView);
        // The method panel closes once a method is picked; relCard opens it again to choose the
        // first saved card in lnrHistory, and it must close again before paying.
        AppRun.waitFor(() -> panel.getVisibility() == View.GONE);
        voucher.getView().findViewById(R.id.relCard).performClick();
        LinearLayout cards = (LinearLayout) voucher.getView().findViewById(R.id.lnrHistory);
        AppRun.waitFor(() -> cards.getChildCount() > 0 ? cards : null).getChildAt(0).performClick();
        AppRun.waitFor(() -> panel.getVisibility() == View.GONE);
        tap(voucher, "5", home.getString(R.string.pay));

        // A declined saved card keeps the voucher screen and hides its loading layout again,
        // leaving the user free to retry.
        assertEquals(home.getString(R.string.there_is_prob_in_payment_try_again), shadowOf(alert()).getMessage().toString());
        assertTrue(screen() instanceof VoucherFragment);
        assertEquals(View.GONE, voucher.getView().findViewById(R.id.loadingLayoutVoucher).getVisibility());
    }

    @Test
    public void anEmptyAmountGetsTheAppsMessage() throws Exception {
        VoucherFragment voucher = openVoucher(WORKS, "L\u00f8nnsfradrag");
        // Only the pay key is tapped, so the amount stays empty.
        tap(voucher, home.getString(R.string.pay));
        assertEquals("Tast inn bel\u00f8pet", shadowOf(alert()).getMessage().toString());
        assertTrue(screen() instanceof VoucherFragment);
    }

    @Test
    public void payingByCardIsDeclinedAndNothingIsVended() throws Exception {
        // Choosing ePay instead of salary deduction leads to the card-not-saved message.
        VoucherFragment voucher = openVoucher(WORKS, "ePay");
        tap(voucher, "5", home.getString(R.string.pay));

        assertEquals(home.getString(R.string.your_card_was_not_saved_try_again), shadowOf(alert()).getMessage().toString());
        // no vend: the voucher screen stays and the machine is never sent the voucher
        assertTrue(screen() instanceof VoucherFragment);
    }
}
