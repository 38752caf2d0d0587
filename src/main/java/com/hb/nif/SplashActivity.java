/*
 * Startup screen that prepares the shared Coffee application state, registers for push messages
 * and then opens either the home or the login screen. initComponents restores the saved company
 * settings, clears carts and sets the web service URL. It then registers with GoogleCloudMessaging
 * or goes straight to autoLogin; registration also ends in autoLogin. autoLogin logs in with
 * stored credentials, records app entry and syncs data on worker threads before choosing the next
 * activity. Default preferences hold login and company data, and a separate preference file holds
 * the push registration ID with its version code.
 */
package com.hb.nif;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.hb.coffee.db.DatabaseManager;
import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.model.Profile;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseActivity;
import com.hb.lib.coffee.Coffee;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Preference key for the version code stored next to the registration ID; a mismatch forces a
	 * new registration.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Delay in milliseconds before LoginActivity opens when no user is stored as logged in.
	 */
	private static final int SPLASH_TIME = 3000;
	private Coffee coffee;
	private SharedPreferences sharedPreferences;
	private String userName, password;
	private SharedPreferences.Editor editor;
	static final String TAG = "SplashActivity";

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();

	String regid;

	/**
	 * Sender ID (project number) used for GCM registration.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTRA_MESSAGE = "message";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * These three flags are written on the login worker thread and read on the UI thread to pick
	 * the next activity; each starts false, so a step that never runs counts as failed.
	 */
	private boolean success = false;
	private boolean appEntrySuccess = false;
	private boolean syncSuccess = false;
	/**
	 * Replaced by the server message when checkSuccess sees a zero success code.
	 */
	private String errorMessage = "Something went wrong. Please try again later.";
	private boolean isLoginOffice365, isLoginOtherCompany;
	/**
	 * Passed to appEntryPoint; setUpBaseCompanyData sets it to OWA or NORMAL before that call.
	 */
	private String loginType = "NORMAL";
	private boolean isLoginLocal;
	private boolean isUserFromNotification = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Mint
		Mint.disableNetworkMonitoring();
		Mint.initAndStartSession(SplashActivity.this, "YOUR_MINT_API_KEY");

		setContentView(R.layout.activity_splash);
		initComponents();
	}

	/**
	 * The base URL comes from the nif.base.url system property when it is set, otherwise from the
	 * built-in default, and is saved under SP_KEY_BASE_URL. This commit also writes the
	 * BeaconScanningEnabled flag queued earlier on the same editor.
	 */
	private void setAppWSUrl() {
		com.hb.coffee.utils.BuildConfig.DEBUG = true;
		setCurrentAppVersion();

		WSUtils.BASE_URL = System.getProperty("nif.base.url", "http://203.0.113.10/mobile/apps/index.php/user/");

		editor.putString("SP_KEY_BASE_URL", WSUtils.BASE_URL)
				.commit();
	}

	// To get the current app version
	private void setCurrentAppVersion() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			String currentVersion = pInfo.versionName;

			coffee.setCurrentAppVersion(currentVersion);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {
		DatabaseManager.init(this);
		coffee = (Coffee) getApplication();
		// The preferences and editor must exist before setAppWSUrl, which writes through the
		// editor and sets the app version on coffee.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		editor.putBoolean("BeaconScanningEnabled",true);


		// Restores the company choice saved by an earlier setUpBaseCompanyData; empty values leave
		// coffee unchanged.
		String appFrom = sharedPreferences.getString("app_from", "");
		String baseCompanyId = sharedPreferences.getString("base_company_id",
				"");

		if (!TextUtils.isEmpty(appFrom)) {
			coffee.setAppFrom(appFrom);
		}
		if (!TextUtils.isEmpty(baseCompanyId)) {
			coffee.setBaseCompanyId(baseCompanyId);
		}

		Log.e("getCartArea1", "" + coffee.getCartArea1());
		Log.e("getCartArea2", "" + coffee.getCartArea2());
		Log.e("getCartArea3", "" + coffee.getCartArea3());
		coffee.clearAllCarts();

		setAppWSUrl();
		getBundleData();

		getSlotNo(10, 30, false);
		if (checkPlayServices()) {
			// Push notification registration
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);

			// An empty ID means there is no stored registration or it was made under another
			// version code, so a new registration runs and calls autoLogin when it finishes.
			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				autoLogin();
			}

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");

			autoLogin();
		}

	}

	/**
	 * Records whether the launch came from a notification so it can be forwarded as IS_FROM to the
	 * next activity.
	 */
	private void getBundleData() {
		if (getIntent() != null && getIntent().hasExtra("IS_FROM")
				&& getIntent().getStringExtra("IS_FROM").equalsIgnoreCase("Notification")) {
			isUserFromNotification = true;
		} else {
			isUserFromNotification = false;
		}
	}

	/**
	 * Maps a time of day to a 15-minute slot numbered from 1. A time exactly on a quarter hour is
	 * moved one minute forward for a start time or back for an end time, so it falls inside the
	 * slot it opens or closes. For 10:30 as an end time, 30 becomes 29, 629 / 15 gives 41 and the
	 * slot is 42; as a start time, 631 / 15 gives 42 and the slot is 43.
	 */
	private int getSlotNo(int hours, int mins, boolean isStartTime) {
		int slotNo = 0;
		if (mins == 0 || mins == 15 || mins == 30 || mins == 45) {
			if (isStartTime) {
				mins += 1;
			} else {
				mins -= 1;
			}
		}
		int mintms = (hours * 60 + mins);
		slotNo = mintms / 15;
		slotNo++;
		Log.e("Slot No", "" + slotNo);
		return slotNo;
	}

	public void autoLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// preUserData runs on this worker thread, and only after it returns is the stored
				// profile read on the UI thread.
				NIFServer.preUserData("", coffee);

				SplashActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Profile profile = LocalStorage.getInstance(
								SplashActivity.this).getUserInfo();
						coffee.setLocationId(profile.getLocationId());

						// Only a saved isLoggedIn flag leads to automatic login; otherwise
						// LoginActivity opens after SPLASH_TIME milliseconds.
						if (sharedPreferences.getBoolean("isLoggedIn", false)) {

							userName = sharedPreferences.getString("userName",
									null);
							password = sharedPreferences.getString("password",
									null);

							coffee.setUserName(userName);
							coffee.setPassword(password);
							coffee.setUserId(sharedPreferences.getString(
									"user_id", ""));

							isLoginOffice365 = sharedPreferences.getBoolean(
									"isLoginOffice365", false);
							isLoginOtherCompany = sharedPreferences.getBoolean(
									"isLoginOtherCompany", false);
							isLoginLocal = sharedPreferences.getBoolean(
									"isLoginLocal", false);

							// for App Entry Point
							final double[] gps = CommonUtil.getGPS(SplashActivity.this);

							// When online, the login chain runs on a new thread; when offline,
							// coffee.initializeCoffee is called and HomeActivity opens directly
							// without any server call.
							if (CommonUtil.isNetworkConnected(SplashActivity.this)) {
								final Runnable runnable = new Runnable() {
									@Override
									public void run() {
										try {
											coffee.setToken(regid);
											// Must run before appEntryPoint because it sets
											// loginType, which that call receives.
											setUpBaseCompanyData();

											// A local login skips exchangeLogin and appEntryPoint
											// and treats both as successful, so only the syncData
											// result is checked.
											if (isLoginLocal) {
												success = true;
											} else {
												success = NIFServer
														.exchangeLogin(
																userName,
																password,
																coffee,
																isLoginOffice365,
																isLoginOtherCompany);
											}

											if (success) {
												if (!isLoginLocal) {
													appEntrySuccess = NIFServer
															.appEntryPoint("",
																	coffee, gps,
																	loginType);
												} else {
													appEntrySuccess = true;
												}

												if (appEntrySuccess) {
													String result = NIFServer
															.syncData(coffee,
																	SplashActivity.this,
																	true);
													syncSuccess = checkSuccess(result);
												}
											}

											SplashActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Intent intent = new Intent(
															SplashActivity.this,
															LoginActivity.class);
													// HomeActivity opens only when login, app entry and
													// sync all succeeded; otherwise LoginActivity opens,
													// and IS_FROM and FROM_NOTIFICATION are forwarded in
													// both cases.
													if (success && appEntrySuccess
															&& syncSuccess) {
														intent = new Intent(
																SplashActivity.this,
																HomeActivity.class);
													}
													if (isUserFromNotification) {
														intent.putExtra(
																"IS_FROM",
																"Notification");
													} else {
														intent.putExtra(
																"IS_FROM",
																"App");
													}
													if (getIntent().hasExtra(
															"FROM_NOTIFICATION")) {
														intent.putExtra(
																"FROM_NOTIFICATION",
																getIntent()
																		.getStringExtra("FROM_NOTIFICATION"));
													}
													startActivity(intent);
													finish();
												}
											});
										} catch (Exception e) {
											// Any exception in the chain shows a connection error
											// dialog, and the splash screen stays open.
											e.printStackTrace();
											SplashActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													CommonUtil.showAteaDialog(
															getResources()
																	.getString(R.string.app_name),
															"Could not connect to server. Please try again.",
															Color.BLACK,
															SplashActivity.this,
															true);
												}
											});

										}

									}
								};
								Thread thread = new Thread(runnable);
								thread.start();

							} else {
								coffee.initializeCoffee(SplashActivity.this);
								Intent intent = new Intent(
										SplashActivity.this, HomeActivity.class);
								intent.putExtra("IS_FROM", "App");

								if (getIntent().hasExtra("FROM_NOTIFICATION")) {
									intent.putExtra(
											"FROM_NOTIFICATION",
											getIntent().getStringExtra(
													"FROM_NOTIFICATION"));
								}

								startActivity(intent);
								finish();
							}

						} else {
							Handler h = new Handler();
							h.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}, SPLASH_TIME);
						}
					}
				});
			}
		}).start();

	}
	
	/**
	 * Uses OWA with company name NIF, or NORMAL with Other for a local login. It takes the first
	 * company in a copy of coffee's list whose name contains that text, then saves its ID and
	 * app_from for the next start. If no company matches, the base company and EWS URL stay as
	 * they were.
	 */
	private void setUpBaseCompanyData() {
		coffee.setAppFrom("NIF");

		loginType = "OWA";
		String companyName = "NIF";
		if (isLoginLocal) {
			loginType = "NORMAL";
			companyName = "Other";
			coffee.setAppFrom("Other");
		}

		if (coffee.getExchangeCompanyInfoList() != null
				&& coffee.getExchangeCompanyInfoList().size() > 0) {
			List<ExchangeCompanyInfo> exchangeCompanyInfoList = new ArrayList<ExchangeCompanyInfo>(
					coffee.getExchangeCompanyInfoList());
			for (int i = 0; i < exchangeCompanyInfoList.size(); i++) {
				ExchangeCompanyInfo company = exchangeCompanyInfoList.get(i);
				if (!TextUtils.isEmpty(company.getCompanyName())
						&& company.getCompanyName().contains(companyName)) {
					coffee.setBaseCompanyId(company.getBaseCompanyId());
					coffee.setEWSUrl(company.getEWSUrl());
					editor.putString("base_company_id",
							company.getBaseCompanyId());
					editor.putString("app_from", coffee.getAppFrom());
					editor.commit();
					break;
				}
			}
		}
	}

	/**
	 * Reads the first object of the JSON array reply. A success code of 0 counts as success only
	 * when user_info is present, and its message replaces errorMessage; any other code counts as
	 * success. An empty or unparseable reply gives false.
	 */
	private boolean checkSuccess(String result) {
		boolean success = false;

		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArrayRespone;
				jsonArrayRespone = new JSONArray(result);
				JSONObject jsonObjectResult = jsonArrayRespone
						.getJSONObject(0);
				if (jsonObjectResult.getInt("success") == 0) {
					if (jsonObjectResult.has("user_info")) {
						success = true;
					} else {
						success = false;
					}

					errorMessage = jsonObjectResult.getString("message");
				} else {
					success = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	public void onAlertOK() {
	}

	@Override
	public void onAlertCancel() {
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Both failure paths return false, and initComponents then goes on to autoLogin without a
		// registration ID.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
					}
					// On IOException regid keeps the empty value from getRegistrationId, and
					// onPostExecute still calls autoLogin, so startup continues.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered";

					// Persist the regID - no need to register again.
					storeRegistrationId(SplashActivity.this, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.e(TAG, msg);
				autoLogin();
			}
		}.execute(null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// A failed lookup throws RuntimeException, which stops getRegistrationId or
			// storeRegistrationId.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		// Uses a preference file named after this class, kept apart from the default preferences
		// that hold login data.
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private void sendRegistrationIdToBackend() {

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Stores the ID with the current version code so that getRegistrationId rejects it after
		// an app update.
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

}
