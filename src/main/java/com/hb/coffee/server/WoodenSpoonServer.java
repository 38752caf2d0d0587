/*
 * Builds request URLs and form parameters for the backend's REST-style endpoints and for a mail
 * server's SOAP web service, then hands each one to a matching WSParser method that performs the
 * call and parses the reply. Most methods start from WSUtils.BASE_URL plus an endpoint name and
 * add query values taken from the shared Coffee session object, such as the user id and location
 * id. They finish by appending app_for and base_cmp_id when Coffee holds non-empty values for
 * them. Order and stock calls serialize Product objects into a JSON array, URL-encode it and post
 * it as input_json. Several calls read last-sync timestamps from default SharedPreferences, so the
 * Activity passed in must be usable as a Context.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.model.AuthenticationInfo;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.Room;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.model.WSResult;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and none read or write fields, so the class keeps no state of its own;
 * everything shared lives in Coffee, preferences and the local database.
 */
public class WoodenSpoonServer {

    /**
     * Appends the caller's query string after '?' exactly as given, so params must already be
     * encoded and must not start with '?'. When params is empty the URL reads
     * 'preLoginData?&app_for=...', because the optional segments below each begin with '&'. The
     * finished URL and coffee go to WSParser, and nothing is returned here.
     */
    public static void preUserData(String params, Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "preLoginData?";
        if (!TextUtils.isEmpty(params)) {
            baseURL += params;
        }
        // app_for goes through CommonUtil.getEncodedAppFor, while base_cmp_id is appended
        // unencoded; most URLs in this class end with this same pair of optional segments.
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        WSParser.preUserDataParsingForWoodenSpoon(baseURL, coffee);
    }

    /**
     * Sends the login or sign-up details held in coffee as form parameters rather than in the
     * query string, and returns WSParser.appEntryPointParsing's result. Optional fields are added
     * only when coffee holds a non-null value. Any exception while the list is built ends the
     * method with false before a request is made, for example a null loginType or a gps array with
     * fewer than two entries.
     */
    public static boolean appEntryPoint(String params, Coffee coffee, double[] gps, String loginType) {
        String baseURL = WSUtils.BASE_URL + "appEntryPoint?";
        List<NameValuePair> postRequestParams = null;
        try {
            postRequestParams = new ArrayList<NameValuePair>();
            // Values are UTF-8 URL-encoded before they are wrapped in BasicNameValuePair, so each
            // pair holds the encoded text rather than the raw text.
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                postRequestParams.add(new BasicNameValuePair("app_for", URLEncoder
                        .encode(coffee.getAppFrom(), "UTF-8")));
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                postRequestParams.add(new BasicNameValuePair("base_cmp_id", URLEncoder
                        .encode(coffee.getBaseCompanyId(), "UTF-8")));
            }
            // login_type is added without a null check, so a null loginType makes
            // URLEncoder.encode throw; the catch below turns that into a false return.
            postRequestParams.add(new BasicNameValuePair("login_type", URLEncoder.encode(loginType, "UTF-8")));
            postRequestParams.add(new BasicNameValuePair("device_type", URLEncoder.encode("Android", "UTF-8")));
            if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
                postRequestParams.add(new BasicNameValuePair("app_version", URLEncoder.encode(coffee
                        .getCurrentAppVersion(), "UTF-8")));
            }
            if (coffee.getLocationId() != null) {
                postRequestParams.add(new BasicNameValuePair("iLocationId", URLEncoder.encode(coffee.getLocationId(),
                        "UTF-8")));
            }
            // gps[0] is sent as lat and gps[1] as long, each converted through string
            // concatenation of a double, so 55.6 becomes '55.6'. A non-null array needs at least
            // two entries, or the index error ends the method with false.
            if (gps != null) {
                postRequestParams.add(new BasicNameValuePair("lat", "" + gps[0]));
            }
            if (gps != null) {
                postRequestParams.add(new BasicNameValuePair("long", "" + gps[1]));
            }
            if (coffee.getCompanyName() != null) {
                postRequestParams.add(new BasicNameValuePair("vCompany", URLEncoder.encode(coffee.getCompanyName(),
                        "UTF-8")));
            }
            if (coffee.getDepartment() != null) {
                postRequestParams.add(new BasicNameValuePair("vDepartment", URLEncoder.encode(coffee.getDepartment(),
                        "UTF-8")));
            }
            if (coffee.getEmail() != null) {
                postRequestParams.add(new BasicNameValuePair("vEmail", URLEncoder.encode(coffee.getEmail(), "UTF-8")));
            }
            // vInitial is sent only when initials are non-null. An empty value falls back to the
            // user name: initials '' with user name 'jdoe' sends vInitial=jdoe. If the user name
            // is also null, the encode call throws and the method returns false.
            if (coffee.getInitials() != null) {
                if (!TextUtils.isEmpty(coffee.getInitials())) {
                    postRequestParams.add(new BasicNameValuePair("vInitial", URLEncoder.encode(coffee.getInitials(),
                            "UTF-8")));
                } else {
                    postRequestParams.add(new BasicNameValuePair("vInitial", URLEncoder
                            .encode(coffee.getUserName(), "UTF-8")));
                }
            }
            if (coffee.getJobtitle() != null) {
                postRequestParams.add(new BasicNameValuePair("vJobTitle", URLEncoder.encode(coffee.getJobtitle(),
                        "UTF-8")));
            }
            if (coffee.getPhoneNumber() != null) {
                postRequestParams.add(new BasicNameValuePair("vMobile", URLEncoder.encode(coffee.getPhoneNumber(),
                        "UTF-8")));
            }
            if (coffee.getName() != null) {
                postRequestParams.add(new BasicNameValuePair("vName", URLEncoder.encode(coffee.getName(), "UTF-8")));
            }
            if (coffee.getPassword() != null) {
                // The password is not URL-encoded; the value from CommonUtil.getMD5 is sent in its
                // place.
                postRequestParams.add(new BasicNameValuePair("vPassword", CommonUtil.getMD5(coffee.getPassword())));
            }
            if (coffee.getSalaryNumber() != null) {
                postRequestParams.add(new BasicNameValuePair("vSalaryNumber", URLEncoder.encode(
                        coffee.getSalaryNumber(), "UTF-8")));
            }
            // vToken is always added and is not encoded, even when the token is null.
            postRequestParams.add(new BasicNameValuePair("vToken", coffee.getToken()));
            if (coffee.getUserName() != null) {
                postRequestParams.add(new BasicNameValuePair("vUserName", URLEncoder.encode(coffee.getUserName(),
                        "UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The password hash is left out of the logged parameters
        List<NameValuePair> loggedParams = new ArrayList<NameValuePair>();
        for (NameValuePair pair : postRequestParams) {
            if (!"vPassword".equals(pair.getName())) {
                loggedParams.add(pair);
            }
        }
        // Log.e prints the filtered copy, while the parser posts the full postRequestParams list.
        Log.e("appEntryPointWS post method parameters", loggedParams.toString());
        return WSParser.appEntryPointParsing(baseURL, postRequestParams, coffee);
    }

    /**
     * Calls the sync endpoint and returns the parser's string result. A normal call sends the
     * stored total_sync_time. With clearDB true, every local table is cleared first and the URL is
     * rebuilt without sync_time. The clear runs before the request is made, and clearDB is also
     * passed on to the parser.
     */
    public static String syncData(Coffee coffee, Activity parent, boolean clearDB) {
        String syncTime = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                "total_sync_time", "");
        // The single-argument URLEncoder.encode uses the platform default charset rather than an
        // explicit UTF-8.
        String encoded_syncTime = URLEncoder.encode(syncTime);
        // gps[0] and gps[1] are read without a length check, so the array from CommonUtil.getGPS
        // needs two entries here.
        double[] gps = CommonUtil.getGPS(parent);
        String baseURL = WSUtils.BASE_URL + "sync?";
        baseURL = baseURL + "user_id=" + coffee.getUserId_2() + "&location_id=" + coffee.getLocationId() + "&lat="
                + gps[0] + "&long=" + gps[1] + "&sync_time=" + encoded_syncTime + "&device_type=Android";
        // The URL built above is replaced rather than edited, which drops sync_time from the
        // query. The tables are cleared through the helper that coffee returns for this Activity.
        if (clearDB) {
            coffee.getMySQLiteHelper(parent).clearAllTables();
            baseURL = WSUtils.BASE_URL + "sync?";
            baseURL = baseURL + "user_id=" + coffee.getUserId_2() + "&location_id=" + coffee.getLocationId() + "&lat="
                    + gps[0] + "&long=" + gps[1] + "&device_type=Android";
        }
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.syncDataParsing(coffee, baseURL, parent, clearDB);
    }

    /**
     * Logs in with email and password through a GET URL and returns the parser's boolean. The
     * email is encoded with the default charset and the password is replaced by
     * CommonUtil.getMD5's value. The token and login type are appended as given. The plain
     * userName and password are also passed to the parser alongside the URL.
     */
    public static boolean localLogin(String userName, String password, Coffee coffee, String token, String loginType) {
        String baseURL = WSUtils.BASE_URL + "login?vEmail=" + URLEncoder.encode(userName) + "&vPassword=" + CommonUtil.getMD5((password))
                + "&vToken=" + token + "&device_type=Android&login_type=" + loginType;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
            baseURL += "&app_version=" + coffee.getCurrentAppVersion();
        }
        return WSParser.localLoginParsing(baseURL, userName, password, coffee);
    }

    /**
     * Resolves the user's mailbox identity through the mail server's SOAP web service and returns
     * the parser's verdict. Port 443, https, and an empty workstation and domain are passed
     * through for the parser's connection setup. The default host and endpoint are fixed, and a
     * non-empty value from coffee.getOwaUrl() replaces both.
     */
    public static boolean exchangeLogin(String username, String password, Coffee coffee) {

        int serverPort = 443;
        String protocol = "https";
        String workstation = "";
        String domain = "";
        String host = "webmail.company-one.example";
        String serverURL = "https://webmail.company-one.example/EWS/Exchange.asmx";

        // The trimmed value becomes host as a whole, scheme included, and the endpoint path is
        // appended directly. The stored value therefore needs a trailing '/' for the two to join
        // into one path.
        if (!TextUtils.isEmpty(coffee.getOwaUrl())) {
            host = coffee.getOwaUrl().trim();
            serverURL = host + "EWS/Exchange.asmx";
        }

        // Builds a ResolveNames request that asks for full contact data for one SMTP address,
        // formed from the user name plus a fixed mail domain. TextUtils.htmlEncode escapes
        // characters such as '<' and '&' so they stay text inside the element. A null user name is
        // concatenated as the text 'null'.
        String soapRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"" +
                " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
                " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                "<soap:Body>" +
                "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\"" +
                " ReturnFullContactData=\"true\">" +
                "<UnresolvedEntry>smtp:" + (username == null ? null : TextUtils.htmlEncode(username))
                + "@company-one.example</UnresolvedEntry>" +
                "</ResolveNames>" +
                "</soap:Body>" +
                "</soap:Envelope>";

        // username and password reach the parser separately; the XML carries only the address to
        // resolve.
        return WSParser.exchangeLogin(username, password,
                serverPort, protocol, workstation, domain, soapRequest, host, serverURL, coffee);
    }

    /**
     * Submits registration data as a GET query. params is appended after '?' untouched, so it must
     * already be an encoded 'key=value&...' string. app_for, base_cmp_id and app_version are added
     * when set.
     */
    public static boolean register(String params, Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "registration?" + params;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
            baseURL += "&app_version=" + coffee.getCurrentAppVersion();
        }
        return WSParser.registerParsing(baseURL, coffee);
    }

