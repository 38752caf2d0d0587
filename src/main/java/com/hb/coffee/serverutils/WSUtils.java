package com.hb.coffee.serverutils;

import android.util.Base64;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WSUtils {

    // Base URL of the app's web services, set by SplashActivity (null until then).
    public static String BASE_URL;

    /**
     * GETs the url and returns the response body, or null when the request fails.
     */
    public static String get(String url) {
        try {
            return execute(new HttpGet(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GETs the url with Basic authentication and returns the response body, or null when the
     * request fails.
     */
    public static String get(String url, String username, String password) {
        try {
            HttpGet httpGet = new HttpGet(url);
            String credentials = username + ":" + password;
            httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            return execute(httpGet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * POSTs the pairs form-encoded (UTF-8) to the url and returns the response body, or null
     * when the request fails.
     */
    public static String post(String url, List<NameValuePair> nameValuePairs) {
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            return execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String execute(HttpUriRequest request) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            // UTF-8 unless the server names another charset
            return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
