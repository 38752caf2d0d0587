package com.hb.coffee.serverutils;

import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ExchangeServerRequest {

    /**
     * POSTs the SOAP request (built by the caller) to the Exchange Web Services url
     * requestAbsoluteUrl, answering the server's NTLM challenge with username, password,
     * workstation and domain. Returns the reply body on HTTP 200, otherwise null.
     * server, serverPort and serverProtocol name the same EWS host as requestAbsoluteUrl (some
     * callers pass a full URL as server), so the credentials are scoped to the host and port
     * of requestAbsoluteUrl itself.
     */
    public static String sendRequestUsingNtlmAuthentication(Coffee coffee, String username, String password,
            String workstation, String domain, String server, int serverPort, String serverProtocol,
            String requestAbsoluteUrl, String requestData) {
        String response = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            URI uri = new URI(requestAbsoluteUrl);
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), uri.getPort()),
                    new NTCredentials(username, password, workstation, domain));
            // answer with NTLM only, even when the server also offers Negotiate
            httpClient.getParams().setParameter(AuthPNames.TARGET_AUTH_PREF, Collections.singletonList(AuthPolicy.NTLM));

            HttpPost httpPost = new HttpPost(uri);
            StringEntity entity = new StringEntity(requestData, "UTF-8");
            entity.setContentType("text/xml; charset=utf-8");
            httpPost.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            String body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                response = body;
            } else {
                Log.e("Exchange request failed", httpResponse.getStatusLine().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return response;
    }

    /**
     * Re-indents the xml text. Throws when it is not well-formed XML.
     */
    public static String formatXml(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
