// Stands in for ePay's Android payment window library, eu.epay.library.PaymentResultListener (not
// served by any registry); the callbacks the app's listeners implement.
package eu.epay.library;

import java.util.Map;

public interface PaymentResultListener {

    void PaymentWindowLoading();

    void PaymentWindowLoaded();

    void PaymentLoadingAcceptPage();

    void PaymentAccepted(Map<String, String> data);

    void PaymentWindowCancelled();

    void Debug(String message);

    void ErrorOccurred(int code, String message, String url);
}
