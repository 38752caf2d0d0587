/*
 * Builds the requests for the app's backend and for EWS, and hands each one to a matching WSParser
 * method or to WSUtils.get, which performs the call and turns the reply into model objects or
 * flags. Most methods start from WSUtils.BASE_URL plus an endpoint name. They add ids read from
 * the shared Coffee object and, when Coffee holds them, the app_for and base_cmp_id parameters.
 * Cart and order methods turn products into a one-element JSON array, URL-encode it and pass it as
 * the single input_json pair, while the stock methods hold or release product quantities. The EWS
 * methods build SOAP envelopes by hand. Sync timestamps come from the default SharedPreferences,
 * so the parsers that store them must have run before an incremental request is meaningful.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.AuthenticationInfo;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.MeetingRoomBookingHistory;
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
 * Keeps no fields and has only static methods. All state comes from the Coffee instance, the
 * default preferences or the arguments passed in, so the calls can be made in any order apart from
 * the sync-time and cart dependencies noted on each method.
 */
public class NIFServer {

	/**
	 * aUrlStr is a ready query fragment appended right after the '?'. With an empty fragment the
	 * URL becomes preLoginData? followed directly by &app_for, which still reads as a query. The
	 * parser gets aCoffee, so any result is stored there and this method returns nothing.
	 */
	public static void preUserData(String aUrlStr, Coffee aCoffee) {
		String urlStr = WSUtils.BASE_URL + "preLoginData?";

		if (!TextUtils.isEmpty(aUrlStr)) {
			urlStr = urlStr + aUrlStr;
		}

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		WSParser.preUserDataParsing(urlStr, aCoffee);

	}

