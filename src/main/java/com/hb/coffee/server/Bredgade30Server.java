/*
 * Builds the requests the app sends to its backend and to SOAP mail servers, then hands each one
 * to a matching WSParser method, which makes the call and turns the reply into model objects,
 * flags or strings. Most methods start from WSUtils.BASE_URL plus an endpoint name and append
 * query parameters taken from the arguments and from the shared Coffee session object. When those
 * values are set, they finish by appending app_for and base_cmp_id. Some calls carry their data as
 * NameValuePair form fields instead, and the order and stock calls send a URL-encoded JSON array
 * in a single json field. The SOAP methods assemble an XML envelope together with a host and
 * endpoint, and sync times read from the default SharedPreferences let several listing calls ask
 * for incremental data.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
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
 * Has only static methods and no fields, so calls share data only through the Coffee object and
 * the Activity passed in; any state they depend on, such as the current area or location, must
 * already be set on Coffee.
 */
public class Bredgade30Server {

	/**
	 * Calls preUserDataParsing method of WSParser
	 * 
	 * @param newUrl
	 * @param coffee
	 */
	public static void preUserData(String newUrl, Coffee coffee) {
		// The endpoint ends with '?' so the caller's newUrl, if any, becomes the first query text;
		// with an empty newUrl the next append gives 'preLoginData?&app_for=...'.
		String url = WSUtils.BASE_URL + "preLoginData?";
		if (!TextUtils.isEmpty(newUrl)) {
			url = url + newUrl;
		}
		// TextUtils.isEmpty treats null and "" alike, so app_for and base_cmp_id are added only
		// when they hold text; both are appended as stored, without URL encoding.
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// Nothing is returned here; the outcome is whatever preUserDataParsing does with the URL
		// and the Coffee object.
		WSParser.preUserDataParsing(url, coffee);
	}

	/**
	 * Calls appEntryPointParsing method of WSParser
	 * 
	 * @param newUrl
	 * @param coffee
	 * @param gps
	 * @param loginType
	 * @return
	 */

