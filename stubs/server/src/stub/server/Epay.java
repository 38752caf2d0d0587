// Stands in for ePay's SOAP services at https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx
// and /remote/subscription.asmx (authorize, getcardinfo, capture, delete, getEpayError). No payment
// is ever made here: every payment call answers unpaid - a declined result whose epayresponse carries
// the decline code from data.json - and getEpayError gives the decline text. Only a test may switch
// it to paid with StandIn.setEpayPaid(true).
package stub.server;

import static stub.server.StandIn.s;
import static stub.server.StandIn.setting;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Epay {

    private static final AtomicLong TRANSACTIONS = new AtomicLong(90000001);

    private Epay() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = StandIn.readBody(exchange);
        String path = exchange.getRequestURI().getPath();
        String namespace = "https://ssl.ditonlinebetalingssystem.dk" + path.replace(".asmx", "");
        Matcher m = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:\\w+:)?(\\w+)[\\s>]").matcher(body);
        String operation = m.find() ? m.group(1) : "";
        JsonObject epay;
        synchronized (StandIn.LOCK) {
            epay = StandIn.data.getAsJsonObject("epay");
        }
        boolean paid = StandIn.isEpayPaid() && setting("EPAY_MERCHANT_ID").equals(value(body, "merchantnumber"));
        String decline = s(epay, "declineCode");
        String result;
        switch (operation) {
            case "authorize":
                // Transaction ids come from one counter that starts at 90000001, is shared by
                // every request and is not reset when the data is reloaded; ePay issues its own
                // ids.
                result = element("authorizeResult", paid) + element("fraud", "0")
                        + element("transactionid", paid ? String.valueOf(TRANSACTIONS.getAndIncrement()) : "0")
                        + element("pbsresponse", paid ? "0" : "-1") + element("epayresponse", paid ? "-1" : decline);
                break;
            case "getcardinfo":
                // The fee and card type are fixed (0 and 3 when paid, 0 and 0 otherwise) whatever
                // card the request names; they are not read from a card.
                result = element("getcardinfoResult", paid) + element("fee", "0") + element("cardtype", paid ? "3" : "0")
                        + element("epayresponse", paid ? "-1" : decline);
                break;
            case "capture":
                result = element("captureResult", paid) + element("pbsResponse", paid ? "0" : "-1") + element("epayresponse", paid ? "-1" : decline);
                break;
            case "delete":
                result = element("deleteResult", paid) + element("epayresponse", paid ? "-1" : decline);
                break;
            case "getEpayError":
                String code = value(body, "epayresponsecode");
                result = element("getEpayErrorResult", true)
                        + element("epayresponsestring", code.equals(decline) ? s(epay, "declineText") : "ePay response " + code + ": no payment was made.")
                        + element("epayresponse", "-1");
                break;
            default:
                StandIn.reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                        + "<faultstring>Unknown operation " + operation + "</faultstring></soap:Fault>"));
                return;
        }
        StandIn.reply(exchange, 200, "text/xml; charset=utf-8",
                envelope("<" + operation + "Response xmlns=\"" + namespace + "\">" + result + "</" + operation + "Response>"));
    }

    private static String value(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "[^>]*>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String element(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }
}
