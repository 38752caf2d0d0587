// Stands in for ePay's Android payment window library, eu.epay.library.EpayWebView (not served by
// any registry); written from the app's calls. No payment can be made through it: the window shows
// the payment's decline text and answers the app's listener that the payment was not made
// (loading, loaded, then cancelled). PaymentAccepted is never called.
package eu.epay.library;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Map;

public class EpayWebView {

    private PaymentResultListener listener;
    private WebView webView;

    /**
     * The flag and the MD5 secret configure the real window; the stand-in needs neither.
     */
    public EpayWebView(PaymentResultListener listener, WebView webView, boolean flag, String secret) {
        this.listener = listener;
        this.webView = webView;
    }

    public WebView LoadPaymentWindow(Map<String, String> data) {
        listener.PaymentWindowLoading();
        String declineText = data.get("declinetext");
        webView.loadData("<html><body><p>" + TextUtils.htmlEncode(declineText != null ? declineText : "") + "</p></body></html>",
                "text/html", "UTF-8");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PaymentWindowLoaded();
                listener.PaymentWindowCancelled();
            }
        });
        return webView;
    }
}
