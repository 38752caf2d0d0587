/*
 * Keeps a local SQLite copy of records the app receives: locations and their areas, categories,
 * products with their options, orders with their type-specific details, subscriptions,
 * notifications, the user profile, registration fields, firms, documents, favourites and payment
 * methods. Most tables carry a server_id column declared UNIQUE ... ON CONFLICT REPLACE, so the
 * plain insert methods behave as upserts that replace the whole row. Write methods copy model
 * getters into ContentValues, and fetch methods run SELECT * and map columns back by name. Several
 * fetch methods call others to build nested objects, such as product to product-option links to
 * option rows, location to location-area links to areas to pickup times, and order to its product,
 * automat, charger or subscription detail. Every data column is text, and raising DATABASE_VERSION
 * drops and recreates every table, which discards all cached rows.
 */
package com.hb.coffee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.PushNotificationProduct;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.model.UserFavorite;
import com.hb.coffee.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass over the file atea.db; each public method opens the database lazily
 * through getReadableDatabase or getWritableDatabase, and no method wraps its statements in a
 * transaction, so every insert, update and delete commits on its own.
 */
public class MyNormalSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Table of locations written by insertLocations and read by fetchAllLocations and
     * fetchLocationById; rows are keyed by the server's location id in COLUMN_LOC_LOCATION_ID.
     */
    public static final String TABLE_LOCATIONS = "location";
    /**
     * Local autoincrement key present in every table; no method here queries or updates by it,
     * since all lookups and deletes go through the server_id-style columns.
     */
    public static final String COLUMN_ID = "_id";

    /**
     * Holds the server's location id; the UNIQUE clause on this column makes a second insert with
     * the same id replace the earlier row.
     */
    public static final String COLUMN_LOC_LOCATION_ID = "server_id";
    public static final String COLUMN_LOC_LOCATION = "location";
    public static final String COLUMN_LOC_CITY = "city";
    public static final String COLUMN_LOC_STATE = "state";
    public static final String COLUMN_LOC_DISTANCE = "distance";
    public static final String COLUMN_LOC_COUNTRY = "country";
    public static final String COLUMN_LOC_STREET_NAME = "street_name";
    public static final String COLUMN_LOC_POSTAL_CODE = "postal_code";
    public static final String COLUMN_LOC_MOBILE = "mobile";
    public static final String COLUMN_LOC_LATITUDE = "latitude";
    public static final String COLUMN_LOC_LOGNITUDE = "longitude";
    public static final String COLUMN_LOC_ALTITUDE = "altitude";
    public static final String COLUMN_LOC_STATUS = "status";
    public static final String COLUMN_LOC_FULL_ADDRESS = "full_address";

    /**
     * All location fields, coordinates included, are text, so any SQL comparison on them is
     * textual. ON CONFLICT REPLACE deletes the old row and inserts a new one: the _id changes and
     * every column not supplied in the new insert becomes NULL rather than keeping its old value.
     */
    private static final String CREATE_TABLE_LOCATIONS = "create table " + TABLE_LOCATIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_LOC_LOCATION_ID + " text not null, "
            + COLUMN_LOC_LOCATION + " text, "
            + COLUMN_LOC_CITY + " text, "
            + COLUMN_LOC_STATE + " text, "
            + COLUMN_LOC_DISTANCE + " text, "
            + COLUMN_LOC_COUNTRY + " text, "
            + COLUMN_LOC_STREET_NAME + " text, "
            + COLUMN_LOC_POSTAL_CODE + " text, "
            + COLUMN_LOC_MOBILE + " text, "
            + COLUMN_LOC_LATITUDE + " text, "
            + COLUMN_LOC_LOGNITUDE + " text, "
            + COLUMN_LOC_ALTITUDE + " text, "
            + COLUMN_LOC_STATUS + " text, "
            + COLUMN_LOC_FULL_ADDRESS + " text, "
            + "UNIQUE (" + COLUMN_LOC_LOCATION_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Registration field definitions; this table has no UNIQUE clause, so insertFields clears it
     * before writing the new set to avoid duplicates.
     */
    public static final String TABLE_REGISTRATION_FIELDS = "rg_fields";

    public static final String COLUMN_RF_NAME = "name";
    public static final String COLUMN_RF_IS_VISIBLE = "is_visible";
    public static final String COLUMN_RF_IS_MANDATORY = "is_mandatory";
    public static final String COLUMN_RF_PLACE_HOLDER = "place_holder";

    /**
     * name and place_holder are NOT NULL, so a Field with a null name or placeholder fails to
     * insert; SQLiteDatabase.insert reports that by returning -1 instead of throwing, and the
     * other fields of the batch are still written.
     */
    private static final String CREATE_TABLE_RG_FIELDS = "create table " + TABLE_REGISTRATION_FIELDS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_RF_NAME + " text not null, "
            + COLUMN_RF_PLACE_HOLDER + " text not null, "
            + COLUMN_RF_IS_MANDATORY + " text, "
            + COLUMN_RF_IS_VISIBLE + " text"
            + ");";

    /**
     * Single-profile table: insertUserInfo empties it before each write and fetchUserInfo reads
     * only the first row.
     */
    public static final String TABLE_USER_INFO = "user_info";

    public static final String COLUMN_USER_ID = "server_id";
    public static final String COLUMN_USER_LOCATION_ID = "locationId";
    public static final String COLUMN_USER_SALARY_NO = "salaryNumber";
    public static final String COLUMN_USER_USER_NAME = "userName";
    public static final String COLUMN_USER_NAME = "name";
    public static final String COLUMN_USER_EMAIL = "email";
    public static final String COLUMN_USER_MOBILE = "mobile";
    public static final String COLUMN_USER_DEPARTMENT = "department";
    public static final String COLUMN_USER_COMPANY = "company";
    public static final String COLUMN_USER_POSTALCODE = "postalCode";
    public static final String COLUMN_USER_PASSWORD = "password";
    public static final String COLUMN_USER_COUNTRY = "country";
    public static final String COLUMN_USER_STATE = "state";
    public static final String COLUMN_USER_CITY = "city";
    public static final String COLUMN_USER_COMAPNY_NAME = "companyName";
    public static final String COLUMN_USER_FULL_ADDRESS = "fullAddress";
    public static final String COLUMN_USER_SUBSCRIPTION = "subscription";
    public static final String COLUMN_USER_UNREAD_NOTIFICATION_COUNT = "unreadNotificationCount";
    public static final String COLUMN_USER_COMPANY_ID = "companyId";

    /**
     * The trailing numbers count data columns from zero without _id; they are not cursor
     * positions, because in SELECT * _id is position 0 and server_id is position 1, and every read
     * here looks columns up by name through getColumnIndex.
     */
    private static final String CREATE_TABLE_USER_INFO = "create table " + TABLE_USER_INFO
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USER_ID + " text not null, "//0
            + COLUMN_USER_LOCATION_ID + " text, "//1
            + COLUMN_USER_SALARY_NO + " text, "//2
            + COLUMN_USER_USER_NAME + " text, "//3
            + COLUMN_USER_NAME + " text, "//4
            + COLUMN_USER_EMAIL + " text, "//5
            + COLUMN_USER_MOBILE + " text, "//6
            + COLUMN_USER_DEPARTMENT + " text, "//7
            + COLUMN_USER_COMPANY + " text, "//8
            + COLUMN_USER_POSTALCODE + " text, "//9
            + COLUMN_USER_PASSWORD + " text, "//10
            + COLUMN_USER_COUNTRY + " text, "//11
            + COLUMN_USER_STATE + " text, "//12
            + COLUMN_USER_CITY + " text, "//13
            + COLUMN_USER_COMAPNY_NAME + " text, "//14
            + COLUMN_USER_FULL_ADDRESS + " text, "//15
            + COLUMN_USER_SUBSCRIPTION + " text, "//16
            + COLUMN_USER_UNREAD_NOTIFICATION_COUNT + " text, "//17
            + COLUMN_USER_COMPANY_ID + " text, "//18
            + "UNIQUE (" + COLUMN_USER_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Firm (company) table filled by insertFirms and read back in full by fetchAllFirms.
     */
    public static final String TABLE_FIRMS = "company";

    public static final String COLUMN_FIRM_ID = "server_id";
    public static final String COLUMN_FIRM_NAME = "name";
    public static final String COLUMN_FIRM_STATUS = "status";
    public static final String COLUMN_FIRM_MODIFIED_DATE = "modified_date";

    private static final String CREATE_TABLE_FIRMS = "create table " + TABLE_FIRMS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FIRM_ID + " text not null, "
            + COLUMN_FIRM_NAME + " text, "
            + COLUMN_FIRM_STATUS + " text, "
            + COLUMN_FIRM_MODIFIED_DATE + " text, "
            + "UNIQUE (" + COLUMN_FIRM_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Order header table; deleteRecord maps the short name "order" to this table name.
     */
    public static final String TABLE_ORDER = "order_history";

    public static final String COLUMN_ORDER_ORDER_ID = "server_id";
    public static final String COLUMN_ORDER_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_USER_ID = "userId";
    public static final String COLUMN_ORDER_ORDER_DATE = "orderDate";
    public static final String COLUMN_ORDER_ORDER_DATE2 = "orderDate2";
    public static final String COLUMN_ORDER_TOATAL_AMOUNT = "totalAmount";
    public static final String COLUMN_ORDER_COMMENT = "comment";
    public static final String COLUMN_ORDER_CUSTOMER_MEETING_FLAG = "customerMeetingFalg";
    public static final String COLUMN_ORDER_PAYMENT_METHOD = "paymentMethod";
    public static final String COLUMN_ORDER_TRANSACTION_ID = "transactionId";
    public static final String COLUMN_ORDER_AREA_ID = "areaId";
    public static final String COLUMN_ORDER_AREA = "Area";
    public static final String COLUMN_ORDER_LOCATION = "Location";
    public static final String COLUMN_ORDER_ORDER_CODE = "orderCode";
    public static final String COLUMN_ORDER_TYPE = "type";
    public static final String COLUMN_ORDER_SUBSCRIPTION_ID = "subscriptionId";
    public static final String COLUMN_ORDER_GATEWAY_ORDER_CODE = "gatewayOrderCode";
    public static final String COLUMN_ORDER_FEE = "fee";
    public static final String COLUMN_ORDER_TIME_AGO = "timeAgo";
    public static final String COLUMN_ORDER_CURRENT_TIME = "currentTime";
    public static final String COLUMN_ORDER_MODIFIED_DATE = "orderModifiedDate";

    /**
     * One row per order keyed by the server order id. Detail rows in the product, automater,
     * car-charger and user-subscription tables point back through their own orderId columns; there
     * are no foreign-key constraints, so removing an order row leaves its detail rows in place.
     */
    private static final String CREATE_TABLE_ORDER = "create table " + TABLE_ORDER
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_ORDER_ID + " text not null, "//0
            + COLUMN_ORDER_LOCATION_ID + " text, "//1
            + COLUMN_ORDER_USER_ID + " text, "//2
            + COLUMN_ORDER_ORDER_DATE + " text, "//3
            + COLUMN_ORDER_ORDER_DATE2 + " text, "//4
            + COLUMN_ORDER_TOATAL_AMOUNT + " text, "//5
            + COLUMN_ORDER_COMMENT + " text, "//6
            + COLUMN_ORDER_CUSTOMER_MEETING_FLAG + " text, "//7
            + COLUMN_ORDER_PAYMENT_METHOD + " text, "//8
            + COLUMN_ORDER_TRANSACTION_ID + " text, "//9
            + COLUMN_ORDER_AREA_ID + " text, "//10
            + COLUMN_ORDER_AREA + " text, "//11
            + COLUMN_ORDER_LOCATION + " text, "//12
            + COLUMN_ORDER_ORDER_CODE + " text, "//13
            + COLUMN_ORDER_TYPE + " text, "//14
            + COLUMN_ORDER_SUBSCRIPTION_ID + " text, "//15
            + COLUMN_ORDER_GATEWAY_ORDER_CODE + " text, "//16
            + COLUMN_ORDER_FEE + " text, "//17
            + COLUMN_ORDER_TIME_AGO + " text, "//18
            + COLUMN_ORDER_CURRENT_TIME + " text, "//19
            + COLUMN_ORDER_MODIFIED_DATE + " text, "//20
            + "UNIQUE (" + COLUMN_ORDER_ORDER_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Links an order to a subscription: fetchOrderSubscription finds a row by orderId and
     * fetchOrderSubscriptionBySubId by subscriptionId; neither of those columns is unique, so
     * several rows may match and those methods keep only the first.
     */
    public static final String TABLE_ORDER_SUBSCRIPTION = "user_subscription";

    public static final String COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID = "server_id";
    public static final String COLUMN_ORDER_SUBSCRIPTION_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID = "subscriptionId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_USER_ID = "userId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_START_DATE = "startDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_END_DATE = "endDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE = "terminateDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_BAN_FOR = "banFor";
    public static final String COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_LOCATION = "location";
    public static final String COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION = "subscription";
    public static final String COLUMN_ORDER_SUBSCRIPTION_PRICE = "price";
    public static final String COLUMN_ORDER_SUBSCRIPTION_STATUS = "status";

    /**
     * Keyed by the user-subscription id in server_id; inserting the same id again replaces the
     * row.
     */
    private static final String CREATE_TABLE_ORDER_SUBSCRIPTION = "create table " + TABLE_ORDER_SUBSCRIPTION
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID + " text not null, "//0
            + COLUMN_ORDER_SUBSCRIPTION_ORDER_ID + " text, "//1
            + COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID + " text, "//2
            + COLUMN_ORDER_SUBSCRIPTION_USER_ID + " text, "//3
            + COLUMN_ORDER_SUBSCRIPTION_START_DATE + " text, "//4
            + COLUMN_ORDER_SUBSCRIPTION_END_DATE + " text, "//5
            + COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE + " text, "//6
            + COLUMN_ORDER_SUBSCRIPTION_BAN_FOR + " text, "//7
            + COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID + " text, "//8
            + COLUMN_ORDER_SUBSCRIPTION_LOCATION + " text, "//9
            + COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION + " text, "//10
            + COLUMN_ORDER_SUBSCRIPTION_PRICE + " text, "//11
            + COLUMN_ORDER_SUBSCRIPTION_STATUS + " text, "//12
            + "UNIQUE (" + COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Detail row for orders that are not products, subscriptions or charging; fetchOrderAutomater
     * reads it by orderId.
     */
    public static final String TABLE_ORDER_AUTOMATER = "automater";

    public static final String COLUMN_ORDER_AUTOMATER_ID = "server_id";
    public static final String COLUMN_ORDER_AUTOMATER_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_AUTOMATER_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_AUTOMATER_USER_ID = "userId";
    public static final String COLUMN_ORDER_AUTOMATER_DEVICE_NAME = "deviceName";
    public static final String COLUMN_ORDER_AUTOMATER_STATUS = "status";
    public static final String COLUMN_ORDER_AUTOMATER_ADDRESS = "address";
    public static final String COLUMN_ORDER_AUTOMATER_PAYMENT_DATE = "paymentDate";
    public static final String COLUMN_ORDER_AUTOMATER_PRICE = "price";
    public static final String COLUMN_ORDER_AUTOMATER_TITLE = "title";

    private static final String CREATE_TABLE_ORDER_AUTOMATER = "create table " + TABLE_ORDER_AUTOMATER
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_AUTOMATER_ID + " text not null, "//0
            + COLUMN_ORDER_AUTOMATER_ORDER_ID + " text, "//1
            + COLUMN_ORDER_AUTOMATER_LOCATION_ID + " text, "//2
            + COLUMN_ORDER_AUTOMATER_USER_ID + " text, "//3
            + COLUMN_ORDER_AUTOMATER_DEVICE_NAME + " text, "//4
            + COLUMN_ORDER_AUTOMATER_STATUS + " text, "//5
            + COLUMN_ORDER_AUTOMATER_ADDRESS + " text, "//6
            + COLUMN_ORDER_AUTOMATER_PAYMENT_DATE + " text, "//7
            + COLUMN_ORDER_AUTOMATER_PRICE + " text, "//8
            + COLUMN_ORDER_AUTOMATER_TITLE + " text, "//9
            + "UNIQUE (" + COLUMN_ORDER_AUTOMATER_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Detail row for "Ladestander" orders, read back by fetchOrderCarCharging through orderId.
     */
    public static final String TABLE_ORDER_CAR_CHARGER = "carcharger";

    public static final String COLUMN_ORDER_CAR_CHARGING_ID = "server_id";
    public static final String COLUMN_ORDER_CAR_CHARGING_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_CAR_CHARGING_USER_ID = "userId";
    public static final String COLUMN_ORDER_CAR_CHARGING_NAME = "name";
    public static final String COLUMN_ORDER_CAR_CHARGING_START_TIME = "startTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_END_TIME = "endTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_DURATION = "duration";
    public static final String COLUMN_ORDER_CAR_CHARGING_USED_KW = "usedKw";
    public static final String COLUMN_ORDER_CAR_CHARGING_UNIT_PRICE = "unitPrice";
    public static final String COLUMN_ORDER_CAR_CHARGING_TOTAL_PRICE = "totalPrice";
    public static final String COLUMN_ORDER_CAR_CHARGING_HOUSE = "house";
    public static final String COLUMN_ORDER_CAR_CHARGING_STREET = "street";
    public static final String COLUMN_ORDER_CAR_CHARGING_POSTCOD = "postcod";
    public static final String COLUMN_ORDER_CAR_CHARGING_LATITUDE = "latitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_LONGITUDE = "longitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_CITY = "city";
    public static final String COLUMN_ORDER_CAR_CHARGING_SOCKET_CODE = "socketCode";
    public static final String COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER = "socketNumber";
    public static final String COLUMN_ORDER_CAR_CHARGING_VOLTAGE = "voltage";
    public static final String COLUMN_ORDER_CAR_CHARGING_MODEL = "model";
    public static final String COLUMN_ORDER_CAR_CHARGING_ADDED_DATE_TIME = "addedDateTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_MODIFIED_DATE = "modifiedDate";
    public static final String COLUMN_ORDER_CAR_CHARGING_CURRENT = "current";
    public static final String COLUMN_ORDER_CAR_CHARGING_AMPERAGE = "amperage";

    private static final String CREATE_TABLE_ORDER_CAR_CHARGER = "create table " + TABLE_ORDER_CAR_CHARGER
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_CAR_CHARGING_ID + " text not null, "//0
            + COLUMN_ORDER_CAR_CHARGING_ORDER_ID + " text, "//1
            + COLUMN_ORDER_CAR_CHARGING_USER_ID + " text, "//2
            + COLUMN_ORDER_CAR_CHARGING_NAME + " text, "//3
            + COLUMN_ORDER_CAR_CHARGING_START_TIME + " text, "//4
            + COLUMN_ORDER_CAR_CHARGING_END_TIME + " text, "//5
            + COLUMN_ORDER_CAR_CHARGING_DURATION + " text, "//6
            + COLUMN_ORDER_CAR_CHARGING_USED_KW + " text, "//7
            + COLUMN_ORDER_CAR_CHARGING_UNIT_PRICE + " text, "//8
            + COLUMN_ORDER_CAR_CHARGING_TOTAL_PRICE + " text, "//9
            + COLUMN_ORDER_CAR_CHARGING_HOUSE + " text, "//10
            + COLUMN_ORDER_CAR_CHARGING_STREET + " text, "//11
            + COLUMN_ORDER_CAR_CHARGING_POSTCOD + " text, "//12
            + COLUMN_ORDER_CAR_CHARGING_LATITUDE + " text, "//13
            + COLUMN_ORDER_CAR_CHARGING_LONGITUDE + " text, "//14
            + COLUMN_ORDER_CAR_CHARGING_CITY + " text, "//15
            + COLUMN_ORDER_CAR_CHARGING_SOCKET_CODE + " text, "//16
            + COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER + " text, "//17
            + COLUMN_ORDER_CAR_CHARGING_VOLTAGE + " text, "//18
            + COLUMN_ORDER_CAR_CHARGING_MODEL + " text, "//19
            + COLUMN_ORDER_CAR_CHARGING_ADDED_DATE_TIME + " text, "//20
            + COLUMN_ORDER_CAR_CHARGING_MODIFIED_DATE + " text, "//21
            + COLUMN_ORDER_CAR_CHARGING_CURRENT + " text, "//22
            + COLUMN_ORDER_CAR_CHARGING_AMPERAGE + " text, "//23
            + "UNIQUE (" + COLUMN_ORDER_CAR_CHARGING_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Order lines: many rows can share one orderId, and each line is keyed by its own server
     * order-product id.
     */
    public static final String TABLE_ORDER_PRODUCT = "orderproducts";

    public static final String COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID = "server_id";
    public static final String COLUMN_ORDER_PRODUCT_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTIONS = "selectedOptions";
    public static final String COLUMN_ORDER_PRODUCT_QUANTITY = "quantity";
    public static final String COLUMN_ORDER_PRODUCT_ORDER_STATUS = "orderStatus";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_ID = "productId";
    public static final String COLUMN_ORDER_PRODUCT_USER_ID = "userId";
    public static final String COLUMN_ORDER_PRODUCT_DELIVERY_TIME = "deliveryTime";
    public static final String COLUMN_ORDER_PRODUCT_ORDER_PRICE = "orderPrice";
    public static final String COLUMN_ORDER_PRODUCT_TOTAL = "total";
    public static final String COLUMN_ORDER_PRODUCT_VAT_PERCENTAGE = "vatOnProduct";
    public static final String COLUMN_ORDER_PRODUCT_VAT_VALUE = "vatValue";
    public static final String COLUMN_ORDER_PRODUCT_NAME = "name";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTION_NAMES = "selectedOptionsNames";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTION_PRICES = "selectedOptionsPrices";
    public static final String COLUMN_ORDER_PRODUCT_DESCRIPTION = "descriptipon";
    public static final String COLUMN_ORDER_PRODUCT_TAG = "tag";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_BRANDING = "productBranding";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_LABELLING = "productLabelling";
    public static final String COLUMN_ORDER_PRODUCT_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_ORDER_PRODUCT_CATEGORY_ID = "categoryId";
    public static final String COLUMN_ORDER_PRODUCT_DELIVERY_TIME2 = "deliveryTime2";
    public static final String COLUMN_ORDER_PRODUCT_START_DATE = "startDate";
    public static final String COLUMN_ORDER_PRODUCT_END_DATE = "endDate";

    public static final String COLUMN_ORDER_PRODUCT_AUTOMATER_ID = "automaterId";
    public static final String COLUMN_ORDER_PRODUCT_DEVICE_NAME = "deviceName";
    public static final String COLUMN_ORDER_PRODUCT_STATUS = "status";
    public static final String COLUMN_ORDER_PRODUCT_ADDRESS = "address";
    public static final String COLUMN_ORDER_PRODUCT_PAYMENT_DATE = "paymentDate";
    public static final String COLUMN_ORDER_PRODUCT_PRICE = "price";
    public static final String COLUMN_ORDER_PRODUCT_TITLE = "title";
    public static final String COLUMN_ORDER_PRODUCT_LOCATION_ID = "locationId";

    /**
     * Columns are laid out in the order of this statement, not the order the constants are
     * declared: locationId is the third data column here even though its constant comes last.
     */
    private static final String CREATE_TABLE_ORDER_PRODUCT = "create table " + TABLE_ORDER_PRODUCT
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID + " text not null, "//0
            + COLUMN_ORDER_PRODUCT_ORDER_ID + " text, "//1
            + COLUMN_ORDER_PRODUCT_LOCATION_ID + " text, "//2
            + COLUMN_ORDER_PRODUCT_SELECTED_OPTIONS + " text, "//3
            + COLUMN_ORDER_PRODUCT_QUANTITY + " text, "//4
            + COLUMN_ORDER_PRODUCT_ORDER_STATUS + " text, "//5
            + COLUMN_ORDER_PRODUCT_PRODUCT_ID + " text, "//6
            + COLUMN_ORDER_PRODUCT_USER_ID + " text, "//7
            + COLUMN_ORDER_PRODUCT_DELIVERY_TIME + " text, "//8
            + COLUMN_ORDER_PRODUCT_ORDER_PRICE + " text, "//9
            + COLUMN_ORDER_PRODUCT_TOTAL + " text, "//10
            + COLUMN_ORDER_PRODUCT_VAT_PERCENTAGE + " text, "//11
            + COLUMN_ORDER_PRODUCT_VAT_VALUE + " text, "//12
            + COLUMN_ORDER_PRODUCT_NAME + " text, "//13
            + COLUMN_ORDER_PRODUCT_SELECTED_OPTION_NAMES + " text, "//14
            + COLUMN_ORDER_PRODUCT_SELECTED_OPTION_PRICES + " text, "//15
            + COLUMN_ORDER_PRODUCT_DESCRIPTION + " text, "//16
            + COLUMN_ORDER_PRODUCT_TAG + " text, "//17
            + COLUMN_ORDER_PRODUCT_PRODUCT_BRANDING + " text, "//18
            + COLUMN_ORDER_PRODUCT_PRODUCT_LABELLING + " text, "//19
            + COLUMN_ORDER_PRODUCT_CATEGORY_NAME + " text, "//20
            + COLUMN_ORDER_PRODUCT_CATEGORY_ID + " text, "//21
            + COLUMN_ORDER_PRODUCT_DELIVERY_TIME2 + " text, "//22
            + COLUMN_ORDER_PRODUCT_START_DATE + " text, "//23
            + COLUMN_ORDER_PRODUCT_END_DATE + " text, "//24
            + COLUMN_ORDER_PRODUCT_AUTOMATER_ID + " text, "//25
            + COLUMN_ORDER_PRODUCT_DEVICE_NAME + " text, "//26
            + COLUMN_ORDER_PRODUCT_STATUS + " text, "//27
            + COLUMN_ORDER_PRODUCT_ADDRESS + " text, "//28
            + COLUMN_ORDER_PRODUCT_PAYMENT_DATE + " text, "//29
            + COLUMN_ORDER_PRODUCT_PRICE + " text, "//30
            + COLUMN_ORDER_PRODUCT_TITLE + " text, "//31
            + "UNIQUE (" + COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Area table filled by insertAreas and read by fetchAllAreas and fetchAreaById.
     */
    public static final String TABLE_AREA = "area";

    public static final String COLUMN_AREA_ID = "server_id";
    public static final String COLUMN_AREA_NAME = "name";
    public static final String COLUMN_AREA_STATUS = "status";
    public static final String COLUMN_AREA_IMAGE = "image";


    /**
     * The image column comes before status in this layout; that is harmless because reads go by
     * column name.
     */
    private static final String CREATE_TABLE_AREAS = "create table " + TABLE_AREA
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_AREA_ID + " text not null, "
            + COLUMN_AREA_NAME + " text, "
            + COLUMN_AREA_IMAGE + " text,"
            + COLUMN_AREA_STATUS + " text, "
            + " UNIQUE (" + COLUMN_AREA_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Document table holding a title and content per server id.
     */
    public static final String TABLE_DOCS = "document";

    public static final String COLUMN_DOC_ID = "server_id";
    public static final String COLUMN_DOC_TITLE = "title";
    public static final String COLUMN_DOC_CONTENT = "content";


    private static final String CREATE_TABLE_DOCS = "create table " + TABLE_DOCS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DOC_ID + " text not null, "
            + COLUMN_DOC_TITLE + " text, "
            + COLUMN_DOC_CONTENT + " text, "
            + "UNIQUE (" + COLUMN_DOC_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Subscription offers per location; fetchSubscriptions filters on locationId and sorts on
     * userSubscribedStatus1.
     */
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";

    public static final String COLUMN_SUBSCRIPTION_ID = "server_id";
    public static final String COLUMN_SUBSCRIPTION_NAME = "name";
    public static final String COLUMN_SUBSCRIPTION_PRICE = "price";
    public static final String COLUMN_SUBSCRIPTION_CONTENT = "content";
    public static final String COLUMN_SUBSCRIPTION_BAN_DAYS = "banDays";
    public static final String COLUMN_SUBSCRIPTION_STATUS = "status";
    public static final String COLUMN_SUBSCRIPTION_MONTH = "month";
    public static final String COLUMN_SUBSCRIPTION_MODIFIED_DATE = "modifiedDate";
    public static final String COLUMN_SUBSCRIPTION_LOCATION_ID = "locationId";
    public static final String COLUMN_SUBSCRIPTION_SUBSCRIPTION = "subscription";
    public static final String COLUMN_SUBSCRIPTION_LOCATION = "location";
    public static final String COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS = "userSubscribedStatus";
    public static final String COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS1 = "userSubscribedStatus1";
    public static final String COLUMN_SUBSCRIPTION_START_DATE = "startDate";
    public static final String COLUMN_SUBSCRIPTION_END_DATE = "endDate";

    /**
     * userSubscribedStatus1 is text, so the ORDER BY in fetchSubscriptions sorts it
     * lexicographically: the values "10", "2", "3" come back as "10", "2", "3", not numerically.
     */
    private static final String CREATE_TABLE_SUBSCRIPTIONS = "create table " + TABLE_SUBSCRIPTIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_SUBSCRIPTION_ID + " text not null, "
            + COLUMN_SUBSCRIPTION_NAME + " text, "
            + COLUMN_SUBSCRIPTION_PRICE + " text, "
            + COLUMN_SUBSCRIPTION_CONTENT + " text, "
            + COLUMN_SUBSCRIPTION_BAN_DAYS + " text, "
            + COLUMN_SUBSCRIPTION_STATUS + " text, "
            + COLUMN_SUBSCRIPTION_MONTH + " text, "
            + COLUMN_SUBSCRIPTION_MODIFIED_DATE + " text, "
            + COLUMN_SUBSCRIPTION_LOCATION_ID + " text, "
            + COLUMN_SUBSCRIPTION_SUBSCRIPTION + " text, "
            + COLUMN_SUBSCRIPTION_LOCATION + " text, "
            + COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS + " text, "
            + COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS1 + " text, "
            + COLUMN_SUBSCRIPTION_START_DATE + " text, "
            + COLUMN_SUBSCRIPTION_END_DATE + " text, "
            + "UNIQUE (" + COLUMN_SUBSCRIPTION_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Category table; the area_id column holds the area passed to insertCategory or
     * updateCategory, not a value taken from the Category object.
     */
    public static final String TABLE_CATEGORY = "categories";

    public static final String COLUMN_CATEGORY_ID = "server_id";
    public static final String COLUMN_CATEGORY_NAME = "catName";
    public static final String COLUMN_CATEGORY_COVER_IMAGE_URL = "catCoverImageURL";
    public static final String COLUMN_CATEGORY_PRODUCT_COUNT = "catProductCount";
    public static final String COLUMN_CATEGORY_SEQ_NO = "seqNo";
    public static final String COLUMN_CATEGORY_AREA_ID = "area_id";
    public static final String COLUMN_CATEGORY_LOCATION_ID = "catLocationId";
    public static final String COLUMN_CATEGORY_AREA_STATUS = "areaStatus";
    public static final String COLUMN_CATEGORY_LOCATION_AREA_STATUS = "catLocationAreaStatus";
    public static final String COLUMN_CATEGORY_IMAGE_URL = "catImageURL";

    /**
     * catName is NOT NULL, so a category with a null name is not stored: insert returns -1 and the
     * loop continues with the next one.
     */
    private static final String CREATE_TABLE_CATEGORY = "create table " + TABLE_CATEGORY
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CATEGORY_ID + " text not null, "
            + COLUMN_CATEGORY_NAME + " text not null, "
            + COLUMN_CATEGORY_COVER_IMAGE_URL + " text, "
            + COLUMN_CATEGORY_PRODUCT_COUNT + " text, "
            + COLUMN_CATEGORY_SEQ_NO + " text, "
            + COLUMN_CATEGORY_AREA_ID + " text, "
            + COLUMN_CATEGORY_LOCATION_ID + " text, "
            + COLUMN_CATEGORY_AREA_STATUS + " text, "
            + COLUMN_CATEGORY_LOCATION_AREA_STATUS + " text, "
            + COLUMN_CATEGORY_IMAGE_URL + " text, "
            + "UNIQUE (" + COLUMN_CATEGORY_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Product table; the proIsFavourite, proIsExpired and proIsDeliverable flags are later tested
     * as text ending in "1".
     */
    public static final String TABLE_PRODUCT = "products";

    public static final String COLUMN_PRODUCT_ID = "server_id";
    public static final String COLUMN_PRODUCT_NAME = "proName";
    public static final String COLUMN_PRODUCT_SEQ_NO = "seqNo";
    public static final String COLUMN_PRODUCT_IMAGE_URL = "proImageURL";
    public static final String COLUMN_PRODUCT_DESCRIPTION = "proDescription";
    public static final String COLUMN_PRODUCT_TAG = "proTAG";
    public static final String COLUMN_PRODUCT_PRICE = "proPrice";
    public static final String COLUMN_PRODCUT_SELECTED_OPTIONS = "proSelectedOptions";
    public static final String COLUMN_PRODUCT_AREA_ID = "proAreaID";
    public static final String COLUMN_PRODUCT_DELIVERY_DATE = "proDeliveryDate";
    public static final String COLUMN_PRODUCT_DELIVERY_TIME = "proDeliveryTime";
    public static final String COLUMN_PRODUCT_DELIVERY_DATE_STRING = "proDeliveryDateString";
    public static final String COLUMN_PRODUCT_IS_BRANDED = "proIsBranded";
    public static final String COLUMN_PRODUCT_PRODUCT_LABEL = "proLabel";
    public static final String COLUMN_PRODUCT_CATEGORY_ID = "proCategoryID";
    public static final String COLUMN_PRODUCT_CATEGORY_NAME = "proCategoryName";
    public static final String COLUMN_PRODUCT_AREA_NAME = "proAreaName";
    public static final String COLUMN_PRODUCT_STOCK = "proStock";
    public static final String COLUMN_PRODUCT_EXPIRE_DATE_STRING = "proExpireDateString";
    public static final String COLUMN_PRODUCT_EXPIRE_DATE_ONLY = "proExpireDateOnly";
    public static final String COLUMN_PRODUCT_EXPIRE_TIME_ONLY = "proExpireTime";
    public static final String COLUMN_PRODUCT_IS_DELIVERABLE = "proIsDeliverable";
    public static final String COLUMN_PRODUCT_IS_FAVOURITE = "proIsFavourite";
    public static final String COLUMN_PRODUCT_IS_EXPIRED = "proIsExpired";
    public static final String COLUMN_PRODUCT_VAT_ON_PRODUCT = "vatPercentage";
    public static final String COLUMN_PRODUCT_VAT_AMOUNT = "vatAmount";

    /**
     * The boolean flags are put from Java booleans, which ContentValues binds as integers 1 or 0;
     * with text affinity they are stored as "1" and "0", matching the = '1' filter in
     * fetchFavorites and the endsWith("1") tests in the fetch methods.
     */
    private static final String CREATE_TABLE_PRODUCTS = "create table " + TABLE_PRODUCT
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PRODUCT_ID + " text not null, "
            + COLUMN_PRODUCT_NAME + " text, "
            + COLUMN_PRODUCT_IMAGE_URL + " text, "
            + COLUMN_PRODUCT_DESCRIPTION + " text, "
            + COLUMN_PRODUCT_TAG + " text, "
            + COLUMN_PRODUCT_PRICE + " text, "
            + COLUMN_PRODCUT_SELECTED_OPTIONS + " text, "
            + COLUMN_PRODUCT_AREA_ID + " text, "
            + COLUMN_PRODUCT_DELIVERY_DATE + " text, "
            + COLUMN_PRODUCT_DELIVERY_TIME + " text, "
            + COLUMN_PRODUCT_DELIVERY_DATE_STRING + " text, "
            + COLUMN_PRODUCT_IS_BRANDED + " text, "
            + COLUMN_PRODUCT_PRODUCT_LABEL + " text, "
            + COLUMN_PRODUCT_CATEGORY_ID + " text, "
            + COLUMN_PRODUCT_CATEGORY_NAME + " text, "
            + COLUMN_PRODUCT_SEQ_NO + " text, "
            + COLUMN_PRODUCT_AREA_NAME + " text, "
            + COLUMN_PRODUCT_STOCK + " text, "
            + COLUMN_PRODUCT_EXPIRE_DATE_STRING + " text, "
            + COLUMN_PRODUCT_EXPIRE_DATE_ONLY + " text, "
            + COLUMN_PRODUCT_EXPIRE_TIME_ONLY + " text, "
            + COLUMN_PRODUCT_IS_FAVOURITE + " text, "
            + COLUMN_PRODUCT_IS_EXPIRED + " text, "
            + COLUMN_PRODUCT_VAT_ON_PRODUCT + " text, "
            + COLUMN_PRODUCT_VAT_AMOUNT + " text, "
            + COLUMN_PRODUCT_IS_DELIVERABLE + " text, "
            + "UNIQUE (" + COLUMN_PRODUCT_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Pickup timing table; fetchPickUpTime returns every row in it.
     */
    public static final String TABLE_PICKUPTIME = "pickuptime_timings";

    /**
     * Column literally named server_id, but the table below declares no UNIQUE clause on it, so
     * repeated insertPickUpTimes calls with the same ids add new rows instead of replacing old
     * ones.
     */
    public static final String COLUMN_PICKUPTIMINGS_ID = "server_id";

    public static final String COLUMN_PICKUPTIME_ID = "pickup_time_id";
    public static final String COLUMN_PICKUPTIME_OPENING_TIME = "pickupOpeningTime";
    public static final String COLUMN_PICKUPTIME_CLOSING_TIME = "pickupClosingTime";
    public static final String COLUMN_PICKUPTIME_SLOT = "pickupSlot";
    public static final String COLUMN_PICKUPTIME_MAX_ORDER = "pickupMaxOrder";
    public static final String COLUMN_PICKUPTIME_DAYS = "pickupDays";
    public static final String COLUMN_PICKUPTIME_DATE_STRING = "pickupDateString";
    public static final String COLUMN_PICKUPTIME_DELAY = "pickupDelay";


    /**
     * pickupDelay and server_id are NOT NULL; a PickUpTime with either value null is not stored.
     */
    private static final String CREATE_TABLE_PICKUPTIME = "create table " + TABLE_PICKUPTIME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PICKUPTIME_DELAY + " text not null, "
            + COLUMN_PICKUPTIMINGS_ID + " text not null, "
            + COLUMN_PICKUPTIME_ID + " text, "
            + COLUMN_PICKUPTIME_OPENING_TIME + " text, "
            + COLUMN_PICKUPTIME_CLOSING_TIME + " text, "
            + COLUMN_PICKUPTIME_SLOT + " text, "
            + COLUMN_PICKUPTIME_MAX_ORDER + " text, "
            + COLUMN_PICKUPTIME_DAYS + " text, "
            + COLUMN_PICKUPTIME_DATE_STRING + " text"
            + ");";

    /**
     * Push notification table; the per-product details of a notification are stored as one JSON
     * string in the details column.
     */
    public static final String TABLE_NOTIFICATIONS = "notifications";

    public static final String COLUMN_NOTIFICATION_ID = "server_id";
    public static final String COLUMN_NOTIFICATION_DATE_TIME = "dateTime";
    public static final String COLUMN_NOTIFICATION_LOCATION_ID = "locationId";
    public static final String COLUMN_NOTIFICATION_MESSAGE = "message";
    public static final String COLUMN_NOTIFICATION_ORDER_CODE = "orderCode";
    public static final String COLUMN_NOTIFICATION_READ = "read";
    public static final String COLUMN_NOTIFICATION_DATA = "data";
    public static final String COLUMN_NOTIFICATION_TIME_AGO = "timeAgo";
    public static final String COLUMN_NOTIFICATION_DETAILS = "details";
    public static final String COLUMN_NOTIFICATION_TYPE = "type";
    public static final String COLUMN_NOTIFICATION_USER_ID = "userId";

    public static final String COLUMN_NOTIFICATION_PRODUCT_ID = "server_id";
    public static final String COLUMN_NOTIFICATION_PRODUCT_PUSHNOTIFICATION_ID = "pushnotificationId";
    public static final String COLUMN_NOTIFICATION_PRODUCT_NAME = "name";
    public static final String COLUMN_NOTIFICATION_PRODUCT_QUANTITY = "quantity";
    public static final String COLUMN_NOTIFICATION_PRODUCT_ORDER_STATUS = "orderStatus";
    public static final String COLUMN_NOTIFICATION_PRODUCT_AREA = "area";
    public static final String COLUMN_NOTIFICATION_PRODUCT_AREA_ID = "areaId";
    public static final String COLUMN_NOTIFICATION_PRODUCT_ORDER_CODE = "orderCode";

    /**
     * Keyed by server notification id; inserting the same id again replaces the row, including the
     * read flag.
     */
    private static final String CREATE_TABLE_NOTIFICATION = "create table " + TABLE_NOTIFICATIONS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NOTIFICATION_ID + " text not null, "
            + COLUMN_NOTIFICATION_USER_ID + " text, "
            + COLUMN_NOTIFICATION_MESSAGE + " text, "
            + COLUMN_NOTIFICATION_ORDER_CODE + " text, "
            + COLUMN_NOTIFICATION_READ + " text, "
            + COLUMN_NOTIFICATION_DATA + " text, "
            + COLUMN_NOTIFICATION_DATE_TIME + " text, "
            + COLUMN_NOTIFICATION_TYPE + " text, "
            + COLUMN_NOTIFICATION_LOCATION_ID + " text, "
            + COLUMN_NOTIFICATION_TIME_AGO + " text, "
            + COLUMN_NOTIFICATION_DETAILS + " text, "
            + "UNIQUE (" + COLUMN_NOTIFICATION_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Join table between locations and areas, each row carrying its own status.
     */
    public static final String TABLE_LOCATION_AREA = "locationarea";

    public static final String COLUMN_LA_ID = "server_id";
    public static final String COLUMN_LA_ADMIN_ID = "adminId";
    public static final String COLUMN_LA_STATUS = "status";
    public static final String COLUMN_LA_AREA_ID = "areaId";
    public static final String COLUMN_LA_LOCATION_ID = "locationId";

    /**
     * A location's areas are found by reading rows with its locationId and then each areaId in the
     * area table, as fetchAllLocations and fetchAreasByLocationId do.
     */
    private static final String CREATE_TABLE_LOCATION_AREA = "create table " + TABLE_LOCATION_AREA
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_LA_ID + " text not null, "
            + COLUMN_LA_LOCATION_ID + " text, "
            + COLUMN_LA_AREA_ID + " text, "
            + COLUMN_LA_ADMIN_ID + " text, "
            + COLUMN_LA_STATUS + " text, "
            + "UNIQUE (" + COLUMN_LA_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Option master rows; fetchOptiondDB reads one by server_id to fill in name, price and status
     * for a product option.
     */
    public static final String TABLE_OPTIONDB = "options";

    public static final String COLUMN_OPTIONDB_ID = "server_id";
    public static final String COLUMN_OPTIONDB_CATEGORY_ID = "category_id";
    public static final String COLUMN_OPTIONDB_IMAGE_URL = "imageURL";
    public static final String COLUMN_OPTIONDB_NAME = "optionsDbName";
    public static final String COLUMN_OPTIONDB_PRICE = "optionDbPrice";
    public static final String COLUMN_OPTIONDB_STOCK = "optionsDbStock";
    public static final String COLUMN_OPTIONDB_STATUS = "optionDbStatus";
    public static final String COLUMN_OPTIONDB_MODIFIED_DATE = "ModifiedDate";
    public static final String COLUMN_OPTIONDB_AREA_ID = "area_id";
    public static final String COLUMN_OPTIONDB_PRODUCT_NUMBER = "productNumber";

    /**
     * Keyed by option server id; updateOptionData changes price, name and status of an existing
     * row in place.
     */
    private static final String CREATE_TABLE_OPTION_DB = "create table " + TABLE_OPTIONDB
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_OPTIONDB_ID + " text not null, "
            + COLUMN_OPTIONDB_CATEGORY_ID + " text , "
            + COLUMN_OPTIONDB_AREA_ID + " text , "
            + COLUMN_OPTIONDB_IMAGE_URL + " text, "
            + COLUMN_OPTIONDB_NAME + " text, "
            + COLUMN_OPTIONDB_PRICE + " text, "
            + COLUMN_OPTIONDB_STOCK + " text, "
            + COLUMN_OPTIONDB_STATUS + " text, "
            + COLUMN_OPTIONDB_MODIFIED_DATE + " text, "
            + COLUMN_OPTIONDB_PRODUCT_NUMBER + " text, "
            + "UNIQUE (" + COLUMN_OPTIONDB_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Link table between products and options, holding a per-link status.
     */
    public static final String TABLE_PRODUCT_OPTIONDB = "productoptions";

    public static final String COLUMN_PODB_ID = "server_id";
    public static final String COLUMN_PODB_AREA_ID = "areaId";
    public static final String COLUMN_PODB_OPTION_ID = "optionId";
    public static final String COLUMN_PODB_NAME = "name";
    public static final String COLUMN_PODB_PRODUCT_ID = "productId";
    public static final String COLUMN_PODB_STATUS = "status";
    public static final String COLUMN_PODB_MODIFIED_DATE = "modified";
    public static final String COLUMN_PODB_OPTION_NAME = "optionName";

    public static final String COLUMN_PRODUCTOPTION_ID = "server_id";
    public static final String COLUMN_PRODUCTOPTION_NAME = "productOptionName";
    public static final String COLUMN_PRODUCTOPTION_PRICE = "productOptionPrice";

    /**
     * Unlike the other tables, server_id may be NULL here and uniqueness is on the pair
     * (productId, optionId), so re-inserting the same pair replaces the link. optionId and
     * productId are NOT NULL, and since insertProductOptionDB skips null fields, a link missing
     * either one is not stored.
     */
    private static final String CREATE_TABLE_PRODUCT_OPTION_DB = "create table " + TABLE_PRODUCT_OPTIONDB
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PODB_ID + " text, "
            + COLUMN_PODB_AREA_ID + " text, "
            + COLUMN_PODB_OPTION_ID + " text not null, "
            + COLUMN_PODB_NAME + " text, "
            + COLUMN_PODB_PRODUCT_ID + " text not null, "
            + COLUMN_PODB_STATUS + " text, "
            + COLUMN_PODB_MODIFIED_DATE + " text, "
            + COLUMN_PODB_OPTION_NAME + " text, "
            + "UNIQUE (" + COLUMN_PODB_PRODUCT_ID + ", " + COLUMN_PODB_OPTION_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Favourite records keyed by server favourite id, separate from the proIsFavourite flag on
     * products.
     */
    public static final String TABLE_USER_FAVORITE = "userfavourites";

    public static final String COLUMN_FAV_ID = "server_id";
    public static final String COLUMN_FAV_USER_ID = "favUserId";
    public static final String COLUMN_FAV_PRODUCT_ID = "favProductId";
    public static final String COLUMN_FAV_SELECTED_OPTIONS = "favSelectedOptions";

    private static final String CREATE_TABLE_USER_FAVORITE = "create table " + TABLE_USER_FAVORITE
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FAV_ID + " text not null, "
            + COLUMN_FAV_USER_ID + " text , "
            + COLUMN_FAV_PRODUCT_ID + " text , "
            + COLUMN_FAV_SELECTED_OPTIONS + " text, "
            + "UNIQUE (" + COLUMN_FAV_ID + ") ON CONFLICT REPLACE"
            + ");";

    /**
     * Payment method table; updatePaymentMethodInsert replaces its whole content when given a
     * non-empty list.
     */
    public static final String TABLE_PAYMENT_METHOD = "payment";

    public static final String COLUMN_PM_ID = "server_id";
    public static final String COLUMN_PM_TITLE = "title";
    public static final String COLUMN_PM_MERCHANT_ID = "merchantId";
    public static final String COLUMN_PM_SECRET_KEY = "secretKey";

    private static final String CREATE_TABLE_PAYMENT_METHODS = "create table " + TABLE_PAYMENT_METHOD
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_PM_ID + " text not null, "
            + COLUMN_PM_TITLE + " text, "
            + COLUMN_PM_MERCHANT_ID + " text, "
            + COLUMN_PM_SECRET_KEY + " text, "
            + "UNIQUE (" + COLUMN_PM_ID + ") ON CONFLICT REPLACE"
            + ");";
    /**
     * File name of the database in the app's database directory.
     */
    private static final String DATABASE_NAME = "atea.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, discarding all cached
     * rows on the next open.
     */
    private static final int DATABASE_VERSION = 35;

    /**
     * Passes a null CursorFactory so default cursors are used; no database file is opened until a
     * getReadableDatabase or getWritableDatabase call.
     */
    public MyNormalSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file is first created; it builds the whole
     * schema.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        createAllTables(database);
    }

    /**
     * No migration is done: any upgrade rebuilds an empty schema, so everything must be downloaded
     * again. A downgrade is not handled here and falls to SQLiteOpenHelper's default onDowngrade,
     * which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower than
        // DATABASE_VERSION, so this test holds on every framework call.
        if (oldVersion < newVersion) {
            // Dropping before creating is required: the CREATE statements have no IF NOT EXISTS
            // and would fail on tables that already exist.
            dropAllTables(database);
            createAllTables(database);
        }
    }

    /**
     * The order of these statements carries no meaning, since no table references another through
     * a constraint.
     */
    public void createAllTables(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_RG_FIELDS);
        database.execSQL(CREATE_TABLE_LOCATIONS);
        database.execSQL(CREATE_TABLE_FIRMS);
        database.execSQL(CREATE_TABLE_USER_INFO);
        database.execSQL(CREATE_TABLE_ORDER);
        database.execSQL(CREATE_TABLE_ORDER_PRODUCT);
        database.execSQL(CREATE_TABLE_ORDER_AUTOMATER);
        database.execSQL(CREATE_TABLE_ORDER_CAR_CHARGER);
        database.execSQL(CREATE_TABLE_ORDER_SUBSCRIPTION);
        database.execSQL(CREATE_TABLE_AREAS);
        database.execSQL(CREATE_TABLE_DOCS);
        database.execSQL(CREATE_TABLE_SUBSCRIPTIONS);
        database.execSQL(CREATE_TABLE_CATEGORY);
        database.execSQL(CREATE_TABLE_PRODUCTS);
        database.execSQL(CREATE_TABLE_PICKUPTIME);
        database.execSQL(CREATE_TABLE_NOTIFICATION);
        database.execSQL(CREATE_TABLE_LOCATION_AREA);
        database.execSQL(CREATE_TABLE_OPTION_DB);
        database.execSQL(CREATE_TABLE_PRODUCT_OPTION_DB);
        database.execSQL(CREATE_TABLE_USER_FAVORITE);
        database.execSQL(CREATE_TABLE_PAYMENT_METHODS);
    }

    /**
     * Removes every row while keeping the schema; a null where clause in delete matches all rows.
     * Local _id counters are not reset, because AUTOINCREMENT keeps its high-water mark.
     */
    public void clearAllTables() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_REGISTRATION_FIELDS, null, null);
        db.delete(TABLE_LOCATIONS, null, null);
        db.delete(TABLE_FIRMS, null, null);
        db.delete(TABLE_USER_INFO, null, null);
        db.delete(TABLE_ORDER, null, null);
        db.delete(TABLE_ORDER_PRODUCT, null, null);
        db.delete(TABLE_ORDER_AUTOMATER, null, null);
        db.delete(TABLE_ORDER_CAR_CHARGER, null, null);
        db.delete(TABLE_ORDER_SUBSCRIPTION, null, null);
        db.delete(TABLE_AREA, null, null);
        db.delete(TABLE_DOCS, null, null);
        db.delete(TABLE_SUBSCRIPTIONS, null, null);
        db.delete(TABLE_CATEGORY, null, null);
        db.delete(TABLE_PRODUCT, null, null);
        db.delete(TABLE_PICKUPTIME, null, null);
        db.delete(TABLE_NOTIFICATIONS, null, null);
        db.delete(TABLE_LOCATION_AREA, null, null);
        db.delete(TABLE_OPTIONDB, null, null);
        db.delete(TABLE_PRODUCT_OPTIONDB, null, null);
        db.delete(TABLE_USER_FAVORITE, null, null);
        db.delete(TABLE_PAYMENT_METHOD, null, null);
    }

    /**
     * IF EXISTS lets this run on a database where some of these tables were never created without
     * raising an error.
     */
    public void dropAllTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_REGISTRATION_FIELDS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FIRMS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_PRODUCT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_AUTOMATER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_CAR_CHARGER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_SUBSCRIPTION);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_AREA);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PICKUPTIME);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_AREA);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_OPTIONDB);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT_OPTIONDB);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_FAVORITE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
    }

    /**
     * Stores one favourite; a record with an existing favourite id replaces the earlier row
     * through the UNIQUE clause.
     */
    public void insertUserFavorite(UserFavorite userFav) {

        // Paired with the end call at the bottom of the method, this brackets the write with start
        // and end timestamps.
        Log.e("insertUserFavorite start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_FAV_ID, userFav.getFavoriteId());
        values.put(COLUMN_FAV_USER_ID, userFav.getUserId());
        values.put(COLUMN_FAV_PRODUCT_ID, userFav.getProductId());
        values.put(COLUMN_FAV_SELECTED_OPTIONS, userFav.getSelectedOptions());

        db.insert(TABLE_USER_FAVORITE, null, values);

        Log.e("insertUserFavorite end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes one payment method; unlike updatePaymentMethodInsert it leaves the other rows in
     * place.
     */
    public void insertPaymentMethod(PaymentMethod paymentMethod) {

        Log.e("insertPaymentMethod start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_PM_ID, paymentMethod.getId());//0
        values.put(COLUMN_PM_TITLE, paymentMethod.getTitle());
        values.put(COLUMN_PM_MERCHANT_ID, paymentMethod.getMerchantId());
        values.put(COLUMN_PM_SECRET_KEY, paymentMethod.getSecretKey());

        db.insert(TABLE_PAYMENT_METHOD, null, values);
        Log.e("insertPaymentMethod end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Each field is written only when non-null, so a missing value becomes NULL in the new row;
     * because the pair (productId, optionId) is unique, this insert replaces any existing link for
     * the same pair in full.
     */
    public void insertProductOptionDB(ProductOptionDB lPODB) {
        Log.e("insertProductOptionDB start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (lPODB.getProductOptionId() != null)
            values.put(COLUMN_PODB_ID, lPODB.getProductOptionId());

        if (lPODB.getAreaId() != null)
            values.put(COLUMN_PODB_AREA_ID, lPODB.getAreaId());

        if (lPODB.getOptionId() != null)
            values.put(COLUMN_PODB_OPTION_ID, lPODB.getOptionId());

        if (lPODB.getName() != null)
            values.put(COLUMN_PODB_NAME, lPODB.getName());

        if (lPODB.getProductId() != null)
            values.put(COLUMN_PODB_PRODUCT_ID, lPODB.getProductId());

        if (lPODB.getStatus() != null)
            values.put(COLUMN_PODB_STATUS, lPODB.getStatus());

        if (lPODB.getModifiedDate() != null)
            values.put(COLUMN_PODB_MODIFIED_DATE, lPODB.getModifiedDate());

        if (lPODB.getOptionName() != null)
            values.put(COLUMN_PODB_OPTION_NAME, lPODB.getOptionName());

        db.insert(TABLE_PRODUCT_OPTIONDB, null, values);

        Log.e("insertProductOptionDB end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Null fields are left out of the row; a null id leaves server_id unset, which breaks its NOT
     * NULL rule, so the option is not stored.
     */
    public void insertOptionDB(OptionDB lOptionDB) {
        Log.e("insertOptionDB start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (lOptionDB.getId() != null)
            values.put(COLUMN_OPTIONDB_ID, lOptionDB.getId());

        if (lOptionDB.getCategoryId() != null)
            values.put(COLUMN_OPTIONDB_CATEGORY_ID, lOptionDB.getCategoryId());

        if (lOptionDB.getAreaId() != null)
            values.put(COLUMN_OPTIONDB_AREA_ID, lOptionDB.getAreaId());

        if (lOptionDB.getImgURL() != null)
            values.put(COLUMN_OPTIONDB_IMAGE_URL, lOptionDB.getImgURL());

        if (lOptionDB.getName() != null)
            values.put(COLUMN_OPTIONDB_NAME, lOptionDB.getName());

        if (lOptionDB.getPrice() != null)
            values.put(COLUMN_OPTIONDB_PRICE, lOptionDB.getPrice());

        if (lOptionDB.getStock() != null)
            values.put(COLUMN_OPTIONDB_STOCK, lOptionDB.getStock());

        if (lOptionDB.getStatus() != null)
            values.put(COLUMN_OPTIONDB_STATUS, lOptionDB.getStatus());

        if (lOptionDB.getModifiedDate() != null)
            values.put(COLUMN_OPTIONDB_MODIFIED_DATE, lOptionDB.getModifiedDate());

        if (lOptionDB.getProductNumber() != null)
            values.put(COLUMN_OPTIONDB_PRODUCT_NUMBER, lOptionDB.getProductNumber());

        db.insert(TABLE_OPTIONDB, null, values);

        Log.e("insertOptionDB end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Only non-null fields are written; with the UNIQUE replace on server_id, a repeat
     * notification whose read flag is null ends up with a NULL read value instead of the old one.
     */
    public void insertNotification(PushNotification pushNotification) {
        Log.e("insertNotification start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (pushNotification.getId() != null)
            values.put(COLUMN_NOTIFICATION_ID, pushNotification.getId());//0

        if (pushNotification.getDateTime() != null)
            values.put(COLUMN_NOTIFICATION_DATE_TIME, pushNotification.getDateTime());

        if (pushNotification.getLocationId() != null)
            values.put(COLUMN_NOTIFICATION_LOCATION_ID, pushNotification.getLocationId());

        if (pushNotification.getMessage() != null)
            values.put(COLUMN_NOTIFICATION_MESSAGE, pushNotification.getMessage());

        if (pushNotification.getOrderCode() != null)
            values.put(COLUMN_NOTIFICATION_ORDER_CODE, pushNotification.getOrderCode());

        if (pushNotification.getRead() != null)
            values.put(COLUMN_NOTIFICATION_READ, pushNotification.getRead());

        if (pushNotification.getData() != null)
            values.put(COLUMN_NOTIFICATION_DATA, pushNotification.getData());

        if (pushNotification.getTimeAgo() != null)
            values.put(COLUMN_NOTIFICATION_TIME_AGO, pushNotification.getTimeAgo());

        if (pushNotification.getDetails() != null)
            values.put(COLUMN_NOTIFICATION_DETAILS, pushNotification.getDetails());

        if (pushNotification.getType() != null)
            values.put(COLUMN_NOTIFICATION_TYPE, pushNotification.getType());

        if (pushNotification.getUserId() != null)
            values.put(COLUMN_NOTIFICATION_USER_ID, pushNotification.getUserId());

        db.insert(TABLE_NOTIFICATIONS, null, values);

        Log.e("insertNotification end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes one location-area link; a null status is stored as NULL, which later makes
     * getStatus().equalsIgnoreCase in the location readers throw.
     */
    public void insertLocationArea(LocationArea locationArea) {
        Log.e("insertLocationArea start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_LA_ID, locationArea.getLocationAreaId());
        values.put(COLUMN_LA_ADMIN_ID, locationArea.getAdminId());
        values.put(COLUMN_LA_AREA_ID, locationArea.getAreaId());
        values.put(COLUMN_LA_LOCATION_ID, locationArea.getLocationId());
        values.put(COLUMN_LA_STATUS, locationArea.getStatus());

        db.insert(TABLE_LOCATION_AREA, null, values);

        Log.e("insertLocationArea end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Every category in the list is stored under the given areaId. Since the key is the category
     * id alone, writing the same category for another area moves it: insertCategory([cat "5"],
     * "1") and then insertCategory([cat "5"], "2") leave one row with area_id "2", and
     * fetchCategories("1") no longer returns it.
     */
    public void insertCategory(List<Category> category, String areaId) {

        Log.e("insertCategory start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        // One insert per element with no surrounding transaction, so a failure partway leaves the
        // earlier categories stored.
        for (int i = 0; i < category.size(); i++) {
            Category lCateogry = category.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_CATEGORY_ID, lCateogry.getId());//0
            values.put(COLUMN_CATEGORY_NAME, lCateogry.getName());
            values.put(COLUMN_CATEGORY_COVER_IMAGE_URL, lCateogry.getCoverImageURL());
            values.put(COLUMN_CATEGORY_IMAGE_URL, lCateogry.getImageURL());
            values.put(COLUMN_CATEGORY_PRODUCT_COUNT, lCateogry.getProductCount());
            values.put(COLUMN_CATEGORY_AREA_ID, areaId);
            values.put(COLUMN_CATEGORY_SEQ_NO, lCateogry.getSeqNo());

            // These three columns are set only when present; with ON CONFLICT REPLACE, leaving
            // them out still clears any values stored earlier for the same category.
            if (lCateogry.getCategoryLocationId() != null)
                values.put(COLUMN_CATEGORY_LOCATION_ID, lCateogry.getCategoryLocationId());

            if (lCateogry.getAreaStatus() != null)
                values.put(COLUMN_CATEGORY_AREA_STATUS, lCateogry.getAreaStatus());

            if (lCateogry.getLocationAreaStatus() != null)
                values.put(COLUMN_CATEGORY_LOCATION_AREA_STATUS, lCateogry.getLocationAreaStatus());

            db.insert(TABLE_CATEGORY, null, values);
        }

        Log.e("insertCategory end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces each product row; the favourite, deliverable and expired flags are taken
     * from the incoming objects, so a refresh overwrites flags set locally through
     * setProductFavorite.
     */
    public void insertProducts(List<Product> products) {

        Log.e("insertProducts start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < products.size(); i++) {
            Product lProduct = products.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_PRODUCT_ID, lProduct.getId());//0
            values.put(COLUMN_PRODUCT_NAME, lProduct.getName());
            values.put(COLUMN_PRODUCT_SEQ_NO, lProduct.getSeqNo());
            values.put(COLUMN_PRODUCT_IMAGE_URL, lProduct.getImageURL());
            values.put(COLUMN_PRODUCT_DESCRIPTION, lProduct.getDescription());
            values.put(COLUMN_PRODUCT_TAG, lProduct.getProductTag());
            values.put(COLUMN_PRODUCT_PRICE, lProduct.getPrice());
            values.put(COLUMN_PRODCUT_SELECTED_OPTIONS, lProduct.getSelectedOptions());
            values.put(COLUMN_PRODUCT_AREA_ID, lProduct.getAreaId());
            values.put(COLUMN_PRODUCT_DELIVERY_DATE, lProduct.getDeliveryDate());
            values.put(COLUMN_PRODUCT_DELIVERY_TIME, lProduct.getDeliveryTime());
            values.put(COLUMN_PRODUCT_DELIVERY_DATE_STRING, lProduct.getDeliveryDateString());
            values.put(COLUMN_PRODUCT_IS_BRANDED, lProduct.getIsBranded());
            values.put(COLUMN_PRODUCT_PRODUCT_LABEL, lProduct.getProductLable());
            values.put(COLUMN_PRODUCT_CATEGORY_ID, lProduct.getCategoryId());
            values.put(COLUMN_PRODUCT_CATEGORY_NAME, lProduct.getCategoryName());
            values.put(COLUMN_PRODUCT_AREA_NAME, lProduct.getAreaName());
            values.put(COLUMN_PRODUCT_STOCK, lProduct.getStock());
            values.put(COLUMN_PRODUCT_EXPIRE_DATE_STRING, lProduct.getExpireDateString());
            values.put(COLUMN_PRODUCT_EXPIRE_DATE_ONLY, lProduct.getExpireDateOnly());
            values.put(COLUMN_PRODUCT_EXPIRE_TIME_ONLY, lProduct.getExpireTimeOnly());
            // The three boolean flags are stored as 1 or 0 and read back with endsWith("1").
            values.put(COLUMN_PRODUCT_IS_FAVOURITE, lProduct.isFavorite());
            values.put(COLUMN_PRODUCT_IS_DELIVERABLE, lProduct.isDeliverable());
            values.put(COLUMN_PRODUCT_IS_EXPIRED, lProduct.isExpired());
            values.put(COLUMN_PRODUCT_VAT_ON_PRODUCT, lProduct.getVatPercentage());
            values.put(COLUMN_PRODUCT_VAT_AMOUNT, lProduct.getVatAmount());

            db.insert(TABLE_PRODUCT, null, values);
        }

        Log.e("insertProducts end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * No UNIQUE clause applies here, so each call appends rows; calling it twice with the same
     * list doubles what fetchPickUpTime returns.
     */
    public void insertPickUpTimes(List<PickUpTime> pickUpTimes) {

        Log.e("insertPickUpTimes start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < pickUpTimes.size(); i++) {
            PickUpTime lPickUptimes = pickUpTimes.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_PICKUPTIME_DELAY, lPickUptimes.getDelay());
            values.put(COLUMN_PICKUPTIMINGS_ID, lPickUptimes.getPickupTimingsId());
            values.put(COLUMN_PICKUPTIME_ID, lPickUptimes.getPickUpTimeId());
            values.put(COLUMN_PICKUPTIME_OPENING_TIME, lPickUptimes.getOpeningTime());
            values.put(COLUMN_PICKUPTIME_CLOSING_TIME, lPickUptimes.getCloseTime());
            values.put(COLUMN_PICKUPTIME_SLOT, lPickUptimes.getSlot());
            values.put(COLUMN_PICKUPTIME_MAX_ORDER, lPickUptimes.getMaxOrder());
            values.put(COLUMN_PICKUPTIME_DAYS, lPickUptimes.getDays());
            values.put(COLUMN_PICKUPTIME_DATE_STRING, lPickUptimes.getPickUpDateString());

            db.insert(TABLE_PICKUPTIME, null, values);
        }

        Log.e("insertPickUpTimes end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces one row per location, keyed by location id.
     */
    public void insertLocations(List<Location> locations) {

        Log.e("insertLocations start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_LOC_LOCATION_ID, location.getId());//0
            values.put(COLUMN_LOC_LOCATION, location.getLocation());
            values.put(COLUMN_LOC_CITY, location.getCity());
            values.put(COLUMN_LOC_COUNTRY, location.getCountry());
            values.put(COLUMN_LOC_STATE, location.getState());
            values.put(COLUMN_LOC_FULL_ADDRESS, location.getFullAddress());
            values.put(COLUMN_LOC_MOBILE, location.getMobile());
            values.put(COLUMN_LOC_POSTAL_CODE, location.getPostalCode());
            values.put(COLUMN_LOC_STREET_NAME, location.getStreetName());
            values.put(COLUMN_LOC_DISTANCE, location.getDistance());
            // Coordinates and status are written only when non-null; because the conflict rule
            // replaces the whole row, a location re-sent without them ends with NULL in those
            // columns.
            if (location.getLongitude() != null)
                values.put(COLUMN_LOC_LOGNITUDE, location.getLongitude());
            if (location.getLatitude() != null)
                values.put(COLUMN_LOC_LATITUDE, location.getLatitude());
            if (location.getAltitude() != null)
                values.put(COLUMN_LOC_ALTITUDE, location.getAltitude());
            if (location.getStatus() != null)
                values.put(COLUMN_LOC_STATUS, location.getStatus());

            db.insert(TABLE_LOCATIONS, null, values);
        }

        Log.e("insertLocations end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces areas; a null status is left out and so stored as NULL, which
     * fetchAllAreas passes on as a null status.
     */
    public void insertAreas(List<Area> areas) {

        Log.e("insertAreas start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < areas.size(); i++) {
            Area area = areas.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_AREA_ID, area.getId());//0
            values.put(COLUMN_AREA_NAME, area.getName());
            if (area.getStatus() != null)
                values.put(COLUMN_AREA_STATUS, area.getStatus());
            values.put(COLUMN_AREA_IMAGE, area.getImageURL());

            db.insert(TABLE_AREA, null, values);
        }

        Log.e("insertAreas end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces documents by id; documents absent from the list keep their old rows.
     */
    public void insertDocs(List<Document> docs) {

        Log.e("insertDocs start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < docs.size(); i++) {
            Document document = docs.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_DOC_ID, document.getId());//0
            values.put(COLUMN_DOC_TITLE, document.getTitle());
            values.put(COLUMN_DOC_CONTENT, document.getContent());

            db.insert(TABLE_DOCS, null, values);
        }

        Log.e("insertDocs end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Keeps exactly one profile: the table is emptied first, so even a profile with a new user id
     * replaces the previous user's row.
     */
    public void insertUserInfo(Profile profile) {

        Log.e("insertUserInfo start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();
        // Without this delete a different user id would add a second row, and fetchUserInfo, which
        // reads only the first row, could return the old user.
        db.delete(TABLE_USER_INFO, null, null);

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, profile.getUserId());//0
        values.put(COLUMN_USER_LOCATION_ID, profile.getLocationId());
        values.put(COLUMN_USER_SALARY_NO, profile.getSalaryNumber());
        values.put(COLUMN_USER_USER_NAME, profile.getUserName());
        values.put(COLUMN_USER_NAME, profile.getName());
        values.put(COLUMN_USER_EMAIL, profile.getEmail());
        values.put(COLUMN_USER_MOBILE, profile.getMobile());
        values.put(COLUMN_USER_DEPARTMENT, profile.getDepartment());
        values.put(COLUMN_USER_COMPANY, profile.getCompany());
        values.put(COLUMN_USER_POSTALCODE, profile.getPostalCode());
        values.put(COLUMN_USER_PASSWORD, profile.getPassword());
        values.put(COLUMN_USER_COUNTRY, profile.getCountry());
        values.put(COLUMN_USER_STATE, profile.getState());
        values.put(COLUMN_USER_CITY, profile.getCity());
        values.put(COLUMN_USER_COMAPNY_NAME, profile.getCompanyName());
        values.put(COLUMN_USER_FULL_ADDRESS, profile.getFullAddress());
        values.put(COLUMN_USER_SUBSCRIPTION, profile.getSubscription());
        values.put(COLUMN_USER_UNREAD_NOTIFICATION_COUNT, profile.getUnreadNotificationCount());
        values.put(COLUMN_USER_COMPANY_ID, profile.getCompanyId());

        db.insert(TABLE_USER_INFO, null, values);

        Log.e("insertUserInfo end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * There is no null check; a null argument throws NullPointerException at the first getter, and
     * when the call comes from insertOrder that exception is caught there before the order row is
     * written.
     */
    public void insertOrderAutomater(OrderAutomater orderAutomater) {

        Log.e("insertOrderAutomater start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_AUTOMATER_ID, orderAutomater.getAutomaterId());//0
        values.put(COLUMN_ORDER_AUTOMATER_ORDER_ID, orderAutomater.getOrderId());
        values.put(COLUMN_ORDER_AUTOMATER_LOCATION_ID, orderAutomater.getLocationId());
        values.put(COLUMN_ORDER_AUTOMATER_USER_ID, orderAutomater.getUserId());
        values.put(COLUMN_ORDER_AUTOMATER_DEVICE_NAME, orderAutomater.getDeviceName());
        values.put(COLUMN_ORDER_AUTOMATER_STATUS, orderAutomater.getStatus());
        values.put(COLUMN_ORDER_AUTOMATER_ADDRESS, orderAutomater.getAddress());
        values.put(COLUMN_ORDER_AUTOMATER_PAYMENT_DATE, orderAutomater.getPaymentDate());
        values.put(COLUMN_ORDER_AUTOMATER_PRICE, orderAutomater.getPrice());
        values.put(COLUMN_ORDER_AUTOMATER_TITLE, orderAutomater.getTitle());

        db.insert(TABLE_ORDER_AUTOMATER, null, values);

        Log.e("insertOrderAutomater end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * A null order line is ignored. Only the columns up to endDate are written, so the automaterId
     * through title columns of this table stay NULL for rows written here.
     */
    public void insertOrderProduct(OrderedProduct orderedProduct) {
        Log.e("insertOrderProduct start timestamp: ", Calendar.getInstance().getTime().toString());

        if (orderedProduct != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID, orderedProduct.getOrderProductId());
            values.put(COLUMN_ORDER_PRODUCT_ORDER_ID, orderedProduct.getOrderId());
            values.put(COLUMN_ORDER_PRODUCT_LOCATION_ID, orderedProduct.getLocationId());
            values.put(COLUMN_ORDER_PRODUCT_SELECTED_OPTIONS, orderedProduct.getSelectedOptions());
            values.put(COLUMN_ORDER_PRODUCT_QUANTITY, orderedProduct.getQuantity());
            values.put(COLUMN_ORDER_PRODUCT_ORDER_STATUS, orderedProduct.getOrderStatus());
            values.put(COLUMN_ORDER_PRODUCT_PRODUCT_ID, orderedProduct.getProductId());
            values.put(COLUMN_ORDER_PRODUCT_USER_ID, orderedProduct.getUserId());
            values.put(COLUMN_ORDER_PRODUCT_DELIVERY_TIME, orderedProduct.getDeliveryTime());
            values.put(COLUMN_ORDER_PRODUCT_ORDER_PRICE, orderedProduct.getOrderPrice());
            values.put(COLUMN_ORDER_PRODUCT_TOTAL, orderedProduct.getTotal());
            values.put(COLUMN_ORDER_PRODUCT_VAT_PERCENTAGE, orderedProduct.getVatPercentage());
            values.put(COLUMN_ORDER_PRODUCT_VAT_VALUE, orderedProduct.getVatAmount());
            values.put(COLUMN_ORDER_PRODUCT_NAME, orderedProduct.getName());
            values.put(COLUMN_ORDER_PRODUCT_SELECTED_OPTION_NAMES, orderedProduct.getSelectedOptionsNames());
            values.put(COLUMN_ORDER_PRODUCT_SELECTED_OPTION_PRICES, orderedProduct.getSelectedOptionsPrices());
            values.put(COLUMN_ORDER_PRODUCT_DESCRIPTION, orderedProduct.getDescriptipon());
            values.put(COLUMN_ORDER_PRODUCT_TAG, orderedProduct.getTag());
            values.put(COLUMN_ORDER_PRODUCT_PRODUCT_BRANDING, orderedProduct.getProductBranding());
            values.put(COLUMN_ORDER_PRODUCT_PRODUCT_LABELLING, orderedProduct.getProductLabelling());
            values.put(COLUMN_ORDER_PRODUCT_CATEGORY_NAME, orderedProduct.getCategoryName());
            values.put(COLUMN_ORDER_PRODUCT_CATEGORY_ID, orderedProduct.getCategoryId());
            values.put(COLUMN_ORDER_PRODUCT_DELIVERY_TIME2, orderedProduct.getDeliveryTime2());
            values.put(COLUMN_ORDER_PRODUCT_START_DATE, orderedProduct.getStartDate());
            values.put(COLUMN_ORDER_PRODUCT_END_DATE, orderedProduct.getEndDate());

            db.insert(TABLE_ORDER_PRODUCT, null, values);
        }

        Log.e("insertOrderProduct end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * A null charging detail is ignored; otherwise the row is written or replaced by its charging
     * id.
     */
    public void insertOrderCarCharging(OrderCarCharging orderCarCharger) {
        Log.e("insertOrderCarCharging start timestamp: ", Calendar.getInstance().getTime().toString());

        if (orderCarCharger != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_CAR_CHARGING_ID, orderCarCharger.getCarCHargingId());//0
            values.put(COLUMN_ORDER_CAR_CHARGING_ORDER_ID, orderCarCharger.getOrderId());
            values.put(COLUMN_ORDER_CAR_CHARGING_USER_ID, orderCarCharger.getUserId());
            values.put(COLUMN_ORDER_CAR_CHARGING_NAME, orderCarCharger.getChargerName());
            values.put(COLUMN_ORDER_CAR_CHARGING_START_TIME, orderCarCharger.getChargingStartTime());
            values.put(COLUMN_ORDER_CAR_CHARGING_END_TIME, orderCarCharger.getChargingEndTime());
            values.put(COLUMN_ORDER_CAR_CHARGING_DURATION, orderCarCharger.getChargingDuration());
            values.put(COLUMN_ORDER_CAR_CHARGING_USED_KW, orderCarCharger.getUsedKW());
            values.put(COLUMN_ORDER_CAR_CHARGING_UNIT_PRICE, orderCarCharger.getUnitPrice());
            values.put(COLUMN_ORDER_CAR_CHARGING_TOTAL_PRICE, orderCarCharger.getTotalPrice());
            values.put(COLUMN_ORDER_CAR_CHARGING_HOUSE, orderCarCharger.getChargingHouse());
            values.put(COLUMN_ORDER_CAR_CHARGING_STREET, orderCarCharger.getChargingStreet());
            values.put(COLUMN_ORDER_CAR_CHARGING_POSTCOD, orderCarCharger.getChargingPostCod());
            values.put(COLUMN_ORDER_CAR_CHARGING_LATITUDE, orderCarCharger.getLatitude());
            values.put(COLUMN_ORDER_CAR_CHARGING_LONGITUDE, orderCarCharger.getLongitude());
            values.put(COLUMN_ORDER_CAR_CHARGING_CITY, orderCarCharger.getChargingCity());
            values.put(COLUMN_ORDER_CAR_CHARGING_SOCKET_CODE, orderCarCharger.getSocketCode());
            values.put(COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER, orderCarCharger.getSocketNumber());
            values.put(COLUMN_ORDER_CAR_CHARGING_VOLTAGE, orderCarCharger.getVoltage());
            values.put(COLUMN_ORDER_CAR_CHARGING_MODEL, orderCarCharger.getModel());
            values.put(COLUMN_ORDER_CAR_CHARGING_ADDED_DATE_TIME, orderCarCharger.getAddedDateTime());
            values.put(COLUMN_ORDER_CAR_CHARGING_MODIFIED_DATE, orderCarCharger.getModifiedDateTime());
            values.put(COLUMN_ORDER_CAR_CHARGING_CURRENT, orderCarCharger.getCurrent());
            values.put(COLUMN_ORDER_CAR_CHARGING_AMPERAGE, orderCarCharger.getAmperage());

            db.insert(TABLE_ORDER_CAR_CHARGER, null, values);
        }

        Log.e("insertOrderCarCharging end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * A null subscription detail is ignored; otherwise the row is written or replaced by its
     * user-subscription id.
     */
    public void insertOrderSubscription(OrderSubscription orderSubscription) {
        Log.e("insertOrderSubscription start timestamp: ", Calendar.getInstance().getTime().toString());

        if (orderSubscription != null) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID, orderSubscription.getUserSubscriptionId());//0
            values.put(COLUMN_ORDER_SUBSCRIPTION_ORDER_ID, orderSubscription.getOrderId());
            values.put(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID, orderSubscription.getSubscriptionId());
            values.put(COLUMN_ORDER_SUBSCRIPTION_USER_ID, orderSubscription.getUserId());
            values.put(COLUMN_ORDER_SUBSCRIPTION_START_DATE, orderSubscription.getStartDate());
            values.put(COLUMN_ORDER_SUBSCRIPTION_END_DATE, orderSubscription.getEndDate());
            values.put(COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE, orderSubscription.getTerminateDate());
            values.put(COLUMN_ORDER_SUBSCRIPTION_BAN_FOR, orderSubscription.getBanFor());
            values.put(COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID, orderSubscription.getLocationId());
            values.put(COLUMN_ORDER_SUBSCRIPTION_LOCATION, orderSubscription.getLocation());
            values.put(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION, orderSubscription.getSubscription());
            values.put(COLUMN_ORDER_SUBSCRIPTION_PRICE, orderSubscription.getPrice());
            values.put(COLUMN_ORDER_SUBSCRIPTION_STATUS, orderSubscription.getStatus());

            db.insert(TABLE_ORDER_SUBSCRIPTION, null, values);
        }

        Log.e("insertOrderSubscription end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes an order's details first and its header last, inside one try block: an exception (for
     * example a null type, or a null order status on a line) skips the header insert while details
     * already written stay, and the exception is only printed.
     */
    public void insertOrder(OrderHistory orderHistory) {
        Log.e("insertOrder start timestamp: ", Calendar.getInstance().getTime().toString());

        if (orderHistory != null) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(COLUMN_ORDER_ORDER_ID, orderHistory.getOrderId());//0
                values.put(COLUMN_ORDER_LOCATION_ID, orderHistory.getLocationId());
                values.put(COLUMN_ORDER_USER_ID, orderHistory.getUserId());
                values.put(COLUMN_ORDER_ORDER_DATE, orderHistory.getOrderDate());
                values.put(COLUMN_ORDER_ORDER_DATE2, orderHistory.getOrderDate2());
                values.put(COLUMN_ORDER_TOATAL_AMOUNT, orderHistory.getTotalAmount());
                values.put(COLUMN_ORDER_COMMENT, orderHistory.getComment());
                values.put(COLUMN_ORDER_CUSTOMER_MEETING_FLAG, orderHistory.getCustomerMeetingFalg());
                values.put(COLUMN_ORDER_PAYMENT_METHOD, orderHistory.getPaymentMethod());
                values.put(COLUMN_ORDER_TRANSACTION_ID, orderHistory.getTransactionId());
                values.put(COLUMN_ORDER_AREA_ID, orderHistory.getAreaId());
                values.put(COLUMN_ORDER_AREA, orderHistory.getArea());
                values.put(COLUMN_ORDER_LOCATION, orderHistory.getLocation());
                values.put(COLUMN_ORDER_ORDER_CODE, orderHistory.getOrderCode());
                values.put(COLUMN_ORDER_TYPE, orderHistory.getType());
                values.put(COLUMN_ORDER_SUBSCRIPTION_ID, orderHistory.getSubscriptionId());
                values.put(COLUMN_ORDER_GATEWAY_ORDER_CODE, orderHistory.getGatewayOrderCode());
                values.put(COLUMN_ORDER_FEE, orderHistory.getFee());
                values.put(COLUMN_ORDER_TIME_AGO, orderHistory.getTimeAgo());
                values.put(COLUMN_ORDER_CURRENT_TIME, orderHistory.getCurrentTime());
                values.put(COLUMN_ORDER_MODIFIED_DATE, orderHistory.getOrderModifiedDate());

                // Detail handling depends on the type, matched case-insensitively: "Product"
                // writes lines, "Automat" writes the automat row, then any order with a non-null
                // subscription writes that, and only after that does "Ladestander" write the
                // charging row.
                if (orderHistory.getType().equalsIgnoreCase("Product")) {
                    if (orderHistory.getOrderedProducts() != null && orderHistory.getOrderedProducts().size() > 0) {
                        for (int i = 0; i < orderHistory.getOrderedProducts().size(); i++) {
                            // Lines with status "Delete" are removed by their server id instead of
                            // stored, so a sync can drop single lines from an order; a null status
                            // throws and ends the whole method through the catch.
                            if (!orderHistory.getOrderedProducts().get(i).getOrderStatus().equalsIgnoreCase("Delete")) {
                                insertOrderProduct(orderHistory.getOrderedProducts().get(i));
                            }else {
                                deleteRecord(TABLE_ORDER_PRODUCT,orderHistory.getOrderedProducts().get(i).getOrderProductId());
                            }
                        }
                    }
                } else if (orderHistory.getType().equalsIgnoreCase("Automat")) {
                    insertOrderAutomater(orderHistory.getOrderAutomater());
                } else if (orderHistory.getOrderSubscription() != null) {
                    insertOrderSubscription(orderHistory.getOrderSubscription());
                } else if (orderHistory.getType().equalsIgnoreCase("Ladestander")) {
                    insertOrderCarCharging(orderHistory.getOrderCarCharging());
                }

                // The header row is written after the details and replaces any row with the same
                // order id.
                db.insert(TABLE_ORDER, null, values);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Log.e("insertOrder end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces subscription offers by id; the user-specific status columns come straight
     * from each object.
     */
    public void insertSubscriptions(List<Subscription> subscriptions) {

        Log.e("insertSubscriptions start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < subscriptions.size(); i++) {
            Subscription subscription = subscriptions.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_SUBSCRIPTION_ID, subscription.getId());
            values.put(COLUMN_SUBSCRIPTION_NAME, subscription.getName());
            values.put(COLUMN_SUBSCRIPTION_PRICE, subscription.getPrice());
            values.put(COLUMN_SUBSCRIPTION_CONTENT, subscription.getContent());
            values.put(COLUMN_SUBSCRIPTION_BAN_DAYS, subscription.getBanDays());
            values.put(COLUMN_SUBSCRIPTION_STATUS, subscription.getStatus());
            values.put(COLUMN_SUBSCRIPTION_MONTH, subscription.getMonth());
            values.put(COLUMN_SUBSCRIPTION_MODIFIED_DATE, subscription.getSubscriptionsModifiedDate());
            values.put(COLUMN_SUBSCRIPTION_LOCATION_ID, subscription.getLocationId());
            values.put(COLUMN_SUBSCRIPTION_SUBSCRIPTION, subscription.getSubscription());
            values.put(COLUMN_SUBSCRIPTION_LOCATION, subscription.getLocation());
            values.put(COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS, subscription.getUserSubscribedStatus());
            values.put(COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS1, subscription.getUserSubscribedStatus1());
            values.put(COLUMN_SUBSCRIPTION_START_DATE, subscription.getStartDate());
            values.put(COLUMN_SUBSCRIPTION_END_DATE, subscription.getEndDate());

            db.insert(TABLE_SUBSCRIPTIONS, null, values);
        }
        Log.e("insertSubscriptions end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Writes or replaces firms by id; firms missing from the list keep their old rows.
     */
    public void insertFirms(List<Company> companies) {
        Log.e("insertFirms start timestamp: ", Calendar.getInstance().getTime().toString());
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < companies.size(); i++) {
            Company company = companies.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_FIRM_ID, company.getId());//0
            values.put(COLUMN_FIRM_NAME, company.getName());
            values.put(COLUMN_FIRM_STATUS, company.getStatus());
            values.put(COLUMN_FIRM_MODIFIED_DATE, company.getModifiedDate());

            db.insert(TABLE_FIRMS, null, values);
        }

        Log.e("insertFirms end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Replaces the whole set of registration fields: the table has no unique key, so it is emptied
     * first and then refilled in list order.
     */
    public void insertFields(List<Field> fields) {
        Log.e("insertFields start timestamp: ", Calendar.getInstance().getTime().toString());
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_REGISTRATION_FIELDS, null, null);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            ContentValues values = new ContentValues();
            values.put(COLUMN_RF_NAME, field.getName());//0
            values.put(COLUMN_RF_PLACE_HOLDER, field.getPlaceHolder());
            // Appending "" turns the booleans into the strings "true" or "false", which
            // fetchAllFields compares with equalsIgnoreCase("true").
            values.put(COLUMN_RF_IS_VISIBLE, field.isVisible() + "");
            values.put(COLUMN_RF_IS_MANDATORY, field.isMandatory() + "");
            db.insert(TABLE_REGISTRATION_FIELDS, null, values);
        }

        Log.e("insertFields end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Update-or-insert for one category. On the update path, columns left out of values keep their
     * stored values; on the insert path they become NULL.
     */
    public void updateCategory(Category lCateogry, String areaId) {
        Log.e("updateCategory start timestamp: ", Calendar.getInstance().getTime().toString());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_CATEGORY_ID, lCateogry.getId());//0
        values.put(COLUMN_CATEGORY_NAME, lCateogry.getName());
        values.put(COLUMN_CATEGORY_COVER_IMAGE_URL, lCateogry.getCoverImageURL());
        values.put(COLUMN_CATEGORY_IMAGE_URL, lCateogry.getImageURL());
        values.put(COLUMN_CATEGORY_PRODUCT_COUNT, lCateogry.getProductCount());
        values.put(COLUMN_CATEGORY_AREA_ID, areaId);
        values.put(COLUMN_CATEGORY_SEQ_NO, lCateogry.getSeqNo());

        if (lCateogry.getCategoryLocationId() != null)
            values.put(COLUMN_CATEGORY_LOCATION_ID, lCateogry.getCategoryLocationId());

        if (lCateogry.getAreaStatus() != null)
            values.put(COLUMN_CATEGORY_AREA_STATUS, lCateogry.getAreaStatus());

        if (lCateogry.getLocationAreaStatus() != null)
            values.put(COLUMN_CATEGORY_LOCATION_AREA_STATUS, lCateogry.getLocationAreaStatus());

        // update returns the number of rows it changed; 0 means no row has this category id, so
        // the same values are inserted instead.
        if (db.update(TABLE_CATEGORY, values, COLUMN_CATEGORY_ID + "=?", new String[]{lCateogry.getId()}) == 0)
            db.insert(TABLE_CATEGORY, null, values);
        Log.e("updateCategory end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * A null or empty list leaves the stored methods untouched; otherwise every old row is removed
     * and replaced by the non-null elements, so a list of only nulls leaves the table empty.
     */
    public void updatePaymentMethodInsert(List<PaymentMethod> paymentMethodList) {
        Log.e("updatePaymentMethodInsert start timestamp: ", Calendar.getInstance().getTime().toString());

        SQLiteDatabase db = this.getWritableDatabase();

        if (paymentMethodList != null && paymentMethodList.size() > 0) {
            db.delete(TABLE_PAYMENT_METHOD, null, null);

            for (int i = 0; i < paymentMethodList.size(); i++) {
                PaymentMethod paymentMethod = paymentMethodList.get(i);
                if (paymentMethod != null) {
                    ContentValues values = new ContentValues();

                    values.put(COLUMN_PM_ID, paymentMethod.getId());//0
                    values.put(COLUMN_PM_TITLE, paymentMethod.getTitle());
                    values.put(COLUMN_PM_MERCHANT_ID, paymentMethod.getMerchantId());
                    values.put(COLUMN_PM_SECRET_KEY, paymentMethod.getSecretKey());

                    db.insert(TABLE_PAYMENT_METHOD, null, values);
                }
            }
        }

        Log.e("updatePaymentMethodInsert end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Changes an option's price, name and status in place. price and name are written only when
     * non-null, but status is always written, so passing a null status clears the stored status.
     */
    public void updateOptionData(String optionId, String price, String name, String status) {
        Log.e("updateOptionData start timestamp: ", Calendar.getInstance().getTime().toString());
        SQLiteDatabase dbRead = this.getReadableDatabase();
        SQLiteDatabase dbWrite = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM "
                + TABLE_OPTIONDB
                + " WHERE "
                + COLUMN_OPTIONDB_ID + " = ?";

        // String.valueOf turns a null id into the text "null", so a null optionId looks for that
        // literal value and normally finds no row.
        Cursor c = dbRead.rawQuery(selectQuery, new String[]{String.valueOf(optionId)});

        // server_id is unique in the option table, so the loop body, which updates by the same id,
        // runs at most once.
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                if (price != null)
                    values.put(COLUMN_OPTIONDB_PRICE, price);

                if (name != null)
                    values.put(COLUMN_OPTIONDB_NAME, name);

                values.put(COLUMN_OPTIONDB_STATUS, status);


                dbWrite.update(TABLE_OPTIONDB, values, COLUMN_OPTIONDB_ID + "=? ", new String[]{optionId});
            } while (c.moveToNext());
            c.close();
        }
        Log.e("updateOptionData end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Sets the status of one product-option link found by its (productId, optionId) pair; no row
     * is added when the pair is not stored.
     */
    public void updateProductOptionStatus(String productId, String optionId, String status) {

        SQLiteDatabase dbRead = this.getReadableDatabase();
        SQLiteDatabase dbWrite = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT_OPTIONDB
                + " WHERE " + COLUMN_PODB_PRODUCT_ID + " = ?"
                + " AND " + COLUMN_PODB_OPTION_ID + " = ?";

        Cursor c = dbRead.rawQuery(selectQuery, new String[]{String.valueOf(productId), String.valueOf(optionId)});

        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();

                // With a null status, values stays empty, and SQLiteDatabase.update rejects empty
                // values with IllegalArgumentException.
                if (status != null)
                    values.put(COLUMN_PODB_STATUS, status);

                dbWrite.update(TABLE_PRODUCT_OPTIONDB, values, COLUMN_PODB_PRODUCT_ID + "=? AND " + COLUMN_PODB_OPTION_ID + "=?", new String[]{productId, optionId});
            } while (c.moveToNext());
            c.close();
        }
    }

    /**
     * Partial update of a stored product by id: only stock, category name and area id, each only
     * when non-null. An unknown id changes nothing and inserts nothing; if all three are null, the
     * empty values make update throw IllegalArgumentException.
     */
    public void updateProduct(Product product) {
        Log.e("updateProduct start timestamp: ", Calendar.getInstance().getTime().toString());
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        if (product.getStock() != null)
            values.put(COLUMN_PRODUCT_STOCK, product.getStock());

        if (product.getCategoryName() != null)
            values.put(COLUMN_PRODUCT_CATEGORY_NAME, product.getCategoryName());

        if (product.getAreaId() != null)
            values.put(COLUMN_PRODUCT_AREA_ID, product.getAreaId());

        db.update(TABLE_PRODUCT, values, COLUMN_PRODUCT_ID + "=?", new String[]{product.getId()});
        Log.e("updateProduct end timestamp: ", Calendar.getInstance().getTime().toString());
    }

    /**
     * Partial update of stock, price and name for an already stored product; no row is created if
     * the id is unknown.
     */
    public void updateProductFromFavorite(Product product) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        if (product.getStock() != null)
            values.put(COLUMN_PRODUCT_STOCK, product.getStock());

        if (product.getPrice() != null)
            values.put(COLUMN_PRODUCT_PRICE, product.getPrice());

        if (product.getName() != null)
            values.put(COLUMN_PRODUCT_NAME, product.getName());

        db.update(TABLE_PRODUCT, values, COLUMN_PRODUCT_ID + "=?", new String[]{product.getId()});
    }

    /**
     * Returns the location-area links for one location in table order, an empty list when none
     * exist.
     */
    public List<LocationArea> fetchLocationAreas(String locationId) {

        Log.e("fetchLocationAreas start timestamp: ", Calendar.getInstance().getTime().toString());

        List<LocationArea> locationAreas = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATION_AREA
                + " WHERE " + COLUMN_LA_LOCATION_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});

        if (c.moveToFirst()) {
            do {
                LocationArea object = new LocationArea();
                object.setLocationAreaId(c.getString(c.getColumnIndex(COLUMN_LA_ID)));
                object.setAdminId(c.getString(c.getColumnIndex(COLUMN_LA_ADMIN_ID)));
                object.setAreaId(c.getString(c.getColumnIndex(COLUMN_LA_AREA_ID)));
                object.setLocationId(c.getString(c.getColumnIndex(COLUMN_LA_LOCATION_ID)));
                object.setStatus(c.getString(c.getColumnIndex(COLUMN_LA_STATUS)));

                locationAreas.add(object);

            } while (c.moveToNext());
        }
        c.close();

        Log.e("fetchLocationAreas end timestamp: ", Calendar.getInstance().getTime().toString());

        return locationAreas;
    }

    /**
     * Returns the categories stored under one area in table order, with no ORDER BY. Only six
     * fields are filled: the location and status columns are not read, so they stay null on the
     * returned objects.
     */
    public List<Category> fetchCategories(String areaID) {

        List<Category> lCategories = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORY
                + " WHERE " + COLUMN_CATEGORY_AREA_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaID)});

        if (c.moveToFirst()) {
            do {
                Category object = new Category();
                object.setId(c.getString(c.getColumnIndex(COLUMN_CATEGORY_ID)));
                object.setName(c.getString(c.getColumnIndex(COLUMN_CATEGORY_NAME)));
                object.setCoverImageURL(c.getString(c.getColumnIndex(COLUMN_CATEGORY_COVER_IMAGE_URL)));
                object.setImageURL(c.getString(c.getColumnIndex(COLUMN_CATEGORY_IMAGE_URL)));
                object.setProductCount(c.getString(c.getColumnIndex(COLUMN_CATEGORY_PRODUCT_COUNT)));
                object.setSeqNo(c.getString(c.getColumnIndex(COLUMN_CATEGORY_SEQ_NO)));

                lCategories.add(object);

            } while (c.moveToNext());
            c.close();
        }

        return lCategories;
    }

    /**
     * Builds each product of a category together with its active options. Each option costs one
     * more query through fetchOptiondDB, on top of one query per product for its links.
     */
    public List<Product> fetchProducts(String categoryID) {

        List<Product> lProducts = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT
                + " WHERE " + COLUMN_PRODUCT_CATEGORY_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryID)});

        if (c.moveToFirst()) {
            do {
                Product object = new Product();
                object.setId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID)));
                object.setName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME)));
                object.setSeqNo(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SEQ_NO)));
                object.setImageURL(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IMAGE_URL)));
                object.setDescription(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DESCRIPTION)));
                object.setProductTag(c.getString(c.getColumnIndex(COLUMN_PRODUCT_TAG)));
                object.setPrice(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRICE)));
                object.setSelectedOptions(c.getString(c.getColumnIndex(COLUMN_PRODCUT_SELECTED_OPTIONS)));
                object.setAreaId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_ID)));
                object.setDeliveryDate(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE)));
                object.setDeliveryTime(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_TIME)));
                object.setDeliveryDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE_STRING)));
                object.setIsBranded(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_BRANDED)));
                object.setProductLable(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRODUCT_LABEL)));
                object.setCategoryId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_ID)));
                object.setCategoryName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_NAME)));
                object.setAreaName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_NAME)));
                object.setStock(c.getString(c.getColumnIndex(COLUMN_PRODUCT_STOCK)));
                object.setExpireDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_STRING)));
                object.setExpireDateOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_ONLY)));
                object.setExpireTimeOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_TIME_ONLY)));
                object.setVatPercentage(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_ON_PRODUCT)));
                object.setVatAmount(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_AMOUNT)));

                // The flags are read as text: "1" gives true and "0" gives false. A NULL column
                // makes getString return null and this call throw NullPointerException.
                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_FAVOURITE)).endsWith("1"))
                    object.setFavorite(true);
                else
                    object.setFavorite(false);

                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_EXPIRED)).endsWith("1"))
                    object.setExpired(true);
                else
                    object.setExpired(false);

                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_DELIVERABLE)).endsWith("1"))
                    object.setDeliverable(true);
                else
                    object.setDeliverable(false);

                // Links are read for the product id, and each link's option row supplies the id,
                // name and price shown for that option.
                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                List<ProductOption> productOptions = new ArrayList<>();

                for (int i = 0; i < productOptionDBs.size(); i++) {
                    ProductOptionDB productOptionDB = productOptionDBs.get(i);
                    ProductOption productOption = new ProductOption();
                    // fetchOptiondDB returns an empty OptionDB when the option row is missing, so
                    // its status is null and the status test just below throws
                    // NullPointerException.
                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());
                    productOption.setId(optionDB.getId());
                    productOption.setName(optionDB.getName());
                    productOption.setPrice(optionDB.getPrice());

                    // An option is kept only when neither the option row nor the link has status
                    // "Inactive" or "Disable", compared case-insensitively. Example: option
                    // "Active" with link "disable" is dropped, and option "INACTIVE" is dropped
                    // whatever the link says. Inactive ones are marked but never added, so the
                    // list holds only active options.
                    if (optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")) {
                        productOption.setActive(false);
                    } else {
                        if (productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")) {
                            productOption.setActive(false);
                        } else {
                            productOption.setActive(true);
                            productOptions.add(productOption);
                        }
                    }
                }

                object.setProductOptions(productOptions);
                lProducts.add(object);

            } while (c.moveToNext());
            c.close();
        }

        return lProducts;
    }

    /**
     * Returns favourite products whose area id is one of the given areas, each with its active
     * options built in the same way as fetchProducts.
     */
    public List<Product> fetchFavorites(List<Area> areas) {
        String s = "";
        List<String> areaIds = new ArrayList<>();
        // Builds one "?" per area, separated by ", ". For areas with ids 3 and 7, s becomes "?, ?"
        // and areaIds ["3", "7"]. With no areas s stays empty; SQLite accepts IN () as an
        // always-false test, so no product is returned.
        for (int i = 0; i < areas.size(); i++) {
            s += "?";
            areaIds.add(String.valueOf(areas.get(i).getId()));
            if (areas.size() > i + 1) {
                s += ", ";
            }
        }
        List<Product> lProducts = new ArrayList<>();
        String selectQuery1 = "SELECT  * FROM " + TABLE_PRODUCT + " WHERE "
                + COLUMN_PRODUCT_IS_FAVOURITE + " = '1' AND " + COLUMN_PRODUCT_AREA_ID + " in (" + s + ")";

        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery1, areaIds.toArray(new String[0]));

            if (c.moveToFirst()) {
                do {
                    Product object = new Product();
                    object.setId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID)));
                    object.setName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME)));
                    object.setSeqNo(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SEQ_NO)));
                    object.setImageURL(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IMAGE_URL)));
                    object.setDescription(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DESCRIPTION)));
                    object.setProductTag(c.getString(c.getColumnIndex(COLUMN_PRODUCT_TAG)));
                    object.setPrice(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRICE)));
                    object.setSelectedOptions(c.getString(c.getColumnIndex(COLUMN_PRODCUT_SELECTED_OPTIONS)));
                    object.setAreaId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_ID)));
                    object.setDeliveryDate(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE)));
                    object.setDeliveryTime(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_TIME)));
                    object.setDeliveryDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE_STRING)));
                    object.setIsBranded(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_BRANDED)));
                    object.setProductLable(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRODUCT_LABEL)));
                    object.setCategoryId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_ID)));
                    object.setCategoryName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_NAME)));
                    object.setAreaName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_NAME)));
                    object.setStock(c.getString(c.getColumnIndex(COLUMN_PRODUCT_STOCK)));
                    object.setExpireDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_STRING)));
                    object.setExpireDateOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_ONLY)));
                    object.setExpireTimeOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_TIME_ONLY)));
                    object.setVatPercentage(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_ON_PRODUCT)));
                    object.setVatAmount(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_AMOUNT)));

                    if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_FAVOURITE)).endsWith("1"))
                        object.setFavorite(true);
                    else
                        object.setFavorite(false);

                    if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_EXPIRED)).endsWith("1"))
                        object.setExpired(true);
                    else
                        object.setExpired(false);

                    if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_DELIVERABLE)).endsWith("1"))
                        object.setDeliverable(true);
                    else
                        object.setDeliverable(false);

                    List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                    List<ProductOption> productOptions = new ArrayList<>();

                    for (int i = 0; i < productOptionDBs.size(); i++) {
                        ProductOptionDB productOptionDB = productOptionDBs.get(i);
                        ProductOption productOption = new ProductOption();
                        OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());
                        productOption.setId(optionDB.getId());
                        productOption.setName(optionDB.getName());
                        productOption.setPrice(optionDB.getPrice());

                        if (optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")) {
                            productOption.setActive(false);
                        } else {
                            if (productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")) {
                                productOption.setActive(false);
                            } else {
                                productOption.setActive(true);
                                productOptions.add(productOption);
                            }
                        }
                    }

                    object.setProductOptions(productOptions);
                    lProducts.add(object);

                } while (c.moveToNext());

                c.close();
            }
        }

        return lProducts;
    }

    /**
     * Returns one product with its active options. When no row matches, an empty Product is
     * returned instead of null, so callers must test a field such as the id to see whether it was
     * found.
     */
    public Product fetchProduct(String productId) {

        Product object = new Product();
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCT
                + " WHERE " + COLUMN_PRODUCT_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

        if (c.moveToFirst()) {
            do {
                object.setId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID)));
                object.setName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME)));
                object.setSeqNo(c.getString(c.getColumnIndex(COLUMN_PRODUCT_SEQ_NO)));
                object.setImageURL(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IMAGE_URL)));
                object.setDescription(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DESCRIPTION)));
                object.setProductTag(c.getString(c.getColumnIndex(COLUMN_PRODUCT_TAG)));
                object.setPrice(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRICE)));
                object.setSelectedOptions(c.getString(c.getColumnIndex(COLUMN_PRODCUT_SELECTED_OPTIONS)));
                object.setAreaId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_ID)));
                object.setDeliveryDate(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE)));
                object.setDeliveryTime(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_TIME)));
                object.setDeliveryDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_DELIVERY_DATE_STRING)));
                object.setIsBranded(c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_BRANDED)));
                object.setProductLable(c.getString(c.getColumnIndex(COLUMN_PRODUCT_PRODUCT_LABEL)));
                object.setCategoryId(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_ID)));
                object.setCategoryName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_CATEGORY_NAME)));
                object.setAreaName(c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_NAME)));
                object.setStock(c.getString(c.getColumnIndex(COLUMN_PRODUCT_STOCK)));
                object.setExpireDateString(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_STRING)));
                object.setExpireDateOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_DATE_ONLY)));
                object.setExpireTimeOnly(c.getString(c.getColumnIndex(COLUMN_PRODUCT_EXPIRE_TIME_ONLY)));
                object.setVatPercentage(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_ON_PRODUCT)));
                object.setVatAmount(c.getString(c.getColumnIndex(COLUMN_PRODUCT_VAT_AMOUNT)));

                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_FAVOURITE)).endsWith("1"))
                    object.setFavorite(true);
                else
                    object.setFavorite(false);

                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_EXPIRED)).endsWith("1"))
                    object.setExpired(true);
                else
                    object.setExpired(false);

                if (c.getString(c.getColumnIndex(COLUMN_PRODUCT_IS_DELIVERABLE)).endsWith("1"))
                    object.setDeliverable(true);
                else
                    object.setDeliverable(false);

                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                List<ProductOption> productOptions = new ArrayList<>();

                for (int i = 0; i < productOptionDBs.size(); i++) {
                    ProductOptionDB productOptionDB = productOptionDBs.get(i);
                    ProductOption productOption = new ProductOption();
                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());
                    productOption.setId(optionDB.getId());
                    productOption.setName(optionDB.getName());
                    productOption.setPrice(optionDB.getPrice());

                    if (optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")) {
                        productOption.setActive(false);
                    } else {
                        if (productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")) {
                            productOption.setActive(false);
                        } else {
                            productOption.setActive(true);
                            productOptions.add(productOption);
                        }
                    }
                }

                object.setProductOptions(productOptions);
            } while (c.moveToNext());
            c.close();
        }

        return object;
    }

    /**
     * Returns every stored pickup timing in table order; the query has no WHERE clause, so the
     * result is the same for any areaId.
     */
    public List<PickUpTime> fetchPickUpTime(String areaId) {

        List<PickUpTime> lPickUpTime = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_PICKUPTIME;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                PickUpTime object = new PickUpTime();
                object.setDelay(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_DELAY)));
                object.setPickupTimingsId(c.getString(c.getColumnIndex(COLUMN_PICKUPTIMINGS_ID)));
                object.setPickUpTimeId(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_ID)));
                object.setOpeningTime(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_OPENING_TIME)));
                object.setCloseTime(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_CLOSING_TIME)));
                object.setSlot(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_SLOT)));
                object.setMaxOrder(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_MAX_ORDER)));
                object.setDays(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_DAYS)));
                object.setPickUpDateString(c.getString(c.getColumnIndex(COLUMN_PICKUPTIME_DATE_STRING)));

                lPickUpTime.add(object);

            } while (c.moveToNext());
            c.close();
        }

        return lPickUpTime;
    }

    /**
     * Returns all stored notifications in table order, each with its product list parsed from the
     * JSON in the details column.
     */
    public List<PushNotification> fetchAllNotifications() {

        List<PushNotification> notifications = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                PushNotification object = new PushNotification();
                object.setId(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_ID)));
                object.setDateTime(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_DATE_TIME)));
                object.setLocationId(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_LOCATION_ID)));
                object.setMessage(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_MESSAGE)));
                object.setOrderCode(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_ORDER_CODE)));
                object.setRead(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_READ)));
                object.setTimeAgo(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_TIME_AGO)));
                object.setDetails(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_DETAILS)));
                object.setType(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_TYPE)));
                object.setUserId(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_USER_ID)));
                object.setData(c.getString(c.getColumnIndex(COLUMN_NOTIFICATION_DATA)));


                // details must be a JSON array of objects with the seven keys read below. A null
                // details value throws NullPointerException and a missing key throws
                // JSONException; both are caught, leaving the products unset on that notification
                // while the notification is still returned.
                try {
                    JSONArray jsonArrayProducts = new JSONArray(object.getDetails());
                    List<PushNotificationProduct> products = new ArrayList<>();
                    for (int j = 0; j < jsonArrayProducts.length(); j++) {
                        JSONObject jsonProduct = jsonArrayProducts.getJSONObject(j);
                        PushNotificationProduct product = new PushNotificationProduct();
                        product.setId(jsonProduct.getString("iProductId"));
                        product.setName(jsonProduct.getString("vProductName"));
                        product.setQuantity(jsonProduct.getString("iQuantity"));
                        product.setOrderStatus(jsonProduct.getString("eOrderStatus"));
                        product.setArea(jsonProduct.getString("vArea"));
                        product.setAreaId(jsonProduct.getString("iAreaId"));
                        product.setOrderCode(jsonProduct.getString("vOrderCode"));
                        products.add(product);
                    }
                    object.setProducts(products);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                // Logs the raw data field of each notification read.
                Log.e("MYSQLITEOPENHELPER - " + "Notification Data", object.getData());

                notifications.add(object);

            } while (c.moveToNext());
            c.close();
        }

        return notifications;
    }

    /**
     * Returns the subscription offers of one location ordered textually by userSubscribedStatus1.
     * For offers whose userSubscribedStatus is not "Ikke aktive", it finds the user subscription
     * by subscription id, then that subscription's order, and copies the order code.
     */
    public List<Subscription> fetchSubscriptions(String locationId) {

        List<Subscription> subscriptions = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_SUBSCRIPTIONS + " WHERE "
                    + COLUMN_SUBSCRIPTION_LOCATION_ID + " = ? "
                    + " ORDER BY " + COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS1;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});

            if (c.moveToFirst()) {
                do {
                    Subscription object = new Subscription();
                    object.setId(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_ID)));
                    object.setName(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_NAME)));
                    object.setPrice(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_PRICE)));
                    object.setContent(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_CONTENT)));
                    object.setBanDays(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_BAN_DAYS)));
                    object.setMonth(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_MONTH)));

                    object.setSubscriptionsModifiedDate(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_MODIFIED_DATE)));
                    object.setLocationId(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_LOCATION_ID)));
                    object.setSubscription(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_SUBSCRIPTION)));
                    object.setLocation(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_LOCATION)));
                    object.setUserSubscribedStatus(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS)));
                    object.setUserSubscribedStatus1(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_USER_SUBSCRIBED_STATUS1)));
                    object.setStartDate(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_START_DATE)));
                    object.setEndDate(c.getString(c.getColumnIndex(COLUMN_SUBSCRIPTION_END_DATE)));

                    // The constant comes first, so a null status simply fails the match and the
                    // lookup below runs.
                    if (!"Ikke aktive".equalsIgnoreCase(object.getUserSubscribedStatus())) {
                        try {
                            OrderSubscription orderSubscription = fetchOrderSubscriptionBySubId(object.getId());
                            if (orderSubscription != null) {
                                // fetchOrderById returns null when the order row is absent; the
                                // next line then throws, and the inner catch sets an empty order
                                // code for that offer.
                                OrderHistory orderHistory = fetchOrderById(orderSubscription.getOrderId());
                                object.setOrderCode(orderHistory.getOrderCode());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            object.setOrderCode("");
                        }
                    }

                    subscriptions.add(object);
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptions;
    }

    /**
     * Returns the order with this id and its type-specific detail, or null when it is not stored.
     * Because the order id is unique, the loop sees at most one row.
     */
    public OrderHistory fetchOrderById(String orderId) {
        OrderHistory orderHistory = null;

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER + " WHERE "
                + COLUMN_ORDER_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (c.moveToFirst()) {
            do {
                {
                    orderHistory = new OrderHistory();
                    orderHistory.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_ID)));
                    orderHistory.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_LOCATION_ID)));
                    orderHistory.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_USER_ID)));
                    orderHistory.setOrderDate(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_DATE)));
                    orderHistory.setOrderDate2(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_DATE2)));
                    orderHistory.setTotalAmount(c.getString(c.getColumnIndex(COLUMN_ORDER_TOATAL_AMOUNT)));
                    orderHistory.setComment(c.getString(c.getColumnIndex(COLUMN_ORDER_COMMENT)));
                    orderHistory.setCustomerMeetingFalg(c.getString(c.getColumnIndex(COLUMN_ORDER_CUSTOMER_MEETING_FLAG)));
                    orderHistory.setPaymentMethod(c.getString(c.getColumnIndex(COLUMN_ORDER_PAYMENT_METHOD)));
                    orderHistory.setTransactionId(c.getString(c.getColumnIndex(COLUMN_ORDER_TRANSACTION_ID)));
                    orderHistory.setAreaId(c.getString(c.getColumnIndex(COLUMN_ORDER_AREA_ID)));
                    orderHistory.setArea(c.getString(c.getColumnIndex(COLUMN_ORDER_AREA)));
                    orderHistory.setLocation(c.getString(c.getColumnIndex(COLUMN_ORDER_LOCATION)));
                    orderHistory.setOrderCode(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_CODE)));
                    orderHistory.setType(c.getString(c.getColumnIndex(COLUMN_ORDER_TYPE)));
                    orderHistory.setSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_ID)));
                    orderHistory.setGatewayOrderCode(c.getString(c.getColumnIndex(COLUMN_ORDER_GATEWAY_ORDER_CODE)));
                    orderHistory.setFee(c.getString(c.getColumnIndex(COLUMN_ORDER_FEE)));
                    orderHistory.setTimeAgo(c.getString(c.getColumnIndex(COLUMN_ORDER_TIME_AGO)));
                    orderHistory.setCurrentTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CURRENT_TIME)));
                    orderHistory.setOrderModifiedDate(c.getString(c.getColumnIndex(COLUMN_ORDER_MODIFIED_DATE)));

                    // "Product", "Subscription" and "Ladestander" select their own detail tables;
                    // every other type, "Automat" included, is treated as an automat order. A null
                    // type throws out of this method.
                    if (orderHistory.getType().equalsIgnoreCase("Product")) {
                        orderHistory.setOrderedProducts(fetchOrderedProduct(orderHistory.getOrderId()));
                    } else if (orderHistory.getType().equalsIgnoreCase("Subscription")) {
                        orderHistory.setOrderSubscription(fetchOrderSubscription(orderHistory.getOrderId()));
                    } else if (orderHistory.getType().equalsIgnoreCase("Ladestander")) {
                        orderHistory.setOrderCarCharging(fetchOrderCarCharger(orderHistory.getOrderId()));
                    } else {
                        orderHistory.setOrderAutomater(fetchOrderAutomater(orderHistory.getOrderId()));
                    }
                }
            } while (c.moveToNext());
            c.close();
        }

        return orderHistory;
    }

    /**
     * Returns every stored payment method in table order, an empty list when the table is empty.
     */
    public List<PaymentMethod> fetchPaymentMethods() {
        List<PaymentMethod> methods = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PAYMENT_METHOD;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                PaymentMethod object = new PaymentMethod();
                object.setId(c.getString(c.getColumnIndex(COLUMN_PM_ID)));
                object.setTitle(c.getString(c.getColumnIndex(COLUMN_PM_TITLE)));
                object.setMerchantId(c.getString(c.getColumnIndex(COLUMN_PM_MERCHANT_ID)));
                object.setSecretKey(c.getString(c.getColumnIndex(COLUMN_PM_SECRET_KEY)));

                methods.add(object);

            } while (c.moveToNext());
            c.close();
        }

        return methods;
    }

    /**
     * Returns every order in table order with its detail attached. Product orders are returned
     * only when at least one line is stored for them, so an order whose lines were all deleted
     * disappears from the list.
     */
    public List<OrderHistory> fetchOrderHistory() {

        List<OrderHistory> orderHistories = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                OrderHistory orderHistory = new OrderHistory();
                orderHistory.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_ID)));
                orderHistory.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_LOCATION_ID)));
                orderHistory.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_USER_ID)));
                orderHistory.setOrderDate(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_DATE)));
                orderHistory.setOrderDate2(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_DATE2)));
                orderHistory.setTotalAmount(c.getString(c.getColumnIndex(COLUMN_ORDER_TOATAL_AMOUNT)));
                orderHistory.setComment(c.getString(c.getColumnIndex(COLUMN_ORDER_COMMENT)));
                orderHistory.setCustomerMeetingFalg(c.getString(c.getColumnIndex(COLUMN_ORDER_CUSTOMER_MEETING_FLAG)));
                orderHistory.setPaymentMethod(c.getString(c.getColumnIndex(COLUMN_ORDER_PAYMENT_METHOD)));
                orderHistory.setTransactionId(c.getString(c.getColumnIndex(COLUMN_ORDER_TRANSACTION_ID)));
                orderHistory.setAreaId(c.getString(c.getColumnIndex(COLUMN_ORDER_AREA_ID)));
                orderHistory.setArea(c.getString(c.getColumnIndex(COLUMN_ORDER_AREA)));
                orderHistory.setLocation(c.getString(c.getColumnIndex(COLUMN_ORDER_LOCATION)));
                orderHistory.setOrderCode(c.getString(c.getColumnIndex(COLUMN_ORDER_ORDER_CODE)));
                orderHistory.setType(c.getString(c.getColumnIndex(COLUMN_ORDER_TYPE)));
                orderHistory.setSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_ID)));
                orderHistory.setGatewayOrderCode(c.getString(c.getColumnIndex(COLUMN_ORDER_GATEWAY_ORDER_CODE)));
                orderHistory.setFee(c.getString(c.getColumnIndex(COLUMN_ORDER_FEE)));
                orderHistory.setTimeAgo(c.getString(c.getColumnIndex(COLUMN_ORDER_TIME_AGO)));
                orderHistory.setCurrentTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CURRENT_TIME)));
                orderHistory.setOrderModifiedDate(c.getString(c.getColumnIndex(COLUMN_ORDER_MODIFIED_DATE)));

                if (orderHistory.getType().equalsIgnoreCase("Product")) {
                    orderHistory.setOrderedProducts(fetchOrderedProduct(orderHistory.getOrderId()));
                } else if (orderHistory.getType().equalsIgnoreCase("Subscription")) {
                    orderHistory.setOrderSubscription(fetchOrderSubscription(orderHistory.getOrderId()));
                } else if (orderHistory.getType().equalsIgnoreCase("Ladestander")) {
                    orderHistory.setOrderCarCharging(fetchOrderCarCharger(orderHistory.getOrderId()));
                } else {
                    orderHistory.setOrderAutomater(fetchOrderAutomater(orderHistory.getOrderId()));
                }


                // This fills nothing new: it queries the lines a second time only to count them
                // for the rule above.
                if (orderHistory.getType().equalsIgnoreCase("Product")) {
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(orderHistory.getOrderId());
                    if (orderedProducts.size() > 0)
                        orderHistories.add(orderHistory);
                } else {
                    orderHistories.add(orderHistory);
                }

            } while (c.moveToNext());
            c.close();
        }

        return orderHistories;
    }

    /**
     * Returns the stored lines of one order in table order; the automaterId through title columns
     * are not read back.
     */
    public List<OrderedProduct> fetchOrderedProduct(String orderId) {

        List<OrderedProduct> orderedProducts = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER_PRODUCT + " WHERE "
                + COLUMN_ORDER_PRODUCT_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (c.moveToFirst()) {
            do {
                OrderedProduct orderProduct = new OrderedProduct();
                orderProduct.setOrderProductId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID)));
                orderProduct.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_ORDER_ID)));
                orderProduct.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_LOCATION_ID)));
                orderProduct.setSelectedOptions(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_SELECTED_OPTIONS)));
                orderProduct.setQuantity(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_QUANTITY)));
                orderProduct.setOrderStatus(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_ORDER_STATUS)));
                orderProduct.setProductId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_PRODUCT_ID)));
                orderProduct.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_USER_ID)));
                orderProduct.setDeliveryTime(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_DELIVERY_TIME)));
                orderProduct.setOrderPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_ORDER_PRICE)));
                orderProduct.setTotal(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_TOTAL)));
                orderProduct.setVatPercentage(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_VAT_PERCENTAGE)));
                orderProduct.setVatAmount(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_VAT_VALUE)));
                orderProduct.setName(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_NAME)));
                orderProduct.setSelectedOptionsNames(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_SELECTED_OPTION_NAMES)));
                orderProduct.setSelectedOptionsPrices(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_SELECTED_OPTION_PRICES)));
                orderProduct.setDescriptipon(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_DESCRIPTION)));
                orderProduct.setTag(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_TAG)));
                orderProduct.setProductBranding(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_PRODUCT_BRANDING)));
                orderProduct.setProductLabelling(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_PRODUCT_LABELLING)));
                orderProduct.setCategoryName(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_CATEGORY_NAME)));
                orderProduct.setCategoryId(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_CATEGORY_ID)));
                orderProduct.setDeliveryTime2(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_DELIVERY_TIME2)));
                orderProduct.setStartDate(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_START_DATE)));
                orderProduct.setEndDate(c.getString(c.getColumnIndex(COLUMN_ORDER_PRODUCT_END_DATE)));

                orderedProducts.add(orderProduct);

            } while (c.moveToNext());
        }
        c.close();

        return orderedProducts;
    }

    /**
     * Returns the first automat row for the order, or null when there is none.
     */
    public OrderAutomater fetchOrderAutomater(String orderId) {

        OrderAutomater orderAutomater = null;

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER_AUTOMATER + " WHERE "
                + COLUMN_ORDER_AUTOMATER_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (c.moveToFirst()) {
            {
                orderAutomater = new OrderAutomater();
                orderAutomater.setAutomaterId(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_ID)));
                orderAutomater.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_ORDER_ID)));
                orderAutomater.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_LOCATION_ID)));
                orderAutomater.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_USER_ID)));
                orderAutomater.setDeviceName(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_DEVICE_NAME)));
                orderAutomater.setStatus(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_STATUS)));
                orderAutomater.setAddress(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_ADDRESS)));
                orderAutomater.setPaymentDate(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_PAYMENT_DATE)));
                orderAutomater.setPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_PRICE)));
                orderAutomater.setTitle(c.getString(c.getColumnIndex(COLUMN_ORDER_AUTOMATER_TITLE)));
            }
        }
        c.close();

        return orderAutomater;
    }

    /**
     * Returns the first charging row for the order, or null when there is none.
     */
    public OrderCarCharging fetchOrderCarCharger(String orderId) {
        OrderCarCharging orderCarCharger = null;

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER_CAR_CHARGER + " WHERE "
                + COLUMN_ORDER_CAR_CHARGING_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (c.moveToFirst()) {
            {
                orderCarCharger = new OrderCarCharging();
                orderCarCharger.setCarCHargingId(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_ID)));
                orderCarCharger.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_ORDER_ID)));
                orderCarCharger.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_USER_ID)));
                orderCarCharger.setChargerName(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_NAME)));
                orderCarCharger.setChargingStartTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_START_TIME)));
                orderCarCharger.setChargingEndTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_END_TIME)));
                orderCarCharger.setChargingDuration(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_DURATION)));
                orderCarCharger.setUsedKW(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_USED_KW)));
                orderCarCharger.setUnitPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_UNIT_PRICE)));
                orderCarCharger.setTotalPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_TOTAL_PRICE)));
                orderCarCharger.setChargingHouse(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_HOUSE)));
                orderCarCharger.setChargingStreet(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_STREET)));
                orderCarCharger.setChargingPostCod(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_POSTCOD)));
                orderCarCharger.setLatitude(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_LATITUDE)));
                orderCarCharger.setLongitude(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_LONGITUDE)));
                orderCarCharger.setChargingCity(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_CITY)));
                orderCarCharger.setSocketCode(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_SOCKET_CODE)));
                orderCarCharger.setSocketNumber(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER)));
                orderCarCharger.setVoltage(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_VOLTAGE)));
                orderCarCharger.setModel(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_MODEL)));
                orderCarCharger.setAddedDateTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_ADDED_DATE_TIME)));
                orderCarCharger.setModifiedDateTime(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_MODIFIED_DATE)));
                orderCarCharger.setCurrent(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_CURRENT)));
                orderCarCharger.setAmperage(c.getString(c.getColumnIndex(COLUMN_ORDER_CAR_CHARGING_AMPERAGE)));
            }
        }
        c.close();

        return orderCarCharger;
    }

    /**
     * Returns the first user-subscription row stored for the order, or null when there is none.
     */
    public OrderSubscription fetchOrderSubscription(String orderId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER_SUBSCRIPTION + " WHERE "
                + COLUMN_ORDER_SUBSCRIPTION_ORDER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (c.moveToFirst()) {
            {
                orderSubscription = new OrderSubscription();
                orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID)));
                orderSubscription.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_ORDER_ID)));
                orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID)));
                orderSubscription.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_USER_ID)));
                orderSubscription.setStartDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_START_DATE)));
                orderSubscription.setEndDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_END_DATE)));
                orderSubscription.setTerminateDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE)));
                orderSubscription.setBanFor(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_BAN_FOR)));
                orderSubscription.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID)));
                orderSubscription.setLocation(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_LOCATION)));
                orderSubscription.setSubscription(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION)));
                orderSubscription.setPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_PRICE)));
                orderSubscription.setStatus(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_STATUS)));
            }
        }
        c.close();

        return orderSubscription;
    }

    /**
     * Looks a user subscription up by the offer's subscription id; since that column is not
     * unique, the first matching row in table order wins, and null is returned when none matches.
     */
    public OrderSubscription fetchOrderSubscriptionBySubId(String subscriptionId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM " + TABLE_ORDER_SUBSCRIPTION + " WHERE "
                + COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(subscriptionId)});

        if (c.moveToFirst()) {
            {
                orderSubscription = new OrderSubscription();
                orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID)));
                orderSubscription.setOrderId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_ORDER_ID)));
                orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID)));
                orderSubscription.setUserId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_USER_ID)));
                orderSubscription.setStartDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_START_DATE)));
                orderSubscription.setEndDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_END_DATE)));
                orderSubscription.setTerminateDate(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE)));
                orderSubscription.setBanFor(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_BAN_FOR)));
                orderSubscription.setLocationId(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID)));
                orderSubscription.setLocation(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_LOCATION)));
                orderSubscription.setSubscription(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION)));
                orderSubscription.setPrice(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_PRICE)));
                orderSubscription.setStatus(c.getString(c.getColumnIndex(COLUMN_ORDER_SUBSCRIPTION_STATUS)));
            }
        }
        c.close();

        return orderSubscription;
    }

    /**
     * Returns the single stored profile, or null before any insertUserInfo has run.
     */
    public Profile fetchUserInfo() {
        Profile profile = null;

        String selectQuery = "SELECT  * FROM "
                + TABLE_USER_INFO;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            {
                profile = new Profile();
                profile.setUserId(c.getString(c.getColumnIndex(COLUMN_USER_ID)));//0
                profile.setLocationId(c.getString(c.getColumnIndex(COLUMN_USER_LOCATION_ID)));
                profile.setSalaryNumber(c.getString(c.getColumnIndex(COLUMN_USER_SALARY_NO)));
                profile.setUserName(c.getString(c.getColumnIndex(COLUMN_USER_USER_NAME)));
                profile.setName(c.getString(c.getColumnIndex(COLUMN_USER_NAME)));
                profile.setEmail(c.getString(c.getColumnIndex(COLUMN_USER_EMAIL)));
                profile.setMobile(c.getString(c.getColumnIndex(COLUMN_USER_MOBILE)));
                profile.setDepartment(c.getString(c.getColumnIndex(COLUMN_USER_DEPARTMENT)));
                profile.setCompany(c.getString(c.getColumnIndex(COLUMN_USER_COMPANY)));
                profile.setPostalCode(c.getString(c.getColumnIndex(COLUMN_USER_POSTALCODE)));
                profile.setPassword(c.getString(c.getColumnIndex(COLUMN_USER_PASSWORD)));
                profile.setCountry(c.getString(c.getColumnIndex(COLUMN_USER_COUNTRY)));
                profile.setState(c.getString(c.getColumnIndex(COLUMN_USER_STATE)));
                profile.setCity(c.getString(c.getColumnIndex(COLUMN_USER_CITY)));
                profile.setCompanyName(c.getString(c.getColumnIndex(COLUMN_USER_COMAPNY_NAME)));
                profile.setFullAddress(c.getString(c.getColumnIndex(COLUMN_USER_FULL_ADDRESS)));
                profile.setSubscription(c.getString(c.getColumnIndex(COLUMN_USER_SUBSCRIPTION)));
                profile.setUnreadNotificationCount(c.getString(c.getColumnIndex(COLUMN_USER_UNREAD_NOTIFICATION_COUNT)));
                profile.setCompanyId(c.getString(c.getColumnIndex(COLUMN_USER_COMPANY_ID)));
            }
            c.close();
        }

        return profile;
    }

    /**
     * Returns every location with its areas attached: for each location, links whose status is not
     * "Inactive" are followed to their areas, which are then sorted by numeric id. Any exception
     * inside, such as a null link status or an id that is not a number, is printed and the
     * locations built before it are returned.
     */
    public List<Location> fetchAllLocations() {

        List<Location> locations = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    Location location = new Location();
                    location.setId(c.getString(c.getColumnIndex(COLUMN_LOC_LOCATION_ID)));
                    location.setLocation(c.getString(c.getColumnIndex(COLUMN_LOC_LOCATION)));
                    location.setCountry(c.getString(c.getColumnIndex(COLUMN_LOC_COUNTRY)));
                    location.setState(c.getString(c.getColumnIndex(COLUMN_LOC_STATE)));
                    location.setCity(c.getString(c.getColumnIndex(COLUMN_LOC_CITY)));
                    location.setStreetName(c.getString(c.getColumnIndex(COLUMN_LOC_STREET_NAME)));
                    location.setFullAddress(c.getString(c.getColumnIndex(COLUMN_LOC_FULL_ADDRESS)));
                    location.setPostalCode(c.getString(c.getColumnIndex(COLUMN_LOC_POSTAL_CODE)));
                    location.setMobile(c.getString(c.getColumnIndex(COLUMN_LOC_MOBILE)));
                    location.setDistance(c.getString(c.getColumnIndex(COLUMN_LOC_DISTANCE)));
                    location.setLatitude(c.getString(c.getColumnIndex(COLUMN_LOC_LATITUDE)));
                    location.setLongitude(c.getString(c.getColumnIndex(COLUMN_LOC_LOGNITUDE)));
                    location.setAltitude(c.getString(c.getColumnIndex(COLUMN_LOC_ALTITUDE)));
                    location.setStatus(c.getString(c.getColumnIndex(COLUMN_LOC_STATUS)));

                    List<LocationArea> locationAreas = fetchLocationAreas(location.getId());
                    List<Area> areas = new ArrayList<>();
                    for (int i = 0; i < locationAreas.size(); i++) {
                        // A null link status throws here and ends the whole listing through the
                        // outer catch.
                        if (!locationAreas.get(i).getStatus().equalsIgnoreCase("Inactive"))
                            areas.add(fetchAreaById(locationAreas.get(i).getAreaId()));
                    }
                    // Ids are compared as integers, not text: areas "10" and "2" come out as 2,
                    // 10. fetchAreaById returns an Area with a null id when the area row is
                    // missing, and Integer.parseInt(null) then throws NumberFormatException.
                    Collections.sort(areas, new Comparator<Area>() {
                        public int compare(Area lhs, Area rhs) {
                            int ret = Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                            return ret;
                        }
                    });
                    location.setAreas(areas);

                    locations.add(location);
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return locations;
    }

    /**
     * Returns all areas, each with the full pickup timing list. The ORDER BY works on text, so ids
     * "10" and "2" come out as "10", "2", unlike the numeric sort used for a location's areas.
     */
    public List<Area> fetchAllAreas() {

        List<Area> areas = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_AREA + " ORDER BY " + COLUMN_AREA_ID + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Area area = new Area();
                area.setId(c.getString(c.getColumnIndex(COLUMN_AREA_ID)));
                area.setName(c.getString(c.getColumnIndex(COLUMN_AREA_NAME)));
                area.setStatus(c.getString(c.getColumnIndex(COLUMN_AREA_STATUS)));
                area.setImageURL(c.getString(c.getColumnIndex(COLUMN_AREA_IMAGE)));

                area.setPickUpTimes(fetchPickUpTime(area.getId()));

                areas.add(area);
            } while (c.moveToNext());
            c.close();
        }

        return areas;
    }

    /**
     * Same area selection and numeric sort as inside fetchAllLocations, but without a try block,
     * so a null link status or a non-numeric id throws to the caller.
     */
    public List<Area> fetchAreasByLocationId(String locationId) {

        List<LocationArea> locationAreas = fetchLocationAreas(locationId);
        List<Area> areas = new ArrayList<>();
        for (int i = 0; i < locationAreas.size(); i++) {
            if (!locationAreas.get(i).getStatus().equalsIgnoreCase("Inactive"))
                areas.add(fetchAreaById(locationAreas.get(i).getAreaId()));
        }
        Collections.sort(areas, new Comparator<Area>() {
            public int compare(Area lhs, Area rhs) {
                int ret = Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                return ret;
            }
        });

        return areas;
    }

    /**
     * Returns the area with this id and its pickup timings; when none matches, an empty Area with
     * a null id is returned rather than null.
     */
    public Area fetchAreaById(String areaId) {

        Area area = new Area();

        String selectQuery = "SELECT  * FROM "
                + TABLE_AREA
                + " WHERE "
                + COLUMN_AREA_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaId)});

        if (c.moveToFirst()) {
            do {
                area.setId(c.getString(c.getColumnIndex(COLUMN_AREA_ID)));
                area.setName(c.getString(c.getColumnIndex(COLUMN_AREA_NAME)));
                area.setStatus(c.getString(c.getColumnIndex(COLUMN_AREA_STATUS)));
                area.setImageURL(c.getString(c.getColumnIndex(COLUMN_AREA_IMAGE)));

                area.setPickUpTimes(fetchPickUpTime(area.getId()));

            } while (c.moveToNext());
            c.close();
        }

        return area;
    }

    /**
     * Returns every stored document in table order, an empty list when none exist.
     */
    public List<Document> fetchAllDocs() {

        List<Document> docs = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_DOCS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Document doc = new Document();
                doc.setId(c.getString(c.getColumnIndex(COLUMN_DOC_ID)));
                doc.setTitle(c.getString(c.getColumnIndex(COLUMN_DOC_TITLE)));
                doc.setContent(c.getString(c.getColumnIndex(COLUMN_DOC_CONTENT)));
                docs.add(doc);
            } while (c.moveToNext());
            c.close();
        }

        return docs;
    }

    /**
     * Returns the location with this id without its areas; when none matches, an empty Location is
     * returned rather than null.
     */
    public Location fetchLocationById(String locationId) {

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE "
                + COLUMN_LOC_LOCATION_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});

        Location location = new Location();

        if (c.moveToFirst()) {
            location.setId(c.getString(c.getColumnIndex(COLUMN_LOC_LOCATION_ID)));
            location.setLocation(c.getString(c.getColumnIndex(COLUMN_LOC_LOCATION)));
            location.setCountry(c.getString(c.getColumnIndex(COLUMN_LOC_COUNTRY)));
            location.setState(c.getString(c.getColumnIndex(COLUMN_LOC_STATE)));
            location.setCity(c.getString(c.getColumnIndex(COLUMN_LOC_CITY)));
            location.setStreetName(c.getString(c.getColumnIndex(COLUMN_LOC_STREET_NAME)));
            location.setFullAddress(c.getString(c.getColumnIndex(COLUMN_LOC_FULL_ADDRESS)));
            location.setPostalCode(c.getString(c.getColumnIndex(COLUMN_LOC_POSTAL_CODE)));
            location.setMobile(c.getString(c.getColumnIndex(COLUMN_LOC_MOBILE)));
            location.setDistance(c.getString(c.getColumnIndex(COLUMN_LOC_DISTANCE)));
            location.setLatitude(c.getString(c.getColumnIndex(COLUMN_LOC_LATITUDE)));
            location.setLongitude(c.getString(c.getColumnIndex(COLUMN_LOC_LOGNITUDE)));
            location.setAltitude(c.getString(c.getColumnIndex(COLUMN_LOC_ALTITUDE)));
            location.setStatus(c.getString(c.getColumnIndex(COLUMN_LOC_STATUS)));

            c.close();
        }

        return location;
    }

    /**
     * Returns every stored firm in table order.
     */
    public List<Company> fetchAllFirms() {

        List<Company> companies = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_FIRMS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Company company = new Company();
                company.setId(c.getString(c.getColumnIndex(COLUMN_FIRM_ID)));
                company.setName(c.getString(c.getColumnIndex(COLUMN_FIRM_NAME)));
                company.setStatus(c.getString(c.getColumnIndex(COLUMN_FIRM_STATUS)));
                company.setModifiedDate(c.getString(c.getColumnIndex(COLUMN_FIRM_MODIFIED_DATE)));
                companies.add(company);
            } while (c.moveToNext());
            c.close();
        }

        return companies;
    }

    /**
     * Returns the registration fields in insertion order, since insertFields refills the table in
     * list order after emptying it.
     */
    public List<Field> fetchAllFields() {
        List<Field> fields = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_REGISTRATION_FIELDS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Field field = new Field();
                field.setName(c.getString(c.getColumnIndex(COLUMN_RF_NAME)));//0
                field.setPlaceHolder(c.getString(c.getColumnIndex(COLUMN_RF_PLACE_HOLDER)));
                // Only the text "true", in any case, counts as visible or mandatory; a NULL column
                // throws NullPointerException here.
                field.setVisible(c.getString(c.getColumnIndex(COLUMN_RF_IS_VISIBLE)).equalsIgnoreCase("true"));
                field.setMandatory(c.getString(c.getColumnIndex(COLUMN_RF_IS_MANDATORY)).equalsIgnoreCase("true"));
                fields.add(field);
            } while (c.moveToNext());
            c.close();
        }

        return fields;
    }

    /**
     * Returns every stored favourite record in table order.
     */
    public List<UserFavorite> fetchAllUserFavs() {
        List<UserFavorite> fields = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_USER_FAVORITE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                UserFavorite field = new UserFavorite();
                field.setFavoriteId(c.getString(c.getColumnIndex(COLUMN_FAV_ID)));
                field.setUserId(c.getString(c.getColumnIndex(COLUMN_FAV_USER_ID)));
                field.setProductId(c.getString(c.getColumnIndex(COLUMN_FAV_PRODUCT_ID)));
                field.setSelectedOptions(c.getString(c.getColumnIndex(COLUMN_FAV_SELECTED_OPTIONS)));

                fields.add(field);
            } while (c.moveToNext());
            c.close();
        }

        return fields;
    }

    /**
     * Returns the option with this id; when none matches, every field of the returned object is
     * null, which the product readers then hit when they test its status.
     */
    public OptionDB fetchOptiondDB(String optiondID) {

        String selectQuery = "SELECT  * FROM "
                + TABLE_OPTIONDB
                + " WHERE "
                + COLUMN_OPTIONDB_ID
                + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(optiondID)});

        OptionDB optionDB = new OptionDB();
        if (c.moveToFirst()) {
            optionDB.setId(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_ID)));
            optionDB.setCategoryId(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_CATEGORY_ID)));
            optionDB.setAreaId(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_AREA_ID)));
            optionDB.setImgURL(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_IMAGE_URL)));
            optionDB.setName(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_NAME)));
            optionDB.setPrice(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_PRICE)));
            optionDB.setStock(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_STOCK)));
            optionDB.setStatus(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_STATUS)));
            optionDB.setModifiedDate(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_MODIFIED_DATE)));
            optionDB.setProductNumber(c.getString(c.getColumnIndex(COLUMN_OPTIONDB_PRODUCT_NUMBER)));
        }
        c.close();

        return optionDB;
    }

    /**
     * Returns every product-option link for the product in table order, with no status filter; the
     * product readers apply the status rules.
     */
    public List<ProductOptionDB> fetchProductOptiondDB(String productId) {

        List<ProductOptionDB> productOptionDBs = new ArrayList<>();

        String selectQuery = "SELECT  * FROM "
                + TABLE_PRODUCT_OPTIONDB
                + " WHERE "
                + COLUMN_PODB_PRODUCT_ID
                + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

        if (c.moveToFirst()) {
            do {
                ProductOptionDB optionDB = new ProductOptionDB();
                optionDB.setProductOptionId(c.getString(c.getColumnIndex(COLUMN_PODB_ID)));
                optionDB.setAreaId(c.getString(c.getColumnIndex(COLUMN_PODB_AREA_ID)));
                optionDB.setOptionId(c.getString(c.getColumnIndex(COLUMN_PODB_OPTION_ID)));
                optionDB.setName(c.getString(c.getColumnIndex(COLUMN_PODB_NAME)));
                optionDB.setProductId(c.getString(c.getColumnIndex(COLUMN_PODB_PRODUCT_ID)));
                optionDB.setStatus(c.getString(c.getColumnIndex(COLUMN_PODB_STATUS)));
                optionDB.setModifiedDate(c.getString(c.getColumnIndex(COLUMN_PODB_MODIFIED_DATE)));
                optionDB.setOptionName(c.getString(c.getColumnIndex(COLUMN_PODB_OPTION_NAME)));

                productOptionDBs.add(optionDB);

            } while (c.moveToNext());
        }
        c.close();

        return productOptionDBs;
    }

    /**
     * For each category of the area, takes the first product in table order whose image is
     * non-empty and differs from the category's image and stores that image on the category. With
     * category image "a.png" and product images "", "a.png", "b.png", the category becomes
     * "b.png"; a second call then switches it back to "a.png".
     */
    public void shuffleCategoryImages(String areaId) {

        List<Category> categories = fetchCategories(areaId);

        for (Category category : categories) {

            List<Product> products = fetchProducts(category.getId());
            boolean updated = false;
            for (Product product : products) {
                // A product with a null image URL throws NullPointerException here, ending the
                // pass for the remaining categories.
                if (!product.getImageURL().equalsIgnoreCase("") &&
                        !product.getImageURL().equalsIgnoreCase(category.getImageURL())) {

                    category.setImageURL(product.getImageURL());
                    updated = true;
                    break;
                }
            }

            // Only changed categories are written. The location and status fields were not loaded
            // by fetchCategories, so updateCategory leaves them out of the update and their stored
            // values remain.
            if (updated)
                updateCategory(category, areaId);
        }
    }

    /**
     * Clears the favourite flag and the selected options of every favourite product in the given
     * areas, through setProductFavorite; the returned list is never filled, so the effect is the
     * database change alone.
     */
    public List<Product> resetFavorites(List<Area> areas) {
        String s = "";
        List<String> areaIds = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            s += "?";
            areaIds.add(String.valueOf(areas.get(i).getId()));
            if (areas.size() > i + 1) {
                s += ", ";
            }
        }
        List<Product> lProducts = new ArrayList<>();
        String selectQuery1 = "SELECT  * FROM " + TABLE_PRODUCT + " WHERE "
                + COLUMN_PRODUCT_IS_FAVOURITE + " = '1' AND " + COLUMN_PRODUCT_AREA_ID + " in (" + s + ")";

        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null) {

            // The cursor is read while setProductFavorite writes to the same table; only the flag
            // and options change, and each update matches just one product id.
            Cursor c = db.rawQuery(selectQuery1, areaIds.toArray(new String[0]));
            if (c.moveToFirst()) {
                do {
                    String productId = c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID));
                    String areaId = c.getString(c.getColumnIndex(COLUMN_PRODUCT_AREA_ID));
                    // Rows without a product id are skipped; the area id read from the row is
                    // passed back, so that column keeps its value.
                    if (!TextUtils.isEmpty(productId))
                        setProductFavorite(areaId, productId, false, "");
                } while (c.moveToNext());
                c.close();
            }
        }
        return lProducts;
    }

    /**
     * Sets or clears a product's favourite flag by id. Setting stores the given options; clearing
     * always blanks them. A null or empty areaId leaves the stored area unchanged, and an unknown
     * productId updates no row and creates none.
     */
    public void setProductFavorite(String areaId, String productId, boolean isFavorite, String selectedOptions) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The boolean is stored as 1 or 0, the same form insertProducts uses and fetchFavorites
        // filters on.
        cv.put(MyNormalSQLiteHelper.COLUMN_PRODUCT_IS_FAVOURITE, isFavorite);
        if (isFavorite) {
            cv.put(MyNormalSQLiteHelper.COLUMN_PRODCUT_SELECTED_OPTIONS, selectedOptions);
        } else {
            cv.put(MyNormalSQLiteHelper.COLUMN_PRODCUT_SELECTED_OPTIONS, "");
        }
        if (!TextUtils.isEmpty(areaId))
            cv.put(MyNormalSQLiteHelper.COLUMN_PRODUCT_AREA_ID, areaId);

        db.update(TABLE_PRODUCT, cv, MyNormalSQLiteHelper.COLUMN_PRODUCT_ID + "=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Expects text of the form "anything | dd-MM-yy" and parses the part after the first "|" with
     * the default locale. A parse failure is printed and null returned; input without a "|" throws
     * ArrayIndexOutOfBoundsException and null input throws NullPointerException, neither of which
     * is caught.
     */
    private Date getDateFromString(String orderDateStrinig) {

        Date date = null;
        try {
            String array[] = orderDateStrinig.split("\\|");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            date = sdf.parse(array[1].trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Removes every favourite record; the proIsFavourite flags on products are left as they are.
     */
    public void clearUserFavorites() {
        getWritableDatabase().delete(TABLE_USER_FAVORITE, null, null);
    }

    /**
     * Removes every product row but keeps product-option links and option rows.
     */
    public void clearProducts() {
        getWritableDatabase().delete(MyNormalSQLiteHelper.TABLE_PRODUCT, null, null);
    }

    /**
     * Removes all option links of one product; a null id does nothing.
     */
    public void deleteProductOptionsForProduct(String productId) {
        if (productId != null) {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(MyNormalSQLiteHelper.TABLE_PRODUCT_OPTIONDB,
                    MyNormalSQLiteHelper.COLUMN_PODB_PRODUCT_ID + "=?",
                    new String[]{productId});
        }
    }

    /**
     * Deletes rows of the named table whose server_id equals the given id. The name "order", in
     * any case, is redirected to the order header table, and any other name is used as given, so
     * it must be a real table that has a server_id column.
     */
    public void deleteRecord(String tableName, String serverRowId) {
        String s = tableName;
        if (tableName.equalsIgnoreCase("order")) {
            s = "order_history";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(s, new String("server_id=?"), new String [] { serverRowId });

    }

    /**
     * getReadableDatabase opens the database if it is not already open, so this can open it just
     * to close it; later calls to the get methods reopen it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
