/*
 * Holds the app's process-wide session in one Application instance: plain fields behind getters
 * and setters, a lazily built database helper, and three fixed cart lists. initializeCoffee is the
 * only method that fills fields from storage; it reads the default preferences first, then the
 * profile from LocalStorage, then locations and areas through the helper, so the helper is created
 * there if nothing asked for it before. The carts are addressed by the index of an area in the
 * areas list, and currentAreaNumber picks which cart the "current" methods return. Other fields
 * start at their defaults after the process restarts and stay there until a setter runs.
 */
package com.hb.lib.coffee;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.db.bulk.MyBulkSQLiteHelper;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.CarCharging;
import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.PreLoginLocation;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's Application. Holds the logged-in user, the selected location with its areas, one cart
 * per area, the settings the server hands out and the shared database helper.
 */
public class Coffee extends Application {

    /** Set by the sync when this device model needs its own BLE RSSI handling. */
    public static boolean specificDeviceRSSI;

    /**
     * Stays null until getMySQLiteHelper first runs; that method is the only place it is assigned,
     * so read it through the method rather than the field.
     */
    private MyBulkSQLiteHelper mySQLiteHelper;

    // Logged-in user
    private String userId;
    /**
     * Restored by initializeCoffee from the "userName" preference, else from the stored profile,
     * but only while it is empty.
     */
    private String userName;
    /**
     * Restored only from the "password" preference, and only while empty; unlike the user name it
     * has no profile fallback.
     */
    private String password;
    private String name;
    private String displayName;
    private String firstname;
    private String lastname;
    private String email;
    private String phoneNumber;
    private String department;
    private String salaryNumber;
    private String initials;
    private String jobtitle;
    private String manager;
    private String companyName;
    private String officeLocation;
    private String street;
    private String city;
    private String state;
    private String country;
    private String postalCode;
    private String culture;
    private String contactSource;
    private String profileFullAddress;
    private String token;
    private String varified;
    private String eStatus;
    private String lastLoginDate;
    private String unreadNotificationCount;
    private String syncTime;
    private String message;
    private boolean success;
    private boolean firstTimeLogin;
    private boolean loginSessionExpired;
    private String userDepartmentPaymentMethodAllowed;
    private String userCreditCardPaymentMethodAllowed;
    private List<CardSubscription> cardSubscriptions;

    // App and company
    private String appFrom;
    private String baseCompanyId;
    /**
     * Taken from the default locale once, when the Application object is built; this class never
     * reassigns it, so a locale change while the process lives is not reflected.
     */
    private String appLanguage = Locale.getDefault().getLanguage();
    private String currentAppVersion;
    private List<ExchangeCompanyInfo> exchangeCompanyInfoList;
    private List<PreLoginLocation> preLoginLocationList;

    // Settings handed out by the server
    private String serverAppVersion;
    private String serverAppURL;
    private String automateBaseApi;
    private String automatePassword;
    private String automateTenant;
    private String automateUsername;
    private String merchantId;
    private String secretKey;
    private String ewsUsername;
    private String ewsPassword;
    private String EWSUrl;
    private String newCompanyEWSUrl;
    private String owaLoginCheck;
    private String owaUrl;
    private String owaOfficeCheck;
    private String owaOfficeUrl;
    private boolean selfRegistaration;
    private String carChargingUserName;
    private String carChargingPassword;
    private String carChargingUnitCost;
    private CarCharging carChargingObject;
    private String categoryBreakfastOpeningTime;
    private String categoryBreakfastClosingTime;
    private String categoryLunchOpeningTime;
    private String categoryLunchClosingTime;
    private String categoryTakeAwayOpeningTime;
    private String categoryTakeAwayClosingTime;

    // Location, areas and carts
    private String locationId;
    private String location;
    private boolean lastSelectedLocationAvailable;
    private List<Location> locations;
    private List<Area> areas;
    private List<Document> docs;
    private List<Subscription> subscriptions;
    /**
     * Index into the areas list and the cart selector; 0, 1 and 2 map to a cart, anything else,
     * such as the -1 from an unknown area id, makes the current-cart getter return null.
     */
    private int currentAreaNumber = 0;
    /**
     * The three carts are created here and this class never replaces them, only clears them, so a
     * list got from any cart getter stays the live cart.
     */
    private List<Product> cartArea1 = new ArrayList<Product>();
    private List<Product> cartArea2 = new ArrayList<Product>();
    private List<Product> cartArea3 = new ArrayList<Product>();
    /**
     * Unlike the carts, this list is replaced, by its setter and by clearAllCarts, so a reference
     * taken earlier can go stale.
     */
    private List<Product> currentAreaUniqOrderList = new ArrayList<Product>();
    private boolean areaInActiveDialogOpen;