	/**
	 * Returns false without contacting the server if building the parameter list throws, and
	 * otherwise returns whatever appEntryPointParsing reports. Parameters travel as name-value
	 * pairs rather than in the URL, and most values are URL-encoded before being wrapped.
	 */
	public static boolean appEntryPoint(String aUrlStr, Coffee aCoffee,
			double[] gps, String aLoginType) {
		String urlStr = WSUtils.BASE_URL + "appEntryPoint?";

		List<NameValuePair> nameValuePairs = null;

		// Any exception while the pairs are built aborts the whole call. For example, a null
		// aLoginType reaching URLEncoder.encode throws here, and the method returns false before
		// anything is logged or sent.
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for",
						URLEncoder.encode(aCoffee.getAppFrom(), "UTF-8")));
			}

			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",
						URLEncoder.encode(aCoffee.getBaseCompanyId(), "UTF-8")));
			}

			nameValuePairs.add(new BasicNameValuePair("login_type",
					URLEncoder.encode(aLoginType, "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("device_type",
					URLEncoder.encode("Android", "UTF-8")));
			if (!TextUtils.isEmpty(aCoffee.getCurrentAppVersion())) {
				nameValuePairs.add(new BasicNameValuePair("app_version",
						URLEncoder.encode(aCoffee.getCurrentAppVersion(),
								"UTF-8")));
			}
			if (aCoffee.getLocationId() != null)
				nameValuePairs.add(new BasicNameValuePair("iLocationId",
						URLEncoder.encode(aCoffee.getLocationId(), "UTF-8")));
			// gps must hold latitude at index 0 and longitude at index 1. A null array leaves out
			// both lat and long, and the two checks are separate only in form, since they test the
			// same reference.
			if (gps != null)
				nameValuePairs.add(new BasicNameValuePair("lat", gps[0] + ""));
			if (gps != null)
				nameValuePairs
						.add(new BasicNameValuePair("long", gps[1] + ""));
			if (aCoffee.getCompanyName() != null)
				nameValuePairs.add(new BasicNameValuePair("vCompany",
						URLEncoder.encode(aCoffee.getCompanyName(), "UTF-8")));
			if (aCoffee.getDepartment() != null)
				nameValuePairs.add(new BasicNameValuePair("vDepartment",
						URLEncoder.encode(aCoffee.getDepartment(), "UTF-8")));

			if (aCoffee.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("vEmail",
						URLEncoder.encode(aCoffee.getEmail(), "UTF-8")));
			}

			// A null initials value sends no vInitial at all. An initials value that is not null
			// but is empty falls back to the user name, so initials "" with user name "u1" sends
			// vInitial=u1.
			if (aCoffee.getInitials() != null) {
				if (!TextUtils.isEmpty(aCoffee.getInitials()))
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(aCoffee.getInitials(), "UTF-8")));
				else
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(aCoffee.getUserName(), "UTF-8")));
			}

			if (aCoffee.getJobtitle() != null)
				nameValuePairs.add(new BasicNameValuePair("vJobTitle",
						URLEncoder.encode(aCoffee.getJobtitle(), "UTF-8")));

			if (aCoffee.getPhoneNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vMobile",
						URLEncoder.encode(aCoffee.getPhoneNumber(), "UTF-8")));
			}
			if (aCoffee.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vName",
						URLEncoder.encode(aCoffee.getName(), "UTF-8")));
			}
			// The password is sent only as the value returned by CommonUtil.getMD5, not as the raw
			// string. The logging loop below recognises it by the pair name vPassword, so renaming
			// this pair would stop the masking.
			if (aCoffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("vPassword",
						CommonUtil.getMD5(aCoffee.getPassword())));
			}

			if (aCoffee.getSalaryNumber() != null)
				nameValuePairs.add(new BasicNameValuePair("vSalaryNumber",
						URLEncoder.encode(aCoffee.getSalaryNumber(), "UTF-8")));

			// vToken is added unconditionally and without encoding, so a null token still produces
			// a pair with a null value.
			nameValuePairs.add(new BasicNameValuePair("vToken", aCoffee
					.getToken()));
			if (aCoffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vUserName",
						URLEncoder.encode(aCoffee.getUserName(), "UTF-8")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// the password hash is masked in the log
		StringBuilder loggedParameters = new StringBuilder();
		// Builds one space-separated name=value line for the log. For example, the pairs
		// login_type=x and vPassword=abc are logged as "login_type=x vPassword=*** ".
		for (NameValuePair pair : nameValuePairs) {
			loggedParameters.append(pair.getName()).append('=')
					.append("vPassword".equals(pair.getName()) ? "***" : pair.getValue()).append(' ');
		}
		Log.e("appEntryPointWS post method parameters", loggedParameters
				.toString());
		return WSParser.appEntryPointParsing(urlStr, nameValuePairs, aCoffee);
	}

	/**
	 * Returns the string produced by syncDataParsing. With aIsClearlastSyncTimeLocalyData set, the
	 * local tables are wiped first and the request carries no sync_time. Otherwise the stored
	 * total_sync_time is sent so that the exchange is incremental.
	 */
	public static String syncData(Coffee aCoffee, Activity aActivity,
			boolean aIsClearlastSyncTimeLocalyData) {
		String urlStr = null;
		// An unset preference yields "", which is encoded to an empty sync_time value.
		String refinedSyncTime = PreferenceManager
				.getDefaultSharedPreferences(aActivity).getString(
						"total_sync_time", "");
		refinedSyncTime = URLEncoder.encode(refinedSyncTime);

		// getGPS is indexed at 0 and 1 without a length check, so it must return at least two
		// values here.
		double[] gps = CommonUtil.getGPS(aActivity);
		urlStr = WSUtils.BASE_URL + "sync?";

		urlStr = urlStr + "user_id=" + aCoffee.getUserId_2() + "&location_id="
				+ aCoffee.getLocationId() + "&lat=" + gps[0] + "&long="
				+ gps[1] + "&sync_time" + "=" + refinedSyncTime
				+ "&device_type" + "=" + "Android";

		// The wipe happens before the request goes out, and the rebuilt URL drops sync_time. The
		// local store is then empty and no last-sync marker is sent, so both sides agree that the
		// parser is filling a fresh database. The same flag is passed on to the parser.
		if (aIsClearlastSyncTimeLocalyData) {
			aCoffee.getMySQLiteHelper(aActivity).clearAllTables();
			urlStr = WSUtils.BASE_URL + "sync?";

			urlStr = urlStr + "user_id=" + aCoffee.getUserId_2()
					+ "&location_id=" + aCoffee.getLocationId() + "&lat="
					+ gps[0] + "&long=" + gps[1] + "&device_type=Android";
		}

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.syncDataParsing(aCoffee, urlStr, aActivity,
				aIsClearlastSyncTimeLocalyData);
	}

	/**
	 * Returns true only when localLoginParsing accepts the reply. Any exception while building the
	 * URL or parsing leaves the result at false.
	 */
	public static boolean localLogin(String aUserName, String aPassword,
			Coffee aCoffee, String aDeviceToken, String aLoginType) {
		String urlStr = null;
		boolean isValidLogin = false;
		try {
			urlStr = WSUtils.BASE_URL + "login?" + "vPassword="
					+ CommonUtil.getMD5(aPassword) + "&vToken=" + aDeviceToken
					+ "&device_type=Android" + "&login_type=" + aLoginType;
			// The login name chooses the field. A value that CommonUtil.isValidEmail accepts is
			// sent as vEmail, and anything else is sent as vUserName, with both URL-encoded.
			if (CommonUtil.isValidEmail(aUserName)) {
				urlStr += "&vEmail=" + URLEncoder.encode(aUserName, "UTF-8");
			} else {
				urlStr += "&vUserName=" + URLEncoder.encode(aUserName, "UTF-8");
			}
			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}
			if (!TextUtils.isEmpty(aCoffee.getCurrentAppVersion())) {
				urlStr += ("&app_version=" + aCoffee.getCurrentAppVersion());
			}
			isValidLogin = WSParser.localLoginParsing(urlStr, aUserName,
					aPassword, aCoffee);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isValidLogin;
	}

	/**
	 * Resolves the user's address through an EWS ResolveNames request. Port 443, the https scheme
	 * and empty workstation and domain strings are passed unchanged to WSParser.exchangeLogin,
	 * which receives the credentials separately from the SOAP body.
	 */
	public static boolean exchangeLogin(String aUserName, String aPassword,
			Coffee aCoffee, boolean aIsLoginUsingOffice365,
			boolean aIsLoginUsingOtherCompany) {
		String ewsServer = "ews.example";
		String requestData = "";
		String workstation = "";
		String domain = "";
		String webUrl = "https";
		int port = 443;

		String urlStr = "https://ews.example/EWS/Exchange.asmx";
		// A configured EWS URL replaces the default host. Because "EWS/Exchange.asmx" is appended
		// with no separator, the configured value must end with a slash. The trimmed value itself
		// is passed on as ewsServer.
		if (!TextUtils.isEmpty(aCoffee.getEWSUrl())) {
			ewsServer = aCoffee.getEWSUrl().trim();
			urlStr = ewsServer + "EWS/Exchange.asmx";
		}

		// The entry to resolve is "smtp:" plus the escaped user name plus a fixed domain suffix.
		// ReturnFullContactData asks EWS to return the full contact record.
		requestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">"
				+ "<UnresolvedEntry>smtp:" + escapeXml(aUserName) + "@mail.example" + "</UnresolvedEntry></ResolveNames>" + "</soap:Body>"
				+ "</soap:Envelope>";

		return WSParser.exchangeLogin(aUserName, aPassword, port, webUrl,
				workstation, domain, requestData, ewsServer, urlStr, aCoffee);

	}

	// Escapes a value placed into the body of an EWS SOAP request.
	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces markup characters such as <, > and & with entities, so a
		// value cannot break the envelope. A null value stays null, and the string concatenation
		// at the call sites then inserts the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * aNVP must be a ready query string, because it is placed directly after "registration?" with
	 * no encoding or separator of its own. The app version is added here, as in localLogin, so the
	 * server sees which client registered.
	 */
	public static boolean register(String aNVP, Coffee aCoffee) {
		String urlStr = WSUtils.BASE_URL + "registration?" + aNVP;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		if (!TextUtils.isEmpty(aCoffee.getCurrentAppVersion())) {
			urlStr += ("&app_version=" + aCoffee.getCurrentAppVersion());
		}

		return WSParser.registerParsing(urlStr, aCoffee);
	}

	/**
	 * The URL has no query string at all, so neither app_for nor base_cmp_id is sent for this
	 * endpoint.
	 */
	public static List<Field> getRegistrationFields(Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "registration_fields";
		return WSParser.getRegistrationFieldsParsing(urlStr);
	}

	/**
	 * The query starts with an empty parameter ("forgot?&email="), which ordinary query parsing
	 * ignores. The email goes through the one-argument URLEncoder.encode, which uses the platform
	 * default charset.
	 */
	public static boolean forgotPassword(String aEmail, Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "forgot?" + "&email=" + URLEncoder.encode(aEmail) + "&token="
				+ aCoffee.getToken();
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		return WSParser.forgotPasswordParsing(urlStr, aCoffee);
	}

	/**
	 * Shares its URL with getProfileFieldDetails. The two differ only in the parser, which here
	 * maps the reply onto one Profile.
	 */
	public static Profile getProfileDetails(Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "profile_view?" + "iUserId="
				+ aCoffee.getUserId_2();

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getProfileDetailsParsing(urlStr);
	}

	/**
	 * Same profile_view request as getProfileDetails, but the reply is parsed into a list of Field
	 * entries, and aCoffee is passed to the parser as well.
	 */
	public static List<Field> getProfileFieldDetails(Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "profile_view?" + "iUserId="
				+ aCoffee.getUserId_2();

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getProfileFieldDetailsParsing(urlStr, aCoffee);
	}

	/**
	 * aUrlStr carries the edited profile values as a ready query fragment. Only app_for and
	 * base_cmp_id are added here.
	 */
	public static boolean saveProfile(String aUrlStr, Coffee aCoffee) {
		String urlStr = WSUtils.BASE_URL + "update_user?" + aUrlStr;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.saveProfileParsing(urlStr, aCoffee);
	}

	/**
	 * Requests the menu for the current user and location. The parser writes its result into
	 * aCoffee and reports success as a boolean.
	 */
	public static boolean getMenuDetails1(Coffee aCoffee) {
		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "menuList?" + "user_id="
				+ aCoffee.getUserId_2() + "&location_id="
				+ aCoffee.getLocationId();

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getMenuDetails1Parsing(aCoffee, urlStr);
	}

	/**
	 * Unlike the other backend calls, the reply is returned as the raw string from WSUtils.get and
	 * is not parsed here.
	 */
	public static String getDocumentData(String aDocumentId, Coffee aCoffee) {

		String urlStr = WSUtils.BASE_URL + "document_list?" + "document_id="
				+ aDocumentId;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSUtils.get(urlStr);
	}

	/**
	 * base_cmp_id is the first parameter, so it follows the '?' directly without '&'. With no base
	 * company the URL ends in a bare "company?", and app_for is never sent.
	 */
	public static List<Company> getCompanies(Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "company?";

		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getCompaniesParsing(urlStr);
	}

	/**
	 * With a null activity, or a GPS array shorter than two, the location is sent as 0.0/0.0. A
	 * null or empty user id becomes an empty user_id value rather than the text "null".
	 */
	public static List<Location> getLocations(Coffee aCoffee, Activity aContext) {

		String urlStr = null;
		double aLatitude = 0, aLongitude = 0;
		if (aContext != null) {
			double[] latLong = CommonUtil.getGPS(aContext);
			if (latLong.length >= 2) {
				aLatitude = latLong[0];
				aLongitude = latLong[1];
			}
		}
		
		urlStr = WSUtils.BASE_URL + "location_list?" + "user_id="
				+ (TextUtils.isEmpty(aCoffee.getUserId_2()) ? "" : aCoffee.getUserId_2()) + "&lat=" + aLatitude + "&long=" + aLongitude;

		return WSParser.getLocationsParsing(aCoffee, aContext, urlStr);
	}

	public static boolean updateLocation(Coffee aCoffee) {
		String urlStr = null;
		urlStr = WSUtils.BASE_URL + "location_update?" + "user_id="
				+ aCoffee.getUserId_2() + "&location_id="
				+ aCoffee.getLocationId();
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		return WSParser.updateLocationParsing(urlStr);
	}

	/**
	 * keyword is always sent empty. The category_sync_time preference makes the request
	 * incremental, and the parser receives the area, context and Coffee so that it can merge and
	 * store the reply.
	 */
	public static List<Category> getCategories(String aArea, Coffee aCoffee,
			Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "categories?" + "area_id=" + aArea
				+ "&keyword=" + "&location_id=" + aCoffee.getLocationId();

		try {
			// An unset preference gives "", so the first call sends an empty sync_time. If
			// encoding fails, the catch below still lets the request go out with whatever part of
			// the URL was already built.
			String lastSyncTime = PreferenceManager
					.getDefaultSharedPreferences(aContext).getString(
							"category_sync_time", "");
			urlStr += "&sync_time=" + URLEncoder.encode(lastSyncTime, "UTF-8");

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getCategoriesParsing(aArea, urlStr, aCoffee, aContext);
	}

	/**
	 * Builds exactly the same request as getCategories but returns the String from
	 * getCategoriesResumeStatusParsing instead of a category list.
	 */
	public static String getCategoriesResumeStatus(String aArea, Coffee aCoffee,
			Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "categories?" + "area_id=" + aArea
				+ "&keyword=" + "&location_id=" + aCoffee.getLocationId();

		try {
			String lastSyncTime = PreferenceManager
					.getDefaultSharedPreferences(aContext).getString(
							"category_sync_time", "");
			urlStr += "&sync_time=" + URLEncoder.encode(lastSyncTime, "UTF-8");

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getCategoriesResumeStatusParsing(aCoffee, aContext, urlStr,
				aArea);
	}

	/**
	 * Requests the user's favourites at the current location. The parser gets the activity and
	 * Coffee together with the URL.
	 */
	public static List<Product> getFavorites(Coffee aCoffee, Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "favorite?" + "user_id="
				+ aCoffee.getUserId_2() + "&location_id="
				+ aCoffee.getLocationId();

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getFavoritesParsing(aCoffee, aContext, urlStr);
	}

	/**
	 * aIsAdd maps to type=Add or type=Remove. The product id and the selected option ids are sent
	 * as given, without encoding.
	 */
	public static boolean addRemoveFavorites(String aProductId, String aSelectedOptionIds,
			boolean aIsAdd, Coffee aCoffee) {
		String urlStr = null;

		String addRemoveFav = "";

		if (aIsAdd) {
			addRemoveFav = "Add";
		} else {
			addRemoveFav = "Remove";
		}

		urlStr = WSUtils.BASE_URL + "favoriteStatus?"
				+ "type=" + addRemoveFav + "&product_id="
				+ aProductId + "&user_id=" + aCoffee.getUserId_2()
				+ "&option_id=" + aSelectedOptionIds;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.addRemoveFavoritesParsing(urlStr, aCoffee);
	}

	/**
	 * Lists products for one category and area, sorted with sort_type=high. The listing is
	 * incremental through product_listing_sync_time, and the search keyword is URL-encoded.
	 */
	public static List<Product> getProducts(Coffee aCoffee, String aCategory,
			String aArea, String aSearchKeyWord, Activity aContext) {

		String urlStr = null;


		urlStr = WSUtils.BASE_URL + "product_listing?"
				+ "location_id="+aCoffee.getLocationId()+"&area_id=" + aArea + "&logged_user_id="
				+ aCoffee.getUserId_2() + "&product_category_id=" + aCategory
				+ "&sort_type=high";

		try{

			String lastSyncTime = PreferenceManager.getDefaultSharedPreferences(aContext).getString(
							"product_listing_sync_time", "");

			// URLEncoder.encode does not accept a null keyword, so callers pass "" when there is
			// no search term.
			urlStr+= "&keyword="+URLEncoder.encode(aSearchKeyWord, "UTF-8");
			urlStr += "&sync_time=" + URLEncoder.encode(lastSyncTime, "UTF-8");
			urlStr+= "&device_type="+"Android";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			Log.e("Product listing called", "getProducts method from product listing");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getProductsParsing(aCoffee, urlStr, aContext);
	}

	/**
	 * Same request as getProducts, including the sync time, but the reply is handled by
	 * getProductsResumeStatusParsing, which returns a String.
	 */
	public static String getProductsResumeStatus(Coffee aCoffee, String aCategory,
			String aArea, String aSearchKeyWord, Activity aContext) {

		String urlStr = null;


		urlStr = WSUtils.BASE_URL + "product_listing?"
				+ "location_id="+aCoffee.getLocationId()+"&area_id=" + aArea + "&logged_user_id="
				+ aCoffee.getUserId_2() + "&product_category_id=" + aCategory
				+ "&sort_type=high";

		try{

			String lastSyncTime = PreferenceManager.getDefaultSharedPreferences(aContext).getString(
							"product_listing_sync_time", "");

			urlStr+= "&keyword="+URLEncoder.encode(aSearchKeyWord, "UTF-8");
			urlStr += "&sync_time=" + URLEncoder.encode(lastSyncTime, "UTF-8");
			urlStr+= "&device_type="+"Android";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			Log.e("Product listing called", "getProductsResumeStatus method from product listing");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getProductsResumeStatusParsing(aCoffee, aContext, urlStr);
	}
	
	/**
	 * Unlike getProducts, this URL carries no sync_time parameter, so the listing is requested
	 * without any last-sync marker.
	 */
	public static String getRefreshedProduct(Coffee aCoffee, String aCategory,
			String aArea, String aSearchKeyWord, Activity aContext) {

		String urlStr = null;


		urlStr = WSUtils.BASE_URL + "product_listing?"
				+ "location_id="+aCoffee.getLocationId()+"&area_id=" + aArea + "&logged_user_id="
				+ aCoffee.getUserId_2() + "&product_category_id=" + aCategory
				+ "&sort_type=high";

		try{

			PreferenceManager.getDefaultSharedPreferences(aContext).getString(
							"product_listing_sync_time", "");

			urlStr+= "&keyword="+URLEncoder.encode(aSearchKeyWord, "UTF-8");
			urlStr+= "&device_type="+"Android";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getRefreshedProductParsing(aCoffee, aContext, urlStr);
	}

	/**
	 * Fetches a single product through the listing endpoint by adding product_id. keyword is
	 * empty, and no sync time is sent.
	 */
	public static Product getProduct(Coffee aCoffee, String aCategoryID,
			String aAreaID, String aProductID, String aSearchKeyWord,
			Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "product_listing?" + "logged_user_id="
				+ aCoffee.getUserId_2() + "&sort_type=high" + "&location_id="
				+ aCoffee.getLocationId() + "&area_id=" + aAreaID
				+ "&product_category_id=" + aCategoryID + "&product_id="
				+ aProductID + "&keyword=" + "&device_type=Android";

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		Log.e("Product listing called", "getProduct method from product detail");

		return WSParser.getProductParsing(aCoffee, aContext, urlStr);
	}

	/**
	 * The area id is looked up only when the list exists and the current index is in range. With 3
	 * areas, index 1 sends the id of the second area, while index -1 or 3 sends an empty area_id.
	 */
	public static List<PickUpTime> getPickUpTimes(Coffee aCoffee,
			Activity aContext) {

		String aArea = "";
		if (aCoffee.getAreas() != null
				&& aCoffee.getCurrentAreaNumber() != -1
				&& aCoffee.getAreas().size() > aCoffee
						.getCurrentAreaNumber()) {
			aArea = ((Area) aCoffee.getAreas()
					.get(aCoffee.getCurrentAreaNumber())).getId();
		}

		String urlStr = WSUtils.BASE_URL + "pickuptime?"
				+ "location_id=" + aCoffee.getLocationId()
				+ "&area_id=" + aArea;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getPickUpTimesParsing(aCoffee, aContext, urlStr);

	}

	/**
	 * aLocationId is passed in rather than read from Coffee, and user_id is added only when
	 * aUserId is non-empty.
	 */
	public static List<PaymentMethod> getPaymentMethods(String aLocationId,
			Coffee aCoffee, Activity aContext, String aUserId) {

		String urlStr = WSUtils.BASE_URL + "payment_methods?"
				+ "location_id=" + aLocationId;
		
		
		if(!TextUtils.isEmpty(aUserId)){
			urlStr +="&user_id="+aUserId;
		}


		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
			// user_type depends on app_for. "other", in any letter case, sends Manual, and any
			// other non-empty value sends Exchange. An empty app_for sends neither app_for nor
			// user_type.
			if (aCoffee.getAppFrom().equalsIgnoreCase("other")) {
				urlStr += "&user_type=Manual";
			} else {
				urlStr += "&user_type=Exchange";
			}

		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.getPaymentMethodsParsing(aCoffee, aContext, urlStr);
	}

	/**
	 * Removes the stored card identified by subscriptionID for the current user, and returns the
	 * parser's success flag.
	 */
	public static boolean deleteCreditCard(Coffee aCoffee, String subscriptionID) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "removeCreditCard?" + "user_id="
				+ aCoffee.getUserId_2() + "&subscription=" + subscriptionID;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.deleteCreditCardParsing(urlStr);
	}

	/**
	 * Holds stock for one product on the freezTheStock endpoint with is_freeze=Yes. The input_json
	 * payload is an array with one object whose "products" array holds this single product.
	 * Returns the parser's list, or null if anything throws while building or sending.
	 */
	public static List<Product> freezeStock(String aUserId, final Coffee aCoffee,
			final Product aProduct, int aCount) {
		try {
			String urlStr = "";

			JSONArray mJSONArray = new JSONArray();

			JSONObject mJSONObject = new JSONObject();

			JSONArray mJSONProductsArray = new JSONArray();
			JSONObject mJSONProductObject = new JSONObject();

			// getTotalPrice uses the product's order count, not aCount. For example, price 20 with
			// order count 2 gives "40.00" even when aCount is 1, and that value is stored back on
			// the product.
			String totalProductAmount=getTotalPrice(aProduct);
			if(!TextUtils.isEmpty(totalProductAmount)){
				aProduct.setTotalPrice(totalProductAmount);
			}

			// This parse reads the total just stored by setTotalPrice. If the product had no
			// price, getTotalPrice gives "0.00", which parses as 0.0.
			Double productTotal = Double.parseDouble(aProduct.getTotalPrice());
			mJSONProductObject.put("totalProductAmount", totalProductAmount);

			String productVatAmount = CommonUtil.getAmountForPercentage(
					aProduct.getTotalPrice(), aProduct.getVatPercentage());

			if (!TextUtils.isEmpty(productVatAmount)) {

				double productTotalVat = Double.parseDouble(productVatAmount);

				Double totalAmount = productTotal + productTotalVat;
			}
			// For a single product the order total is the same string as the product total.
			mJSONProductObject.put("totalOrderAmount", totalProductAmount);
			mJSONProductObject
					.put("product_tag", aProduct.getProductTag());
			mJSONProductObject.put("vSelectedOptions_ids",
					aProduct.getSelectedOptions());
			mJSONProductObject.put("area_id", aProduct.getAreaId());
			mJSONProductObject.put("product_id", aProduct.getId());
	
			mJSONProductObject.put("dtDeliveryDate", aProduct.getDeliveryDate());
			mJSONProductObject.put("expire_time", aProduct.getExpireDateString());
			mJSONProductObject.put("delivery_time", aProduct.getDeliveryDateString());

			mJSONProductObject.put("vSelectedOptions_names", aProduct.getSelectedOptionNames());
			mJSONProductObject.put("image_url", aProduct.getImageURL());
			mJSONProductObject.put("Is_Branded", aProduct.getIsBranded());
			// quantity is the explicit aCount argument, whereas the amounts above come from the
			// product's own order count.
			mJSONProductObject.put("quantity", aCount);
			mJSONProductObject.put("vSelectedOptions_prices", aProduct.getSelectedOptionsPrices());
			mJSONProductObject.put("product_name", aProduct.getName());
			mJSONProductObject.put("location_id", aCoffee.getLocationId());
			mJSONProductObject.put("price", aProduct.getPrice());
			mJSONProductObject.put("category_name", aProduct.getCategoryName());
			mJSONProductObject.put("category_id", aProduct.getCategoryId());
			mJSONProductObject.put("area_name", aProduct.getAreaName());
			mJSONProductObject.put("description", aProduct.getDescription());
			mJSONProductObject.put("product_label", aProduct.getProductLable());

			mJSONProductObject
					.put("is_fav", (aProduct.isFavorite() == true) ? "Yes" : "No");
			mJSONProductObject
					.put("isDeliverable", (aProduct.isDeliverable() == true) ? "Yes" : "No");
			mJSONProductObject.put("vat_on_product",
					aProduct.getVatPercentage());

			// Nesting order matters to the endpoint: product object, then products array, then
			// wrapper object, then outer array. The whole structure is serialised once below.
			mJSONProductsArray.put(mJSONProductObject);

			mJSONObject.put("products", mJSONProductsArray);

			mJSONArray.put(mJSONObject);
			
			String inputParams = mJSONArray.toString();
			Log.e("freezeTheStock inputs: ", inputParams);
			// The JSON is logged before encoding and then URL-encoded as a whole. It travels as
			// the input_json pair, not in the URL.
			inputParams = URLEncoder.encode(inputParams, "UTF-8");
			
			urlStr = WSUtils.BASE_URL + "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			// user_id is appended only for a non-empty aUserId, after the app_for and base_cmp_id
			// parameters.
			if(!TextUtils.isEmpty(aUserId))
			urlStr+="&user_id="+aUserId;
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json",inputParams));

			return WSParser.freezeStockParsing(aCoffee,urlStr,nameValuePairs);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds stock for the offline cart. Only products with an offline cart count above zero go
	 * into the payload, and the caller's amount is sent as the order total without being
	 * recomputed. Returns the parser's list, or null on any exception.
	 */
	public static List<Product> freezeOfflineStock(final Coffee aCoffee,
			List<Product> productsList, String amount) {
		try {
			String urlStr = "";

			JSONArray mJSONArray = new JSONArray();

			JSONObject mJSONObject = new JSONObject();

			// The emptiness test on the index's string form cannot hold for an int, so only the >
			// -1 check decides. A non-negative index past the end of the areas list throws, and
			// the method then returns null.
			if (!TextUtils.isEmpty(aCoffee.getCurrentAreaNumber()+"") && aCoffee.getCurrentAreaNumber() > -1) {
				Area mArea = (Area) aCoffee.getAreas().get(aCoffee.getCurrentAreaNumber());
				if (mArea != null) {
					mJSONObject.put("area_id", mArea.getId());
					mJSONObject.put("area_name", mArea.getName());
				}
			}

			JSONArray mJSONProductsArray = new JSONArray();

			for (int index=0; index<productsList.size(); index++) {
				Product aProduct = productsList.get(index);
				// only products put into the offline cart are sent
				if (aProduct.getOfflineCartCount() > 0) {
					JSONObject mJSONProductObject = new JSONObject();
					mJSONProductObject.put("image_url", aProduct.getImageURL());
					mJSONProductObject.put("product_tag", aProduct.getProductTag());
					mJSONProductObject.put("maxOrder", aProduct.getMaxOrder());
					mJSONProductObject.put("category_name", aProduct.getCategoryName());
					mJSONProductObject.put("pickupDateTime", aProduct.getPickUpTimeDate());
					mJSONProductObject.put("product_label", aProduct.getProductLable());
					mJSONProductObject.put("vSelectedOptions_names", aProduct.getSelectedOptionNames());
					mJSONProductObject.put("expire_time", "");
					mJSONProductObject.put("product_name", aProduct.getName());
					mJSONProductObject.put("location_id", aCoffee.getLocationId());
					mJSONProductObject.put("vSelectedOptions_prices", aProduct.getSelectedOptionsPrices());
					// The value returned by getDeliveryTime is not used. delivery_time below comes
					// from the delivery date string, and null is turned into "".
					aProduct.getDeliveryTime();
					if (aProduct.getDeliveryDateString() != null) {
						mJSONProductObject.put("delivery_time", aProduct.getDeliveryDateString());
					} else {
						mJSONProductObject.put("delivery_time", "");
					}

					// The total uses the offline cart count. Price 10 with option prices "2" and
					// offline count 3 gives (10 + 2) * 3 = "36.00", and this value also replaces
					// the product's total price.
					String totalProductAmount=getTotalPrice(aProduct, aProduct.getOfflineCartCount());
					if(!TextUtils.isEmpty(totalProductAmount)){
						aProduct.setTotalPrice(totalProductAmount);
					}
					
					mJSONProductObject.put("totalProductAmount", totalProductAmount);


					mJSONProductObject
					.put("quantity", aProduct.getOfflineCartCount());
					mJSONProductObject.put("product_id", aProduct.getId());
					mJSONProductObject.put("area_name", aProduct.getAreaName());
						mJSONProductObject.put("dtDeliveryDate", aProduct.getDeliveryDate());
						mJSONProductObject.put("Is_Branded", aProduct.getIsBranded());
						if (aProduct.getOpeningSlot() != null) {
							mJSONProductObject.put("slotOpening", aProduct.getOpeningSlot());
						}
						// is_fixed_delivery_time is "Yes" only when the delivery date string is
						// neither null nor empty. Both of the other cases send "No".
						if (aProduct.getDeliveryDateString() != null) {
							if (aProduct.getDeliveryDateString().equalsIgnoreCase("")) {
								mJSONProductObject.put("is_fixed_delivery_time", "No");
							} else {
								mJSONProductObject.put("is_fixed_delivery_time", "Yes");
							}
						} else {
							mJSONProductObject.put("is_fixed_delivery_time", "No");
						}
						if (aProduct.getClosingSlot() != null) {
							mJSONProductObject.put("slotClosing", aProduct.getClosingSlot());
						}
						mJSONProductObject.put("vSelectedOptions_ids", aProduct.getSelectedOptions());
						mJSONProductObject.put("area_id", aProduct.getAreaId());
						mJSONProductObject.put("category_id", aProduct.getCategoryId());
						mJSONProductObject.put("price", aProduct.getPrice());
						mJSONProductObject.put("description", aProduct.getDescription());
						mJSONProductObject
						.put("is_fav", (aProduct.isFavorite() == true) ? "Yes" : "No");
						mJSONProductObject
						.put("isDeliverable", (aProduct.isDeliverable() == true) ? "Yes" : "No");
						mJSONProductObject.put("vat_on_product",
								aProduct.getVatPercentage());
							mJSONProductsArray.put(mJSONProductObject);
				}
			}




			// The wrapper object holds products, location_id and totalOrderAmount, plus area_id
			// and area_name when an area was resolved above. An offline cart with no counted
			// products still sends an empty products array.
			mJSONObject.put("products", mJSONProductsArray);
			mJSONObject.put("location_id", aCoffee.getLocationId());
			mJSONObject.put("totalOrderAmount", amount);


			mJSONArray.put(mJSONObject);

			String inputParams = mJSONArray.toString();

			Log.e("freezeTheStock inputs: ", inputParams);
			inputParams = URLEncoder.encode(inputParams, "UTF-8");

			urlStr = WSUtils.BASE_URL + "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			if(!TextUtils.isEmpty(aCoffee.getUserId_2()))
				urlStr+="&user_id="+aCoffee.getUserId_2();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json",inputParams));

			return WSParser.freezeStockParsing(aCoffee,urlStr,nameValuePairs); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same payload and endpoint as freezeOfflineStock, but every product in the list is included,
	 * and quantity and totals use each product's order count instead of the offline count.
	 */
	public static List<Product> freezeMultipleStock(final Coffee coffee,
			List<Product> productsList, String amount) {
		try {
			String urlStr = "";

			JSONArray mJSONArray = new JSONArray();

			JSONObject mJSONObject = new JSONObject();

			if (!TextUtils.isEmpty(coffee.getCurrentAreaNumber()+"") && coffee.getCurrentAreaNumber() > -1) {
				Area mArea = (Area) coffee.getAreas().get(coffee.getCurrentAreaNumber());
				if (mArea != null) {
					mJSONObject.put("area_id", mArea.getId());
					mJSONObject.put("area_name", mArea.getName());
				}
			}

			JSONArray mJSONProductsArray = new JSONArray();

			for (int index=0; index<productsList.size(); index++) {
				Product aProduct = productsList.get(index);
					JSONObject mJSONProductObject = new JSONObject();
					mJSONProductObject.put("image_url", aProduct.getImageURL());
					mJSONProductObject.put("product_tag", aProduct.getProductTag());
					mJSONProductObject.put("maxOrder", aProduct.getMaxOrder());
					mJSONProductObject.put("category_name", aProduct.getCategoryName());
					mJSONProductObject.put("pickupDateTime", aProduct.getPickUpTimeDate());
					mJSONProductObject.put("product_label", aProduct.getProductLable());
					mJSONProductObject.put("vSelectedOptions_names", aProduct.getSelectedOptionNames());
					mJSONProductObject.put("expire_time", "");
					mJSONProductObject.put("product_name", aProduct.getName());
					mJSONProductObject.put("location_id", coffee.getLocationId());
					mJSONProductObject.put("vSelectedOptions_prices", aProduct.getSelectedOptionsPrices());
					aProduct.getDeliveryTime();
					if (aProduct.getDeliveryDateString() != null) {
						mJSONProductObject.put("delivery_time", aProduct.getDeliveryDateString());
					} else {
						mJSONProductObject.put("delivery_time", "");
					}

					// The one-argument getTotalPrice multiplies by the order count, so a product
					// with count 0 contributes its unit price (base plus options) once.
					String totalProductAmount=getTotalPrice(aProduct);
					if(!TextUtils.isEmpty(totalProductAmount)){
						aProduct.setTotalPrice(totalProductAmount);
					}
					
					mJSONProductObject.put("totalProductAmount", totalProductAmount);


					mJSONProductObject
					.put("quantity", aProduct.getOrderCount());
					mJSONProductObject.put("product_id", aProduct.getId());
					mJSONProductObject.put("area_name", aProduct.getAreaName());
						mJSONProductObject.put("dtDeliveryDate", aProduct.getDeliveryDate());
						mJSONProductObject.put("Is_Branded", aProduct.getIsBranded());
						if (aProduct.getOpeningSlot() != null) {
							mJSONProductObject.put("slotOpening", aProduct.getOpeningSlot());
						}
						if (aProduct.getDeliveryDateString() != null) {
							if (aProduct.getDeliveryDateString().equalsIgnoreCase("")) {
								mJSONProductObject.put("is_fixed_delivery_time", "No");
							} else {
								mJSONProductObject.put("is_fixed_delivery_time", "Yes");
							}
						} else {
							mJSONProductObject.put("is_fixed_delivery_time", "No");
						}
						if (aProduct.getClosingSlot() != null) {
							mJSONProductObject.put("slotClosing", aProduct.getClosingSlot());
						}
						mJSONProductObject.put("vSelectedOptions_ids", aProduct.getSelectedOptions());
						mJSONProductObject.put("area_id", aProduct.getAreaId());
						mJSONProductObject.put("category_id", aProduct.getCategoryId());
						mJSONProductObject.put("price", aProduct.getPrice());
						mJSONProductObject.put("description", aProduct.getDescription());
						mJSONProductObject
						.put("is_fav", (aProduct.isFavorite() == true) ? "Yes" : "No");
						mJSONProductObject
						.put("isDeliverable", (aProduct.isDeliverable() == true) ? "Yes" : "No");
						mJSONProductObject.put("vat_on_product",
								aProduct.getVatPercentage());
							mJSONProductsArray.put(mJSONProductObject);
				}




			mJSONObject.put("products", mJSONProductsArray);
			mJSONObject.put("location_id", coffee.getLocationId());
			mJSONObject.put("totalOrderAmount", amount);


			mJSONArray.put(mJSONObject);

			String inputParams = mJSONArray.toString();

			Log.e("freezeTheStock inputs: ", inputParams);
			inputParams = URLEncoder.encode(inputParams, "UTF-8");

			urlStr = WSUtils.BASE_URL + "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				urlStr += ("&app_for=" + coffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + coffee.getBaseCompanyId());
			}

			if(!TextUtils.isEmpty(coffee.getUserId_2()))
				urlStr+="&user_id="+coffee.getUserId_2();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json",inputParams));

			return WSParser.freezeStockParsing(coffee,urlStr,nameValuePairs); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the same payload as freezeMultipleStock but sends it without is_freeze=Yes. The reply
	 * goes to checkForChangesInOrderedProductsParsing, which returns the product list it produces.
	 * Returns null on any exception.
	 */
	public static List<Product> checkForChangesInOrderedProducts(final Coffee coffee,
			List<Product> productsList, String amount) {
		try {
			String urlStr = "";

			JSONArray mJSONArray = new JSONArray();

			JSONObject mJSONObject = new JSONObject();

			if (!TextUtils.isEmpty(coffee.getCurrentAreaNumber()+"") && coffee.getCurrentAreaNumber() > -1) {
				Area mArea = (Area) coffee.getAreas().get(coffee.getCurrentAreaNumber());
				if (mArea != null) {
					mJSONObject.put("area_id", mArea.getId());
					mJSONObject.put("area_name", mArea.getName());
				}
			}

			JSONArray mJSONProductsArray = new JSONArray();

			for (int index=0; index<productsList.size(); index++) {
				Product aProduct = productsList.get(index);
				JSONObject mJSONProductObject = new JSONObject();
				mJSONProductObject.put("image_url", aProduct.getImageURL());
				mJSONProductObject.put("product_tag", aProduct.getProductTag());
				mJSONProductObject.put("maxOrder", aProduct.getMaxOrder());
				mJSONProductObject.put("category_name", aProduct.getCategoryName());
				mJSONProductObject.put("pickupDateTime", aProduct.getPickUpTimeDate());
				mJSONProductObject.put("product_label", aProduct.getProductLable());
				mJSONProductObject.put("vSelectedOptions_names", aProduct.getSelectedOptionNames());
				mJSONProductObject.put("expire_time", "");
				mJSONProductObject.put("product_name", aProduct.getName());
				mJSONProductObject.put("location_id", coffee.getLocationId());
				mJSONProductObject.put("vSelectedOptions_prices", aProduct.getSelectedOptionsPrices());
				aProduct.getDeliveryTime();
				if (aProduct.getDeliveryDateString() != null) {
					mJSONProductObject.put("delivery_time", aProduct.getDeliveryDateString());
				} else {
					mJSONProductObject.put("delivery_time", "");
				}

				String totalProductAmount=getTotalPrice(aProduct);
				if(!TextUtils.isEmpty(totalProductAmount)){
					aProduct.setTotalPrice(totalProductAmount);
				}
				
				mJSONProductObject.put("totalProductAmount", totalProductAmount);


				mJSONProductObject
				.put("quantity", aProduct.getOrderCount());
				mJSONProductObject.put("product_id", aProduct.getId());
				mJSONProductObject.put("area_name", aProduct.getAreaName());
				mJSONProductObject.put("dtDeliveryDate", aProduct.getDeliveryDate());
				mJSONProductObject.put("Is_Branded", aProduct.getIsBranded());
				if (aProduct.getOpeningSlot() != null) {
					mJSONProductObject.put("slotOpening", aProduct.getOpeningSlot());
				}
				if (aProduct.getDeliveryDateString() != null) {
					if (aProduct.getDeliveryDateString().equalsIgnoreCase("")) {
						mJSONProductObject.put("is_fixed_delivery_time", "No");
					} else {
						mJSONProductObject.put("is_fixed_delivery_time", "Yes");
					}
				} else {
					mJSONProductObject.put("is_fixed_delivery_time", "No");
				}
				if (aProduct.getClosingSlot() != null) {
					mJSONProductObject.put("slotClosing", aProduct.getClosingSlot());
				}
				mJSONProductObject.put("vSelectedOptions_ids", aProduct.getSelectedOptions());
				mJSONProductObject.put("area_id", aProduct.getAreaId());
				mJSONProductObject.put("category_id", aProduct.getCategoryId());
				mJSONProductObject.put("price", aProduct.getPrice());
				mJSONProductObject.put("description", aProduct.getDescription());
				mJSONProductObject
				.put("is_fav", (aProduct.isFavorite() == true) ? "Yes" : "No");
				mJSONProductObject
				.put("isDeliverable", (aProduct.isDeliverable() == true) ? "Yes" : "No");
				mJSONProductObject.put("vat_on_product",
						aProduct.getVatPercentage());
				mJSONProductsArray.put(mJSONProductObject);

			}




			mJSONObject.put("products", mJSONProductsArray);
			mJSONObject.put("location_id", coffee.getLocationId());
			mJSONObject.put("totalOrderAmount", amount);


			mJSONArray.put(mJSONObject);

			String inputParams = mJSONArray.toString();

			Log.e("freezeTheStock inputs: ", inputParams);
			inputParams = URLEncoder.encode(inputParams, "UTF-8");

			// without is_freeze the stock is only checked, not frozen
			urlStr = WSUtils.BASE_URL + "freezTheStock?";
			
			if (!TextUtils.isEmpty(coffee.getAppFrom())) {
				urlStr += ("&app_for=" + coffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(coffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + coffee.getBaseCompanyId());
			}

			if(!TextUtils.isEmpty(coffee.getUserId_2()))
				urlStr+="&user_id="+coffee.getUserId_2();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json",inputParams));
			
			// The URL here begins "freezTheStock?&app_for" when app_for is present. The leading
			// empty parameter is harmless to query parsing.
			return WSParser.checkForChangesInOrderedProductsParsing(coffee,urlStr,nameValuePairs); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the product's order count as the multiplier. The freeze, check and place-order payloads
	 * all rely on this.
	 */
	private static String getTotalPrice(Product aProduct) {
		return getTotalPrice(aProduct, aProduct.getOrderCount());
	}

	/**
	 * Unit price is the base price plus each comma-separated option price, multiplied by aCount
	 * when it is positive. Price "20" with options "5,2.5" and count 3 gives 27.5 * 3 = "82.50".
	 * Count 0 gives "27.50", and an empty price gives "0.00".
	 */
	private static String getTotalPrice(Product aProduct, int aCount) {
		float productTotal = 0;
		float total = 0;


		if (!TextUtils.isEmpty(aProduct.getPrice())) {
			productTotal=Float.parseFloat(aProduct.getPrice());

			Log.e("getTotalPrice", "productTotal "+productTotal);

			// Each part after the split must parse as a float. An option string such as "5,,2"
			// produces an empty part, and Float.parseFloat throws on it, passing the exception to
			// the caller.
			if (!TextUtils.isEmpty(aProduct.getSelectedOptionsPrices())) {
				String [] priceArray=aProduct.getSelectedOptionsPrices().split(",");

				Log.e("getTotalPrice", "priceArray "+(priceArray!=null?priceArray.toString():""));

				for(int j=0;j<priceArray.length;j++){
					float price=Float.parseFloat(priceArray[j]);
					productTotal=productTotal+price;
				}
			}



			// A count of zero or less is treated as one unit instead of zeroing the total.
			if(aCount>0)
				total = productTotal*aCount;
			else
				total=productTotal;
		}

		Log.e("getTotalPrice", "total "+total);


		Log.e("Server", "totalProductAmountString="+total);
		
		// Locale.US fixes '.' as the decimal separator, so Double.parseDouble and the server read
		// the value the same way on devices set to locales that use a comma. The result always has
		// two decimals, e.g. 3.456 becomes "3.46".
		return String.format(Locale.US, "%.02f", total);
	}

	/**
	 * Releases one unit for each entry in the current area's order list. Returns false without a
	 * request when the list is empty, and otherwise returns the flag from
	 * releaseCurrentAreaStockParsing.
	 */
	public static boolean releaseStock(Coffee aCoffee) {
		String urlStr = "";
		String productIds = "";
		Product aProduct = null;

		for (int i = 0; i < aCoffee.getCurrentAreaOrderList().size(); i++) {
			aProduct = (Product) aCoffee.getCurrentAreaOrderList().get(i);
			// Builds "id-1" entries joined by commas. Products 7 and 9 give "7-1,9-1", and the
			// same product listed twice gives "7-1,7-1". The list therefore needs one entry per
			// unit ordered.
			productIds=i!=0?productIds+","+aProduct.getId()+"-"+1:aProduct.getId()+"-"+1;
		}

		urlStr = WSUtils.BASE_URL
				+ "releaseProduct?products="+productIds;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		if(!TextUtils.isEmpty(aCoffee.getUserId_2())) {
			urlStr += ("&user_id=" + aCoffee.getUserId_2());
		}

		// An empty list leaves productIds empty. The URL is still built but never sent, and the
		// method returns false.
		if (!TextUtils.isEmpty(productIds))
			return WSParser.releaseCurrentAreaStockParsing(urlStr);
		else
			return false;


	}

	/**
	 * Same as the one-argument overload, but for the order list of area number clearAreaNum, with
	 * the reply handled by releaseAreaStockParsing.
	 */
	public static boolean releaseStock(Coffee aCoffee, int clearAreaNum) {
		String urlStr = "";
		String productIds = "";
		Product aProduct = null;


		for (int i = 0; i < aCoffee.getAreaOrderListByNumber(clearAreaNum).size(); i++) {
			aProduct = (Product) aCoffee.getAreaOrderListByNumber(clearAreaNum).get(i);
			productIds=i!=0?productIds+","+aProduct.getId()+"-"+1:aProduct.getId()+"-"+1;
		}

		urlStr = WSUtils.BASE_URL
				+ "releaseProduct?products="+productIds;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		if(!TextUtils.isEmpty(aCoffee.getUserId_2())) {
			urlStr += ("&user_id=" + aCoffee.getUserId_2());
		}

		if (!TextUtils.isEmpty(productIds))
			return WSParser.releaseAreaStockParsing(urlStr);
		else
			return false;


	}
	
	
	/**
	 * Releases aReleaseCount units of one product in a single entry. Product 7 with count 3 sends
	 * products=7-3. This request is sent even when the count is zero.
	 */
	public static boolean releaseStock(Coffee aCoffee, Product aProduct, int aReleaseCount) {
		String urlStr = "";
		String productIds = "";

		productIds+=aProduct.getId()+"-"+aReleaseCount;

		urlStr = WSUtils.BASE_URL + "releaseProduct?products="+productIds;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		if(!TextUtils.isEmpty(aCoffee.getUserId_2())) {
			urlStr += ("&user_id=" + aCoffee.getUserId_2());
		}

		return WSParser.releaseStockParsing(urlStr);
	}
	
	/**
	 * Releases one unit for each product in the given list. A null or empty list returns false
	 * without any request, and the reply is handled by the same parser as the current-area
	 * release.
	 */
	public static boolean releaseStockList(Coffee aCoffee, List<Product> aProductList) {
		String urlStr = "";
		String productIds = "";
		Product aProduct = null;

		if (aProductList != null && aProductList.size() > 0) {
			
			for (int i = 0; i < aProductList.size(); i++) {
				aProduct = aProductList.get(i);
				productIds=i!=0?productIds+","+aProduct.getId()+"-"+1:aProduct.getId()+"-"+1;
			}
			
			// urlStr starts as "", so this append works the same as a plain assignment.
			urlStr += WSUtils.BASE_URL + "releaseProduct?products="+productIds;

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			if(!TextUtils.isEmpty(aCoffee.getUserId_2())) {
				urlStr += ("&user_id=" + aCoffee.getUserId_2());
			}

			if (!TextUtils.isEmpty(productIds))
				return WSParser.releaseCurrentAreaStockParsing(urlStr);
			else
				return false;
		} 
			return false;
		

		
	}

	/**
	 * Sends the current area's unique order list as one order, with payment and transaction data
	 * in the wrapper object. Returns the OrderHistory from placeOrderParsing. If anything throws,
	 * it returns the empty OrderHistory created here, never null.
	 */
	public static OrderHistory placeOrder(final Coffee aCoffee, String aOrderId,
			String cardSubscription, String paymentType, String comment,
			String fee, String transactionID, String aTotalOrderValue, String aTotalVatAmount, String aIsPaid) {
		String urlStr = "";
		OrderHistory lastOrderHistory = new OrderHistory();
		try {
			JSONArray mJSONArray = new JSONArray();

			JSONObject mJSONObject = new JSONObject();

			mJSONObject.put("vOrderID", aOrderId);
			mJSONObject.put("vSubscriptionID",cardSubscription);

			mJSONObject.put("payment_type",paymentType);

			mJSONObject.put("location_name", aCoffee.getLocation());
			
			mJSONObject.put("vComment", comment);

			mJSONObject.put("fee", fee);
			
			// The area is read by the current area number with no range check. An index of -1 or
			// past the end throws, and the method then returns the empty history.
			mJSONObject.put("area_name", ((Area) aCoffee.getAreas().get(aCoffee.getCurrentAreaNumber())).getName());
			
			mJSONObject.put("location_id", aCoffee.getLocationId());
			mJSONObject.put("area_id", ((Area) aCoffee.getAreas().get(aCoffee.getCurrentAreaNumber())).getId());            
			mJSONObject.put("vTransactionID",transactionID);
			mJSONObject.put("user_id",aCoffee.getUserId_2());
			mJSONObject.put("totalOrderAmount", aTotalOrderValue);
			mJSONObject.put("total_vat_amount", aTotalVatAmount);

			JSONArray mJSONProductsArray = new JSONArray();
			if (aCoffee.getCurrentAreaUniqOrderList() != null
					&& aCoffee.getCurrentAreaUniqOrderList().size() > 0) {
				for (int i = 0; i < aCoffee.getCurrentAreaUniqOrderList().size(); i++) {
					Product aProduct = (Product) aCoffee.getCurrentAreaUniqOrderList().get(
							i);
					JSONObject mJSONProductObject = new JSONObject();
					// setTotalPrice must run before the VAT step further down, because
					// getAmountForPercentage reads getTotalPrice and so uses this freshly computed
					// total.
					String totalProductAmount=getTotalPrice(aProduct);
					if(!TextUtils.isEmpty(totalProductAmount)){
						aProduct.setTotalPrice(totalProductAmount);
					}
					
					mJSONProductObject.put("totalProductAmount", totalProductAmount);
					mJSONProductObject.put("product_tag", aProduct.getProductTag());
					mJSONProductObject.put("vSelectedOptions_ids", aProduct.getSelectedOptions());
					mJSONProductObject.put("area_id", ((Area) aCoffee.getAreas().get(aCoffee.getCurrentAreaNumber())).getId());
					mJSONProductObject.put("product_id", aProduct.getId());
					
					String refinedDateString = aProduct.getDeliveryDate();
					String refinedTimeString = aProduct.getDeliveryTime();
					
					// A delivery date containing "00-00-00" counts as unset and is sent as "", the
					// same as an empty date.
					if (!TextUtils.isEmpty(refinedDateString)) {
						if (!refinedDateString.contains("00-00-00"))
							mJSONProductObject.put("dtDeliveryDate", refinedDateString);
						else
							mJSONProductObject.put("dtDeliveryDate", "");
					} else {
						mJSONProductObject.put("dtDeliveryDate", "");
					}
					// the seconds are cut off the delivery time
					if (!TextUtils.isEmpty(refinedTimeString)) {
						// Removes everything from the last colon on, so "09:30:00" becomes
						// "09:30". Any value containing "00:00:00" is sent as "", and a non-empty
						// time with no colon at all would throw in substring.
						if (!refinedTimeString.contains("00:00:00"))
							mJSONProductObject.put("delivery_time", refinedTimeString.trim().substring(0, refinedTimeString.trim().lastIndexOf(":")));
						else
							mJSONProductObject.put("delivery_time", "");
					} else {
						mJSONProductObject.put("delivery_time", "");
					}
					mJSONProductObject.put("vSelectedOptions_names", aProduct.getSelectedOptionNames());
					mJSONProductObject.put("image_url", aProduct.getImageURL());
					mJSONProductObject.put("Is_Branded", aProduct.getIsBranded());
					mJSONProductObject.put("quantity",
							"" + aProduct.getOrderCount());
					mJSONProductObject.put("vSelectedOptions_prices", aProduct.getSelectedOptionsPrices());
					mJSONProductObject.put("product_name", aProduct.getName());
					mJSONProductObject.put("location_id", aCoffee.getLocationId());
					mJSONProductObject.put("price", aProduct.getPrice());
					mJSONProductObject.put("category_name", aProduct.getCategoryName());
					mJSONProductObject.put("category_id", aProduct.getCategoryId());            
					mJSONProductObject.put("area_name", ((Area) aCoffee.getAreas().get(aCoffee.getCurrentAreaNumber())).getName());
					mJSONProductObject.put("description", aProduct.getDescription());
					mJSONProductObject.put("product_label", aProduct.getProductLable());

					mJSONProductObject
					.put("slotOpening", aProduct
							.getOpeningSlot());
					mJSONProductObject
					.put("slotClosing", aProduct
							.getClosingSlot());

					mJSONProductObject.put("maxOrder", aProduct.getMaxOrder());
					mJSONProductObject.put("pickupDateTime", aProduct.getPickUpTimeDate());


					// The fixed-delivery flag here uses TextUtils.isEmpty, so a null or empty
					// delivery date string gives "No", as in the freeze payloads.
					if(!TextUtils.isEmpty(aProduct.getDeliveryDateString())){
						mJSONProductObject
						.put("is_fixed_delivery_time", "Yes");
					}else{
						mJSONProductObject
						.put("is_fixed_delivery_time", "No");
					}

					mJSONProductObject
					.put("vat_on_product", aProduct.getVatPercentage());

					// VAT is taken from the product total and the product's VAT percentage by
					// CommonUtil.getAmountForPercentage and is sent per product as vat_amount.
					String productVatAmount = CommonUtil
							.getAmountForPercentage(aProduct.getTotalPrice(),
									aProduct.getVatPercentage());

					mJSONProductObject.put("vat_amount", productVatAmount);

					// Missing per-day limits are sent as "0" rather than left out, so both fields
					// are always present for every product.
					String iMaxProductsPerDay="0";
					String freezed_products_per_day="0";

					if(!TextUtils.isEmpty(aProduct.getMaxProductsPerDay())){
						iMaxProductsPerDay=aProduct.getMaxProductsPerDay();
					}
					
					if(!TextUtils.isEmpty(aProduct.getFreezedProductsPerDay())){
						freezed_products_per_day=aProduct.getFreezedProductsPerDay();
					}

						mJSONProductObject.put("iMaxProductsPerDay", iMaxProductsPerDay);
						mJSONProductObject.put("freezed_products_per_day", freezed_products_per_day+"");

					mJSONProductsArray.put(mJSONProductObject);
				}

			}
			mJSONObject.put("products", mJSONProductsArray);

			mJSONArray.put(mJSONObject);

			String inputParams = mJSONArray.toString();

			Log.e("Place Order input params:", inputParams);

			inputParams = URLEncoder.encode(inputParams, "UTF-8");

			urlStr = WSUtils.BASE_URL + "placeOrder?";

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}
			
			// status is added as given. Combined with the earlier parameters, the URL can read
			// "placeOrder?&app_for=...&status=...".
			urlStr += ("&status="+aIsPaid);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json",inputParams));

			return  WSParser.placeOrderParsing(aCoffee, urlStr, nameValuePairs); 

		} catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
		}
		return lastOrderHistory;
	}

	/**
	 * Confirms an order after an external payment. It sends the order number, user, order status,
	 * transaction id and payment order id, unencoded, and passes aCoffee to the parser.
	 */
	public static boolean confirmOrder(Coffee aCoffee, String aOrderNumber,
			String orderStatus, String transactionId, String mobilePayOrderIdString) {

		String urlStr = WSUtils.BASE_URL + "confirmOrder?" + "order_id="
				+ aOrderNumber + "&user_id=" + aCoffee.getUserId_2() + "&order_status=" + orderStatus + "&vTransactionID=" + transactionId + "&vOrderID=" + mobilePayOrderIdString;
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.confirmOrderParsing(aCoffee, urlStr);
	}

	/**
	 * Shorter confirmation that sends the order number with the status as transaction_status and
	 * carries no user id. It uses the same parser as the overload above.
	 */
	public static boolean confirmOrder(Coffee aCoffee, String aOrderNumber,
			String orderStatus) {
		String urlStr = WSUtils.BASE_URL + "confirmOrder?" + "order_id="
				+ aOrderNumber + "&transaction_status=" + orderStatus;
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.confirmOrderParsing(aCoffee, urlStr);
	}

	/**
	 * Returns the parsed history list, or an empty list if building the URL or parsing throws. The
	 * request is incremental through order_history_sync_time and is limited by the year parameter.
	 */
	public static List<OrderHistory> getOrderHistory(Coffee aCoffee,
			Activity aContext) {

		String urlStr = null;
		List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();

		try {
			String refinedSyncTime = PreferenceManager
					.getDefaultSharedPreferences(aContext)
					.getString("order_history_sync_time", "");

			refinedSyncTime = URLEncoder.encode(refinedSyncTime);

			// the history is fetched for the current year
			String year = Calendar.getInstance().get(Calendar.YEAR) + "";
			urlStr = WSUtils.BASE_URL + "orderHistory?" + "user_id="
					+ aCoffee.getUserId_2() + "&sync_time="+refinedSyncTime+"&year="+year;

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			orderHistoryList = WSParser.getOrderHistoryParsing(aCoffee, aContext, urlStr);

			return orderHistoryList;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return orderHistoryList;
	}

	/**
	 * Lists push notifications for the current user. The parser gets the activity and Coffee.
	 */
	public static List<PushNotification> getNotifications(Coffee aCoffee,
			Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "notification_list?" + "user_id="
				+ aCoffee.getUserId_2();
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		return WSParser.getNotificationsParsing(aCoffee, aContext, urlStr);
	}

	/**
	 * aTotalRead is sent as read_count, passed as given with no check on its format.
	 */
	public static boolean readNotifications(Coffee aCoffee, String aTotalRead) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "readPushNotificationCount?" + "user_id="
				+ aCoffee.getUserId_2() + "&read_count=" + aTotalRead;

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}


		return WSParser.readNotificationsParsing(aCoffee, urlStr);
	}

	/**
	 * Requests the subscriptions offered to the user at the current location.
	 */
	public static List<Subscription> getSubscriptions(final Coffee aCoffee,
			Activity aContext) {

		String urlStr = null;

		urlStr = WSUtils.BASE_URL + "subscription?" + "user_id="
				+ aCoffee.getUserId_2() + "&location_id="
				+ aCoffee.getLocationId();

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		return WSParser.getSubscriptionsParsing(urlStr,aCoffee, aContext);
	}

	/**
	 * All subscription purchase data travels as 13 name-value pairs, while the URL carries only
	 * app_for and base_cmp_id. Values are added as given, with no encoding.
	 */
	public static OrderReceipt buySubscription(final Coffee aCoffee,
			String aSubscriptionID, String userId, String comment, String locationId, String locationName, String paymentType, String transactionID, String price,
			String orderId, String vSubscriptionID, String fee,String startDateString,String aEndDateString) {



		String urlStr = WSUtils.BASE_URL + "buySubscription?";

		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		// The initial capacity of 2 is only a starting size. The ArrayList grows to hold all 13
		// pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("iSubscriptionId", aSubscriptionID));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("vComment", comment));
		nameValuePairs.add(new BasicNameValuePair("location_id", locationId));
		nameValuePairs.add(new BasicNameValuePair("location_name", locationName));
		nameValuePairs.add(new BasicNameValuePair("payment_type", paymentType));
		nameValuePairs.add(new BasicNameValuePair("vTransactionID", transactionID));
		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("vOrderID", orderId));
		nameValuePairs.add(new BasicNameValuePair("vSubscriptionID", vSubscriptionID));
		nameValuePairs.add(new BasicNameValuePair("fee", fee));
		nameValuePairs.add(new BasicNameValuePair("start_date", startDateString));
		nameValuePairs.add(new BasicNameValuePair("end_date", aEndDateString));		

		return WSParser.buySubscriptionParsing(aCoffee, urlStr, nameValuePairs);

	}

	public static WSResult terminateSubscription(Coffee aCoffee,String aSubscriptionID) {

		String urlStr = WSUtils.BASE_URL + "terminat_subscription?" + "user_id="
				+ aCoffee.getUserId_2()+ "&subscription_id=" + aSubscriptionID;
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}

		return WSParser.terminateSubscriptionParsing(urlStr);
	}

	/**
	 * Lists rooms at a location for a meeting time. Returns the parser's String, or null if
	 * anything throws.
	 */
	public static String getRoomList(final Coffee aCoffee,
			String aStartDateTimeString, String aLocationId, String aMeetingRoomName) {

		try {
			String urlStr = null;
			TextUtils.isEmpty(aMeetingRoomName);

			// without a meeting time a fixed default time is sent
			if(TextUtils.isEmpty(aStartDateTimeString)){
				aStartDateTimeString="2014-08-25 15:00:00";
			}else{
				// A start given as date plus hours and minutes gets ":00" seconds appended, so the
				// server receives a full timestamp.
				aStartDateTimeString=aStartDateTimeString.trim()+":00";
			}

			// The one-argument URLEncoder.encode turns the space between date and time into '+'.
			urlStr = WSUtils.BASE_URL + "getRoomList?location_id=" + aLocationId
					+"&meeting_time="
					+URLEncoder.encode(aStartDateTimeString);

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			return WSParser.getRoomListParsing(aCoffee, urlStr);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Asks EWS for the free/busy data of one room mailbox between startDateTime and endDateTime.
	 * The parser receives the room and Coffee to record the result and returns a success flag.
	 */
	public static boolean getMeetingRoomBookingDetail(String aUserName,
			String password, String mailboxAddress, String startDateTime,
			String endDateTime, Coffee aCoffee, Room aRoom) {
		String ewsServer = "ews.example";

		int ewsPort = 443;
		String webUrl = "https";
		String workstation = "";
		String requestedData = "";
		String domain = "";

		String requestAbsoluteUrl = "https://ews.example/EWS/Exchange.asmx";

		// As in exchangeLogin, a configured EWS URL must end with a slash, because the service
		// path is appended directly after it.
		if (!TextUtils.isEmpty(aCoffee.getEWSUrl())) {
			String ewsUrl = aCoffee.getEWSUrl();
			ewsServer = ewsUrl.trim();
			requestAbsoluteUrl = ewsServer + "EWS/Exchange.asmx";
		}


		// The header pins a fixed time zone definition with its daylight-saving transitions, so
		// EWS reads the start and end times in that zone. The mailbox is escaped, but the two
		// times are inserted as given and must already be valid EWS date-time strings. Busy data
		// is merged in 60-minute intervals with the DetailedMerged view.
		requestedData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Header>"
				+ "<t:RequestServerVersion Version=\"Exchange2010\" />"
				+ "<t:TimeZoneContext>"
				+ "<t:TimeZoneDefinition Name=\"(UTC+01:00) Brussels, Copenhagen, Madrid, Paris\" Id=\"Romance Standard Time\">"
				+ "<t:Periods>"
				+ "<t:Period Bias=\"-PT1H\" Name=\"Standard\" Id=\"Std\" />"
				+ "<t:Period Bias=\"-PT2H\" Name=\"Daylight\" Id=\"Dlt/1\" />"
				+ "</t:Periods>"
				+ "<t:TransitionsGroups>"
				+ "<t:TransitionsGroup Id=\"0\">"
				+ "<t:RecurringDayTransition>"
				+ "<t:To Kind=\"Period\">Dlt/1</t:To>"
				+ "<t:TimeOffset>PT2H</t:TimeOffset>"
				+ "<t:Month>3</t:Month>"
				+ "<t:DayOfWeek>Sunday</t:DayOfWeek>"
				+ "<t:Occurrence>-1</t:Occurrence>"
				+ "</t:RecurringDayTransition>"
				+ "<t:RecurringDayTransition>"
				+ "<t:To Kind=\"Period\">Std</t:To>"
				+ "<t:TimeOffset>PT3H</t:TimeOffset>"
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
				+ "<m:GetUserAvailabilityRequest>" + "<m:MailboxDataArray>"
				+ "<t:MailboxData>" + "<t:Email>"
				+ "<t:Address>" + escapeXml(mailboxAddress) + "</t:Address>"
				+ "</t:Email>"
				+ "<t:AttendeeType>Room</t:AttendeeType>"
				+ "<t:ExcludeConflicts>false</t:ExcludeConflicts>"
				+ "</t:MailboxData>"
				+ "</m:MailboxDataArray>"
				+ "<t:FreeBusyViewOptions>"
				+ "<t:TimeWindow>"
				+ "<t:StartTime>"
				+ startDateTime
				+ "</t:StartTime>"
				+ "<t:EndTime>"
				+ endDateTime
				+ "</t:EndTime>"
				+ "</t:TimeWindow>"
				+ "<t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes>"
				+ "<t:RequestedView>DetailedMerged</t:RequestedView>"
				+ "</t:FreeBusyViewOptions>" + "</m:GetUserAvailabilityRequest></soap:Body>" + "</soap:Envelope>";

		return WSParser.getMeetingRoomBookingDetailParsing(ewsPort, webUrl, workstation,domain,ewsServer, requestAbsoluteUrl , requestedData, aUserName, password, mailboxAddress, startDateTime, endDateTime, aCoffee,aRoom);
	}

	/**
	 * Searches EWS contacts with a ResolveNames request for the escaped search keyword. The login
	 * name and password go to the parser separately for authentication.
	 */
	public static List<MeetingContact> getContactList(String aLoginUserName, String aLoginUserPassword, Coffee aCoffee, String aRegId, String aSearchKeyword) {
		String ewsServer = "ews.example";
		String ewsUrl = "https://ews.example/EWS/Exchange.asmx";

		List<MeetingContact> contactList = new ArrayList<MeetingContact>();

		int ewsPort = 443;
		String webUrl = "https";
		String workstation = "";
		String requestedData = "";
		String domain = "";

		if (!TextUtils.isEmpty(aCoffee.getEWSUrl())) {
			ewsServer = aCoffee.getEWSUrl();
			ewsServer = ewsServer.trim();
			ewsUrl = ewsServer + "EWS/Exchange.asmx";
		}
		// ReturnFullContactData asks for full contact details, which the parser maps to
		// MeetingContact objects.
		requestedData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\"true\">"
				+ "<UnresolvedEntry>" + escapeXml(aSearchKeyword) + "</UnresolvedEntry></ResolveNames>" + "</soap:Body>"
				+ "</soap:Envelope>";

		return WSParser.getContactListParsing(ewsPort, webUrl, workstation,domain,aLoginUserName,aLoginUserPassword,ewsServer, ewsUrl , requestedData,aCoffee);
	}

	/**
	 * Creates a meeting through the backend's officeMeeting service rather than through EWS
	 * directly. Returns the parser's String, or null on any exception.
	 */
	public static String bookMeetingRoom(Coffee aCoffee, Room aRoom, String aStartTime,
			String aEndTime, String aDescription, String aSubject,
			boolean aIsPrivate) {

		String urlStr = null;

		try {

			// the meeting services are served beside the user/ path
			String weburl=WSUtils.BASE_URL;

			// A base URL ending in "user/" loses those five characters, so ".../user/" becomes
			// ".../" before "officeMeeting/createMeeting?" is added. Any other base URL is used as
			// it is.
			if(weburl.endsWith("user/")){
				weburl=weburl.substring(0, weburl.length()-5);
			}

			urlStr = weburl + "officeMeeting/createMeeting?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", aCoffee.getAppFrom()));
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id", aCoffee.getBaseCompanyId()));
			}

			// Both times get ":00" seconds appended, so they must arrive as date plus hours and
			// minutes.
			if (aStartTime != null){
				nameValuePairs.add(new BasicNameValuePair("start_time", aStartTime+":00"));
			}
			if (aEndTime != null){
				nameValuePairs.add(new BasicNameValuePair("end_time", aEndTime+":00"));    		
			}
			if (aRoom.getId() != null){
				nameValuePairs.add(new BasicNameValuePair("room_id", aRoom.getId()));
			}
			if (aRoom.getName() != null){
				// Room name, subject and description are URL-encoded before being wrapped in
				// pairs. Charset names are case-insensitive in Java, so "Utf-8" works the same as
				// "UTF-8".
				nameValuePairs.add(new BasicNameValuePair("room_name", URLEncoder
						.encode(aRoom.getName(), "UTF-8")));
			}
			if (aSubject != null){
				nameValuePairs.add(new BasicNameValuePair("subject", URLEncoder
						.encode(aSubject, "Utf-8")));
			}
			if (aDescription != null){
				nameValuePairs.add(new BasicNameValuePair("description", URLEncoder
						.encode(aDescription, "UTF-8")));
			}

			if (aRoom.getEmail() != null){
				nameValuePairs.add(new BasicNameValuePair("room_email", aRoom.getEmail()));
			}

			if (aCoffee.getUserName() != null){
				nameValuePairs.add(new BasicNameValuePair("username", aCoffee.getUserName()));
			}
			if (aCoffee.getPassword() != null){
				nameValuePairs.add(new BasicNameValuePair("password", aCoffee.getPassword()));
			}

			// The privacy flag maps to sensitivity Private or Normal, and one of the two is always
			// sent.
			if(aIsPrivate){
				nameValuePairs.add(new BasicNameValuePair("sensitivity", "Private"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("sensitivity", "Normal"));
			}

			// all selected contacts are sent comma separated; without any, the user is the only attendee
			if (aCoffee.getSelectedContactList() != null) {
				if (aCoffee.getSelectedContactList().size() == 0 ) {
					nameValuePairs.add(new BasicNameValuePair("required_attendees", aCoffee
							.getEmail()));
				} else {
					String required_attendees = "";
					// Contact emails are joined with commas and no trailing comma. Two contacts
					// give "a,b", and one contact gives just "a". A null contact list sends no
					// required_attendees pair at all.
					for (int i = 0; i < aCoffee.getSelectedContactList().size(); i++){
						required_attendees += ((MeetingContact) aCoffee
								.getSelectedContactList().get(i)).getEmail();

						if (i != aCoffee.getSelectedContactList().size() - 1)
							required_attendees += ",";

					}
					nameValuePairs.add(new BasicNameValuePair("required_attendees", required_attendees));
				}
			}
			if (aCoffee.getUserId_2() != null){
				nameValuePairs.add(new BasicNameValuePair("user_id", aCoffee.getUserId_2()));
			}

				return WSParser.bookMeetingRoomParsing(aCoffee, urlStr, nameValuePairs);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Lists the user's meeting appointments for the current year through the officeMeeting
	 * service, using the same user/ stripping as bookMeetingRoom. Returns null if anything throws.
	 */
	public static List<MeetingRoomBookingHistory> getAppointments(Coffee aCoffee,Context aContext){

		String urlStr = null;
		List<MeetingRoomBookingHistory> pickUpTimeList = null;
		try{
			URLEncoder.encode(PreferenceManager.getDefaultSharedPreferences(aContext)
					.getString("meeting_booking_history_sync_time", ""));

			String weburl=WSUtils.BASE_URL;

			if(weburl.endsWith("user/")){
				weburl=weburl.substring(0, weburl.length()-5);
			}

			urlStr = weburl + "officeMeeting/getAppointments?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if (aCoffee.getEmail() != null)
				nameValuePairs.add(new BasicNameValuePair("email_id", aCoffee.getEmail()));

			
			// Only the current calendar year is requested, so appointments from other years are
			// not listed.
			String year = Calendar.getInstance().get(Calendar.YEAR) + "";
			nameValuePairs.add(new BasicNameValuePair("year", year+""));


			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", aCoffee.getAppFrom()));
				
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id", aCoffee.getBaseCompanyId()));
				
			}

			return WSParser.getMeetingRoomAppointmentListingParsing(aCoffee, aContext, urlStr,
					nameValuePairs);


		}catch(Exception ex){
			ex.printStackTrace();
		}
		return pickUpTimeList;
	}

	/**
	 * Sends an attendee's answer to a meeting invitation. The user id is used both as user_id and
	 * as attendee_id. Every argument is optional: a null or empty value simply leaves out its
	 * pair. Returns null on any exception.
	 */
	public static String confirmMeetingInvitation(String aUserId, String aUserName,
			String aPassword, String aAppFor, String aBaseCompanyId,
			String aAppointmentId, String aReason, String aInvitationResponse) {

		try {

		String urlStr = null;

			String weburl=WSUtils.BASE_URL;

			if(weburl.endsWith("user/")){
				weburl=weburl.substring(0, weburl.length()-5);
			}

			urlStr = weburl + "officeMeeting/confirmMeetingInvitation?";

			List<NameValuePair> nameValuePairs = null;

			nameValuePairs = new ArrayList<NameValuePair>();

			if (aUserId != null){
				nameValuePairs.add(new BasicNameValuePair("user_id", aUserId));
				nameValuePairs.add(new BasicNameValuePair("attendee_id",
					aUserId));
			}
			if (aUserName != null){
				nameValuePairs.add(new BasicNameValuePair("username", aUserName));
			}
			if (aPassword != null){
				nameValuePairs.add(new BasicNameValuePair("password", aPassword));				   
	    	}
	    if(!TextUtils.isEmpty(aAppFor)){				    	
					nameValuePairs.add(new BasicNameValuePair("app_for",aAppFor));
			}
				    
			if(!TextUtils.isEmpty(aBaseCompanyId)){
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",aBaseCompanyId));
				}
				    
			if (aAppointmentId != null){
				nameValuePairs.add(new BasicNameValuePair("appointment_id", aAppointmentId));
			}
			
			if (aReason != null){
				// The pair names responce_comment and invitation_responce are spelled exactly as
				// the endpoint expects and must keep that spelling.
				nameValuePairs.add(new BasicNameValuePair("responce_comment", aReason));
			}

			if (aInvitationResponse != null){
				nameValuePairs.add(new BasicNameValuePair("invitation_responce", aInvitationResponse));
			}

			return WSParser.confirmMeetingInvitationParsing(urlStr, nameValuePairs);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Cancels a booked meeting by its room appointment id, with credentials and ids taken from
	 * Coffee. Returns the parser's String, or null on any exception.
	 */
	public static String cancelMeeting(Coffee aCoffee,
			final MeetingRoomBookingHistory aMeetingRoomBookingHistory,String aReasonText) {
		String urlStr = null;

		try {

			String weburl=WSUtils.BASE_URL;

			if(weburl.endsWith("user/")){
				weburl=weburl.substring(0, weburl.length()-5);
			}

			urlStr = weburl + "officeMeeting/cancelMeeting?";

			List<NameValuePair> nameValuePairs = null;

			nameValuePairs = new ArrayList<NameValuePair>();

			if (aCoffee.getUserId_2() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", aCoffee
						.getUserId_2()));
				nameValuePairs.add(new BasicNameValuePair("attendee_id", aCoffee
						.getUserId_2()));
			}

			if (aCoffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("username", aCoffee
						.getUserName()));
			}

			if (aCoffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("password", aCoffee
						.getPassword()));
			}

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for",aCoffee.getAppFrom()));
			}
					    
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",aCoffee.getBaseCompanyId()));
			}

			if (aMeetingRoomBookingHistory.getRoomAppointmentId() != null){
				nameValuePairs.add(new BasicNameValuePair("appointment_id", aMeetingRoomBookingHistory.getRoomAppointmentId()));
			}
			
			// Only the reason text is URL-encoded here, and a null reason leaves out the pair.
			if (aReasonText != null){
				nameValuePairs.add(new BasicNameValuePair("reason_text", URLEncoder
						.encode(aReasonText, "Utf-8")));
			}

			return WSParser.cancelMeetingParsing(aCoffee, urlStr, nameValuePairs);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the configuration used by the vending-machine calls below. The URL carries only
	 * app_for and base_cmp_id.
	 */
	public static AuthenticationInfo getAuthenticationInfo(final Coffee aCoffee) {

		String urlStr = WSUtils.BASE_URL + "automateConfig?";
		
		if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
			urlStr += ("&app_for=" + aCoffee.getAppFrom());
		}
		if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
			urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
		}
		
		return WSParser.getAuthenticationInfoParsing(urlStr);

	}

	/**
	 * Passes the call straight to WSParser with its URL, tenant, credentials and device id. No URL
	 * is built here.
	 */
	public static String getMachineInfoURL(String aURL, String aTenant,
			String aUserName, String aPassword, String aImei) {

		return WSParser.getMachineInfoURLParsing(aURL, aTenant, aUserName, aPassword, aImei);

	}

	/**
	 * Pass-through to WSParser. The returned array holds whatever fields getMachineInfoParsing
	 * extracts.
	 */
	public static String[] getMachineInfo(String aMachineInfoURL, String aTenant,
			String aUserName, String aPassword) {

		return WSParser.getMachineInfoParsing(aMachineInfoURL, aTenant, aUserName, aPassword);

	}

	/**
	 * Pass-through that submits a voucher amount for the device to WSParser.
	 */
	public static String submitVoucher(String aURL, String aImei,
			String aAmount, String aTenant, String aUserName,
			String aPassword) {

		return WSParser.submitVoucherParsing(aURL, aImei, aAmount, aTenant, aUserName, aPassword);

	}

	/**
	 * Pass-through that asks WSParser for the status of an operation.
	 */
	public static String getStatus(String aURL, String aOperationId,
			String aTenant, String aUserName, String aPassword) {

		return WSParser.getStatusParsing(aURL, aOperationId, aTenant, aUserName, aPassword);
	}

	/**
	 * Pass-through that asks WSParser for the paid amount of an operation as a String array.
	 */
	public static String[] getTotalPaidAmount(String aURL,
			String aOperationId, String aTenant, String aUserName,
			String aPassword) {

		return WSParser.getTotalPaidAmountParsing(aURL, aOperationId, aTenant, aUserName, aPassword);

	}

	/**
	 * Records a vending purchase on saveAutomate with the text fields URL-encoded. Returns the
	 * parsed OrderHistory, or null when encoding fails. A null text argument makes
	 * URLEncoder.encode throw, and that exception leaves this method.
	 */
	public static OrderHistory saveAutomate(Coffee aCoffee, String aAddress,
			String aDeviceName, String aStatus,	String aPrice, String aPaymentMethod, String aPaymentType, String aTransactionID
			, String  aFee, String cardSubscriptionID) {

		String urlStr = null;
		OrderHistory lastOrderHistory=null;
		try {
			aAddress = URLEncoder.encode(aAddress, "UTF-8");
			aDeviceName = URLEncoder.encode(aDeviceName, "UTF-8");
			aStatus = URLEncoder.encode(aStatus, "UTF-8");
			aPaymentMethod = URLEncoder.encode(aPaymentMethod, "UTF-8");		
			aPaymentType= URLEncoder.encode(aPaymentType, "UTF-8");
			aTransactionID= URLEncoder.encode(aTransactionID, "UTF-8");		

			String locationName=URLEncoder.encode(aCoffee.getLocation(), "UTF-8");
			urlStr=WSUtils.BASE_URL + "saveAutomate?"+"user_id="+aCoffee.getUserId_2()
					+"&vAddress="+aAddress+"&vStatus="+aStatus
					+"&price="+aPrice+"&vPaymentMethod="+aPaymentMethod
					+"&location_id="+aCoffee.getLocationId()
					+"&vDeviceName="+aDeviceName
					+"&location_name="+locationName
					+"&payment_type="+aPaymentType
					+"&vTransactionID="+aTransactionID;

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			// The card subscription id is sent only when it is non-empty, encoded like the other
			// text fields.
			if(!TextUtils.isEmpty(cardSubscriptionID)){
				cardSubscriptionID= URLEncoder.encode(cardSubscriptionID, "UTF-8");
				urlStr += ("&vSubscriptionID=" + cardSubscriptionID);
			}

			lastOrderHistory= WSParser.saveAutomateParsing(urlStr);

			return lastOrderHistory;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;


	}

	/**
	 * Confirms a vending order. Returns the parser's String, or null when encoding the order date
	 * fails.
	 */
	public static String saveAutomateConfirm(Coffee aCoffee, String orderID, String price, String vFee, String aStatus, String aOrderDate) {
		try {

			String urlStatusString = WSUtils.BASE_URL + "saveAutomateConfirm?";

			// Each optional part ends with '&', so the next part joins cleanly. With both parts
			// present the URL reads "?&app_for=a&base_cmp_id=b&order_id=...", and with neither it
			// reads "?order_id=...".
			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStatusString += ("&app_for=" + aCoffee.getAppFrom() + "&");
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStatusString += ("base_cmp_id=" + aCoffee.getBaseCompanyId()+"&");
			}

			// A null or empty order date sends "order_date=" with an empty value. Any other date
			// is URL-encoded.
			if (aOrderDate != null && !aOrderDate.equalsIgnoreCase("")) {
				urlStatusString+="order_id="+orderID+"&price="+price+"&vFee="+vFee+"&status="+aStatus+"&order_date="+URLEncoder.encode(aOrderDate, "UTF-8");
			} else {
				urlStatusString+="order_id="+orderID+"&price="+price+"&vFee="+vFee+"&status="+aStatus+"&order_date=";
			}
			return WSParser.saveAutomateConfirmParsing(urlStatusString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like saveAutomate, but posts to vendingPurchase/saveAutomate_epay and adds the operation id
	 * and order id of the payment as the first parameters.
	 */
	public static OrderHistory saveAutomateEPay(Coffee aCoffee, String aAddress,String aDeviceName, String aStatus,String aPrice, String aPaymentMethod
			, String aPaymentType, String aTransactionID,String  aFee, String cardSubscriptionID,String aOperationID,String aOrderID) {

		String urlStr = null;
		OrderHistory lastOrderHistory = null;

		try {
			aAddress = URLEncoder.encode(aAddress, "UTF-8");
			aDeviceName = URLEncoder.encode(aDeviceName, "UTF-8");
			aStatus = URLEncoder.encode(aStatus, "UTF-8");
			aPaymentMethod = URLEncoder.encode(aPaymentMethod, "UTF-8");		
			aPaymentType= URLEncoder.encode(aPaymentType, "UTF-8");
			aTransactionID= URLEncoder.encode(aTransactionID, "UTF-8");		

			String locationName=URLEncoder.encode(aCoffee.getLocation(), "UTF-8");

			// the base URL is cut before its last "u", i.e. before the user/ path
			String weburl=WSUtils.BASE_URL.substring(0,WSUtils.BASE_URL.lastIndexOf("u"));
			// The cut point is the last 'u' anywhere in the base URL, so the result leads to the
			// vendingPurchase service only when the base URL ends with the user/ segment.
			urlStr= weburl + "vendingPurchase/saveAutomate_epay?"+"vOperationId="+aOperationID+"&epayOrderId="+aOrderID
					+"&user_id="+aCoffee.getUserId_2()
					+"&vAddress="+aAddress+"&vStatus="+aStatus
					+"&price="+aPrice+"&vPaymentMethod="+aPaymentMethod
					+"&location_id="+aCoffee.getLocationId()
					+"&vDeviceName="+aDeviceName
					+"&location_name="+locationName
					+"&payment_type="+aPaymentType
					+"&vTransactionID="+aTransactionID;

			if (!TextUtils.isEmpty(aCoffee.getAppFrom())) {
				urlStr += ("&app_for=" + aCoffee.getAppFrom());
			}
			if (!TextUtils.isEmpty(aCoffee.getBaseCompanyId())) {
				urlStr += ("&base_cmp_id=" + aCoffee.getBaseCompanyId());
			}

			if(!TextUtils.isEmpty(cardSubscriptionID)){
				cardSubscriptionID= URLEncoder.encode(cardSubscriptionID, "UTF-8");
				urlStr += ("&vSubscriptionID=" + cardSubscriptionID);
			}

			lastOrderHistory= WSParser.saveAutomateParsing(urlStr);

			return lastOrderHistory;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;


	}
	/**
	 * Reports a beacon scan with user, location, area and an in-canteen flag, all passed as given.
	 * Returns the parser's String, or "" if building the URL or parsing throws.
	 */
	public static String requestForBeaconScanTrack(String userId, String locationId, String areaId, String appFor, String baseCompanyId, String isScanInCanteen) {
		
		String beaconScanTrack = "";
		
		String urlStr = "";
		
		try {

			urlStr = WSUtils.BASE_URL + "beacon_scan_track?"+"user_id="+userId
					+"&location_id="+locationId+"&area_id="+areaId
					+"&is_in_canteen="+isScanInCanteen;

			if (!TextUtils.isEmpty(appFor)) {
				urlStr += ("&app_for=" + appFor);
			}
			if (!TextUtils.isEmpty(baseCompanyId)) {
				urlStr += ("&base_cmp_id=" + baseCompanyId);
			}

			beaconScanTrack = WSParser.getBeaconScanTrackParsing(urlStr);
		
		} catch (Exception e) {
			e.printStackTrace();
			beaconScanTrack = "";
		}
		
		return beaconScanTrack;
	}

}
