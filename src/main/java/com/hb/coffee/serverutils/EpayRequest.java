package com.hb.coffee.serverutils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class EpayRequest {

    /**
     * Asks ePay's getEpayError service for the text of an ePay response code. url is the service
     * namespace (e.g. ".../remote/payment"); the service lives at url + ".asmx" and the SOAP action
     * is url + "/getEpayError". Returns "" when the text cannot be fetched.
     */
    public static String getEPayErrorInfo(String url, String merchantNumber, String epayResponseCode) {
        String errorText = "";
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;

        SoapObject Request = new SoapObject(url, "getEpayError");
        Request.addProperty("merchantnumber", merchantNumber);
        // 2 = English
        Request.addProperty("language", "2");
        Request.addProperty("epayresponsecode", epayResponseCode);

        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        AndroidHttpTransport aht = new AndroidHttpTransport(url + ".asmx");
        aht.debug = true;
        try {
            aht.call(url + "/getEpayError", soapEnvelope);
            if (soapEnvelope.getResponse() != null) {
                SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
                if (resultsRequestSOAP.getProperty("getEpayErrorResult").toString().equalsIgnoreCase("true")) {
                    errorText = resultsRequestSOAP.getProperty("epayresponsestring").toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorText;
    }
}