    // Screens
    private String selectedFragment;
    private List<MeetingContact> selectedContactList;

    /**
     * The one database helper of the app, made on first use.
     */
    public synchronized MyBulkSQLiteHelper getMySQLiteHelper(Context context) {
        // The method is synchronized, so two threads that call it first at the same time still end
        // up sharing one helper.
        if (mySQLiteHelper == null) {
            // The application context is passed rather than the caller's, so the long-lived helper
            // does not keep an Activity reachable.
            mySQLiteHelper = new MyBulkSQLiteHelper(context.getApplicationContext());
        }
        return mySQLiteHelper;
    }

    /**
     * Restores the state after a restart or a sync. Login values (user, password, location,
     * app_from, base company id) come from the default preferences only where this session has
     * none yet, since the login screens save them after the sync. The user's details come from the
     * profile the sync stored in LocalStorage, the sync time from "total_sync_time". Locations and
     * the areas of the current location are read back from the database the sync filled.
     */
    public void initializeCoffee(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // TextUtils.isEmpty counts null and "" alike, so a field set to an empty string is also
        // refilled from the preference; a non-empty session value always wins over the stored one.
        if (TextUtils.isEmpty(userName)) {
            userName = preferences.getString("userName", null);
        }
        if (TextUtils.isEmpty(password)) {
            password = preferences.getString("password", null);
        }
        // Field and key names differ from here on: userId reads "user_id", locationId
        // "location_id", appFrom "app_from", baseCompanyId "base_company_id".
        if (TextUtils.isEmpty(userId)) {
            userId = preferences.getString("user_id", null);
        }
        if (TextUtils.isEmpty(locationId)) {
            locationId = preferences.getString("location_id", null);
        }
        // Email is filled here too, but the profile step below can still replace it.
        if (TextUtils.isEmpty(email)) {
            email = preferences.getString("email", null);
        }
        if (TextUtils.isEmpty(appFrom)) {
            appFrom = preferences.getString("app_from", null);
        }
        if (TextUtils.isEmpty(baseCompanyId)) {
            baseCompanyId = preferences.getString("base_company_id", null);
        }
        // These two differ from the gap filling above: the stored value replaces the session one
        // whenever the key exists, and the current field is only the fallback when it is absent.
        firstTimeLogin = preferences.getBoolean("IsFirstTimeLogin", firstTimeLogin);
        syncTime = preferences.getString("total_sync_time", syncTime);

        // The profile the last sync stored: ids only fill gaps, the details replace older values.
        Profile profile = LocalStorage.getInstance(context).getUserInfo();
        // Second fallback for the ids: if both the session and the preferences left one empty, the
        // profile's value is used, even if that value is itself null.
        if (TextUtils.isEmpty(userId)) {
            userId = profile.getUserId();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = profile.getUserName();
        }
        if (TextUtils.isEmpty(locationId)) {
            locationId = profile.getLocationId();
        }
        // Details go the other way: a non-null profile value overwrites the field, even one
        // restored from preferences. For example, email "a" from the "email" preference and "b" in
        // the profile ends as "b"; a null profile email keeps "a".
        if (profile.getName() != null) {
            name = profile.getName();
        }
        if (profile.getEmail() != null) {
            email = profile.getEmail();
        }
        if (profile.getMobile() != null) {
            phoneNumber = profile.getMobile();
        }
        if (profile.getDepartment() != null) {
            department = profile.getDepartment();
        }
        if (profile.getSalaryNumber() != null) {
            salaryNumber = profile.getSalaryNumber();
        }
        if (profile.getCompany() != null) {
            companyName = profile.getCompany();
        }

        // Runs after locationId is settled, so the areas fetched belong to the location restored
        // above; locations are reloaded on each call.
        MyBulkSQLiteHelper helper = getMySQLiteHelper(context);
        locations = helper.fetchAllLocations();
        // With no location id the areas list is not touched and keeps whatever it held, which may
        // be null or the areas of an earlier location.
        if (!TextUtils.isEmpty(locationId)) {
            areas = helper.fetchAreasByLocationId(locationId);
        }
    }

