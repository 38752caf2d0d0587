// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (not
// served by any registry); written from the app's calls. Writes the outgoing SoapObject as a
// SOAP envelope and reads the first Body element of a reply into bodyIn (child elements become
// properties: text for leaves, nested SoapObjects otherwise). Uses the JDK's XML parser.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    // true: properties are written in the method's namespace, as .NET services expect
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    // First property of the reply, or null when it has none.
    public Object getResponse() {
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\">");
        sb.append("<soap:Body");
        if (encodingStyle != null) {
            sb.append(" soap:encodingStyle=\"").append(escape(encodingStyle)).append('"');
        }
        sb.append('>');
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.propertyNames.get(i);
            Object value = request.propertyValues.get(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    // Reads a reply envelope; a SOAP Fault is thrown as an IOException with its faultstring.
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply", e);
        }
        Element body = firstChildElement(document.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChildElement(body, null);
        if (content == null) {
            throw new IOException("SOAP reply without a body element");
        }
        if ("Fault".equals(content.getLocalName())) {
            Element faultString = firstChildElement(content, "faultstring");
            throw new IOException("SOAP fault: " + (faultString != null ? faultString.getTextContent() : content.getTextContent()));
        }
        bodyIn = toSoapObject(content);
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element childElement = (Element) child;
                Object value = firstChildElement(childElement, null) != null
                        ? toSoapObject(childElement) : childElement.getTextContent();
                object.addProperty(childElement.getLocalName(), value);
            }
        }
        return object;
    }

    private static Element firstChildElement(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