	public static boolean appEntryPoint(String newUrl, Coffee coffee,
			double[] gps, String loginType) {
		// The query part stays empty because every value travels in nameValuePairs, which WSParser
		// receives separately from the URL.
		String url = WSUtils.BASE_URL + "appEntryPoint?";
		List<NameValuePair> nameValuePairs = null;
		// Most values are URL-encoded with UTF-8 before being added. Any exception while building
		// the list, such as the NullPointerException URLEncoder throws for a null loginType, is
		// printed and turns into false before any request is made.
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", URLEncoder
						.encode(coffee.getAppFrom(), "UTF-8")));
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",
						URLEncoder.encode(coffee.getBaseCompanyId(), "UTF-8")));
			}
			nameValuePairs.add(new BasicNameValuePair("login_type", URLEncoder
					.encode(loginType, "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("device_type", URLEncoder
					.encode("Android", "UTF-8")));
			if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
				nameValuePairs.add(new BasicNameValuePair("app_version",
						URLEncoder.encode(coffee.getCurrentAppVersion(),
								"UTF-8")));
			}

			// From here most fields are tested with != null rather than isEmpty, so an empty
			// string is still sent as a parameter with no value.
			if (coffee.getLocationId() != null) {
				nameValuePairs.add(new BasicNameValuePair("iLocationId",
						URLEncoder.encode(coffee.getLocationId(), "UTF-8")));
			}
			// A non-null gps must hold at least two entries: index 0 is sent as lat and index 1 as
			// long, turned into text by concatenation, so 55.5 becomes "55.5".
			if (gps != null) {
				nameValuePairs.add(new BasicNameValuePair("lat", ""
						+ gps[0]));
			}
			if (gps != null) {
				nameValuePairs.add(new BasicNameValuePair("long", ""
						+ gps[1]));
			}
			if (coffee.getCompanyName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vCompany",
						URLEncoder.encode(coffee.getCompanyName(), "UTF-8")));
			}
			if (coffee.getDepartment() != null) {
				nameValuePairs.add(new BasicNameValuePair("vDepartment",
						URLEncoder.encode(coffee.getDepartment(), "UTF-8")));
			}
			if (coffee.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("vEmail", URLEncoder
						.encode(coffee.getEmail(), "UTF-8")));
			}
			// vInitial is sent only when initials is non-null. An empty value falls back to the
			// user name, so initials "" and user name "abc" give vInitial=abc, and a null user
			// name in that branch makes encoding throw, which ends the method with false.
			if (coffee.getInitials() != null) {
				if (!TextUtils.isEmpty(coffee.getInitials())) {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(coffee.getInitials(), "UTF-8")));
				} else {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(coffee.getUserName(), "UTF-8")));
				}
			}
			if (coffee.getJobtitle() != null) {
				nameValuePairs.add(new BasicNameValuePair("vJobTitle",
						URLEncoder.encode(coffee.getJobtitle(), "UTF-8")));
			}
			if (coffee.getPhoneNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vMobile",
						URLEncoder.encode(coffee.getPhoneNumber(), "UTF-8")));
			}
			if (coffee.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vName", URLEncoder
						.encode(coffee.getName(), "UTF-8")));
			}
			// The password is sent as the result of CommonUtil.getMD5, not as entered, and that
			// result is not URL-encoded.
			if (coffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("vPassword", CommonUtil
						.getMD5(coffee.getPassword())));
			}
			if (coffee.getSalaryNumber() != null) {
				nameValuePairs
						.add(new BasicNameValuePair("vSalaryNumber",
								URLEncoder.encode(coffee.getSalaryNumber(),
										"UTF-8")));
			}
			// vToken is added on every call and without encoding, whatever getToken returns.
			nameValuePairs
					.add(new BasicNameValuePair("vToken", coffee.getToken()));
			if (coffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vUserName",
						URLEncoder.encode(coffee.getUserName(), "UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Reached only when the whole list was built without an exception; the boolean comes
		// straight from appEntryPointParsing.
		return WSParser.appEntryPointParsing(url, nameValuePairs, coffee);
	}

	/**
	 * Calls syncDataParsing method of WSParser
	 * 
	 * @param coffee
	 * @param act
	 * @param clearAllTables
	 * @return
	 */
	public static String syncData(Coffee coffee, Activity act,
			boolean clearAllTables) {
		String url = null;
		// The stored total_sync_time is "" when never saved. It is encoded with the one-argument
		// URLEncoder.encode, which uses the platform default charset.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(act);
		String totalSyncTime = URLEncoder.encode(preferences.getString(
				"total_sync_time", ""));
		// getGPS must return at least two values, because indexes 0 and 1 are read below without a
		// length check.
		double[] gps = CommonUtil.getGPS(act);

		url = WSUtils.BASE_URL + "sync?";

		// Incremental form: sync_time carries the last stored sync time so the server can limit
		// the reply to later changes.
		url = url + "user_id=" + coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId() + "&lat=" + gps[0] + "&long=" + gps[1]
				+ "&sync_time=" + totalSyncTime + "&device_type=Android";

		// A full resync first empties every local table, then rebuilds the URL without sync_time
		// so there is no cut-off. Clearing happens before the request, so the tables are already
		// empty when syncDataParsing starts.
		if (clearAllTables) {
			coffee.getMySQLiteHelper(act).clearAllTables();
			url = WSUtils.BASE_URL + "sync?";
			url = url + "user_id=" + coffee.getUserId_2() + "&location_id="
					+ coffee.getLocationId() + "&lat=" + gps[0] + "&long="
					+ gps[1] + "&device_type=Android";
		}
		// Appended after both branches, so the incremental and the full URL each carry app_for and
		// base_cmp_id.
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// clearAllTables is passed through to syncDataParsing together with the chosen URL.
		return WSParser.syncDataParsing(coffee, url, act, clearAllTables);
	}

	/**
	 * Calls localLoginParsing method of WSParser
	 * 
	 * @param userName
	 * @param password
	 * @param coffee
	 * @param token
	 * @param loginType
	 * @return
	 */
	public static boolean localLogin(String userName, String password,
			Coffee coffee, String token, String loginType) {
		// A null userName stays null and is concatenated as the text "null"; otherwise it is
		// encoded with the default charset.
		String encodedUserName = userName == null ? null : URLEncoder
				.encode(userName);
		// The password is replaced by its CommonUtil.getMD5 value. token and loginType are
		// inserted as given, without encoding.
		String params = "vUserName=" + encodedUserName + "&vPassword="
				+ CommonUtil.getMD5(password) + "&vToken=" + token
				+ "&device_type=" + "Android" + "&login_type=" + loginType;

		// The login parameters follow the '?' directly, so unlike several other URLs this one has
		// no leading '&'.
		String url = WSUtils.BASE_URL + "login?" + params;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
			url = url + "&app_version=" + coffee.getCurrentAppVersion();
		}
		// The raw userName and password, not the encoded forms, go to localLoginParsing together
		// with the URL.
		return WSParser.localLoginParsing(url, userName, password, coffee);
	}

	/**
	 * Calls exchangeLogin method of WSParser
	 * 
	 * @param userName
	 * @param password
	 * @param coffee
	 * @return
	 */
	public static boolean exchangeLogin(String userName, String password,
			Coffee coffee) {
		// port, protocol, domain and workstation are fixed values passed through to
		// WSParser.exchangeLogin; domain and workstation are empty strings.
		int port = 443;
		String protocol = "https";
		String domain = "";
		String workstation = "";
		// escaped for use inside the SOAP request body
		String escapedUserName = userName == null ? null : TextUtils
				.htmlEncode(userName);
		// requestAbsoluteUrl is reassigned on every path below. requestData keeps this
		// ResolveNames body on the non-JD path, where UnresolvedEntry is 'smtp:' plus the escaped
		// user name plus a fixed mail domain.
		String requestAbsoluteUrl = "https://m.client-two.example/EWS/Exchange.asmx";
		String requestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\"><UnresolvedEntry>smtp:"
				+ escapedUserName + "@client-two.example</UnresolvedEntry></ResolveNames></soap:Body></soap:Envelope>";
		String server = "";
		// The JD path is chosen by a case-insensitive match, so "jd" and "JD" both qualify; a
		// null, empty or other value takes the else branch.
		if (!TextUtils.isEmpty(coffee.getAppFrom())
				&& coffee.getAppFrom().equalsIgnoreCase("JD")) {

			if (!TextUtils.isEmpty(coffee.getEWSUrl())) {
				String url = coffee.getEWSUrl().trim();

				server = url;

				// Only server loses a leading '/'; the endpoint keeps the URL as trimmed, so
				// '/host/' gives server 'host/' and endpoint '/host/EWS/Exchange.asmx'.
				if (url.startsWith("/")) {
					server = url.substring(1, url.length());
				}
				requestAbsoluteUrl = url + "EWS/Exchange.asmx";
			} else {
				// With no configured URL, a fixed endpoint and its matching host name are used as
				// a pair.
				requestAbsoluteUrl = "https://m.client-one.example/EWS/Exchange.asmx";
				server = "m.client-one.example";
			}
			// On the JD path UnresolvedEntry is the escaped user name alone, with no 'smtp:'
			// prefix or domain suffix, so the name is resolved as the user typed it.
			requestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" ReturnFullContactData=\"true\"><UnresolvedEntry>"
					+ escapedUserName + "</UnresolvedEntry></ResolveNames></soap:Body></soap:Envelope>";

		} else {
			// Other apps use the trimmed OWA URL; here server is the full trimmed text with no '/'
			// stripping, and the endpoint path is appended in the same way as on the JD path.
			if (!TextUtils.isEmpty(coffee.getOwaUrl())) {
				String url = coffee.getOwaUrl().trim();
				server = url;
				requestAbsoluteUrl = url + "EWS/Exchange.asmx";
			} else {
				requestAbsoluteUrl = "https://m.client-two.example/EWS/Exchange.asmx";
				server = "m.client-two.example";
			}
		}
		// The raw userName and password go to exchangeLogin with the host, endpoint and body
		// chosen above; the boolean result is returned unchanged.
		return WSParser.exchangeLogin(userName, password, port, protocol,
				workstation, domain, requestData, server, requestAbsoluteUrl,
				coffee);
	}

	/**
	 * Calls registerParsing method of WSParser
	 * 
	 * @param newUrl
	 * @param coffee
	 * @return
	 */
	public static boolean register(String newUrl, Coffee coffee) {
		// newUrl is appended as given, already formatted as query text; a null value would become
		// the text "null".
		String url = WSUtils.BASE_URL + "registration?";
		url = url + newUrl;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// app_version is added only when the current version is known, as in localLogin.
		if (!TextUtils.isEmpty(coffee.getCurrentAppVersion())) {
			url = url + "&app_version=" + coffee.getCurrentAppVersion();
		}

		return WSParser.registerParsing(url, coffee);
	}

	/**
	 * Calls getRegistrationFieldsParsing method of WSParser
	 * 
	 * @param coffee
	 * @return
	 */
	public static List<Field> getRegistrationFields(Coffee coffee) {
		// With no fixed parameters, the optional ones give 'registration_fields?&app_for=...'. The
		// Coffee object supplies only these two values and is not passed to the parser.
		String url = WSUtils.BASE_URL + "registration_fields?";

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		return WSParser.getRegistrationFieldsParsing(url);
	}

	/**
	 * Calls forgotPasswordParsing method of WSParser
	 * 
	 * @param email
	 * @param coffee
	 * @return
	 */

	public static boolean forgotPassword(String email, Coffee coffee) {
		// A null email is concatenated as "null"; otherwise it is encoded with the default
		// charset. The token is appended unencoded.
		String encodedEmail = email == null ? null : URLEncoder.encode(email);
		String url = WSUtils.BASE_URL + "forgot?" + "&email=" + encodedEmail
				+ "&token=" + coffee.getToken();

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		
		// coffee is passed along with the URL, unlike getRegistrationFields.
		return WSParser.forgotPasswordParsing(url, coffee);
	}

	/**
	 * Calls saveProfileParsing method of WSParser
	 * 
	 * @param newUrl
	 * @param coffee
	 * @return
	 */

	public static boolean saveProfile(String newUrl, Coffee coffee) {
		// newUrl holds the profile fields as ready-made query text and is appended without further
		// encoding.
		String url = WSUtils.BASE_URL + "update_user?";
		url = url + newUrl;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		
		return WSParser.saveProfileParsing(url, coffee);
	}

	/**
	 * Calls getMenuDetails1Parsing method of WSParser to load the menu list
	 * 
	 * @param coffee
	 * @return
	 */
	public static boolean getMenuDetails1(Coffee coffee) {
		// user_id and location_id come from the session; if either is null it appears in the URL
		// as the text "null".
		String url = WSUtils.BASE_URL + "menuList?" + "user_id="
				+ coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// The parser receives coffee first and the URL second, the reverse of saveProfileParsing.
		return WSParser.getMenuDetails1Parsing(coffee, url);
	}

	/**
	 * Loads the raw document data from the server
	 * 
	 * @param document_id
	 * @param coffee
	 */
	public static String getDocumentData(String document_id, Coffee coffee) {
		// document_id is appended as given, without encoding.
		String url = WSUtils.BASE_URL + "document_list?" + "document_id="
				+ document_id;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// Unlike the other methods, the reply is not parsed here: the raw response text from
		// WSUtils.get goes back to the caller.
		return WSUtils.get(url);

	}

	/**
	 * Calls getProfileDetailsParsing method of WSParser
	 * 
	 * @param coffee
	 * @return
	 */

	public static Profile getProfileDetails(Coffee coffee) {
		// The profile is identified only by the session user id.
		String url = WSUtils.BASE_URL + "profile_view?" + "iUserId="
				+ coffee.getUserId_2();

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// Only the URL is passed, so the parser builds the Profile from the reply alone.
		return WSParser.getProfileDetailsParsing(url);
	}

	/**
	 * Calls getCompaniesParsing method of WSParser
	 * 
	 * @param coffee
	 * @return
	 */

	public static List<Company> getCompanies(Coffee coffee) {
		// Takes no user or location parameters, so the company list does not depend on who is
		// logged in.
		String url = WSUtils.BASE_URL + "company?";

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// The returned list comes straight from getCompaniesParsing.
		return WSParser.getCompaniesParsing(url);
	}

	/**
	 * Calls getLocationsParsing method of WSParser
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<Location> getLocations(Coffee coffee, Activity act) {
		// Coordinates default to 0 and 0. They are replaced only when an Activity is given and
		// getGPS returns at least two values, so a null act still sends lat=0.0&long=0.0.
		double[] latanlong = new double[] { 0, 0 };

		double latitude = 0;
		double longitude = 0;

		if (act != null) {
			latanlong = CommonUtil.getGPS(act);

			if (latanlong.length >= 2) {
				latitude = latanlong[0];
				longitude = latanlong[1];
			}
		}

		// lat and long are added as double text, for example 0.0 when no position was available.
		String url = WSUtils.BASE_URL + "location_list?" + "user_id="
				+ coffee.getUserId_2() + "&lat=" + latitude + "&long="
				+ longitude;
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// act is passed on even when it is null.
		return WSParser.getLocationsParsing(coffee, act, url);
	}

	/**
	 * Calls updateLocationParsing method of WSParser
	 * 
	 * @param coffee
	 * @return
	 */

	public static boolean updateLocation(Coffee coffee) {
		// Sends whatever location id coffee holds at the time of the call, together with the
		// session user id.
		String url = WSUtils.BASE_URL + "location_update?" + "user_id="
				+ coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// Only the URL is needed; the parser result is returned as the success flag.
		return WSParser.updateLocationParsing(url);
	}

	/**
	 * Calls getCategoriesParsing method of WSParser
	 * 
	 * @param area
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<Category> getCategories(String area, Coffee coffee,
			Activity act) {
		// keyword is sent empty. The fixed parameters are built first, and the stored sync time
		// and optional ids are added inside the try.
		String url = WSUtils.BASE_URL + "categories?" + "area_id=" + area
				+ "&keyword=" + "&location_id=" + coffee.getLocationId();
		// If encoding fails, the exception is printed and the request goes out with only the fixed
		// part, without sync_time, app_for or base_cmp_id.
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String categorySyncTime = preferences.getString(
					"category_sync_time", "");
			// An empty stored category_sync_time sends 'sync_time=' with no value.
			url = url + "&sync_time="
					+ URLEncoder.encode(categorySyncTime, "UTF-8");
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// area is passed to the parser as well as being inside the URL.
		return WSParser.getCategoriesParsing(area, url, coffee, act);
	}

	/**
	 * Calls getCategoriesResumeStatusParsing method of WSParser
	 * 
	 * @param area
	 * @param coffee
	 * @param act
	 * @return
	 */
	public static String getCategoriesResumeStatus(String area, Coffee coffee,
			Activity act) {
		// Builds the same URL as getCategories, but the reply goes to
		// getCategoriesResumeStatusParsing, which returns a String instead of a list.
		String url = WSUtils.BASE_URL + "categories?" + "area_id=" + area
				+ "&keyword=" + "&location_id=" + coffee.getLocationId();
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String categorySyncTime = preferences.getString(
					"category_sync_time", "");
			// The same category_sync_time key is shared with getCategories, so both calls use the
			// same cut-off.
			url = url + "&sync_time="
					+ URLEncoder.encode(categorySyncTime, "UTF-8");
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Argument order differs from getCategoriesParsing: coffee and act come first, then url
		// and area.
		return WSParser.getCategoriesResumeStatusParsing(coffee, act, url, area);
	}

	/**
	 * Calls getFavoritesParsing method of WSParser
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<Product> getFavorites(Coffee coffee, Activity act) {

		// Favourites are selected by the session user and the current location.
		String url = WSUtils.BASE_URL + "favorite?" + "user_id="
				+ coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// coffee and act are passed so the parser has the session and the Activity as well as the
		// URL.
		return WSParser.getFavoritesParsing(coffee, act, url);
	}

	/**
	 * Calls addRemoveFavoritesParsing method of WSParser
	 * 
	 * @param productID
	 * @param selectedOptions
	 * @param add
	 * @param coffee
	 * @return
	 */

	public static boolean addRemoveFavorites(String productID,
			String selectedOptions, boolean add, Coffee coffee) {
		// The add flag picks the type parameter: true sends type=Add, false sends type=Remove.
		String type;
		if (add) {
			type = "Add";
		} else {
			type = "Remove";
		}
		// productID and selectedOptions are appended as given, without encoding.
		String url = WSUtils.BASE_URL + "favoriteStatus?type=" + type
				+ "&product_id=" + productID + "&user_id="
				+ coffee.getUserId_2() + "&option_id=" + selectedOptions;
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// The parser result is returned as the success flag.
		return WSParser.addRemoveFavoritesParsing(url, coffee);
	}

	/**
	 * Calls getProductsParsing method of WSParser
	 * 
	 * @param coffee
	 * @param categoryID
	 * @param areaID
	 * @param searchKeyWord
	 * @param act
	 * @return
	 */

	public static List<Product> getProducts(Coffee coffee, String categoryID,
			String areaID, String searchKeyWord, Activity act) {
		// sort_type is fixed at high; location, area, user and category select the listing.
		String url = WSUtils.BASE_URL + "product_listing?"
				+ "location_id=" + coffee.getLocationId() + "&area_id="
				+ areaID + "&logged_user_id=" + coffee.getUserId_2()
				+ "&product_category_id=" + categoryID + "&sort_type=high";
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String productSyncTime = preferences.getString(
					"product_listing_sync_time", "");

			// searchKeyWord must not be null: URLEncoder.encode throws a NullPointerException,
			// which this try does not catch because it handles only UnsupportedEncodingException.
			url = url + "&keyword=" + URLEncoder.encode(searchKeyWord, "UTF-8")
					+ "&sync_time="
					+ URLEncoder.encode(productSyncTime, "UTF-8");
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
			// Logged at error level on every call as a trace of which listing request ran.
			Log.e("Product listing called",
					"getProducts method from product listing");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Runs even after an encoding failure, using whatever part of the URL was built.
		return WSParser.getProductsParsing(coffee, url, act);

	}

	/**
	 * Calls getProductsResumeStatusParsing method of WSParser
	 * 
	 * @param coffee
	 * @param categoryID
	 * @param areaID
	 * @param searchKeyWord
	 * @param act
	 * @return
	 */
	public static String getProductsResumeStatus(Coffee coffee,
			String categoryID, String areaID, String searchKeyWord, Activity act) {
		// Same URL as getProducts, including sync_time from product_listing_sync_time; only the
		// parser differs, and it returns a String.
		String url = WSUtils.BASE_URL + "product_listing?" + "location_id="
				+ coffee.getLocationId() + "&area_id=" + areaID
				+ "&logged_user_id=" + coffee.getUserId_2()
				+ "&product_category_id=" + categoryID + "&sort_type=high";
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String productSyncTime = preferences.getString(
					"product_listing_sync_time", "");

			url = url + "&keyword=" + URLEncoder.encode(searchKeyWord, "UTF-8")
					+ "&sync_time="
					+ URLEncoder.encode(productSyncTime, "UTF-8");
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}

			// Log text names this method so its calls can be told apart from getProducts in the
			// log.
			Log.e("Product listing called",
					"getProductsResumeStatus method from product listing");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// coffee and act come before the URL here, unlike getProductsParsing.
		return WSParser.getProductsResumeStatusParsing(coffee, act, url);

	}

	/**
	 * Calls getRefreshedProductParsing method of WSParser
	 * 
	 * @param coffee
	 * @param categoryID
	 * @param areaID
	 * @param searchKeyWord
	 * @param act
	 * @return
	 */

	public static String getRefreshedProduct(Coffee coffee, String categoryID,
			String areaID, String searchKeyWord, Activity act) {
		// Same fixed parameters as getProducts.
		String url = WSUtils.BASE_URL + "product_listing?" + "location_id="
				+ coffee.getLocationId() + "&area_id=" + areaID
				+ "&logged_user_id=" + coffee.getUserId_2()
				+ "&product_category_id=" + categoryID + "&sort_type=high";
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String productSyncTime = preferences.getString(
					"product_listing_sync_time", "");

			// No sync_time is appended, so the server gets no incremental cut-off; only the
			// encoded keyword and the optional ids are added.
			url = url + "&keyword=" + URLEncoder.encode(searchKeyWord, "UTF-8");
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The returned String comes from getRefreshedProductParsing.
		return WSParser.getRefreshedProductParsing(coffee, act, url);
	}

	/**
	 * Calls getProductParsing method of WSParser
	 * 
	 * @param coffee
	 * @param categoryID
	 * @param areaID
	 * @param productID
	 * @param searchKeyWord
	 * @param act
	 * @return
	 */

	public static Product getProduct(Coffee coffee, String categoryID,
			String areaID, String productID, String searchKeyWord, Activity act) {
		// product_id narrows the listing to one product. keyword is sent empty and no sync_time is
		// added, so searchKeyWord has no effect on the URL.
		String url = WSUtils.BASE_URL + "product_listing?" + "logged_user_id="
				+ coffee.getUserId_2() + "&sort_type=high" + "&location_id="
				+ coffee.getLocationId() + "&area_id=" + areaID
				+ "&product_category_id=" + categoryID + "&product_id="
				+ productID + "&keyword=";

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// Trace log at error level marking a product detail request.
		Log.e("Product listing called", "getProduct method from product detail");

		return WSParser.getProductParsing(coffee, act, url);
	}

	/**
	 * Calls getPickUpTimesParsing method of WSParser
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<PickUpTime> getPickUpTimes(Coffee coffee, Activity act) {

		// areaId stays empty unless the areas list exists, the current number is not -1 and it is
		// below the list size; with 3 areas and current number 3 the check fails and area_id is
		// sent empty.
		String areaId = "";
		if (coffee.getAreas() != null && coffee.getCurrentAreaNumber() != -1
				&& coffee.getAreas().size() > coffee.getCurrentAreaNumber()) {
			areaId = coffee.getAreas().get(coffee.getCurrentAreaNumber())
					.getId();
		}

		// The area and the current location together select the pick-up times.
		String url = WSUtils.BASE_URL + "pickuptime?" + "location_id="
				+ coffee.getLocationId() + "&area_id=" + areaId;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		return WSParser.getPickUpTimesParsing(coffee, act, url);
	}

	/**
	 * Calls getPaymentMethodsParsing method of WSParser
	 * 
	 * @param locationID
	 * @param coffee
	 * @param act
	 * @param userId
	 * @return
	 */

	public static List<PaymentMethod> getPaymentMethods(String locationID,
			Coffee coffee, Activity act, String userId) {
		// locationID comes from the argument rather than from coffee, so the request can name a
		// location other than the current one.
		String url = WSUtils.BASE_URL + "payment_methods?" + "location_id="
				+ locationID;
		// user_id is added only when non-empty, so a request with no user still asks for the
		// location's payment methods.
		if (!TextUtils.isEmpty(userId)) {
			url = url + "&user_id=" + userId;
		}
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		return WSParser.getPaymentMethodsParsing(coffee, act, url);
	}

	/**
	 * Calls freezeStockParsing method of WSParser
	 * 
	 * @param userId
	 * @param coffee
	 * @param product
	 * @param quantity
	 * @return
	 */

	public static List<Product> freezeStock(String userId,
			Coffee coffee, Product product, int quantity) {

		// The list is created inside the try so that any failure while building the JSON ends in
		// the catch below.
		List<NameValuePair> nameValuePairs = null;
		try {
			nameValuePairs = new ArrayList<NameValuePair>();

			// Payload shape: a one-element array holding an object whose products array has one
			// entry, i.e. [{"products":[{...}]}].
			JSONArray array = new JSONArray();
			JSONObject parentJO = new JSONObject();

			JSONArray products = new JSONArray();
			JSONObject jop = new JSONObject();

			// Product fields are copied from their getters; quantity below comes from the
			// argument, not from the product's order count.
			jop.put("totalProductAmount", product.getTotalPrice());
			jop.put("product_tag", product.getProductTag());
			jop.put("vSelectedOptions_ids", product.getSelectedOptions());
			jop.put("area_id", product.getAreaId());
			jop.put("product_id", product.getId());

			jop.put("dtDeliveryDate", product.getDeliveryDate());
			jop.put("expire_time", product.getExpireDateString());
			jop.put("delivery_time", product.getDeliveryDateString());

			jop.put("vSelectedOptions_names", product.getSelectedOptionNames());
			jop.put("image_url", product.getImageURL());
			jop.put("Is_Branded", product.getIsBranded());
			jop.put("quantity", quantity);
			jop.put("vSelectedOptions_prices",
					product.getSelectedOptionsPrices());
			jop.put("product_name", product.getName());

			// location_id is the session's current location, not a value stored on the product.
			jop.put("location_id", coffee.getLocationId());

			jop.put("price", product.getPrice());
			jop.put("category_name", product.getCategoryName());
			jop.put("category_id", product.getCategoryId());
			jop.put("area_name", product.getAreaName());
			jop.put("description", product.getDescription());
			jop.put("product_label", product.getProductLable());

			// Booleans are sent as the strings Yes or No.
			jop.put("is_fav", product.isFavorite() ? "Yes" : "No");
			jop.put("isDeliverable", product.isDeliverable() ? "Yes" : "No");

			products.put(jop);
			parentJO.put("products", products);
			array.put(parentJO);

			// The whole JSON text is URL-encoded and then placed in the json form field.
			String json = array.toString();
			json = URLEncoder.encode(json, "UTF-8");
			// is_freeze=Yes distinguishes this request from checkForChangesInOrderedProducts,
			// which calls the same freezTheStock endpoint without it.
			String url = WSUtils.BASE_URL + "freezTheStock?" + "&is_freeze="
					+ "Yes";

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}

			// user_id comes from the argument and is added only when non-empty.
			if (!TextUtils.isEmpty(userId)) {
				url = url + "&user_id=" + userId;
			}

			nameValuePairs.add(new BasicNameValuePair("json", json));

			// The product list from freezeStockParsing is returned directly from inside the try.
			return WSParser.freezeStockParsing(coffee, url, nameValuePairs);

		} catch (Exception e) {
			// Any exception, including JSON or encoding errors, is printed, and the method falls
			// through to return null instead of a list.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls checkForChangesInOrderedProductsParsing method of WSParser
	 * 
	 * @param coffee
	 * @param products
	 * @return
	 */

	public static List<Product> checkForChangesInOrderedProducts(Coffee coffee,
			List<Product> products) {

		// A null products argument throws in the loop and leads to the null return below.
		List<NameValuePair> nameValuePairs = null;
		try {
			nameValuePairs = new ArrayList<NameValuePair>();

			JSONArray array = new JSONArray();
			JSONObject parentJO = new JSONObject();

			JSONArray products_array = new JSONArray();

			// One JSON entry per product, in list order, with quantity taken from each product's
			// order count. Unlike freezeStock, no expire_time, delivery_time or isDeliverable is
			// sent.
			for (int i = 0; i < products.size(); i++) {
				Product product = products.get(i);

				JSONObject jop = new JSONObject();

				jop.put("totalProductAmount", product.getTotalPrice());
				jop.put("product_tag", product.getProductTag());
				jop.put("vSelectedOptions_ids", product.getSelectedOptions());
				jop.put("area_id", product.getAreaId());
				jop.put("product_id", product.getId());
				jop.put("dtDeliveryDate", product.getDeliveryDate());
				jop.put("vSelectedOptions_names",
						product.getSelectedOptionNames());
				jop.put("image_url", product.getImageURL());
				jop.put("Is_Branded", product.getIsBranded());
				jop.put("quantity", product.getOrderCount());
				jop.put("vSelectedOptions_prices",
						product.getSelectedOptionsPrices());

				jop.put("product_name", product.getName());

				// Every entry carries the current session location.
				jop.put("location_id", coffee.getLocationId());

				jop.put("price", product.getPrice());
				jop.put("category_name", product.getCategoryName());
				jop.put("category_id", product.getCategoryId());
				jop.put("area_name", product.getAreaName());
				jop.put("description", product.getDescription());
				jop.put("product_label", product.getProductLable());

				jop.put("is_fav", product.isFavorite() ? "Yes" : "No");

				products_array.put(jop);

			}
			// The products array is wrapped the same way as in freezeStock, as
			// [{"products":[...]}].
			parentJO.put("products", products_array);
			array.put(parentJO);

			String json = array.toString();
			json = URLEncoder.encode(json, "UTF-8");

			// No is_freeze parameter, and user_id comes from the session instead of an argument.
			String url = WSUtils.BASE_URL + "freezTheStock?";

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}

			if (!TextUtils.isEmpty(coffee.getUserId_2())) {
				url = url + "&user_id=" + coffee.getUserId_2();
			}

			nameValuePairs.add(new BasicNameValuePair("json", json));

			// The changed-product list is returned from inside the try.
			return WSParser.checkForChangesInOrderedProductsParsing(coffee,
					url, nameValuePairs);

		} catch (Exception e) {
			// On any exception the stack trace is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls releaseCurrentAreaStockParsing method of WSParser to release the
	 * ordered products which are reserved for the current area ordering
	 * 
	 * @param coffee
	 * @return
	 */

	public static boolean releaseStock(Coffee coffee) {
		// products is built as id-count pairs joined by commas, so ids 7 and 9 with counts 2 and 1
		// give "7-2,9-1". An empty current-area list sends 'products=' with no value.
		String products = "";

		for (int i = 0; i < coffee.getCurrentAreaOrderList().size(); i++) {
			Product product = coffee.getCurrentAreaOrderList().get(i);

			if (i != 0) {
				products = products + ",";
			}
			products = products + product.getId() + "-"
					+ product.getOrderCount();

		}

		// The pair list is appended without encoding; ids containing '&' or '=' would change the
		// query.
		String url = WSUtils.BASE_URL + "releaseProduct?" + "products="
				+ products;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			url = url + "&user_id=" + coffee.getUserId_2();
		}

		// The boolean from releaseCurrentAreaStockParsing is returned unchanged.
		return WSParser.releaseCurrentAreaStockParsing(url);
	}

	/**
	 * Calls releaseAreaStockParsing method of WSParser to release all the
	 * products which are ordered for the given area
	 * 
	 * @param coffee
	 * @param currentAreaNumber
	 * @return
	 */

	public static boolean releaseStock(Coffee coffee, int currentAreaNumber) {
		// Same pair format as releaseStock(Coffee), but read from the order list of the given area
		// number; getAreaOrderListByNumber is called again on every pass of the loop.
		String products = "";

		for (int i = 0; i < coffee.getAreaOrderListByNumber(currentAreaNumber)
				.size(); i++) {
			Product product = coffee.getAreaOrderListByNumber(
					currentAreaNumber).get(i);

			if (i != 0) {
				products = products + ",";
			}
			products = products + product.getId() + "-"
					+ product.getOrderCount();

		}

		// The same releaseProduct endpoint serves all three releaseStock overloads; only the
		// contents of products differ.
		String url = WSUtils.BASE_URL + "releaseProduct?" + "products="
				+ products;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			url = url + "&user_id=" + coffee.getUserId_2();
		}

		// A different parser method, releaseAreaStockParsing, handles the reply for this overload.
		return WSParser.releaseAreaStockParsing(url);
	}

	/**
	 * Calls releaseStockParsing method of WSParser to release the given
	 * quantity of a single ordered product
	 * 
	 * @param coffee
	 * @param delOrderProductForAreaRemains
	 * @param quantity
	 * @return
	 */

	public static boolean releaseStock(Coffee coffee,
			Product delOrderProductForAreaRemains, int quantity) {
		// Sends a single pair using the given quantity instead of the product's order count, so
		// product 7 with quantity 1 gives products=7-1.
		String products = "";

		Product product = delOrderProductForAreaRemains;

		products = products + product.getId() + "-" + quantity;

		String url = WSUtils.BASE_URL + "releaseProduct?" + "products="
				+ products;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}

		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(coffee.getUserId_2())) {
			url = url + "&user_id=" + coffee.getUserId_2();
		}

		// The reply goes to releaseStockParsing, the third parser used for this endpoint.
		return WSParser.releaseStockParsing(url);
	}

	/**
	 * Calls placeOrderParsing method of WSParser to place the order for the
	 * products of the current area
	 * 
	 * @param coffee
	 * @param orderId
	 * @param cardSubscriptionId
	 * @param paymentType
	 * @param comment
	 * @param fee
	 * @param transactionId
	 * @param totalOrderAmount
	 * @return
	 */

	public static OrderHistory placeOrder(Coffee coffee, String orderId,
			String cardSubscriptionId, String paymentType, String comment,
			String fee, String transactionId, String totalOrderAmount) {

		// Starts as an empty OrderHistory so that a failure anywhere below returns this blank
		// object rather than null.
		OrderHistory newOrder = new OrderHistory();

		List<NameValuePair> nameValuePairs = null;
		try {
			JSONArray array = new JSONArray();
			JSONObject parentJO = new JSONObject();

			// Order-level fields. The area name and id come from
			// getAreas().get(getCurrentAreaNumber()), so a current area must be selected;
			// otherwise the lookup throws and the blank order is returned.
			parentJO.put("vOrderID", orderId);
			parentJO.put("vSubscriptionID", cardSubscriptionId);
			parentJO.put("payment_type", paymentType);
			parentJO.put("location_name", coffee.getLocation());
			parentJO.put("vComment", comment);
			parentJO.put("fee", fee);
			parentJO.put("area_name", coffee.getAreas()
					.get(coffee.getCurrentAreaNumber()).getName());
			parentJO.put("location_id", coffee.getLocationId());
			parentJO.put("area_id", coffee.getAreas()
					.get(coffee.getCurrentAreaNumber()).getId());
			parentJO.put("vTransactionID", transactionId);
			parentJO.put("user_id", coffee.getUserId_2());
			parentJO.put("totalOrderAmount", totalOrderAmount);

			JSONArray products = new JSONArray();

			// Products come from the current area's unique order list; when it is null or empty
			// the order is still sent, with an empty products array.
			if (coffee.getCurrentAreaUniqOrderList() != null
					&& coffee.getCurrentAreaUniqOrderList().size() > 0) {
				for (int i = 0; i < coffee.getCurrentAreaUniqOrderList().size(); i++) {
					Product product = coffee.getCurrentAreaUniqOrderList()
							.get(i);

					JSONObject jop = new JSONObject();

					// Line total is getTotalPrice parsed as a double times the order count,
					// formatted to two decimals in Locale.US so the separator is a dot: "12.5"
					// times 3 gives "37.50". A non-numeric price throws and the order is not sent.
					Double productTotal = Double.parseDouble(product
							.getTotalPrice());
					Double uniqOrderCount = (double) product.getOrderCount();
					Double totalProductAmount = uniqOrderCount * productTotal;
					String totalProductAmountString = String.format(
							Locale.US, "%.2f", totalProductAmount);

					Log.e("Server", "totalProductAmountString="
							+ totalProductAmountString);

					jop.put("totalProductAmount", totalProductAmountString);
					jop.put("product_tag", product.getProductTag());
					jop.put("vSelectedOptions_ids",
							product.getSelectedOptions());
					jop.put(
							"area_id",
							coffee.getAreas()
									.get(coffee.getCurrentAreaNumber()).getId());
					jop.put("product_id", product.getId());

					String deliveryDate = product.getDeliveryDate();
					String deliveryTime = product.getDeliveryTime();

					// The delivery date is sent only when it is non-empty and does not contain the
					// zero pattern 00-00-00; otherwise an empty string is sent.
					if (!TextUtils.isEmpty(deliveryDate)
							&& !deliveryDate.contains("00-00-00")) {
						jop.put("dtDeliveryDate", deliveryDate);
					} else {
						jop.put("dtDeliveryDate", "");
					}

					// A usable delivery time is trimmed and cut at its last colon to drop the
					// seconds, so "14:30:00" becomes "14:30". A time with no colon makes substring
					// throw, since lastIndexOf returns -1.
					if (!TextUtils.isEmpty(deliveryTime)
							&& !deliveryTime.contains("00:00:00")) {

						jop.put(
								"delivery_time",
								deliveryTime.trim().substring(
										0,
										deliveryTime.trim()
												.lastIndexOf(":")));

					} else {
						jop.put("delivery_time", "");
					}

					jop.put("vSelectedOptions_names",
							product.getSelectedOptionNames());
					jop.put("image_url", product.getImageURL());
					jop.put("Is_Branded", product.getIsBranded());

					// quantity is sent as a string here, whereas freezeStock puts a number.
					jop.put("quantity", "" + product.getOrderCount());
					jop.put("vSelectedOptions_prices",
							product.getSelectedOptionsPrices());
					jop.put("product_name", product.getName());
					jop.put("location_id", coffee.getLocationId());
					jop.put("price", product.getPrice());
					jop.put("category_name", product.getCategoryName());
					jop.put("category_id", product.getCategoryId());
					jop.put(
							"area_name",
							coffee.getAreas()
									.get(coffee.getCurrentAreaNumber()).getName());
					jop.put("description", product.getDescription());
					jop.put("product_label", product.getProductLable());
					// Slot, limit and pick-up values are copied from the product as they are.
					jop.put("slotOpening", product.getOpeningSlot());
					jop.put("slotClosing", product.getClosingSlot());
					jop.put("maxOrder", product.getMaxOrder());
					jop.put("pickupDateTime", product.getPickUpTimeDate());
					// is_fixed_delivery_time is Yes whenever getDeliveryDateString is non-empty; a
					// null there throws and aborts the order.
					if (product.getDeliveryDateString().equalsIgnoreCase("")) {
						jop.put("is_fixed_delivery_time", "No");
					} else {
						jop.put("is_fixed_delivery_time", "Yes");
					}

					products.put(jop);
				}
			}
			parentJO.put("products", products);
			array.put(parentJO);

			// The JSON is logged before encoding, then URL-encoded and sent as the json form
			// field.
			String json = array.toString();
			Log.e("Place Order input params:", json);
			json = URLEncoder.encode(json, "UTF-8");

			String url = WSUtils.BASE_URL + "placeOrder?";

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", json));
			// newOrder is replaced by whatever placeOrderParsing returns.
			newOrder = WSParser.placeOrderParsing(coffee, url, nameValuePairs);

		} catch (Exception e) {
			e.getMessage();
			// After printing the error, the blank OrderHistory created at the start is returned.
			e.printStackTrace();
		}
		return newOrder;
	}

	/**
	 * Reports the outcome of an order to the server, combining the server order id with the status
	 * and the payment step's transaction and order ids; all values are appended unencoded.
	 */
	public static boolean confirmOrder(Coffee coffee, String newOrderID,
			String confirmStatus, String transactionID, String vOrderId) {
		String url = WSUtils.BASE_URL + "confirmOrder?" + "order_id="
				+ newOrderID + "&user_id=" + coffee.getUserId_2()
				+ "&order_status=" + confirmStatus + "&vTransactionID="
				+ transactionID + "&vOrderID=" + vOrderId;
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		return WSParser.confirmOrderParsing(coffee, url);
	}

	/**
	 * Calls getOrderHistoryParsing method of WSParser to load the order history
	 * of the current user for the current year
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<OrderHistory> getOrderHistory(Coffee coffee,
			Activity act) {

		// Defaults to an empty list, so a failure before or during the call returns an empty list
		// rather than null.
		List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(act);
			String orderHistorySyncTime = preferences.getString(
					"order_history_sync_time", "");
			// Encoded with the default charset, unlike the UTF-8 encoding used for the product and
			// category sync times.
			orderHistorySyncTime = URLEncoder.encode(orderHistorySyncTime);
			// The year comes from the device clock through Calendar, so only the current calendar
			// year's history is requested.
			Calendar calendar = Calendar.getInstance();
			String currentYear = calendar.get(Calendar.YEAR) + "";
			String url = WSUtils.BASE_URL + "orderHistory?" + "user_id="
					+ coffee.getUserId_2() + "&sync_time="
					+ orderHistorySyncTime + "&year=" + currentYear;
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
			// The parser result replaces the empty default only when no exception occurs.
			orderHistoryList = WSParser.getOrderHistoryParsing(coffee, act, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderHistoryList;
	}

	/**
	 * Calls getNotificationsParsing method of WSParser to load the
	 * notifications of the current user
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */
	public static List<PushNotification> getNotifications(Coffee coffee,
			Activity act) {
		// Notifications are requested only by the session user id.
		String url = WSUtils.BASE_URL + "notification_list?" + "user_id="
				+ coffee.getUserId_2();
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		return WSParser.getNotificationsParsing(coffee, act, url);
	}

	/**
	 * Calls readNotificationsParsing method of WSParser to send the read
	 * notification count
	 * 
	 * @param coffee
	 * @param readCount
	 * @return
	 */

	public static boolean readNotifications(Coffee coffee, String readCount) {

		// readCount is appended as given, without encoding.
		String url = WSUtils.BASE_URL + "readPushNotificationCount?"
				+ "user_id=" + coffee.getUserId_2() + "&read_count=" + readCount;

		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// The boolean from readNotificationsParsing is returned directly.
		return WSParser.readNotificationsParsing(coffee, url);
	}

	/**
	 * Calls getSubscriptionsParsing method of WSParser to load subscriptions
	 * from the server
	 * 
	 * @param coffee
	 * @param act
	 * @return
	 */

	public static List<Subscription> getSubscriptions(Coffee coffee,
			Activity act) {
		// Subscriptions are selected by the session user and the current location.
		String url = WSUtils.BASE_URL + "subscription?" + "user_id="
				+ coffee.getUserId_2() + "&location_id="
				+ coffee.getLocationId();
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		return WSParser.getSubscriptionsParsing(url, coffee, act);
	}

	/**
	 * Calls buySubscriptionParsing method of WSParser to buy a subscription
	 * for a particular user
	 * 
	 * @param coffee
	 * @param buySubscriptionId
	 * @param userId
	 * @param comment
	 * @param locationId
	 * @param location
	 * @param paymentType
	 * @param mobilePayTransactionId
	 * @param buyPrice
	 * @param mobilePayOrderId
	 * @param subscriptionId
	 * @param fee
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static OrderReceipt buySubscription(Coffee coffee,
			String buySubscriptionId, String userId, String comment,
			String locationId, String location, String paymentType,
			String mobilePayTransactionId, String buyPrice,
			String mobilePayOrderId, String subscriptionId,
			String fee, String startDate, String endDate) {

		// Only app_for and base_cmp_id go in the URL; the purchase details travel as form fields.
		String url = WSUtils.BASE_URL + "buySubscription?";
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// The capacity of 2 is only a starting size; the list grows to hold all thirteen fields
		// added below, each taken from the arguments without encoding.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("iSubscriptionId",
				buySubscriptionId));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("vComment", comment));
		nameValuePairs.add(new BasicNameValuePair("location_id", locationId));
		nameValuePairs.add(new BasicNameValuePair("location_name", location));
		nameValuePairs.add(new BasicNameValuePair("payment_type", paymentType));
		nameValuePairs.add(new BasicNameValuePair("vTransactionID",
				mobilePayTransactionId));
		nameValuePairs.add(new BasicNameValuePair("price", buyPrice));
		nameValuePairs.add(new BasicNameValuePair("vOrderID", mobilePayOrderId));
		nameValuePairs.add(new BasicNameValuePair("vSubscriptionID", subscriptionId));
		nameValuePairs.add(new BasicNameValuePair("fee", fee));
		nameValuePairs.add(new BasicNameValuePair("start_date", startDate));
		nameValuePairs.add(new BasicNameValuePair("end_date", endDate));
		// The OrderReceipt comes from buySubscriptionParsing.
		return WSParser.buySubscriptionParsing(coffee, url, nameValuePairs);
	}

	/**
	 * Calls terminateSubscriptionParsing method of WSParser to terminate a
	 * subscription and return the response.
	 * 
	 * @param coffee
	 * @param subscriptionId
	 * @return
	 */

	public static WSResult terminateSubscription(Coffee coffee,
			String subscriptionId) {
		// subscriptionId is appended as given, together with the session user id.
		String url = WSUtils.BASE_URL + "terminat_subscription?" + "user_id="
				+ coffee.getUserId_2() + "&subscription_id=" + subscriptionId;
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}
		// The WSResult from terminateSubscriptionParsing is returned so the caller can inspect the
		// server's reply.
		return WSParser.terminateSubscriptionParsing(url);
	}

	/**
	 * Calls getRoomListParsing method of WSParser to load the meeting rooms
	 * for the given meeting time
	 * 
	 * @param coffee
	 * @param meetingTime
	 * @param location_id
	 * @param room_id
	 * @return
	 */

	public static String getRoomList(Coffee coffee, String meetingTime,
			String location_id, String room_id) {

		// A null or empty room_id becomes "" so the URL never carries the text "null" for it.
		if (TextUtils.isEmpty(room_id)) {
			room_id = "";
		}

		try {
			// Without a meeting time a fixed default timestamp is sent. Otherwise ':00' seconds
			// are added to the trimmed value, so a time ending in "15:30" ends in "15:30:00".
			if (TextUtils.isEmpty(meetingTime)) {
				meetingTime = "2014-08-25 15:00:00";
			} else {
				meetingTime = meetingTime.trim().concat(":00");
			}

			// Encoded with the default charset, which turns the space between date and time into
			// '+'.
			meetingTime = URLEncoder.encode(meetingTime);
			String url = WSUtils.BASE_URL + "getRoomList?" + "location_id="
					+ location_id + "&meeting_time=" + meetingTime
					+ "&room_id=" + room_id;
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
			// The parser's String result is returned from inside the try.
			return WSParser.getRoomListParsing(coffee, url);
		} catch (Exception e) {
			// Any exception is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls getMeetingRoomBookingDetailParsing method of WSParser to extract
	 * the booking details of a particular room
	 * 
	 * @param user
	 * @param password
	 * @param email
	 * @param startTime
	 * @param endTime
	 * @param coffee
	 * @param bookingRoom
	 * @return
	 */

	public static boolean getMeetingRoomBookingDetail(String user,
			String password, String email, String startTime, String endTime,
			Coffee coffee, Room bookingRoom) {

		// Connection values are fixed; domain and workstation are empty, as in exchangeLogin.
		int port = 443;
		String protocol = "https";
		String domain = "";
		String workstation = "";
		String requestAbsoluteUrl = "https://webmail.client-three.example/EWS/Exchange.asmx";
		// Builds a SOAP GetUserAvailability request for one mailbox of attendee type Room. email
		// is the address, startTime and endTime bound the window, and the header carries a fixed
		// time zone definition, 60-minute merged intervals and the DetailedMerged view.
		String requestData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Header><t:RequestServerVersion Version=\"Exchange2010\" /><t:TimeZoneContext><t:TimeZoneDefinition Name=\"(UTC+01:00)\" Id=\"Central European Time\"><t:Periods><t:Period Bias=\"P0DT1H0M0.0S\" Name=\"Standard\" Id=\"Std\" /><t:Period Bias=\"-P0DT2H0M0.0S\" Name=\"Daylight\" Id=\"Dlt/1\" /></t:Periods><t:TransitionsGroups><t:TransitionsGroup Id=\"0\"><t:RecurringDayTransition><t:To Kind=\"Period\">Dlt/1</t:To><t:TimeOffset>P0DT1H0M0.0S</t:TimeOffset><t:Month>4</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence></t:RecurringDayTransition><t:RecurringDayTransition><t:To Kind=\"Period\">Std</t:To><t:TimeOffset>P0DT2H0M0.0S</t:TimeOffset><t:Month>10</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence></t:RecurringDayTransition></t:TransitionsGroup></t:TransitionsGroups><t:Transitions><t:Transition><t:To Kind=\"Group\">0</t:To></t:Transition></t:Transitions></t:TimeZoneDefinition></t:TimeZoneContext></soap:Header><soap:Body><m:GetUserAvailabilityRequest><m:MailboxDataArray><t:MailboxData><t:Email><t:Address>"
				+ email
				+ "</t:Address></t:Email><t:AttendeeType>Room</t:AttendeeType><t:ExcludeConflicts>false</t:ExcludeConflicts></t:MailboxData></m:MailboxDataArray><t:FreeBusyViewOptions><t:TimeWindow><t:StartTime>"
				+ startTime
				+ "</t:StartTime><t:EndTime>"
				+ endTime
				+ "</t:EndTime></t:TimeWindow><t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes><t:RequestedView>DetailedMerged</t:RequestedView></t:FreeBusyViewOptions></m:GetUserAvailabilityRequest></soap:Body></soap:Envelope>";
		// A fixed host matching the fixed endpoint above.
		String server = "webmail.client-three.example";

		// email, startTime and endTime are passed again alongside the built request, with the
		// credentials, coffee and the room.
		return WSParser.getMeetingRoomBookingDetailParsing(port, protocol,
				workstation, domain, server, requestAbsoluteUrl, requestData,
				user, password, email, startTime, endTime, coffee, bookingRoom);
	}

	/**
	 * Calls getContactListParsing method of WSParser to load the contacts from
	 * server
	 * 
	 * @param username
	 * @param password
	 * @param coffee
	 * @param token
	 * @param search_text
	 * @return
	 */

	public static List<MeetingContact> getContactList(String username,
			String password, Coffee coffee, String token, String search_text) {

		List<MeetingContact> meetingContactList = new ArrayList<MeetingContact>();

		// Same fixed connection values as the other SOAP calls.
		int port = 443;
		String protocol = "https";
		String domain = "";
		String workstation = "";
		// escaped for use inside the SOAP request body
		String escapedSearchText = search_text == null ? null : TextUtils
				.htmlEncode(search_text);
		String requestAbsoluteUrl = "https://webmail.client-three.example/EWS/Exchange.asmx";
		// ResolveNames body whose entry is the escaped search text alone, without the smtp prefix
		// used in exchangeLogin's default body.
		String requestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\"><UnresolvedEntry>"
				+ escapedSearchText
				+ "</UnresolvedEntry></ResolveNames></soap:Body></soap:Envelope>";

		// The host matches the endpoint used for room availability.
		String server = "webmail.client-three.example";

		// The contact list comes from getContactListParsing, given the credentials, host, endpoint
		// and body.
		return WSParser.getContactListParsing(port, protocol, workstation,
				domain, username, password, server, requestAbsoluteUrl,
				requestData, coffee);

	}

	/**
	 * Calls bookMeetingRoomParsing method of WSParser to book a meeting room
	 * 
	 * @param coffee
	 * @param room
	 * @param startTime
	 * @param endTime
	 * @param description
	 * @param subject
	 * @param isPrivate
	 * @return
	 */

	public static String bookMeetingRoom(Coffee coffee, Room room,
			String startTime, String endTime, String description,
			String subject, boolean isPrivate) {
		// The URL holds only the endpoint; unlike most methods, app_for and base_cmp_id are sent
		// as form fields here.
		String url = WSUtils.BASE_URL + "createMeeting?";
		List<NameValuePair> nameValuePairs;
		try {
			nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", coffee
						.getAppFrom()));
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id", coffee
						.getBaseCompanyId()));
			}
			// Seconds are appended to the start and end times, so "10:00" is sent as "10:00:00".
			if (startTime != null) {
				nameValuePairs.add(new BasicNameValuePair("start_time",
						startTime + ":00"));
			}
			if (endTime != null) {
				nameValuePairs.add(new BasicNameValuePair("end_time", endTime
						+ ":00"));
			}

			// Room fields, subject and description are added only when non-null.
			if (room.getId() != null) {
				nameValuePairs
						.add(new BasicNameValuePair("room_id", room.getId()));
			}
			if (room.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_name", room
						.getName()));
			}

			if (subject != null) {
				nameValuePairs.add(new BasicNameValuePair("subject", subject));
			}
			if (description != null) {
				nameValuePairs.add(new BasicNameValuePair("description",
						description));
			}

			if (room.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_email", room
						.getEmail()));
			}
			// The user name and password from coffee are sent as form fields with their stored
			// values.
			if (coffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("username", coffee
						.getUserName()));
			}
			if (coffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("password", coffee
						.getPassword()));
			}

			// isPrivate maps to sensitivity Private; otherwise Normal.
			if (isPrivate) {
				nameValuePairs.add(new BasicNameValuePair("sensitivity",
						"Private"));
			} else {
				nameValuePairs
						.add(new BasicNameValuePair("sensitivity", "Normal"));
			}

			// A null contact list sends no required_attendees. An empty list sends the user's own
			// email. Otherwise the contacts' emails are joined by commas and URL-encoded, so two
			// contacts a and b give "a%2Cb".
			if (coffee.getSelectedContactList() != null) {
				if (coffee.getSelectedContactList().size() == 0) {
					nameValuePairs.add(new BasicNameValuePair(
							"required_attendees", coffee.getEmail()));
				} else {
					String attendees = "";
					for (int i = 0; i < coffee.getSelectedContactList().size(); i++) {
						attendees = attendees
								+ coffee.getSelectedContactList().get(i)
										.getEmail();

						if (i != coffee.getSelectedContactList().size() - 1) {
							attendees = attendees + ",";
						}

					}
					attendees = URLEncoder.encode(attendees, "UTF-8");

					nameValuePairs.add(new BasicNameValuePair(
							"required_attendees", attendees));
				}
			}

			// The String from bookMeetingRoomParsing is returned from inside the try.
			return WSParser.bookMeetingRoomParsing(coffee, url, nameValuePairs);

		} catch (Exception e) {
			// Any exception, including a null room, is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls getAuthenticationInfoParsing method of WSParser to load the
	 * automate configuration
	 * 
	 * @param coffee
	 * @return
	 */

	public static AuthenticationInfo getAuthenticationInfo(Coffee coffee) {
		// Takes no user or location parameters; only the optional app and company ids select the
		// configuration.
		String url = WSUtils.BASE_URL + "automateConfig?";
		if (!TextUtils.isEmpty(coffee.getAppFrom())) {
			url = url + "&app_for=" + coffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
		}

		// The AuthenticationInfo is built by the parser from the reply alone.
		return WSParser.getAuthenticationInfoParsing(url);
	}

	/**
	 * Calls getMachineInfoURLParsing method of WSParser
	 * 
	 * @param URLString
	 * @param clientId
	 * @param userName
	 * @param passWord
	 * @param serialNo
	 * @return
	 */
	public static String getMachineInfoURL(String URLString, String clientId,
			String userName, String passWord, String serialNo) {
		// Pass-through: the URL and credentials go to the parser unchanged, with no app_for or
		// base_cmp_id added.
		return WSParser.getMachineInfoURLParsing(URLString, clientId, userName,
				passWord, serialNo);
	}

	/**
	 * Calls getMachineInfoParsing method of WSParser
	 * 
	 * @param URLString
	 * @param clientId
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static String[] getMachineInfo(String URLString, String clientId,
			String userName, String passWord) {

		// Forwards all four arguments unchanged; the String array comes back as the parser returns
		// it.
		return WSParser.getMachineInfoParsing(URLString, clientId, userName,
				passWord);
	}

	/**
	 * Calls getStatusParsing method of WSParser
	 * 
	 * @param URLString
	 * @param opId
	 * @param clientId
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static String getStatus(String URLString, String opId,
			String clientId, String userName, String passWord) {

		// Forwards the operation id with the URL and credentials unchanged.
		return WSParser.getStatusParsing(URLString, opId, clientId, userName,
				passWord);
	}

	/**
	 * Calls getTotalPaidAmountParsing method of WSParser
	 * 
	 * @param URLString
	 * @param opId
	 * @param clientId
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static String[] getTotalPaidAmount(String URLString, String opId,
			String clientId, String userName, String passWord) {

		// Same arguments as getStatus, but the reply is returned as a String array.
		return WSParser.getTotalPaidAmountParsing(URLString, opId, clientId,
				userName, passWord);
	}

	/**
	 * Calls submitVoucherParsing method of WSParser
	 * 
	 * @param URLString
	 * @param imei
	 * @param amount
	 * @param clientId
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public static String submitVoucher(String URLString, String imei,
			String amount, String clientId, String userName, String passWord) {

		// The amount and imei are forwarded as given, without formatting or encoding.
		return WSParser.submitVoucherParsing(URLString, imei, amount,
				clientId, userName, passWord);
	}

	/**
	 * Calls saveAutomateParsing method of WSParser to save the machine
	 * related order
	 * 
	 * @param coffee
	 * @param address
	 * @param machineName
	 * @param status
	 * @param price
	 * @param paymentMethod
	 * @param paymentType
	 * @param transactionId
	 * @param fee
	 * @return
	 */
	public static OrderHistory saveAutomate(Coffee coffee, String address,
			String machineName, String status, String price,
			String paymentMethod, String paymentType, String transactionId,
			String fee) {

		// Stays null if encoding fails or the parser returns null.
		OrderHistory history = null;

		String farmatedAddress;
		try {
			// Each text field is URL-encoded with UTF-8, while price is appended as given. A null
			// in any of them makes URLEncoder throw a NullPointerException, which the
			// UnsupportedEncodingException catch does not handle.
			farmatedAddress = URLEncoder.encode(address, "UTF-8");
			machineName = URLEncoder.encode(machineName, "UTF-8");
			status = URLEncoder.encode(status, "UTF-8");
			paymentMethod = URLEncoder.encode(paymentMethod, "UTF-8");
			paymentType = URLEncoder.encode(paymentType, "UTF-8");
			transactionId = URLEncoder.encode(transactionId, "UTF-8");
			// The location name comes from the session, not from the arguments.
			String locationName = URLEncoder.encode(coffee.getLocation(),
					"UTF-8");

			String url = WSUtils.BASE_URL + "saveAutomate?user_id="
					+ coffee.getUserId_2() + "&vAddress=" + farmatedAddress
					+ "&vStatus=" + status + "&price=" + price
					+ "&vPaymentMethod=" + paymentMethod + "&location_id="
					+ coffee.getLocationId() + "&vDeviceName=" + machineName
					+ "&location_name=" + locationName + "&payment_type="
					+ paymentType + "&vTransactionID=" + transactionId;
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + coffee.getBaseCompanyId();
			}
			// history is set only when every encoding step has succeeded.
			history = WSParser.saveAutomateParsing(url);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return history;
	}

	/**
	 * Calls saveAutomateConfirmParsing method of WSParser to save the status of
	 * a machine related order
	 * 
	 * @param coffee
	 * @param orderID
	 * @param price
	 * @param confirmStatus
	 * @param timeDate
	 * @return
	 */
	public static String saveAutomateConfirm(Coffee coffee, String orderID,
			String price, String confirmStatus, String timeDate) {
		try {

			// Each optional parameter below ends with '&', so the query is always ready for the
			// next one; with both set it reads
			// 'saveAutomateConfirm?&app_for=X&base_cmp_id=Y&order_id=...'.
			String url = WSUtils.BASE_URL + "saveAutomateConfirm?";

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				url = url + "&app_for=" + coffee.getAppFrom() + "&";
			}

			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				url = url + "base_cmp_id=" + coffee.getBaseCompanyId() + "&";
			}

			// order_date is added only for a non-empty timeDate and is URL-encoded with UTF-8;
			// orderID, price and confirmStatus go in unencoded.
			if (timeDate == null || timeDate.equalsIgnoreCase("")) {
				url = url + "order_id=" + orderID + "&price=" + price
						+ "&status=" + confirmStatus;
			} else {
				url = url + "order_id=" + orderID + "&price=" + price
						+ "&status=" + confirmStatus + "&order_date="
						+ URLEncoder.encode(timeDate, "UTF-8");
			}

			// The String from saveAutomateConfirmParsing is returned from inside the try.
			return WSParser.saveAutomateConfirmParsing(url);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is printed and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
}
