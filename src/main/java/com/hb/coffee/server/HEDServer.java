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

public class HEDServer {

	private static String encodeParam(String value) {
		if (value == null) {
			return "" + value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public static void preUserData(String params, Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "preLoginData?";
		if (!TextUtils.isEmpty(params)) {
			url = url + params;
		}
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		WSParser.preUserDataParsing(url, mCoffee);
	}

	public static boolean appEntryPoint(String userName,
			Coffee mCoffee, double[] gps, String loginType) {
		String url = WSUtils.BASE_URL + "appEntryPoint?";
		List<NameValuePair> nameValuePairs = null;

		try {
			nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", URLEncoder
						.encode(mCoffee.getAppFrom(), "UTF-8")));
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",
						URLEncoder.encode(mCoffee.getBaseCompanyId(), "UTF-8")));
			}

			nameValuePairs.add(new BasicNameValuePair("login_type",
					URLEncoder.encode(loginType, "UTF-8")));
			nameValuePairs.add(new BasicNameValuePair("device_type",
					URLEncoder.encode("Android", "UTF-8")));
			if (!TextUtils.isEmpty(mCoffee.getCurrentAppVersion())) {
				nameValuePairs.add(new BasicNameValuePair("app_version",
						URLEncoder.encode(mCoffee.getCurrentAppVersion(),
								"UTF-8")));
			}
			if (mCoffee.getLocationId() != null) {
				nameValuePairs.add(new BasicNameValuePair("iLocationId",
						URLEncoder.encode(mCoffee.getLocationId(), "UTF-8")));

			}
			if (gps != null) {
				nameValuePairs.add(new BasicNameValuePair("lat", "" + gps[0]));
			}
			if (gps != null) {
				nameValuePairs.add(new BasicNameValuePair("long", "" + gps[1]));
			}
			if (mCoffee.getCompanyName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vCompany",
						URLEncoder.encode(mCoffee.getCompanyName(), "UTF-8")));
			}
			if (mCoffee.getDepartment() != null) {
				nameValuePairs.add(new BasicNameValuePair("vDepartment",
						URLEncoder.encode(mCoffee.getDepartment(), "UTF-8")));
			}
			if (mCoffee.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("vEmail", URLEncoder
						.encode(mCoffee.getEmail(), "UTF-8")));
			}
			if (mCoffee.getInitials() != null) {
				if (!TextUtils.isEmpty(mCoffee.getInitials())) {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(mCoffee.getInitials(), "UTF-8")));
				} else {
					nameValuePairs.add(new BasicNameValuePair("vInitial",
							URLEncoder.encode(mCoffee.getUserName(), "UTF-8")));
				}
			}
			if (mCoffee.getJobtitle() != null) {
				nameValuePairs.add(new BasicNameValuePair("vJobTitle",
						URLEncoder.encode(mCoffee.getJobtitle(), "UTF-8")));
			}
			if (mCoffee.getPhoneNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vMobile", URLEncoder
						.encode(mCoffee.getPhoneNumber(), "UTF-8")));
			}
			if (mCoffee.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vName", URLEncoder
						.encode(mCoffee.getName(), "UTF-8")));
			}
			if (mCoffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("vPassword",
						CommonUtil.getMD5(mCoffee.getPassword())));
			}
			if (mCoffee.getSalaryNumber() != null) {
				nameValuePairs.add(new BasicNameValuePair("vSalaryNumber",
						URLEncoder.encode(mCoffee.getSalaryNumber(), "UTF-8")));
			}
			nameValuePairs
					.add(new BasicNameValuePair("vToken", mCoffee.getToken()));
			if (mCoffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("vUserName",
						URLEncoder.encode(mCoffee.getUserName(), "UTF-8")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return WSParser.appEntryPointParsing(url, nameValuePairs, mCoffee);
	}

	/**
	 * Creates the sync web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 * @param firstTime
	 * @return
	 */
	public static String syncData(Coffee mCoffee, Activity activity,
			boolean firstTime) {

		String time = URLEncoder.encode(PreferenceManager
				.getDefaultSharedPreferences(activity).getString(
						"total_sync_time", ""));
		
		double[] gps = CommonUtil.getGPS(activity);
		String url = WSUtils.BASE_URL + "sync?";
		url = url + "user_id=" + mCoffee.getUserId_2() + "&location_id="
				+ mCoffee.getLocationId() + "&lat=" + gps[0] + "&long="
				+ gps[1] + "&sync_time=" + time + "&device_type=Android";
		
		if (firstTime) {
			// full sync without sync time: clear all db tables first
			mCoffee.getMySQLiteHelper(activity).clearAllTables();
			url = WSUtils.BASE_URL + "sync?";
			url = url + "user_id=" + mCoffee.getUserId_2() + "&location_id="
					+ mCoffee.getLocationId() + "&lat=" + gps[0] + "&long="
					+ gps[1] + "&device_type=Android";
		}
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.syncDataParsing(mCoffee, url, activity, firstTime);

	}

	/**
	 * Creates the login web service url with required parameters
	 * 
	 * @param userName
	 * @param password
	 * @param mCoffee
	 * @param token
	 * @param loginType
	 * @return
	 */
	public static boolean localLogin(String userName, String password,
			Coffee mCoffee, String token, String loginType) {

		String url = WSUtils.BASE_URL + "login?vUserName="
				+ encodeParam(userName) + "&vPassword=" + CommonUtil.getMD5(password) + "&vToken=" + encodeParam(token)
				+  "&device_type=Android&login_type=" + encodeParam(loginType);
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		if (!TextUtils.isEmpty(mCoffee.getCurrentAppVersion())) {
			url = url + "&app_version=" + mCoffee.getCurrentAppVersion();
		}

		// receive json
		return WSParser.localLoginParsing(url, userName, password, mCoffee);
	}

	/**
	 * Resolves the user against the Exchange web service
	 * 
	 * @param username
	 * @param password
	 * @param mCoffee
	 * @param loginWithOffice365
	 * @param loginWithOtherCompany
	 * @return
	 */
	public static boolean exchangeLogin(String username, String password,
			Coffee mCoffee, boolean loginWithOffice365,
			boolean loginWithOtherCompany) {

		boolean isLogin = false;
		int serverPort = 443;
		String requestServerProtocol = "https";
		String requestWorkstation = "";
		String requestDomain = "";
		String server = "mail.alpha.example";
		String serverUri = "https://mail.alpha.example/EWS/Exchange.asmx";
		
		String mailID = TextUtils.htmlEncode(username) + "@staff.alpha.example";
		
		String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "
				+ "ReturnFullContactData=\"true\">"
				+ "<UnresolvedEntry>smtp:" + mailID
				+ "</UnresolvedEntry>"
				+ "</ResolveNames>"
				+ "</soap:Body>" + "</soap:Envelope>";

		
		isLogin = WSParser.exchangeLogin(username, password, serverPort,
				requestServerProtocol, requestWorkstation, requestDomain,
				requestBody, server, serverUri, mCoffee);

		return isLogin;
	}

	/**
	 * Creates the registration web service url with required parameters.
	 * 
	 * @param params
	 * @param mCoffee
	 * @return
	 */
	public static boolean register(String params, Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "registration?" + params;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		if (!TextUtils.isEmpty(mCoffee.getCurrentAppVersion())) {
			url = url + "&app_version=" + mCoffee.getCurrentAppVersion();
		}
		// receive json
		return WSParser.registerParsing(url, mCoffee);
	}

	public static List<Field> getRegistrationFields(
			Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "registration_fields";
		// receive json
		return WSParser.getRegistrationFieldsParsing(url);
	}

	/**
	 * Creates the forgot password web service url with required parameters
	 * 
	 * @param email
	 * @param mCoffee
	 * @return
	 */
	public static boolean forgotPassword(String email,
			Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "forgot?&email="
				+ encodeParam(email) + "&token=" + encodeParam(mCoffee.getToken());
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.forgotPasswordParsing(url, mCoffee);
	}

	/**
	 * Creates the update user web service url with required parameters
	 * 
	 * @param params
	 * @param mCoffee
	 * @return
	 */
	public static boolean saveProfile(String params,
			Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "update_user?" + params;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.saveProfileParsing(url, mCoffee);
	}

	/**
	 * Creates the menu list web service url with required parameters
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static boolean getMenuDetails1(Coffee mCoffee) {

		String url = WSUtils.BASE_URL + "menuList?user_id="
				+ mCoffee.getUserId_2() + "&location_id="
				+ mCoffee.getLocationId();
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.getMenuDetails1Parsing(mCoffee, url);

	}

	/**
	 * This method is for getting document type details from server against docid
	 * 
	 * 
	 * @param docid
	 * @param mCoffee
	 * @return
	 */
	public static String getDocumentData(String docid, Coffee mCoffee) {
		String url = WSUtils.BASE_URL + "document_list?document_id=" + docid;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSUtils.get(url);
	}

	/**
	 * Creates the profile view web service url with required parameters
	 * 
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static Profile getProfileDetails(Coffee mCoffee) {

		String url = WSUtils.BASE_URL + "profile_view?iUserId="
				+ mCoffee.getUserId_2();

		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.getProfileDetailsParsing(url);

	}

	/**
	 * Creates the company web service url with required parameters
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static List<Company> getCompanies(Coffee mCoffee) {

		String url = WSUtils.BASE_URL + "company?";
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.getCompaniesParsing(url);

	}

	/**
	 * Creates the location list web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param activity
	 * @return
	 */
	public static List<Location> getLocations(Coffee mCoffee, Activity activity) {

		// the device position is sent along with the request
		double latitude = 0;
		double longitude = 0;
		if (activity != null) {
			double[] gps = CommonUtil.getGPS(activity);
			if (gps.length >= 2) {
				latitude = gps[0];
				longitude = gps[1];
			}
		}

		String userid = "";
		if (!TextUtils.isEmpty(mCoffee.getUserId_2())) {
			userid = mCoffee.getUserId_2();
		}
		String url = WSUtils.BASE_URL + "location_list?user_id=" + userid
				+ "&lat=" + latitude + "&long=" + longitude;

		// receive json
		return WSParser.getLocationsParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the location update web service url with required parameters
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static boolean updateLocation(Coffee mCoffee) {

		String url = WSUtils.BASE_URL + "location_update?user_id="
				+ mCoffee.getUserId_2() + "&location_id="
				+ mCoffee.getLocationId();
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.updateLocationParsing(url);

	}

	/**
	 * Creates the categories web service url with required parameters
	 * 
	 * @param areaId
	 * @param mCoffee
	 * @param activity
	 */
	public static List<Category> getCategories(String areaId, Coffee mCoffee,
			Activity activity) {

		String url = WSUtils.BASE_URL + "categories?area_id=" + areaId
				+ "&keyword=&location_id=" + mCoffee.getLocationId();
		String time;
		try {
			time = URLEncoder.encode(PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"category_sync_time", ""), "UTF-8");
			url = url + "&sync_time=" + time;
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// receive json
		return WSParser.getCategoriesParsing(areaId, url, mCoffee, activity);

	}

	/**
	 * Creates the categories web service url with required parameters
	 * 
	 * @param areaId
	 * @param mCoffee
	 * @param activity
	 */
	public static String getCategoriesResumeStatus(String areaId,
			Coffee mCoffee, Activity activity) {
		String url = WSUtils.BASE_URL + "categories?area_id=" + areaId
				+ "&keyword=&location_id=" + mCoffee.getLocationId();
		String time;

		try {
			time = URLEncoder.encode(PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"category_sync_time", ""), "UTF-8");

			url = url + "&sync_time=" + time;
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// receive json

		return WSParser.getCategoriesResumeStatusParsing(mCoffee, activity, url,
				areaId);

	}

	/**
	 * Creates the favorite web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 */
	public static List<Product> getFavorites(Coffee mCoffee, Activity activity) {

		String url = WSUtils.BASE_URL + "favorite?user_id="
				+ mCoffee.getUserId_2() + "&location_id="
				+ mCoffee.getLocationId();
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.getFavoritesParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the favorite status web service url with required parameters
	 * 
	 * @param productId
	 * @param selectedOptions
	 * @param isFavorite
	 * @param mCoffee
	 * @return
	 */
	public static boolean addRemoveFavorites(String productId,
			String selectedOptions, boolean isFavorite, Coffee mCoffee) {

		String type = "";
		if (isFavorite) {
			type = "Add";
		} else {
			type = "Remove";
		}
		String url = WSUtils.BASE_URL + "favoriteStatus?type=" + type
				+ "&product_id=" + productId + "&user_id="
				+ mCoffee.getUserId_2() + "&option_id=" + selectedOptions;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.addRemoveFavoritesParsing(url, mCoffee);

	}

	/**
	 * Creates the product listing web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 */
	public static List<Product> getProducts(Coffee mCoffee, String categoryId,
			String areaId, String searchKey, Activity activity) {

		String url = WSUtils.BASE_URL + "product_listing?location_id="
				+ mCoffee.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mCoffee.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";
		try {
			String time = URLEncoder
					.encode(PreferenceManager
							.getDefaultSharedPreferences(activity).getString(
									"product_listing_sync_time", ""), "UTF-8");
			url = url + "&keyword=" + URLEncoder.encode(searchKey, "UTF-8")
					+ "&sync_time=" + time;
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
			Log.e("Product listing called","getProducts method from product listing");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// receive json
		return WSParser.getProductsParsing(mCoffee, url, activity);

	}

	/**
	 * Creates the product listing web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 */
	public static String getProductsResumeStatus(Coffee mCoffee,
			String categoryId, String areaId, String searchKey,
			Activity activity) {

		String url = WSUtils.BASE_URL + "product_listing?location_id="
				+ mCoffee.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mCoffee.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";
		try {
			String time = URLEncoder
					.encode(PreferenceManager
							.getDefaultSharedPreferences(activity).getString(
									"product_listing_sync_time", ""), "UTF-8");

			url = url + "&keyword=" + URLEncoder.encode(searchKey, "UTF-8")
					+ "&sync_time=" + time;

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
			Log.e("Product listing called","getProductsResumeStatus method from product listing");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// receive json
		return WSParser.getProductsResumeStatusParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the product listing web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 */
	public static String getRefreshedProduct(Coffee mCoffee,
			String categoryId, String areaId, String searchKey,
			Activity activity) {

		/*
		 * Product listing web service URL for refresh product
		 */
		String url = WSUtils.BASE_URL + "product_listing?location_id="
				+ mCoffee.getLocationId() + "&area_id=" + areaId
				+ "&logged_user_id=" + mCoffee.getUserId_2()
				+ "&product_category_id=" + categoryId + "&sort_type=high";

		try {

			/*
			 * No sync time for refreshing the product data
			 */
			PreferenceManager.getDefaultSharedPreferences(activity).getString(
					"product_listing_sync_time", "");
			
			url = url + "&keyword=" + URLEncoder.encode(searchKey, "UTF-8");

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return WSParser.getRefreshedProductParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the product listing web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param activity
	 */
	public static Product getProduct(Coffee mCoffee, String categoryId,
			String areaId, String selectedProductId, String searchKeyword,
			Activity activity) {

		String url = WSUtils.BASE_URL + "product_listing?logged_user_id="
				+ mCoffee.getUserId_2() + "&sort_type=high&location_id="
				+ mCoffee.getLocationId() + "&area_id=" + areaId
				+ "&product_category_id=" + categoryId + "&product_id="
				+ selectedProductId + "&keyword=";
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		Log.e("Product listing called","getProduct method from product detail");
		// receive json
		return WSParser.getProductParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the pickup time web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param activity
	 * @return
	 */
	public static List<PickUpTime> getPickUpTimes(Coffee mCoffee,
			Activity activity) {

		String aId = "";
		if (mCoffee.getAreas() != null
				&& mCoffee.getCurrentAreaNumber() != -1
				&& mCoffee.getAreas().size() > mCoffee.getCurrentAreaNumber()) {
			aId = mCoffee.getAreas().get(mCoffee.getCurrentAreaNumber()).getId();
		}
		String url = WSUtils.BASE_URL + "pickuptime?location_id="
				+ mCoffee.getLocationId() + "&area_id=" + aId;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		return WSParser.getPickUpTimesParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the payment methods web service url with required parameters.
	 * 
	 * @param locationId
	 * @param mCoffee
	 * @param activity
	 * @param userId
	 */
	public static List<PaymentMethod> getPaymentMethods(String locationId,
			Coffee mCoffee, Activity activity, String userId) {

		String url = WSUtils.BASE_URL + "payment_methods?location_id="
				+ locationId;
		if (!TextUtils.isEmpty(userId)) {
			url = url + "&user_id=" + userId;
		}
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.getPaymentMethodsParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the freeze stock web service url with required parameters
	 * 
	 * @param userId
	 * @param mCoffee
	 * @param product
	 * @param qty
	 * @return
	 */
	public static List<Product> freezeStock(String userId,
			Coffee mCoffee, Product product, int qty) {

		try {
			/*
			 * List of product for the freeze stock web service
			 */
			JSONArray jsonArray = new JSONArray();

			/*
			 * Outer json array object
			 */
			JSONObject maiJsonObj = new JSONObject();

			/*
			 * Json array for storing product details
			 */
			JSONArray jsonArray2 = new JSONArray();

			JSONObject jsonObject2 = new JSONObject();

			jsonObject2.put("totalProductAmount", product.getTotalPrice());
			jsonObject2.put("product_tag", product.getProductTag());
			jsonObject2.put("vSelectedOptions_ids",
					product.getSelectedOptions());
			jsonObject2.put("area_id", product.getAreaId());
			jsonObject2.put("product_id", product.getId());
			jsonObject2.put("dtDeliveryDate", product.getDeliveryDate());
			jsonObject2.put("expire_time", product.getExpireDateString());
			jsonObject2.put("delivery_time", product.getDeliveryDateString());
			jsonObject2.put("vSelectedOptions_names",
					product.getSelectedOptionNames());
			jsonObject2.put("image_url", product.getImageURL());
			jsonObject2.put("Is_Branded", product.getIsBranded());
			jsonObject2.put("quantity", qty);
			jsonObject2.put("vSelectedOptions_prices",
					product.getSelectedOptionsPrices());
			jsonObject2.put("product_name", product.getName());
			jsonObject2.put("location_id", mCoffee.getLocationId());
			jsonObject2.put("price", product.getPrice());
			jsonObject2.put("category_name", product.getCategoryName());
			jsonObject2.put("category_id", product.getCategoryId());
			jsonObject2.put("area_name", product.getAreaName());
			jsonObject2.put("description", product.getDescription());
			jsonObject2.put("product_label", product.getProductLable());
			jsonObject2.put("is_fav", product.isFavorite() ? "Yes" : "No");
			jsonObject2.put("isDeliverable",
					product.isDeliverable() ? "Yes" : "No");

			jsonArray2.put(jsonObject2);

			maiJsonObj.put("products", jsonArray2);
			jsonArray.put(maiJsonObj);
			String data = URLEncoder.encode(jsonArray.toString(), "UTF-8");

			String url = WSUtils.BASE_URL + "freezTheStock?&is_freeze=Yes";
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
			if (!TextUtils.isEmpty(userId)) {
				url = url + "&user_id=" + userId;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("json", data));

			// receive json
			return WSParser.freezeStockParsing(mCoffee, url, nameValuePairs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Creates the freeze stock web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param srcProductList
	 * @return
	 */
	public static List<Product> checkForChangesInOrderedProducts(
			Coffee mCoffee, List<Product> srcProductList) {

		List<Product> productList = null;
		try {

			/*
			 * List of product for the freeze stock web service
			 */
			JSONArray jsonArray = new JSONArray();

			/*
			 * Outer json array object
			 */
			JSONObject maiJsonObj = new JSONObject();

			/*
			 * Json array for storing product details
			 */
			JSONArray jsonArray2 = new JSONArray();

			/*
			 * web service URL for checking any stock changes in the ordered
			 * products
			 */
			String url = "";

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
			url = WSUtils.BASE_URL + "freezTheStock?" + url;

			for (int i = 0; i < srcProductList.size(); i++) {

				Product product = srcProductList.get(i);

				JSONObject jsonObject2 = new JSONObject();

				jsonObject2.put("totalProductAmount", product.getTotalPrice());
				jsonObject2.put("product_tag", product.getProductTag());
				jsonObject2.put("vSelectedOptions_ids",
						product.getSelectedOptions());
				jsonObject2.put("area_id", product.getAreaId());
				jsonObject2.put("product_id", product.getId());
				jsonObject2.put("dtDeliveryDate", product.getDeliveryDate());
				jsonObject2.put("vSelectedOptions_names",
						product.getSelectedOptionNames());
				jsonObject2.put("image_url", product.getImageURL());
				jsonObject2.put("Is_Branded", product.getIsBranded());
				jsonObject2.put("quantity", product.getOrderCount());
				jsonObject2.put("vSelectedOptions_prices",
						product.getSelectedOptionsPrices());
				jsonObject2.put("product_name", product.getName());
				jsonObject2.put("location_id", mCoffee.getLocationId());
				jsonObject2.put("price", product.getPrice());
				jsonObject2.put("category_name", product.getCategoryName());
				jsonObject2.put("category_id", product.getCategoryId());
				jsonObject2.put("area_name", product.getAreaName());
				jsonObject2.put("description", product.getDescription());
				jsonObject2.put("product_label", product.getProductLable());
				jsonObject2.put("is_fav", product.isFavorite() ? "Yes" : "No");

				jsonArray2.put(jsonObject2);
			}

			maiJsonObj.put("products", jsonArray2);
			jsonArray.put(maiJsonObj);
			String data = URLEncoder.encode(jsonArray.toString(), "UTF-8");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("json", data));

			productList = WSParser.checkForChangesInOrderedProductsParsing(
					mCoffee, url, nameValuePairs);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return productList;

	}

	/**
	 * Creates the release product web service url with required parameters
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static boolean releaseStock(Coffee mCoffee) {

		String data = "";

		for (int i = 0; i < mCoffee.getCurrentAreaOrderList().size(); i++) {

			Product product = mCoffee.getCurrentAreaOrderList().get(i);

			if (i != 0) {

				data = data + ",";
			}

			data = data + product.getId() + "-" + product.getOrderCount();

		}
		
		String url = WSUtils.BASE_URL + "releaseProduct?products=" + data;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.releaseCurrentAreaStockParsing(url);

	}

	/**
	 * Creates the release product web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param areaNumber
	 * @return
	 */
	public static boolean releaseStock(Coffee mCoffee, int areaNumber) {

		String data = "";

		for (int i = 0; i < mCoffee.getAreaOrderListByNumber(areaNumber).size(); i++) {

			Product product = mCoffee.getAreaOrderListByNumber(areaNumber).get(
					i);

			if (i != 0) {

				data = data + ",";
			}

			data = data + product.getId() + "-" + product.getOrderCount();

		}
		String url = WSUtils.BASE_URL + "releaseProduct?products=" + data;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.releaseAreaStockParsing(url);

	}

	/**
	 * Creates the release product web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param product
	 * @param qty
	 * @return
	 */
	public static boolean releaseStock(Coffee mCoffee, Product product, int qty) {

		String data = "";

		data = data + product.getId() + "-" + qty;

		String url = WSUtils.BASE_URL + "releaseProduct?products=" + data;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.releaseStockParsing(url);

	}

	/**
	 * Creates the place order web service url with required parameters.
	 * 
	 * @param mCoffee
	 * @param orderID
	 * @param subscriptionID
	 * @param payment_type
	 * @param comment
	 * @param fee
	 * @param transactionID
	 * @param totalProductAmount
	 * @return
	 */
	public static OrderHistory placeOrder(Coffee mCoffee, String orderID,
			String subscriptionID, String payment_type, String comment,
			String fee, String transactionID, String totalProductAmount) {
		OrderHistory orderHistory = new OrderHistory();
		try {

			/*
			 * List of product for the place order order web service
			 */
			JSONArray jsonArray = new JSONArray();

			/*
			 * Outer json array object
			 */
			JSONObject maiJsonObj = new JSONObject();
			maiJsonObj.put("vOrderID", orderID);
			maiJsonObj.put("vSubscriptionID", subscriptionID);
			maiJsonObj.put("payment_type", payment_type);
			maiJsonObj.put("location_name", mCoffee.getLocation());
			maiJsonObj.put("vComment", comment);
			maiJsonObj.put("fee", fee);
			maiJsonObj.put("area_name", mCoffee.getAreas()
					.get(mCoffee.getCurrentAreaNumber()).getName());
			maiJsonObj.put("location_id", mCoffee.getLocationId());
			maiJsonObj.put("area_id", mCoffee.getAreas()
					.get(mCoffee.getCurrentAreaNumber()).getId());
			maiJsonObj.put("vTransactionID", transactionID);
			maiJsonObj.put("user_id", mCoffee.getUserId_2());
			maiJsonObj.put("totalOrderAmount", totalProductAmount);

			/*
			 * Json array for storing product details
			 */
			JSONArray jsonArray2 = new JSONArray();

			/*
			 * Web service URL for placing order
			 */
			String url = "";

			if (mCoffee.getCurrentAreaUniqOrderList() != null
					&& mCoffee.getCurrentAreaUniqOrderList().size() > 0) {
				for (int i = 0; i < mCoffee.getCurrentAreaUniqOrderList()
						.size(); i++) {

					Product product = mCoffee.getCurrentAreaUniqOrderList()
							.get(i);
					JSONObject jsonObject2 = new JSONObject();

					// totalProductAmount
					Double prodctTotal = Double.parseDouble(product
							.getTotalPrice());
					Double orderProductTotal = product.getOrderCount()
							* prodctTotal;
					String finalProductTotal = String.format(Locale.US, "%.2f",
							orderProductTotal);
					Log.e("Server", "totalProductAmountString="
							+ finalProductTotal);
					jsonObject2.put("totalProductAmount", finalProductTotal);

					jsonObject2.put("product_tag", product.getProductTag());
					jsonObject2.put("vSelectedOptions_ids",
							product.getSelectedOptions());
					jsonObject2
							.put("area_id", mCoffee.getAreas()
									.get(mCoffee.getCurrentAreaNumber())
									.getId());
					jsonObject2.put("product_id", product.getId());

					// Delivery Date and Delivery Time Validation
					String deleveryDateStrring = product.getDeliveryDate();
					String deliveryTimeString = product.getDeliveryTime();
					if (!TextUtils.isEmpty(deleveryDateStrring)
							&& !deleveryDateStrring.contains("00-00-00")) {
						jsonObject2.put("dtDeliveryDate",
								deleveryDateStrring);
					} else {
						jsonObject2.put("dtDeliveryDate", "");				
					}
					if (!TextUtils.isEmpty(deliveryTimeString)
							&& !deliveryTimeString.contains("00:00:00")) {

						jsonObject2.put(
								"delivery_time",
								deliveryTimeString.trim().substring(
										0,
										deliveryTimeString.trim().lastIndexOf(
												":")));
					} else {
						jsonObject2.put("delivery_time", "");					
					}

					jsonObject2.put("vSelectedOptions_names",
							product.getSelectedOptionNames());
					jsonObject2.put("image_url", product.getImageURL());
					jsonObject2.put("Is_Branded", product.getIsBranded());
					jsonObject2.put("quantity", "" + product.getOrderCount());
					jsonObject2.put("vSelectedOptions_prices",
							product.getSelectedOptionsPrices());
					jsonObject2.put("product_name", product.getName());
					jsonObject2.put("location_id", mCoffee.getLocationId());
					jsonObject2.put("price", product.getPrice());
					jsonObject2.put("category_name", product.getCategoryName());
					jsonObject2.put("category_id", product.getCategoryId());
					jsonObject2.put(
							"area_name",
							mCoffee.getAreas()
									.get(mCoffee.getCurrentAreaNumber())
									.getName());
					jsonObject2.put("description", product.getDescription());
					jsonObject2
							.put("product_label", product.getProductLable());
					jsonObject2.put("slotOpening", product.getOpeningSlot());
					jsonObject2.put("slotClosing", product.getClosingSlot());

					jsonObject2.put("maxOrder", product.getMaxOrder());

					jsonObject2
							.put("pickupDateTime", product.getPickUpTimeDate());

					if (product.getDeliveryDateString()
							.equalsIgnoreCase("")) {
						jsonObject2.put("is_fixed_delivery_time", "No");
					} else {
						jsonObject2.put("is_fixed_delivery_time", "Yes");
					}

					jsonArray2.put(jsonObject2);
				}

			}

			maiJsonObj.put("products", jsonArray2);
			jsonArray.put(maiJsonObj);
			String data = jsonArray.toString();

			Log.e("Place Order input params:", data);

			data = URLEncoder.encode(data, "UTF-8");
			url = "";
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}
			url = WSUtils.BASE_URL + "placeOrder?" + url;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("json", data));

			orderHistory = WSParser.placeOrderParsing(mCoffee, url,
					nameValuePairs);

		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return orderHistory;

	}

	/**
	 * Creates the confirm order web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param orderID
	 * @param status
	 * @param transactionId
	 * @param mobilePayOrderID
	 * @return
	 */
	public static boolean confirmOrder(Coffee mCoffee, String orderID,
			String status, String transactionId, String mobilePayOrderID) {

		/*
		 * Web service URL for making the confirmation of the order
		 */
		String url = WSUtils.BASE_URL + "confirmOrder?order_id=" + orderID
				+ "&user_id=" + mCoffee.getUserId_2() + "&order_status="
				+ status + "&vTransactionID=" + transactionId + "&vOrderID="
				+ mobilePayOrderID;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.confirmOrderParsing(mCoffee, url);

	}

	/**
	 * Creates the order history web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param activity
	 * @return
	 */
	public static List<OrderHistory> getOrderHistory(Coffee mCoffee,
			Activity activity) {

		List<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();
		try {

			String time = URLEncoder.encode(PreferenceManager
					.getDefaultSharedPreferences(activity).getString(
							"order_history_sync_time", ""));

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);

			String url = WSUtils.BASE_URL + "orderHistory?user_id="
					+ mCoffee.getUserId_2() + "&sync_time=" + time + "&year="
					+ year;
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}

			orderHistoryList = WSParser.getOrderHistoryParsing(mCoffee,
					activity, url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return orderHistoryList;

	}

	/**
	 * Creates the notification list web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param activity
	 * @return
	 */
	public static List<PushNotification> getNotifications(Coffee mCoffee,
			Activity activity) {

		String url = WSUtils.BASE_URL + "notification_list?user_id="
				+ mCoffee.getUserId_2();
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.getNotificationsParsing(mCoffee, activity, url);

	}

	/**
	 * Creates the read push notification count web service url with required
	 * parameters
	 * 
	 * @param mCoffee
	 * @param unreadCount
	 * @return
	 */
	public static boolean readNotifications(Coffee mCoffee, String unreadCount) {

		String url = WSUtils.BASE_URL
				+ "readPushNotificationCount?user_id=" + mCoffee.getUserId_2()
				+ "&read_count=" + unreadCount;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.readNotificationsParsing(mCoffee, url);

	}

	/**
	 * Creates the subscription web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param activity
	 * @return
	 */
	public static List<Subscription> getSubscriptions(Coffee mCoffee,
			Activity activity) {

		/*
		 * Web service URL for getting subscription details from server
		 */
		String url = WSUtils.BASE_URL + "subscription?user_id="
				+ mCoffee.getUserId_2() + "&location_id="
				+ mCoffee.getLocationId();
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json
		return WSParser.getSubscriptionsParsing(url, mCoffee, activity);

	}

	/**
	 * Creates the buy subscription web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param vSubscription_ID
	 * @param user_id
	 * @param vComment
	 * @param location_id
	 * @param location_name
	 * @param payment_type
	 * @param vTransactionID
	 * @param price
	 * @param vOrderID
	 * @param vSubscriptionID
	 * @param fee
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static OrderReceipt buySubscription(Coffee mCoffee,
			String vSubscription_ID, String user_id, String vComment,
			String location_id, String location_name, String payment_type,
			String vTransactionID, String price, String vOrderID,
			String vSubscriptionID, String fee, String startDate, String endDate) {

		/*
		 * Web service URL for buying a new subscription
		 */
		String url = WSUtils.BASE_URL + "buySubscription?";
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}
		// receive json

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("iSubscriptionId",
				vSubscription_ID));
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
		nameValuePairs.add(new BasicNameValuePair("vComment", vComment));
		nameValuePairs.add(new BasicNameValuePair("location_id", location_id));
		nameValuePairs
				.add(new BasicNameValuePair("location_name", location_name));
		nameValuePairs.add(new BasicNameValuePair("payment_type", payment_type));
		nameValuePairs.add(new BasicNameValuePair("vTransactionID",
				vTransactionID));

		nameValuePairs.add(new BasicNameValuePair("price", price));
		nameValuePairs.add(new BasicNameValuePair("vOrderID", vOrderID));
		nameValuePairs
				.add(new BasicNameValuePair("vSubscriptionID", vSubscriptionID));
		nameValuePairs.add(new BasicNameValuePair("fee", fee));
		nameValuePairs.add(new BasicNameValuePair("start_date", startDate));
		nameValuePairs.add(new BasicNameValuePair("end_date", endDate));

		return WSParser.buySubscriptionParsing(mCoffee, url, nameValuePairs);

	}

	/**
	 * Creates the terminate subscription web service url with required
	 * parameters
	 * 
	 * @param mCoffee
	 * @param subId
	 * @return
	 */
	public static WSResult terminateSubscription(Coffee mCoffee, String subId) {

		String url = WSUtils.BASE_URL + "terminat_subscription?user_id="
				+ mCoffee.getUserId_2() + "&subscription_id=" + subId;
		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.terminateSubscriptionParsing(url);

	}

	/**
	 * Creates the room list web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param fromDate
	 * @param locationId
	 * @param roomId
	 * @return
	 */
	public static String getRoomList(Coffee mCoffee, String fromDate,
			String locationId, String roomId) {

		if (TextUtils.isEmpty(roomId)) {
			roomId = "";
		}

		try {
			if (TextUtils.isEmpty(fromDate)) {
				fromDate = "2014-08-25 15:00:00";
			} else {
				// append seconds to get the format "2014-11-25 15:00:00"
				fromDate = fromDate.trim().concat(":00");
			}

			String url = WSUtils.BASE_URL + "getRoomList?location_id="
					+ locationId + "&meeting_time="
					+ URLEncoder.encode(fromDate) + "&room_id=" + roomId;

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}

			// receive json
			return WSParser.getRoomListParsing(mCoffee, url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Requests the availability of a meeting room from the Exchange web
	 * service
	 * 
	 * 
	 * @param userName
	 * @param password
	 * @param roomemail
	 * @param startDate
	 * @param endDate
	 * @param mCoffee
	 * @param room
	 * @return
	 */
	public static boolean getMeetingRoomBookingDetail(String userName,
			String password, String roomemail, String startDate,
			String endDate, Coffee mCoffee, Room room) {

		/*
		 * Web service server details for calling the web service
		 */
		int serverPort = 443;
		String requestServerProtocol = "https";
		String requestWorkstation = "";
		String requestDomain = "";
		String server = "mail.beta.example";
		String serverUri = "https://mail.beta.example/EWS/Exchange.asmx";

		/*
		 * Body for the web service
		 */
		String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\" xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Header><t:RequestServerVersion Version=\"Exchange2010\" /><t:TimeZoneContext><t:TimeZoneDefinition Name=\"(UTC+01:00)\" Id=\"Central European Time\"><t:Periods><t:Period Bias=\"P0DT1H0M0.0S\" Name=\"Standard\" Id=\"Std\" /><t:Period Bias=\"-P0DT2H0M0.0S\" Name=\"Daylight\" Id=\"Dlt/1\" /></t:Periods><t:TransitionsGroups><t:TransitionsGroup Id=\"0\"><t:RecurringDayTransition><t:To Kind=\"Period\">Dlt/1</t:To><t:TimeOffset>P0DT1H0M0.0S</t:TimeOffset><t:Month>4</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence></t:RecurringDayTransition><t:RecurringDayTransition><t:To Kind=\"Period\">Std</t:To><t:TimeOffset>P0DT2H0M0.0S</t:TimeOffset><t:Month>10</t:Month><t:DayOfWeek>Sunday</t:DayOfWeek><t:Occurrence>-1</t:Occurrence></t:RecurringDayTransition></t:TransitionsGroup></t:TransitionsGroups><t:Transitions><t:Transition><t:To Kind=\"Group\">0</t:To></t:Transition></t:Transitions></t:TimeZoneDefinition></t:TimeZoneContext></soap:Header><soap:Body><m:GetUserAvailabilityRequest><m:MailboxDataArray><t:MailboxData><t:Email><t:Address>"
				+ roomemail
				+ "</t:Address></t:Email><t:AttendeeType>Room</t:AttendeeType><t:ExcludeConflicts>false</t:ExcludeConflicts></t:MailboxData></m:MailboxDataArray><t:FreeBusyViewOptions><t:TimeWindow><t:StartTime>"
				+ startDate + "</t:StartTime><t:EndTime>" + endDate
				+ "</t:EndTime></t:TimeWindow><t:MergedFreeBusyIntervalInMinutes>60</t:MergedFreeBusyIntervalInMinutes><t:RequestedView>DetailedMerged</t:RequestedView></t:FreeBusyViewOptions></m:GetUserAvailabilityRequest></soap:Body></soap:Envelope>";

		return WSParser.getMeetingRoomBookingDetailParsing(serverPort,
				requestServerProtocol, requestWorkstation, requestDomain,
				server, serverUri, requestBody, userName, password,
				roomemail, startDate, endDate, mCoffee, room);

	}

	/**
	 * Resolves contacts matching the keyword from the Exchange web service
	 * 
	 * @param userName
	 * @param password
	 * @param mCoffee
	 * @param vToken
	 * @param searchKeyword
	 * @return
	 */
	public static List<MeetingContact> getContactList(String userName,
			String password, Coffee mCoffee, String vToken, String searchKeyword) {

		/*
		 * List of contact for the global address list
		 */
		List<MeetingContact> meetingContactList = new ArrayList<MeetingContact>();

		/*
		 * Web service details for making connection with the server
		 */
		int serverPort = 443;
		String requestServerProtocol = "https";
		String requestWorkstation = "";
		String requestDomain = "";
		String server = "mail.beta.example";
		String serverUri = "https://mail.beta.example/EWS/Exchange.asmx";

		/*
		 * Body for the web services
		 */
		String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\" "
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soap:Body>"
				+ "<ResolveNames xmlns=\"http://schemas.microsoft.com/exchange/services/2006/messages\" "
				+ "ReturnFullContactData=\"true\">" + "<UnresolvedEntry>"
				+ TextUtils.htmlEncode(searchKeyword) + "</UnresolvedEntry>" + "</ResolveNames>"
				+ "</soap:Body>" + "</soap:Envelope>";

		return WSParser.getContactListParsing(serverPort,
				requestServerProtocol, requestWorkstation, requestDomain,
				userName, password, server, serverUri, requestBody,
				mCoffee);

	}

	/**
	 * Creates the meeting booking web service request with required
	 * parameters
	 * 
	 * @param mCoffee
	 * @param room
	 * @param startDateWithTime
	 * @param endDateWithTime
	 * @param meetingDescription
	 * @param meetingTitle
	 * @param privateMeeting
	 * @return
	 */
	public static String bookMeetingRoom(Coffee mCoffee, Room room,
			String startDateWithTime, String endDateWithTime,
			String meetingDescription, String meetingTitle,
			boolean privateMeeting) {

		String resultString = null;

		try {

			/*
			 * Web service URL to make the meeting room booking
			 */
			String url = WSUtils.BASE_URL + "createMeeting?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				nameValuePairs.add(new BasicNameValuePair("app_for", mCoffee
						.getAppFrom()));
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				nameValuePairs.add(new BasicNameValuePair("base_cmp_id",
						mCoffee.getBaseCompanyId()));
			}

			if (startDateWithTime != null) {
				nameValuePairs.add(new BasicNameValuePair("start_time",
						startDateWithTime + ":00"));
			}
			if (endDateWithTime != null) {
				nameValuePairs.add(new BasicNameValuePair("end_time",
						endDateWithTime + ":00"));
			}
			if (room.getId() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_id", room
						.getId()));
			}
			if (room.getName() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_name",
						room.getName()));
			}

			if (meetingTitle != null) {
				nameValuePairs.add(new BasicNameValuePair("subject",
						meetingTitle));
			}
			if (meetingDescription != null) {
				nameValuePairs.add(new BasicNameValuePair("description",
						meetingDescription));
			}
			if (room.getEmail() != null) {
				nameValuePairs.add(new BasicNameValuePair("room_email",
						room.getEmail()));
			}

			if (mCoffee.getUserName() != null) {
				nameValuePairs.add(new BasicNameValuePair("username", mCoffee
						.getUserName()));
			}

			if (mCoffee.getPassword() != null) {
				nameValuePairs.add(new BasicNameValuePair("password", mCoffee
						.getPassword()));
			}

			if (privateMeeting) {
				nameValuePairs.add(new BasicNameValuePair("sensitivity",
						"Private"));
			} else {
				nameValuePairs
						.add(new BasicNameValuePair("sensitivity", "Normal"));
			}

			if (mCoffee.getSelectedContactList() != null) {
				if (mCoffee.getSelectedContactList().size() == 0) {
					nameValuePairs.add(new BasicNameValuePair(
							"required_attendees", mCoffee.getEmail()));
				} else {
					String attendees = "";
					for (int i = 0; i < mCoffee.getSelectedContactList().size(); i++) {
						attendees = attendees
								+ mCoffee.getSelectedContactList().get(i)
										.getEmail();
						if (i != mCoffee.getSelectedContactList().size() - 1)
							attendees = attendees + ",";
					}
					nameValuePairs.add(new BasicNameValuePair(
							"required_attendees", URLEncoder.encode(attendees,"UTF-8")));
				}
			}

			resultString = WSParser.bookMeetingRoomParsing(mCoffee, url,
					nameValuePairs);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultString;
	}

	/**
	 * Creates the automate config web service url with required parameters
	 * 
	 * 
	 * @param mCoffee
	 * @return
	 */
	public static AuthenticationInfo getAuthenticationInfo(Coffee mCoffee) {

		/*
		 * Web service URL for the automate configuration
		 */
		String url = WSUtils.BASE_URL + "automateConfig?";

		if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
			url = url + "&app_for=" + mCoffee.getAppFrom();
		}
		if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
			url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
		}

		// receive json
		return WSParser.getAuthenticationInfoParsing(url);

	}

	/**
	 * This method is for getting the machine info url from server against base
	 * url, tenant, username, password and imei number
	 * 
	 * 
	 * @param baseURL
	 * @param tenant
	 * @param userName
	 * @param password
	 * @param imei
	 * @return
	 */
	public static String getMachineInfoURL(String baseURL, String tenant,
			String userName, String password, String imei) {

		return WSParser.getMachineInfoURLParsing(baseURL, tenant, userName,
				password, imei);

	}

	/**
	 * This method is for getting machine details from server against the
	 * machine info url, tenant, username and password
	 * 
	 * 
	 * @param machineInfoURL
	 * @param tenant
	 * @param userName
	 * @param password
	 * @return
	 */
	public static String[] getMachineInfo(String machineInfoURL, String tenant,
			String userName, String password) {

		return WSParser.getMachineInfoParsing(machineInfoURL, tenant,
				userName, password);

	}

	/**
	 * This method is for submit voucher from server
	 * 
	 * 
	 * @param baseURL
	 * @param imei
	 * @param amount
	 * @param tenant
	 * @param userName
	 * @param password
	 * @return
	 */
	public static String submitVoucher(String baseURL, String imei,
			String amount, String tenant, String userName, String password) {
		return WSParser.submitVoucherParsing(baseURL, imei, amount, tenant,
				userName, password);
	}

	/**
	 * This method is for get Status from server
	 * 
	 * 
	 * @param baseURL
	 * @param operationId
	 * @param tenant
	 * @param userName
	 * @param password
	 * @return
	 */
	public static String getStatus(String baseURL, String operationId,
			String tenant, String userName, String password) {
		return WSParser.getStatusParsing(baseURL, operationId, tenant,
				userName, password);
	}

	/**
	 * This method is for get Total Paid Amount from server
	 * 
	 * 
	 * @param baseURL
	 * @param operationId
	 * @param tenant
	 * @param userName
	 * @param password
	 * @return
	 */
	public static String[] getTotalPaidAmount(String baseURL,
			String operationId, String tenant, String userName,
			String password) {
		return WSParser.getTotalPaidAmountParsing(baseURL, operationId,
				tenant, userName, password);
	}

	/**
	 * Creates the save automate web service url with required parameters
	 * 
	 * @param mCoffee
	 * @param vAddress
	 * @param vDeviceName
	 * @param vStatus
	 * @param price
	 * @param vPaymentMethod
	 * @param vPaymentType
	 * @param vTransactionID
	 * @param fee
	 * @return
	 */
	public static OrderHistory saveAutomate(Coffee mCoffee, String vAddress,
			String vDeviceName, String vStatus, String price,
			String vPaymentMethod, String vPaymentType, String vTransactionID, String fee) {

		OrderHistory orderHistory = null;

		try {

			vAddress = URLEncoder.encode(vAddress, "UTF-8");
			vDeviceName = URLEncoder.encode(vDeviceName, "UTF-8");
			vStatus = URLEncoder.encode(vStatus, "UTF-8");
			vPaymentMethod = URLEncoder.encode(vPaymentMethod, "UTF-8");
			vPaymentType = URLEncoder.encode(vPaymentType, "UTF-8");
			vTransactionID = URLEncoder.encode(vTransactionID, "UTF-8");
			String locationName = URLEncoder.encode(mCoffee.getLocation(),
					"UTF-8");

			String url = WSUtils.BASE_URL + "saveAutomate?user_id="
					+ mCoffee.getUserId_2() + "&vAddress=" + vAddress
					+ "&vStatus=" + vStatus + "&price=" + price
					+ "&vPaymentMethod=" + vPaymentMethod + "&location_id="
					+ mCoffee.getLocationId() + "&vDeviceName=" + vDeviceName
					 + "&location_name="
					+ locationName + "&payment_type=" + vPaymentType 
					+ "&vTransactionID=" + vTransactionID;

			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "&base_cmp_id=" + mCoffee.getBaseCompanyId();
			}

			orderHistory = WSParser.saveAutomateParsing(url);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return orderHistory;

	}
	
		/*saveAutomateConfirm*/
	
	public static String saveAutomateConfirm(Coffee mCoffee,  String automateOrderId,  String price, String status, String orderDate) {

		String responseStatus = null;

		try {			
			String url = WSUtils.BASE_URL + "saveAutomateConfirm?";
			
			if (!TextUtils.isEmpty(mCoffee.getAppFrom())) {
				url = url + "&app_for=" + mCoffee.getAppFrom()+"&";
			}
			if (!TextUtils.isEmpty(mCoffee.getBaseCompanyId())) {
				url = url + "base_cmp_id=" + mCoffee.getBaseCompanyId()+"&";
			}
			
			if (orderDate != null && !orderDate.equalsIgnoreCase("")) {
				url = url + 
						"order_id=" + automateOrderId + "&price=" + price
						+ "&status=" + status + "&order_date="+URLEncoder.encode(orderDate,"UTF-8");
			} else {
				url = url + 
						"order_id=" + automateOrderId + "&price=" + price
						+ "&status=" + status;
			}

			responseStatus = WSParser.saveAutomateConfirmParsing(url);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return responseStatus;

	}


}
