/*
 * Checks that both fields are filled and that the device is online, then runs the whole login on a
 * worker thread. The worker resets the three result flags and sets the token and location. It
 * picks the base company, checks the account, and syncs only if the check passed. The flags and
 * errorMessage are fields the worker writes before runOnUiThread posts the result; the UI thread
 * reads them there. setUpBaseCompanyData has to run before either login call because it sets
 * loginType, which both calls pass on. Preferences are committed twice: company data before the
 * check, and credentials only after every step succeeded.
 */
package com.hb.nif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseActivity;
import com.hb.lib.coffee.Coffee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A company (Exchange) account is checked against Exchange and then announced to the
 * backend (appEntryPoint); a local account is checked by the backend itself. Both then sync the
 * data, save what SplashActivity reads back on the next start, and open HomeActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Coffee coffee;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private EditText edtUserName, edtPassword;
    private RadioButton rbLocal;
    private View loadingLayout;

    /**
     * Read once in onCreate from SplashActivity's private preferences, falling back to an empty
     * string; the worker uses it both as the Coffee token and as the local login's registration
     * id.
     */
    private String regid;
    /**
     * Overwritten by setUpBaseCompanyData on every attempt, before either login call reads it.
     */
    private String loginType = "OWA";
    private boolean isLoginLocal;
    /**
     * Written on the worker thread and read in the Runnable posted to the UI thread; the home
     * screen opens only when all three are true.
     */
    private boolean success, appEntrySuccess, syncSuccess;
    /**
     * Starts each attempt as the generic loading error. A failed check replaces it with
     * login-failure text, and checkSuccess can replace it with the sync reply's message.
     */
    private String errorMessage;

    // RegisterActivity sends "kill" (type content://hb) once the new user is logged in.
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        coffee = (Coffee) getApplication();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        regid = getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(SplashActivity.PROPERTY_REG_ID, "");

        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        rbLocal = (RadioButton) findViewById(R.id.rbLocal);
        loadingLayout = findViewById(R.id.loadingLayout);

        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.txtForgotPassword).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);

        // Only broadcasts with action "kill" and this data type reach killReceiver. If the type is
        // rejected, the exception is only printed and registration still goes ahead.
        IntentFilter filter = new IntentFilter("kill");
        try {
            filter.addDataType("content://hb");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        CommonUtil.registerOwnReceiver(this, killReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so the receiver is released together with the
        // activity.
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                CommonUtil.hideKeyboard(edtPassword, this);
                onLoginClick();
                break;
            case R.id.txtForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.txtRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private void onLoginClick() {
        // The user name is trimmed but the password is taken exactly as typed, so leading or
        // trailing spaces in it count.
        final String userName = edtUserName.getText().toString().trim();
        final String password = edtPassword.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            // The alert is the fill-in prompt followed by the empty field's own hint text.
            showAlert(null, getString(R.string.login_fill_in) + " " + edtUserName.getHint(), true);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showAlert(null, getString(R.string.login_fill_in) + " " + edtPassword.getHint(), true);
            return;
        }
        if (!CommonUtil.isNetworkConnected(this)) {
            CommonUtil.showNoInternetAlert(this);
            return;
        }

        // Read on the UI thread before the worker starts, so toggling the radio button during the
        // request cannot change this attempt.
        isLoginLocal = rbLocal.isChecked();
        loadingLayout.setVisibility(View.VISIBLE);
        // Taken once here; gps[0] is sent as latitude and gps[1] as longitude, both to preUserData
        // and to appEntryPoint.
        final double[] gps = CommonUtil.getGPS(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of every attempt, so flags left from a previous attempt
                // cannot let this one through.
                success = false;
                appEntrySuccess = false;
                syncSuccess = false;
                errorMessage = getString(R.string.error_loading);

                coffee.setToken(regid);
                NIFServer.preUserData("lat=" + gps[0] + "&long=" + gps[1], coffee);
                setUpBaseCompanyData();

                // Cleared so that a message left by an earlier call is not shown as this login's
                // error.
                coffee.setMessage("");
                if (isLoginLocal) {
                    success = NIFServer.localLogin(userName, password, coffee, regid, loginType);
                    // The backend checked the account itself, so there is nothing to announce.
                    appEntrySuccess = success;
                } else {
                    // appEntryPoint is called only after the company check passes; otherwise
                    // appEntrySuccess stays false.
                    success = NIFServer.exchangeLogin(userName, password, coffee, false, false);
                    if (success) {
                        appEntrySuccess = NIFServer.appEntryPoint("", coffee, gps, loginType);
                    }
                }

                // A local login shows the backend's message when it left one, and every other
                // failed check shows the login-failed text. When the check passes but
                // appEntryPoint fails, errorMessage keeps the generic loading error.
                if (!success) {
                    errorMessage = isLoginLocal && !TextUtils.isEmpty(coffee.getMessage())
                            ? coffee.getMessage() : getString(R.string.login_failed);
                } else if (appEntrySuccess) {
                    // Sync runs only when both the check and the entry call succeeded, and its
                    // reply alone decides syncSuccess.
                    String result = NIFServer.syncData(coffee, LoginActivity.this, true);
                    syncSuccess = checkSuccess(result);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        if (success && appEntrySuccess && syncSuccess) {
                            // Credentials are saved only here, after all three steps, so a failed
                            // attempt leaves isLoggedIn as it was. finish then drops the login
                            // screen from the back stack.
                            saveLogin(userName, password);

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            intent.putExtra("IS_FROM", "App");
                            startActivity(intent);
                            finish();
                        } else {
                            showAlert(null, errorMessage, true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * As SplashActivity does on an automatic login: the company ("NIF" for Exchange, "Other" for
     * a local account) gives the base company id and its EWS address.
     */
    private void setUpBaseCompanyData() {
        // Starts from the company values and switches to "NORMAL" and "Other" for a local login; a
        // local login therefore searches for a company name containing "Other".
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
            // Iterates a copy of Coffee's list, and the first company whose name contains
            // companyName wins.
            List<ExchangeCompanyInfo> exchangeCompanyInfoList = new ArrayList<ExchangeCompanyInfo>(
                    coffee.getExchangeCompanyInfoList());
            for (int i = 0; i < exchangeCompanyInfoList.size(); i++) {
                ExchangeCompanyInfo company = exchangeCompanyInfoList.get(i);
                // The match is a substring test, so a name such as "NIF Oslo" also matches "NIF".
                if (!TextUtils.isEmpty(company.getCompanyName())
                        && company.getCompanyName().contains(companyName)) {
                    coffee.setBaseCompanyId(company.getBaseCompanyId());
                    coffee.setEWSUrl(company.getEWSUrl());
                    break;
                }
            }
        }
        // Written even when no company matched; whatever base company id Coffee already held is
        // then saved.
        editor.putString("base_company_id", coffee.getBaseCompanyId());
        editor.putString("app_from", coffee.getAppFrom());
        editor.commit();
    }

    /** The preferences SplashActivity and Coffee read back on the next start. */
    private void saveLogin(String userName, String password) {
        editor.putBoolean("isLoggedIn", true);
        editor.putBoolean("isLoginLocal", isLoginLocal);
        // A login from this screen always clears the other two login kinds.
        editor.putBoolean("isLoginOffice365", false);
        editor.putBoolean("isLoginOtherCompany", false);
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.putString("email", coffee.getEmail());
        editor.putString("user_id", coffee.getUserId_2());
        editor.putString("location_id", coffee.getLocationId());
        editor.putBoolean("IsFirstTimeLogin", coffee.isFirstTimeLogin());
        editor.commit();
    }

    /**
     * Reads only the first object of the JSON array reply. A success of 0 counts as success only
     * if the object has user_info, and its message becomes the error text. Any other success value
     * counts as success. An empty reply, unparsable JSON or a missing field returns false and
     * leaves errorMessage unchanged. For example, [{"success":0,"message":"X"}] returns false and
     * sets errorMessage to "X".
     */
    private boolean checkSuccess(String result) {
        boolean success = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                JSONObject jsonObjectResult = jsonArray.getJSONObject(0);
                if (jsonObjectResult.getInt("success") == 0) {
                    success = jsonObjectResult.has("user_info");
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

    /**
     * Nothing follows the alert; the user stays on the form and can try again.
     */
    @Override
    public void onAlertOK() {
    }

    @Override
    public void onAlertCancel() {
    }
}
