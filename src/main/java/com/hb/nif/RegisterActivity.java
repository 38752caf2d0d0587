/*
 * Shows a sign-up form whose inputs are built at runtime from Field definitions, sends the filled
 * form to NIFServer, and on success logs the new user in and opens HomeActivity. Setup obtains or
 * reuses a Google Cloud Messaging registration ID, then loads fields and locations either from the
 * server (caching them in SQLite) or, offline, from that cache, before createLayout builds one
 * EditText per mandatory field. Tapping register runs isFormValid, encodes the inputs in onClick,
 * and hands off to register and then doLogin. Each of those does its network work on a plain
 * thread and returns to the UI thread for views and preferences. The success flag, the chosen
 * location ID and the captured credentials are fields shared across these steps.
 */
package com.hb.nif;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseActivity;
import com.hb.lib.coffee.Coffee;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application object cast from getApplication; it carries the session state (token, user and
     * location IDs, server message) that the NIFServer calls here read and write.
     */
    private Coffee coffee;
    private LinearLayout lnrForm;
    private Button btnRegister;
    private MyBulkSQLiteHelper mySQLiteHelper;

    private View loadingLayout;
    private List<Field> fields;
    private List<Location> locations;

    /**
     * Set only by the location picker dialog; onClick sends selectedLocationId as the iLocationId
     * value, so the picker must have been used before that field is encoded.
     */
    private String selectedLocationId = null, selectedCompanyId = null;

    /**
     * Written by background threads in register and doLogin and read on the UI thread afterwards,
     * including by onAlertOK, which only navigates when it is true.
     */
    private boolean success = false;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * email, password and userName are captured from the form in onClick and written to
     * preferences by doLogin after a successful login.
     */
    private String email;
    private String password;
    private String userName;
    /*Google Cloud messaging*/
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Preference keys for the cached GCM registration ID and the app version code it was obtained
     * under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "RegisterActivity";
    private String loginType = "";

    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Empty when no usable cached ID exists; registerInBackground fills it and onClick sends it as
     * vToken.
     */
    String regid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash reporting session starts only in non-debug builds, before the layout is
        // inflated.
        if (!com.hb.coffee.utils.BuildConfig.DEBUG) {
            Mint.disableNetworkMonitoring();
            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        }

        setContentView(R.layout.activity_register);

        // Setup failures are only printed; the activity stays open with whatever views were
        // already wired.
        try {
            initialSetUp();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * setReferences must run first because setClickEvents needs btnRegister and setValues needs
     * lnrForm and the SQLite helper; the editor is created here for later use in doLogin.
     */
    private void initialSetUp() {
        coffee = (Coffee) getApplication();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

        setReferences();
        setClickEvents();
        setValues();
    }

    private void setReferences() {
        lnrForm = (LinearLayout) findViewById(R.id.lnrForm);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        mySQLiteHelper = coffee.getMySQLiteHelper(this);
    }

    private void setClickEvents() {
        btnRegister.setOnClickListener(this);
    }

    private void setValues() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(RegisterActivity.this);

            // A cached ID is reused; registration only runs when getRegistrationId returns empty,
            // meaning no ID is stored or the app version changed.
            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }

        loadingLayout = findViewById(R.id.loadingLayout);

        // Online, fields and locations are fetched on a worker thread, then cached and rendered
        // inside runOnUiThread, since views may only be touched there. Offline, the last cached
        // copy is read synchronously on the UI thread.
        if (CommonUtil.isNetworkConnected(this)) {

            loadingLayout.setVisibility(View.VISIBLE);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    fields = NIFServer.getRegistrationFields(coffee);
                    locations = NIFServer.getLocations(coffee, RegisterActivity.this);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Each successful online load refreshes the cache that the offline
                            // branch reads.
                            mySQLiteHelper.insertFields(fields);
                            mySQLiteHelper.insertLocations(locations);

                            loadingLayout.setVisibility(View.GONE);
                            createLayout();
                        }
                    });
                }
            }).start();
        } else {
            fields = mySQLiteHelper.fetchAllFields();
            locations = mySQLiteHelper.fetchAllLocations();

            createLayout();
        }
    }

    /**
     * Rebuilds the form from scratch: each mandatory field gets an EditText tagged with its Field,
     * followed by a separator line, while optional fields get no input. Example: fields [vEmail
     * mandatory, vCompany optional, vPassword mandatory] give EditText, line, EditText, line, and
     * the final removeViewAt drops the last line.
     */
    private void createLayout() {
        try {
            lnrForm.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < fields.size(); i++) {

                final Field field = fields.get(i);

                if (field.isMandatory()) {
                    @SuppressWarnings("ResourceType") EditText editText = (EditText) inflater.inflate(R.layout.layout_edittext, null);
                    // The Field tag is how isFormValid and onClick later learn which field each
                    // input belongs to.
                    editText.setTag(field);
                    editText.setSingleLine();
                    editText.setTextColor(Color.rgb(109, 111, 111));
                    editText.setHintTextColor(Color.rgb(194, 201, 205));

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(this, 50));
                    editText.setBackgroundColor(Color.WHITE);
                    editText.setLayoutParams(lp);

                    // Both helpers switch on the field name; setKeyboardOptions also turns
                    // iLocationId into a tap-to-pick field.
                    setKeyboardOptions(editText, field.getName());
                    setLeftDrawable(editText, field.getName());


                    editText.setCompoundDrawablePadding(CommonUtil.dpToPx(this, 10));

                    // The placeholder doubles as the field label in the validation messages of
                    // isFormValid.
                    editText.setHint(fields.get(i).getPlaceHolder());
                    lnrForm.addView(editText);
                    View view = new View(this);
                    LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lpLine);
                    view.setBackgroundResource(R.drawable.line);
                    lnrForm.addView(view);
                }
            }
            // Drop the trailing separator line
            lnrForm.removeViewAt(lnrForm.getChildCount() - 1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnRegister:
                // Nothing is sent if validation fails, since isFormValid shows its own alert.
                // Without a network, nothing is sent and no message is shown.
                if (isFormValid()) {

                    try {
                        if (CommonUtil.isNetworkConnected(this)) {
                            String params = "";

                            int j = 0;

                            for (int i = 0; i < lnrForm.getChildCount(); i++) {
                                // Separator views are skipped by the instanceof check.
                                if (lnrForm.getChildAt(i) instanceof EditText) {
                                    final EditText editText = (EditText) lnrForm.getChildAt(i);

                                    Field field = (Field) editText.getTag();

                                    params += field.getName();
                                    params += "=";

                                    // The location input only displays an address, so the ID
                                    // chosen in the dialog is sent in its place.
                                    if (field.getName().equalsIgnoreCase("iLocationId")) {

                                        params += URLEncoder.encode(selectedLocationId, "UTF-8");
                                    } else if (field.getName().equalsIgnoreCase("vPassword")) {
                                        password = ((EditText) lnrForm.getChildAt(i)).getText().toString().trim();
                                        params += CommonUtil.getMD5(password);
                                    } else {
                                        params += URLEncoder.encode(((EditText) lnrForm.getChildAt(i)).getText().toString().trim(), "UTF-8");
                                    }

                                    params += "&";

                                    if (field.getName().equalsIgnoreCase("vUserName")) {
                                        userName = ((EditText) lnrForm.getChildAt(i)).getText().toString().trim();
                                    }

                                    if (field.getName().equalsIgnoreCase("vEmail")) {
                                        email = ((EditText) lnrForm.getChildAt(i)).getText().toString().trim();
                                    }

                                    j++;
                                }
                            }
                            // vToken and device_type always close the body, so every field part
                            // ends with "&" and the final part does not.
                            params += "vToken";
                            params += "=";
                            // regid is appended without URL encoding and holds whatever value it
                            // has when the button is tapped, which can be before
                            // registerInBackground has finished.
                            params += regid;
                            params += "&";

                            params += "device_type=";
                            params += "Android";

                            register(params);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Shows the loading overlay and posts the body on a worker thread. On success, a dialog offers
     * to continue: with a network it logs in through doLogin, otherwise the activity closes. On
     * failure, the server message stored in coffee is shown.
     */
    private void register(final String params) {
        loadingLayout.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {

            @Override
            public void run() {
                success = NIFServer.register(params, coffee);

                if (success) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);

                            CommonUtil.showAlertDialog(getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.registration_complete), "OK",
                                    getResources().getColor(R.color.red_vermilion), "", -1, false, RegisterActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (CommonUtil.isNetworkConnected(RegisterActivity.this)) {
                                                doLogin();
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);

                            showAlert(null, coffee.getMessage() + "", true);
                            // The stored message is cleared after display so a later failure does
                            // not show stale text.
                            coffee.setMessage("");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * GPS is read on the UI thread before the worker starts. The worker then sets the token, posts
     * the location, picks the base company and syncs. Login preferences are written and
     * HomeActivity started only after checkSuccess accepts the sync result.
     */
    private void doLogin() {
        loadingLayout.setVisibility(View.VISIBLE);

        final double[] gps = CommonUtil.getGPS(RegisterActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                coffee.setToken(regid);

                // gps[0] goes out as lat and gps[1] as long, for example "lat=55.67&long=12.56".
                NIFServer.preUserData("lat=" + gps[0] + "&long=" + gps[1], coffee);
                setUpBaseCompanyData();

                // This commit runs on the worker thread, after preUserData has had the chance to
                // update the first-login flag on coffee.
                editor.putBoolean("IsFirstTimeLogin", coffee.isFirstTimeLogin()).commit();

                String result = NIFServer.syncData((Coffee) getApplication(), RegisterActivity.this, true);
                success = checkSuccess(result);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);

                        // On failure no login state is saved, and success stays false, so
                        // onAlertOK does nothing when the alert is confirmed.
                        if (!success) {
                            showAlert(null, getString(R.string.error_loading), true);
                            return;
                        }

                        // Login flags, credentials and the server-assigned user and location IDs
                        // are committed together before the next screen starts.
                        editor.putBoolean("isLoggedIn", true);
                        editor.putBoolean("isLoginLocal", true);
                        editor.putString("email", email);
                        editor.putString("userName", userName);
                        editor.putString("password", password);

                        editor.putString("user_id", coffee.getUserId_2());
                        editor.putString("location_id", coffee.getLocationId());

                        editor.commit();

                        Intent intent = new Intent("kill");
                        intent.setType("content://hb");
                        sendBroadcast(intent);

                        Intent myIntent = new Intent(RegisterActivity.this, HomeActivity.class);
                        myIntent.putExtra("IS_FROM", "App");
                        startActivity(myIntent);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the login type NORMAL and the app source "Other". It then scans a copy of coffee's
     * exchange company list for the first entry whose name contains a fixed company name and
     * stores that entry's base company ID. A null or empty list, or no match, leaves the base
     * company ID unchanged.
     */
    private void setUpBaseCompanyData() {
        loginType = "NORMAL";

        String companyName = "Copenhagen Towers";

        coffee.setAppFrom("Other");

        if(coffee.getExchangeCompanyInfoList() != null && coffee.getExchangeCompanyInfoList().size() > 0){
            List<ExchangeCompanyInfo> exchangeCompanyInfoList = new ArrayList<>(coffee.getExchangeCompanyInfoList());

            for(int i=0; i<exchangeCompanyInfoList.size(); i++){
                ExchangeCompanyInfo company = exchangeCompanyInfoList.get(i);
                if(!TextUtils.isEmpty(company.getCompanyName()) && company.getCompanyName().contains(companyName)){
                    coffee.setBaseCompanyId(company.getBaseCompanyId());
                    break;
                }
            }

        }
    }

    /**
     * Parses the sync result as a JSON array and looks only at its first object. A nonzero
     * "success" counts as success; zero counts only when "user_info" is present. Examples:
     * [{"success":1}] gives true, [{"success":0,"message":"x"}] gives false, and an empty or
     * unparsable result gives false.
     */
    private boolean checkSuccess(final String result) {
        boolean success = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObjectResult = jsonArray.getJSONObject(0);

                if (jsonObjectResult.getInt("success") == 0) {
                    if (jsonObjectResult.has("user_info")) {
                        success = true;
                    } else {
                        success = false;
                    }
                    // The message is read but not used; if the key is missing, the JSONException
                    // is caught and the result already chosen is returned.
                    jsonObjectResult.getString("message");
                } else {
                    success = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Walks the inputs in form order and stops at the first problem with a single alert. Checks
     * cover empty mandatory fields, email format, password length, phone format, and a username
     * that would pass as an email address. Password length counts untrimmed text: "  abc  " is 7
     * characters and passes the 6-character minimum.
     */
    private boolean isFormValid() {
        boolean isValid = true;
        int fieldPosition = 0;

        int count = lnrForm.getChildCount();

        for (int i = 0; i < count; i++) {

            View child = lnrForm.getChildAt(i);

            if (child instanceof EditText) {
                EditText editText = (EditText) child;

                Field field = (Field) editText.getTag();

                // The empty-field message is "Fyll inn" followed by the field's placeholder.
                if (field.isMandatory() && editText.getText().toString().trim().equalsIgnoreCase("")) {
                    showAlert(null, "Fyll inn " + field.getPlaceHolder(), true);
                    return false;
                } else if (field.isMandatory() && !editText.getText().toString().trim().equalsIgnoreCase("")) {
                    if (field.getName().equalsIgnoreCase("vEmail") && !CommonUtil.isValidEmail(editText.getText().toString().trim())) {
                        showAlert(null, getString(R.string.please_enter_valid) + " " + field.getPlaceHolder(), true);
                        return false;
                    } else if (field.getName().equalsIgnoreCase("vPassword") && editText.getText().toString().length() < 6) {
                        showAlert(null, getString(R.string.password_should_contain_minimum_6character), true);
                        return false;
                    } else if (field.getName().equalsIgnoreCase("vMobile") && !CommonUtil.isValidPhone(editText.getText().toString().trim())) {
                        showAlert(null, getString(R.string.please_enter_valid) + " " + field.getPlaceHolder(), true);
                        return false;
                    } else if (field.getName().equalsIgnoreCase("vUserName") && CommonUtil.isValidEmail(editText.getText().toString().trim())) {
                        showAlert(null, getString(R.string.please_enter_valid) + " " + field.getPlaceHolder(), true);
                        return false;
                    }
                }

                fieldPosition++;
            }
        }

        return isValid;
    }

    /**
     * Maps a field name to its leading icon: vName and vUserName share one icon, and vCompany and
     * vSalaryNumber share another. Unknown names get no icon.
     */
    private void setLeftDrawable(EditText edt, String editTextType) {
        switch (editTextType) {

            case "vName":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_email_user, 0, 0, 0);
                break;

            case "vDepartment":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_afdelings_nummer, 0, 0, 0);
                break;

            case "vUserName":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_email_user, 0, 0, 0);
                break;

            case "vCompany":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_number, 0, 0, 0);
                break;

            case "vEmail":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_email, 0, 0, 0);
                break;

            case "vPassword":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_password, 0, 0, 0);
                break;

            case "vMobile":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mobile, 0, 0, 0);
                break;

            case "vSalaryNumber":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_number, 0, 0, 0);
                break;

            case "iLocationId":
                edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location, 0, 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Only vEmail, vPassword and vMobile change the input type; other names keep the type from the
     * inflated layout. iLocationId is made non-focusable so a tap opens the picker instead of the
     * keyboard.
     */
    private void setKeyboardOptions(EditText edt, String editTextType) {
        switch (editTextType) {

            case "vName":

                break;

            case "vDepartment":

                break;

            case "vUserName":

                break;

            case "vCompany":

                break;

            case "vEmail":
                edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;

            case "vPassword":
                edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;

            case "vMobile":
                edt.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;

            case "vSalaryNumber":

                break;

            case "iLocationId":
                edt.setCursorVisible(false);
                edt.setFocusable(false);
                edt.setFocusableInTouchMode(false);

                edt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the tapped EditText itself, which lets the dialog write the chosen
                        // address back into it.
                        showLocationsDialog(v);
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Labels come from CommonUtil.convertLocationToStringArray, but the tapped index is looked up
     * in locations directly, so the label array is read as being in the same order as that list.
     */
    private void showLocationsDialog(final View v) {
        final String[] array = CommonUtil.convertLocationToStringArray(locations);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.select_location));

        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                ((EditText) v).setText(locations.get(item).getFullAddress());

                selectedLocationId = locations.get(item).getId();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();

    }

    @Override
    public void onAlertCancel() {
    }

    /**
     * Callback for alerts shown through BaseActivity. It opens HomeActivity only when success is
     * true; after a failed register or login it just lets the alert close.
     */
    @Override
    public void onAlertOK() {
        if (success) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("IS_FROM", "App");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
     * Services resolution dialog; any other error finishes the activity. Both failure paths return
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        boolean isAvailable = true;

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(SplashActivity.class.getSimpleName(), "This device is not supported.");
                finish();
            }

            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Returns the stored ID, or an empty string when none is stored or it was saved under a
     * different version code. A missing version reads as Integer.MIN_VALUE, so an ID without a
     * saved version is also treated as absent.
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
     * Registers with GCM on an AsyncTask thread, assigning the regid field directly, then stores
     * the ID with the current version. On IOException, regid is not reassigned and nothing is
     * stored. Either outcome's message is logged in onPostExecute on the UI thread.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(RegisterActivity.this);
                    }

                    regid = gcm.register("YOUR_GCM_SENDER_ID");

                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(RegisterActivity.this, regid);

                } catch (IOException ex) {

                    msg = "Error :" + ex.getMessage();

                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.e(TAG, msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Reads versionCode from the package manager; if the app's own package cannot be found, an
     * unchecked RuntimeException escapes to the caller.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * GCM data lives in a private preferences file named after SplashActivity's simple name,
     * separate from the default preferences that hold login state.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private void sendRegistrationIdToBackend() {
    }


    /**
     * Saves the ID together with the version code read at save time, so after an update
     * getRegistrationId rejects it and a fresh registration runs. The commit is synchronous and
     * here runs on the AsyncTask thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);

        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
