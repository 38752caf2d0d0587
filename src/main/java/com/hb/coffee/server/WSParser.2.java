/*
 * Sends a POST request through WSUtils.post and reads the reply as a JSON array whose first
 * element holds a success flag, an optional message and optional user fields. Each field that is
 * present is URL-decoded (most of them) and passed to the matching setter on the caller's Coffee
 * object, so the caller's object is changed in place. The boolean result only reports whether the
 * server's flag was "1". Parsing failures are printed rather than thrown, and a timestamped log
 * line is written on every call.
 */
package com.hb.coffee.server;
import android.text.TextUtils;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no state, so calls are independent of each other apart from what
 * they write into the Coffee object passed in.
 */
public class WSParser {

    /**
     * Posts the app entry point request and copies the user fields from the JSON reply into
     * the given Coffee object.
     */
    public static boolean appEntryPointParsing(String url, List<NameValuePair> parameters,
                                               Coffee coffeeObject) {
        // Stays empty if the post yields nothing, in which case no parsing happens and the method
        // returns false.
        String response = "";
        boolean status = false;
        response = WSUtils.post(url, parameters);
        // TextUtils.isEmpty treats both null and "" as empty, so a null reply from the post is
        // skipped without an exception.
        if (!TextUtils.isEmpty(response)) {
            try {
                // The reply must be a JSON array at the top level; a bare object such as
                // {"success":"1"} throws JSONException here, which is caught below and leaves
                // status false.
                JSONArray resultJsonArray = new JSONArray(response);

                // An empty array "[]" skips all parsing and returns false; only element 0 is ever
                // read.
                if (resultJsonArray != null && resultJsonArray.length() > 0) {
                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(0);

                    if (resultJsonObject != null) {
                        // getString throws JSONException when "success" is missing, which aborts
                        // the whole parse with status still false. It also turns a number into
                        // text, so both 1 and "1" in the JSON match the check below.
                        String success = resultJsonObject.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            // Set before any field is copied, so a later failure while copying
                            // fields or reading the message does not turn the result back to
                            // false.
                            status = true;
                            // Every key is optional, so a key missing from the reply leaves the
                            // value already held by coffeeObject unchanged instead of clearing it.
                            try {
                                if (resultJsonObject.has("iUserId")) {
                                    String value = resultJsonObject.getString("iUserId");
                                    // URLDecoder turns "%20" and "+" into spaces, so "John+Smith"
                                    // or "John%20Smith" are both stored as "John Smith". A stray
                                    // "%" not followed by two hex digits throws
                                    // IllegalArgumentException, which neither catch block handles,
                                    // so it leaves the method.
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setUserId(value);
                                }
                                if (resultJsonObject.has("vInitial")) {
                                    String value = resultJsonObject.getString("vInitial");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setInitials(value);
                                }
                                if (resultJsonObject.has("vName")) {
                                    String value = resultJsonObject.getString("vName");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setName(value);
                                }
                                if (resultJsonObject.has("vUserName")) {
                                    String value = resultJsonObject.getString("vUserName");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setUserName(value);
                                }
                                if (resultJsonObject.has("vDepartment")) {
                                    String value = resultJsonObject.getString("vDepartment");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setDepartment(value);
                                }
                                if (resultJsonObject.has("vCompany")) {
                                    String value = resultJsonObject.getString("vCompany");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setCompanyName(value);
                                }
                                if (resultJsonObject.has("vEmail")) {
                                    String value = resultJsonObject.getString("vEmail");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setEmail(value);
                                }
                                if (resultJsonObject.has("vPassword")) {
                                    String value = resultJsonObject.getString("vPassword");
                                }
                                if (resultJsonObject.has("vImageURL")) {
                                    String value = resultJsonObject.getString("vImageURL");
                                }
                                if (resultJsonObject.has("vMobile")) {
                                    String value = resultJsonObject.getString("vMobile");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setPhoneNumber(value);
                                }
                                if (resultJsonObject.has("vSalaryNumber")) {
                                    String value = resultJsonObject.getString("vSalaryNumber");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setSalaryNumber(value);
                                }
                                if (resultJsonObject.has("iLocationId")) {
                                    String value = resultJsonObject.getString("iLocationId");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setLocationId(value);
                                }
                                if (resultJsonObject.has("vToken")) {
                                    String value = resultJsonObject.getString("vToken");
                                    // Stored exactly as received with no URL decoding, so any "%"
                                    // or "+" in the token is kept as is.
                                    coffeeObject.setToken(value);
                                }
                                // The key spelling has to match the server's reply exactly, or the
                                // value is never found.
                                if (resultJsonObject.has("vVerfificationCode")) {
                                    String value = resultJsonObject.getString("vVerfificationCode");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setVarified(value);
                                }
                                if (resultJsonObject.has("bIsverified")) {
                                    String value = resultJsonObject.getString("bIsverified");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("vExpireDate")) {
                                    String value = resultJsonObject.getString("vExpireDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("dRegDate")) {
                                    String value = resultJsonObject.getString("dRegDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("eStatus")) {
                                    String value = resultJsonObject.getString("eStatus");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("iCompanyId")) {
                                    String value = resultJsonObject.getString("iCompanyId");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("dtUserModifiedDate")) {
                                    String value = resultJsonObject.getString("dtUserModifiedDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("tSubscription")) {
                                    String value = resultJsonObject.getString("tSubscription");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("eDeviceType")) {
                                    String value = resultJsonObject.getString("eDeviceType");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("iUnreadPushNotificationCount")) {
                                    String value = resultJsonObject
                                            .getString("iUnreadPushNotificationCount");
                                    // Passed through as text without decoding; the setter takes a
                                    // String even though the key names a count.
                                    coffeeObject.setUnreadNotificationCount(value);
                                }
                                if (resultJsonObject.has("iIsDeleted")) {
                                    String value = resultJsonObject.getString("iIsDeleted");
                                }
                                if (resultJsonObject.has("vJobTitle")) {
                                    String value = resultJsonObject.getString("vJobTitle");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setJobtitle(value);
                                }
                                if (resultJsonObject.has("dtLastLoginDateTime")) {
                                    String value = resultJsonObject.getString("dtLastLoginDateTime");
                                    // Stored raw, so the date text keeps whatever format and
                                    // encoding the server used.
                                    coffeeObject.setLastLoginDate(value);
                                }
                                if (resultJsonObject.has("location")) {
                                    String value = resultJsonObject.getString("location");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setLocation(value);
                                }
                                if (resultJsonObject.has("sync_time")) {
                                    String value = resultJsonObject.getString("sync_time");
                                    // Stored raw, like the token and last-login value, with no URL
                                    // decoding.
                                    coffeeObject.setSyncTime(value);
                                }


                            } catch (UnsupportedEncodingException ex) {
                                // Only an unsupported charset lands here, and "UTF-8" must be
                                // supported by every Java platform, so field copying normally
                                // never stops at this point.
                                ex.printStackTrace();
                            }

                        } else {
                            // Any other flag value, for example "0", gives false, but the message
                            // below is still read so the caller can show the server's reason.
                            status = false;
                        }
                        // Runs for both success and failure. If "message" is absent, getString
                        // throws JSONException and control jumps to the outer catch, skipping the
                        // setter, while status keeps whatever value it already had.
                        // getJSONObject(0) returns the same element as resultJsonObject.
                        if (!TextUtils.isEmpty(resultJsonArray.getJSONObject(0).getString(
                                "message"))) {
                            coffeeObject.setMessage(resultJsonArray.getJSONObject(0).getString(
                                    "message"));
                            // The log tag says success even when status is false, because this
                            // line runs on both branches.
                            Log.d("appEntryPointWS post method success responce",
                                    resultJsonArray.getJSONObject(0).getString("message"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Catches malformed JSON and missing required keys. Fields already copied stay on
                // coffeeObject, and status stays at the value it had when the exception was
                // thrown.
                e.printStackTrace();
            }
        }

        // Always runs, whether the reply was empty, failed or succeeded, and records the current
        // time with the URL that was called.
        Log.e("Webservice response parsing timestamp: ",
                Calendar.getInstance().getTime().toString() + " " + url);
        // True only when element 0 had success equal to "1". The caller must read the parsed
        // values and the message from coffeeObject, because only this flag is returned.
        return status;
    }
}
