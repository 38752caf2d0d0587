/*
 * Builds the requests for the canteen ordering, subscription, meeting-room and vending back ends
 * from the shared Coffee object and the method arguments. Each static method produces a URL, and
 * sometimes POST pairs or a SOAP body, then passes it to a WSParser method, which makes the call
 * and returns the parsed result. Most URLs follow one pattern: an endpoint name on
 * WSUtils.BASE_URL, the call's own query values, then an optional app_for, an optional base_cmp_id
 * and a lang_id read from Coffee. Cart and order calls turn Product objects into a JSON array,
 * URL-encode it and post it as a single input_json field. User id, location id and area selection
 * are read from Coffee as they stand, so a missing string value reaches the URL as the text
 * "null". Most methods catch their own exceptions and return null, false or an empty value.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.model.Appointments;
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

/**
 * Has no fields. Everything a request needs comes from the Coffee argument, from the default
 * shared preferences of the passed Activity, or from the parameters.
 */
public class CopenhagenTowersServer {

	/**
	 * Sends the pre-login request. params5 is appended straight after the '?', so it must already
	 * be an encoded query fragment with no leading '&'. When params5 is empty and app_for is set,
	 * the URL reads "preLoginData?&app_for=…", with an empty first pair. The parser also receives
	 * mApp, and its boolean is returned unchanged.
	 */
	public static boolean preUserData(String params5, Coffee mApp) {
		String url = WSUtils.BASE_URL + "preLoginData?";

		if (!TextUtils.isEmpty(params5)) {
			url = url + params5;
		}

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		// lang_id is always appended, even when the language getter returns null, in which case
		// the text "null" is sent.
		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bLoginData = WSParser.preUserDataParsing(url, mApp);
		return bLoginData;
	}

