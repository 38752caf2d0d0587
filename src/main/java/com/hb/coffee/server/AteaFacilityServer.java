/*
 * Builds each request the app sends to its own backend and to a mail server's SOAP endpoint, then
 * passes the URL, form pairs or XML to WSParser, which sends it and returns model objects, a
 * status or raw text. Most methods read shared session state from the Coffee argument, such as the
 * user id, location id, current area, order lists and credentials. Almost every backend call
 * appends app_for and base_cmp_id whenever Coffee holds non-empty values for them. Simple lookups
 * travel as GET query strings. Orders and stock requests are serialised into a JSON array,
 * URL-encoded and posted as a single "json" form field. Several list calls also send a sync time
 * read from default shared preferences.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.model.Area;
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

public class AteaFacilityServer {

	/**
	 * Appends the caller's query string verbatim after "preLoginData?", so params must already be
	 * in encoded "a=b&c=d" form. If params is empty, the URL reads "preLoginData?&app_for=...",
	 * which still parses as a query. The method returns nothing, so any result reaches the app
	 * only through what preUserDataParsing does with coffee.
	 */
	public static void preUserData(String params, Coffee coffee) {
		String urlString = WSUtils.BASE_URL + "preLoginData?";
		if (!TextUtils.isEmpty(params)) {
			urlString += params;
		}

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		WSParser.preUserDataParsing(urlString, coffee);
	}

	/**
	 * Sends the user's profile and device details as form pairs to appEntryPoint and returns the
	 * parser's boolean. Each optional field is added only when Coffee holds it. That means
	 * non-null for most fields, and non-empty for app_for, base_cmp_id and app_version, so the
	 * server sees only what is known. The mobile number sent is the one stored on coffee.
	 */
	public static boolean appEntryPoint(String phoneNumber, Coffee coffee, double[] latlong, String loginType) {

		String url = WSUtils.BASE_URL + "appEntryPoint?";

		List<NameValuePair> nameValuePairs = null;

		// Any exception while the pairs are built returns false without contacting the server. One
		// case is URLEncoder receiving a null loginType. Another is a null user name in the
		// vInitial fallback.
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				nameValuePairs.add(new BasicNameValuePair("app_for", URLEncoder.encode(coffee.getAppFrom(), "UTF-8")));

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id", URLEncoder.encode(coffee.getBaseCompanyId(),
						"UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("login_type", URLEncoder.encode(loginType, "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("device_type", URLEncoder.encode("Android", "UTF-8")));
			if (!TextUtils.isEmpty(coffee.getCurrentAppVersion()))
				nameValuePairs.add(new BasicNameValuePair("app_version", URLEncoder.encode(coffee.getCurrentAppVersion(),
						"UTF-8")));

			if (coffee.getLocationId() != null)
				nameValuePairs.add(new BasicNameValuePair("iLocationId", URLEncoder.encode(coffee.getLocationId(),
						"UTF-8")));

			// lat and long are added only when the caller passed a location. latlong must then
			// hold at least two values: index 0 is latitude and index 1 is longitude.
			if (latlong != null)
				nameValuePairs.add(new BasicNameValuePair("lat", "" + latlong[0]));

			if (latlong != null)
				nameValuePairs.add(new BasicNameValuePair("long", "" + latlong[1]));
			if (coffee.getCompanyName() != null)
				nameValuePairs.add(new BasicNameValuePair("vCompany", URLEncoder.encode(coffee.getCompanyName(),
						"UTF-8")));
			if (coffee.getDepartment() != null)
				nameValuePairs.add(new BasicNameValuePair("vDepartment", URLEncoder.encode(coffee.getDepartment(),
						"UTF-8")));
			if (coffee.getEmail() != null)
				nameValuePairs.add(new BasicNameValuePair("vEmail", URLEncoder.encode(coffee.getEmail(), "UTF-8")));
			// vInitial is sent only when the initials are non-null. An empty string falls back to
			// the user name, so a user with blank initials has their user name sent as the
			// initial.
			if (coffee.getInitials() != null) {
				if (!TextUtils.isEmpty(coffee.getInitials()))
					nameValuePairs.add(new BasicNameValuePair("vInitial", URLEncoder.encode(coffee.getInitials(),
							"UTF-8")));
				else
					nameValuePairs.add(new BasicNameValuePair("vInitial", URLEncoder.encode(coffee.getUserName(),
							"UTF-8")));
			}
			if (coffee.getJobtitle() != null)
				nameValuePairs
						.add(new BasicNameValuePair("vJobTitle", URLEncoder.encode(coffee.getJobtitle(), "UTF-8")));
			if (coffee.getPhoneNumber() != null)
				nameValuePairs.add(new BasicNameValuePair("vMobile", URLEncoder.encode(coffee.getPhoneNumber(),
						"UTF-8")));
			if (coffee.getName() != null)
				nameValuePairs.add(new BasicNameValuePair("vName", URLEncoder.encode(coffee.getName(), "UTF-8")));
			// The password goes through CommonUtil.getMD5 rather than URL-encoding. localLogin
			// applies the same transform, so both endpoints receive the same derived value.
			if (coffee.getPassword() != null)
				nameValuePairs.add(new BasicNameValuePair("vPassword", CommonUtil.getMD5(coffee.getPassword())));
			if (coffee.getSalaryNumber() != null)
				nameValuePairs.add(new BasicNameValuePair("vSalaryNumber", URLEncoder.encode(
						coffee.getSalaryNumber(), "UTF-8")));

			// vToken is always added, even when coffee holds no token, and it is not URL-encoded.
			nameValuePairs.add(new BasicNameValuePair("vToken", coffee.getToken()));

			if (coffee.getUserName() != null)
				nameValuePairs.add(new BasicNameValuePair("vUserName", URLEncoder.encode(coffee.getUserName(), "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return WSParser.appEntryPointParsing(url, nameValuePairs, coffee);
	}

	/**
	 * Returns whatever syncDataParsing returns, and it runs in one of two modes. With
	 * with_sync_time false, the URL carries the stored total_sync_time. With it true, every local
	 * table is cleared first and the URL is rebuilt without sync_time. The app_for and base_cmp_id
	 * suffixes are added after that choice, so both modes carry them.
	 */
	public static String syncData(Coffee coffee, Activity activity, boolean with_sync_time) {
		String totalSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString("total_sync_time", "");
		// The one-argument URLEncoder.encode uses the platform default charset. An empty stored
		// value becomes an empty sync_time parameter.
		totalSyncTime = URLEncoder.encode(totalSyncTime);
		// The result is read at indexes 0 and 1 below with no length check. getGPS must therefore
		// return at least two values when called from here.
		double[] latlong = CommonUtil.getGPS(activity);

		String urlString = WSUtils.BASE_URL + "sync?";

		urlString += "user_id=" + coffee.getUserId_2() + "&location_id=" + coffee.getLocationId() + "&lat="
				+ latlong[0] + "&long=" + latlong[1] + "&sync_time=" + totalSyncTime + "&device_type=Android";

		if (with_sync_time) {
			// The tables are cleared before the request is built and sent. The local database is
			// therefore already empty when syncDataParsing handles the reply.
			coffee.getMySQLiteHelper(activity).clearAllTables();

			urlString = WSUtils.BASE_URL + "sync?";

			urlString += "user_id=" + coffee.getUserId_2() + "&location_id=" + coffee.getLocationId() + "&lat="
					+ latlong[0] + "&long=" + latlong[1] + "&device_type=Android";
		}
		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.syncDataParsing(coffee, urlString, activity, with_sync_time);
	}

	/**
	 * Logs in with a GET against the backend's own login endpoint. phoneNumber is sent as
	 * vUserName and is URL-encoded, while token and loginType are appended as given. The plain
	 * password also goes to localLoginParsing alongside the getMD5 value placed in the URL.
	 */
	public static boolean localLogin(String phoneNumber, String password, Coffee coffee, String token, String loginType) {
		String pwdMD5 = CommonUtil.getMD5(password);

		String url = WSUtils.BASE_URL + "login?vUserName=" + URLEncoder.encode(phoneNumber) + "&vPassword=" + pwdMD5 + "&vToken="
				+ token + "&device_type=Android&login_type=" + loginType;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		if (!TextUtils.isEmpty(coffee.getCurrentAppVersion()))
			url += "&app_version=" + coffee.getCurrentAppVersion();

		return WSParser.localLoginParsing(url, phoneNumber, password, coffee);
	}

	/**
	 * Resolves the user through one of three SOAP endpoints chosen by the flags.
	 * loginWithOffice365 is tested first, so it wins when both flags are true; next comes
	 * loginWithOtherCompany, then the default host. In each branch a URL configured on coffee
	 * replaces the built-in host. Port 443 and https are fixed. domain and workstation stay empty
	 * and are handed with the credentials to WSParser.exchangeLogin.
	 */
	public static boolean exchangeLogin(String username, String password, Coffee coffee, boolean loginWithOffice365,
			boolean loginWithOtherCompany) {

		int port = 443;
		String schema = "https";
		String domain = "";
		String workstation = "";
		String hostname = "";
		String url = "";
		String mRequestXML;

		if (loginWithOffice365) {
			if (!TextUtils.isEmpty(coffee.getOwaOfficeUrl())) {
				hostname = coffee.getOwaOfficeUrl().trim();
				url = coffee.getOwaOfficeUrl().trim() + "EWS/Exchange.asmx";
			} else {
				hostname = "pod51047.outlook.com";
				url = "https://pod51047.outlook.com/EWS/Exchange.asmx";
			}

			// ResolveNames with ReturnFullContactData asks for the full contact record, and the
			// "smtp:" prefix makes it an address lookup. In this branch the user name must already
			// be a full address, while the other two branches append a fixed domain. htmlEncode
			// keeps characters such as & and < valid inside the XML text.
			mRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					"<soap:Body>" +
					"<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">" +
					"<UnresolvedEntry>smtp:" + TextUtils.htmlEncode(username) + "</UnresolvedEntry>" +
					"</ResolveNames>" +
					"</soap:Body>" +
					"</soap:Envelope>";
		} else if (loginWithOtherCompany) {
			if (!TextUtils.isEmpty(coffee.getNewCompanyEWSUrl())) {
				hostname = coffee.getNewCompanyEWSUrl().trim();
				url = coffee.getNewCompanyEWSUrl().trim() + "EWS/Exchange.asmx";
			} else {
				hostname = "webmail.partnercorp.example";
				url = "https://webmail.partnercorp.example/EWS/Exchange.asmx";
			}

			mRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					"<soap:Body>" +
					"<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">" +
					"<UnresolvedEntry>smtp:" + TextUtils.htmlEncode(username) + "@partnercorp.example</UnresolvedEntry>" +
					"</ResolveNames>" +
					"</soap:Body>" +
					"</soap:Envelope>";
		} else {

			if (!TextUtils.isEmpty(coffee.getOwaUrl())) {
				hostname = coffee.getOwaUrl().trim();
				url = coffee.getOwaUrl().trim() + "EWS/Exchange.asmx";

			} else {
				hostname = "webmail.hostcorp.example";
				url = "https://webmail.hostcorp.example/EWS/Exchange.asmx";
			}

			// Same lookup against the default host, with that host's domain appended to the
			// encoded user name.
			mRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					"<soap:Body>" +
					"<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">" +
					"<UnresolvedEntry>smtp:" + TextUtils.htmlEncode(username) + "@hostcorp.example</UnresolvedEntry>" +
					"</ResolveNames>" +
					"</soap:Body>" +
					"</soap:Envelope>";
		}

		return WSParser.exchangeLogin(username, password, port, schema, workstation, domain, mRequestXML,
				hostname, url, coffee);

	}

	/**
	 * params is appended verbatim after "registration?", so it must be a ready, encoded query
	 * string. app_version is added only when Coffee knows the running version.
	 */
	public static boolean register(String params, Coffee coffee) {

		String url = WSUtils.BASE_URL + "registration?" + params;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		if (!TextUtils.isEmpty(coffee.getCurrentAppVersion()))
			url += "&app_version=" + coffee.getCurrentAppVersion();
		return WSParser.registerParsing(url, coffee);
	}

	/**
	 * Fetches the registration form's field definitions. Unlike the other backend calls, it adds
	 * no app_for, base_cmp_id, user or location parameters.
	 */
	public static List<Field> getRegistrationFields(Coffee coffee) {
		String urlString = WSUtils.BASE_URL + "registration_fields";

		return WSParser.getRegistrationFieldsParsing(urlString);
	}

	/**
	 * phoneNumber is sent as the email parameter and is URL-encoded, while the token is appended
	 * unencoded. The "?&" leaves an empty first pair, which query parsers skip.
	 */
	public static boolean forgotPassword(String phoneNumber, Coffee coffee) {

		String url = WSUtils.BASE_URL + "forgot?&email=" + URLEncoder.encode(phoneNumber) + "&token=" + coffee.getToken();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		return WSParser.forgotPasswordParsing(url, coffee);
	}

	/**
	 * As with register, params is appended verbatim and must already be an encoded query string.
	 */
	public static boolean saveProfile(String params, Coffee coffee) {

		String url = WSUtils.BASE_URL + "update_user?" + params;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		return WSParser.saveProfileParsing(url, coffee);
	}

	public static boolean getMenuDetails1(Coffee coffee) {

		// The user and location ids are concatenated unencoded, so they must be plain id text. A
		// missing location id appears as "location_id=null".
		String url = WSUtils.BASE_URL + "menuList?user_id=" + coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		return WSParser.getMenuDetails1Parsing(coffee, url);
	}

	public static String getDocumentData(String documentId, Coffee coffee) {

		// This is the only method that returns the raw response body from WSUtils.get instead of a
		// parsed object. documentId is appended as given.
		String url = WSUtils.BASE_URL + "document_list?document_id=" + documentId;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSUtils.get(url);
	}

	public static Profile getProfileDetails(Coffee coffee) {

		// Requests the same profile_view URL as getProfileFieldDetails. This call turns the reply
		// into a single Profile.
		String url = WSUtils.BASE_URL + "profile_view?iUserId=" + coffee.getUserId_2();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getProfileDetailsParsing(url);
	}

	public static List<Field> getProfileFieldDetails(Coffee coffee) {

		// Same URL as getProfileDetails, but the reply is read as a list of Field entries, and
		// coffee goes to the parser too.
		String url = WSUtils.BASE_URL + "profile_view?iUserId=" + coffee.getUserId_2();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		return WSParser.getProfileFieldDetailsParsing(url, coffee);
	}

	public static List<Company> getCompanies(Coffee coffee) {
		// With no leading parameters the URL becomes "company?&app_for=...", or just "company?"
		// when Coffee has neither value.
		String url = WSUtils.BASE_URL + "company?";

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getCompaniesParsing(url);
	}

	public static List<Location> getLocations(Coffee coffee, Activity activity) {
		double[] latlong;
		double latitude = 0;
		double longitude = 0;
		// Latitude and longitude stay 0 when activity is null or getGPS returns fewer than two
		// values, so the server then receives "lat=0.0&long=0.0".
		if (activity != null) {
			latlong = CommonUtil.getGPS(activity);
			if (latlong.length >= 2) {
				latitude = latlong[0];
				longitude = latlong[1];
			}
		}

		String url = WSUtils.BASE_URL + "location_list?user_id=" + coffee.getUserId_2() + "&lat=" + latitude + "&long="
				+ longitude;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getLocationsParsing(coffee, activity, url);
	}

	public static boolean updateLocation(Coffee coffee) {

		// Sends whatever location id coffee holds now, so the new selection must be stored on
		// coffee before this is called.
		String url = WSUtils.BASE_URL + "location_update?user_id=" + coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.updateLocationParsing(url);
	}

	public static List<Category> getCategories(String area_id, Coffee coffee, Activity activity) {

		// The keyword parameter is always empty here.
		String url = WSUtils.BASE_URL + "categories?area_id=" + area_id + "&keyword=&location_id="
				+ coffee.getLocationId();

		try {
			// The stored category_sync_time is URL-encoded and sent, and an empty value yields
			// "sync_time=". The catch covers only an unsupported charset, and Java guarantees
			// UTF-8 is available. In practice the parser call always gets the full URL.
			String categorySyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"category_sync_time", "");
			url += "&sync_time=" + URLEncoder.encode(categorySyncTime, "UTF-8");

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				url += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getCategoriesParsing(area_id, url, coffee, activity);
	}

	public static String getCategoriesResumeStatus(String area_id, Coffee coffee, Activity activity) {
		// Builds the same URL as getCategories. Only the parser differs: it returns a String
		// status instead of a category list.
		String url = WSUtils.BASE_URL + "categories?area_id=" + area_id + "&keyword=&location_id="
				+ coffee.getLocationId();
		try {
			String categorySyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"category_sync_time", "");
			url += "&sync_time=" + URLEncoder.encode(categorySyncTime, "UTF-8");

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				url += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return WSParser.getCategoriesResumeStatusParsing(coffee, activity, url, area_id);
	}

	public static List<Product> getFavorites(Coffee coffee, Activity activity) {
		// Lists the user's favourites for the current location. Both ids are appended unencoded.
		String urlString = WSUtils.BASE_URL + "favorite?user_id=" + coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getFavoritesParsing(coffee, activity, urlString);
	}

	public static boolean addRemoveFavorites(String product_id, String options_id, boolean isAddFavorite, Coffee coffee) {
		String type;

		// The flag only selects type=Add or type=Remove on the same endpoint. product_id, the user
		// id and options_id are sent unencoded in both cases.
		if (isAddFavorite)
			type = "Add";
		else
			type = "Remove";

		String url = WSUtils.BASE_URL + "favoriteStatus?type=" + type + "&product_id=" + product_id + "&user_id="
				+ coffee.getUserId_2() + "&option_id=" + options_id;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			url += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			url += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.addRemoveFavoritesParsing(url, coffee);
	}

	public static List<Product> getProducts(Coffee coffee, String category_id, String area_id, String keyword,
			Activity activity) {
		// sort_type is fixed to "high", and category and area ids are appended unencoded.
		String urlString = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id="
				+ area_id + "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id
				+ "&sort_type=high";
		try {

			String productSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"product_listing_sync_time", "");
			// keyword must be non-null: URLEncoder.encode throws NullPointerException on null, and
			// the catch below does not handle that, so the exception reaches the caller.
			urlString += "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&sync_time="
					+ URLEncoder.encode(productSyncTime, "UTF-8") + "&device_type=Android";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();
			// This writes at error level on every call, including successful ones.
			Log.e("Product listing called", "getProducts method from product listing");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return WSParser.getProductsParsing(coffee, urlString, activity);
	}

	public static String getProductsResumeStatus(Coffee coffee, String category_id, String area_id, String keyword,
			Activity activity) {
		// Same URL as getProducts, including the stored product_listing_sync_time. The reply is
		// parsed into a String by getProductsResumeStatusParsing.
		String url = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id=" + area_id
				+ "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id + "&sort_type=high";
		try {
			String productSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"product_listing_sync_time", "");
			url += "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&sync_time="
					+ URLEncoder.encode(productSyncTime, "UTF-8") + "&device_type=Android";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				url += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return WSParser.getProductsResumeStatusParsing(coffee, activity, url);

	}

	public static String getProductResumeStatus(Coffee coffee, String category_id, String area_id, String product_id,
			String keyword, Activity activity) {
		// Adds product_id to narrow the listing to one product. The reply goes to the same String
		// parser as getProductsResumeStatus.
		String url = WSUtils.BASE_URL + "product_listing?logged_user_id=" + coffee.getUserId_2()
				+ "&sort_type=high&location_id=" + coffee.getLocationId() + "&area_id=" + area_id
				+ "&product_category_id=" + category_id + "&product_id=" + product_id + "&keyword=";
		try {
			String productSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"product_listing_sync_time", "");
			url += "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&sync_time="
					+ URLEncoder.encode(productSyncTime, "UTF-8") + "&device_type=Android";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				url += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return WSParser.getProductsResumeStatusParsing(coffee, activity, url);

	}

	public static String getRefreshedProduct(Coffee coffee, String category_id, String area_id, String keyword,
			Activity activity) {
		// Unlike getProducts and getProductsResumeStatus, the URL built here carries no sync_time
		// parameter.
		String url = WSUtils.BASE_URL + "product_listing?location_id=" + coffee.getLocationId() + "&area_id=" + area_id
				+ "&logged_user_id=" + coffee.getUserId_2() + "&product_category_id=" + category_id + "&sort_type=high";
		try {
			String productSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"product_listing_sync_time", "");
			url += "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&device_type=Android";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				url += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				url += "&base_cmp_id=" + coffee.getBaseCompanyId();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return WSParser.getRefreshedProductParsing(coffee, activity, url);
	}

	public static Product getProduct(Coffee coffee, String category_id, String area_id, String product_id,
			String keyword, Activity activity) {
		// Sends an empty keyword and no sync_time. Nothing is encoded, so no try/catch is needed.
		// The parser builds one Product from the reply.
		String urlString = WSUtils.BASE_URL + "product_listing?logged_user_id=" + coffee.getUserId_2()
				+ "&sort_type=high&location_id=" + coffee.getLocationId() + "&area_id=" + area_id
				+ "&product_category_id=" + category_id + "&product_id=" + product_id + "&keyword=" + "&device_type=Android";

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		Log.e("Product listing called", "getProduct method from product detail");
		return WSParser.getProductParsing(coffee, activity, urlString);
	}

	public static List<PickUpTime> getPickUpTimes(Coffee coffee, Activity activity) {

		String area_id = "";

		// area_id stays empty unless Coffee has an areas list and the current area number is a
		// valid index: not -1 and below the list size. For example, with three areas a current
		// number of 3 fails the size test and sends "area_id=".
		if (coffee.getAreas() != null && coffee.getCurrentAreaNumber() != -1
				&& coffee.getAreas().size() > (coffee.getCurrentAreaNumber())) {
			Area area = coffee.getAreas().get(coffee.getCurrentAreaNumber());
			area_id = area.getId();
		}

		String urlString = WSUtils.BASE_URL + "pickuptime?location_id=" + coffee.getLocationId() + "&area_id=" + area_id;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getPickUpTimesParsing(coffee, activity, urlString);
	}

	public static List<PaymentMethod> getPaymentMethods(String location_id, Coffee coffee, Activity activity,
			String userId) {
		// The location id comes from the argument rather than coffee. user_id is added only when
		// the caller passes a non-empty value.
		String urlString = WSUtils.BASE_URL + "payment_methods?location_id=" + location_id;
		if (!TextUtils.isEmpty(userId))
			urlString += "&user_id=" + userId;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getPaymentMethodsParsing(coffee, activity, urlString);
	}

	/**
	 * Posts one product at the selected quantity to freezTheStock with is_freeze=Yes. The body is
	 * a JSON array holding one object whose "products" array has one entry. The array text is
	 * URL-encoded and sent as the "json" form value. Returns the parser's product list, or null
	 * when any step throws.
	 */
	public static List<Product> freezeStock(String user_id, Coffee coffee, Product product, int selectedQuantity) {
		List<Product> products = null;

		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();

			JSONArray jArrayProducts = new JSONArray();

			JSONObject jsonProduct = new JSONObject();

			// getTotalPrice overwrites the product's totalPrice as a side effect, so the caller's
			// Product carries the base-plus-options unit price afterwards. getTotalPrice never
			// returns an empty string, so the overwrite always happens.
			String totalPriceString = getTotalPrice(product);
			if (!TextUtils.isEmpty(totalPriceString))
				product.setTotalPrice(totalPriceString);

			jsonProduct.put("totalProductAmount", product.getTotalPrice());
			jsonProduct.put("product_tag", product.getProductTag());
			jsonProduct.put("vSelectedOptions_ids", product.getSelectedOptions());
			jsonProduct.put("area_id", product.getAreaId());
			jsonProduct.put("product_id", product.getId());
			jsonProduct.put("dtDeliveryDate", product.getDeliveryDate());
			jsonProduct.put("expire_time", product.getExpireDateString());
			jsonProduct.put("delivery_time", product.getDeliveryDateString());
			jsonProduct.put("vSelectedOptions_names", product.getSelectedOptionNames());
			jsonProduct.put("image_url", product.getImageURL());
			jsonProduct.put("Is_Branded", product.getIsBranded());
			jsonProduct.put("quantity", selectedQuantity);
			jsonProduct.put("vSelectedOptions_prices", product.getSelectedOptionsPrices());
			jsonProduct.put("product_name", product.getName());
			jsonProduct.put("location_id", coffee.getLocationId());
			jsonProduct.put("price", product.getPrice());
			jsonProduct.put("category_name", product.getCategoryName());
			jsonProduct.put("category_id", product.getCategoryId());
			jsonProduct.put("area_name", product.getAreaName());
			// trim() throws on a null description. The exception lands in the catch, and the
			// method returns null.
			jsonProduct.put("description", product.getDescription().trim());
			jsonProduct.put("product_label", product.getProductLable());
			// Boolean flags go out as the strings "Yes" and "No", not as JSON booleans.
			jsonProduct.put("is_fav", (product.isFavorite() ? "Yes" : "No"));
			jsonProduct.put("isDeliverable", (product.isDeliverable() ? "Yes" : "No"));

			jArrayProducts.put(jsonProduct);

			jsonObject.put("products", jArrayProducts);

			jsonArray.put(jsonObject);

			String json = jsonArray.toString();
			Log.e("Freeze Stock json params", json);
			json = URLEncoder.encode(json, "UTF-8");
			String urlString = WSUtils.BASE_URL + "freezTheStock?&is_freeze=Yes";
			
			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			// user_id travels in the query string rather than inside the JSON, and only when
			// non-empty.
			if(!TextUtils.isEmpty(user_id)){
				urlString += "&user_id="+user_id;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", json));

			products = WSParser.freezeStockParsing(coffee, urlString, nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return products;
	}

	/**
	 * Posts the whole order to freezTheStock without is_freeze. The body carries every item with
	 * its order count, the location and the caller's totalOrderAmount string. Returns the parser's
	 * product list, or null on any exception.
	 */
	public static List<Product> checkForChangesInOrderedProducts(Coffee coffee, List<Product> uniqOrderList,
			String totalOrderAmount) {
		List<Product> products = null;
		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();

			// "" plus an int is never empty, so only the index test decides this branch. An index
			// at or past the list size makes get() throw, and the method then returns null.
			if (!TextUtils.isEmpty("" + coffee.getCurrentAreaNumber()) && coffee.getCurrentAreaNumber() > -1) {
				Area area = coffee.getAreas().get(coffee.getCurrentAreaNumber());
				if (area != null) {
					jsonObject.put("area_id", area.getId());
					jsonObject.put("area_name", area.getName());
				}
			}

			JSONArray jArrayProducts = new JSONArray();

			// getTotalPrice rewrites each product's totalPrice inside this loop, so the caller's
			// list is changed as well as serialised.
			for (int i = 0; i < uniqOrderList.size(); i++) {
				Product product = uniqOrderList.get(i);
				JSONObject jsonProduct = new JSONObject();

				jsonProduct.put("image_url", product.getImageURL());
				jsonProduct.put("product_tag", product.getProductTag());
				jsonProduct.put("maxOrder", product.getMaxOrder());
				jsonProduct.put("category_name", product.getCategoryName());
				jsonProduct.put("pickupDateTime", product.getPickUpTimeDate());
				jsonProduct.put("product_label", product.getProductLable());
				jsonProduct.put("vSelectedOptions_names", product.getSelectedOptionNames());
				jsonProduct.put("expire_time", product.getExpireDateString());
				jsonProduct.put("product_name", product.getName());
				jsonProduct.put("location_id", coffee.getLocationId());
				jsonProduct.put("vSelectedOptions_prices", product.getSelectedOptionsPrices());
				String deliveryTime = product.getDeliveryTime();
				jsonProduct.put("delivery_time", product.getDeliveryDateString());

				String totalPriceString = getTotalPrice(product);
				if (!TextUtils.isEmpty(totalPriceString))
					product.setTotalPrice(totalPriceString);

				jsonProduct.put("totalProductAmount", product.getTotalPrice());
				jsonProduct.put("quantity", product.getOrderCount());
				jsonProduct.put("product_id", product.getId());
				jsonProduct.put("area_name", product.getAreaName());
				jsonProduct.put("dtDeliveryDate", product.getDeliveryDate());
				jsonProduct.put("Is_Branded", product.getIsBranded());

				// The slot fields are left out of the JSON entirely when null, rather than sent as
				// null values.
				if (product.getOpeningSlot() != null) {
					jsonProduct.put("slotOpening", product.getOpeningSlot());
				}

				// A non-null, non-empty delivery date string marks the item as having a fixed
				// delivery time. Anything else sends "No".
				if (product.getDeliveryDateString() != null
						&& !product.getDeliveryDateString().equalsIgnoreCase("")) {
					jsonProduct.put("is_fixed_delivery_time", "Yes");
				} else {
					jsonProduct.put("is_fixed_delivery_time", "No");
				}
				if (product.getClosingSlot() != null) {
					jsonProduct.put("slotClosing", product.getClosingSlot());
				}

				jsonProduct.put("vSelectedOptions_ids", product.getSelectedOptions());
				jsonProduct.put("area_id", product.getAreaId());
				jsonProduct.put("category_id", product.getCategoryId());
				jsonProduct.put("price", product.getPrice());

				jsonProduct.put("description", product.getDescription().trim());

				jsonProduct.put("is_fav", (product.isFavorite() ? "Yes" : "No"));
				jsonProduct.put("isDeliverable", (product.isDeliverable() ? "Yes" : "No"));

				jArrayProducts.put(jsonProduct);
			}

			jsonObject.put("products", jArrayProducts);
			jsonObject.put("location_id", coffee.getLocationId());
			jsonObject.put("totalOrderAmount", totalOrderAmount);

			// user_id is added to the top-level object only when non-empty. Items always carry the
			// location id.
			if (!TextUtils.isEmpty(coffee.getUserId_2()))
				jsonObject.put("user_id", coffee.getUserId_2());

			jsonArray.put(jsonObject);

			String json = jsonArray.toString();
			Log.e("Freeze Stock json params", json);
			json = URLEncoder.encode(json, "UTF-8");
			String urlString = WSUtils.BASE_URL + "freezTheStock?";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", json));

			products = WSParser.checkForChangesInOrderedProductsParsing(coffee, urlString, nameValuePairs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return products;
	}

	/**
	 * Computes one unit's price as the base price plus each comma-separated option price. It
	 * formats the sum with two decimals in Locale.US, so the separator is always a dot. Example:
	 * price "25" and options "5,2.5" give 25 + 5 + 2.5 = 32.5, returned as "32.50". An empty price
	 * returns "0.00" and ignores the options. A non-numeric part throws NumberFormatException to
	 * the caller.
	 */
	private static String getTotalPrice(Product product) {
		float totalPrice = 0;

		if (!TextUtils.isEmpty(product.getPrice())) {
			float productPrice = Float.parseFloat(product.getPrice());

			if (!TextUtils.isEmpty(product.getSelectedOptionsPrices())) {
				String[] optionPricesArray = product.getSelectedOptionsPrices().split(",");
				for (int j = 0; j < optionPricesArray.length; j++) {
					float optionPrice = Float.parseFloat(optionPricesArray[j]);
					productPrice += optionPrice;
				}
			}

			totalPrice += productPrice;
		}
		String priceString = String.format(Locale.US, "%.02f", totalPrice);
		return priceString;
	}

	/**
	 * Releases every product in the current area's order list. The list becomes id-count pairs
	 * joined by commas: ids 12 and 15 with counts 2 and 1 give "products=12-2,15-1". An empty list
	 * sends "products=".
	 */
	public static boolean releaseStock(Coffee coffee) {

		String products = "";

		for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
			Product product = coffee.getCurrentAreaOrderList().get(i);

			// The comma goes before every entry except the first, so no leading or trailing
			// separator appears.
			if (i != 0)
				products += ",";

			products += product.getId() + "-" + product.getOrderCount();

		}
		String urlString = WSUtils.BASE_URL + "releaseProduct?products=" + products;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			urlString += "&user_id=" + coffee.getUserId_2();
		}
		return WSParser.releaseCurrentAreaStockParsing(urlString);
	}

	/**
	 * Same as the no-argument releaseStock, but for the area at areaNumber.
	 * getAreaOrderListByNumber is called on each loop pass, so it must return the same list
	 * throughout.
	 */
	public static boolean releaseStock(Coffee coffee, int areaNumber) {

		String products = "";

		for (int i = 0; i < coffee.getAreaOrderListByNumber(areaNumber).size(); i++) {
			Product product = coffee.getAreaOrderListByNumber(areaNumber).get(i);

			if (i != 0)
				products += ",";

			products += product.getId() + "-" + product.getOrderCount();

		}
		String urlString = WSUtils.BASE_URL + "releaseProduct?products=" + products;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			urlString += "&user_id=" + coffee.getUserId_2();
		}
		return WSParser.releaseAreaStockParsing(urlString);
	}

	/**
	 * Releases a single product with an explicit count instead of its order count. Id 12 with
	 * OrderCount 3 sends "products=12-3".
	 */
	public static boolean releaseStock(final Coffee coffee, Product product, int OrderCount) {

		String products = "";

		products += product.getId() + "-" + OrderCount;

		String urlString = WSUtils.BASE_URL + "releaseProduct?products=" + products;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			urlString += "&user_id=" + coffee.getUserId_2();
		}
		return WSParser.releaseStockParsing(urlString);
	}

	/**
	 * Posts the current area's order, with its payment details and every unique product, as one
	 * JSON object to placeOrder. If any step throws, it returns a new empty OrderHistory rather
	 * than null, so callers must inspect its fields to detect failure. The current area number
	 * must be a valid index into coffee's areas.
	 */
	public static OrderHistory placeOrder(Coffee coffee, String orderId, String cardSubscriptionId,
			String paymentType, String comment, String fee, String transactionId, String totalOrderAmount) {
		OrderHistory orderHistory = new OrderHistory();
		try {

			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vOrderID", orderId);
			jsonObject.put("vSubscriptionID", cardSubscriptionId);
			jsonObject.put("payment_type", paymentType);
			jsonObject.put("location_name", coffee.getLocation());
			jsonObject.put("vComment", comment);
			jsonObject.put("fee", fee);
			// Area name and id come from coffee's current area, both here and in every product
			// entry below, not from each product's own area fields.
			jsonObject.put("area_name", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getName());
			jsonObject.put("location_id", coffee.getLocationId());
			jsonObject.put("area_id", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId());
			jsonObject.put("vTransactionID", transactionId);
			jsonObject.put("user_id", coffee.getUserId_2());

			jsonObject.put("totalOrderAmount", totalOrderAmount);

			JSONArray jArrayProducts = new JSONArray();

			if (coffee.getCurrentAreaUniqOrderList() != null && coffee.getCurrentAreaUniqOrderList().size() > 0) {
				for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
					Product product = coffee.getCurrentAreaUniqOrderList().get(i);

					JSONObject jsonProduct = new JSONObject();

					String totalPriceString = getTotalPrice(product);
					if (!TextUtils.isEmpty(totalPriceString))
						product.setTotalPrice(totalPriceString);
					// The line total is the unit price times the order count, formatted with two
					// decimals in Locale.US. A unit price of "32.50" with a count of 3 gives 97.5,
					// sent as "97.50".
					Double price = Double.parseDouble(product.getTotalPrice());
					Double totalProductAmount = price * product.getOrderCount();
					String totalProductAmountString = String.format(Locale.US, "%.2f", totalProductAmount);
					Log.e("Server", "totalProductAmountString=" + totalProductAmountString);
					jsonProduct.put("totalProductAmount", totalProductAmountString);
					jsonProduct.put("product_tag", product.getProductTag());
					jsonProduct.put("vSelectedOptions_ids", product.getSelectedOptions());
					jsonProduct.put("area_id", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getId());
					jsonProduct.put("product_id", product.getId());
					String deliveryDate = product.getDeliveryDate();
					String deliveryTime = product.getDeliveryTime();
					// A delivery date that contains "00-00-00" is sent as an empty string, the
					// same as a missing date.
					if (!TextUtils.isEmpty(deliveryDate) && !deliveryDate.contains("00-00-00"))
						jsonProduct.put("dtDeliveryDate", deliveryDate);
					else
						jsonProduct.put("dtDeliveryDate", "");

					jsonProduct.put("expire_time", product.getExpireDateString());
					jsonProduct.put("delivery_time", product.getDeliveryDateString());
					jsonProduct.put("vSelectedOptions_names", product.getSelectedOptionNames());
					jsonProduct.put("image_url", product.getImageURL());
					jsonProduct.put("Is_Branded", product.getIsBranded());
					// Quantity is sent as a string here, while the other JSON builders put the
					// count in as a number.
					jsonProduct.put("quantity", "" + product.getOrderCount());
					jsonProduct.put("vSelectedOptions_prices", product.getSelectedOptionsPrices());
					jsonProduct.put("product_name", product.getName());
					jsonProduct.put("location_id", coffee.getLocationId());
					jsonProduct.put("price", product.getPrice());
					jsonProduct.put("category_name", product.getCategoryName());
					jsonProduct.put("category_id", product.getCategoryId());
					jsonProduct.put("area_name", coffee.getAreas().get(coffee.getCurrentAreaNumber()).getName());
					jsonProduct.put("description", product.getDescription().trim());
					jsonProduct.put("product_label", product.getProductLable());

					jsonProduct.put("slotOpening", product.getOpeningSlot());
					jsonProduct.put("slotClosing", product.getClosingSlot());
					jsonProduct.put("maxOrder", product.getMaxOrder());
					jsonProduct.put("pickupDateTime", product.getPickUpTimeDate());
					// getDeliveryDateString() must be non-null here. A null throws, and the catch
					// returns the empty OrderHistory.
					if (product.getDeliveryDateString().equalsIgnoreCase(""))
						jsonProduct.put("is_fixed_delivery_time", "No");
					else
						jsonProduct.put("is_fixed_delivery_time", "Yes");

					jArrayProducts.put(jsonProduct);
				}
			}
			// ++++ End of product json
			jsonObject.put("products", jArrayProducts);
			jsonArray.put(jsonObject);
			// End of order json ++++

			String json = jsonArray.toString();
			Log.e("Place Order input params:", json);
			json = URLEncoder.encode(json, "UTF-8");

			String urlString = WSUtils.BASE_URL + "placeOrder?";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", json));
			orderHistory = WSParser.placeOrderParsing(coffee, urlString, nameValuePairs);

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return orderHistory;
	}

	public static boolean confirmOrder(Coffee coffee, String orderId, String orderStatus, String transactionId,
			String mobilePayTransactionId) {

		// Every value is appended unencoded. vOrderID carries the mobilePayTransactionId argument,
		// while vTransactionID carries transactionId.
		String urlString = WSUtils.BASE_URL + "confirmOrder?order_id=" + orderId + "&user_id=" + coffee.getUserId_2()
				+ "&order_status=" + orderStatus + "&vTransactionID=" + transactionId + "&vOrderID="
				+ mobilePayTransactionId;
		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.confirmOrderParsing(coffee, urlString);
	}

	public static List<OrderHistory> getOrderHistory(Coffee coffee, Activity activity) {
		List<OrderHistory> orderHistories = new ArrayList<OrderHistory>();

		try {
			// Sends the stored order_history_sync_time and the current year from the device
			// calendar. If reading preferences or parsing throws, the empty list created above is
			// returned.
			String orderSyncTime = PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"order_history_sync_time", "");
			orderSyncTime = URLEncoder.encode(orderSyncTime);
			String year = Calendar.getInstance().get(Calendar.YEAR) + "";

			String urlString = WSUtils.BASE_URL + "orderHistory?user_id=" + coffee.getUserId_2() + "&sync_time="
					+ orderSyncTime + "&year=" + year;

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			orderHistories = WSParser.getOrderHistoryParsing(coffee, activity, urlString);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return orderHistories;

	}

	public static List<PushNotification> getNotifications(Coffee coffee, Activity activity) {
		// Lists push notifications for the user. The parser also receives activity and coffee.
		String urlString = WSUtils.BASE_URL + "notification_list?user_id=" + coffee.getUserId_2();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getNotificationsParsing(coffee, activity, urlString);
	}

	public static boolean readNotifications(Coffee coffee, String notificationIds) {

		// notificationIds is appended unchanged as read_count, so it must already be in the text
		// form the endpoint accepts.
		String urlString = WSUtils.BASE_URL + "readPushNotificationCount?user_id=" + coffee.getUserId_2()
				+ "&read_count=" + notificationIds;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.readNotificationsParsing(coffee, urlString);
	}

	public static List<Subscription> getSubscriptions(Coffee coffee, Activity activity) {
		// Both ids are appended unencoded. The parser receives coffee and activity with the URL.
		String urlString = WSUtils.BASE_URL + "subscription?user_id=" + coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getSubscriptionsParsing(urlString, coffee, activity);
	}

	public static OrderReceipt buySubscription(Coffee coffee, String subscriptionId, String user_id, String comment,
			String location_id, String location_name, String payment_type, String transactionId, String price,
			String mobilepayOrderId, String cardSubscriptionId, String fee, String startDate, String endDate) {

		// The URL carries only app_for and base_cmp_id. Every purchase field travels as a form
		// pair instead, added even when its value is null.
		String urlString = WSUtils.BASE_URL + "buySubscription?";

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("iSubscriptionId", subscriptionId));
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("vComment", comment));
		nameValuePairs.add(new BasicNameValuePair("location_id", location_id));
		nameValuePairs.add(new BasicNameValuePair("location_name", location_name));
		nameValuePairs.add(new BasicNameValuePair("payment_type", payment_type));
		nameValuePairs.add(new BasicNameValuePair("vTransactionID", transactionId));
		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("vOrderID", mobilepayOrderId));
		nameValuePairs.add(new BasicNameValuePair("vSubscriptionID", cardSubscriptionId));
		nameValuePairs.add(new BasicNameValuePair("fee", fee));
		nameValuePairs.add(new BasicNameValuePair("start_date", startDate));
		nameValuePairs.add(new BasicNameValuePair("end_date", endDate));

		return WSParser.buySubscriptionParsing(coffee, urlString, nameValuePairs);
	}

	public static WSResult terminateSubscription(Coffee coffee, String subscriptionId) {

		// The reply is parsed into a WSResult rather than a boolean.
		String urlString = WSUtils.BASE_URL + "terminat_subscription?user_id=" + coffee.getUserId_2()
				+ "&subscription_id=" + subscriptionId;

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.terminateSubscriptionParsing(urlString);
	}

	public static String getRoomList(Coffee coffee, String availableTime, String location_id, String roomId) {

		// A null or empty roomId sends "room_id=".
		roomId = TextUtils.isEmpty(roomId) ? "" : roomId;

		String urlString;
		String datetime;
		try {

			// availableTime is expected without seconds, since ":00" is appended to match the
			// default's seconds-included form. An empty value falls back to a fixed built-in
			// timestamp. Any exception returns null.
			datetime = TextUtils.isEmpty(availableTime) ? "2014-08-25 15:00:00" : availableTime.trim() + ":00";

			urlString = WSUtils.BASE_URL + "getRoomList?location_id=" + location_id + "&meeting_time="
					+ URLEncoder.encode(datetime) + "&room_id=" + roomId;

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			return WSParser.getRoomListParsing(coffee, urlString);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Asks the fixed default host for a room's availability through GetUserAvailability.
	 * roomemail, startDateTime and endDateTime are placed into the XML as given. The credentials,
	 * room and coffee go to the parser, whose boolean is returned.
	 */
	public static boolean getMeetingRoomBookingDetail(String username, String password, String roomemail,
			String startDateTime, String endDateTime, Coffee coffee, Room room) {
		int port = 443;
		String schema = "https";
		String domain = "";
		String workstation = "";
		String hostname = "";
		String url = "";

		hostname = "webmail.hostcorp.example";
		url = "https://webmail.hostcorp.example/EWS/Exchange.asmx";

		// The header fixes the requested server version and supplies an explicit time-zone
		// definition with standard and daylight periods and their transition rules, and the server
		// reads StartTime and EndTime in that zone. The body requests the mailbox as a Room
		// attendee in the DetailedMerged view, merged at 60-minute intervals.
		String mRequestXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Header>"
				+ "<t:RequestServerVersion Version=\"Exchange2010\" />"
				+ "<t:TimeZoneContext>"
				+ "<t:TimeZoneDefinition Name=\"(UTC+01:00)\" Id=\"Central European Time\">"
				+ "<t:Periods>"
				+ "<t:Period Bias=\"P0DT1H0M0.0S\" Name=\"Standard\" Id=\"Std\" />"
				+ "<t:Period Bias=\"-P0DT2H0M0.0S\" Name=\"Daylight\" Id=\"Dlt/1\" /></t:Periods>"
				+ "<t:TransitionsGroups><t:TransitionsGroup Id=\"0\">"
				+ "<t:RecurringDayTransition><t:To Kind=\"Period\">Dlt/1</t:To><t:TimeOffset>P0DT1H0M0.0S</t:TimeOffset>"
				+ "<t:Month>4</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence>"
				+ "</t:RecurringDayTransition>"
				+ "<t:RecurringDayTransition><t:To Kind=\"Period\">Std</t:To><t:TimeOffset>P0DT2H0M0.0S</t:TimeOffset>"
				+ "<t:Month>10</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence>"
				+ "</t:RecurringDayTransition>"
				+ "</t:TransitionsGroup></t:TransitionsGroups>"
				+ "<t:Transitions><t:Transition><t:To Kind=\"Group\">0</t:To></t:Transition></t:Transitions>"
				+ "</t:TimeZoneDefinition></t:TimeZoneContext></soap:Header>"
				+ "<soap:Body><m:GetUserAvailabilityRequest>" + "<m:MailboxDataArray>" + "<t:MailboxData>"
				+ "<t:Email><t:Address>" + roomemail + "</t:Address></t:Email>" + "<t:AttendeeType>Room</t:AttendeeType>"
				+ "<t:ExcludeConflicts>false</t:ExcludeConflicts>" + "</t:MailboxData>" + "</m:MailboxDataArray>"
				+ "<t:FreeBusyViewOptions>" + "<t:TimeWindow><t:StartTime>" + startDateTime + "</t:StartTime>"
				+ "<t:EndTime>" + endDateTime + "</t:EndTime>" + "</t:TimeWindow>"
				+ "<t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes>"
				+ "<t:RequestedView>DetailedMerged</t:RequestedView>" + "</t:FreeBusyViewOptions>"
				+ "</m:GetUserAvailabilityRequest></soap:Body></soap:Envelope>";

		return WSParser.getMeetingRoomBookingDetailParsing(port, schema, workstation, domain, hostname, url,
				mRequestXML, username, password, roomemail, startDateTime, endDateTime, coffee, room);

	}

	/**
	 * Resolves a user-typed keyword against the fixed default host. Unlike exchangeLogin there is
	 * no "smtp:" prefix, so the entry is resolved as free text. htmlEncode keeps XML-special
	 * characters valid. The parser's contact list is returned.
	 */
	public static List<MeetingContact> getContactList(String username, String password, Coffee coffee, String token,
			String keyword) {

		List<MeetingContact> meetingcontactList = new ArrayList<MeetingContact>();

		int port = 443;
		String schema = "https";
		String domain = "";
		String workstation = "";
		String hostname = "";
		String url = "";

		hostname = "webmail.hostcorp.example";
		url = "https://webmail.hostcorp.example/EWS/Exchange.asmx";

		String mRequestXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body><ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">"
				+ "<UnresolvedEntry>" + TextUtils.htmlEncode(keyword) + "</UnresolvedEntry>" + "</ResolveNames>" + "</soap:Body></soap:Envelope>";

		return WSParser.getContactListParsing(port, schema, workstation, domain, username, password, hostname, url,
				mRequestXML, coffee);
	}

	/**
	 * Posts the meeting to the backend's createMeeting endpoint. The form pairs include the user's
	 * stored user name and password from coffee. Values are added only when non-null, and start
	 * and end times get ":00" appended for seconds. Returns the parser's string, or null on
	 * exception.
	 */
	public static String bookMeetingRoom(Coffee coffee, Room room, String startTime, String endTime, String description,
			String subject, boolean isPrivate) {

		String result = null;

		try {

			String urlString = WSUtils.BASE_URL + "createMeeting?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				nameValuePairs.add(new BasicNameValuePair("app_for", coffee.getAppFrom()));
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id", coffee.getBaseCompanyId()));

			if (startTime != null)
				nameValuePairs.add(new BasicNameValuePair("start_time", startTime + ":00"));

			if (endTime != null)
				nameValuePairs.add(new BasicNameValuePair("end_time", endTime + ":00"));

			// A Room with a null id, name or email simply omits that pair. A null room itself
			// throws, and the method returns null.
			if (room.getId() != null)
				nameValuePairs.add(new BasicNameValuePair("room_id", room.getId()));

			if (room.getName() != null)
				nameValuePairs.add(new BasicNameValuePair("room_name", room.getName()));

			if (subject != null)
				nameValuePairs.add(new BasicNameValuePair("subject", subject));

			if (description != null)
				nameValuePairs.add(new BasicNameValuePair("description", description.trim()));

			if (room.getEmail() != null)
				nameValuePairs.add(new BasicNameValuePair("room_email", room.getEmail()));

			if (coffee.getUserName() != null)
				nameValuePairs.add(new BasicNameValuePair("username", coffee.getUserName()));
			if (coffee.getPassword() != null)
				nameValuePairs.add(new BasicNameValuePair("password", coffee.getPassword()));

			// sensitivity is always sent, either Private or Normal.
			if (isPrivate)
				nameValuePairs.add(new BasicNameValuePair("sensitivity", "Private"));
			else
				nameValuePairs.add(new BasicNameValuePair("sensitivity", "Normal"));

			// +++ Adding contact values
			if (coffee.getSelectedContactList() != null) {

				// A null contact list sends no attendees. An empty list sends the user's own
				// email, so the meeting has one required attendee. Otherwise the emails are joined
				// with commas: two contacts "a@x" and "b@y" give "a@x,b@y". That joined string is
				// URL-encoded, while the other pairs are not.
				if (coffee.getSelectedContactList().size() == 0) {
					nameValuePairs.add(new BasicNameValuePair("required_attendees", coffee.getEmail()));
				} else {
					String attendiesStr = "";
					for (int i = 0; i < coffee.getSelectedContactList().size(); i++) {
						attendiesStr += coffee.getSelectedContactList().get(i).getEmail();

						if (i != coffee.getSelectedContactList().size() - 1)
							attendiesStr += ",";
					}

					nameValuePairs.add(new BasicNameValuePair("required_attendees", URLEncoder.encode(attendiesStr,
							"UTF-8")));
				}
			}

			result = WSParser.bookMeetingRoomParsing(coffee, urlString, nameValuePairs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	// vending machine implementation starts here...

	public static AuthenticationInfo getAuthenticationInfo(Coffee coffee) {
		// Fetches configuration for the vending flow. The five methods after it only forward their
		// arguments to WSParser. They use the given baseURL, tenant, credentials and device id
		// rather than any Coffee state.
		String urlString = WSUtils.BASE_URL + "automateConfig?";

		if (!TextUtils.isEmpty(coffee.getAppFrom()))
			urlString += "&app_for=" + coffee.getAppFrom();
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
			urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

		return WSParser.getAuthenticationInfoParsing(urlString);
	}

	public static String getMachineInfoURL(final String baseURL, final String tenant, final String userName,
			final String password, final String imei) {
		return WSParser.getMachineInfoURLParsing(baseURL, tenant, userName, password, imei);
	}

	public static String[] getMachineInfo(final String machineInfoURL, final String tenant, final String userName,
			final String password) {
		return WSParser.getMachineInfoParsing(machineInfoURL, tenant, userName, password);
	}

	public static String submitVoucher(final String baseURL, final String imei, final String amount,
			final String tenant, final String userName, final String password) {
		return WSParser.submitVoucherParsing(baseURL, imei, amount, tenant, userName, password);
	}

	public static String getStatus(final String baseURL, final String operationId, final String tenant,
			final String userName, final String password) {
		return WSParser.getStatusParsing(baseURL, operationId, tenant, userName, password);
	}


	public static String[] getTotalPaidAmount(final String baseURL, final String operationId, final String tenant,
								 final String userName, final String password) {
		return WSParser.getTotalPaidAmountParsing(baseURL, operationId, tenant, userName, password);
	}

	/**
	 * Each non-empty text field is URL-encoded, and empty ones stay empty. A null field becomes
	 * the text "null" through string concatenation. price is appended unencoded. Returns null if
	 * encoding fails.
	 */
	public static OrderHistory saveAutomate(Coffee coffee, String vAddress, String vDeviceName,
			String vStatus, String price, String vPaymentMethod,
			String vPaymentType, String vTransactionID, String fee) {
		OrderHistory orderHistory = null;

		try {
			String location_name = "";
			if (!TextUtils.isEmpty(vAddress)) {
				vAddress = URLEncoder.encode(vAddress, "UTF-8");
			}
			if (!TextUtils.isEmpty(vDeviceName)) {
				vDeviceName = URLEncoder.encode(vDeviceName, "UTF-8");
			}
			if (!TextUtils.isEmpty(vStatus)) {
				vStatus = URLEncoder.encode(vStatus, "UTF-8");
			}
			if (!TextUtils.isEmpty(vPaymentMethod)) {
				vPaymentMethod = URLEncoder.encode(vPaymentMethod, "UTF-8");
			}
			if (!TextUtils.isEmpty(vPaymentType)) {
				vPaymentType = URLEncoder.encode(vPaymentType, "UTF-8");
			}
			if (!TextUtils.isEmpty(vTransactionID)) {
				vTransactionID = URLEncoder.encode(vTransactionID, "UTF-8");
			}
			if (!TextUtils.isEmpty(coffee.getLocation())) {
				location_name = URLEncoder.encode(coffee.getLocation(), "UTF-8");
			}
			String urlString = WSUtils.BASE_URL
					+ "saveAutomate?user_id=" + coffee.getUserId_2()
					+ "&vAddress=" + vAddress + "&vStatus=" + vStatus
					+ "&price=" + price + "&vPaymentMethod="
					+ vPaymentMethod + "&location_id="
					+ coffee.getLocationId() + "&vDeviceName="
					+ vDeviceName + "&location_name="
					+ location_name + "&payment_type="
					+ vPaymentType + "&vTransactionID="
					+ vTransactionID;

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			orderHistory = WSParser.saveAutomateParsing(urlString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return orderHistory;
	}

	/**
	 * Unlike saveAutomate, every field is encoded without a null check. A null argument makes
	 * URLEncoder throw NullPointerException; the catch does not handle it, so it reaches the
	 * caller. The request goes to a sibling path of BASE_URL rather than under BASE_URL itself.
	 */
	public static OrderHistory vendingPurchaseSaveAutomate(Coffee coffee, String vAddress, String vDeviceName,
			String vStatus, String price, String vPaymentMethod, String vPaymentType, String vTransactionID,
			String fee, String cardSubscription, String operationId, String epayOrderId) {

		OrderHistory orderHistory = null;

		try {

			String encoded_address = URLEncoder.encode(vAddress, "UTF-8");
			String encoded_name = URLEncoder.encode(vDeviceName, "UTF-8");
			String encoded_status = URLEncoder.encode(vStatus, "UTF-8");
			String encoded_payment_method = URLEncoder.encode(vPaymentMethod, "UTF-8");
			String encoded_payment_type = URLEncoder.encode(vPaymentType, "UTF-8");
			String encoded_txn_id = URLEncoder.encode(vTransactionID, "UTF-8");
			String location_name = URLEncoder.encode(coffee.getLocation(), "UTF-8");

			// parent path of BASE_URL: drop the last character, then cut after the last '/'
			String baseUrl = WSUtils.BASE_URL.substring(0,WSUtils.BASE_URL.length()-1);
			baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/')+1);
			String urlString = baseUrl
					+ "vendingPurchase/saveAutomate?"
					+ "vOperationId=" + operationId
					+ "&epayOrderId=" + epayOrderId
					+ "&vSubscriptionID=" + URLEncoder.encode(cardSubscription, "UTF-8")
					+ "&user_id=" + coffee.getUserId_2()
					+ "&vAddress=" + encoded_address
					+ "&vStatus=" + encoded_status
					+ "&price=" + price
					+ "&vPaymentMethod=" + encoded_payment_method
					+ "&location_id=" + coffee.getLocationId()
					+ "&vDeviceName=" + encoded_name
					+ "&location_name=" + location_name
					+ "&payment_type=" + encoded_payment_type
					+ "&vTransactionID=" + encoded_txn_id;

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom();
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "&base_cmp_id=" + coffee.getBaseCompanyId();

			orderHistory = WSParser.saveAutomateParsing(urlString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return orderHistory;
	}

	/**
	 * The trailing "&" after app_for and base_cmp_id lets order_id follow as its own pair. With
	 * both set, the URL reads "saveAutomateConfirm?&app_for=A&base_cmp_id=B&order_id=...".
	 * order_date is URL-encoded and added only when orderDate1 is non-empty, and the other values
	 * go as given. Returns null if encoding fails.
	 */
	public static String saveAutomateConfirm(Coffee coffee, String order_id,
			String price, String status, String orderDate1) {
		String urlString;
		try {
			urlString = WSUtils.BASE_URL + "saveAutomateConfirm?";

			if (!TextUtils.isEmpty(coffee.getAppFrom()))
				urlString += "&app_for=" + coffee.getAppFrom() + "&";
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId()))
				urlString += "base_cmp_id=" + coffee.getBaseCompanyId() + "&";

			if (orderDate1 != null
					&& !orderDate1.equalsIgnoreCase("")) {

				urlString += "order_id=" + order_id + "&price=" + price
						+ "&status=" + status + "&order_date="
						+ URLEncoder.encode(orderDate1, "UTF-8");

			} else {
				urlString += "order_id=" + order_id + "&price=" + price
						+ "&status=" + status;
			}

			return WSParser.saveAutomateConfirmParsing(urlString);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}
}