    // ---- Carts: area number n (the index in getAreas()) has cart n; there are three. ----

    public int getCurrentAreaNumber() {
        return currentAreaNumber;
    }

    /**
     * Only stores the number; it is not checked against the areas list or the three carts.
     */
    public void setCurrentAreaNumber(int currentAreaNumber) {
        this.currentAreaNumber = currentAreaNumber;
    }

    /**
     * Index of the area with this id in getAreas(), or -1 if there is none.
     */
    public int getCurrentAreaNumberById(String areaId) {
        // Null areas, meaning none loaded yet, give -1 just like an id that is not in the list.
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                // Case is ignored and the first match wins: with area ids "A1", "a2", asking for
                // "A2" returns 1. A null areaId never matches, since equalsIgnoreCase is false for
                // null.
                if (areas.get(i).getId().equalsIgnoreCase(areaId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The live cart of area 0, 1 or 2; null for any other number.
     */
    public List<Product> getAreaOrderListByNumber(int areaNumber) {
        // Index n maps to the cart named n+1: 0 to cartArea1, 1 to cartArea2, 2 to cartArea3. A
        // fourth area, index 3, gets null, so callers have to handle that.
        switch (areaNumber) {
            case 0:
                return cartArea1;
            case 1:
                return cartArea2;
            case 2:
                return cartArea3;
            default:
                return null;
        }
    }

    /**
     * The live cart of the current area: one entry per item, so the same product appears once per
     * unit ordered.
     */
    public List<Product> getCurrentAreaOrderList() {
        // Null whenever currentAreaNumber is outside 0..2; e.g. after
        // setCurrentAreaNumber(getCurrentAreaNumberById(id)) with an unknown id the number is -1
        // and this returns null.
        return getAreaOrderListByNumber(currentAreaNumber);
    }

    /**
     * The current cart grouped by product, one entry with its order count per product. The
     * fragments build it from getCurrentAreaOrderList().
     */
    public List<Product> getCurrentAreaUniqOrderList() {
        return currentAreaUniqOrderList;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes the caller makes to it
     * show up here.
     */
    public void setCurrentAreaUniqOrderList(List<Product> currentAreaUniqOrderList) {
        this.currentAreaUniqOrderList = currentAreaUniqOrderList;
    }

    /**
     * The list returned is the cart itself, so adding to or removing from it changes the cart
     * directly.
     */
    public List<Product> getCartArea1() {
        return cartArea1;
    }

    public List<Product> getCartArea2() {
        return cartArea2;
    }

    public List<Product> getCartArea3() {
        return cartArea3;
    }

    /**
     * Carts are emptied in place, so screens holding a cart list see it empty at once; the grouped
     * list is swapped for a fresh one, so a reference taken before still shows the old entries.
     */
    public void clearAllCarts() {
        cartArea1.clear();
        cartArea2.clear();
        cartArea3.clear();
        currentAreaUniqOrderList = new ArrayList<Product>();
    }

    public boolean isAreaInActiveDialogOpen() {
        return areaInActiveDialogOpen;
    }

    // ---- Location and areas ----

    public String getLocationId() {
        return locationId;
    }

    /**
     * Changing the id does not reload the areas; they are refetched only by initializeCoffee or
     * replaced through setAreas, so until then getAreas still returns the old location's list.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * False for both null and the empty string, via TextUtils.isEmpty.
     */
    public boolean isLocationSelected() {
        return !TextUtils.isEmpty(locationId);
    }

    /**
     * Separate from locationId and not restored by initializeCoffee, so after a restart the id can
     * be set while this is null.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLastSelectedLocationAvailable(boolean lastSelectedLocationAvailable) {
        this.lastSelectedLocationAvailable = lastSelectedLocationAvailable;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /**
     * The order of this list defines the area numbers used by the cart methods, so a list in
     * another order changes which cart belongs to which area; the carts themselves are not
     * cleared.
     */
    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public void setDocs(List<Document> docs) {
        this.docs = docs;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    // ---- User ----

    public String getUserId_2() {
        // Returns the id that initializeCoffee restores from the "user_id" preference or the
        // stored profile.
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only changes memory; initializeCoffee will not overwrite a non-empty value with the stored
     * one.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    /**
     * Unlike the login values, initializeCoffee can overwrite this after a setEmail call whenever
     * the stored profile has a non-null email.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSalaryNumber() {
        return salaryNumber;
    }

    public void setSalaryNumber(String salaryNumber) {
        this.salaryNumber = salaryNumber;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setOfficeLocation(String officeLocation) {
        this.officeLocation = officeLocation;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public void setContactSource(String contactSource) {
        this.contactSource = contactSource;
    }

    public void setProfileFullAddress(String profileFullAddress) {
        this.profileFullAddress = profileFullAddress;
    }

    /** The push registration id sent to the server as vToken. */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVarified(String varified) {
        this.varified = varified;
    }

    public void seteStatus(String eStatus) {
        this.eStatus = eStatus;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setUnreadNotificationCount(String unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    /**
     * Restored by initializeCoffee from "total_sync_time", keeping the current value when that key
     * is absent.
     */
    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    /** The last message a server call returned. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Whether the last stock freeze succeeded. */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isFirstTimeLogin() {
        return firstTimeLogin;
    }

    /**
     * initializeCoffee overwrites this from "IsFirstTimeLogin" whenever that key exists, so a
     * value set here and not saved there is lost on the next initialize.
     */
    public void setFirstTimeLogin(boolean firstTimeLogin) {
        this.firstTimeLogin = firstTimeLogin;
    }

    public void setLoginSessionExpired(boolean loginSessionExpired) {
        this.loginSessionExpired = loginSessionExpired;
    }

    public void setUserDepartmentPaymentMethodAllowed(String userDepartmentPaymentMethodAllowed) {
        this.userDepartmentPaymentMethodAllowed = userDepartmentPaymentMethodAllowed;
    }

    public void setUserCreditCardPaymentMethodAllowed(String userCreditCardPaymentMethodAllowed) {
        this.userCreditCardPaymentMethodAllowed = userCreditCardPaymentMethodAllowed;
    }

    public List<CardSubscription> getCardSubscriptions() {
        return cardSubscriptions;
    }

    public void setCardSubscriptions(List<CardSubscription> cardSubscriptions) {
        this.cardSubscriptions = cardSubscriptions;
    }

    // ---- App and company ----

    public String getAppFrom() {
        // Restored by initializeCoffee from the "app_from" preference only when empty; the profile
        // is not consulted for it.
        return appFrom;
    }

    public void setAppFrom(String appFrom) {
        this.appFrom = appFrom;
    }

    public String getBaseCompanyId() {
        return baseCompanyId;
    }

    /**
     * Same rule as appFrom, with the "base_company_id" preference.
     */
    public void setBaseCompanyId(String baseCompanyId) {
        this.baseCompanyId = baseCompanyId;
    }

    /** The device's language code, sent as lang_id. */
    public String getAppLanguage() {
        return appLanguage;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    /**
     * Not restored by initializeCoffee, so it is null after a process restart until set again.
     */
    public void setCurrentAppVersion(String currentAppVersion) {
        this.currentAppVersion = currentAppVersion;
    }

    public List<ExchangeCompanyInfo> getExchangeCompanyInfoList() {
        return exchangeCompanyInfoList;
    }

    public void setExchangeCompanyInfoList(List<ExchangeCompanyInfo> exchangeCompanyInfoList) {
        this.exchangeCompanyInfoList = exchangeCompanyInfoList;
    }

    public void setPreLoginLocationList(List<PreLoginLocation> preLoginLocationList) {
        this.preLoginLocationList = preLoginLocationList;
    }

    // ---- Server settings ----

    public void setServerAppVersion(String serverAppVersion) {
        // None of the server settings below is restored by initializeCoffee; each stays null or
        // false after a process restart until its setter runs again.
        this.serverAppVersion = serverAppVersion;
    }

    public void setServerAppURL(String serverAppURL) {
        this.serverAppURL = serverAppURL;
    }

    public String getAutomateBaseApi() {
        return automateBaseApi;
    }

    public void setAutomateBaseApi(String automateBaseApi) {
        this.automateBaseApi = automateBaseApi;
    }

    public String getAutomatePassword() {
        return automatePassword;
    }

    public void setAutomatePassword(String automatePassword) {
        this.automatePassword = automatePassword;
    }

    public String getAutomateTenant() {
        return automateTenant;
    }

    public void setAutomateTenant(String automateTenant) {
        this.automateTenant = automateTenant;
    }

    public String getAutomateUsername() {
        return automateUsername;
    }

    public void setAutomateUsername(String automateUsername) {
        this.automateUsername = automateUsername;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getEwsUsername() {
        return ewsUsername;
    }

    public void setEwsUsername(String ewsUsername) {
        this.ewsUsername = ewsUsername;
    }

    public String getEwsPassword() {
        return ewsPassword;
    }

    public void setEwsPassword(String ewsPassword) {
        this.ewsPassword = ewsPassword;
    }

    public String getEWSUrl() {
        return EWSUrl;
    }

    public void setEWSUrl(String EWSUrl) {
        this.EWSUrl = EWSUrl;
    }

    public String getNewCompanyEWSUrl() {
        return newCompanyEWSUrl;
    }

    public void setNewCompanyEWSUrl(String newCompanyEWSUrl) {
        this.newCompanyEWSUrl = newCompanyEWSUrl;
    }

    public void setOwaLoginCheck(String owaLoginCheck) {
        this.owaLoginCheck = owaLoginCheck;
    }

    public String getOwaUrl() {
        return owaUrl;
    }

    public void setOwaUrl(String owaUrl) {
        this.owaUrl = owaUrl;
    }

    public void setOwaOfficeCheck(String owaOfficeCheck) {
        this.owaOfficeCheck = owaOfficeCheck;
    }

    public String getOwaOfficeUrl() {
        return owaOfficeUrl;
    }

    public void setOwaOfficeUrl(String owaOfficeUrl) {
        this.owaOfficeUrl = owaOfficeUrl;
    }

    public void setSelfRegistaration(boolean selfRegistaration) {
        this.selfRegistaration = selfRegistaration;
    }

    public String getCarChargingUserName() {
        return carChargingUserName;
    }

    public void setCarChargingUserName(String carChargingUserName) {
        this.carChargingUserName = carChargingUserName;
    }

    public String getCarChargingPassword() {
        return carChargingPassword;
    }

    public void setCarChargingPassword(String carChargingPassword) {
        this.carChargingPassword = carChargingPassword;
    }

    public void setCarChargingUnitCost(String carChargingUnitCost) {
        this.carChargingUnitCost = carChargingUnitCost;
    }

    /**
     * Returns the stored object itself; the caller and this class share it, so changes through
     * either are seen by both.
     */
    public CarCharging getCarChargingObject() {
        return carChargingObject;
    }

    public void setCarChargingObject(CarCharging carChargingObject) {
        this.carChargingObject = carChargingObject;
    }

    public String getCategoryBreakfastOpeningTime() {
        return categoryBreakfastOpeningTime;
    }

    public String getCategoryBreakfastClosingTime() {
        return categoryBreakfastClosingTime;
    }

    public String getCategoryLunchOpeningTime() {
        return categoryLunchOpeningTime;
    }

    public String getCategoryLunchClosingTime() {
        return categoryLunchClosingTime;
    }

    public String getCategoryTakeAwayOpeningTime() {
        return categoryTakeAwayOpeningTime;
    }

    public String getCategoryTakeAwayClosingTime() {
        return categoryTakeAwayClosingTime;
    }

    // ---- Screens ----

    public String getSelectedFragment() {
        // Kept in memory only and not restored by initializeCoffee.
        return selectedFragment;
    }

    public void setSelectedFragment(String selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    public List<MeetingContact> getSelectedContactList() {
        return selectedContactList;
    }

    /**
     * Stores the caller's list itself, not a copy; null until first set.
     */
    public void setSelectedContactList(List<MeetingContact> selectedContactList) {
        this.selectedContactList = selectedContactList;
    }
}