	/**
	 * Builds the POST pairs for the app entry call from the profile values cached in mApp. Each
	 * optional field is included only when its getter returns non-null, and most string values are
	 * URL-encoded as UTF-8 before they are wrapped in a pair. If any step throws, for example
	 * because a required value is null and reaches URLEncoder.encode, the stack trace is printed
	 * and false is returned before any request is made.
	 */
	public static boolean appEntryPoint(String vPassword, Coffee mApp,
			double[] mGps1, String loginType) {
		String appEntryPointURL = WSUtils.BASE_URL + "appEntryPoint?";

		List<NameValuePair> nameValuePairs = null;
		try {

			nameValuePairs = new ArrayList<NameValuePair>();

			// app_for and base_cmp_id are skipped when empty as well as when null. The profile
			// fields further down are checked only for null, so an empty profile value is still
			// sent as an empty pair.
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for",
						URLEncoder.encode(mApp.getAppFrom(), "UTF-8")));
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",
						URLEncoder.encode(mApp.getBaseCompanyId(), "UTF-8")));
			}

			// lang_id, login_type and device_type are always sent. A null language or a null
			// loginType makes encode throw, and the method then returns false.
			nameValuePairs.add(new BasicNameValuePair("lang_id",
					URLEncoder.encode(mApp.getAppLanguage(), "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("login_type",
					URLEncoder.encode(loginType, "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("device_type",
					URLEncoder.encode("Android", "UTF-8")));

			// app_version is sent only when the app knows its current version. iLocationId below
			// needs only a non-null location id, so an empty id is still sent.
			if (!TextUtils.isEmpty(mApp.getCurrentAppVersion())) {
				nameValuePairs.add(new BasicNameValuePair("app_version",
						URLEncoder.encode(mApp.getCurrentAppVersion(), "UTF-8")));
			}

			if (mApp.getLocationId() != null) {
				nameValuePairs.add(new BasicNameValuePair("iLocationId",
						URLEncoder.encode(mApp.getLocationId(), "UTF-8")));
			}

			// lat and long are added only when a GPS array is supplied. The array must hold at
			// least two elements, latitude at index 0 and longitude at index 1, or the indexing
			// throws and the method returns false. Both values are sent as plain decimal text
			// without URL encoding.
			if (mGps1 != null) {
				nameValuePairs
						.add(new BasicNameValuePair("lat", "" + mGps1[0]));
			}

			if (mGps1 != null) {
				nameValuePairs
						.add(new BasicNameValuePair("long", "" + mGps1[1]));
			}

			if (mApp.getCompanyName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vCompany",
						URLEncoder.encode(mApp.getCompanyName(), "UTF-8")));
			}

			if (mApp.getDepartment() != null) {
				nameValuePairs.add(new BasicNameValuePair("vDepartment",
						URLEncoder.encode(mApp.getDepartment(), "UTF-8")));
			}

			if (mApp.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("vEmail",
						URLEncoder.encode(mApp.getEmail(), "UTF-8")));
			}

			// vInitial falls back to the user name when initials are set but empty. For example,
			// initials "" with user name "abc" send vInitial=abc. When initials are null, no
			// vInitial pair is sent at all.
			if (mApp.getInitials() != null) {
				if (!TextUtils.isEmpty(mApp.getInitials())) {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(mApp.getInitials(), "UTF-8")));
				} else {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(mApp.getUserName(), "UTF-8")));
				}
			}

			if (mApp.getJobtitle() != null) {
				nameValuePairs.add(new BasicNameValuePair("vJobTitle",
						URLEncoder.encode(mApp.getJobtitle(), "UTF-8")));
			}

			if (mApp.getPhoneNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vMobile",
						URLEncoder.encode(mApp.getPhoneNumber(), "UTF-8")));
			}

			if (mApp.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vName",
						URLEncoder.encode(mApp.getName(), "UTF-8")));
			}

			if (mApp.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("vPassword", CommonUtil.getMD5((mApp.getPassword()))));
			}

			if (mApp.getSalaryNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vSalaryNumber",
						URLEncoder.encode(mApp.getSalaryNumber(), "UTF-8")));
			}

			// vToken is added on every call, without encoding and without a null check, so a
			// missing token is still sent as a pair with a null value.
			nameValuePairs.add(new BasicNameValuePair("vToken", mApp.getToken()));

			if (mApp.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vUserName",
						URLEncoder.encode(mApp.getUserName(), "UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The endpoint URL has no query string. Everything the server receives is in
		// nameValuePairs, and the parser gets mApp along with them.
		boolean bLoginData = WSParser.appEntryPointParsing(appEntryPointURL,
				nameValuePairs, mApp);
		return bLoginData;
	}

	/**
	 * Asks the sync endpoint for data changed since the stored "total_sync_time" preference and
	 * returns the parser's string. That preference is encoded with the one-argument
	 * URLEncoder.encode, which uses the platform default charset. The GPS values from
	 * CommonUtil.getGPS are read at indexes 0 and 1 with no length check.
	 */
	public static String syncData(Coffee mApp, Activity mActivity,
			boolean syncStatus) {
		String timeVal = URLEncoder.encode(PreferenceManager
				.getDefaultSharedPreferences(mActivity).getString(
						"total_sync_time", ""));

		double gps[] = CommonUtil.getGPS(mActivity);

		String resultVal = "";

		String syncDataURL = WSUtils.BASE_URL + "sync?";

		String params = "";
		params = "user_id=" + mApp.getUserId_2() + "&location_id="
				+ mApp.getLocationId() + "&lat=" + gps[0] + "&long=" + gps[1]
				+ "&sync_time=" + timeVal + "&device_type=Android";

		// A full sync (syncStatus true) clears every local table and then rebuilds params without
		// sync_time, so the server is asked for the complete data set instead of a delta. The
		// tables are cleared before the request is built and sent.
		if (syncStatus == true) {
			// Full sync: drop the local cache and request everything
			mApp.getMySQLiteHelper(mActivity).clearAllTables();

			params = "user_id=" + mApp.getUserId_2() + "&location_id="
					+ mApp.getLocationId() + "&lat=" + gps[0] + "&long="
					+ gps[1] + "&device_type=Android";
		}

		syncDataURL += params;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			syncDataURL = syncDataURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			syncDataURL = syncDataURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		// app_version is fixed at "1.1" here instead of being read from mApp. syncStatus is also
		// passed to the parser together with the URL and the Activity.
		syncDataURL = syncDataURL + "&lang_id=" + mApp.getAppLanguage() + "&app_version=1.1";

		resultVal = WSParser.syncDataParsing(mApp, syncDataURL, mActivity,
				syncStatus);

		return resultVal;
	}

	/**
	 * Logs in against the app's own accounts with a single GET URL. It returns the parser's flag,
	 * or false when building the URL throws. The raw vEmail and vPassword are handed to the parser
	 * along with the URL.
	 */
	public static boolean localLogin(String vEmail, String vPassword,
			Coffee mApp, String deviceType, String loginType) {

		boolean bLoginData = false;

		try {

			String url = WSUtils.BASE_URL +
						 "login?" +
						 "vPassword=" + CommonUtil.getMD5(vPassword) +
						 "&vToken=" + deviceType +
						 "&device_type=Android" +
						 "&login_type=" + loginType;

			// vEmail holds either an e-mail address or a user name, and CommonUtil.isValidEmail
			// decides which query key carries it. An input in valid address form is sent as
			// vEmail; a plain "abc" is sent as vUserName. Both are UTF-8 encoded.
			if (CommonUtil.isValidEmail(vEmail)) {
				url = url + "&vEmail=" + URLEncoder.encode(vEmail, "UTF-8");
			} else {
				url = url + "&vUserName=" + URLEncoder.encode(vEmail, "UTF-8");
			}

			// The optional values here are appended without encoding, unlike the identifier above.
			// They are expected to be plain tokens that are already safe in a URL.
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				url = url + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			// app_version is added only when known, and lang_id follows unconditionally, keeping
			// the usual order of trailing keys.
			if (!TextUtils.isEmpty(mApp.getCurrentAppVersion())) {
				url = url + "&app_version=" + mApp.getCurrentAppVersion();
			}

			url = url + "&lang_id=" + mApp.getAppLanguage();

			// Any exception in building the URL or parsing leaves bLoginData at its initial false.
			bLoginData = WSParser.localLoginParsing(url, vEmail, vPassword, mApp);

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return bLoginData;
	}

	/**
	 * Checks credentials against an Exchange Web Services server by sending a ResolveNames SOAP
	 * request for the user's own mailbox address. Port 443, https, and empty workstation and
	 * domain values are fixed here and passed with the body and the endpoint. The parser's success
	 * flag is returned unchanged.
	 */
	public static boolean exchangeLogin(String email, String password,
			Coffee mApp, boolean isSetEWSFromOffice365, boolean loginWithOtherCompany) {

		int port = 443;
		String protocol = "https";
		String workstation = "";
		String domain = "";
		String host = "exchange.example";
		String requestAbsoluteUrl = "https://exchange.example/EWS/Exchange.asmx";

		// A configured EWS URL replaces both host and endpoint. It is trimmed, and
		// "EWS/Exchange.asmx" is appended directly, so the stored value must end with '/':
		// "<value>/" yields "<value>/EWS/Exchange.asmx", while a value without the slash joins the
		// path onto its last segment.
		if (!TextUtils.isEmpty(mApp.getEWSUrl())) {
			String ewsUrl = mApp.getEWSUrl().trim();
			host = ewsUrl;
			requestAbsoluteUrl = ewsUrl + "EWS/Exchange.asmx";
		}

		// The user name is escaped so it can't alter the SOAP request
		String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\""
				+ true
				+ "\">"
				+ "<UnresolvedEntry>"
				+ "smtp:" + (email == null ? null : TextUtils.htmlEncode(email)) + "@company.example"
				+ "</UnresolvedEntry></ResolveNames></soap:Body></soap:Envelope>";

		// ReturnFullContactData is true, so the response should include the full contact record.
		// The entry being resolved is "smtp:" followed by the escaped name and a fixed mail
		// domain.
		boolean bExchangeLogin = WSParser.exchangeLogin(email, password, port, protocol, workstation, domain, data, host, requestAbsoluteUrl, mApp);
		return bExchangeLogin;
	}

	/**
	 * Submits a registration. params6 is appended raw after the '?', so the caller must supply an
	 * already encoded query string with no leading '&'. app_version is added only when known, and
	 * the parser gets mApp together with the URL.
	 */
	public static boolean register(String params6, Coffee mApp) {

		String url = WSUtils.BASE_URL + "registration?" + params6;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(mApp.getCurrentAppVersion())) {
			url = url + "&app_version=" + mApp.getCurrentAppVersion();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bRegister = WSParser.registerParsing(url, mApp);
		return bRegister;

	}

	/**
	 * Only lang_id is added, so the URL reads "registration_fields?&lang_id=…". No app_for or base
	 * company id is sent, and the parser works from the URL alone.
	 */
	public static List<Field> getRegistrationFields(Coffee mApp) {

		String getRegFieldsURL = WSUtils.BASE_URL + "registration_fields?";

		getRegFieldsURL = getRegFieldsURL + "&lang_id=" + mApp.getAppLanguage();

		List<Field> fieldsList = WSParser.getRegistrationFieldsParsing(getRegFieldsURL);
		return fieldsList;
	}

	/**
	 * Requests a password reset. The e-mail is encoded with the default-charset encoder, and the
	 * push token is appended as it stands, so a null token is sent as "null". The query begins
	 * "forgot?&email", with an empty first pair.
	 */
	public static boolean forgotPassword(String email, Coffee mApp) {

		String url = WSUtils.BASE_URL + "forgot?&email=" + URLEncoder.encode(email) + "&token="
				+ mApp.getToken();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bForgotPwd = WSParser.forgotPasswordParsing(url, mApp);
		return bForgotPwd;

	}

	/**
	 * Fetches the profile view for the current user id and returns it as one Profile.
	 * getProfileFieldDetails below builds exactly the same URL but parses it into a list of Field
	 * entries, so a change to one URL belongs in both.
	 */
	public static Profile getProfileDetails(Coffee mApp) {
		String profileURL = WSUtils.BASE_URL + "profile_view?iUserId="
				+ mApp.getUserId_2();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			profileURL = profileURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			profileURL = profileURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		profileURL = profileURL + "&lang_id=" + mApp.getAppLanguage();

		Profile mProfile = WSParser.getProfileDetailsParsing(profileURL);
		return mProfile;
	}

	/**
	 * Uses the same profile_view request as getProfileDetails. Only the parser differs: it also
	 * receives mApp and returns the profile as dynamic fields.
	 */
	public static List<Field> getProfileFieldDetails(Coffee mApp) {
		String profileURL = WSUtils.BASE_URL + "profile_view?iUserId="
				+ mApp.getUserId_2();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			profileURL = profileURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			profileURL = profileURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		profileURL = profileURL + "&lang_id=" + mApp.getAppLanguage();

		List<Field> profileFields = WSParser.getProfileFieldDetailsParsing(
				profileURL, mApp);
		return profileFields;
	}

	/**
	 * Saves profile edits through update_user. params2 is appended raw, so it must already be
	 * encoded and must not start with '&'. The parser gets mApp and returns the success flag.
	 */
	public static boolean saveProfile(String params2, Coffee mApp) {

		String url = WSUtils.BASE_URL + "update_user?" + params2;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bProfileSave = WSParser.saveProfileParsing(url, mApp);
		return bProfileSave;

	}

	/**
	 * Loads the menu for the current user and location. Only a success flag comes back; the parser
	 * receives mApp together with the URL.
	 */
	public static boolean getMenuDetails1(Coffee mApp) {
		String getMenuURL = WSUtils.BASE_URL + "menuList?user_id="
				+ mApp.getUserId_2() + "&location_id="
				+ mApp.getLocationId();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			getMenuURL = getMenuURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			getMenuURL = getMenuURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		getMenuURL = getMenuURL + "&lang_id=" + mApp.getAppLanguage();

		boolean bMenuResult = WSParser.getMenuDetails1Parsing(mApp, getMenuURL);
		return bMenuResult;
	}

	/**
	 * Unlike most calls here, this one bypasses WSParser. The raw response body from WSUtils.get
	 * is returned as it is, for the caller to interpret. documentId is inserted without encoding.
	 */
	public static String getDocumentData(String documentId, Coffee mApp) {
		String getDocumentURL = WSUtils.BASE_URL + "document_list?document_id="
				+ documentId;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			getDocumentURL = getDocumentURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			getDocumentURL = getDocumentURL + "&base_cmp_id="
					+ mApp.getBaseCompanyId();
		}

		getDocumentURL = getDocumentURL + "&lang_id=" + mApp.getAppLanguage();

		String responseMsgVal = WSUtils.get(getDocumentURL);
		return responseMsgVal;
	}

	/**
	 * No app_for is sent. With no base company id the URL becomes "company?&lang_id=…". With one,
	 * it becomes "company?base_cmp_id=7&lang_id=…", because base_cmp_id follows the '?' directly
	 * and only lang_id is preceded by '&'.
	 */
	public static List<Company> getCompanies(Coffee mApp) {
		String companyURL = WSUtils.BASE_URL + "company?";

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			companyURL = companyURL + "base_cmp_id=" + mApp.getBaseCompanyId();
		}

		companyURL = companyURL + "&lang_id=" + mApp.getAppLanguage();

		List<Company> companyList = WSParser.getCompaniesParsing(companyURL);
		return companyList;
	}

	/**
	 * Lists locations for the user near the device's position. Latitude and longitude stay 0.0
	 * when no Activity is passed or getGPS returns fewer than two values, so the request is still
	 * built without a position fix. A missing user id is sent as an empty value instead of "null".
	 */
	public static List<Location> getLocations(Coffee mApp, Activity mActivity) {
		double lat = 0.0;
		double lng = 0.0;

		if (mActivity != null) {
			double[] mGps = CommonUtil.getGPS(mActivity);
			if (mGps.length >= 2) {
				lat = mGps[0];
				lng = mGps[1];
			}
		}

		// No app_for or base_cmp_id is added to this URL; only user, coordinates and lang_id are
		// sent.
		String locationURL = WSUtils.BASE_URL + "location_list?user_id="
				+ (TextUtils.isEmpty(mApp.getUserId_2()) ? "" : mApp.getUserId_2()) + "&lat="
				+ lat + "&long=" + lng;

		locationURL = locationURL + "&lang_id=" + mApp.getAppLanguage();

		List<Location> locationList = WSParser.getLocationsParsing(mApp,
				mActivity, locationURL);
		return locationList;
	}

	/**
	 * Tells the server which location id the current user has chosen. The parser gets only the URL
	 * and returns whether the update succeeded.
	 */
	public static boolean updateLocation(Coffee mApp) {

		String url = WSUtils.BASE_URL + "location_update?user_id="
				+ mApp.getUserId_2() + "&location_id=" + mApp.getLocationId();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bUpdateLoc = WSParser.updateLocationParsing(url);
		return bUpdateLoc;
	}

	/**
	 * Requests the category list for one area at the current location, always with an empty
	 * keyword. The "category_sync_time" preference is UTF-8 encoded so the reply can be limited to
	 * changes since then. All trailing keys are appended inside the try, so if the encoding ever
	 * threw, the URL would lack sync_time, app_for, base_cmp_id and lang_id.
	 */
	public static List<Category> getCategories(String areaId, Coffee mApp,
			Activity mActivity) {
		String categoriesURL = WSUtils.BASE_URL + "categories?area_id="
				+ areaId + "&keyword=&location_id=" + mApp.getLocationId();

		try {
			String timeVal = "";

			timeVal = PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString("category_sync_time", "");

			timeVal = URLEncoder.encode(timeVal, "UTF-8");
			categoriesURL = categoriesURL + "&sync_time=" + timeVal;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				categoriesURL = categoriesURL + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				categoriesURL = categoriesURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			categoriesURL = categoriesURL + "&lang_id=" + mApp.getAppLanguage();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The parser gets the area id and the Activity along with the URL and returns the list
		// directly.
		List<Category> categoryList = WSParser.getCategoriesParsing(areaId,
				categoriesURL, mApp, mActivity);
		return categoryList;
	}
	
	/**
	 * Builds exactly the same URL as getCategories. Only the parser differs: it returns a status
	 * string instead of the category list, so the two URL builders must be changed together.
	 */
	public static String getCategoriesResumeStatus(String areaId, Coffee mApp,
			Activity mActivity) {
		String categoriesURL = WSUtils.BASE_URL + "categories?area_id="
				+ areaId + "&keyword=&location_id=" + mApp.getLocationId();

		try {
			String timeVal = "";

			timeVal = PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString("category_sync_time", "");

			timeVal = URLEncoder.encode(timeVal, "UTF-8");
			categoriesURL = categoriesURL + "&sync_time=" + timeVal;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				categoriesURL = categoriesURL + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				categoriesURL = categoriesURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			categoriesURL = categoriesURL + "&lang_id=" + mApp.getAppLanguage();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String result = WSParser.getCategoriesResumeStatusParsing(mApp,
				mActivity, categoriesURL, areaId);
		return result;
	}

	/**
	 * Lists the current user's favourite products at the current location. The parser also
	 * receives mApp and the Activity.
	 */
	public static List<Product> getFavorites(Coffee mApp, Activity mActivity) {
		String favoriteURL = WSUtils.BASE_URL + "favorite?user_id="
				+ mApp.getUserId_2() + "&location_id="
				+ mApp.getLocationId();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			favoriteURL = favoriteURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			favoriteURL = favoriteURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		favoriteURL = favoriteURL + "&lang_id=" + mApp.getAppLanguage();

		List<Product> productList = WSParser.getFavoritesParsing(mApp,
				mActivity, favoriteURL);
		return productList;
	}

	/**
	 * isAdd selects the type value: true sends "Add", false sends "Remove". productId and
	 * selectedOptions are inserted unencoded, so they must already be safe in a URL.
	 */
	public static boolean addRemoveFavorites(String productId,
			String selectedOptions, boolean isAdd, Coffee mApp) {
		String type = "";

		if (isAdd) {
			type = "Add";
		} else {
			type = "Remove";
		}

		String url = WSUtils.BASE_URL + "favoriteStatus?type=" + type
				+ "&product_id=" + productId + "&user_id="
				+ mApp.getUserId_2() + "&option_id=" + selectedOptions;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		// The parser gets mApp as well as the URL and returns whether the favourite change was
		// accepted.
		boolean bFavoriteList = WSParser.addRemoveFavoritesParsing(url, mApp);
		return bFavoriteList;
	}

	/**
	 * Requests the product listing for a category and area at the current location, always with
	 * sort_type=high. The "product_listing_sync_time" preference limits the reply to changes since
	 * that time. searchKeyWord must not be null, because the UTF-8 encode would throw a
	 * NullPointerException that the UnsupportedEncodingException catch does not handle.
	 */
	public static List<Product> getProducts(Coffee mApp, String categoryId,
			String areaId, String searchKeyWord, Activity mActivity) {
		String productListingURL = WSUtils.BASE_URL
				+ "product_listing?location_id="
				+ mApp.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mApp.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";

		try {
			String timeVal = "";

			timeVal = PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString("product_listing_sync_time", "");

			// The keyword is encoded so that spaces and symbols typed in search cannot break the
			// query. An empty keyword stays empty and asks for the whole category.
			searchKeyWord = URLEncoder.encode(searchKeyWord, "UTF-8");
			timeVal = URLEncoder.encode(timeVal, "UTF-8");

			productListingURL = productListingURL + "&keyword="
					+ searchKeyWord + "&sync_time=" + timeVal + "&device_type=Android";
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				productListingURL = productListingURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				productListingURL = productListingURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			Log.e("Product listing called",
					"getProducts method from product listing");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// lang_id is appended after the try block, so it is present even if the encoding step
		// inside fails.
		productListingURL = productListingURL + "&lang_id="
				+ mApp.getAppLanguage();

		List<Product> productList = WSParser.getProductsParsing(mApp,
				productListingURL, mActivity);
		return productList;
	}

	/**
	 * Builds the same URL as getProducts, including sync time and keyword. Only the parser
	 * differs: it returns a status string instead of the list, so both builders must stay in step.
	 */
	public static String getProductsResumeStatus(Coffee mApp, String categoryId,
			String areaId, String searchKeyWord, Activity mActivity) {
		String productListingURL = WSUtils.BASE_URL
				+ "product_listing?location_id="
				+ mApp.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mApp.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";

		try {
			String timeVal = "";

			timeVal = PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString("product_listing_sync_time", "");

			searchKeyWord = URLEncoder.encode(searchKeyWord, "UTF-8");
			timeVal = URLEncoder.encode(timeVal, "UTF-8");

			productListingURL = productListingURL + "&keyword="
					+ searchKeyWord + "&sync_time=" + timeVal + "&device_type=Android";
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				productListingURL = productListingURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				productListingURL = productListingURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			Log.e("Product listing called",
					"getProductsResumeStatus method from product listing");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		productListingURL = productListingURL + "&lang_id="
				+ mApp.getAppLanguage();

		String result = WSParser.getProductsResumeStatusParsing(mApp,
				mActivity, productListingURL);
		return result;
	}

	/**
	 * Uses the same base query as getProducts and returns the string from
	 * getRefreshedProductParsing. searchKeyWord must be non-null for the encode to succeed.
	 */
	public static String getRefreshedProduct(Coffee mApp, String categoryId,
			String areaId, String searchKeyWord, Activity mActivity) {
		String productListingURL = WSUtils.BASE_URL
				+ "product_listing?location_id="
				+ mApp.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mApp.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";

		try {
			PreferenceManager.getDefaultSharedPreferences(mActivity)
					.getString("product_listing_sync_time", "");

			searchKeyWord = URLEncoder.encode(searchKeyWord, "UTF-8");

			// No sync time: always fetch the full, current product list
			productListingURL = productListingURL + "&keyword="
					+ searchKeyWord + "&device_type=Android";
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				productListingURL = productListingURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				productListingURL = productListingURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		productListingURL = productListingURL + "&lang_id="
				+ mApp.getAppLanguage();

		String result = WSParser.getRefreshedProductParsing(mApp, mActivity,
				productListingURL);
		return result;
	}

	/**
	 * Asks the listing endpoint for one product by adding product_id. The keyword is sent empty
	 * and no sync time is included. The parser returns a single Product.
	 */
	public static Product getProduct(Coffee mApp, String categoryId,
			String areaId, String productId, String searchKeyWord,Activity mActivity) {
		String productListingURL = WSUtils.BASE_URL + "product_listing?logged_user_id="
				+ mApp.getUserId_2() + "&sort_type=high&location_id=" + mApp.getLocationId()
				+ "&area_id=" + areaId + "&product_category_id=" + categoryId
				+ "&product_id=" + productId + "&keyword=&device_type=Android";

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			productListingURL = productListingURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			productListingURL = productListingURL + "&base_cmp_id="
					+ mApp.getBaseCompanyId();
		}

		productListingURL = productListingURL + "&lang_id=" + mApp.getAppLanguage();

		Log.e("Product listing called", "getProduct method from product detail");
		Product mProduct = WSParser.getProductParsing(mApp,mActivity,productListingURL);
		return mProduct;
	}

	/**
	 * Lists pick-up times for the current location and selected area.
	 */
	public static List<PickUpTime> getPickUpTimes(Coffee mApp, Activity mActivity) {
		String pickUpTimeURL = "";
		String areaId = "";
		
		// The area id is taken from the selected area only when the area list exists, the index is
		// not -1 and the index lies inside the list; otherwise area_id is sent empty. With three
		// areas and a current number of 3, the bounds test fails and the request goes out with an
		// empty area instead of throwing.
		if (mApp.getAreas() != null
				&& mApp.getCurrentAreaNumber() != -1
				&& mApp.getAreas().size() > mApp.getCurrentAreaNumber())
			areaId = mApp.getAreas().get(mApp.getCurrentAreaNumber()).getId();

		pickUpTimeURL = WSUtils.BASE_URL + "pickuptime?location_id="
				+ mApp.getLocationId() + "&area_id=" + areaId;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			pickUpTimeURL = pickUpTimeURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			pickUpTimeURL = pickUpTimeURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		pickUpTimeURL = pickUpTimeURL + "&lang_id=" + mApp.getAppLanguage();

		List<PickUpTime> timeList = WSParser.getPickUpTimesParsing(mApp,
				mActivity, pickUpTimeURL);
		return timeList;
	}

	/**
	 * Lists payment methods for the given location. The user id is optional and added only when
	 * non-empty; locationId comes from the argument, not from mApp.
	 */
	public static List<PaymentMethod> getPaymentMethods(String locationId,
			Coffee mApp, Activity mActivity, String userId) {
		String paymentURL = WSUtils.BASE_URL + "payment_methods?location_id="
				+ locationId;

		if (!TextUtils.isEmpty(userId)) {
			paymentURL = paymentURL + "&user_id=" + userId;
		}

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			paymentURL = paymentURL + "&app_for=" + mApp.getAppFrom();
            // user_type is set only when app_for is set: "other" in any letter case gives Manual,
            // and any other value gives Exchange. With no app_for, neither key is sent.
            if (mApp.getAppFrom().equalsIgnoreCase("other")) {
                paymentURL = paymentURL +"&user_type=Manual";
            } else
            {
                paymentURL = paymentURL+"&user_type=Exchange";
            }
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			paymentURL = paymentURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		paymentURL = paymentURL + "&lang_id=" + mApp.getAppLanguage();

		List<PaymentMethod> paymentList = WSParser.getPaymentMethodsParsing(
				mApp, mActivity, paymentURL);

		return paymentList;
	}

	/**
	 * Removes a stored card. whichCard is sent as the subscription value, and only the URL goes to
	 * the parser, which returns the success flag.
	 */
	public static boolean deleteCreditCard(Coffee mApp, String whichCard) {

		String url = WSUtils.BASE_URL + "removeCreditCard?user_id="
				+ mApp.getUserId_2() + "&subscription=" + whichCard;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bDeleteCard = WSParser.deleteCreditCardParsing(url);
		return bDeleteCard;

	}

	/**
	 * Lists the user's booked appointments from the meeting service, not the user endpoint.
	 */
	public static List<Appointments> getMyAppointments(Coffee mApp,
			Activity mActivity) {

		String url = "";

		if (WSUtils.BASE_URL.endsWith("user/")){
			url = WSUtils.BASE_URL.substring(0, WSUtils.BASE_URL.length() - 5);
		}
		
		url = url + "officeMeeting/myAppointments?";
		
		// Meeting calls go to a fixed meeting server
		url = "https://203.0.113.10/mobile/apps/index.php/officeMeeting14/myAppointments?";
		// The host prefix can be redirected at run time through the nif.meeting.server system
		// property. When the property is unset, the default prefix stays unchanged.
		url = url.replace("https://203.0.113.10/", System.getProperty("nif.meeting.server", "https://203.0.113.10/"));

		try {
			// from_date is the app's sync time turned into text and UTF-8 encoded; a null sync
			// time would be sent as the encoded word "null".
			String dateStr = "" + mApp.getSyncTime();
			url = url + "from_date=" + URLEncoder.encode(dateStr+"", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// user_id is added only when known, but location_id and lang_id follow unconditionally.
		if(!TextUtils.isEmpty(mApp.getUserId_2())){
			url = url + "&user_id=" + mApp.getUserId_2();
		}

		// year comes from a Calendar built with Locale.ENGLISH, so it is the current calendar year
		// in the device's default time zone.
		url = url + "&location_id=" + mApp.getLocationId() + "&lang_id="
				+ mApp.getAppLanguage() + "&year="
			+ Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR);

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {

			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			
			// email_id is added only when a base company id exists. For base company "2" (any
			// case) it is the EWS user name plus a fixed mail domain; otherwise it is the user's
			// stored e-mail. Both use the default-charset encoder.
			if (mApp.getBaseCompanyId().equalsIgnoreCase("2")) {
				url = url + "&email_id=" + URLEncoder.encode(mApp.getEwsUsername() + "@company.example");
			}
			else
			{
				url = url + "&email_id=" + URLEncoder.encode(mApp.getEmail());
			}
		}

		// The parser receives mApp, the full URL and the Activity, and returns the appointment
		// list.
		List<Appointments> appointmentList = WSParser.getMyAppointmentsParsing(
				mApp, url, mActivity);

		return appointmentList;
	}

	/**
	 * Reserves stock for one product before it is ordered. The product is written as one JSON
	 * object inside {"products":[...]} inside an outer array; the text is serialised, URL-encoded
	 * and posted as input_json, while is_freeze=Yes and the ids go in the query string. It returns
	 * the parser's product list, or null if anything throws, including a price that is not a
	 * number.
	 */
	public static List<Product> freezeStock(String userId, Coffee mApp,
			Product selectedProduct, int quantity) {

		List<Product> allProductsList = null;

		try {
			JSONArray mainArray = new JSONArray();
			JSONObject obj = new JSONObject();

			JSONArray dataArray = new JSONArray();
			JSONObject product = new JSONObject();
			
			// To change the Total prices to show with 2 decimals
			String totalProductAmountString = getTotalPrice(selectedProduct);
			if (!TextUtils.isEmpty(totalProductAmountString)){
				selectedProduct.setTotalPrice(totalProductAmountString);
			}
			
			Double totalProductAmount = Double.parseDouble(selectedProduct.getTotalPrice());
			
			// totalProductAmount comes from getTotalPrice, which multiplies by the product's own
			// order count. The quantity key further down carries the quantity argument instead.
			product.put("totalProductAmount", totalProductAmountString);
			
			
			String totalVatAmount = CommonUtil.getAmountForPercentage(selectedProduct.getTotalPrice(), selectedProduct.getVatPercentage());
			if (!TextUtils.isEmpty(totalVatAmount)){
				Double oa =  Double.parseDouble(totalVatAmount);
				 Double.valueOf(totalProductAmount + oa);
			}
			
			// Only one product is sent, so the order total is the same string as that product's
			// total.
			product.put("totalOrderAmount", totalProductAmountString);
			
			product.put("product_tag", selectedProduct.getProductTag());
			
			product.put("vSelectedOptions_ids", selectedProduct.getSelectedOptions());
			
			product.put("area_id", selectedProduct.getAreaId());
			
			product.put("product_id", selectedProduct.getId());
			
			product.put("dtDeliveryDate", selectedProduct.getDeliveryDate());
			
			product.put("expire_time", selectedProduct.getExpireDateString());
			
			product.put("delivery_time", selectedProduct.getDeliveryDateString());
			
			product.put("vSelectedOptions_names", selectedProduct.getSelectedOptionNames());
			
			product.put("image_url", selectedProduct.getImageURL());
			
			product.put("Is_Branded", selectedProduct.getIsBranded());
			
			product.put("quantity", quantity);
			
			product.put("vSelectedOptions_prices", selectedProduct.getSelectedOptionsPrices());
			
			product.put("product_name", selectedProduct.getName());
			
			product.put("location_id", mApp.getLocationId());
			
			product.put("price", selectedProduct.getPrice());
			
			product.put("category_name", selectedProduct.getCategoryName());
			
			product.put("category_id", selectedProduct.getCategoryId());
			
			product.put("area_name", selectedProduct.getAreaName());
			
			product.put("description", selectedProduct.getDescription());
			
			product.put("product_label", selectedProduct.getProductLable());
			
			// Boolean flags are sent as "Yes"/"No" strings, the same convention the server uses
			// for the category type flags read below.
			product.put("is_fav", selectedProduct.isFavorite() ? "Yes" : "No");
			
			product.put("isDeliverable", selectedProduct.isDeliverable() ? "Yes" : "No");
			
			product.put("vat_on_product", selectedProduct.getVatPercentage());
			
			String shiftOpeningTime = "",shiftClosingTime = "";
			
			String categoryLunchType = "",categoryBreakfastType = "",categoryTakeAwayType = "";
			
			if (!TextUtils.isEmpty(selectedProduct.getIsBreakfastCategoryType())){
				categoryBreakfastType = selectedProduct.getIsBreakfastCategoryType();
			}
			
			if (!TextUtils.isEmpty(selectedProduct.getIsLunchCategoryType())){
				categoryLunchType = selectedProduct.getIsLunchCategoryType();
			}
			
			if (!TextUtils.isEmpty(selectedProduct.getIsTakeAwayCategoryType())){
				categoryTakeAwayType = selectedProduct.getIsTakeAwayCategoryType();
			}
			
			// Chooses the serving window from the category flags, each compared with "Yes"
			// ignoring case, with later flags overriding earlier ones. Breakfast alone gives the
			// breakfast open and close times. Breakfast plus lunch keeps the breakfast opening and
			// takes the lunch closing. Take-away closes at the take-away time but opens at the
			// earliest flagged meal, so lunch plus take-away opens at the lunch opening time. With
			// no flag, both times stay empty.
			if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
				shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
				shiftClosingTime = mApp.getCategoryBreakfastClosingTime();
			}
			
			if (categoryLunchType.equalsIgnoreCase("Yes")) {
				
				if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
					shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
				} else {
					shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
				}
				
				shiftClosingTime = mApp.getCategoryLunchClosingTime();
			}
			
			if (categoryTakeAwayType.equalsIgnoreCase("Yes")) {
				
				if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
					shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
				} else if (categoryLunchType.equalsIgnoreCase("Yes")) {
					shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
				} else
				{
					shiftOpeningTime = mApp.getCategoryTakeAwayOpeningTime();
				}
				
				shiftClosingTime = mApp.getCategoryTakeAwayClosingTime();
			}
			
			product.put("shift_opening_time", shiftOpeningTime);
			product.put("shift_close_time", shiftClosingTime);
			// The payment flags are turned into strings through concatenation, so a null getter
			// result is sent as the text "null".
			product.put("user_product_payment_eDepartmentPaymentAllow", ""
					+ selectedProduct.getDepartmentPaymentAllowed());
			product.put("user_product_payment_eCreditCard", ""
					+ selectedProduct.getCreditCardPaymentAllowed());
			// The nesting is array, then object, then products array, then product, i.e.
			// [{"products":[{...}]}]; the server receives that shape URL-encoded.
			dataArray.put(product);
			obj.put("products", dataArray);
			mainArray.put(obj);

			String url = mainArray.toString();

			Log.e("freezeTheStock inputs: ", url);

			// The JSON text is URL-encoded here, before it is wrapped in the input_json pair.
			url = URLEncoder.encode(url, "UTF-8");

			String getFreezeStockURL = WSUtils.BASE_URL
					+ "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				getFreezeStockURL = getFreezeStockURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				getFreezeStockURL = getFreezeStockURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			// user_id comes from the argument here, while the multi-product freeze calls read it
			// from mApp. An empty userId leaves the key out.
			if (!TextUtils.isEmpty(userId)) {
				getFreezeStockURL = getFreezeStockURL + "&user_id=" + userId;
			}

			getFreezeStockURL = getFreezeStockURL + "&lang_id="
					+ mApp.getAppLanguage();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json", url));

			allProductsList = WSParser.freezeStockParsing(mApp,
					getFreezeStockURL, nameValuePairs);
			
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		return allProductsList;
	}

	/**
	 * Reserves stock for a whole offline cart in one request. Only products whose offline cart
	 * count is above zero are serialised, and both quantity and totalProductAmount use that count.
	 * The order object also carries location_id, the passed orderTotalAmount and, when an area is
	 * selected, its id and name.
	 */
	public static List<Product> freezeOfflineStock(Coffee mApp,List<Product> productsList,String orderTotalAmount) {

		Log.e("freezeOfflineStock", "freezeOfflineStock: " + orderTotalAmount + "");
		
		List<Product> allProductsList = null;

		try {
			JSONArray mainArray = new JSONArray();
			JSONObject obj = new JSONObject();

			// Area details go on the order object only when an area is selected (index above -1).
			// An index beyond the area list throws, and the outer catch turns that into a null
			// result.
			if (!TextUtils.isEmpty(mApp.getCurrentAreaNumber() + "")
					&& mApp.getCurrentAreaNumber() > -1) {
				Area selectedArea = mApp.getAreas().get(
						mApp.getCurrentAreaNumber());
				if (selectedArea != null) {
					obj.put("area_id", selectedArea.getId());
					obj.put("area_name", selectedArea.getName());
				}
			}

			JSONArray dataArray = new JSONArray();
			
			for (int i = 0; i < productsList.size(); i++) {
				Product selectedProduct = productsList.get(i);

				// For example, a cart of three products with counts 2, 0 and 1 sends two product
				// objects. A list with every count at zero still sends an order with an empty
				// products array.
				if (selectedProduct.getOfflineCartCount() > 0) {

					JSONObject product = new JSONObject();
					
					product.put("image_url", selectedProduct.getImageURL());

					product.put("product_tag", selectedProduct.getProductTag());

					product.put("maxOrder", selectedProduct.getMaxOrder());

					product.put("category_name",
							selectedProduct.getCategoryName());

					product.put("pickupDateTime",
							selectedProduct.getPickUpTimeDate());

					product.put("product_label",
							selectedProduct.getProductLable());

					product.put("vSelectedOptions_names",
							selectedProduct.getSelectedOptionNames());

					// expire_time is always blank in the cart payloads, unlike freezeStock, which
					// sends the product's expiry string.
					product.put("expire_time", "");

					product.put("product_name", selectedProduct.getName());

					product.put("location_id", mApp.getLocationId());

					product.put("vSelectedOptions_prices",
							selectedProduct.getSelectedOptionsPrices());

					// A null delivery string is sent as an empty delivery_time, so the key is
					// always present.
					if (selectedProduct.getDeliveryDateString() != null) {
						product.put("delivery_time",
								selectedProduct.getDeliveryDateString());
					} else {
						product.put("delivery_time", "");
					}

					// To change the Total prices to show with 2 decimals
					String totalProductAmountString = getTotalPrice(selectedProduct, selectedProduct.getOfflineCartCount());
					// getTotalPrice is given the offline count explicitly. For example, price
					// "20", options "5" and count 2 give "50.00". The product's stored total price
					// is overwritten with that value as a side effect.
					if (!TextUtils.isEmpty(totalProductAmountString)) {
						selectedProduct.setTotalPrice(totalProductAmountString);
					}

					product.put("totalProductAmount", totalProductAmountString);

					product.put("quantity", selectedProduct.getOfflineCartCount());

					product.put("product_id", selectedProduct.getId());

					product.put("area_name", selectedProduct.getAreaName());

					product.put("dtDeliveryDate", selectedProduct.getDeliveryDate());

					product.put("Is_Branded", selectedProduct.getIsBranded());

					// is_fixed_delivery_time is "Yes" only for a non-null, non-empty delivery
					// string; null and "" both give "No".
					if (selectedProduct.getDeliveryDateString() != null
							&& !selectedProduct.getDeliveryDateString()
									.equalsIgnoreCase("")) {
						product.put("is_fixed_delivery_time", "Yes");
					} else {
						product.put("is_fixed_delivery_time", "No");
					}

					product.put("vSelectedOptions_ids",
							selectedProduct.getSelectedOptions());

					product.put("area_id", selectedProduct.getAreaId());

					product.put("category_id", selectedProduct.getCategoryId());

					product.put("price", selectedProduct.getPrice());

					product.put("description", selectedProduct.getDescription());

					product.put("is_fav",
							selectedProduct.isFavorite() ? "Yes" : "No");
							
					product.put("isDeliverable",
							selectedProduct.isDeliverable() ? "Yes" : "No");
							
					product.put("vat_on_product", selectedProduct.getVatPercentage());
					
					String shiftOpeningTime = "",shiftClosingTime = "";
					
					String categoryLunchType = "",categoryBreakfastType = "",categoryTakeAwayType = "";
					
					if (!TextUtils.isEmpty(selectedProduct.getIsBreakfastCategoryType())){
						categoryBreakfastType = selectedProduct.getIsBreakfastCategoryType();
					}
					
					if (!TextUtils.isEmpty(selectedProduct.getIsLunchCategoryType())){
						categoryLunchType = selectedProduct.getIsLunchCategoryType();
					}
					
					if (!TextUtils.isEmpty(selectedProduct.getIsTakeAwayCategoryType())){
						categoryTakeAwayType = selectedProduct.getIsTakeAwayCategoryType();
					}
					
					if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
						shiftClosingTime = mApp.getCategoryBreakfastClosingTime();
					}
					
					if (categoryLunchType.equalsIgnoreCase("Yes")) {
						
						if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
							shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
						} else {
							shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
						}
						
						shiftClosingTime = mApp.getCategoryLunchClosingTime();
					}
					
					if (categoryTakeAwayType.equalsIgnoreCase("Yes")) {
						
						if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
							shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
						} else if (categoryLunchType.equalsIgnoreCase("Yes")) {
							shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
						} else
						{
							shiftOpeningTime = mApp.getCategoryTakeAwayOpeningTime();
						}
						
						shiftClosingTime = mApp.getCategoryTakeAwayClosingTime();						
					}
					
					product.put("shift_opening_time", shiftOpeningTime);
					
					product.put("shift_close_time", shiftClosingTime);
					
					// Slot times are sent only when a shift window was found. With no window both
					// slots are blank; otherwise each slot key is added only if the product has
					// that slot, so a key can be missing.
					if (TextUtils.isEmpty(shiftOpeningTime) && 
							TextUtils.isEmpty(shiftClosingTime)) {
						product.put("slotOpening", "");
						product.put("slotClosing", "");
					} else {						
						if (selectedProduct.getOpeningSlot() != null) {
							product.put("slotOpening",selectedProduct.getOpeningSlot());
						}
						
						if (selectedProduct.getClosingSlot() != null) {
							product.put("slotClosing",selectedProduct.getClosingSlot());
						}
					}
					
					// The payment permission flags let the server check which payment types may be
					// used for this product.
					product.put("user_product_payment_eDepartmentPaymentAllow", ""
							+ selectedProduct.getDepartmentPaymentAllowed());
					product.put("user_product_payment_eCreditCard", ""
							+ selectedProduct.getCreditCardPaymentAllowed());
					
					dataArray.put(product);
				}
			}

			// products, location_id and totalOrderAmount sit on the order object next to the
			// optional area fields. totalOrderAmount is the caller's string, not a sum of the
			// product totals.
			obj.put("products", dataArray);
			
			obj.put("location_id", mApp.getLocationId());
			obj.put("totalOrderAmount", orderTotalAmount);
			
			mainArray.put(obj);

			String url = mainArray.toString();

			Log.e("freezeTheStock inputs: ", url);

			url = URLEncoder.encode(url, "UTF-8");

			String getFreezeStockURL = WSUtils.BASE_URL
					+ "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				getFreezeStockURL = getFreezeStockURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				getFreezeStockURL = getFreezeStockURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			// user_id comes from mApp here and is left out when empty.
			if (!TextUtils.isEmpty(mApp.getUserId_2())) {
				getFreezeStockURL = getFreezeStockURL + "&user_id="
						+ mApp.getUserId_2();
			}

			getFreezeStockURL = getFreezeStockURL + "&lang_id="
					+ mApp.getAppLanguage();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json", url));

			// The same freeze parser as freezeStock is used, so the reply comes back in the same
			// product list form.
			allProductsList = WSParser.freezeStockParsing(mApp,
					getFreezeStockURL, nameValuePairs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return allProductsList;
	}

	/**
	 * Sends the same payload as freezeOfflineStock, with is_freeze=Yes, but for every product in
	 * the list. Quantity and totals come from each product's order count instead of the offline
	 * count, and no product is skipped.
	 */
	public static List<Product> freezeMultipleStock(Coffee mApp,List<Product> productsList,String orderTotalAmount) {

		List<Product> allProductsList = null;

		try {
			JSONArray mainArray = new JSONArray();
			JSONObject obj = new JSONObject();

			// The selected area is applied at order level under the same rule as in the offline
			// cart: index above -1, with an out-of-range index ending in a null result.
			if (!TextUtils.isEmpty(mApp.getCurrentAreaNumber() + "")
					&& mApp.getCurrentAreaNumber() > -1) {
				Area selectedArea = mApp.getAreas().get(
						mApp.getCurrentAreaNumber());
				if (selectedArea != null) {
					obj.put("area_id", selectedArea.getId());
					obj.put("area_name", selectedArea.getName());
				}
			}

			JSONArray dataArray = new JSONArray();
			
			for (int i = 0; i < productsList.size(); i++) {
				Product selectedProduct = productsList.get(i);

				JSONObject product = new JSONObject();

				product.put("image_url", selectedProduct.getImageURL());

				product.put("product_tag", selectedProduct.getProductTag());

				product.put("maxOrder", selectedProduct.getMaxOrder());

				product.put("category_name",
						selectedProduct.getCategoryName());

				product.put("pickupDateTime",
						selectedProduct.getPickUpTimeDate());

				product.put("product_label",
						selectedProduct.getProductLable());

				product.put("vSelectedOptions_names",
						selectedProduct.getSelectedOptionNames());

				product.put("expire_time", "");

				product.put("product_name", selectedProduct.getName());

				product.put("location_id", mApp.getLocationId());

				product.put("vSelectedOptions_prices",
						selectedProduct.getSelectedOptionsPrices());

				if (selectedProduct.getDeliveryDateString() != null) {
					product.put("delivery_time",
							selectedProduct.getDeliveryDateString());
				} else {
					product.put("delivery_time", "");
				}

				// To change the Total prices to show with 2 decimals
				String totalProductAmountString = getTotalPrice(selectedProduct);
				// The one-argument getTotalPrice uses getOrderCount. For example, price "12.5"
				// with no options and an order count of 2 gives "25.00".
				if (!TextUtils.isEmpty(totalProductAmountString)) {
					selectedProduct.setTotalPrice(totalProductAmountString);
				}

				product.put("totalProductAmount", totalProductAmountString);

				// quantity is the order count, the same count used for the total just computed.
				product.put("quantity", selectedProduct.getOrderCount());

				product.put("product_id", selectedProduct.getId());

				product.put("area_name", selectedProduct.getAreaName());

				product.put("dtDeliveryDate", selectedProduct.getDeliveryDate());

				product.put("Is_Branded", selectedProduct.getIsBranded());

				if (selectedProduct.getDeliveryDateString() != null
						&& !selectedProduct.getDeliveryDateString()
								.equalsIgnoreCase("")) {
					product.put("is_fixed_delivery_time", "Yes");
				} else {
					product.put("is_fixed_delivery_time", "No");
				}

				product.put("vSelectedOptions_ids",
						selectedProduct.getSelectedOptions());

				product.put("area_id", selectedProduct.getAreaId());

				product.put("category_id", selectedProduct.getCategoryId());

				product.put("price", selectedProduct.getPrice());

				product.put("description", selectedProduct.getDescription());

				product.put("is_fav",
						selectedProduct.isFavorite() ? "Yes" : "No");
						
				product.put("isDeliverable",
						selectedProduct.isDeliverable() ? "Yes" : "No");
						
				product.put("vat_on_product", selectedProduct.getVatPercentage());
				
				String shiftOpeningTime = "",shiftClosingTime = "";
				
				String categoryLunchType = "",categoryBreakfastType = "",categoryTakeAwayType = "";
				
				if (!TextUtils.isEmpty(selectedProduct.getIsBreakfastCategoryType())){
					categoryBreakfastType = selectedProduct.getIsBreakfastCategoryType();
				}
				
				if (!TextUtils.isEmpty(selectedProduct.getIsLunchCategoryType())){
					categoryLunchType = selectedProduct.getIsLunchCategoryType();
				}
				
				if (!TextUtils.isEmpty(selectedProduct.getIsTakeAwayCategoryType())){
					categoryTakeAwayType = selectedProduct.getIsTakeAwayCategoryType();
				}
				
				if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
					shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					shiftClosingTime = mApp.getCategoryBreakfastClosingTime();
				}
				
				if (categoryLunchType.equalsIgnoreCase("Yes")) {
					
					if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					} else {
						shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
					}
					
					shiftClosingTime = mApp.getCategoryLunchClosingTime();
				}
				
				if (categoryTakeAwayType.equalsIgnoreCase("Yes")) {
					
					if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					} else if (categoryLunchType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
					} else
					{
						shiftOpeningTime = mApp.getCategoryTakeAwayOpeningTime();
					}
					
					shiftClosingTime = mApp.getCategoryTakeAwayClosingTime();						
				}
				
				product.put("shift_opening_time", shiftOpeningTime);
				
				product.put("shift_close_time", shiftClosingTime);
				
				if (TextUtils.isEmpty(shiftOpeningTime) && 
						TextUtils.isEmpty(shiftClosingTime)) {
					product.put("slotOpening", "");
					product.put("slotClosing", "");
				} else {						
					if (selectedProduct.getOpeningSlot() != null) {
						product.put("slotOpening",selectedProduct.getOpeningSlot());
					}
					
					if (selectedProduct.getClosingSlot() != null) {
						product.put("slotClosing",selectedProduct.getClosingSlot());
					}
				}
				
				product.put("user_product_payment_eDepartmentPaymentAllow", ""
						+ selectedProduct.getDepartmentPaymentAllowed());
				product.put("user_product_payment_eCreditCard", ""
						+ selectedProduct.getCreditCardPaymentAllowed());
				
				dataArray.put(product);
			}

			obj.put("products", dataArray);
			
			obj.put("location_id", mApp.getLocationId());
			obj.put("totalOrderAmount", orderTotalAmount);
			
			mainArray.put(obj);

			String url = mainArray.toString();

			Log.e("freezeTheStock inputs: ", url);

			// As in the other freeze calls, the whole JSON text is URL-encoded before it becomes
			// the input_json value.
			url = URLEncoder.encode(url, "UTF-8");

			String getFreezeStockURL = WSUtils.BASE_URL
					+ "freezTheStock?is_freeze=Yes";

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				getFreezeStockURL = getFreezeStockURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				getFreezeStockURL = getFreezeStockURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			if (!TextUtils.isEmpty(mApp.getUserId_2())) {
				getFreezeStockURL = getFreezeStockURL + "&user_id="
						+ mApp.getUserId_2();
			}

			getFreezeStockURL = getFreezeStockURL + "&lang_id="
					+ mApp.getAppLanguage();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json", url));

			// The reply is parsed into the product list the server returns; any exception while
			// building or sending gives null.
			allProductsList = WSParser.freezeStockParsing(mApp,
					getFreezeStockURL, nameValuePairs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return allProductsList;
	}

	/**
	 * Sends the same cart payload as freezeMultipleStock to the same endpoint, but without
	 * is_freeze=Yes, and reads the reply with a separate parser. It returns the server's product
	 * list, or null on any exception.
	 */
	public static List<Product> checkForChangesInOrderedProducts(Coffee mApp,
			List<Product> productsList,String orderTotalAmount) {

		List<Product> allProductsList = null;

		try {
			JSONArray mainArray = new JSONArray();
			JSONObject obj = new JSONObject();

			if (!TextUtils.isEmpty(mApp.getCurrentAreaNumber() + "")
					&& mApp.getCurrentAreaNumber() > -1) {
				Area selectedArea = mApp.getAreas().get(
						mApp.getCurrentAreaNumber());
				if (selectedArea != null) {
					obj.put("area_id", selectedArea.getId());
					obj.put("area_name", selectedArea.getName());
				}
			}

			JSONArray dataArray = new JSONArray();
			
			for (int i = 0; i < productsList.size(); i++) {
				Product selectedProduct = productsList.get(i);

				JSONObject product = new JSONObject();

				product.put("image_url", selectedProduct.getImageURL());

				product.put("product_tag", selectedProduct.getProductTag());

				product.put("maxOrder", selectedProduct.getMaxOrder());

				product.put("category_name",
						selectedProduct.getCategoryName());

				product.put("pickupDateTime",
						selectedProduct.getPickUpTimeDate());

				product.put("product_label",
						selectedProduct.getProductLable());

				product.put("vSelectedOptions_names",
						selectedProduct.getSelectedOptionNames());

				product.put("expire_time", "");

				product.put("product_name", selectedProduct.getName());

				product.put("location_id", mApp.getLocationId());

				product.put("vSelectedOptions_prices",
						selectedProduct.getSelectedOptionsPrices());

				if (selectedProduct.getDeliveryDateString() != null) {
					product.put("delivery_time",
							selectedProduct.getDeliveryDateString());
				} else {
					product.put("delivery_time", "");
				}

				// To change the Total prices to show with 2 decimals
				String totalProductAmountString = getTotalPrice(selectedProduct);
				if (!TextUtils.isEmpty(totalProductAmountString)) {
					selectedProduct.setTotalPrice(totalProductAmountString);
				}

				product.put("totalProductAmount", totalProductAmountString);

				// quantity is again the order count, so the server compares exactly what the cart
				// currently holds.
				product.put("quantity", selectedProduct.getOrderCount());

				product.put("product_id", selectedProduct.getId());

				product.put("area_name", selectedProduct.getAreaName());

				product.put("dtDeliveryDate", selectedProduct.getDeliveryDate());

				product.put("Is_Branded", selectedProduct.getIsBranded());

				if (selectedProduct.getDeliveryDateString() != null
						&& !selectedProduct.getDeliveryDateString()
								.equalsIgnoreCase("")) {
					product.put("is_fixed_delivery_time", "Yes");
				} else {
					product.put("is_fixed_delivery_time", "No");
				}

				product.put("vSelectedOptions_ids",
						selectedProduct.getSelectedOptions());

				product.put("area_id", selectedProduct.getAreaId());

				product.put("category_id", selectedProduct.getCategoryId());

				product.put("price", selectedProduct.getPrice());

				product.put("description", selectedProduct.getDescription());

				product.put("is_fav",
						selectedProduct.isFavorite() ? "Yes" : "No");
						
				product.put("isDeliverable",
						selectedProduct.isDeliverable() ? "Yes" : "No");
						
				product.put("vat_on_product", selectedProduct.getVatPercentage());
				
				String shiftOpeningTime = "",shiftClosingTime = "";
				
				String categoryLunchType = "",categoryBreakfastType = "",categoryTakeAwayType = "";
				
				if (!TextUtils.isEmpty(selectedProduct.getIsBreakfastCategoryType())){
					categoryBreakfastType = selectedProduct.getIsBreakfastCategoryType();
				}
				
				if (!TextUtils.isEmpty(selectedProduct.getIsLunchCategoryType())){
					categoryLunchType = selectedProduct.getIsLunchCategoryType();
				}
				
				if (!TextUtils.isEmpty(selectedProduct.getIsTakeAwayCategoryType())){
					categoryTakeAwayType = selectedProduct.getIsTakeAwayCategoryType();
				}
				
				if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
					shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					shiftClosingTime = mApp.getCategoryBreakfastClosingTime();
				}
				
				if (categoryLunchType.equalsIgnoreCase("Yes")) {
					
					if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					} else {
						shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
					}
					
					shiftClosingTime = mApp.getCategoryLunchClosingTime();
				}
				
				if (categoryTakeAwayType.equalsIgnoreCase("Yes")) {
					
					if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
					} else if (categoryLunchType.equalsIgnoreCase("Yes")) {
						shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
					} else
					{
						shiftOpeningTime = mApp.getCategoryTakeAwayOpeningTime();
					}
					
					shiftClosingTime = mApp.getCategoryTakeAwayClosingTime();						
				}
				
				product.put("shift_opening_time", shiftOpeningTime);
				
				product.put("shift_close_time", shiftClosingTime);
				
				if (TextUtils.isEmpty(shiftOpeningTime) && 
						TextUtils.isEmpty(shiftClosingTime)) {
					product.put("slotOpening", "");
					product.put("slotClosing", "");
				} else {						
					if (selectedProduct.getOpeningSlot() != null) {
						product.put("slotOpening",selectedProduct.getOpeningSlot());
					}
					
					if (selectedProduct.getClosingSlot() != null) {
						product.put("slotClosing",selectedProduct.getClosingSlot());
					}
				}
				
				product.put("user_product_payment_eDepartmentPaymentAllow", ""
						+ selectedProduct.getDepartmentPaymentAllowed());
				product.put("user_product_payment_eCreditCard", ""
						+ selectedProduct.getCreditCardPaymentAllowed());
				
				dataArray.put(product);
			}

			obj.put("products", dataArray);
			
			obj.put("location_id", mApp.getLocationId());
			obj.put("totalOrderAmount", orderTotalAmount);
			
			mainArray.put(obj);

			String url = mainArray.toString();

			Log.e("freezeTheStock inputs: ", url);

			url = URLEncoder.encode(url, "UTF-8");

			// The query starts with '?' followed directly by "&app_for", giving
			// "freezTheStock?&app_for=…". With no app_for, the first pair is base_cmp_id or
			// user_id, still led by '&'.
			String getFreezeStockURL = WSUtils.BASE_URL
					+ "freezTheStock?";

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				getFreezeStockURL = getFreezeStockURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				getFreezeStockURL = getFreezeStockURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			if (!TextUtils.isEmpty(mApp.getUserId_2())) {
				getFreezeStockURL = getFreezeStockURL + "&user_id="
						+ mApp.getUserId_2();
			}

			getFreezeStockURL = getFreezeStockURL + "&lang_id="
					+ mApp.getAppLanguage();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json", url));

			// The change-check parser receives mApp, the URL and the pairs, and returns the list
			// of products.
			allProductsList = WSParser.checkForChangesInOrderedProductsParsing(mApp,
					getFreezeStockURL, nameValuePairs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return allProductsList;
	}

	
	/**
	 * Totals one cart line at the product's current order count; the arithmetic is in the
	 * two-argument form.
	 */
	private static String getTotalPrice(Product mSelectedProduct) {
		return getTotalPrice(mSelectedProduct, mSelectedProduct.getOrderCount());
	}

	/**
	 * Computes a line total as (base price + each option price) × count and formats it with two
	 * decimals in Locale.US, so the separator is always a dot. For example, price "10", options
	 * "2.5,1" and count 3 give (10+2.5+1)×3 = 40.5, returned as "40.50". A count of zero or below
	 * leaves a single unit price, and an empty price gives "0.00". Prices are parsed as float, so
	 * a non-numeric price throws NumberFormatException to the caller.
	 */
	private static String getTotalPrice(Product mSelectedProduct, int count) {

		String totalProductAmountString = "";
		float totalProductAmount = 0f;

		if (!TextUtils.isEmpty(mSelectedProduct.getPrice())) {
			float productPrice = Float.parseFloat(mSelectedProduct.getPrice());

			if (!TextUtils.isEmpty(mSelectedProduct.getSelectedOptionsPrices())) {
				String optionPriceArray[] = mSelectedProduct
						.getSelectedOptionsPrices().split(",");

				// Option prices are split on commas. Float.parseFloat trims surrounding spaces,
				// but an empty entry such as the middle of "1,,2" throws. Trailing empties from
				// "1,2," are dropped by split.
				for (int j = 0; j < optionPriceArray.length; j++) {
					float selectedOptionPrice = Float
							.parseFloat(optionPriceArray[j]);
					productPrice = productPrice + selectedOptionPrice;
				}
			}

			if (count > 0) {
				productPrice = productPrice * count;
			}

			totalProductAmount = totalProductAmount + productPrice;
		}
		Log.e("Server", "totalProductAmountString=" + totalProductAmount);
		totalProductAmountString = String.format(Locale.US, "%.02f", totalProductAmount);
		return totalProductAmountString;
	}
	
	private static String getTotalUserPrice(Product mSelectedProduct) {

		String totalProductAmountString = "";
		float totalProductAmount = 0f;

		if (!TextUtils.isEmpty(mSelectedProduct.getUserPrice())) {
			float productPrice = Float.parseFloat(mSelectedProduct.getUserPrice());

			if (!TextUtils.isEmpty(mSelectedProduct.getSelectedOptionsPrices())) {
				String optionPriceArray[] = mSelectedProduct
						.getSelectedOptionsPrices().split(",");

				for (int j = 0; j < optionPriceArray.length; j++) {
					float selectedOptionPrice = Float
							.parseFloat(optionPriceArray[j]);
					productPrice = productPrice + selectedOptionPrice;
				}
			}

			if (mSelectedProduct.getOrderCount() > 0) {
				productPrice = productPrice * mSelectedProduct.getOrderCount();
			}

			totalProductAmount = totalProductAmount + productPrice;
		}
		Log.e("Server", "totalProductAmountString=" + totalProductAmount);
		totalProductAmountString = String.format(Locale.US, "%.02f", totalProductAmount);
		return totalProductAmountString;
	}
	
	/**
	 * Releases frozen stock for every product in the current area's order list, one unit per
	 * entry: ids 5 and 8 give "products=5-1,8-1". A product listed twice appears twice. With an
	 * empty list no request is made and false is returned.
	 */
	public static boolean releaseStock(Coffee mApp) {
		String ProductIds = "";
		for (int i = 0; i < mApp.getCurrentAreaOrderList().size(); i++) {
			Product product = mApp.getCurrentAreaOrderList().get(i);

			if (i != 0) {
				ProductIds += ",";
			}
			ProductIds += product.getId() + "-1";
		}
		String url = WSUtils.BASE_URL + "releaseProduct?products=" + ProductIds;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(mApp.getUserId_2())) {
			url = url + "&user_id=" + mApp.getUserId_2();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bRelease = false;
		// The URL is built even for an empty list, but the request is sent only when at least one
		// product id was collected.
		if (!TextUtils.isEmpty(ProductIds))
			bRelease = WSParser.releaseCurrentAreaStockParsing(url);
		return bRelease;
	}

	/**
	 * Works like the one-argument form, but for the area at areaNumber and with a different
	 * release parser. If that area has no list (null), false is returned without a request.
	 */
	public static boolean releaseStock(Coffee mApp, int areaNumber) {
		String ProductIds = "";
		if (mApp.getAreaOrderListByNumber(areaNumber) != null) {
			for (int i = 0; i < mApp.getAreaOrderListByNumber(areaNumber).size(); i++) {
				Product product = mApp.getAreaOrderListByNumber(areaNumber).get(
						i);

				if (i != 0) {
					ProductIds += ",";
				}
				ProductIds += product.getId() + "-1";
			}
			String url = WSUtils.BASE_URL + "releaseProduct?products="
					+ ProductIds;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				url = url + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			if (!TextUtils.isEmpty(mApp.getUserId_2())) {
				url = url + "&user_id=" + mApp.getUserId_2();
			}

			url = url + "&lang_id=" + mApp.getAppLanguage();

			boolean bRelease = false;
			if (!TextUtils.isEmpty(ProductIds))
				bRelease = WSParser.releaseAreaStockParsing(url);
			return bRelease;
		} else {
			return false;
		}
	}

	/**
	 * Releases releaseCount units of one product in a single entry; for example, id 5 with count 3
	 * gives "products=5-3". This form always sends the request and returns the parser's flag.
	 */
	public static boolean releaseStock(Coffee mApp, Product product,
			int releaseCount) {
		String productIds = "";

		productIds += product.getId() + "-" + releaseCount;

		String url = WSUtils.BASE_URL + "releaseProduct?products=" + productIds;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		if (!TextUtils.isEmpty(mApp.getUserId_2())) {
			url = url + "&user_id=" + mApp.getUserId_2();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean bRelease = WSParser.releaseStockParsing(url);
		return bRelease;

	}

	/**
	 * Releases one unit for each product in the given list, in the same "id-1" format and with the
	 * same parser as the current-area release. A null or empty list returns false without a
	 * request.
	 */
	public static boolean releaseStockList(Coffee mApp, List<Product> productsList) {
		if (productsList != null && productsList.size() > 0) {
			String productIds = "";

			for (int i = 0; i < productsList.size(); i++) {
				Product product = productsList.get(i);

				if (i != 0) {
					productIds += ",";
				}

				productIds += product.getId() + "-1";
			}

			String url = WSUtils.BASE_URL + "releaseProduct?products="
					+ productIds;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				url = url + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			if (!TextUtils.isEmpty(mApp.getUserId_2())) {
				url = url + "&user_id=" + mApp.getUserId_2();
			}

			url = url + "&lang_id=" + mApp.getAppLanguage();

			boolean bRelease = false;
			if (!TextUtils.isEmpty(productIds))
				bRelease = WSParser.releaseCurrentAreaStockParsing(url);
			return bRelease;
		} else {
			return false;
		}
	}

	/**
	 * Places the order for the current area's unique order list. The order values (payment ids,
	 * payment type, comment, fee, location, area, user and the caller's totals) and one object per
	 * product are built into [{…,"products":[…]}], URL-encoded and posted as input_json. Status,
	 * cost centre and any booked room ids go in the query string. On any exception, the empty
	 * OrderHistory created first is returned rather than null.
	 */
	public static OrderHistory placeOrder(Coffee mApp, String orderId,
			String subcriptionId, String paymentType, String orderComment,
			String fee, String transactionID, String orderTotalAmount,
			String totalOrderVatAmount, String captureStatusForUsedForePay,
			Appointments appointment, boolean isPickUpTimeFromBookedRoom, String costCenter) {

		OrderHistory orderHistory = new OrderHistory();
		try {
			JSONArray mainArray = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("vOrderID", orderId);
			obj.put("vSubscriptionID", subcriptionId);
			obj.put("payment_type", paymentType);
			obj.put("location_name", mApp.getLocation());
			obj.put("vComment", orderComment);
			obj.put("fee", fee);

			// The current area index is read with no bounds check. An invalid index throws and the
			// method returns the empty result.
			obj.put("area_name", mApp.getAreas().get(mApp.getCurrentAreaNumber())
					.getName());
			obj.put("location_id", mApp.getLocationId());
			obj.put("area_id", mApp.getAreas().get(mApp.getCurrentAreaNumber())
					.getId());
			obj.put("vTransactionID", transactionID);
			obj.put("user_id", mApp.getUserId_2());
			
			obj.put("totalOrderAmount", orderTotalAmount);
			obj.put("total_vat_amount", totalOrderVatAmount);
			
			JSONArray dataArray = new JSONArray();
			
			// A null or empty unique order list still sends the order, with an empty products
			// array.
			if (mApp.getCurrentAreaUniqOrderList() != null && mApp.getCurrentAreaUniqOrderList().size() > 0){
				for (int i = 0; i < mApp.getCurrentAreaUniqOrderList().size(); i++){
					Product selectedProduct = mApp.getCurrentAreaUniqOrderList().get(i);	
						JSONObject product = new JSONObject();
						
						String totalProductAmountString = getTotalPrice(selectedProduct);
						if (!TextUtils.isEmpty(totalProductAmountString)){
							selectedProduct.setTotalPrice(totalProductAmountString);
						}
						
						product.put("totalProductAmount", totalProductAmountString);
						
						product.put("product_tag", selectedProduct.getProductTag());				
						product.put("vSelectedOptions_ids", selectedProduct.getSelectedOptions());						
						product.put("area_id", mApp.getAreas().get(mApp.getCurrentAreaNumber()).getId());					
						product.put("product_id", selectedProduct.getId());					
						product.put("vSelectedOptions_names", selectedProduct.getSelectedOptionNames());					
						product.put("image_url", selectedProduct.getImageURL());					
						product.put("Is_Branded", selectedProduct.getIsBranded());					
						// quantity is sent as a string here, while the freeze calls send it as a
						// number.
						product.put("quantity", selectedProduct.getOrderCount()+"");
						product.put("vSelectedOptions_prices", selectedProduct.getSelectedOptionsPrices());						
						product.put("product_name", selectedProduct.getName());					
						product.put("location_id", mApp.getLocationId());						
						product.put("price", selectedProduct.getPrice());						
						product.put("category_name", selectedProduct.getCategoryName());						
						product.put("category_id", selectedProduct.getCategoryId());						
						product.put("area_name", mApp.getAreas().get(mApp.getCurrentAreaNumber()).getName());						
						product.put("description", selectedProduct.getDescription());						
						product.put("product_label", selectedProduct.getProductLable());						
						product.put("maxOrder", selectedProduct.getMaxOrder());						
						
						// getDeliveryDateString must be non-null here. An empty string marks a
						// flexible time ("No"); any other value marks a fixed one.
						if (selectedProduct.getDeliveryDateString().equalsIgnoreCase("")){
							product.put("is_fixed_delivery_time", "No");
						} else{
							product.put("is_fixed_delivery_time", "Yes");
						}
						
						product.put("vat_on_product", selectedProduct.getVatPercentage());
						
						// The VAT amount is derived from the total just stored on the product by
						// getTotalPrice, using the product's VAT percentage through
						// CommonUtil.getAmountForPercentage.
						String totalVatAmountOfThisProduct = CommonUtil.getAmountForPercentage(selectedProduct.getTotalPrice(),selectedProduct.getVatPercentage());
						product.put("vat_amount", totalVatAmountOfThisProduct);
						
						// Per-day limits default to "0" when the product has none, so both keys
						// are always present.
						String iMaxProductsPerDay = "0";
						String freezedPdts = "0";
						
						if (!TextUtils.isEmpty(selectedProduct.getMaxProductsPerDay())){
							iMaxProductsPerDay = selectedProduct.getMaxProductsPerDay();
						}
						
						if (!TextUtils.isEmpty(selectedProduct.getFreezedProductsPerDay())){
							freezedPdts = selectedProduct.getFreezedProductsPerDay();
						}
						
						product.put("iMaxProductsPerDay", iMaxProductsPerDay);
						
						product.put("freezed_products_per_day", freezedPdts+"");
						
						String shiftOpeningTime = "",shiftClosingTime = "";
						
						String categoryLunchType = "",categoryBreakfastType = "",categoryTakeAwayType = "";
						
						if (!TextUtils.isEmpty(selectedProduct.getIsBreakfastCategoryType())){
							categoryBreakfastType = selectedProduct.getIsBreakfastCategoryType();
						}
						
						if (!TextUtils.isEmpty(selectedProduct.getIsLunchCategoryType())){
							categoryLunchType = selectedProduct.getIsLunchCategoryType();
						}
						
						if (!TextUtils.isEmpty(selectedProduct.getIsTakeAwayCategoryType())){
							categoryTakeAwayType = selectedProduct.getIsTakeAwayCategoryType();
						}
						
						if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
							shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
							shiftClosingTime = mApp.getCategoryBreakfastClosingTime();
						}
						
						if (categoryLunchType.equalsIgnoreCase("Yes")) {
							
							if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
								shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
							} else {
								shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
							}
							
							shiftClosingTime = mApp.getCategoryLunchClosingTime();
						}
						
						if (categoryTakeAwayType.equalsIgnoreCase("Yes")) {
							
							if (categoryBreakfastType.equalsIgnoreCase("Yes")) {
								shiftOpeningTime = mApp.getCategoryBreakfastOpeningTime();
							} else if (categoryLunchType.equalsIgnoreCase("Yes")) {
								shiftOpeningTime = mApp.getCategoryLunchOpeningTime();
							} else
							{
								shiftOpeningTime = mApp.getCategoryTakeAwayOpeningTime();
							}
							
							shiftClosingTime = mApp.getCategoryTakeAwayClosingTime();
						}
						
						product.put("shift_opening_time", shiftOpeningTime);
						
						product.put("shift_close_time", shiftClosingTime);
						
						// When the pick-up time comes from a booked meeting room, the slots are
						// the appointment start and end, pick-up and delivery dates are the
						// appointment start date, and delivery_time is blank. appointment must be
						// non-null in this branch. The shift window computed above is still sent
						// but not used for the slots.
						if (isPickUpTimeFromBookedRoom) {
						product.put("slotOpening", CommonUtil.getBookedMeetingStartTimeString(appointment.start));
						product.put("slotClosing", CommonUtil.getBookedMeetingStartTimeString(appointment.end));
							product.put("pickupDateTime", CommonUtil .getFormatBookedMeetingDate(appointment.start));
							product.put("dtDeliveryDate", CommonUtil .getFormatBookedMeetingDate(appointment.start));
							product.put("delivery_time", "");
						} else {
							
							if (TextUtils.isEmpty(shiftOpeningTime) && 
									TextUtils.isEmpty(shiftClosingTime)) {
								product.put("slotOpening", "");
								product.put("slotClosing", "");
							} else {						
								if (selectedProduct.getOpeningSlot() != null) {
									product.put("slotOpening",selectedProduct.getOpeningSlot());
								}
								
								if (selectedProduct.getClosingSlot() != null) {
									product.put("slotClosing",selectedProduct.getClosingSlot());
								}
							}
							
							// Otherwise the product's own pick-up time and delivery values are
							// used, after the checks for unset values below.
							product.put("pickupDateTime", selectedProduct.getPickUpTimeDate());
							
							String deliveryDate = selectedProduct.getDeliveryDate();
							String deliveryTime = selectedProduct.getDeliveryTime();
							
							// A delivery date containing "00-00-00" counts as unset and is sent
							// empty.
							if (!TextUtils.isEmpty(deliveryDate) && !deliveryDate.contains("00-00-00")) {
								product.put("dtDeliveryDate", deliveryDate);
							} else {
								product.put("dtDeliveryDate", "");
							}
							
							// A time such as "14:30:00" is cut at its last colon to "14:30", and
							// one containing "00:00:00" counts as unset. The value must contain a
							// colon, because lastIndexOf would otherwise return -1 and substring
							// would throw.
							if (!TextUtils.isEmpty(deliveryTime) && !deliveryTime.contains("00:00:00")) {
								deliveryTime = deliveryTime.trim().substring(0, deliveryTime.trim().lastIndexOf(":"));
								product.put("delivery_time", deliveryTime);
							} else {
								product.put("delivery_time", "");
							}
						}
						
						dataArray.put(product);
					}
			}
			
			obj.put("products", dataArray);			
			mainArray.put(obj);

			String url = mainArray.toString();

			Log.e("Place Order input params:", url);

			url = URLEncoder.encode(url, "UTF-8");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("input_json", url));

			String placeOrderURL = WSUtils.BASE_URL + "placeOrder?";

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				placeOrderURL = placeOrderURL + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				placeOrderURL = placeOrderURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			// status carries the capture state passed by the caller. cost_center is appended even
			// when null, as the text "null".
			placeOrderURL = placeOrderURL + "&status="
					+ captureStatusForUsedForePay + "&lang_id="
					+ mApp.getAppLanguage() + "&cost_center=" + costCenter;
			
			// Room ids are added whenever an appointment is supplied, regardless of
			// isPickUpTimeFromBookedRoom.
			if (appointment != null) {
				placeOrderURL = placeOrderURL + "&owa_room_id=" + appointment.roomId
						+ "&owa_room_appointment_id=" + appointment.roomAppointmentId;
			}

			// The parser returns the OrderHistory for the placed order, and that value replaces
			// the empty default.
			orderHistory = WSParser.placeOrderParsing(mApp, placeOrderURL,
					nameValuePairs);

		} catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
		}
		return orderHistory;

	}

	/**
	 * Confirms a paid order. The second argument is sent as order_id, and the two payment ids go
	 * as vTransactionID and vOrderID, all unencoded.
	 */
	public static boolean confirmOrder(Coffee mApp, String userId,
			String transactionStatus, String mIniPayOrderId,
			String mobilePayOrderId) {

		String url = WSUtils.BASE_URL + "confirmOrder?order_id=" + userId
				+ "&user_id=" + mApp.getUserId_2() + "&order_status="
				+ transactionStatus + "&vTransactionID=" + mIniPayOrderId+"&vOrderID="+mobilePayOrderId;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean confirmOrder = WSParser.confirmOrderParsing(mApp, url);
		return confirmOrder;
	}

	/**
	 * A shorter confirmation that sends only order_id and transaction_status, with no user id.
	 * Both overloads use confirmOrderParsing.
	 */
	public static boolean confirmOrder(Coffee mApp, String orderId, String status) {

		String url = WSUtils.BASE_URL + "confirmOrder?order_id=" + orderId
				+ "&transaction_status=" + status;
		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean confirmOrder = WSParser.confirmOrderParsing(mApp, url);
		return confirmOrder;
	}

	/**
	 * orderProductId is placed in order_product_ids unencoded, so a comma-joined id list passes
	 * through as it stands.
	 */
	public static boolean pickupOrder(Coffee mApp, String orderProductId) {

		String url = WSUtils.BASE_URL + "pickupOrder?order_product_ids="
				+ orderProductId + "&user_id=" + mApp.getUserId_2();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean pickupOrder = WSParser.pickupOrderParsing(mApp, url);
		return pickupOrder;
	}

	/**
	 * Fetches order history since the stored "order_history_sync_time", for the current year taken
	 * from Calendar in the default locale and time zone. The returned list starts empty and is
	 * replaced by the parser's result, so an exception gives the caller an empty list rather than
	 * null. app_version is fixed at "1.1", as in syncData.
	 */
	public static List<OrderHistory> getOrderHistory(Coffee mApp,
			Activity mActivity) {

		List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();
		try {
			String timeVal = "";
			timeVal = URLEncoder.encode(PreferenceManager
					.getDefaultSharedPreferences(mActivity).getString(
							"order_history_sync_time", ""));

			String thisYear = "" + Calendar.getInstance().get(Calendar.YEAR);
			String url = WSUtils.BASE_URL + "orderHistory?user_id="
					+ mApp.getUserId_2() + "&sync_time=" + timeVal+"&year="+thisYear;
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				url = url + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			url = url + "&lang_id=" + mApp.getAppLanguage() + "&app_version=1.1";

			orderHistoryList = WSParser.getOrderHistoryParsing(mApp, mActivity,
					url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return orderHistoryList;
	}

	/**
	 * Lists push notifications for the current user. The parser gets mApp and the Activity along
	 * with the URL.
	 */
	public static List<PushNotification> getNotifications(Coffee mApp,
			Activity mActivity) {
		String url = WSUtils.BASE_URL + "notification_list?user_id="
				+ mApp.getUserId_2();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		List<PushNotification> pushlist = WSParser.getNotificationsParsing(mApp,
				mActivity, url);
		return pushlist;
	}

	/**
	 * Reports how many notifications were read. readCount is passed through unchanged as
	 * read_count.
	 */
	public static boolean readNotifications(Coffee mApp, String readCount) {

		String url = WSUtils.BASE_URL + "readPushNotificationCount?user_id="
				+ mApp.getUserId_2() + "&read_count=" + readCount;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		boolean pushRead = WSParser.readNotificationsParsing(mApp, url);
		return pushRead;
	}

	/**
	 * Lists subscriptions available to the user at the current location. The parser receives the
	 * URL, mApp and the Activity.
	 */
	public static List<Subscription> getSubscriptions(Coffee mApp,
			Activity mActivity) {
		String subscriptionURL = WSUtils.BASE_URL + "subscription?user_id="
				+ mApp.getUserId_2() + "&location_id="
				+ mApp.getLocationId();

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			subscriptionURL = subscriptionURL + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			subscriptionURL = subscriptionURL + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		subscriptionURL = subscriptionURL + "&lang_id=" + mApp.getAppLanguage();

		List<Subscription> subscriptionList = WSParser.getSubscriptionsParsing(
				subscriptionURL, mApp, mActivity);

		return subscriptionList;
	}

	/**
	 * Posts the purchase details as name/value pairs in the request body. Only app_for,
	 * base_cmp_id and lang_id go in the query string, which therefore starts "buySubscription?&".
	 * Values are passed without URL encoding, unlike appEntryPoint. The OrderReceipt built by the
	 * parser is returned.
	 */
	public static OrderReceipt buySubscription(Coffee mApp,
			String subscriptionId, String userId, String comment,
			String location_id, String location_name, String payment_type,
			String trans_id, String price, String vOrderId,
			String mSubscriptionId, String fee, String start_date,
			String enddate) {

		String url = WSUtils.BASE_URL + "buySubscription?";

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("iSubscriptionId",
				subscriptionId));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("vComment", comment));
		nameValuePairs.add(new BasicNameValuePair("location_id", location_id));
		nameValuePairs
				.add(new BasicNameValuePair("location_name", location_name));
		nameValuePairs.add(new BasicNameValuePair("payment_type", payment_type));
		nameValuePairs.add(new BasicNameValuePair("vTransactionID", trans_id));
		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("vOrderID", vOrderId));
		nameValuePairs
				.add(new BasicNameValuePair("vSubscriptionID", mSubscriptionId));
		nameValuePairs.add(new BasicNameValuePair("fee", fee));
		nameValuePairs.add(new BasicNameValuePair("start_date", start_date));
		nameValuePairs.add(new BasicNameValuePair("end_date", enddate));

		OrderReceipt orderReceipt = WSParser.buySubscriptionParsing(mApp, url,
				nameValuePairs);

		return orderReceipt;
	}

	/**
	 * Ends a subscription for the current user. The server's answer comes back as a WSResult
	 * instead of a bare flag.
	 */
	public static WSResult terminateSubscription(Coffee mApp,
			String subscriptionId) {
		String url = WSUtils.BASE_URL + "terminat_subscription?user_id="

		+ mApp.getUserId_2() + "&subscription_id=" + subscriptionId;

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			url = url + "&app_for=" + mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		url = url + "&lang_id=" + mApp.getAppLanguage();

		WSResult mResult = WSParser.terminateSubscriptionParsing(url);
		return mResult;

	}

	/**
	 * Lists meeting rooms free at reservDate for a location. An empty reservDate falls back to a
	 * fixed timestamp; otherwise the value is trimmed and ":00" is appended, so "… 09:30" becomes
	 * "… 09:30:00". The timestamp is encoded with the default-charset encoder, and null is
	 * returned on any exception.
	 */
	public static String getRoomList(Coffee mApp, String reservDate,
			String locationId, String companyId) {
		String roomListInfo = null;

		try {
			if (TextUtils.isEmpty(reservDate)) {
				reservDate = "2014-08-25 15:00:00";
			}
			else
			{
				reservDate = reservDate.trim();
				reservDate = reservDate + ":00";
			}
			
			String buildno = WSUtils.BASE_URL;
			if (buildno.endsWith("user/")){
				buildno = buildno.substring(0, buildno.length()-5);
			}
			
			buildno = buildno + "officeMeeting/getRoomList?";
			// Meeting calls go to a fixed meeting server
			buildno = "https://203.0.113.10/mobile/apps/index.php/officeMeeting14/getRoomList?";
			// The host prefix of the meeting service can again be overridden through the
			// nif.meeting.server system property.
			buildno = buildno.replace("https://203.0.113.10/", System.getProperty("nif.meeting.server", "https://203.0.113.10/"));
			buildno = buildno + "location_id=" + locationId + "&meeting_time=" + URLEncoder.encode(reservDate);
			
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				buildno = buildno + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				buildno = buildno + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			buildno = buildno + "&lang_id=" + mApp.getAppLanguage();

			// The parser returns the room list as a string; the caller does the interpretation.
			roomListInfo = WSParser.getRoomListParsing(mApp, buildno);

		} catch (Exception ex) {
			ex.printStackTrace();
			roomListInfo = null;
		}

		return roomListInfo;
	}
	
	/**
	 * Asks EWS for the room mailbox's free/busy data between startTime and endTime with a
	 * GetUserAvailability SOAP request. startTime and endTime are inserted into the XML as they
	 * stand, so they must already be in the date-time form that EWS accepts. The parser also
	 * receives the credentials, the Room and both times, and returns a success flag.
	 */
	public static boolean getMeetingRoomBookingDetail(String vEmail,
			String vPassword, String roomEmail, String startTime, String endTime,
			Coffee mApp,Room room) {

		int port = 443;
		String protocol = "https";
		String workstation = "";
		String host = "exchange.example";
		String domain = "";
		String requestAbsoluteUrl = "https://exchange.example/EWS/Exchange.asmx";
			
		// As in exchangeLogin, a configured EWS URL must end with '/' so that the service path
		// appends cleanly.
		if(!TextUtils.isEmpty(mApp.getEWSUrl())){
			String ewsUrl = mApp.getEWSUrl().trim();
			host = ewsUrl;
			requestAbsoluteUrl = ewsUrl + "EWS/Exchange.asmx";
		}
		
		String startDate = startTime;
		String endDate = endTime;
		String roomEmailAddress = roomEmail;
		// EWS free/busy request for the room in Central European Time
		String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\""
				+ " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"

				+ "<soap:Header>"
				+ "<t:RequestServerVersion Version=\"Exchange2010\" />"
				+ "<t:TimeZoneContext>"
				+ "<t:TimeZoneDefinition Name=\"(UTC+01:00)\" Id=\"Central European Time\">"
				+ "<t:Periods>"
				+ "<t:Period Bias=\"P0DT1H0M0.0S\" Name=\"Standard\" Id=\"Std\" />"
				+ "<t:Period Bias=\"-P0DT2H0M0.0S\" Name=\"Daylight\" Id=\"Dlt/1\" />"
				+ "</t:Periods>"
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
				+ "<t:Transition><t:To Kind=\"Group\">0</t:To></t:Transition>"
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
				+ roomEmailAddress
				+ "</t:Address>"
				+ "</t:Email>"
				+ "<t:AttendeeType>Room</t:AttendeeType>"
				+ "<t:ExcludeConflicts>false</t:ExcludeConflicts>"
				+ "</t:MailboxData>"
				+ "</m:MailboxDataArray>"
				+ "<t:FreeBusyViewOptions>"
				+ "<t:TimeWindow>"
				+ "<t:StartTime>"
				+ startDate
				+ "</t:StartTime>"
				+ "<t:EndTime>"
				+ endDate
				+ "</t:EndTime>"
				+ "</t:TimeWindow>"
				+ "<t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes>"
				+ "<t:RequestedView>DetailedMerged</t:RequestedView>"
				+ "</t:FreeBusyViewOptions>"
				+ "</m:GetUserAvailabilityRequest>"
				+ "</soap:Body>" + "</soap:Envelope>";

		// Free/busy data is merged into 60-minute intervals using the DetailedMerged view. The
		// room address is an attendee of type Room, with conflicts included.
		boolean bExchangeLogin = WSParser.getMeetingRoomBookingDetailParsing(port, protocol, workstation, domain, host, requestAbsoluteUrl, data, vEmail, vPassword, roomEmail, startTime, endTime, mApp, room); 
		return bExchangeLogin;
	}
	
	
	
	/**
	 * Searches the Exchange directory with ResolveNames for keywordToSearch, using the given
	 * mailbox credentials, and returns the parsed contacts. The list created first is replaced by
	 * the parser's result.
	 */
	public static List<MeetingContact> getContactList(String vEmail,
			String vPassword, Coffee mApp, String deviceToken,
			String keywordToSearch) {
		List<MeetingContact> contactList = new ArrayList<MeetingContact>();

		int port = 443;
		String protocol = "https";
		String workstation = "";
		String host = "exchange.example";
		String domain = "";
		String requestAbsoluteUrl = "https://exchange.example/EWS/Exchange.asmx";
		
		if(!TextUtils.isEmpty(mApp.getEWSUrl())){
			String ewsUrl = mApp.getEWSUrl().trim();
			host = ewsUrl;
			requestAbsoluteUrl = ewsUrl + "EWS/Exchange.asmx";
		}		

		// The keyword is escaped so it can't alter the SOAP request
		String resolveForAddress = keywordToSearch == null ? null
				: TextUtils.htmlEncode(keywordToSearch);

		String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope"
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" ReturnFullContactData=\""
				+ true
				+ "\">"
				+ "<UnresolvedEntry>"
				+ resolveForAddress + "</UnresolvedEntry></ResolveNames></soap:Body></soap:Envelope>";

		// deviceToken is not passed to the parser; only the credentials, the connection settings
		// and the body are.
		contactList = WSParser.getContactListParsing(port, protocol, workstation, domain, vEmail, vPassword, host, requestAbsoluteUrl, data, mApp);

		return contactList;
	}
	
	
	/**
	 * Creates a meeting through the meeting service with a POST. Room name, subject and
	 * description are URL-encoded as UTF-8, while the other values go as they stand. sensitivity
	 * is "Private" or "Normal" depending on isRoomIsPrivate. The parser's string is returned, or
	 * null if anything throws.
	 */
	public static String bookMeetingRoom(Coffee mApp, Room bookingRoom,
			String startTime, String endTime, String description, String subject,
			boolean isRoomIsPrivate, String attendies, String seatingtype, String costCenter) {

		String resultStr = null;
		
		try{
			
			String url = WSUtils.BASE_URL;
			if (url.endsWith("user/")){
				url = url.substring(0, url.length()-5);
			}
			
			url = url + "officeMeeting/createMeeting?";
			
			// Meeting calls go to a fixed meeting server
			url = "https://203.0.113.10/mobile/apps/index.php/officeMeeting14/createMeeting?";
			url = url.replace("https://203.0.113.10/", System.getProperty("nif.meeting.server", "https://203.0.113.10/"));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", mApp.getAppFrom()));
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",mApp.getBaseCompanyId()));
			}
			
			// Start and end times get ":00" appended, so callers pass times to the minute and the
			// server receives seconds precision.
			if (startTime != null) {
				nameValuePairs.add(new BasicNameValuePair("start_time",startTime+":00"));
			}

			if (endTime != null) {
				nameValuePairs.add(new BasicNameValuePair("end_time",endTime+":00"));
			}

			// bookingRoom must not be null, because its id, name and e-mail are read directly;
			// only the getter results are null-checked.
			if (bookingRoom.getId() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_id",bookingRoom.getId()));
			}

			if (bookingRoom.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_name",URLEncoder.encode(bookingRoom.getName(), "UTF-8")));
			}

			if (subject != null) {
				nameValuePairs.add(new BasicNameValuePair("subject",URLEncoder.encode(subject, "UTF-8")));
			}
			
			if (description != null) {
				nameValuePairs.add(new BasicNameValuePair("description",URLEncoder.encode(description, "UTF-8")));
			}

			if (bookingRoom.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_email",bookingRoom.getEmail()));
			}

			if (mApp.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("username",mApp.getEwsUsername()));
			}

			if (mApp.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("password",mApp.getEwsPassword()));
			}

			if (isRoomIsPrivate){
				nameValuePairs.add(new BasicNameValuePair("sensitivity","Private"));
			}
			else{
				nameValuePairs.add(new BasicNameValuePair("sensitivity","Normal"));
			}
			
			// Selected contacts become a comma-separated required_attendees list; three contacts
			// give "a,b,c" with no trailing comma. With none selected, the user's own e-mail is
			// the only required attendee.
			if (mApp.getSelectedContactList() != null
					&& mApp.getSelectedContactList().size() > 0) {
				String emailVals = "";
				for (int i = 0; i < mApp.getSelectedContactList().size(); i++) {
					emailVals = emailVals
							+ mApp.getSelectedContactList().get(i).getEmail();
					if (i != mApp.getSelectedContactList().size() - 1) {
						emailVals = emailVals + ",";
					}
				}
				nameValuePairs.add(new BasicNameValuePair("required_attendees",emailVals));
			}
			else
			{
				nameValuePairs.add(new BasicNameValuePair("required_attendees",mApp.getEmail()));
			}

			if (mApp.getUserId_2() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id",mApp.getUserId_2()));
			}
			
			// lang_id, attendee count, seating type and cost centre are always added, even when
			// their values are null.
			nameValuePairs.add(new BasicNameValuePair("lang_id",mApp.getAppLanguage()));
			nameValuePairs.add(new BasicNameValuePair("no_of_attendee",attendies));
			nameValuePairs.add(new BasicNameValuePair("seating_type",seatingtype));
			nameValuePairs.add(new BasicNameValuePair("cost_center",costCenter));

			resultStr = WSParser.bookMeetingRoomParsing(mApp, url, nameValuePairs);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultStr;
	}
	
	/**
	 * Asks whether the canteen gate is open for this user and location. The parser's string is
	 * returned, or an empty string if anything throws. lang_id comes before app_for and
	 * base_cmp_id here, which changes only the order of the query pairs.
	 */
	public static String checkCanteenGateOpen(Coffee mApp) {

		String gateOpenInfo = "";
		try {
			String url = WSUtils.BASE_URL + "gate_open?location_id="
					+ mApp.getLocationId() + "&user_id="
					+ mApp.getUserId_2() + "&lang_id="
					+ mApp.getAppLanguage();

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				url = url + "&app_for=" + mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mApp.getBaseCompanyId();
			}

			gateOpenInfo = WSParser.canteenGateOpenParsing(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			gateOpenInfo = "";
		}

		return gateOpenInfo;

	}
	
	

	// Coffee vending machine server calls
	
	public static AuthenticationInfo getAuthenticationInfo(Coffee mApp) {
		// Loads the vending configuration from automateConfig. The URL starts "automateConfig?&"
		// and carries only app_for, base_cmp_id and lang_id; the parsed AuthenticationInfo is
		// returned unchanged.
		String getAuthenticationInfoURL = WSUtils.BASE_URL
				+ "automateConfig?";

		if (!TextUtils.isEmpty(mApp.getAppFrom())) {
			getAuthenticationInfoURL = getAuthenticationInfoURL + "&app_for="
					+ mApp.getAppFrom();
		}

		if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
			getAuthenticationInfoURL = getAuthenticationInfoURL
					+ "&base_cmp_id=" + mApp.getBaseCompanyId();
		}

		getAuthenticationInfoURL = getAuthenticationInfoURL + "&lang_id="
				+ mApp.getAppLanguage();

		AuthenticationInfo mAuthInfo = WSParser
				.getAuthenticationInfoParsing(getAuthenticationInfoURL);

		return mAuthInfo;
	}

	/**
	 * This method and the four after it build no URL. Each passes its arguments unchanged to the
	 * matching WSParser method and returns that result directly.
	 */
	public static String getMachineInfoURL(String agent, String login,
			String password, String secret, String iDeviceId) {
		String getMachineInfoURL = WSParser.getMachineInfoURLParsing(agent,
				login, password, secret, iDeviceId);
		return getMachineInfoURL;
	}

	public static String[] getMachineInfo(String getMachineInfoURL,
			String login, String password, String secret) {
		String[] params = WSParser.getMachineInfoParsing(getMachineInfoURL,
				login, password, secret);
		return params;
	}

	/**
	 * The voucher code, the auth value and the login/password/secret triple reach
	 * submitVoucherParsing unchanged, together with the caller's URL.
	 */
	public static String submitVoucher(String submitVoucherURL,
			String voucherCode, String auth, String login, String password,
			String secret) {
		String response = WSParser.submitVoucherParsing(submitVoucherURL,
				voucherCode, auth, login, password, secret);
		return response;
	}

	public static String getStatus(String getStatusURL, String mInsertedTime,
			String login, String password, String secret) {
		String response = WSParser.getStatusParsing(getStatusURL,
				mInsertedTime, login, password, secret);
		return response;
	}

	/**
	 * Returns the parser's string array as it is; an empty or null result passes straight to the
	 * caller.
	 */
	public static String[] getTotalPaidAmount(String getTotalPaidAmountURL,
			String mInsertedTime, String login, String password, String secret) {
		String response[] = WSParser.getTotalPaidAmountParsing(
				getTotalPaidAmountURL, mInsertedTime, login, password, secret);
		return response;
	}

	/**
	 * Records a vending purchase. The arguments map to query keys by position, not by name:
	 * address to vAddress, orderId to vStatus, machineTime to price, abbreviation to
	 * vPaymentMethod, machineId to vDeviceName, and mIniPayOrderId to vTransactionID. Every string
	 * except machineTime is UTF-8 encoded. The parsed OrderHistory is returned, or null when
	 * encoding fails.
	 */
	public static OrderHistory saveAutomate(Coffee mApp, String address,
			String machineId, String orderId, String machineTime,
			String abbreviation, String mPaymentType, String mIniPayOrderId,
			String fee, String mInsertedTime) {

		OrderHistory orderHistory = null;

		try {

			String orderIdForURL = URLEncoder.encode(address, "UTF-8");

			String machineIdForURL = URLEncoder.encode(machineId, "UTF-8");

			String orderIdForURL1 = URLEncoder.encode(orderId, "UTF-8");

			String abbreviationForURL = URLEncoder.encode(abbreviation, "UTF-8");

			String mPaymentTypeForURL = URLEncoder.encode(mPaymentType, "UTF-8");

			String mIniPayOrderIdForURL = URLEncoder.encode(mIniPayOrderId,
					"UTF-8");

			// The location name is encoded because it is display text that can hold spaces; the
			// location id next to it is appended raw.
			String locationNameForURL = URLEncoder.encode(mApp.getLocation(),
					"UTF-8");

			String saveAutomateURL = WSUtils.BASE_URL + "saveAutomate?user_id="
					+ mApp.getUserId_2() + "&vAddress=" + orderIdForURL
					+ "&vStatus=" + orderIdForURL1 + "&price=" + machineTime
					+ "&vPaymentMethod=" + abbreviationForURL + "&location_id="
					+ mApp.getLocationId() + "&vDeviceName=" + machineIdForURL
					+ "&location_name=" + locationNameForURL + "&payment_type="
					+ mPaymentTypeForURL + "&vTransactionID="
					+ mIniPayOrderIdForURL;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				saveAutomateURL = saveAutomateURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				saveAutomateURL = saveAutomateURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}
			
			// A non-empty mInsertedTime is encoded and sent as vSubscriptionID; otherwise that key
			// is left out.
			if (!TextUtils.isEmpty(mInsertedTime)) {
				mInsertedTime = URLEncoder.encode(mInsertedTime, "UTF-8");
				saveAutomateURL = saveAutomateURL + "&vSubscriptionID=" + mInsertedTime;
			}

			saveAutomateURL = saveAutomateURL + "&lang_id="
					+ mApp.getAppLanguage();

			orderHistory = WSParser.saveAutomateParsing(saveAutomateURL);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			orderHistory = null;
		}

		return orderHistory;

	}

	/**
	 * Confirms a vending purchase. The arguments map to keys as follows: mInsertedId to order_id,
	 * orderId to price, fee to vFee, login to status, and mInsertedTime to order_date. order_date
	 * is encoded when non-empty and blank otherwise. The parser's string is returned, or null on
	 * an encoding failure.
	 */
	public static String saveAutomateConfirm(Coffee mApp, String mInsertedId,
			String orderId, String fee, String login, String mInsertedTime) {

		try {
			String saveAutomateConfirmURL = WSUtils.BASE_URL
					+ "saveAutomateConfirm?";

			// Each optional pair ends with '&' so that the next key can follow directly. For
			// example, app_for "x" and base id "3" give
			// "saveAutomateConfirm?&app_for=x&base_cmp_id=3&order_id=…".
			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				saveAutomateConfirmURL = saveAutomateConfirmURL + "&app_for="
						+ mApp.getAppFrom() + "&";
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				saveAutomateConfirmURL = saveAutomateConfirmURL
						+ "base_cmp_id=" + mApp.getBaseCompanyId() + "&";
			}
			
			if (mInsertedTime != null && mInsertedTime.equalsIgnoreCase("")==false){
				saveAutomateConfirmURL = saveAutomateConfirmURL + "order_id="
						+ mInsertedId + "&price=" + orderId + "&vFee=" + fee
						+ "&status=" + login + "&order_date=" + URLEncoder.encode(mInsertedTime, "UTF-8");
			}else{
				saveAutomateConfirmURL = saveAutomateConfirmURL + "order_id="
						+ mInsertedId + "&price=" + orderId + "&vFee=" + fee
						+ "&status=" + login + "&order_date=";
			}

			
			saveAutomateConfirmURL = saveAutomateConfirmURL + "&lang_id="
					+ mApp.getAppLanguage();

			String res = WSParser.saveAutomateConfirmParsing(saveAutomateConfirmURL);
			return res;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the same key mapping as saveAutomate, adds vOperationId and epayOrderId unencoded, and
	 * sends the request to a vending script next to the base path. The parsed OrderHistory is
	 * returned, or null when encoding fails.
	 */
	public static OrderHistory saveAutomateEPay(Coffee mApp, String address,
			String machineId, String orderId, String machineTime,
			String abbreviation, String mPaymentType, String mIniPayOrderId,
			String fee, String mInsertedTime, String vOperationId,
			String epayOrderId) {

		try {

			String orderIdForURL = URLEncoder.encode(address, "UTF-8");

			String machineIdForURL = URLEncoder.encode(machineId, "UTF-8");

			String orderIdForURL1 = URLEncoder.encode(orderId, "UTF-8");

			String abbreviationForURL = URLEncoder.encode(abbreviation, "UTF-8");

			String mPaymentTypeForURL = URLEncoder.encode(mPaymentType, "UTF-8");

			String mIniPayOrderIdForURL = URLEncoder.encode(mIniPayOrderId,
					"UTF-8");

			String locationNameForURL = URLEncoder.encode(mApp.getLocation(),
					"UTF-8");

			String MainURL = WSUtils.BASE_URL;

			// Vending purchases use a sibling script of the "user/" base path
			String buildno = MainURL.substring(0, MainURL.lastIndexOf("u"));
			// lastIndexOf('u') removes the final "user/" segment, so a base ending in
			// "…/index.php/user/" becomes "…/index.php/" before the script path is added. This
			// holds only while no 'u' follows that segment.
			String saveAutomateURL = buildno + "VendingPurchase160916/"
					+ "saveAutomate_epay?vOperationId=" + vOperationId
					+ "&epayOrderId=" + epayOrderId + "&user_id="
					+ mApp.getUserId_2() + "&vAddress=" + orderIdForURL
					+ "&vStatus=" + orderIdForURL1 + "&price=" + machineTime
					+ "&vPaymentMethod=" + abbreviationForURL + "&location_id="
					+ mApp.getLocationId() + "&vDeviceName=" + machineIdForURL
					+ "&location_name=" + locationNameForURL + "&payment_type="
					+ mPaymentTypeForURL + "&vTransactionID="
					+ mIniPayOrderIdForURL;

			if (!TextUtils.isEmpty(mApp.getAppFrom())) {
				saveAutomateURL = saveAutomateURL + "&app_for="
						+ mApp.getAppFrom();
			}

			if (!TextUtils.isEmpty(mApp.getBaseCompanyId())) {
				saveAutomateURL = saveAutomateURL + "&base_cmp_id="
						+ mApp.getBaseCompanyId();
			}

			// With an inserted time, the purchase is tagged payment_via=EPay and the encoded time
			// becomes vSubscriptionID. Without one, vSubscriptionID is "-" and payment_via repeats
			// the encoded abbreviation.
			if (!TextUtils.isEmpty(mInsertedTime)) {
				mInsertedTime = URLEncoder.encode(mInsertedTime, "UTF-8");
				saveAutomateURL = saveAutomateURL + "&vSubscriptionID="
						+ mInsertedTime;
				saveAutomateURL = saveAutomateURL + "&payment_via=EPay";
			} else {
				saveAutomateURL = saveAutomateURL + "&vSubscriptionID=-";
				saveAutomateURL = saveAutomateURL + "&payment_via="
						+ abbreviationForURL;
			}

			saveAutomateURL = saveAutomateURL + "&lang_id="
					+ mApp.getAppLanguage();

			OrderHistory orderHistory = WSParser
					.saveAutomateParsing(saveAutomateURL);
			return orderHistory;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reports a beacon scan for the given user, location and area. All ids come from the arguments
	 * instead of Coffee, so the method can be called without the app object, and no lang_id is
	 * sent. Values are not encoded, and any exception yields an empty string.
	 */
	public static String requestForBeaconScanTrack(String userId,
			String locationId, String areaId, String appFrom,
			String baseCompanyId, String isInCanteen) {

		String jsonResultStr = "";

		try {
			String url = WSUtils.BASE_URL + "beacon_scan_track?user_id="
					+ userId + "&location_id=" + locationId + "&area_id="
					+ areaId + "&is_in_canteen=" + isInCanteen;

			if (!TextUtils.isEmpty(appFrom)) {
				url = url + "&app_for=" + appFrom;
			}

			if (!TextUtils.isEmpty(baseCompanyId)) {
				url = url + "&base_cmp_id=" + baseCompanyId;
			}

			jsonResultStr = WSParser.getBeaconScanTrackParsing(url);

		} catch (Exception ex) {
			ex.printStackTrace();
			jsonResultStr = "";
		}

		return jsonResultStr;
	}

}
