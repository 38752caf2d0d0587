// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry);
// written from the app's calls: SOAP 1.1 only, XSD and the body fields.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    // written as soap:encodingStyle on the request Body when set
    public String encodingStyle;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