    /**
     * Fetches the field definitions for the registration form. The URL has no query string, and
     * coffee plays no part in building it.
     */
    public static List<Field> getRegistrationFields(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "registration_fields";
        return WSParser.getRegistrationFieldsParsing(baseURL);
    }

    public static boolean forgotPassword(String email, Coffee coffee) {
        // The query opens with '?&', which leaves an empty first segment before email. The email
        // is encoded with the default charset, and the token is appended as stored.
        String baseURL = WSUtils.BASE_URL + "forgot?&email=" + URLEncoder.encode(email) + "&token=" + coffee.getToken();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.forgotPasswordParsing(baseURL, coffee);
    }

    /**
     * Builds the same URL as getProfileFieldDetails; only the parser differs. This one yields a
     * Profile and is not given coffee, while the other yields the list of Field entries and
     * receives coffee.
     */
    public static Profile getProfileDetails(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "profile_view?iUserId=" + coffee.getUserId_2();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.getProfileDetailsParsing(baseURL);
    }

    public static List<Field> getProfileFieldDetails(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "profile_view?iUserId=" + coffee.getUserId_2();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.getProfileFieldDetailsParsing(baseURL, coffee);
    }

    /**
     * Like register, profile updates travel as a GET query built by the caller, so params must
     * already be encoded.
     */
    public static boolean saveProfile(String params, Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "update_user?" + params;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.saveProfileParsing(baseURL, coffee);
    }

    /**
     * Requests the menu for the user's current location. The parser receives coffee, and only a
     * boolean comes back here.
     */
    public static boolean getMenuDetails1(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "menuList?user_id=" + coffee.getUserId_2() + "&location_id="
                + coffee.getLocationId();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return WSParser.getMenuDetails1Parsing(coffee, baseURL);
    }

    /**
     * Unlike its neighbours, returns the raw response string from WSUtils.get with no parsing. The
     * document id is appended unencoded.
     */
    public static String getDocumentData(String documentId, Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "document_list?document_id=" + documentId;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSUtils.get(baseURL));
    }

    /**
     * No other query values are sent, so base_cmp_id is introduced with '?' rather than '&'.
     * Without a base company id, the URL is just the endpoint name.
     */
    public static List<Company> getCompanies(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "company";
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "?base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getCompaniesParsing(baseURL));
    }

    /**
     * Coordinates default to 0.0 and 0.0 when parent is null or getGPS returns fewer than two
     * values, so the request still goes out with '&lat=0.0&long=0.0'. coffee and parent are both
     * passed on to the parser.
     */
    public static List<Location> getLocations(Coffee coffee, Activity parent) {
        double lat = 0;
        double lng = 0;
        if (parent != null) {
            double[] gps = CommonUtil.getGPS(parent);
            if (gps.length >= 2) {
                lat = gps[0];
                lng = gps[1];
            }
        }
        String baseURL = WSUtils.BASE_URL + "location_list?user_id=" + coffee.getUserId_2() + "&lat=" + lat
                + "&long=" + lng;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getLocationsParsing(coffee, parent, baseURL));
    }

    /**
     * Tells the server which location the user now uses. coffee's location id should be set first,
     * because a null id is concatenated as the text 'null'.
     */
    public static boolean updateLocation(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "location_update?user_id=" + coffee.getUserId_2() + "&location_id="
                + coffee.getLocationId();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.updateLocationParsing(baseURL));
    }

    /**
     * Lists categories for an area at the current location, with an empty keyword and the stored
     * category_sync_time. The catch handles only UnsupportedEncodingException. UTF-8 is a charset
     * every Java platform must support, so that branch is not expected to run, and other
     * exceptions pass out of the method.
     */
    public static List<Category> getCategories(String area_id, Coffee coffee, Activity parent) {
        // '&keyword=' is followed directly by '&location_id', so the keyword is sent empty.
        String baseURL = WSUtils.BASE_URL + "categories?area_id=" + area_id + "&keyword=" + "&location_id="
                + coffee.getLocationId();
        try {
            String category_sync_time = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                    "category_sync_time", "");
            String encoded_category_sync_time = URLEncoder.encode(category_sync_time, "UTF-8");
            baseURL += "&sync_time=" + encoded_category_sync_time;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (WSParser.getCategoriesParsing(area_id, baseURL, coffee, parent));
    }

    /**
     * Builds exactly the same URL as getCategories but hands it to a parser that returns a status
     * string instead of a list. The two query builders must change together.
     */
    public static String getCategoriesResumeStatus(String area_id, Coffee coffee, Activity parent) {
        String baseURL = WSUtils.BASE_URL + "categories?area_id=" + area_id + "&keyword=" + "&location_id="
                + coffee.getLocationId();
        try {
            String category_sync_time = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                    "category_sync_time", "");
            String encoded_category_sync_time = URLEncoder.encode(category_sync_time, "UTF-8");
            baseURL += "&sync_time=" + encoded_category_sync_time;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (WSParser.getCategoriesResumeStatusParsing(coffee, parent, baseURL, area_id));
    }

    /**
     * Requests the favorites for the user at the current location; parent is passed on to the
     * parser.
     */
    public static List<Product> getFavorites(Coffee coffee, Activity parent) {
        String baseURL = WSUtils.BASE_URL + "favorite?user_id=" + coffee.getUserId_2() + "&location_id="
                + coffee.getLocationId();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getFavoritesParsing(coffee, parent, baseURL));
    }

    /**
     * Adds or removes one favorite: status true sends type=Add and false sends type=Remove.
     * Product 12 with status false gives 'favoriteStatus?type=Remove&product_id=12&...'.
     * selectedOptions is appended unencoded as option_id.
     */
    public static boolean addRemoveFavorites(String product_id, String selectedOptions, boolean status, Coffee coffee) {
        String type;
        if (status) {
            type = "Add";
        } else {
            type = "Remove";
        }
        String baseURL = WSUtils.BASE_URL + "favoriteStatus?type=" + type + "&product_id=" + product_id + "&user_id="
                + coffee.getUserId_2() + "&option_id=" + selectedOptions;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.addRemoveFavoritesParsing(baseURL, coffee));
    }

    /**
     * Lists products for a category and area at the current location with sort_type=high, the
     * search text as keyword and the stored product_listing_sync_time. The search text is UTF-8
     * encoded, so 'latte macchiato' becomes 'latte+macchiato'. Only UnsupportedEncodingException
     * is caught, so a null search_str makes URLEncoder.encode throw a NullPointerException out of
     * the method.
     */
    public static List<Product> getProducts(Coffee coffee, String category_id, String area_id, String search_str,
            Activity parent) {
        String baseURL = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id="
                + area_id + "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id
                + "&sort_type=high&device_type=Android";
        try {
            String product_listing_sync_time = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                    "product_listing_sync_time", "");
            search_str = URLEncoder.encode(search_str, "UTF-8");
            String encoded_product_listing_sync_time = URLEncoder.encode(product_listing_sync_time, "UTF-8");
            baseURL += "&keyword=" + search_str + "&sync_time=" + encoded_product_listing_sync_time;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            Log.e("Product listing called", "getProducts method from product listing");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (WSParser.getProductsParsing(coffee, baseURL, parent));
    }

    /**
     * Builds the same URL as getProducts and passes it to a parser that yields a status string.
     * This variant catches every Exception, so a null search_str skips keyword, sync_time, app_for
     * and base_cmp_id instead of failing, and the shorter URL is still sent.
     */
    public static String getProductsResumeStatus(Coffee coffee, String category_id, String area_id, String search_str,
            Activity parent) {
        String baseURL = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id="
                + area_id + "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id
                + "&sort_type=high&device_type=Android";
        try {
            String product_listing_sync_time = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                    "product_listing_sync_time", "");
            search_str = URLEncoder.encode(search_str, "UTF-8");
            String encoded_product_listing_sync_time = URLEncoder.encode(product_listing_sync_time, "UTF-8");
            baseURL += "&keyword=" + search_str + "&sync_time=" + encoded_product_listing_sync_time;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            Log.e("Product listing called", "getProductsResumeStatus method from product listing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (WSParser.getProductsResumeStatusParsing(coffee, parent, baseURL));
    }

    /**
     * Builds the product listing URL with a keyword but no sync_time, then passes it to the
     * refresh parser.
     */
    public static String getRefreshedProduct(Coffee coffee, String category_id, String area_id, String search_str,
            Activity parent) {
        String baseURL = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id="
                + area_id + "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id
                + "&sort_type=high&device_type=Android";
        try {
            PreferenceManager.getDefaultSharedPreferences(parent).getString("product_listing_sync_time", "");
            search_str = URLEncoder.encode(search_str, "UTF-8");
            baseURL += "&keyword=" + search_str;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (WSParser.getRefreshedProductParsing(coffee, parent, baseURL));
    }

    /**
     * Looks up one product by id through the same product_listing endpoint. The keyword segment is
     * always empty here, whatever search_str holds.
     */
    public static Product getProduct(Coffee coffee, String category_id, String area_id, String product_id,
            String search_str, Activity parent) {
        String baseURL = WSUtils.BASE_URL + "product_listing?logged_user_id=" + coffee.getUserId_2()
                + "&sort_type=high&location_id=" + coffee.getLocationId() + "&area_id=" + area_id
                + "&product_category_id=" + category_id + "&product_id=" + product_id
                + "&keyword=&device_type=Android";
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        Log.e("Product listing called", "getProduct method from product detail");
        return (WSParser.getProductParsing(coffee, parent, baseURL));
    }

    /**
     * The area id comes from coffee's current area only when the area list exists, the index is
     * not -1 and the index is within range; otherwise area_id is sent empty. With three areas and
     * current number 3, the size check fails and the URL carries 'area_id='.
     */
    public static List<PickUpTime> getPickUpTimes(Coffee coffee, Activity parent) {
        String areaId = "";
        if (coffee.getAreas() != null && coffee.getCurrentAreaNumber() != -1
                && coffee.getAreas().size() > coffee.getCurrentAreaNumber()) {
            areaId = coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId();
        }
        String baseURL = WSUtils.BASE_URL + "pickuptime?location_id=" + coffee.getLocationId() + "&area_id=" + areaId;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getPickUpTimesParsing(coffee, parent, baseURL));
    }

    /**
     * locationId comes from the caller rather than from coffee, so any location can be queried.
     * user_id is added only when it is non-empty.
     */
    public static List<PaymentMethod> getPaymentMethods(String locationId, Coffee coffee, Activity parent, String user_id) {
        String baseURL = WSUtils.BASE_URL + "payment_methods?location_id=" + locationId;
        if (!TextUtils.isEmpty(user_id)) {
            baseURL += "&user_id=" + user_id;
        }
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getPaymentMethodsParsing(coffee, parent, baseURL));
    }

    /**
     * Asks the server to hold stock for one product at a given quantity, and returns the product
     * list the parser builds, or null if anything throws. The body is a JSON array with one object
     * whose 'products' array holds that single product. The quantity sent is this_quantity, not
     * the product's order count.
     */
    public static List<Product> freezeStock(String user_id, Coffee coffee, Product p, int this_quantity) {
        List<Product> products = null;
        try {
            JSONArray json_array = new JSONArray();
            JSONObject json_obj = new JSONObject();
            JSONArray json_arr_products = new JSONArray();
            JSONObject json_obj_product = new JSONObject();
            json_obj_product.put("totalProductAmount", p.getTotalPrice());
            json_obj_product.put("product_tag", p.getProductTag());
            json_obj_product.put("vSelectedOptions_ids", p.getSelectedOptions());
            json_obj_product.put("area_id", p.getAreaId());
            json_obj_product.put("product_id", p.getId());
            json_obj_product.put("dtDeliveryDate", p.getDeliveryDate());
            json_obj_product.put("expire_time", p.getExpireDateString());
            json_obj_product.put("delivery_time", p.getDeliveryDateString());
            json_obj_product.put("vSelectedOptions_names", p.getSelectedOptionNames());
            json_obj_product.put("image_url", p.getImageURL());
            json_obj_product.put("Is_Branded", p.getIsBranded());
            json_obj_product.put("quantity", this_quantity);
            json_obj_product.put("vSelectedOptions_prices", p.getSelectedOptionsPrices());
            json_obj_product.put("product_name", p.getName());
            json_obj_product.put("location_id", coffee.getLocationId());
            json_obj_product.put("price", p.getPrice());
            json_obj_product.put("category_name", p.getCategoryName());
            json_obj_product.put("category_id", p.getCategoryId());
            json_obj_product.put("area_name", p.getAreaName());
            json_obj_product.put("description", p.getDescription());
            json_obj_product.put("product_label", p.getProductLable());
            // Booleans are sent as the strings 'Yes' and 'No' rather than as JSON true and false.
            json_obj_product.put("is_fav", p.isFavorite() ? "Yes" : "No");
            json_obj_product.put("isDeliverable", p.isDeliverable() ? "Yes" : "No");
            json_arr_products.put(json_obj_product);
            json_obj.put("products", json_arr_products);
            json_array.put(json_obj);
            String json_array_str = json_array.toString();
            Log.e("Freeze Stock json params", json_array_str);
            // The JSON text is URL-encoded before it is posted as input_json, so the server
            // receives percent-encoded JSON.
            json_array_str = URLEncoder.encode(json_array_str, "UTF-8");
            // is_freeze=Yes and the optional ids go in the query, while the product data goes in
            // the posted body.
            String baseURL = WSUtils.BASE_URL + "freezTheStock?&is_freeze=Yes";
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            // user_id comes after app_for and base_cmp_id and is added only when it is non-empty.
            if (!TextUtils.isEmpty(user_id)) {
                baseURL += "&user_id=" + user_id;
            }
            List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>();
            postRequestParams.add(new BasicNameValuePair("input_json", json_array_str));
            products = WSParser.freezeStockParsing(coffee, baseURL, postRequestParams);
        } catch (Exception e1) {
            e1.printStackTrace();
            return (null);
        }
        return (products);
    }

    /**
     * Posts every ordered product to the same freezTheStock endpoint without is_freeze, and
     * returns the parser's list or null on any exception, including a null products_ordered. Each
     * entry's quantity is the product's order count. Unlike freezeStock, the entries omit
     * expire_time, delivery_time and isDeliverable. An empty input list posts an empty products
     * array.
     */
    public static List<Product> checkForChangesInOrderedProducts(Coffee coffee, List<Product> products_ordered) {
        List<Product> products = null;
        try {
            JSONArray json_array = new JSONArray();
            JSONObject json_obj = new JSONObject();
            JSONArray json_arr_products = new JSONArray();
            for (int i = 0; i < products_ordered.size(); i++) {
                Product p = products_ordered.get(i);
                JSONObject json_obj_product = new JSONObject();
                json_obj_product.put("totalProductAmount", p.getTotalPrice());
                json_obj_product.put("product_tag", p.getProductTag());
                json_obj_product.put("vSelectedOptions_ids", p.getSelectedOptions());
                json_obj_product.put("area_id", p.getAreaId());
                json_obj_product.put("product_id", p.getId());
                json_obj_product.put("dtDeliveryDate", p.getDeliveryDate());
                json_obj_product.put("vSelectedOptions_names", p.getSelectedOptionNames());
                json_obj_product.put("image_url", p.getImageURL());
                json_obj_product.put("Is_Branded", p.getIsBranded());
                json_obj_product.put("quantity", p.getOrderCount());
                json_obj_product.put("vSelectedOptions_prices", p.getSelectedOptionsPrices());
                json_obj_product.put("product_name", p.getName());
                json_obj_product.put("location_id", coffee.getLocationId());
                json_obj_product.put("price", p.getPrice());
                json_obj_product.put("category_name", p.getCategoryName());
                json_obj_product.put("category_id", p.getCategoryId());
                json_obj_product.put("area_name", p.getAreaName());
                json_obj_product.put("description", p.getDescription());
                json_obj_product.put("product_label", p.getProductLable());
                json_obj_product.put("is_fav", p.isFavorite() ? "Yes" : "No");
                json_arr_products.put(json_obj_product);
            }
            json_obj.put("products", json_arr_products);
            json_array.put(json_obj);
            String json_array_str = URLEncoder.encode(json_array.toString(), "UTF-8");
            // The URL ends in '?' and each optional segment starts with '&', giving
            // 'freezTheStock?&app_for=...' when app_for is set.
            String baseURL = WSUtils.BASE_URL + "freezTheStock?";
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>();
            postRequestParams.add(new BasicNameValuePair("input_json", json_array_str));
            products = WSParser.checkForChangesInOrderedProductsParsing(coffee, baseURL, postRequestParams);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return (products);
    }

    /**
     * Releases held stock for every product in the current area's order list. Items are joined as
     * 'id-count' with commas: product 5 with count 2 and product 9 with count 1 give
     * 'products=5-2,9-1'. An empty list sends 'products=' with nothing after it. The id string is
     * not URL-encoded.
     */
    public static boolean releaseStock(Coffee coffee) {
        String product_id_count_str = "";
        for (int k = 0; k < coffee.getCurrentAreaOrderList().size(); k++) {
            Product p = coffee.getCurrentAreaOrderList().get(k);
            if (k != 0) {
                product_id_count_str += ",";
            }
            product_id_count_str += p.getId() + "-" + p.getOrderCount();
        }
        String baseURL = WSUtils.BASE_URL + "releaseProduct?products=" + product_id_count_str;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.releaseCurrentAreaStockParsing(baseURL));
    }

    /**
     * Uses the same 'id-count' encoding as the overload above, but for the area whose number the
     * caller gives, and reports through a different parser.
     */
    public static boolean releaseStock(Coffee coffee, int subCurrentAreaNumber) {
        String product_id_count_str = "";
        for (int k = 0; k < coffee.getAreaOrderListByNumber(subCurrentAreaNumber).size(); k++) {
            Product p = coffee.getAreaOrderListByNumber(subCurrentAreaNumber).get(k);
            if (k != 0) {
                product_id_count_str += ",";
            }
            product_id_count_str += p.getId() + "-" + p.getOrderCount();
        }
        String baseURL = WSUtils.BASE_URL + "releaseProduct?products=" + product_id_count_str;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.releaseAreaStockParsing(baseURL));
    }

    /**
     * Releases a single product at an explicit quantity: product 7 with relquantity 3 gives
     * 'products=7-3'. The product's own order count plays no part.
     */
    public static boolean releaseStock(Coffee coffee, Product p, int relquantity) {
        String product_id_count_str = "";

        product_id_count_str += p.getId() + "-" + relquantity;

        String baseURL = WSUtils.BASE_URL + "releaseProduct?products=" + product_id_count_str;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.releaseStockParsing(baseURL));
    }

    /**
     * Places the order for the current area and returns the parser's OrderHistory. The body is one
     * JSON object with order-level fields and a 'products' array built from the current area's
     * unique order list, URL-encoded and posted as input_json. Any exception is caught and the
     * blank OrderHistory created at the start is returned, never null from this method's own
     * failure path.
     */
    public static OrderHistory placeOrder(Coffee coffee, String order_id, String vSubscriptionID, String payment_type,
                                          String comment, String fee, String transaction_id, String totalOrderAmount) {
        OrderHistory orderHistory = new OrderHistory();

        try {
            JSONArray json_array = new JSONArray();
            JSONObject json_obj = new JSONObject();
            json_obj.put("vOrderID", order_id);
            json_obj.put("vSubscriptionID", vSubscriptionID);
            json_obj.put("payment_type", payment_type);
            json_obj.put("location_name", coffee.getLocation());
            json_obj.put("vComment", comment);
            json_obj.put("fee", fee);
            // Area name and id come from coffee's current area number. A value of -1, or an index
            // past the end of the list, throws and ends in the catch.
            json_obj.put("area_name", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getName());
            json_obj.put("location_id", coffee.getLocationId());
            json_obj.put("area_id", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId());
            json_obj.put("vTransactionID", transaction_id);
            json_obj.put("user_id", coffee.getUserId_2());
            json_obj.put("totalOrderAmount", totalOrderAmount);
            JSONArray json_arr_products = new JSONArray();
            // A null or empty unique order list still sends the order, with an empty products
            // array.
            if (coffee.getCurrentAreaUniqOrderList() != null && coffee.getCurrentAreaUniqOrderList().size() > 0) {
                for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
                    Product p = coffee.getCurrentAreaUniqOrderList().get(i);
                    JSONObject json_obj_product = new JSONObject();
                    // The line total is the unit total price times the order count, formatted with
                    // Locale.US to two decimals so the separator is always a dot. A price of
                    // '12.5' with count 3 gives 37.5, which is sent as '37.50'. A non-numeric
                    // total price throws NumberFormatException and aborts the whole order.
                    Double totalProductAmount = (Double.parseDouble(p.getTotalPrice())) * p.getOrderCount();
                    String totalProductAmountString = String.format(Locale.US, "%.2f", totalProductAmount);
                    Log.e("Server", "totalProductAmountString=" + totalProductAmountString);
                    json_obj_product.put("totalProductAmount", totalProductAmountString);
                    json_obj_product.put("product_tag", p.getProductTag());
                    json_obj_product.put("vSelectedOptions_ids", p.getSelectedOptions());
                    json_obj_product.put("area_id", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId());
                    json_obj_product.put("product_id", p.getId());
                    String delivery_date = p.getDeliveryDate();
                    String delivery_time = p.getDeliveryTime();

                    // A date containing '00-00-00' is treated as unset and sent as an empty
                    // string, the same as a null or empty date.
                    if (!(TextUtils.isEmpty(delivery_date)) && !(delivery_date.contains("00-00-00"))) {
                        json_obj_product.put("dtDeliveryDate", delivery_date);
                    } else {
                        json_obj_product.put("dtDeliveryDate", "");
                    }

                    // Sends the delivery time without its seconds part
                    if (!(TextUtils.isEmpty(delivery_time)) && !(delivery_time.contains("00:00:00"))) {
                        // The time is trimmed and cut at its last colon, so '14:30:00' becomes
                        // '14:30'. A time with no colon makes lastIndexOf return -1, and
                        // substring(0, -1) then throws, ending in the catch.
                        json_obj_product.put("delivery_time", delivery_time.trim().substring(0, delivery_time.trim().lastIndexOf(":")));
                    } else {
                        json_obj_product.put("delivery_time", "");
                    }
                    json_obj_product.put("vSelectedOptions_names", p.getSelectedOptionNames());
                    json_obj_product.put("image_url", p.getImageURL());
                    json_obj_product.put("Is_Branded", p.getIsBranded());
                    json_obj_product.put("quantity", "" + p.getOrderCount());
                    json_obj_product.put("vSelectedOptions_prices", p.getSelectedOptionsPrices());
                    json_obj_product.put("product_name", p.getName());
                    json_obj_product.put("location_id", coffee.getLocationId());
                    json_obj_product.put("price", p.getPrice());
                    json_obj_product.put("category_name", p.getCategoryName());
                    json_obj_product.put("category_id", p.getCategoryId());
                    json_obj_product.put("area_name", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getName());
                    json_obj_product.put("description", p.getDescription());
                    json_obj_product.put("product_label", p.getProductLable());
                    json_obj_product.put("slotOpening", p.getOpeningSlot());
                    json_obj_product.put("slotClosing", p.getClosingSlot());
                    json_obj_product.put("maxOrder", p.getMaxOrder());
                    json_obj_product.put("pickupDateTime", p.getPickUpTimeDate());
                    // is_fixed_delivery_time depends on getDeliveryDateString(), not on
                    // delivery_date above. A null value there would throw and end in the catch.
                    if (p.getDeliveryDateString().equalsIgnoreCase("")) {
                        json_obj_product.put("is_fixed_delivery_time", "No");
                    } else {
                        json_obj_product.put("is_fixed_delivery_time", "Yes");
                    }
                    json_arr_products.put(json_obj_product);
                }
            }
            json_obj.put("products", json_arr_products);
            json_array.put(json_obj);
            String json_array_str;
            json_array_str = json_array.toString();
            Log.e("Place Order input params:", json_array_str);
            json_array_str = URLEncoder.encode(json_array_str, "UTF-8");
            // Every order-specific value is in the posted JSON; the URL carries only the optional
            // app_for and base_cmp_id.
            String baseURL = WSUtils.BASE_URL + "placeOrder?";
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>();
            postRequestParams.add(new BasicNameValuePair("input_json", json_array_str));
            orderHistory = WSParser.placeOrderParsing(coffee, baseURL, postRequestParams);
        } catch (Exception e1) {
            e1.getMessage();
            e1.printStackTrace();
        }
        return orderHistory;
    }

    /**
     * Reports an order's final status together with the transaction id and the id passed as
     * mobilePayOrderId. All of these values are appended unencoded.
     */
    public static boolean confirmOrder(Coffee coffee, String order_id, String status, String transactionId,
            String mobilePayOrderId) {
        String baseURL = WSUtils.BASE_URL + "confirmOrder?order_id=" + order_id + "&user_id=" + coffee.getUserId_2()
                + "&order_status=" + status + "&vTransactionID=" + transactionId + "&vOrderID=" + mobilePayOrderId;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.confirmOrderParsing(coffee, baseURL));
    }

    /**
     * Fetches the user's order history for the device's current calendar year, plus the stored
     * order_history_sync_time. If an exception is thrown, the empty list created at the start is
     * returned.
     */
    public static List<OrderHistory> getOrderHistory(Coffee coffee, Activity parent) {
        List<OrderHistory> order_history = new ArrayList<OrderHistory>();
        try {
            String order_history_sync_time = PreferenceManager.getDefaultSharedPreferences(parent).getString(
                    "order_history_sync_time", "");
            String encoded_order_history_sync_time = URLEncoder.encode(order_history_sync_time);
            // The year comes from Calendar.getInstance(), so it follows the device clock and
            // default time zone.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            String yearString = "" + year;
            String baseURL = WSUtils.BASE_URL + "orderHistory?user_id=" + coffee.getUserId_2() + "&sync_time="
                    + encoded_order_history_sync_time + "&year=" + yearString;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            order_history = (WSParser.getOrderHistoryParsing(coffee, parent, baseURL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (order_history);
    }

    /**
     * Requests the user's notification list. No sync time is sent, unlike the order history and
     * product listing calls.
     */
    public static List<PushNotification> getNotifications(Coffee coffee, Activity parent) {
        String baseURL = WSUtils.BASE_URL + "notification_list?user_id=" + coffee.getUserId_2();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getNotificationsParsing(coffee, parent, baseURL));
    }

    /**
     * readCount is appended exactly as given, so callers must pass text that is valid in a URL.
     */
    public static boolean readNotifications(Coffee coffee, String readCount) {
        String baseURL = WSUtils.BASE_URL + "readPushNotificationCount?user_id=" + coffee.getUserId_2() + "&read_count="
                + readCount;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.readNotificationsParsing(coffee, baseURL));
    }

    public static List<Subscription> getSubscriptions(Coffee coffee, Activity parent) {
        String baseURL = WSUtils.BASE_URL + "subscription?user_id=" + coffee.getUserId_2() + "&location_id="
                + coffee.getLocationId();
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getSubscriptionsParsing(baseURL, coffee, parent));
    }

    /**
     * Buys a subscription with every detail posted as a form field, and returns the receipt built
     * by the parser. Values are not URL-encoded here, and null values are added as pairs as well.
     * The ArrayList's initial capacity of 2 only sizes its first buffer; the list grows to hold
     * all thirteen pairs.
     */
    public static OrderReceipt buySubscription(Coffee coffee, String subscription_id, String user_id, String comment,
            String location_id, String location_name, String payment_type, String transaction_id, String price,
            String orderId, String vSubscriptionID, String fee, String start_date, String end_date) {
        String baseURL = WSUtils.BASE_URL + "buySubscription?";
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>(2);
        postRequestParams.add(new BasicNameValuePair("iSubscriptionId", subscription_id));
        postRequestParams.add(new BasicNameValuePair("user_id", user_id));
        postRequestParams.add(new BasicNameValuePair("vComment", comment));
        postRequestParams.add(new BasicNameValuePair("location_id", location_id));
        postRequestParams.add(new BasicNameValuePair("location_name", location_name));
        postRequestParams.add(new BasicNameValuePair("payment_type", payment_type));
        postRequestParams.add(new BasicNameValuePair("vTransactionID", transaction_id));
        postRequestParams.add(new BasicNameValuePair("price", price));
        postRequestParams.add(new BasicNameValuePair("vOrderID", orderId));
        postRequestParams.add(new BasicNameValuePair("vSubscriptionID", vSubscriptionID));
        postRequestParams.add(new BasicNameValuePair("fee", fee));
        postRequestParams.add(new BasicNameValuePair("start_date", start_date));
        postRequestParams.add(new BasicNameValuePair("end_date", end_date));
        return (WSParser.buySubscriptionParsing(coffee, baseURL, postRequestParams));
    }

    /**
     * Ends one subscription for the user and returns the parser's WSResult rather than a boolean
     * flag.
     */
    public static WSResult terminateSubscription(Coffee coffee, String subscription_id) {
        String baseURL = WSUtils.BASE_URL + "terminat_subscription?user_id=" + coffee.getUserId_2()
                + "&subscription_id=" + subscription_id;
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.terminateSubscriptionParsing(baseURL));
    }

    /**
     * Asks for rooms at a location at a given meeting time, optionally narrowed by room_id.
     * Returns the parser's string, or null on any exception. A null room_id is sent as an empty
     * value. A given start time gets ':00' appended for seconds, so '... 09:30' becomes '...
     * 09:30:00', and callers pass minute precision.
     */
    public static String getRoomList(Coffee coffee, String start_time_str, String location_id, String room_id) {
        if (TextUtils.isEmpty(room_id)) {
            room_id = "";
        }
        try {
            // A fixed default meeting time is sent when none is given
            if (TextUtils.isEmpty(start_time_str)) {
                start_time_str = "2014-08-25 15:00:00";
            } else {
                start_time_str = start_time_str.trim().concat(":00");
            }
            // The single-argument URLEncoder.encode is used here, so the space between date and
            // time is sent as '+'.
            String baseURL = WSUtils.BASE_URL + "getRoomList?location_id=" + location_id + "&meeting_time="
                    + URLEncoder.encode(start_time_str) + "&room_id=" + room_id;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            return (WSParser.getRoomListParsing(coffee, baseURL));
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        }
    }

    /**
     * Queries the mail server's SOAP availability service for one room mailbox over a time window.
     * The request and the credentials go to the parser together with room and coffee. Host and
     * endpoint are fixed, and unlike exchangeLogin, no override from coffee is applied.
     */
    public static boolean getMeetingRoomBookingDetail(String username, String password, String meetingRoomsAddress,
            String start_time, String end_time, Coffee coffee, Room room) {

        int serverPort = 443;
        String protocol = "https";
        String workstation = "";
        String domain = "";
        String host = "webmail.company-two.example";
        String serverURL = "https://webmail.company-two.example/EWS/Exchange.asmx";

        // The header sets the request's time zone with a standard and a daylight period, so
        // start_time and end_time are read in that zone. The body asks for detailed merged
        // free/busy data in 60-minute intervals for the room address. The three values are
        // inserted as given, so they must already be valid XML text.
        String soapRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
                + " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soap:Header>" + "<t:RequestServerVersion Version=\"Exchange2010\" />"
                + "<t:TimeZoneContext>" + "<t:TimeZoneDefinition Name=\"(UTC+01:00)\" Id=\"Central European Time\">"
                + "<t:Periods>"
                + "<t:Period Bias=\"P0DT1H0M0.0S\" Name=\"Standard\" Id=\"Std\" />"
                + "<t:Period Bias=\"-P0DT2H0M0.0S\" Name=\"Daylight\" Id=\"Dlt/1\" />" + "</t:Periods>"
                + "<t:TransitionsGroups>"
                + "<t:TransitionsGroup Id=\"0\">"
                + "<t:RecurringDayTransition>"
                + "<t:To Kind=\"Period\">Dlt/1</t:To>"
                + "<t:TimeOffset>P0DT1H0M0.0S</t:TimeOffset>"
                + "<t:Month>4</t:Month>"
                + "<t:DayOfWeek>Sunday</t:DayOfWeek>"
                + "<t:Occurrence>-1</t:Occurrence>"
                + "</t:RecurringDayTransition>"
                + "<t:RecurringDayTransition>"
                + "<t:To Kind=\"Period\">Std</t:To>"
                + "<t:TimeOffset>P0DT2H0M0.0S</t:TimeOffset>"
                + "<t:Month>10</t:Month>"
                + "<t:DayOfWeek>Sunday</t:DayOfWeek>"
                + "<t:Occurrence>-1</t:Occurrence>"
                + "</t:RecurringDayTransition>"
                + "</t:TransitionsGroup>"
                + "</t:TransitionsGroups>"
                + "<t:Transitions>"
                + "<t:Transition>"
                + "<t:To Kind=\"Group\">0</t:To>"
                + "</t:Transition>"
                + "</t:Transitions>"
                + "</t:TimeZoneDefinition>"
                + "</t:TimeZoneContext>"
                + "</soap:Header>"
                + "<soap:Body>"
                + "<m:GetUserAvailabilityRequest>"
                + "<m:MailboxDataArray>"
                + "<t:MailboxData>"
                + "<t:Email>"
                + "<t:Address>"
                + meetingRoomsAddress
                + "</t:Address>"
                + "</t:Email>"
                + "<t:AttendeeType>Room</t:AttendeeType>"
                + "<t:ExcludeConflicts>false</t:ExcludeConflicts>"
                + "</t:MailboxData>"
                + "</m:MailboxDataArray>"
                + "<t:FreeBusyViewOptions>"
                + "<t:TimeWindow>"
                + "<t:StartTime>"
                + start_time
                + "</t:StartTime>"
                + "<t:EndTime>"
                + end_time
                + "</t:EndTime>"
                + "</t:TimeWindow>"
                + "<t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes>"
                + "<t:RequestedView>DetailedMerged</t:RequestedView>"
                + "</t:FreeBusyViewOptions></m:GetUserAvailabilityRequest></soap:Body>" + "</soap:Envelope>";
        return (WSParser.getMeetingRoomBookingDetailParsing(serverPort, protocol, workstation, domain, host, serverURL, soapRequest, username, password,
                meetingRoomsAddress, start_time, end_time, coffee, room));
    }

    /**
     * Searches the mail server's directory for entries matching search_str with a ResolveNames
     * request and returns the parsed contacts. The list created first is replaced by the parser's
     * result.
     */
    public static List<MeetingContact> getContactList(String domain_username, String password, Coffee coffee,
            String regId, String search_str) {

        List<MeetingContact> list = new ArrayList<MeetingContact>();

        int serverPort = 443;
        String protocol = "https";
        String workstation = "";
        String domain = "";
        String host = "webmail.company-two.example";
        String serverURL = "https://webmail.company-two.example/EWS/Exchange.asmx";

        // The search text is HTML-escaped before insertion, and a null search text becomes the
        // literal 'null' inside UnresolvedEntry.
        String soapRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"" +
                " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
                " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                "<soap:Body>" +
                "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\"" +
                " ReturnFullContactData=\"true\">" +
                "<UnresolvedEntry>" + (search_str == null ? null : TextUtils.htmlEncode(search_str))
                + "</UnresolvedEntry>" +
                "</ResolveNames>" +
                "</soap:Body>" +
                "</soap:Envelope>";

        list = WSParser.getContactListParsing(serverPort, protocol, workstation, domain, domain_username, password, host, serverURL, soapRequest, coffee);
        return (list);
    }

    /**
     * Books the selected room through the backend's createMeeting endpoint using form fields, and
     * returns the parser's string or null on any exception. Most fields are added only when
     * non-null, and values are posted unencoded except for the attendee list.
     */
    public static String bookMeetingRoom(Coffee coffee, Room selectedRoom, String start_time_str, String end_time_str,
            String description, String subject, boolean selectedPrivateBool) {
        String baseURL = null;
        try {
            baseURL = WSUtils.BASE_URL + "createMeeting?";
            List<NameValuePair> postRequestParams = new ArrayList<NameValuePair>();
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                postRequestParams.add(new BasicNameValuePair("app_for", coffee.getAppFrom()));
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                postRequestParams.add(new BasicNameValuePair("base_cmp_id", coffee.getBaseCompanyId()));
            }
            // ':00' is appended to the end of each time for seconds, so a value ending in '10:00'
            // is sent ending in '10:00:00'.
            if (start_time_str != null) {
                postRequestParams.add(new BasicNameValuePair("start_time", start_time_str + ":00"));
            }
            if (end_time_str != null) {
                postRequestParams.add(new BasicNameValuePair("end_time", end_time_str + ":00"));
            }
            if (selectedRoom.getId() != null) {
                postRequestParams.add(new BasicNameValuePair("room_id", selectedRoom.getId()));
            }
            if (selectedRoom.getName() != null) {
                postRequestParams.add(new BasicNameValuePair("room_name", selectedRoom.getName()));
            }
            if (subject != null) {
                postRequestParams.add(new BasicNameValuePair("subject", subject));
            }
            if (description != null) {
                postRequestParams.add(new BasicNameValuePair("description", description));
            }
            if (selectedRoom.getEmail() != null) {
                postRequestParams.add(new BasicNameValuePair("room_email", selectedRoom.getEmail()));
            }
            if (coffee.getUserName() != null) {
                postRequestParams.add(new BasicNameValuePair("username", coffee.getUserName()));
            }
            if (coffee.getPassword() != null) {
                postRequestParams.add(new BasicNameValuePair("password", coffee.getPassword()));
            }
            // sensitivity is always sent: Private when the flag is set, Normal otherwise.
            if (selectedPrivateBool) {
                postRequestParams.add(new BasicNameValuePair("sensitivity", "Private"));
            } else {
                postRequestParams.add(new BasicNameValuePair("sensitivity", "Normal"));
            }
            // A null contact list sends no attendees, and an empty list names only the user's own
            // email. Otherwise the contacts' emails are joined with commas and URL-encoded as one
            // value, so two contacts give their two emails with '%2C' between them.
            if (coffee.getSelectedContactList() != null) {
                if (coffee.getSelectedContactList().size() == 0) {
                    postRequestParams.add(new BasicNameValuePair("required_attendees", coffee.getEmail()));
                } else {
                    String req_ids = "";
                    for (int i = 0; i < coffee.getSelectedContactList().size(); i++) {
                        req_ids += coffee.getSelectedContactList().get(i).getEmail();
                        if (i != (coffee.getSelectedContactList().size() - 1)) {
                            req_ids += ",";
                        }
                    }
                    req_ids = URLEncoder.encode(req_ids, "UTF-8");
                    postRequestParams.add(new BasicNameValuePair("required_attendees", req_ids));
                }
            }
            return (WSParser.bookMeetingRoomParsing(coffee, baseURL, postRequestParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (null);
    }

    /**
     * Fetches the automateConfig settings. The URL holds only the optional ids, so it reads
     * 'automateConfig?&app_for=...' when app_for is set.
     */
    public static AuthenticationInfo getAuthenticationInfo(Coffee coffee) {
        String baseURL = WSUtils.BASE_URL + "automateConfig?";
        if (!TextUtils.isEmpty(coffee.getAppFrom())) {
            baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
        }
        if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
            baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
        }
        return (WSParser.getAuthenticationInfoParsing(baseURL));
    }

    /**
     * This and the next four methods pass the caller's base URL, tenant and credentials straight
     * to WSParser. None of them uses WSUtils.BASE_URL or coffee.
     */
    public static String getMachineInfoURL(String baseURL, String tenant, String userName, String password,
            String imei) {
        return (WSParser.getMachineInfoURLParsing(baseURL, tenant, userName, password, imei));
    }

    public static String[] getMachineInfo(String baseURL, String tenant, String userName, String password) {
        return (WSParser.getMachineInfoParsing(baseURL, tenant, userName, password));
    }

    public static String getStatus(String baseURL, String operationId, String tenant, String userName, String password) {
        return (WSParser.getStatusParsing(baseURL, operationId, tenant, userName, password));
    }

    public static String[] getTotalPaidAmount(String baseURL, String operationId, String tenant, String userName,
            String password) {
        return (WSParser.getTotalPaidAmountParsing(baseURL, operationId, tenant, userName, password));
    }

    public static String submitVoucher(String baseURL, String imei, String amount, String tenant, String userName,
            String password) {
        return (WSParser.submitVoucherParsing(baseURL, imei, amount, tenant, userName, password));
    }

    /**
     * Records an automate purchase and returns the parser's OrderHistory. Text values and the
     * location name are UTF-8 encoded, while price and the coffee ids are appended raw. Only
     * UnsupportedEncodingException is caught, so a null argument or null location name throws
     * NullPointerException out of the method; null is returned only from the encoding catch.
     */
    public static OrderHistory saveAutomate(Coffee coffee, String vAddress, String machineName, String status,
            String price, String payment_method, String payment_type, String transactionId, String fee) {
        try {
            vAddress = URLEncoder.encode(vAddress, "UTF-8");
            machineName = URLEncoder.encode(machineName, "UTF-8");
            status = URLEncoder.encode(status, "UTF-8");
            payment_method = URLEncoder.encode(payment_method, "UTF-8");
            payment_type = URLEncoder.encode(payment_type, "UTF-8");
            transactionId = URLEncoder.encode(transactionId, "UTF-8");
            String locationName = coffee.getLocation();
            locationName = URLEncoder.encode(locationName, "UTF-8");
            String baseURL = WSUtils.BASE_URL + "saveAutomate?user_id=" + coffee.getUserId_2() + "&vAddress="
                    + vAddress + "&vStatus=" + status + "&price=" + price + "&vPaymentMethod=" + payment_method
                    + "&location_id=" + coffee.getLocationId() + "&vDeviceName=" + machineName + "&location_name="
                    + locationName + "&payment_type=" + payment_type + "&vTransactionID=" + transactionId;
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom());
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "&base_cmp_id=" + coffee.getBaseCompanyId();
            }
            return (WSParser.saveAutomateParsing(baseURL));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (null);
    }

    /**
     * Confirms an automate order. Each optional segment ends with '&' so that the required part
     * can follow directly: with only base_cmp_id set, the URL reads
     * 'saveAutomateConfirm?base_cmp_id=...&order_id=...'. null is returned only when encoding
     * fails.
     */
    public static String saveAutomateConfirm(Coffee coffee, String orderId, String price, String status,
            String orderDate) {
        try {
            String baseURL = WSUtils.BASE_URL + "saveAutomateConfirm?";
            if (!TextUtils.isEmpty(coffee.getAppFrom())) {
                baseURL += "&app_for=" + CommonUtil.getEncodedAppFor(coffee.getAppFrom()) + "&";
            }
            if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
                baseURL += "base_cmp_id=" + coffee.getBaseCompanyId() + "&";
            }

            // order_date is added, UTF-8 encoded, only when orderDate is non-null and non-empty;
            // order_id, price and status are always appended unencoded.
            if (orderDate != null && !orderDate.equalsIgnoreCase("")) {
                baseURL += "order_id=" + orderId + "&price=" + price + "&status=" + status + "&order_date="
                        + URLEncoder.encode(orderDate, "UTF-8");
            } else {
                baseURL += "order_id=" + orderId + "&price=" + price + "&status=" + status;
            }
            return (WSParser.saveAutomateConfirmParsing(baseURL));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (null);

    }
}
