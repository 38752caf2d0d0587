/*
 * Caches server data in a local SQLite file and maps it to and from the model classes: locations,
 * areas, categories with shift times, products with their options, orders with their item,
 * vending, subscription and charging records, and profile, notification, payment and form-field
 * data. Writers either bind a compiled INSERT positionally, in the column order of
 * createAllTables, or pass ContentValues to insert and update. Most tables declare UNIQUE
 * (server_id) ON CONFLICT REPLACE, so writing a server record again overwrites it. Readers walk
 * cursors and chain lookups, such as fetchProducts through fetchProductOptiondDB to
 * fetchOptiondDB, or fetchOrderById to a per-type child fetch. Methods not given a database share
 * the one connection the helper opens, until closeDB.
 */
package com.hb.coffee.db.bulk;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.UserFavorite;
import java.util.List;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.Subscription;
import java.util.ArrayList;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.PushNotificationProduct;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyBulkSQLiteHelper extends SQLiteOpenHelper {
    
    // Local row id column
    public static final String COLUMN_ID = "_id";
    
    // Notification table column names
    public static final String COLUMN_NOTIFICATION_ID = "server_id";
    public static final String COLUMN_NOTIFICATION_USER_ID = "userId";
    public static final String COLUMN_NOTIFICATION_LOCATION_ID = "locationId";
    public static final String COLUMN_NOTIFICATION_MESSAGE = "message";
    public static final String COLUMN_NOTIFICATION_TYPE = "type";
    /**
     * The details column holds raw JSON text. fetchAllNotifications parses it as an array of
     * product objects with keys such as iProductId and vOrderCode.
     */
    public static final String COLUMN_NOTIFICATION_DETAILS = "details";
    public static final String COLUMN_NOTIFICATION_ORDER_CODE = "orderCode";
    /**
     * read is stored as whatever text the notification carries. Neither insertNotification nor
     * fetchAllNotifications converts it to a boolean.
     */
    public static final String COLUMN_NOTIFICATION_READ = "read";
    public static final String COLUMN_NOTIFICATION_DATE_TIME = "dateTime";
    public static final String COLUMN_NOTIFICATION_TIME_AGO = "timeAgo";
    public static final String COLUMN_NOTIFICATION_DATA = "data";
    
    // ProductArea table column names
    public static final String COLUMN_PRODUCT_AREA_NAME = "proAreaName";
    
    // ProductOption table column names
    public static final String COLUMN_PRODUCTOPTION_ID = "server_id";
    public static final String COLUMN_PRODUCTOPTION_NAME = "productOptionName";
    public static final String COLUMN_PRODUCTOPTION_PRICE = "productOptionPrice";
    
    // Firm table column names
    public static final String COLUMN_FIRM_ID = "server_id";
    public static final String COLUMN_FIRM_NAME = "name";
    public static final String COLUMN_FIRM_MODIFIED_DATE = "modified_date";
    public static final String COLUMN_FIRM_STATUS = "status";
    
    // Area table column names
    public static final String COLUMN_AREA_ID = "server_id";
    public static final String COLUMN_AREA_NAME = "name";
    public static final String COLUMN_AREA_IMAGE = "image";
    public static final String COLUMN_AREA_STATUS = "status";
    
    // Category table column names
    public static final String COLUMN_CATEGORY_ID = "server_id";
    public static final String COLUMN_CATEGORY_NAME = "catName";
    public static final String COLUMN_CATEGORY_IMAGE_URL = "catImageURL";
    public static final String COLUMN_CATEGORY_COVER_IMAGE_URL = "catCoverImageURL";
    public static final String COLUMN_CATEGORY_LOCATION_ID = "catLocationId";
    public static final String COLUMN_CATEGORY_LOCATION_AREA_STATUS = "catLocationAreaStatus";
    public static final String COLUMN_CATEGORY_PRODUCT_COUNT = "catProductCount";
    public static final String COLUMN_CATEGORY_SEQ_NO = "seqNo";
    /**
     * This is the same string as COLUMN_CATEGORY_AREA_ID, but it lives in the category_shift
     * table. Shifts are linked to categories only through this shared area id, not through a
     * category id.
     */
    public static final String COLUMN_CATEGORY_SHIFT_AREA_ID = "area_id";
    public static final String COLUMN_CATEGORY_SHIFT_TYPE = "shift";
    public static final String COLUMN_CATEGORY_SHIFT_OPEN = "shift_open";
    public static final String COLUMN_CATEGORY_SHIFT_CLOSE = "shift_close";
    /**
     * categories.area_id is written by insertCategory and updateCategory from their areaId
     * argument rather than from the category itself. fetchCategories filters on it.
     */
    public static final String COLUMN_CATEGORY_AREA_ID = "area_id";
    public static final String COLUMN_CATEGORY_AREA_STATUS = "areaStatus";
    public static final String COLUMN_CATEGORY_IS_TAKE_AWAY = "is_take_away";
    public static final String COLUMN_CATEGORY_IS_BREAKFAST = "is_breakfast";
    public static final String COLUMN_CATEGORY_IS_LUNCH = "is_lunch";
    /**
     * Both category payment flags default to the text "No" when the server value is null, both in
     * insertCategory and in updateCategory.
     */
    public static final String COLUMN_CATEGORY_IS_DEPARTMENT_PAYMENT_METHOD_ALLOWED = "departmentPaymentMethod";
    public static final String COLUMN_CATEGORY_IS_CREDIT_CARD_METHOD_ALLOWED = "creditCardPaymentMethod";
    
    // Location table column names
    public static final String COLUMN_LOC_LOCATION_ID = "server_id";
    public static final String COLUMN_LOC_LOCATION = "location";
    public static final String COLUMN_LOC_STATUS = "status";
    public static final String COLUMN_LOC_CITY = "city";
    public static final String COLUMN_LOC_STATE = "state";
    public static final String COLUMN_LOC_COUNTRY = "country";
    /**
     * Latitude, longitude and altitude are stored as text, like every other column here.
     * insertLocations only puts them when they are non-null.
     */
    public static final String COLUMN_LOC_STREET_NAME = "street_name";
    public static final String COLUMN_LOC_POSTAL_CODE = "postal_code";
    public static final String COLUMN_LOC_LATITUDE = "latitude";
    public static final String COLUMN_LOC_LOGNITUDE = "longitude";
    public static final String COLUMN_LOC_ALTITUDE = "altitude";
    public static final String COLUMN_LOC_FULL_ADDRESS = "full_address";
    public static final String COLUMN_LOC_DISTANCE = "distance";
    public static final String COLUMN_LOC_MOBILE = "mobile";
    
    // Meeting booking table column names
    public static final String COLUMN_MEETING_BOOKING_ID = "server_id";
    public static final String COLUMN_MEETING_BOOKING_NAME = "name";
    public static final String COLUMN_MEETING_BOOKING_SUBJECT = "subject";
    public static final String COLUMN_MEETING_BOOKING_MEETING_DURATION = "meeting_duration";
    public static final String COLUMN_MEETING_BOOKING_JOIN_DATE = "join_date";
    public static final String COLUMN_MEETING_BOOKING_START = "start";
    public static final String COLUMN_MEETING_BOOKING_END = "end";
    public static final String COLUMN_MEETING_BOOKING_ROOM_ID = "roomId";
    public static final String COLUMN_MEETING_BOOKING_ATTENDEE_ID = "attendeeId";
    public static final String COLUMN_MEETING_BOOKING_ROOM_APPOINTMENT_ID = "roomAppointmentId";
    public static final String COLUMN_MEETING_BOOKING_LOCATION_ID = "location_id";
    public static final String COLUMN_MEETING_BOOKING_OWNER_ID = "owner_id";
    public static final String COLUMN_MEETING_BOOKING_CREATED_DATE = "created_date";
    
    // OptionsDb table column names
    public static final String COLUMN_OPTIONDB_ID = "server_id";
    public static final String COLUMN_OPTIONDB_NAME = "optionsDbName";
    public static final String COLUMN_OPTIONDB_STOCK = "optionsDbStock";
    public static final String COLUMN_OPTIONDB_STATUS = "optionDbStatus";
    /**
     * productNumber is copied through as text by insertOptionDB and fetchOptiondDB and is never
     * interpreted in this class.
     */
    public static final String COLUMN_OPTIONDB_PRODUCT_NUMBER = "productNumber";
    public static final String COLUMN_OPTIONDB_PRICE = "optionDbPrice";
    public static final String COLUMN_OPTIONDB_MODIFIED_DATE = "ModifiedDate";
    public static final String COLUMN_OPTIONDB_IMAGE_URL = "imageURL";
    public static final String COLUMN_OPTIONDB_CATEGORY_ID = "category_id";
    public static final String COLUMN_OPTIONDB_AREA_ID = "area_id";
    
    // Document table column names
    public static final String COLUMN_DOC_ID = "server_id";
    public static final String COLUMN_DOC_TITLE = "title";
    public static final String COLUMN_DOC_CONTENT = "content";
    
    // Favourite table column names
    public static final String COLUMN_FAV_ID = "server_id";
    public static final String COLUMN_FAV_USER_ID = "favUserId";
    public static final String COLUMN_FAV_PRODUCT_ID = "favProductId";
    public static final String COLUMN_FAV_SELECTED_OPTIONS = "favSelectedOptions";
    
    // PaymentMethod table column names
    public static final String COLUMN_PM_ID = "server_id";
    public static final String COLUMN_PM_TITLE = "title";
    public static final String COLUMN_PM_SECRET_KEY = "secretKey";
    public static final String COLUMN_PM_MERCHANT_ID = "merchantId";
    
    // PickUpTimings table column names
    public static final String COLUMN_PICKUPTIMINGS_ID = "server_id";
    
    // LocationArea table column names
    public static final String COLUMN_LA_ID = "server_id";
    public static final String COLUMN_LA_LOCATION_ID = "locationId";
    public static final String COLUMN_LA_AREA_ID = "areaId";
    public static final String COLUMN_LA_ADMIN_ID = "adminId";
    public static final String COLUMN_LA_STATUS = "status";
    /**
     * Both location-area payment flags are written as "No" when the model value is null, so a
     * later read normally sees "No" rather than NULL.
     */
    public static final String COLUMN_LA_IS_DEPARTMENT_PAYMENT_METHOD_ALLOWED = "departmentPaymentMethodAllowed";
    public static final String COLUMN_LA_IS_CREDIT_CARD_METHOD_ALLOWED = "creditCardPaymentMethodAllowed";
    
    // Product table column names
    public static final String COLUMN_PRODUCT_ID = "server_id";
    public static final String COLUMN_PRODUCT_DESCRIPTION = "proDescription";
    public static final String COLUMN_PRODUCT_IMAGE_URL = "proImageURL";
    public static final String COLUMN_PRODUCT_CATEGORY_ID = "proCategoryID";
    public static final String COLUMN_PRODUCT_CATEGORY_NAME = "proCategoryName";
    public static final String COLUMN_PRODUCT_AREA_ID = "proAreaID";
    /**
     * The expiry date and time are kept in separate text columns, next to proExpireDateString. All
     * three are copied through unparsed.
     */
    public static final String COLUMN_PRODUCT_EXPIRE_DATE_ONLY = "proExpireDateOnly";
    public static final String COLUMN_PRODUCT_EXPIRE_TIME_ONLY = "proExpireTime";
    public static final String COLUMN_PRODUCT_DELIVERY_DATE = "proDeliveryDate";
    public static final String COLUMN_PRODUCT_DELIVERY_TIME = "proDeliveryTime";
    /**
     * proIsExpired, proIsFavourite and proIsDeliverable hold "1" or "0". Readers test them with
     * endsWith("1"), so any value ending in 1 counts as true.
     */
    public static final String COLUMN_PRODUCT_IS_EXPIRED = "proIsExpired";
    public static final String COLUMN_PRODUCT_IS_FAVOURITE = "proIsFavourite";
    public static final String COLUMN_PRODUCT_IS_DEPARTMENT_PAYMENT_METHOD_ALLOWED = "proDepartmentPaymentMethod";
    public static final String COLUMN_PRODUCT_IS_CREDIT_CARD_METHOD_ALLOWED = "proCreditCardPaymentMethod";
    public static final String COLUMN_PRODUCT_IS_BREAKFAST = "proBreakfast";
    /**
     * This is the same string as COLUMN_ORDER_PRODUCT_FREEZED_PRODUCTS_PER_DAY, so products and
     * orderproducts both have a column named proFreezedProductsPerDay.
     */
    public static final String COLUMN_PRODUCT_FREEZED_PRODUCTS_PER_DAY = "proFreezedProductsPerDay";
    public static final String COLUMN_PRODUCT_IS_BRANDED = "proIsBranded";
    public static final String COLUMN_PRODUCT_IS_DELIVERABLE = "proIsDeliverable";
    public static final String COLUMN_PRODUCT_EXPIRE_DATE_STRING = "proExpireDateString";
    public static final String COLUMN_PRODUCT_DELIVERY_DATE_STRING = "proDeliveryDateString";
    
    // ProductOptionDb table column names
    public static final String COLUMN_PODB_ID = "server_id";
    public static final String COLUMN_PODB_PRODUCT_ID = "productId";
    public static final String COLUMN_PODB_OPTION_ID = "optionId";
    public static final String COLUMN_PODB_NAME = "name";
    public static final String COLUMN_PODB_OPTION_NAME = "optionName";
    public static final String COLUMN_PODB_AREA_ID = "areaId";
    public static final String COLUMN_PODB_STATUS = "status";
    public static final String COLUMN_PODB_MODIFIED_DATE = "modified";
    
    // Orders table column names
    public static final String COLUMN_ORDER_PAYMENT_METHOD = "paymentMethod";
    public static final String COLUMN_ORDER_ORDER_DATE = "orderDate";
    /**
     * orderDate2 is a second, independent date text column. It is written and read alongside
     * orderDate without any conversion between the two.
     */
    public static final String COLUMN_ORDER_ORDER_DATE2 = "orderDate2";
    public static final String COLUMN_ORDER_TYPE = "type";
    public static final String COLUMN_ORDER_TOATAL_AMOUNT = "totalAmount";
    public static final String COLUMN_ORDER_FEE = "fee";
    public static final String COLUMN_ORDER_COMMENT = "comment";
    public static final String COLUMN_ORDER_LOCATION = "Location";
    public static final String COLUMN_ORDER_AREA = "Area";
    public static final String COLUMN_ORDER_USER_ID = "userId";
    public static final String COLUMN_ORDER_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_AREA_ID = "areaId";
    public static final String COLUMN_ORDER_MODIFIED_DATE = "orderModifiedDate";
    public static final String COLUMN_ORDER_TIME_AGO = "timeAgo";
    public static final String COLUMN_ORDER_CURRENT_TIME = "currentTime";
    public static final String COLUMN_ORDER_CUSTOMER_MEETING_FLAG = "customerMeetingFalg";
    public static final String COLUMN_ORDER_MEETING_SEATING_TYPE = "orderMeetingSeatingType";
    public static final String COLUMN_ORDER_MEETING_ROOM_NAME = "orderMeetingRoomName";
    public static final String COLUMN_ORDER_MEETING_START_TIME = "orderMeetingStartTime";
    public static final String COLUMN_ORDER_MEETING_END_TIME = "orderMeetingEndTime";
    public static final String COLUMN_ORDER_MEETING_ATTENDIE_NUMBER = "orderMeetingAttendieNumber";
    public static final String COLUMN_ORDER_TRANSACTION_ID = "transactionId";
    public static final String COLUMN_ORDER_GATEWAY_ORDER_CODE = "gatewayOrderCode";
    /**
     * The server_id of order_history is the order id. The orderId columns of orderproducts,
     * automater, carcharger and user_subscription hold this value, and the per-type child fetches
     * query by it.
     */
    public static final String COLUMN_ORDER_ORDER_ID = "server_id";
    public static final String COLUMN_ORDER_ORDER_CODE = "orderCode";
    public static final String COLUMN_ORDER_COST_CENTER = "costCenter";
    
    // Order product table column names
    public static final String COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID = "server_id";
    public static final String COLUMN_ORDER_PRODUCT_USER_ID = "userId";
    public static final String COLUMN_ORDER_PRODUCT_NAME = "name";
    /**
     * The column is named descriptipon in the CREATE statement, insertOrderProduct and
     * fetchOrderedProduct alike, so all three must change together.
     */
    public static final String COLUMN_ORDER_PRODUCT_DESCRIPTION = "descriptipon";
    public static final String COLUMN_ORDER_PRODUCT_TAG = "tag";
    public static final String COLUMN_ORDER_PRODUCT_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_ORDER_PRODUCT_CATEGORY_ID = "categoryId";
    public static final String COLUMN_ORDER_PRODUCT_ORDER_PRICE = "orderPrice";
    public static final String COLUMN_ORDER_PRODUCT_USER_PRICE = "proUserPrice";
    public static final String COLUMN_ORDER_PRODUCT_MAX_PRODUCT_PER_DAY = "proMaxProductPerDay";
    public static final String COLUMN_ORDER_PRODUCT_FREEZED_PRODUCTS_PER_DAY = "proFreezedProductsPerDay";
    public static final String COLUMN_ORDER_PRODUCT_QUANTITY = "quantity";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_ID = "productId";
    public static final String COLUMN_ORDER_PRODUCT_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_PRODUCT_ORDER_ID = "orderId";
    /**
     * When insertOrder meets an ordered product whose orderStatus equals "Delete" in any letter
     * case, it removes that product's row instead of writing it.
     */
    public static final String COLUMN_ORDER_PRODUCT_ORDER_STATUS = "orderStatus";
    public static final String COLUMN_ORDER_PRODUCT_VAT_PERCENTAGE = "vatOnProduct";
    public static final String COLUMN_ORDER_PRODUCT_TOTAL = "total";
    public static final String COLUMN_ORDER_PRODUCT_VAT_VALUE = "vatValue";
    public static final String COLUMN_ORDER_PRODUCT_SHIFT_OPENING_TIME = "dtShiftOpeningTime";
    public static final String COLUMN_ORDER_PRODUCT_SHIFT_CLOSING_TIME = "dtShiftCloseTime";
    public static final String COLUMN_ORDER_PRODUCT_START_DATE = "startDate";
    public static final String COLUMN_ORDER_PRODUCT_END_DATE = "endDate";
    public static final String COLUMN_ORDER_PRODUCT_DELIVERY_TIME = "deliveryTime";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTIONS = "selectedOptions";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTION_PRICES = "selectedOptionsPrices";
    public static final String COLUMN_ORDER_PRODUCT_SELECTED_OPTION_NAMES = "selectedOptionsNames";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_BRANDING = "productBranding";
    public static final String COLUMN_ORDER_PRODUCT_PRODUCT_LABELLING = "productLabelling";
    public static final String COLUMN_ORDER_PRODUCT_DELIVERY_TIME2 = "deliveryTime2";
    
    // Order subscription column names
    public static final String COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION_ID = "subscriptionId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_BAN_FOR = "banFor";
    public static final String COLUMN_ORDER_SUBSCRIPTION_SUBSCRIPTION = "subscription";
    /**
     * In user_subscription, server_id holds the user subscription id. This is the key the REPLACE
     * constraint works on, not the subscription's own id.
     */
    public static final String COLUMN_ORDER_SUBSCRIPTION_USER_SUBSCRIPTION_ID = "server_id";
    public static final String COLUMN_ORDER_SUBSCRIPTION_PRICE = "price";
    public static final String COLUMN_ORDER_SUBSCRIPTION_END_DATE = "endDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_USER_ID = "userId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_STATUS = "status";
    public static final String COLUMN_ORDER_SUBSCRIPTION_TERMINATE_DATE = "terminateDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_START_DATE = "startDate";
    public static final String COLUMN_ORDER_SUBSCRIPTION_ID = "subscriptionId";
    public static final String COLUMN_ORDER_SUBSCRIPTION_LOCATION = "location";
    
    // OrderAutomater table column names
    public static final String COLUMN_ORDER_AUTOMATER_ID = "server_id";
    public static final String COLUMN_ORDER_AUTOMATER_USER_ID = "userId";
    public static final String COLUMN_ORDER_AUTOMATER_LOCATION_ID = "locationId";
    public static final String COLUMN_ORDER_AUTOMATER_TITLE = "title";
    public static final String COLUMN_ORDER_AUTOMATER_ADDRESS = "address";
    public static final String COLUMN_ORDER_AUTOMATER_STATUS = "status";
    public static final String COLUMN_ORDER_AUTOMATER_PRICE = "price";
    public static final String COLUMN_ORDER_AUTOMATER_DEVICE_NAME = "deviceName";
    public static final String COLUMN_ORDER_AUTOMATER_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_AUTOMATER_PAYMENT_DATE = "paymentDate";
    
    // PickUpTime table column names
    public static final String COLUMN_PICKUPTIME_ID = "pickup_time_id";
    public static final String COLUMN_PICKUPTIME_DAYS = "pickupDays";
    public static final String COLUMN_PICKUPTIME_OPENING_TIME = "pickupOpeningTime";
    public static final String COLUMN_PICKUPTIME_CLOSING_TIME = "pickupClosingTime";
    public static final String COLUMN_PICKUPTIME_DELAY = "pickupDelay";
    public static final String COLUMN_PICKUPTIME_SLOT = "pickupSlot";
    public static final String COLUMN_PICKUPTIME_MAX_ORDER = "pickupMaxOrder";
    public static final String COLUMN_PICKUPTIME_DATE_STRING = "pickupDateString";
    
    // NotificationProduct table column names
    public static final String COLUMN_NOTIFICATION_PRODUCT_ID = "server_id";
    public static final String COLUMN_NOTIFICATION_PRODUCT_NAME = "name";
    public static final String COLUMN_NOTIFICATION_PRODUCT_QUANTITY = "quantity";
    public static final String COLUMN_NOTIFICATION_PRODUCT_AREA = "area";
    public static final String COLUMN_NOTIFICATION_PRODUCT_AREA_ID = "areaId";
    public static final String COLUMN_NOTIFICATION_PRODUCT_PUSHNOTIFICATION_ID = "pushnotificationId";
    public static final String COLUMN_NOTIFICATION_PRODUCT_ORDER_CODE = "orderCode";
    public static final String COLUMN_NOTIFICATION_PRODUCT_ORDER_STATUS = "orderStatus";
    
    // CarCharging table column names
    public static final String COLUMN_ORDER_CAR_CHARGING_ID = "server_id";
    public static final String COLUMN_ORDER_CAR_CHARGING_ORDER_ID = "orderId";
    public static final String COLUMN_ORDER_CAR_CHARGING_USER_ID = "userId";
    public static final String COLUMN_ORDER_CAR_CHARGING_NAME = "name";
    /**
     * The column is spelled postcod in the CREATE statement, insertOrderCarCharging and
     * fetchOrderCarCharger alike.
     */
    public static final String COLUMN_ORDER_CAR_CHARGING_POSTCOD = "postcod";
    public static final String COLUMN_ORDER_CAR_CHARGING_CITY = "city";
    public static final String COLUMN_ORDER_CAR_CHARGING_STREET = "street";
    public static final String COLUMN_ORDER_CAR_CHARGING_HOUSE = "house";
    public static final String COLUMN_ORDER_CAR_CHARGING_LATITUDE = "latitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_LONGITUDE = "longitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_MODEL = "model";
    public static final String COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER = "socketNumber";
    public static final String COLUMN_ORDER_CAR_CHARGING_CURRENT = "current";
    public static final String COLUMN_ORDER_CAR_CHARGING_VOLTAGE = "voltage";
    public static final String COLUMN_ORDER_CAR_CHARGING_AMPERAGE = "amperage";
    public static final String COLUMN_ORDER_CAR_CHARGING_SOCKET_CODE = "socketCode";
    public static final String COLUMN_ORDER_CAR_CHARGING_UNIT_PRICE = "unitPrice";
    public static final String COLUMN_ORDER_CAR_CHARGING_START_TIME = "startTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_END_TIME = "endTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_DURATION = "duration";
    public static final String COLUMN_ORDER_CAR_CHARGING_USED_KW = "usedKw";
    public static final String COLUMN_ORDER_CAR_CHARGING_TOTAL_PRICE = "totalPrice";
    public static final String COLUMN_ORDER_CAR_CHARGING_ADDED_DATE_TIME = "addedDateTime";
    public static final String COLUMN_ORDER_CAR_CHARGING_MODIFIED_DATE = "modifiedDate";

    /**
     * The file name passed to SQLiteOpenHelper. The file sits in the app's default database
     * directory and is created on first open.
     */
    private static final String DATABASE_NAME = "atea.db";
    /**
     * Raising this number makes onUpgrade drop and rebuild every table, which discards all cached
     * rows; they must then be fetched from the server again. Lowering it below the version already
     * installed makes SQLiteOpenHelper's default onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 35;

    /**
     * The constructor does no disk work. The file is opened, and onCreate or onUpgrade run, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public MyBulkSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs once for a file without a schema, inside the transaction SQLiteOpenHelper opens for
        // it, so either all 23 tables are created or none.
        createAllTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
        // always passes there. The drop must come first because the CREATE statements lack IF NOT
        // EXISTS and would fail on tables that already exist.
        if (oldVersion < newVersion) {
            dropAllTables(database);
            createAllTables(database);
        }
    }




	/**
	 * Every positional INSERT in this class ("VALUES (NULL, ?, ...)") depends on the column order
	 * written here. Reordering, adding or removing a column shifts every bind index after it, so
	 * the matching insert method must change as well. Adding a table also means adding it to
	 * clearAllTables and dropAllTables.
	 */
	public void createAllTables(SQLiteDatabase db) {

		// rg_fields has no server key and no UNIQUE constraint. insertFields therefore deletes all
		// rows before writing, or the fields would pile up.
		db.execSQL("create table rg_fields(_id integer primary key autoincrement, name text not null, place_holder text not null, is_mandatory text, is_visible text);");

		// A location row is replaced whole when the same server_id is inserted again, so any
		// column the new insert leaves out becomes NULL.
		db.execSQL("create table location(_id integer primary key autoincrement, server_id text not null, location text, city text, state text, distance text, country text, street_name text, postal_code text, mobile text, latitude text, longitude text, altitude text, status text, full_address text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table company(_id integer primary key autoincrement, server_id text not null, name text, status text, modified_date text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// The table is meant to hold one row. insertUserInfo empties it before each insert, and
		// fetchUserInfo reads only the first row.
		db.execSQL("create table user_info(_id integer primary key autoincrement, server_id text not null, locationId text, salaryNumber text, userName text, name text, email text, mobile text, department text, company text, postalCode text, password text, country text, state text, city text, companyName text, fullAddress text, subscription text, unreadNotificationCount text, companyId text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// The 27 columns after _id are bound in exactly this order by insertOrder, from server_id
		// at index 1 to costCenter at index 27.
		db.execSQL("create table order_history(_id integer primary key autoincrement, server_id text not null, locationId text, userId text, orderDate text, orderDate2 text, totalAmount text, comment text, customerMeetingFalg text, paymentMethod text, transactionId text, areaId text, Area text, Location text, orderCode text, type text, subscriptionId text, gatewayOrderCode text, fee text, timeAgo text, currentTime text, orderModifiedDate text, orderMeetingRoomName text, orderMeetingStartTime text, orderMeetingEndTime text, orderMeetingAttendieNumber text, orderMeetingSeatingType text, costCenter text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// The 30 columns after _id match insertOrderProduct's binds 1 to 30. The double space
		// before UNIQUE is harmless to SQLite.
		db.execSQL("create table orderproducts(_id integer primary key autoincrement, server_id text not null, orderId text, locationId text, selectedOptions text, quantity text, orderStatus text, productId text, userId text, deliveryTime text, orderPrice text, total text, vatOnProduct text, vatValue text, name text, selectedOptionsNames text, selectedOptionsPrices text, descriptipon text, tag text, productBranding text, productLabelling text, categoryName text, categoryId text, deliveryTime2 text, startDate text, endDate text, proMaxProductPerDay text, proFreezedProductsPerDay text, proUserPrice text, dtShiftOpeningTime text, dtShiftCloseTime text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table automater(_id integer primary key autoincrement, server_id text not null, orderId text, locationId text, userId text, deviceName text, status text, address text, paymentDate text, price text, title text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table carcharger(_id integer primary key autoincrement, server_id text not null, orderId text, userId text, name text, startTime text, endTime text, duration text, usedKw text, unitPrice text, totalPrice text, house text, street text, postcod text, latitude text, longitude text, city text, socketCode text, socketNumber text, voltage text, model text, addedDateTime text, modifiedDate text, current text, amperage text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table user_subscription(_id integer primary key autoincrement, server_id text not null, orderId text, subscriptionId text, userId text, startDate text, endDate text, terminateDate text, banFor text, locationId text, location text, subscription text, price text, status text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Area ids are stored as text, so ORDER BY server_id in fetchAllAreas sorts them as text,
		// while the comparators in the location fetches sort them as integers.
		db.execSQL("create table area(_id integer primary key autoincrement, server_id text not null, name text, image text,status text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table document(_id integer primary key autoincrement, server_id text not null, title text, content text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table subscriptions(_id integer primary key autoincrement, server_id text not null, name text, price text, content text, banDays text, status text, month text, modifiedDate text, locationId text, subscription text, location text, userSubscribedStatus text, userSubscribedStatus1 text, startDate text, endDate text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// catName is NOT NULL. A category with a null name makes insertCategory's execute throw,
		// and makes updateCategory's insert return -1 and store nothing.
		db.execSQL("create table categories(_id integer primary key autoincrement, server_id text not null, catName text not null, catCoverImageURL text, catProductCount text, seqNo text, area_id text, catLocationId text, areaStatus text, catLocationAreaStatus text, catImageURL text, is_breakfast text, is_lunch text, is_take_away text, departmentPaymentMethod text, creditCardPaymentMethod text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// There are 34 columns after _id. insertProducts binds them positionally as 1 to 34, so
		// proIsFavourite is 22, proIsExpired 23 and proIsDeliverable 26.
		db.execSQL("create table products(_id integer primary key autoincrement, server_id text not null, proName text, proImageURL text, proDescription text, proTAG text, proPrice text, proSelectedOptions text, proAreaID text, proDeliveryDate text, proDeliveryTime text, proDeliveryDateString text, proIsBranded text, proLabel text, proCategoryID text, proCategoryName text, proSeqNo text, proAreaName text, proStock text, proExpireDateString text, proExpireDateOnly text, proExpireTime text, proIsFavourite text, proIsExpired text, proVatPercentage text, proVatAmount text, proIsDeliverable text,proMaxProductPerDay text, proFreezedProductsPerDay text, proUserPrice text, proBreakfast text, proLunch text, proTakeAway text, proDepartmentPaymentMethod text, proCreditCardPaymentMethod text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		// pickupDelay comes before server_id here, which is why insertPickUpTimes binds the delay
		// first. Both are NOT NULL.
		db.execSQL("create table pickuptime_timings(_id integer primary key autoincrement, pickupDelay text not null, server_id text not null, pickup_time_id text, pickupOpeningTime text, pickupClosingTime text, pickupSlot text, pickupMaxOrder text, pickupDays text, pickupDateString text);");

		// Notifications are replaced by server_id. details keeps the raw JSON that
		// fetchAllNotifications parses on every read.
		db.execSQL("create table notifications(_id integer primary key autoincrement, server_id text not null, userId text, message text, orderCode text, read text, data text, dateTime text, type text, locationId text, timeAgo text, details text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Link rows between locations and areas. The two payment columns are filled with "No" when
		// the model value is null.
		db.execSQL("create table locationarea(_id integer primary key autoincrement, server_id text not null, locationId text, areaId text, adminId text, status text, departmentPaymentMethodAllowed text, creditCardPaymentMethodAllowed text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Options table
		db.execSQL("create table options(_id integer primary key autoincrement, server_id text not null, category_id text , area_id text , imageURL text, optionsDbName text, optionDbPrice text, optionsDbStock text, optionDbStatus text, ModifiedDate text, productNumber text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Product options table
		db.execSQL("create table productoptions(_id integer primary key autoincrement, server_id text, areaId text, optionId text not null, name text, productId text not null, status text, modified text, optionName text, UNIQUE (productId, optionId) ON CONFLICT REPLACE);");

		db.execSQL("create table userfavourites(_id integer primary key autoincrement, server_id text not null, favUserId text , favProductId text , favSelectedOptions text, UNIQUE (server_id) ON CONFLICT REPLACE);");
		// Payment method table
		db.execSQL("create table payment(_id integer primary key autoincrement, server_id text not null, title text, merchantId text, secretKey text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// roomAppointmentId is both NOT NULL and the unique key. The table has no server_id.
		db.execSQL("create table meeting_room_booking_history(_id integer primary key autoincrement, location_id text , roomAppointmentId text not null, attendeeId text, roomId text, name text, subject text, start text, end text, created_date text, join_date text, meeting_duration text, owner_id text, UNIQUE (roomAppointmentId) ON CONFLICT REPLACE);");

		// category_shift has no unique key at all. insertCategoryShifts keeps it consistent by
		// deleting an area's rows before writing that area's new list.
		db.execSQL("create table category_shift(_id integer primary key autoincrement, area_id text not null, shift text, shift_open text, shift_close text);");
	}

	/**
	 * Empties every table but keeps the schema and version, unlike dropAllTables. Each table is
	 * checked first, so a missing table is skipped rather than making delete throw. AUTOINCREMENT
	 * counters are not reset, so new _id values continue from the old maximum.
	 */
	public void clearAllTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		if (checkForTableExists("rg_fields")) {
			db.delete("rg_fields", null, null);
		}
		if (checkForTableExists("location")) {
			db.delete("location", null, null);
		}
		if (checkForTableExists("company")) {
			db.delete("company", null, null);
		}
		if (checkForTableExists("user_info")) {
			db.delete("user_info", null, null);
		}
		if (checkForTableExists("order_history")) {
			db.delete("order_history", null, null);
		}
		if (checkForTableExists("orderproducts")) {
			db.delete("orderproducts", null, null);
		}
		if (checkForTableExists("automater")) {
			db.delete("automater", null, null);
		}
		if (checkForTableExists("carcharger")) {
			db.delete("carcharger", null, null);
		}
		if (checkForTableExists("user_subscription")) {
			db.delete("user_subscription", null, null);
		}

		if (checkForTableExists("area")) {
			db.delete("area", null, null);
		}

		if (checkForTableExists("document")) {
			db.delete("document", null, null);
		}
		
		if (checkForTableExists("subscriptions")) {
			db.delete("subscriptions", null, null);
		}
		if (checkForTableExists("categories")) {
			db.delete("categories", null, null);
		}
		if (checkForTableExists("products")) {
			db.delete("products", null, null);
		}
		if (checkForTableExists("pickuptime_timings")) {
			db.delete("pickuptime_timings", null, null);
		}
		if (checkForTableExists("notifications")) {
			db.delete("notifications", null, null);
		}
		if (checkForTableExists("locationarea")) {
			db.delete("locationarea", null, null);
		}
		if (checkForTableExists("options")) {
			db.delete("options", null, null);
		}
		if (checkForTableExists("productoptions")) {
			db.delete("productoptions", null, null);
		}
		if (checkForTableExists("userfavourites")) {
			db.delete("userfavourites", null, null);
		}
		if (checkForTableExists("payment")) {
			db.delete("payment", null, null);
		}
		if (checkForTableExists("meeting_room_booking_history")) {
			db.delete("meeting_room_booking_history", null, null);
		}
		if (checkForTableExists("category_shift")) {
			db.delete("category_shift", null, null);
		}
	}

	/**
	 * IF EXISTS lets this run on a schema where some tables are absent. It runs on the database
	 * passed in, which is the one SQLiteOpenHelper supplies during onUpgrade.
	 */
	public void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS rg_fields");
		db.execSQL("DROP TABLE IF EXISTS location");
		db.execSQL("DROP TABLE IF EXISTS company");
		db.execSQL("DROP TABLE IF EXISTS user_info");
		db.execSQL("DROP TABLE IF EXISTS order_history");
		db.execSQL("DROP TABLE IF EXISTS orderproducts");
		db.execSQL("DROP TABLE IF EXISTS automater");
		db.execSQL("DROP TABLE IF EXISTS carcharger");
		db.execSQL("DROP TABLE IF EXISTS user_subscription");
		db.execSQL("DROP TABLE IF EXISTS area");
		db.execSQL("DROP TABLE IF EXISTS document");
		db.execSQL("DROP TABLE IF EXISTS subscriptions");
		db.execSQL("DROP TABLE IF EXISTS categories");
		db.execSQL("DROP TABLE IF EXISTS products");
		db.execSQL("DROP TABLE IF EXISTS pickuptime_timings");
		db.execSQL("DROP TABLE IF EXISTS notifications");
		db.execSQL("DROP TABLE IF EXISTS locationarea");
		db.execSQL("DROP TABLE IF EXISTS options");
		db.execSQL("DROP TABLE IF EXISTS productoptions");
		db.execSQL("DROP TABLE IF EXISTS userfavourites");
		db.execSQL("DROP TABLE IF EXISTS payment");
		db.execSQL("DROP TABLE IF EXISTS meeting_room_booking_history");
		db.execSQL("DROP TABLE IF EXISTS category_shift");
	}
	
	// Returns true if the table exists
	private boolean checkForTableExists(final String TableName) {
		// The name is bound as a parameter and compared with = against sqlite_master, so the match
		// is exact and case-sensitive; every table name used here is lowercase.
		SQLiteDatabase db = this.getWritableDatabase();
		String mSql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		Cursor mCursor = db.rawQuery(mSql, new String[] {TableName});
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		return exists;
	}
	
	
	/**
	 * Uses a compiled statement in a transaction for a single row. Unbound slots become NULL, so a
	 * null favourite id leaves server_id NULL; the NOT NULL constraint rejects that and execute
	 * throws. An existing server_id is replaced.
	 */
	public void insertUserFavorite(UserFavorite userFavorite) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO userfavourites VALUES (NULL,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		// clearBindings resets every slot to NULL, so a field skipped by the null checks below is
		// stored as NULL rather than as a value left over from an earlier bind.
		statement.clearBindings();
		if (userFavorite.getFavoriteId() != null) {
			statement.bindString(1, userFavorite.getFavoriteId());
		}
		if (userFavorite.getUserId() != null) {
			statement.bindString(2, userFavorite.getUserId());
		}
		if (userFavorite.getProductId() != null) {
			statement.bindString(3, userFavorite.getProductId());
		}
		if (userFavorite.getSelectedOptions() != null) {
			statement.bindString(4, userFavorite.getSelectedOptions());
		}

		statement.execute();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Same positional pattern as the other inserts: id, title, merchant id and key fill columns 1
	 * to 4 of payment.
	 */
	public void insertPaymentMethod(PaymentMethod paymentMethod) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO payment VALUES (NULL,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		statement.clearBindings();
		if (paymentMethod.getId()!= null) {
			statement.bindString(1, paymentMethod.getId());
		}
		if (paymentMethod.getTitle() != null) {
			statement.bindString(2, paymentMethod.getTitle());
		}
		if (paymentMethod.getMerchantId() != null) {
			statement.bindString(3, paymentMethod.getMerchantId());
		}
		if (paymentMethod.getSecretKey() != null) {
			statement.bindString(4, paymentMethod.getSecretKey());
		}
		// The row is executed only when an id exists, so a method without an id is skipped
		// silently instead of failing the NOT NULL constraint. The transaction is still marked
		// successful and simply commits nothing.
		if (paymentMethod.getId() != null) {
			statement.execute();
		}  
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Binds the eight productoptions columns in CREATE order. Because the table is unique on
	 * (productId, optionId), writing the same link again replaces the earlier row. A null
	 * productId or optionId fails their NOT NULL constraints and execute throws.
	 */
	public void insertProductOptionDB(ProductOptionDB lPODB) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO productoptions VALUES (NULL,?,?,?,?,?,?,?,?);"; 
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		statement.clearBindings();
		if (lPODB.getProductOptionId() != null) {
			statement.bindString(1, lPODB.getProductOptionId());
		}
		if (lPODB.getAreaId() != null) {
			statement.bindString(2, lPODB.getAreaId());
		}
		if (lPODB.getOptionId() != null) {
			statement.bindString(3, lPODB.getOptionId());
		}
		if (lPODB.getName() != null) {
			statement.bindString(4, lPODB.getName());
		}
		if (lPODB.getProductId() != null) {
			statement.bindString(5, lPODB.getProductId());
		}
		if (lPODB.getStatus() != null) {
			statement.bindString(6, lPODB.getStatus());
		}
		if (lPODB.getModifiedDate() != null) {
			statement.bindString(7, lPODB.getModifiedDate());
		}
		if (lPODB.getOptionName() != null) {
			statement.bindString(8, lPODB.getOptionName());
		}
		statement.execute();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	
	/**
	 * Writes one options row in CREATE order. Status, name and price are later read by
	 * fetchOptiondDB and decide whether the option appears on products.
	 */
	public void insertOptionDB(OptionDB lOptionDB) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO options VALUES (NULL,?,?,?,?,?,?,?,?,?,?);"; 
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		statement.clearBindings();
		if (lOptionDB.getId() != null) {
			statement.bindString(1, lOptionDB.getId());
		}
		if (lOptionDB.getCategoryId() != null) {
			statement.bindString(2, lOptionDB.getCategoryId());
		}
		if (lOptionDB.getAreaId() != null) {
			statement.bindString(3, lOptionDB.getAreaId());
		}
		if (lOptionDB.getImgURL() != null) {
			statement.bindString(4, lOptionDB.getImgURL());
		}
		if (lOptionDB.getName() != null) {
			statement.bindString(5, lOptionDB.getName());
		}
		if (lOptionDB.getPrice() != null) {
			statement.bindString(6, lOptionDB.getPrice());
		}
		if (lOptionDB.getStock() != null) {
			statement.bindString(7, lOptionDB.getStock());
		}
		if (lOptionDB.getStatus() != null) {
			statement.bindString(8, lOptionDB.getStatus());
		}
		if (lOptionDB.getModifiedDate() != null) {
			statement.bindString(9, lOptionDB.getModifiedDate());
		}
		if (lOptionDB.getProductNumber() != null) {
			statement.bindString(10, lOptionDB.getProductNumber());
		}
		statement.execute();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * The notification's details are stored as raw text. Whether they are valid JSON only matters
	 * later, when fetchAllNotifications parses them.
	 */
	public void insertNotification(PushNotification pushNotification) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO notifications VALUES (NULL, ?,?,?,?,?,?,?,?,?,?,?);"; 
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		statement.clearBindings();
		if (pushNotification.getId() != null) {
			statement.bindString(1, pushNotification.getId());
		}
		if (pushNotification.getUserId() != null) {
			statement.bindString(2, pushNotification.getUserId());
		}
		if (pushNotification.getMessage() != null) {
			statement.bindString(3, pushNotification.getMessage());
		}
		if (pushNotification.getOrderCode() != null) {
			statement.bindString(4, pushNotification.getOrderCode());
		}
		if (pushNotification.getRead() != null) {
			statement.bindString(5, pushNotification.getRead());
		}
		if (pushNotification.getData() != null) {
			statement.bindString(6, pushNotification.getData());
		}
		if (pushNotification.getDateTime() != null) {
			statement.bindString(7, pushNotification.getDateTime());
		}
		if (pushNotification.getType() != null) {
			statement.bindString(8, pushNotification.getType());
		}
		if (pushNotification.getLocationId() != null) {
			statement.bindString(9, pushNotification.getLocationId());
		}
		if (pushNotification.getTimeAgo() != null) {
			statement.bindString(10, pushNotification.getTimeAgo());
		}
		if (pushNotification.getDetails() != null) {
			statement.bindString(11, pushNotification.getDetails());
		}
		statement.execute();
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Uses ContentValues, so a failed insert makes db.insert return -1 and log the error rather
	 * than throw. A null server_id means the row is not stored. A null payment flag is written as
	 * "No"; for example a null credit-card flag is later read back by fetchLocationAreas as "No".
	 */
	public void insertLocationArea(LocationArea locationArea) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("server_id", locationArea.getLocationAreaId());
		values.put("adminId", locationArea.getAdminId());
		values.put("areaId", locationArea.getAreaId());
		values.put("locationId", locationArea.getLocationId());
		values.put("status", locationArea.getStatus());
		values.put("departmentPaymentMethodAllowed", locationArea.getDepartmentPaymentAllowed() != null? locationArea.getDepartmentPaymentAllowed() : "No");
		values.put("creditCardPaymentMethodAllowed", locationArea.getCreditCardPaymentAllowed() != null? locationArea.getCreditCardPaymentAllowed() : "No");
		
		db.insert("locationarea", null, values);

	}

	/**
	 * All categories are written in one transaction with one compiled statement. The areaId
	 * argument is bound to area_id for every category, whatever area the category object holds.
	 * With a null areaId, area_id stays NULL and fetchCategories can never find those rows.
	 */
	public void insertCategory(List<Category> category, String areaId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO categories VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < category.size(); i++) {
			statement.clearBindings();
			Category lCateogry = category.get(i);
			if (lCateogry.getId() != null) {
				statement.bindString(1, lCateogry.getId());
			}
			if (lCateogry.getName() != null) {
				statement.bindString(2, lCateogry.getName());
			}
			if (lCateogry.getCoverImageURL() != null) {
				statement.bindString(3, lCateogry.getCoverImageURL());
			}
			if (lCateogry.getProductCount() != null) {
				statement.bindString(4, lCateogry.getProductCount());
			}
			if (lCateogry.getSeqNo() != null) {
				statement.bindString(5, lCateogry.getSeqNo());
			}
			if (areaId != null) {
				statement.bindString(6, areaId);
			}
			if (lCateogry.getCategoryLocationId() != null) {
				statement.bindString(7, lCateogry.getCategoryLocationId());
			}
			if (lCateogry.getAreaStatus() != null) {
				statement.bindString(8, lCateogry.getAreaStatus());
			}	
			if (lCateogry.getLocationAreaStatus() != null) {
				statement.bindString(9, lCateogry.getLocationAreaStatus());
			}
			// A category without an image URL leaves the column unbound, so it is stored as NULL.
			if (lCateogry.getImageURL() != null) {
				statement.bindString(10, lCateogry.getImageURL());
			}
			// The five flags are always bound, defaulting to "No", so category reads do not turn
			// these columns into the text "null".
			statement.bindString(11, lCateogry.getIsBreakfast() != null? lCateogry.getIsBreakfast() : "No");
			statement.bindString(12, lCateogry.getIsLunch() != null? lCateogry.getIsLunch() : "No");
			statement.bindString(13, lCateogry.getIsTakeAway() != null? lCateogry.getIsTakeAway() : "No");
			statement.bindString(14, lCateogry.getDepartmentPaymentAllowed() != null? lCateogry.getDepartmentPaymentAllowed() : "No");
			statement.bindString(15, lCateogry.getCreditCardPaymentAllowed() != null? lCateogry.getCreditCardPaymentAllowed() : "No");
			
			// Each category's shift list is written under the shared areaId, and
			// insertCategoryShifts deletes that area's shifts before writing. After the loop only
			// the last non-empty list is left. For example, category A with shifts [s1, s2] and
			// then B with [s3] leaves just s3 for the area.
			if (lCateogry.getCategoryShiftTypes() != null)
                            insertCategoryShifts(areaId, lCateogry.getCategoryShiftTypes());
			// The category row is executed after its shifts. Both writes fall inside this method's
			// transaction, so both are committed together at endTransaction.
			statement.execute();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}




    /**
     * Replaces all shift rows of one area with the given list. A null area id, or a null or empty
     * list, changes nothing, so an empty list does not clear the old shifts. The area id is always
     * bound; unbound shift fields become NULL.
     */
    public void insertCategoryShifts(String mAreaId, List<CategoryShiftType> categoryshifts) {
        if (mAreaId != null) {
            if (categoryshifts != null && categoryshifts.size() > 0) {
                SQLiteDatabase db = this.getWritableDatabase();
                //delete all records with same area id
                db.delete("category_shift", "area_id=?", new String[]{mAreaId});

                // The delete above runs before this transaction begins. When called alone, the
                // delete commits on its own; when called from insertCategory, insertProducts or
                // updateCategory, an outer transaction is already open and this begin nests inside
                // it.
                String sql = "INSERT INTO category_shift VALUES (NULL, ?,?,?,?);";
                SQLiteStatement statement = db.compileStatement(sql);
                db.beginTransaction();
                for (int i = 0; i < categoryshifts.size(); i++) {
                    statement.clearBindings();
                    CategoryShiftType categoryShiftType = categoryshifts.get(i);
                    statement.bindString(1, mAreaId);
                    if (categoryShiftType.getShiftType() != null)
                        statement.bindString(2, categoryShiftType.getShiftType());
                    if (categoryShiftType.getShiftOpen() != null)
                        statement.bindString(3, categoryShiftType.getShiftOpen());
                    if (categoryShiftType.getShiftClose() != null)
                        statement.bindString(4, categoryShiftType.getShiftClose());
                    statement.execute();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }


    /**
     * Writes all products in one transaction using the 34 positional slots of the products table.
     * Existing server_ids are replaced, so a product's favourite flag and selected options are
     * overwritten by whatever the product object carries.
     */
    public void insertProducts(List<Product> productList) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO products VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        for (int i = 0; i < productList.size(); i++) {
            statement.clearBindings();
            Product product = productList.get(i);
            if (product.getId() != null)
                statement.bindString(1, product.getId());
            if (product.getName() != null)
                statement.bindString(2, product.getName());
            if (product.getImageURL() != null)
                statement.bindString(3, product.getImageURL());
            if (product.getDescription() != null)
                statement.bindString(4, product.getDescription());
            if (product.getProductTag() != null)
                statement.bindString(5, product.getProductTag());
            if (product.getPrice() != null)
                statement.bindString(6, product.getPrice());
            if (product.getSelectedOptions() != null)
                statement.bindString(7, product.getSelectedOptions());
            if (product.getAreaId() != null)
                statement.bindString(8, product.getAreaId());
            if (product.getDeliveryDate() != null)
                statement.bindString(9, product.getDeliveryDate());
            if (product.getDeliveryTime() != null)
                statement.bindString(10, product.getDeliveryTime());
            if (product.getDeliveryDateString() != null)
                statement.bindString(11, product.getDeliveryDateString());
            if (product.getIsBranded() != null)
                statement.bindString(12, product.getIsBranded());
            if (product.getProductLable() != null)
                statement.bindString(13, product.getProductLable());
            if (product.getCategoryId() != null)
                statement.bindString(14, product.getCategoryId());
            if (product.getCategoryName() != null)
                statement.bindString(15, product.getCategoryName());
            if (product.getSeqNo() != null)
                statement.bindString(16, product.getSeqNo());
            if (product.getAreaName() != null)
                statement.bindString(17, product.getAreaName());
            if (product.getStock() != null)
                statement.bindString(18, product.getStock());
            if (product.getExpireDateString() != null)
                statement.bindString(19, product.getExpireDateString());
            if (product.getExpireDateOnly() != null)
                statement.bindString(20, product.getExpireDateOnly());
            if (product.getExpireTimeOnly() != null)
                statement.bindString(21, product.getExpireTimeOnly());
            // Booleans are stored as the text "1" or "0". The fetch methods read them back with
            // endsWith("1"), and fetchFavorites matches proIsFavourite = '1'.
            statement.bindString(22, product.isFavorite() ? "1" : "0");
            statement.bindString(23, product.isExpired() ? "1" : "0");
            if (product.getVatPercentage() != null)
                statement.bindString(24, product.getVatPercentage());
            if (product.getVatAmount() != null)
                statement.bindString(25, product.getVatAmount());
            statement.bindString(26, product.isDeliverable() ? "1" : "0");
            if (product.getMaxProductsPerDay() != null)
                statement.bindString(27, product.getMaxProductsPerDay());
            if (product.getFreezedProductsPerDay() != null)
                statement.bindString(28, product.getFreezedProductsPerDay());
            if (product.getUserPrice() != null)
                statement.bindString(29, product.getUserPrice());
            // The category-type and payment flags are always bound, defaulting to "No", so these
            // columns are never NULL after this insert.
            statement.bindString(30, product.getIsBreakfastCategoryType() != null ? product.getIsBreakfastCategoryType() : "No");
            statement.bindString(31, product.getIsLunchCategoryType() != null ? product.getIsLunchCategoryType() : "No");
            statement.bindString(32, product.getIsTakeAwayCategoryType() != null ? product.getIsTakeAwayCategoryType() : "No");
            statement.bindString(33, product.getDepartmentPaymentAllowed() != null ? product.getDepartmentPaymentAllowed() : "No");
            statement.bindString(34, product.getCreditCardPaymentAllowed() != null ? product.getCreditCardPaymentAllowed() : "No");
            // Product shift lists go through the same per-area replacement as in insertCategory.
            // Products of the same area overwrite each other's shifts, and the last product with a
            // non-empty list decides what remains for that area.
            if (product.getProductCategoryShifts() != null)
                insertCategoryShifts(product.getAreaId(), product.getProductCategoryShifts());


            statement.execute();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Adds every timing in one transaction with no prior delete. With no UNIQUE constraint, a
     * second call with the same list doubles the rows. A null delay or timings id fails a NOT NULL
     * constraint and execute throws.
     */
    public void insertPickUpTimes(List<PickUpTime> pickUpTimeses) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO pickuptime_timings VALUES (NULL, ?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        for (int i = 0; i < pickUpTimeses.size(); i++) {
            statement.clearBindings();
            PickUpTime pickUptimes = pickUpTimeses.get(i);
            if (pickUptimes.getDelay() != null)
                statement.bindString(1, pickUptimes.getDelay());
            if (pickUptimes.getPickupTimingsId() != null)
                statement.bindString(2, pickUptimes.getPickupTimingsId());
            if (pickUptimes.getPickUpTimeId() != null)
                statement.bindString(3, pickUptimes.getPickUpTimeId());
            if (pickUptimes.getOpeningTime() != null)
                statement.bindString(4, pickUptimes.getOpeningTime());
            if (pickUptimes.getCloseTime() != null)
                statement.bindString(5, pickUptimes.getCloseTime());
            if (pickUptimes.getSlot() != null)
                statement.bindString(6, pickUptimes.getSlot());
            if (pickUptimes.getMaxOrder() != null)
                statement.bindString(7, pickUptimes.getMaxOrder());
            if (pickUptimes.getDays() != null)
                statement.bindString(8, pickUptimes.getDays());
            if (pickUptimes.getPickUpDateString() != null)
                statement.bindString(9, pickUptimes.getPickUpDateString());
            statement.execute();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each location is inserted on its own, with no enclosing transaction, so a failure leaves
     * earlier rows written. An entry with a null id makes insert return -1 and is skipped.
     * Optional columns left out here end up NULL, because REPLACE deletes the old row first.
     */
    public void insertLocations(List<Location> locations) {
        SQLiteDatabase db = this.getWritableDatabase();
        Location location;
        for (int i = 0; i < locations.size(); i++) {
            location = locations.get(i);
            ContentValues values = new ContentValues();
            values.put("server_id", location.getId());
            values.put("location", location.getLocation());
            values.put("city", location.getCity());
            values.put("country", location.getCountry());
            values.put("state", location.getState());
            values.put("full_address", location.getFullAddress());
            values.put("mobile", location.getMobile());
            values.put("postal_code", location.getPostalCode());
            values.put("street_name", location.getStreetName());
            values.put("distance", location.getDistance());
            if (location.getLongitude() != null)
                values.put("longitude", location.getLongitude());
            if (location.getLatitude() != null)
                values.put("latitude", location.getLatitude());
            if (location.getAltitude() != null)
                values.put("altitude", location.getAltitude());
            if (location.getStatus() != null)
                values.put("status", location.getStatus());
            db.insert("location", null, values);
        }
    }

    /**
     * Status is put only when non-null. Since the REPLACE rewrites the whole row, a null status
     * still leaves the column NULL rather than keeping the old value.
     */
    public void insertAreas(List<Area> areaList) {
        SQLiteDatabase db = this.getWritableDatabase();
        Area area;
        for (int i = 0; i < areaList.size(); i++) {
            area = areaList.get(i);
            ContentValues values = new ContentValues();
            values.put("server_id", area.getId());
            values.put("name", area.getName());
            if (area.getStatus() != null)
                values.put("status", area.getStatus());
            values.put("image", area.getImageURL());

            db.insert("area", null, values);
        }
    }

    /**
     * Documents are replaced by server_id, one insert per entry, with no transaction around the
     * loop.
     */
    public void insertDocs(List<Document> documents) {
        SQLiteDatabase db = this.getWritableDatabase();
        Document document;
        for (int i = 0; i < documents.size(); i++) {
            document = documents.get(i);
            ContentValues values = new ContentValues();
            values.put("server_id", document.getId());
            values.put("title", document.getTitle());
            values.put("content", document.getContent());
            db.insert("document", null, values);
        }
    }

    /**
     * Deleting first means at most one profile row remains after the insert. If the insert then
     * fails, for example on a null user id, the table is left empty and fetchUserInfo returns
     * null.
     */
    public void insertUserInfo(Profile user) {
        SQLiteDatabase db = this.getWritableDatabase();
        // First delete all records from User table
        db.delete("user_info", null, null);
        ContentValues values = new ContentValues();
        values.put("server_id", user.getUserId());
        values.put("locationId", user.getLocationId());
        values.put("salaryNumber", user.getSalaryNumber());
        values.put("userName", user.getUserName());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("mobile", user.getMobile());
        values.put("department", user.getDepartment());
        values.put("company", user.getCompany());
        values.put("postalCode", user.getPostalCode());
        values.put("password", user.getPassword());
        values.put("country", user.getCountry());
        values.put("state", user.getState());
        values.put("city", user.getCity());
        values.put("companyName", user.getCompanyName());
        values.put("fullAddress", user.getFullAddress());
        values.put("subscription", user.getSubscription());
        values.put("unreadNotificationCount", user.getUnreadNotificationCount());
        values.put("companyId", user.getCompanyId());
        db.insert("user_info", null, values);
    }

    /**
     * A null argument does nothing. Otherwise the ten automater columns are bound in CREATE order
     * and the row is replaced by server_id.
     */
    public void insertOrderAutomater(OrderAutomater orderAutomater) {
        if (orderAutomater != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO automater VALUES (NULL, ?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = db.compileStatement(sql);
            db.beginTransaction();
            statement.clearBindings();
            if (orderAutomater.getAutomaterId() != null)
                statement.bindString(1, orderAutomater.getAutomaterId());
            if (orderAutomater.getOrderId() != null)
                statement.bindString(2, orderAutomater.getOrderId());
            if (orderAutomater.getLocationId() != null)
                statement.bindString(3, orderAutomater.getLocationId());
            if (orderAutomater.getUserId() != null)
                statement.bindString(4, orderAutomater.getUserId());
            if (orderAutomater.getDeviceName() != null)
                statement.bindString(5, orderAutomater.getDeviceName());
            if (orderAutomater.getStatus() != null)
                statement.bindString(6, orderAutomater.getStatus());
            if (orderAutomater.getAddress() != null)
                statement.bindString(7, orderAutomater.getAddress());
            if (orderAutomater.getPaymentDate() != null)
                statement.bindString(8, orderAutomater.getPaymentDate());
            if (orderAutomater.getPrice() != null)
                statement.bindString(9, orderAutomater.getPrice());
            if (orderAutomater.getTitle() != null)
                statement.bindString(10, orderAutomater.getTitle());

            statement.execute();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * A null argument does nothing. The 24 charging fields fill the carcharger columns in CREATE
     * order; for example latitude is 14 and longitude 15, matching the table.
     */
    public void insertOrderCarCharging(OrderCarCharging orderCarCharger) {
        if (orderCarCharger != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO carcharger VALUES (NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = db.compileStatement(sql);
            db.beginTransaction();
            statement.clearBindings();
            if (orderCarCharger.getCarCHargingId() != null)
                statement.bindString(1, orderCarCharger.getCarCHargingId());
            if (orderCarCharger.getOrderId() != null)
                statement.bindString(2, orderCarCharger.getOrderId());
            if (orderCarCharger.getUserId() != null)
                statement.bindString(3, orderCarCharger.getUserId());
            if (orderCarCharger.getChargerName() != null)
                statement.bindString(4, orderCarCharger.getChargerName());
            if (orderCarCharger.getChargingStartTime() != null)
                statement.bindString(5, orderCarCharger.getChargingStartTime());
            if (orderCarCharger.getChargingEndTime() != null)
                statement.bindString(6, orderCarCharger.getChargingEndTime());
            if (orderCarCharger.getChargingDuration() != null)
                statement.bindString(7, orderCarCharger.getChargingDuration());
            if (orderCarCharger.getUsedKW() != null)
                statement.bindString(8, orderCarCharger.getUsedKW());
            if (orderCarCharger.getUnitPrice() != null)
                statement.bindString(9, orderCarCharger.getUnitPrice());
            if (orderCarCharger.getTotalPrice() != null)
                statement.bindString(10, orderCarCharger.getTotalPrice());
            if (orderCarCharger.getChargingHouse() != null)
                statement.bindString(11, orderCarCharger.getChargingHouse());
            if (orderCarCharger.getChargingStreet() != null)
                statement.bindString(12, orderCarCharger.getChargingStreet());
            if (orderCarCharger.getChargingPostCod() != null)
                statement.bindString(13, orderCarCharger.getChargingPostCod());
            if (orderCarCharger.getLatitude() != null)
                statement.bindString(14, orderCarCharger.getLatitude());
            if (orderCarCharger.getLongitude() != null)
                statement.bindString(15, orderCarCharger.getLongitude());
            if (orderCarCharger.getChargingCity() != null)
                statement.bindString(16, orderCarCharger.getChargingCity());
            if (orderCarCharger.getSocketCode() != null)
                statement.bindString(17, orderCarCharger.getSocketCode());
            if (orderCarCharger.getSocketNumber() != null)
                statement.bindString(18, orderCarCharger.getSocketNumber());
            if (orderCarCharger.getVoltage() != null)
                statement.bindString(19, orderCarCharger.getVoltage());
            if (orderCarCharger.getModel() != null)
                statement.bindString(20, orderCarCharger.getModel());
            if (orderCarCharger.getAddedDateTime() != null)
                statement.bindString(21, orderCarCharger.getAddedDateTime());
            if (orderCarCharger.getModifiedDateTime() != null)
                statement.bindString(22, orderCarCharger.getModifiedDateTime());
            if (orderCarCharger.getCurrent() != null)
                statement.bindString(23, orderCarCharger.getCurrent());
            if (orderCarCharger.getAmperage() != null)
                statement.bindString(24, orderCarCharger.getAmperage());
            statement.execute();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * The argument must be non-null. The row is keyed by the user subscription id, so writing the
     * same id again replaces the record.
     */
    public void insertOrderSubscription(OrderSubscription orderSubscription) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO user_subscription VALUES (NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        statement.clearBindings();
        if (orderSubscription.getUserSubscriptionId() != null)
            statement.bindString(1, orderSubscription.getUserSubscriptionId());
        if (orderSubscription.getOrderId() != null)
            statement.bindString(2, orderSubscription.getOrderId());
        if (orderSubscription.getSubscriptionId() != null)
            statement.bindString(3, orderSubscription.getSubscriptionId());
        if (orderSubscription.getUserId() != null)
            statement.bindString(4, orderSubscription.getUserId());
        if (orderSubscription.getStartDate() != null)
            statement.bindString(5, orderSubscription.getStartDate());
        if (orderSubscription.getEndDate() != null)
            statement.bindString(6, orderSubscription.getEndDate());
        if (orderSubscription.getTerminateDate() != null)
            statement.bindString(7, orderSubscription.getTerminateDate());
        if (orderSubscription.getBanFor() != null)
            statement.bindString(8, orderSubscription.getBanFor());
        if (orderSubscription.getLocationId() != null)
            statement.bindString(9, orderSubscription.getLocationId());
        if (orderSubscription.getLocation() != null)
            statement.bindString(10, orderSubscription.getLocation());
        if (orderSubscription.getSubscription() != null)
            statement.bindString(11, orderSubscription.getSubscription());
        if (orderSubscription.getPrice() != null)
            statement.bindString(12, orderSubscription.getPrice());
        if (orderSubscription.getStatus() != null)
            statement.bindString(13, orderSubscription.getStatus());
        statement.execute();
        db.setTransactionSuccessful();
        db.endTransaction();
    }




    /**
     * Binds the order row first, then writes the type-specific child records, and only then
     * executes the order row. Each child insert opens its own transaction, which nests inside this
     * one, so everything is committed together when this method's endTransaction runs.
     */
    public void insertOrder(OrderHistory lOrderHistory) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO order_history values (NULL, " +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        statement.clearBindings();

        if (lOrderHistory.getOrderId() != null)
            statement.bindString(1, lOrderHistory.getOrderId());
        if (lOrderHistory.getLocationId() != null)
            statement.bindString(2, lOrderHistory.getLocationId());
        if (lOrderHistory.getUserId() != null)
            statement.bindString(3, lOrderHistory.getUserId());
        if (lOrderHistory.getOrderDate() != null)
            statement.bindString(4, lOrderHistory.getOrderDate());
        if (lOrderHistory.getOrderDate2() != null)
            statement.bindString(5, lOrderHistory.getOrderDate2());
        if (lOrderHistory.getTotalAmount() != null)
            statement.bindString(6, lOrderHistory.getTotalAmount());
        if (lOrderHistory.getComment() != null)
            statement.bindString(7, lOrderHistory.getComment());
        if (lOrderHistory.getCustomerMeetingFalg() != null)
            statement.bindString(8, lOrderHistory.getCustomerMeetingFalg());
        if (lOrderHistory.getPaymentMethod() != null)
            statement.bindString(9, lOrderHistory.getPaymentMethod());
        if (lOrderHistory.getTransactionId() != null)
            statement.bindString(10, lOrderHistory.getTransactionId());
        if (lOrderHistory.getAreaId() != null)
            statement.bindString(11, lOrderHistory.getAreaId());
        if (lOrderHistory.getArea() != null)
            statement.bindString(12, lOrderHistory.getArea());
        if (lOrderHistory.getLocation() != null)
            statement.bindString(13, lOrderHistory.getLocation());
        if (lOrderHistory.getOrderCode() != null)
            statement.bindString(14, lOrderHistory.getOrderCode());
        if (lOrderHistory.getType() != null)
            statement.bindString(15, lOrderHistory.getType());
        if (lOrderHistory.getSubscriptionId() != null) {
            statement.bindString(16, lOrderHistory.getSubscriptionId());
        }
        if (lOrderHistory.getGatewayOrderCode() != null) {
            statement.bindString(17, lOrderHistory.getGatewayOrderCode());
        }
        if (lOrderHistory.getFee() != null)
            statement.bindString(18, lOrderHistory.getFee());
        if (lOrderHistory.getTimeAgo() != null)
            statement.bindString(19, lOrderHistory.getTimeAgo());
        if (lOrderHistory.getCurrentTime() != null)
            statement.bindString(20, lOrderHistory.getCurrentTime());
        if (lOrderHistory.getOrderModifiedDate() != null)
            statement.bindString(21, lOrderHistory.getOrderModifiedDate());

        if (lOrderHistory.getRoomName() != null)
            statement.bindString(22, lOrderHistory.getRoomName());

        if (lOrderHistory.getStartTime() != null) {
            statement.bindString(23, lOrderHistory.getStartTime());
        }
        if (lOrderHistory.getEndTime() != null) {
            statement.bindString(24, lOrderHistory.getEndTime());
        }
        if (lOrderHistory.getNoOfAttendie() != null)
            statement.bindString(25, lOrderHistory.getNoOfAttendie());
        if (lOrderHistory.getSeatingType() != null)
            statement.bindString(26, lOrderHistory.getSeatingType());
        if (lOrderHistory.getCostCenter() != null)
            statement.bindString(27, lOrderHistory.getCostCenter());

        // getType() is dereferenced with no null check, so every order passed in must carry a
        // type. For example, type "product" with items A (status "New") and B (status "delete")
        // writes A to orderproducts and removes B's row by its server_id.
        if (lOrderHistory.getType().equalsIgnoreCase("Product")) {
            if (lOrderHistory.getOrderedProducts() != null && lOrderHistory.getOrderedProducts().size() > 0) {
                for (int j = 0; j < lOrderHistory.getOrderedProducts().size(); j++) {

                    // getOrderStatus() must be non-null for each item. A status of "Delete" in any
                    // letter case routes the item to deleteRecord instead of insertOrderProduct.
                    if (!lOrderHistory.getOrderedProducts().get(j).getOrderStatus().equalsIgnoreCase("Delete")) {
                        insertOrderProduct(lOrderHistory.getOrderedProducts().get(j));
                    } else {
                        deleteRecord("orderproducts", lOrderHistory.getOrderedProducts().get(j).getOrderProductId());
                    }
                }
            }
        } else if (lOrderHistory.getType().equalsIgnoreCase("Automat")) {
            // An "Automat" order writes its automater record. insertOrderAutomater ignores a null
            // record, so the order row is still written.
            insertOrderAutomater(lOrderHistory.getOrderAutomater());
        } else {
            // For any other type, an attached subscription is written whatever the type is. A
            // car-charging record is written only for type "Ladestander" when no subscription is
            // attached; other types write just the order row.
            if (lOrderHistory.getOrderSubscription() != null) {
                insertOrderSubscription(lOrderHistory.getOrderSubscription());
            } else if (lOrderHistory.getType().equalsIgnoreCase("Ladestander")) {
                insertOrderCarCharging(lOrderHistory.getOrderCarCharging());
            }
        }
        // Executing the order row last still puts it in the same transaction as its children, so
        // readers see the order and its children committed together.
        statement.execute();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Writes one order item in CREATE order. The row is replaced by server_id, so an edited item
     * sent again overwrites its earlier row instead of adding one.
     */
    public void insertOrderProduct(OrderedProduct lOrderProduct) {

        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO orderproducts values (NULL, " +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        statement.clearBindings();

        if (lOrderProduct.getOrderProductId() != null)
            statement.bindString(1, lOrderProduct.getOrderProductId());
        if (lOrderProduct.getOrderId() != null)
            statement.bindString(2, lOrderProduct.getOrderId());
        if (lOrderProduct.getLocationId() != null)
            statement.bindString(3, lOrderProduct.getLocationId());
        if (lOrderProduct.getSelectedOptions() != null)
            statement.bindString(4, lOrderProduct.getSelectedOptions());
        if (lOrderProduct.getQuantity() != null)
            statement.bindString(5, lOrderProduct.getQuantity());
        if (lOrderProduct.getOrderStatus() != null)
            statement.bindString(6, lOrderProduct.getOrderStatus());
        if (lOrderProduct.getProductId() != null)
            statement.bindString(7, lOrderProduct.getProductId());
        if (lOrderProduct.getUserId() != null)
            statement.bindString(8, lOrderProduct.getUserId());
        if (lOrderProduct.getDeliveryTime() != null)
            statement.bindString(9, lOrderProduct.getDeliveryTime());
        if (lOrderProduct.getOrderPrice() != null)
            statement.bindString(10, lOrderProduct.getOrderPrice());
        if (lOrderProduct.getTotal() != null)
            statement.bindString(11, lOrderProduct.getTotal());
        if (lOrderProduct.getVatPercentage() != null)
            statement.bindString(12, lOrderProduct.getVatPercentage());
        if (lOrderProduct.getVatAmount() != null)
            statement.bindString(13, lOrderProduct.getVatAmount());
        if (lOrderProduct.getName() != null)
            statement.bindString(14, lOrderProduct.getName());
        if (lOrderProduct.getSelectedOptionsNames() != null)
            statement.bindString(15, lOrderProduct.getSelectedOptionsNames());
        if (lOrderProduct.getSelectedOptionsPrices() != null)
            statement.bindString(16, lOrderProduct.getSelectedOptionsPrices());
        if (lOrderProduct.getDescriptipon() != null)
            statement.bindString(17, lOrderProduct.getDescriptipon());
        if (lOrderProduct.getTag() != null)
            statement.bindString(18, lOrderProduct.getTag());
        if (lOrderProduct.getProductBranding() != null)
            statement.bindString(19, lOrderProduct.getProductBranding());
        if (lOrderProduct.getProductLabelling() != null)
            statement.bindString(20, lOrderProduct.getProductLabelling());
        if (lOrderProduct.getCategoryName() != null)
            statement.bindString(21, lOrderProduct.getCategoryName());
        if (lOrderProduct.getCategoryId() != null)
            statement.bindString(22, lOrderProduct.getCategoryId());

        if (lOrderProduct.getDeliveryTime2() != null) {
            statement.bindString(23, lOrderProduct.getDeliveryTime2());
        }

        if (lOrderProduct.getStartDate() != null) {
            statement.bindString(24, lOrderProduct.getStartDate());
        }

        if (lOrderProduct.getEndDate() != null) {
            statement.bindString(25, lOrderProduct.getEndDate());
        }
        if (lOrderProduct.getMaxProductsPerDay() != null) {
            statement.bindString(26, lOrderProduct.getMaxProductsPerDay());
        }
        if (lOrderProduct.getFreezedProductsPerDay() != null) {
            statement.bindString(27, lOrderProduct.getFreezedProductsPerDay());
        }
        if (lOrderProduct.getUserPrice() != null)
            statement.bindString(28, lOrderProduct.getUserPrice());
        // ShiftType check
        if (lOrderProduct.getDtShiftOpeningTime() != null)
            statement.bindString(29, lOrderProduct.getDtShiftOpeningTime());
        // The shift opening and closing times fill the last two slots, 29 and 30, matching
        // dtShiftOpeningTime and dtShiftCloseTime at the end of the orderproducts columns.
        if (lOrderProduct.getDtShiftCloseTime() != null)
            statement.bindString(30, lOrderProduct.getDtShiftCloseTime());

        statement.execute();
        db.setTransactionSuccessful();
        db.endTransaction();

    }


    /**
     * Writes every subscription in one transaction with positional binds 1 to 15. Rows are
     * replaced by server_id; subscriptions missing from the list keep their old rows.
     */
    public void insertSubscriptions(List<Subscription> lSubscriptionList) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO subscriptions"
                + " values (NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();

        for (int i = 0; i < lSubscriptionList.size(); i++) {
            Subscription lSubscription = lSubscriptionList.get(i);
            statement.clearBindings();

            if (lSubscription.getId() != null)
                statement.bindString(1, lSubscription.getId());
            if (lSubscription.getName() != null)
                statement.bindString(2, lSubscription.getName());
            if (lSubscription.getPrice() != null)
                statement.bindString(3, lSubscription.getPrice());
            if (lSubscription.getContent() != null)
                statement.bindString(4, lSubscription.getContent());
            if (lSubscription.getBanDays() != null)
                statement.bindString(5, lSubscription.getBanDays());
            if (lSubscription.getStatus() != null)
                statement.bindString(6, lSubscription.getStatus());
            if (lSubscription.getMonth() != null)
                statement.bindString(7, lSubscription.getMonth());
            if (lSubscription.getSubscriptionsModifiedDate() != null)
                statement.bindString(8, lSubscription.getSubscriptionsModifiedDate());
            if (lSubscription.getLocationId() != null)
                statement.bindString(9, lSubscription.getLocationId());
            if (lSubscription.getSubscription() != null)
                statement.bindString(10, lSubscription.getSubscription());
            if (lSubscription.getLocation() != null)
                statement.bindString(11, lSubscription.getLocation());
            if (lSubscription.getUserSubscribedStatus() != null)
                statement.bindString(12, lSubscription.getUserSubscribedStatus());
            if (lSubscription.getUserSubscribedStatus1() != null)
                statement.bindString(13, lSubscription.getUserSubscribedStatus1());
            if (lSubscription.getStartDate() != null)
                statement.bindString(14, lSubscription.getStartDate());
            if (lSubscription.getEndDate() != null)
                statement.bindString(15, lSubscription.getEndDate());

            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Each firm is inserted and replaced by server_id on its own, with no transaction around the
     * loop and no delete beforehand.
     */
    public void insertFirms(List<Company> mFirms) {
        SQLiteDatabase db = this.getWritableDatabase();
        Company firm;
        for (int i = 0; i < mFirms.size(); i++) {
            firm = mFirms.get(i);
            ContentValues values = new ContentValues();
            values.put("server_id", firm.getId());
            values.put("name", firm.getName());
            values.put("status", firm.getStatus());
            values.put("modified_date", firm.getModifiedDate());
            db.insert("company", null, values);
        }

    }

    /**
     * Empties rg_fields before writing, so the table mirrors exactly the list passed in. The two
     * booleans are stored as the text "true" or "false" through string concatenation, which is
     * what fetchAllFields compares against.
     */
    public void insertFields(List<Field> mFirms) {
        SQLiteDatabase db = this.getWritableDatabase();
        Field field;
        db.delete("rg_fields", null, null);
        for (int i = 0; i < mFirms.size(); i++) {
            field = mFirms.get(i);
            ContentValues values = new ContentValues();
            values.put("name", field.getName());
            values.put("place_holder", field.getPlaceHolder());
            values.put("is_visible", field.isVisible() + "");
            values.put("is_mandatory", field.isMandatory() + "");
            db.insert("rg_fields", null, values);

        }

    }

    /**
     * A null or empty list does nothing. Bookings are replaced by roomAppointmentId, and all are
     * written in one transaction.
     */
    public void insertMeetingRoomBookingHistory(List<MeetingRoomBookingHistory> lBookingHistorynList) {

        if (lBookingHistorynList != null && lBookingHistorynList.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "INSERT INTO meeting_room_booking_history"
                    + " values (NULL, ?,?,?,?,?,?,?,?,?,?,?,?);";
            SQLiteStatement statement = db.compileStatement(sql);
            db.beginTransaction();
            for (int i = 0; i < lBookingHistorynList.size(); i++) {
                MeetingRoomBookingHistory lBookingHistory = lBookingHistorynList.get(i);
                statement.clearBindings();
                if (lBookingHistory.getLocationId() != null)
                    statement.bindString(1, lBookingHistory.getLocationId());
                if (lBookingHistory.getRoomAppointmentId() != null)
                    statement.bindString(2, lBookingHistory.getRoomAppointmentId());
                if (lBookingHistory.getAttendeeId() != null)
                    statement.bindString(3, lBookingHistory.getAttendeeId());
                if (lBookingHistory.getRoomId() != null)
                    statement.bindString(4, lBookingHistory.getRoomId());
                if (lBookingHistory.getName() != null)
                    statement.bindString(5, lBookingHistory.getName());
                if (lBookingHistory.getSubject() != null)
                    statement.bindString(6, lBookingHistory.getSubject());
                if (lBookingHistory.getStart() != null) {
                    statement.bindString(7, lBookingHistory.getStart());
                }

                if (lBookingHistory.getEnd() != null) {
                    statement.bindString(8, lBookingHistory.getEnd());
                }

                if (lBookingHistory.getCreatedDate() != null) {
                    statement.bindString(9, lBookingHistory.getCreatedDate());
                }

                if (lBookingHistory.getJoinDate() != null)
                    statement.bindString(10, lBookingHistory.getJoinDate());
                if (lBookingHistory.getMeetingDuration() != null)
                    statement.bindString(11, lBookingHistory.getMeetingDuration());
                if (lBookingHistory.getOwnerId() != null)
                    statement.bindString(12, lBookingHistory.getOwnerId());
                statement.execute();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Despite its name, this calls insert and relies on ON CONFLICT REPLACE: the existing row with
     * this server_id is deleted and a new one is written. Any column not put, such as
     * catLocationId when its value is null, ends up NULL rather than keeping its old value, and
     * _id changes.
     */
    public void updateCategory(Category lCateogry, String areaId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("server_id", lCateogry.getId());
        values.put("catName", lCateogry.getName());
        values.put("catCoverImageURL", lCateogry.getCoverImageURL());
        values.put("catImageURL", lCateogry.getImageURL());
        values.put("catProductCount", lCateogry.getProductCount());
        values.put("area_id", areaId);
        values.put("seqNo", lCateogry.getSeqNo());
        if (lCateogry.getCategoryLocationId() != null)
            values.put("catLocationId", lCateogry.getCategoryLocationId());
        if (lCateogry.getAreaStatus() != null)
            values.put("areaStatus", lCateogry.getAreaStatus());
        if (lCateogry.getLocationAreaStatus() != null)
            values.put("catLocationAreaStatus", lCateogry.getLocationAreaStatus());

        values.put("is_breakfast", lCateogry.getIsBreakfast() != null ? lCateogry.getIsBreakfast() : "No");
        values.put("is_lunch", lCateogry.getIsLunch() != null ? lCateogry.getIsLunch() : "No");
        values.put("is_take_away", lCateogry.getIsTakeAway() != null ? lCateogry.getIsTakeAway() : "No");
        values.put("departmentPaymentMethod", lCateogry.getDepartmentPaymentAllowed() != null ? lCateogry.getDepartmentPaymentAllowed() : "No");
        values.put("creditCardPaymentMethod", lCateogry.getCreditCardPaymentAllowed() != null ? lCateogry.getCreditCardPaymentAllowed() : "No");

        // The category's shift list replaces the area's shift rows before the category row is
        // rewritten, under the same rules as insertCategoryShifts.
        if (lCateogry.getCategoryShiftTypes() != null) {
            insertCategoryShifts(areaId, lCateogry.getCategoryShiftTypes());
        }

        db.insert("categories", null, values);
    }

    /**
     * With a non-empty list the payment table is replaced wholesale: all rows are deleted, then
     * each non-null entry is inserted. A null or empty list leaves the stored methods untouched.
     */
    public void updatePaymentMethodInsert(List<PaymentMethod> paymentMethodList) {
        SQLiteDatabase db = this.getWritableDatabase();

        PaymentMethod paymentMethod;
        if (paymentMethodList != null && paymentMethodList.size() > 0) {
            db.delete("payment", null, null);

            for (int i = 0; i < paymentMethodList.size(); i++) {
                paymentMethod = paymentMethodList.get(i);
                if (paymentMethod != null) {
                    ContentValues values = new ContentValues();
                    values.put("server_id", paymentMethod.getId());
                    values.put("title", paymentMethod.getTitle());
                    values.put("merchantId", paymentMethod.getMerchantId());
                    values.put("secretKey", paymentMethod.getSecretKey());
                    db.insert("payment", null, values);
                }
            }
        }

    }

    /**
     * The cursor only confirms that the option exists; the update itself matches by server_id,
     * which is unique, so at most one row changes. getReadableDatabase normally returns the same
     * connection as getWritableDatabase.
     */
    public void updateOptionData(String ID, String updatedPrice, String stringUpdatedOptionName, String updatedStatus) {

        SQLiteDatabase db1 = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();


        // Select All Query
        String selectQuery = "SELECT  * FROM options WHERE server_id = ?";

        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(ID)});
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                if (updatedPrice != null)
                    values.put("optionDbPrice", updatedPrice);
                if (stringUpdatedOptionName != null)
                    values.put("optionsDbName", stringUpdatedOptionName);
                // Status is written even when null. A NULL optionDbStatus makes the product
                // fetches treat the option as inactive and drop it; for example, passing a null
                // status hides the option on every product that links to it.
                values.put("optionDbStatus", updatedStatus);
                db.update("options", values, "server_id=? ", new String[]{ID});

            } while (c.moveToNext());
            c.close();
        }
    }

    /**
     * (productId, optionId) is unique in productoptions, so the loop runs at most once and the
     * update touches at most that one link.
     */
    public void updateProductOptionStatus(String recieverProductId, String updatedOptionId, String updatedStatus) {
        // Select All Query
        SQLiteDatabase db1 = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM productoptions WHERE " +
                "productId = ? AND optionId = ?";

        Cursor c = db1.rawQuery(selectQuery, new String[]{
                String.valueOf(recieverProductId), String.valueOf(updatedOptionId)
        });
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                if (updatedStatus != null)
                    values.put("status", updatedStatus);
                db.update("productoptions", values, "productId=? AND optionId=?", new String[]{
                        recieverProductId, updatedOptionId
                });

            } while (c.moveToNext());
            c.close();
        }
    }

    /**
     * This is a partial update: only non-null stock, category name, area id and frozen count
     * change. Every other column, including the favourite flag, keeps its stored value, unlike
     * updateCategory, which rewrites the whole row.
     */
    public void updateProduct(Product lProduct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (lProduct.getStock() != null)
            values.put("proStock", lProduct.getStock());
        if (lProduct.getCategoryName() != null)
            values.put("proCategoryName", lProduct.getCategoryName());
        if (lProduct.getAreaId() != null)
            values.put("proAreaID", lProduct.getAreaId());

        if (lProduct.getFreezedProductsPerDay() != null)
            values.put("proFreezedProductsPerDay", lProduct.getFreezedProductsPerDay());

        db.update("products", values, "server_id=?", new String[]{lProduct.getId()});

    }

    /**
     * Updates only stock, price and name when given, keeping the favourite and option columns as
     * they are.
     */
    public void updateProductFromFavorite(Product lProduct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (lProduct.getStock() != null) {
            values.put("proStock", lProduct.getStock());
        }
        if (lProduct.getPrice() != null) {
            values.put("proPrice", lProduct.getPrice());
        }
        if (lProduct.getName() != null) {
            values.put("proName", lProduct.getName());
        }
        db.update("products", values, "server_id=?", new String[]{lProduct.getId()});

    }

    /**
     * A null location id returns an empty list without querying. The payment flags are read as ""
     * plus the column value, so a NULL column becomes the text "null" rather than a Java null.
     */
    public List<LocationArea> fetchLocationAreas(String lLocationId) {
        List<LocationArea> lLocationAreaList = new ArrayList<>();

        if (lLocationId != null) {
            SQLiteDatabase db1 = this.getReadableDatabase();
            // Select All Query
            String selectQuery = "SELECT  * FROM locationarea" +
                    " WHERE locationId = ?";
            Cursor c = db1.rawQuery(selectQuery, new String[]{lLocationId});
            if (c.moveToFirst()) {
                do {
                    LocationArea lLocationArea = new LocationArea();
                    lLocationArea.setLocationAreaId(c.getString(c.getColumnIndex("server_id")));
                    lLocationArea.setAdminId(c.getString(c.getColumnIndex("adminId")));
                    lLocationArea.setAreaId(c.getString(c.getColumnIndex("areaId")));
                    lLocationArea.setLocationId(c.getString(c.getColumnIndex("locationId")));
                    lLocationArea.setStatus(c.getString(c.getColumnIndex
                            ("status")));
                    lLocationArea.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex
                            ("departmentPaymentMethodAllowed")));
                    lLocationArea.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex
                            ("creditCardPaymentMethodAllowed")));
                    lLocationAreaList.add(lLocationArea);
                } while (c.moveToNext());
            }
            c.close();
        }

        return lLocationAreaList;
    }

	/**
	 * Reads categories, category shifts, products, favourites, pickup times and
	 * push notifications out of the local database.
	 */


    public List<Category> fetchCategories(String areaID) {

        // String.valueOf turns a null areaID into the text "null", so the query then matches only
        // rows whose area_id is literally "null"; rows stored with SQL NULL are never returned.
        // There is no ORDER BY, so categories come back in table order.
        List<Category> lCategories = new ArrayList<>();

        String selectQuery = "SELECT  * FROM categories WHERE area_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaID)});

        if (c.moveToFirst()) {
            do {
                Category object = new Category();
                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setName(c.getString(c.getColumnIndex("catName")));
                object.setCoverImageURL(c.getString(c.getColumnIndex("catCoverImageURL")));
                object.setImageURL(c.getString(c.getColumnIndex("catImageURL")));
                object.setProductCount(c.getString(c.getColumnIndex("catProductCount")));
                object.setSeqNo(c.getString(c.getColumnIndex("seqNo")));
                // Prefixing "" guarantees a non-null string: a NULL flag becomes "null", which
                // differs from both "Yes" and "No".
                object.setIsBreakfast("" + c.getString(c.getColumnIndex("is_breakfast")));
                object.setIsLunch("" + c.getString(c.getColumnIndex("is_lunch")));
                object.setIsTakeAway("" + c.getString(c.getColumnIndex("is_take_away")));
                // The area id is passed to fetchCategoryShifts, which compares it with
                // category_shift.area_id. This adds one query per category row.
                object.setCategoryShiftTypes(fetchCategoryShifts(areaID));
                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("departmentPaymentMethod")));
                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("creditCardPaymentMethod")));
                lCategories.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lCategories;
    }

    /**
     * A null area id returns an empty list without querying. Rows come back in table order, which
     * is the order insertCategoryShifts wrote them after its delete.
     */
    public List<CategoryShiftType> fetchCategoryShifts(String areaId) {
        List<CategoryShiftType> lCategoryShifts = new ArrayList<>();
        if (areaId != null) {
            String selectQuery = "SELECT  * FROM category_shift WHERE area_id = ?";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor c = db.rawQuery(selectQuery, new String[]{areaId});

            if (c.moveToFirst()) {
                do {
                    CategoryShiftType object = new CategoryShiftType();
                    object.setShiftType(c.getString(c.getColumnIndex("shift")));
                    object.setShiftOpen(c.getString(c.getColumnIndex("shift_open")));
                    object.setShiftClose(c.getString(c.getColumnIndex("shift_close")));

                    lCategoryShifts.add(object);

                } while (c.moveToNext());
            }
            c.close();
        }
        return lCategoryShifts;
    }

    /**
     * Each product row triggers further queries: one for shifts, one for option links, and one per
     * link for the option. For example, 10 products with 3 links each cost 1 + 10 × (1 + 1 + 3) =
     * 51 queries.
     */
    public List<Product> fetchProducts(String categoryID) {

        List<Product> lProducts = new ArrayList<>();

        String selectQuery = "SELECT  * FROM products WHERE proCategoryID = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoryID)});

        if (c.moveToFirst()) {
            do {
                Product object = new Product();

                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setName(c.getString(c.getColumnIndex("proName")));
                object.setSeqNo(c.getString(c.getColumnIndex("proSeqNo")));
                object.setImageURL(c.getString(c.getColumnIndex("proImageURL")));
                object.setDescription(c.getString(c.getColumnIndex("proDescription")));
                object.setProductTag(c.getString(c.getColumnIndex("proTAG")));
                object.setPrice(c.getString(c.getColumnIndex("proPrice")));
                object.setSelectedOptions(c.getString(c.getColumnIndex("proSelectedOptions")));
                object.setAreaId(c.getString(c.getColumnIndex("proAreaID")));
                object.setDeliveryDate(c.getString(c.getColumnIndex("proDeliveryDate")));
                object.setDeliveryTime(c.getString(c.getColumnIndex("proDeliveryTime")));
                object.setDeliveryDateString(c.getString(c.getColumnIndex("proDeliveryDateString")));
                object.setIsBranded(c.getString(c.getColumnIndex("proIsBranded")));
                object.setProductLable(c.getString(c.getColumnIndex("proLabel")));
                object.setCategoryId(c.getString(c.getColumnIndex("proCategoryID")));
                object.setCategoryName(c.getString(c.getColumnIndex("proCategoryName")));
                object.setAreaName(c.getString(c.getColumnIndex("proAreaName")));
                object.setStock(c.getString(c.getColumnIndex("proStock")));
                object.setExpireDateString(c.getString(c.getColumnIndex("proExpireDateString")));
                object.setExpireDateOnly(c.getString(c.getColumnIndex("proExpireDateOnly")));
                object.setExpireTimeOnly(c.getString(c.getColumnIndex("proExpireTime")));
                object.setVatPercentage(c.getString(c.getColumnIndex("proVatPercentage")));
                object.setVatAmount(c.getString(c.getColumnIndex("proVatAmount")));
                object.setMaxProductsPerDay(c.getString(c.getColumnIndex("proMaxProductPerDay")));
                object.setFreezedProductsPerDay(c.getString(c.getColumnIndex("proFreezedProductsPerDay")));
                // The three flags below are stored as "1" or "0" by insertProducts.
                // setProductFavorite stores a Boolean as 1 or 0, which the text column keeps as
                // "1" or "0", so endsWith("1") reads both writers the same way.
                object.setUserPrice(c.getString(c.getColumnIndex("proUserPrice")));
                //IS_FAV
                if (c.getString(c.getColumnIndex("proIsFavourite")).endsWith("1")) {
                    object.setFavorite(true);
                } else {
                    object.setFavorite(false);
                }
                //IS_EXPIRED
                if (c.getString(c.getColumnIndex("proIsExpired")).endsWith("1")) {
                    object.setExpired(true);
                } else {
                    object.setExpired(false);
                }
                //IS_DELIVERABLE
                if (c.getString(c.getColumnIndex("proIsDeliverable")).endsWith("1")) {
                    object.setDeliverable(true);
                } else {
                    object.setDeliverable(false);
                }
                object.setIsBreakfastCategoryType("" + c.getString(c.getColumnIndex("proBreakfast")));
                object.setIsLunchCategoryType("" + c.getString(c.getColumnIndex("proLunch")));
                object.setIsTakeAwayCategoryType("" + c.getString(c.getColumnIndex("proTakeAway")));
                // The area id is passed on as the argument for fetchCategoryShifts, which
                // matches it against the area_id column of category_shift. Each product row runs
                // one more query here.
                object.setProductCategoryShifts(fetchCategoryShifts(object.getAreaId()));
                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("proDepartmentPaymentMethod")));
                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("proCreditCardPaymentMethod")));

                //PRODUCT OPTIONS LOGIC: only options active on both the option and the product link are kept
                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                // Only links that pass both status checks reach this list, so its size can be
                // smaller than productOptionDBs.
                List<ProductOption> productOptions = new ArrayList<>();
                for (int i = 0; i < productOptionDBs.size(); i++) {
                    ProductOptionDB productOptionDB = productOptionDBs.get(i);

                    ProductOption productOption = new ProductOption();
                    // fetchOptiondDB returns an empty OptionDB, not null, when the option row is
                    // missing. Its null status then sends the link into the inactive branch below,
                    // so a dangling link is silently dropped.
                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());

                    productOption.setId(optionDB.getId());
                    productOption.setName(optionDB.getName());
                    productOption.setPrice(optionDB.getPrice());

                    // The option's own status is checked first. If it is missing, "Inactive" or
                    // "Disable" (in any letter case), the link's status no longer matters.
                    if(optionDB.getStatus() == null || optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
                        // An inactive option is not added, so the setActive(false) call has no
                        // effect on the returned list.
                        productOption.setActive(false);
                    }else{
                        // Example: option status "Active" with link status "INACTIVE" is dropped;
                        // "Active" with "Enabled" is kept. Any link status other than "Disable" or
                        // "Inactive", in any letter case, counts as active.
                        if(productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")){
                            productOption.setActive(false);
                        }else{
                            productOption.setActive(true);
                            productOptions.add(productOption);
                        }
                    }
                }
                object.setProductOptions(productOptions);
                //END PRODUCT OPTIONS LOGIC

                lProducts.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lProducts;
    }

    /**
     * A null or empty area list returns an empty list. Any exception in the query or the row
     * mapping is caught, so the caller gets the products mapped before the failure, possibly none.
     */
    public List<Product> fetchFavorites(List<Area> areas) {
        List<Product> lProducts = new ArrayList<>();
        if(areas != null){
            try {
                if(areas.size() > 0){
                    // Builds one placeholder per area. For example, areas with ids 4, 7 and 9 give
                    // s = "?, ?, ?" and selectionArgs {"4", "7", "9"}; a single area gives "?".
                    // The ids are bound, never spliced into the SQL.
                    String s = "";
                    String[] selectionArgs = new String[areas.size()];
                    for(int i = 0; i < areas.size(); i++){
                        s += "?";
                        selectionArgs[i] = String.valueOf(areas.get(i).getId());
                        if(areas.size() > (i + 1)){
                            s+= ", ";
                        }
                    }
                    // proIsFavourite = '1' matches both the "1" written by insertProducts and the
                    // Boolean true written by setProductFavorite, which the text column stores as
                    // "1".
                    String selectQuery = "SELECT  * FROM products WHERE proIsFavourite = '1' AND proAreaID in ("+ s +")";

                    SQLiteDatabase db = this.getReadableDatabase();
                    if (db != null) {

                        Cursor c = db.rawQuery(selectQuery, selectionArgs);

                        if (c.moveToFirst()) {
                            do {
                                Product object = new Product();

                                object.setId(c.getString(c.getColumnIndex("server_id")));
                                object.setName(c.getString(c.getColumnIndex("proName")));
                                object.setSeqNo(c.getString(c.getColumnIndex("proSeqNo")));
                                object.setImageURL(c.getString(c.getColumnIndex("proImageURL")));
                                object.setDescription(c.getString(c.getColumnIndex("proDescription")));
                                object.setProductTag(c.getString(c.getColumnIndex("proTAG")));
                                object.setPrice(c.getString(c.getColumnIndex("proPrice")));
                                object.setSelectedOptions(c.getString(c.getColumnIndex("proSelectedOptions")));
                                object.setAreaId(c.getString(c.getColumnIndex("proAreaID")));
                                object.setDeliveryDate(c.getString(c.getColumnIndex("proDeliveryDate")));
                                object.setDeliveryTime(c.getString(c.getColumnIndex("proDeliveryTime")));
                                object.setDeliveryDateString(c.getString(c.getColumnIndex("proDeliveryDateString")));
                                object.setIsBranded(c.getString(c.getColumnIndex("proIsBranded")));
                                object.setProductLable(c.getString(c.getColumnIndex("proLabel")));
                                object.setCategoryId(c.getString(c.getColumnIndex("proCategoryID")));
                                object.setCategoryName(c.getString(c.getColumnIndex("proCategoryName")));
                                object.setAreaName(c.getString(c.getColumnIndex("proAreaName")));
                                object.setStock(c.getString(c.getColumnIndex("proStock")));
                                object.setExpireDateString(c.getString(c.getColumnIndex("proExpireDateString")));
                                object.setExpireDateOnly(c.getString(c.getColumnIndex("proExpireDateOnly")));
                                object.setExpireTimeOnly(c.getString(c.getColumnIndex("proExpireTime")));
                                object.setVatPercentage(c.getString(c.getColumnIndex("proVatPercentage")));
                                object.setVatAmount(c.getString(c.getColumnIndex("proVatAmount")));
                                object.setMaxProductsPerDay(c.getString(c.getColumnIndex("proMaxProductPerDay")));
                                object.setFreezedProductsPerDay(c.getString(c.getColumnIndex("proFreezedProductsPerDay")));
                                object.setUserPrice(c.getString(c.getColumnIndex("proUserPrice")));
                                //IS_FAV
                                if (c.getString(c.getColumnIndex("proIsFavourite")).endsWith("1")) {
                                    object.setFavorite(true);
                                } else {
                                    object.setFavorite(false);
                                }
                                //IS_EXPIRED
                                if (c.getString(c.getColumnIndex("proIsExpired")).endsWith("1")) {
                                    object.setExpired(true);
                                } else {
                                    object.setExpired(false);
                                }
                                //IS_DELIVERABLE
                                if (c.getString(c.getColumnIndex("proIsDeliverable")).endsWith("1")) {
                                    object.setDeliverable(true);
                                } else {
                                    object.setDeliverable(false);
                                }

                                object.setIsBreakfastCategoryType("" + c.getString(c.getColumnIndex("proBreakfast")));
                                object.setIsLunchCategoryType("" + c.getString(c.getColumnIndex("proLunch")));
                                object.setIsTakeAwayCategoryType("" + c.getString(c.getColumnIndex("proTakeAway")));
                                object.setProductCategoryShifts(fetchCategoryShifts(object.getAreaId()));
                                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("proDepartmentPaymentMethod")));
                                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("proCreditCardPaymentMethod")));

                                //PRODUCT OPTIONS LOGIC: only options active on both the option and the product link are kept
                                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                                List<ProductOption> productOptions = new ArrayList<>();
                                for (int i = 0; i < productOptionDBs.size(); i++) {
                                    ProductOptionDB productOptionDB = productOptionDBs.get(i);

                                    ProductOption productOption = new ProductOption();
                                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());

                                    productOption.setId(optionDB.getId());
                                    productOption.setName(optionDB.getName());
                                    productOption.setPrice(optionDB.getPrice());

                                    if(optionDB.getStatus() == null || optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
                                        productOption.setActive(false);
                                    }else{
                                        if(productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")){
                                            productOption.setActive(false);
                                        }else{
                                            productOption.setActive(true);
                                            productOptions.add(productOption);
                                        }
                                    }
                                }
                                object.setProductOptions(productOptions);
                                //END PRODUCT OPTIONS LOGIC

                                lProducts.add(object);

                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return lProducts;
    }

    /**
     * Always returns a Product. When no row matches, it is a fresh object with default fields, so
     * callers cannot test for null to detect a missing product. Because server_id is unique, the
     * loop runs at most once.
     */
    public Product fetchProduct(String productId) {
        Product object = new Product();

        String selectQuery = "SELECT  * FROM products WHERE server_id = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

        if (c.moveToFirst()) {
            do {
                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setName(c.getString(c.getColumnIndex("proName")));
                object.setSeqNo(c.getString(c.getColumnIndex("proSeqNo")));
                object.setImageURL(c.getString(c.getColumnIndex("proImageURL")));
                object.setDescription(c.getString(c.getColumnIndex("proDescription")));
                object.setProductTag(c.getString(c.getColumnIndex("proTAG")));
                object.setPrice(c.getString(c.getColumnIndex("proPrice")));
                object.setSelectedOptions(c.getString(c.getColumnIndex("proSelectedOptions")));
                object.setAreaId(c.getString(c.getColumnIndex("proAreaID")));
                object.setDeliveryDate(c.getString(c.getColumnIndex("proDeliveryDate")));
                object.setDeliveryTime(c.getString(c.getColumnIndex("proDeliveryTime")));
                object.setDeliveryDateString(c.getString(c.getColumnIndex("proDeliveryDateString")));
                object.setIsBranded(c.getString(c.getColumnIndex("proIsBranded")));
                object.setProductLable(c.getString(c.getColumnIndex("proLabel")));
                object.setCategoryId(c.getString(c.getColumnIndex("proCategoryID")));
                object.setCategoryName(c.getString(c.getColumnIndex("proCategoryName")));
                object.setAreaName(c.getString(c.getColumnIndex("proAreaName")));
                object.setStock(c.getString(c.getColumnIndex("proStock")));
                object.setExpireDateString(c.getString(c.getColumnIndex("proExpireDateString")));
                object.setExpireDateOnly(c.getString(c.getColumnIndex("proExpireDateOnly")));
                object.setExpireTimeOnly(c.getString(c.getColumnIndex("proExpireTime")));
                object.setVatPercentage(c.getString(c.getColumnIndex("proVatPercentage")));
                object.setVatAmount(c.getString(c.getColumnIndex("proVatAmount")));
                object.setMaxProductsPerDay(c.getString(c.getColumnIndex("proMaxProductPerDay")));
                object.setFreezedProductsPerDay(c.getString(c.getColumnIndex("proFreezedProductsPerDay")));
                object.setUserPrice(c.getString(c.getColumnIndex("proUserPrice")));
                //IS_FAV
                if (c.getString(c.getColumnIndex("proIsFavourite")).endsWith("1")) {
                    object.setFavorite(true);
                } else {
                    object.setFavorite(false);
                }
                //IS_EXPIRED
                if (c.getString(c.getColumnIndex("proIsExpired")).endsWith("1")) {
                    object.setExpired(true);
                } else {
                    object.setExpired(false);
                }
                //IS_DELIVERABLE
                if (c.getString(c.getColumnIndex("proIsDeliverable")).endsWith("1")) {
                    object.setDeliverable(true);
                } else {
                    object.setDeliverable(false);
                }

                object.setIsBreakfastCategoryType("" + c.getString(c.getColumnIndex("proBreakfast")));
                object.setIsLunchCategoryType("" + c.getString(c.getColumnIndex("proLunch")));
                object.setIsTakeAwayCategoryType("" + c.getString(c.getColumnIndex("proTakeAway")));
                object.setProductCategoryShifts(fetchCategoryShifts(object.getAreaId()));
                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("proDepartmentPaymentMethod")));
                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("proCreditCardPaymentMethod")));

                //PRODUCT OPTIONS LOGIC: only options active on both the option and the product link are kept
                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                List<ProductOption> productOptions = new ArrayList<>();
                for (int i = 0; i < productOptionDBs.size(); i++) {
                    ProductOptionDB productOptionDB = productOptionDBs.get(i);

                    ProductOption productOption = new ProductOption();
                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());

                    productOption.setId(optionDB.getId());
                    productOption.setName(optionDB.getName());
                    productOption.setPrice(optionDB.getPrice());

                    // The same two-level status filter as in fetchProducts: the option's own
                    // status is checked first, then the link's status.
                    if(optionDB.getStatus() == null || optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
                        productOption.setActive(false);
                    }else{
                        if(productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")){
                            productOption.setActive(false);
                        }else{
                            productOption.setActive(true);
                            productOptions.add(productOption);
                        }
                    }
                }
                object.setProductOptions(productOptions);
                //END PRODUCT OPTIONS LOGIC

            } while (c.moveToNext());
        }
        c.close();

        return object;
    }

    /**
     * Reads every row of pickuptime_timings in table order; the areaId argument does not enter the
     * query. fetchAllAreas and fetchAreaById each call this once per area.
     */
    public List<PickUpTime> fetchPickUpTime(String areaId) {

        List<PickUpTime> lPickUpTime = new ArrayList<>();

        String selectQuery = "SELECT  * FROM pickuptime_timings";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                PickUpTime object = new PickUpTime();

                object.setDelay(c.getString(c.getColumnIndex("pickupDelay")));
                object.setPickupTimingsId(c.getString(c.getColumnIndex("server_id")));
                object.setPickUpTimeId(c.getString(c.getColumnIndex("pickup_time_id")));
                object.setOpeningTime(c.getString(c.getColumnIndex("pickupOpeningTime")));
                object.setCloseTime(c.getString(c.getColumnIndex("pickupClosingTime")));
                object.setSlot(c.getString(c.getColumnIndex("pickupSlot")));
                object.setMaxOrder(c.getString(c.getColumnIndex("pickupMaxOrder")));
                object.setDays(c.getString(c.getColumnIndex("pickupDays")));
                object.setPickUpDateString(c.getString(c.getColumnIndex("pickupDateString")));

                lPickUpTime.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lPickUpTime;
    }

    /**
     * Returns every notification in table order. The products list is rebuilt from the stored JSON
     * on each call rather than kept in its own table.
     */
    public List<PushNotification> fetchAllNotifications() {

        List<PushNotification> lPushNotifications = new ArrayList<>();

        String selectQuery = "SELECT  * FROM notifications";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                PushNotification object = new PushNotification();

                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setDateTime(c.getString(c.getColumnIndex("dateTime")));
                object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                object.setMessage(c.getString(c.getColumnIndex("message")));
                object.setOrderCode(c.getString(c.getColumnIndex("orderCode")));
                object.setRead(c.getString(c.getColumnIndex("read")));
                object.setTimeAgo(c.getString(c.getColumnIndex("timeAgo")));
                object.setDetails(c.getString(c.getColumnIndex("details")));
                object.setType(c.getString(c.getColumnIndex("type")));
                object.setUserId(c.getString(c.getColumnIndex("userId")));
                object.setData(c.getString(c.getColumnIndex("data")));

                //PRODUCTS PARSED FROM THE DETAILS JSON
                try {
                    // If details does not parse as a JSON array, or an element lacks one of the
                    // seven keys, a JSONException is caught. setProducts is then never called for
                    // that notification, but the notification is still added to the result.
                    JSONArray jsonArrayProducts = new JSONArray(object.getDetails());
                    PushNotificationProduct product;
                    JSONObject jsonProduct;
                    List<PushNotificationProduct> products = new ArrayList<>();
                    for (int j = 0; j < jsonArrayProducts.length(); j++) {
                        jsonProduct = jsonArrayProducts.getJSONObject(j);

                        product = new PushNotificationProduct();
                        // getString returns numbers and other values in their string form, so
                        // numeric ids such as iProductId come out as text.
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lPushNotifications.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lPushNotifications;
    }



    /**
     * Returns the subscriptions of one location. Any exception is caught, so the caller may get a
     * partial list; a null locationId becomes the text "null" and matches nothing stored as NULL.
     */
    public List<Subscription> fetchSubscriptions(String locationId) {
        List<Subscription> subscriptions = new ArrayList<Subscription>();
        try {
            // Ordering compares userSubscribedStatus1 as text, with NULL values first, so rows
            // come out grouped by that status.
            String selectQuery = "SELECT  * FROM subscriptions WHERE locationId = ?  ORDER BY userSubscribedStatus1";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});
            if (c.moveToFirst()) {
                do {
                    Subscription object = new Subscription();
                    object.setId(c.getString(c.getColumnIndex("server_id")));
                    object.setName(c.getString(c.getColumnIndex("name")));
                    object.setPrice(c.getString(c.getColumnIndex("price")));
                    object.setContent(c.getString(c.getColumnIndex("content")));
                    object.setBanDays(c.getString(c.getColumnIndex("banDays")));
                    object.setMonth(c.getString(c.getColumnIndex("month")));
                    object.setSubscriptionsModifiedDate(c.getString(c.getColumnIndex("modifiedDate")));
                    object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                    object.setSubscription(c.getString(c.getColumnIndex("subscription")));
                    object.setLocation(c.getString(c.getColumnIndex("location")));
                    object.setUserSubscribedStatus(c.getString(c.getColumnIndex("userSubscribedStatus")));
                    object.setUserSubscribedStatus1(c.getString(c.getColumnIndex("userSubscribedStatus1")));
                    object.setStartDate(c.getString(c.getColumnIndex("startDate")));
                    object.setEndDate(c.getString(c.getColumnIndex("endDate")));
                    // Active subscriptions get the order code of the order that bought them
                    if (!"Ikke aktive".equalsIgnoreCase(object.getUserSubscribedStatus())) {

                        // A null userSubscribedStatus also differs from "Ikke aktive", so it gets
                        // a lookup too. If the subscription has a user record but its order row is
                        // missing, fetchOrderById returns null, the getOrderCode call throws, and
                        // the order code becomes "".
                        try {
                            OrderSubscription orderSubscription = fetchOrderSubscriptionBySubId(object.getId());
                            if (orderSubscription != null) {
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
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriptions;
    }

    /**
     * Returns null when no order row matches. server_id is unique, so at most one row is mapped.
     * The order's type must be non-null, because the child dispatch below compares it directly.
     */
    public OrderHistory fetchOrderById(String orderId) {
        OrderHistory object = null;

        String selectQuery = "SELECT  * FROM order_history WHERE "
                + "server_id = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {
            do {
                object = new OrderHistory();
                object.setOrderId(c.getString(c.getColumnIndex("server_id")));
                object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                object.setUserId(c.getString(c.getColumnIndex("userId")));
                object.setOrderDate(c.getString(c.getColumnIndex("orderDate")));
                object.setOrderDate2(c.getString(c.getColumnIndex("orderDate2")));
                object.setTotalAmount(c.getString(c.getColumnIndex("totalAmount")));
                object.setComment(c.getString(c.getColumnIndex("comment")));
                object.setCustomerMeetingFalg(c.getString(c.getColumnIndex("customerMeetingFalg")));
                object.setPaymentMethod(c.getString(c.getColumnIndex("paymentMethod")));
                object.setTransactionId(c.getString(c.getColumnIndex("transactionId")));
                object.setAreaId(c.getString(c.getColumnIndex("areaId")));
                object.setArea(c.getString(c.getColumnIndex("Area")));
                object.setLocation(c.getString(c.getColumnIndex("Location")));
                object.setOrderCode(c.getString(c.getColumnIndex("orderCode")));
                object.setType(c.getString(c.getColumnIndex("type")));
                object.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
                object.setGatewayOrderCode(c.getString(c.getColumnIndex("gatewayOrderCode")));
                object.setFee(c.getString(c.getColumnIndex("fee")));
                object.setTimeAgo(c.getString(c.getColumnIndex("timeAgo")));
                object.setCurrentTime(c.getString(c.getColumnIndex("currentTime")));
                object.setOrderModifiedDate(c.getString(c.getColumnIndex("orderModifiedDate")));
                object.setRoomName(c.getString(c.getColumnIndex("orderMeetingRoomName")));
                object.setStartTime(c.getString(c.getColumnIndex("orderMeetingStartTime")));
                object.setEndTime(c.getString(c.getColumnIndex("orderMeetingEndTime")));
                object.setNoOfAttendie(c.getString(c.getColumnIndex("orderMeetingAttendieNumber")));
                object.setSeatingType(c.getString(c.getColumnIndex("orderMeetingSeatingType")));
                object.setCostCenter(c.getString(c.getColumnIndex("costCenter")));
                // Type decides which child table is read: "Product" gives order items,
                // "Subscription" a user subscription, "Ladestander" a charging record, and every
                // other type an automater lookup. Each single-record fetch returns null when no
                // child row exists.
                if (object.getType().equalsIgnoreCase("Product")) {
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    object.setOrderedProducts(orderedProducts);
                } else if (object.getType().equalsIgnoreCase("Subscription")) {
                    OrderSubscription orderSubscription = fetchOrderSubscription(object.getOrderId());
                    object.setOrderSubscription(orderSubscription);
                } else if (object.getType().equalsIgnoreCase("Ladestander")) {

                    OrderCarCharging orderCarCharger = fetchOrderCarCharger(object.getOrderId());
                    object.setOrderCarCharging(orderCarCharger);
                } else {
                    OrderAutomater orderAutomater = fetchOrderAutomater(object.getOrderId());
                    object.setOrderAutomater(orderAutomater);
                }

            } while (c.moveToNext());
        }
        c.close();

        return object;
    }



    /**
     * Returns the stored payment methods in table order, or an empty list. Values are copied as
     * stored.
     */
    public List<PaymentMethod> fetchPaymentMethods() {
        List<PaymentMethod> methods = new ArrayList<PaymentMethod>();
        String selectQuery = "SELECT  * FROM payment";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                PaymentMethod object = new PaymentMethod();
                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setTitle(c.getString(c.getColumnIndex("title")));
                object.setMerchantId(c.getString(c.getColumnIndex("merchantId")));
                object.setSecretKey(c.getString(c.getColumnIndex("secretKey")));
                methods.add(object);

            } while (c.moveToNext());
        }
        c.close();

        return methods;
    }

    /**
     * Maps every order row with its type-specific children, in table order with no ORDER BY. A
     * null type on any row stops the mapping with an exception, since the type is compared
     * directly.
     */
    public List<OrderHistory> fetchOrderHistory() {
        List<OrderHistory> orderHistories = new ArrayList<OrderHistory>();

        String selectQuery = "SELECT  * FROM order_history";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                OrderHistory object = new OrderHistory();
                object.setOrderId(c.getString(c.getColumnIndex("server_id")));
                object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                object.setUserId(c.getString(c.getColumnIndex("userId")));
                object.setOrderDate(c.getString(c.getColumnIndex("orderDate")));
                object.setOrderDate2(c.getString(c.getColumnIndex("orderDate2")));
                object.setTotalAmount(c.getString(c.getColumnIndex("totalAmount")));
                object.setComment(c.getString(c.getColumnIndex("comment")));
                object.setCustomerMeetingFalg(c.getString(c.getColumnIndex("customerMeetingFalg")));
                object.setPaymentMethod(c.getString(c.getColumnIndex("paymentMethod")));
                object.setTransactionId(c.getString(c.getColumnIndex("transactionId")));
                object.setAreaId(c.getString(c.getColumnIndex("areaId")));
                object.setArea(c.getString(c.getColumnIndex("Area")));
                object.setLocation(c.getString(c.getColumnIndex("Location")));
                object.setOrderCode(c.getString(c.getColumnIndex("orderCode")));
                object.setType(c.getString(c.getColumnIndex("type")));
                object.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
                object.setGatewayOrderCode(c.getString(c.getColumnIndex("gatewayOrderCode")));
                object.setFee(c.getString(c.getColumnIndex("fee")));
                object.setTimeAgo(c.getString(c.getColumnIndex("timeAgo")));
                object.setCurrentTime(c.getString(c.getColumnIndex("currentTime")));
                object.setOrderModifiedDate(c.getString(c.getColumnIndex("orderModifiedDate")));
                object.setRoomName(c.getString(c.getColumnIndex("orderMeetingRoomName")));
                object.setStartTime(c.getString(c.getColumnIndex("orderMeetingStartTime")));
                object.setEndTime(c.getString(c.getColumnIndex("orderMeetingEndTime")));
                object.setNoOfAttendie(c.getString(c.getColumnIndex("orderMeetingAttendieNumber")));
                object.setSeatingType(c.getString(c.getColumnIndex("orderMeetingSeatingType")));
                object.setCostCenter(c.getString(c.getColumnIndex("costCenter")));
                if (object.getType().equalsIgnoreCase("Product")) {
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    object.setOrderedProducts(orderedProducts);
                } else if (object.getType().equalsIgnoreCase("Subscription")) {
                    OrderSubscription orderSubscription = fetchOrderSubscription(object.getOrderId());
                    object.setOrderSubscription(orderSubscription);
                } else if (object.getType().equalsIgnoreCase("Ladestander")) {
                    OrderCarCharging orderCarCharging = fetchOrderCarCharger(object.getOrderId());
                    object.setOrderCarCharging(orderCarCharging);
                } else {
                    OrderAutomater orderAutomater = fetchOrderAutomater(object.getOrderId());
                    object.setOrderAutomater(orderAutomater);
                }
                // Product orders without any ordered products are skipped
                if (object.getType().equalsIgnoreCase("Product")) {
                    // Ordered products are read again here for the filter. For example, a product
                    // order whose items all had status "Delete" in insertOrder keeps its
                    // order_history row but has no orderproducts rows, so it is left out of the
                    // result.
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    if (orderedProducts.size() > 0) {
                        orderHistories.add(object);
                    }
                } else {
                    orderHistories.add(object);
                }
            } while (c.moveToNext());
        }
        c.close();
        return orderHistories;
    }

    /**
     * Returns all items of one order, in table order, matched through orderproducts.orderId. An
     * order with no items gives an empty list, never null.
     */
    public List<OrderedProduct> fetchOrderedProduct(String orderId) {
        List<OrderedProduct> orderedProducts = new ArrayList<OrderedProduct>();

        String selectQuery = "SELECT  * FROM orderproducts WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {
            do {
                OrderedProduct orderProduct = new OrderedProduct();
                orderProduct.setOrderProductId(c.getString(c.getColumnIndex("server_id")));
                orderProduct.setOrderId(c.getString(c.getColumnIndex("orderId")));
                orderProduct.setLocationId(c.getString(c.getColumnIndex("locationId")));
                orderProduct.setSelectedOptions(c.getString(c.getColumnIndex("selectedOptions")));
                orderProduct.setQuantity(c.getString(c.getColumnIndex("quantity")));
                orderProduct.setOrderStatus(c.getString(c.getColumnIndex("orderStatus")));
                orderProduct.setProductId(c.getString(c.getColumnIndex("productId")));
                orderProduct.setUserId(c.getString(c.getColumnIndex("userId")));
                orderProduct.setDeliveryTime(c.getString(c.getColumnIndex("deliveryTime")));
                orderProduct.setOrderPrice(c.getString(c.getColumnIndex("orderPrice")));
                orderProduct.setTotal(c.getString(c.getColumnIndex("total")));
                orderProduct.setVatPercentage(c.getString(c.getColumnIndex("vatOnProduct")));
                orderProduct.setVatAmount(c.getString(c.getColumnIndex("vatValue")));
                orderProduct.setName(c.getString(c.getColumnIndex("name")));
                orderProduct.setSelectedOptionsNames(c.getString(c.getColumnIndex("selectedOptionsNames")));
                orderProduct.setSelectedOptionsPrices(c.getString(c.getColumnIndex("selectedOptionsPrices")));
                orderProduct.setDescriptipon(c.getString(c.getColumnIndex("descriptipon")));
                orderProduct.setTag(c.getString(c.getColumnIndex("tag")));
                orderProduct.setProductBranding(c.getString(c.getColumnIndex("productBranding")));
                orderProduct.setProductLabelling(c.getString(c.getColumnIndex("productLabelling")));
                orderProduct.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
                orderProduct.setCategoryId(c.getString(c.getColumnIndex("categoryId")));
                orderProduct.setDeliveryTime2(c.getString(c.getColumnIndex("deliveryTime2")));
                orderProduct.setStartDate(c.getString(c.getColumnIndex("startDate")));
                orderProduct.setEndDate(c.getString(c.getColumnIndex("endDate")));
                orderProduct.setMaxProductsPerDay(c.getString(c.getColumnIndex("proMaxProductPerDay")));
                orderProduct.setFreezedProductsPerDay(c.getString(c.getColumnIndex("proFreezedProductsPerDay")));
                orderProduct.setUserPrice(c.getString(c.getColumnIndex("proUserPrice")));
                orderProduct.setDtShiftOpeningTime(c.getString(c.getColumnIndex("dtShiftOpeningTime")));
                orderProduct.setDtShiftCloseTime(c.getString(c.getColumnIndex("dtShiftCloseTime")));
                orderedProducts.add(orderProduct);


            } while (c.moveToNext());
        }
        c.close();
        return orderedProducts;

    }

    /**
     * Reads only the first matching row and returns null when the order has no automater row.
     */
    public OrderAutomater fetchOrderAutomater(String orderId) {
        OrderAutomater orderAutomater = null;

        String selectQuery = "SELECT  * FROM automater WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderAutomater = new OrderAutomater();
            orderAutomater.setAutomaterId(c.getString(c.getColumnIndex("server_id")));
            orderAutomater.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderAutomater.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderAutomater.setUserId(c.getString(c.getColumnIndex("userId")));
            orderAutomater.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
            orderAutomater.setStatus(c.getString(c.getColumnIndex("status")));
            orderAutomater.setAddress(c.getString(c.getColumnIndex("address")));
            orderAutomater.setPaymentDate(c.getString(c.getColumnIndex("paymentDate")));
            orderAutomater.setPrice(c.getString(c.getColumnIndex("price")));
            orderAutomater.setTitle(c.getString(c.getColumnIndex("title")));

        }
        c.close();
        return orderAutomater;
    }

    /**
     * Returns null when no charging row exists for the order; otherwise the first matching row is
     * mapped field by field.
     */
    public OrderCarCharging fetchOrderCarCharger(String orderId) {
        OrderCarCharging orderCarCharging = null;

        String selectQuery = "SELECT  * FROM carcharger WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderCarCharging = new OrderCarCharging();
            orderCarCharging.setCarCHargingId(c.getString(c.getColumnIndex("server_id")));
            orderCarCharging.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderCarCharging.setUserId(c.getString(c.getColumnIndex("userId")));
            orderCarCharging.setChargerName(c.getString(c.getColumnIndex("name")));
            orderCarCharging.setChargingStartTime(c.getString(c.getColumnIndex("startTime")));
            orderCarCharging.setChargingEndTime(c.getString(c.getColumnIndex("endTime")));
            orderCarCharging.setChargingDuration(c.getString(c.getColumnIndex("duration")));
            orderCarCharging.setUsedKW(c.getString(c.getColumnIndex("usedKw")));
            orderCarCharging.setUnitPrice(c.getString(c.getColumnIndex("unitPrice")));
            orderCarCharging.setTotalPrice(c.getString(c.getColumnIndex("totalPrice")));
            orderCarCharging.setChargingHouse(c.getString(c.getColumnIndex("house")));
            orderCarCharging.setChargingStreet(c.getString(c.getColumnIndex("street")));
            orderCarCharging.setChargingPostCod(c.getString(c.getColumnIndex("postcod")));
            orderCarCharging.setLatitude(c.getString(c.getColumnIndex("latitude")));
            orderCarCharging.setLongitude(c.getString(c.getColumnIndex("longitude")));
            orderCarCharging.setChargingCity(c.getString(c.getColumnIndex("city")));
            orderCarCharging.setSocketCode(c.getString(c.getColumnIndex("socketCode")));
            orderCarCharging.setSocketNumber(c.getString(c.getColumnIndex("socketNumber")));
            orderCarCharging.setVoltage(c.getString(c.getColumnIndex("voltage")));
            orderCarCharging.setModel(c.getString(c.getColumnIndex("model")));
            orderCarCharging.setAddedDateTime(c.getString(c.getColumnIndex("addedDateTime")));
            orderCarCharging.setModifiedDateTime(c.getString(c.getColumnIndex("modifiedDate")));
            orderCarCharging.setCurrent(c.getString(c.getColumnIndex("current")));
            orderCarCharging.setAmperage(c.getString(c.getColumnIndex("amperage")));

        }
        c.close();
        return orderCarCharging;
    }

    /**
     * Looks the record up by order id and returns null when none exists. Only the first match is
     * used.
     */
    public OrderSubscription fetchOrderSubscription(String orderId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM user_subscription WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderSubscription = new OrderSubscription();
            orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex("server_id")));
            orderSubscription.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
            orderSubscription.setUserId(c.getString(c.getColumnIndex("userId")));
            orderSubscription.setStartDate(c.getString(c.getColumnIndex("startDate")));
            orderSubscription.setEndDate(c.getString(c.getColumnIndex("endDate")));
            orderSubscription.setTerminateDate(c.getString(c.getColumnIndex("terminateDate")));
            orderSubscription.setBanFor(c.getString(c.getColumnIndex("banFor")));
            orderSubscription.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderSubscription.setLocation(c.getString(c.getColumnIndex("location")));
            orderSubscription.setSubscription(c.getString(c.getColumnIndex("subscription")));
            orderSubscription.setPrice(c.getString(c.getColumnIndex("price")));
            orderSubscription.setStatus(c.getString(c.getColumnIndex("status")));

        }
        c.close();
        return orderSubscription;
    }

    /**
     * Looks the record up by subscription id instead of order id. If several user subscriptions
     * share that id, the first row SQLite returns wins, and without ORDER BY which one that is is
     * not fixed.
     */
    public OrderSubscription fetchOrderSubscriptionBySubId(String subscriptionId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM user_subscription WHERE "
                + "subscriptionId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(subscriptionId)});
        if (c.moveToFirst()) {

            orderSubscription = new OrderSubscription();
            orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex("server_id")));
            orderSubscription.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
            orderSubscription.setUserId(c.getString(c.getColumnIndex("userId")));
            orderSubscription.setStartDate(c.getString(c.getColumnIndex("startDate")));
            orderSubscription.setEndDate(c.getString(c.getColumnIndex("endDate")));
            orderSubscription.setTerminateDate(c.getString(c.getColumnIndex("terminateDate")));
            orderSubscription.setBanFor(c.getString(c.getColumnIndex("banFor")));
            orderSubscription.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderSubscription.setLocation(c.getString(c.getColumnIndex("location")));
            orderSubscription.setSubscription(c.getString(c.getColumnIndex("subscription")));
            orderSubscription.setPrice(c.getString(c.getColumnIndex("price")));
            orderSubscription.setStatus(c.getString(c.getColumnIndex("status")));

        }
        c.close();
        return orderSubscription;
    }




    // Profile Fetch
    public Profile fetchUserInfo() {
        // Returns null when the table is empty. insertUserInfo keeps at most one row, so the first
        // row is the profile.
        Profile user = null;

        String selectQuery = "SELECT  * FROM user_info";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            user = new Profile();
            user.setUserId(c.getString(c.getColumnIndex("server_id")));
            user.setLocationId(c.getString(c.getColumnIndex("locationId")));
            user.setSalaryNumber(c.getString(c.getColumnIndex("salaryNumber")));
            user.setUserName(c.getString(c.getColumnIndex("userName")));
            user.setName(c.getString(c.getColumnIndex("name")));

            user.setEmail(c.getString(c.getColumnIndex("email")));
            user.setMobile(c.getString(c.getColumnIndex("mobile")));
            user.setDepartment(c.getString(c.getColumnIndex("department")));
            user.setCompany(c.getString(c.getColumnIndex("company")));
            user.setPostalCode(c.getString(c.getColumnIndex("postalCode")));
            user.setPassword(c.getString(c.getColumnIndex("password")));

            user.setCountry(c.getString(c.getColumnIndex("country")));
            user.setState(c.getString(c.getColumnIndex("state")));
            user.setCity(c.getString(c.getColumnIndex("city")));

            user.setCompanyName(c.getString(c.getColumnIndex("companyName")));
            user.setFullAddress(c.getString(c.getColumnIndex("fullAddress")));
            user.setSubscription(c.getString(c.getColumnIndex("subscription")));
            user.setUnreadNotificationCount(c.getString(c.getColumnIndex("unreadNotificationCount")));
            user.setCompanyId(c.getString(c.getColumnIndex("companyId")));
            c.close();
        }
        return user;
    }

    // Fetch all Locations
    public List<Location> fetchAllLocations() {
        // For each location, the active area links are followed to their area rows; each area also
        // gets the pickup times. Any exception, including a non-numeric area id in the sort, is
        // caught and returns the locations completed before it.
        List<Location> locations = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM location";

            SQLiteDatabase db = getReadableDatabase();

            Cursor c = db.rawQuery(selectQuery, null);

            // Looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Location loc = new Location();
                    loc.setId(c.getString(c.getColumnIndex("server_id")));
                    loc.setLocation(c.getString(c.getColumnIndex("location")));
                    loc.setCountry(c.getString(c.getColumnIndex("country")));
                    loc.setState(c.getString(c.getColumnIndex("state")));
                    loc.setCity(c.getString(c.getColumnIndex("city")));
                    loc.setStreetName(c.getString(c.getColumnIndex("street_name")));
                    loc.setFullAddress(c.getString(c.getColumnIndex("full_address")));
                    loc.setPostalCode(c.getString(c.getColumnIndex("postal_code")));
                    loc.setMobile(c.getString(c.getColumnIndex("mobile")));
                    loc.setDistance(c.getString(c.getColumnIndex("distance")));
                    loc.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    loc.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    loc.setAltitude(c.getString(c.getColumnIndex("altitude")));
                    loc.setStatus(c.getString(c.getColumnIndex("status")));


                    List<LocationArea> lLocAreas = fetchLocationAreas(loc.getId());
                    List<Area> areas = new ArrayList<Area>();
                    for (int i = 0; i < lLocAreas.size(); i++) {
                        // Links whose status is "Inactive" in any letter case are skipped, and a
                        // link whose area row is missing is dropped because fetchAreaById returns
                        // null.
                        if (!lLocAreas.get(i).getStatus().equalsIgnoreCase("Inactive")) {
                            Area area = fetchAreaById(lLocAreas.get(i).getAreaId());
                            if (area != null) {
                                areas.add(area);
                            }
                        }
                    }

                    // Sorts areas by numeric id. For example, ids "10", "3" and "7" become 3, 7,
                    // 10, whereas fetchAllAreas' text ORDER BY would give "10", "3", "7". A
                    // non-numeric id throws NumberFormatException.
                    Collections.sort(areas, new Comparator<Area>() {
                        @Override
                        public int compare(Area lhs, Area rhs) {
                            return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                        }
                    });
                    loc.setAreas(areas);
                    // adding to list
                    locations.add(loc);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locations;
    }

    // Fetch All Areas
    public List<Area> fetchAllAreas() {
        // Areas come back ordered by server_id compared as text. Each area also runs
        // fetchPickUpTime, one query per area.
        List<Area> areas = new ArrayList<Area>();

        String selectQuery = "SELECT  * FROM area ORDER BY server_id ASC";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                Area area = new Area();
                area.setId(c.getString(c.getColumnIndex("server_id")));
                area.setName(c.getString(c.getColumnIndex("name")));
                area.setStatus(c.getString(c.getColumnIndex("status")));
                area.setImageURL(c.getString(c.getColumnIndex("image")));

                area.setPickUpTimes(fetchPickUpTime(area.getId()));

                areas.add(area);
            } while (c.moveToNext());
            c.close();
        }

        return areas;
    }

    // Fetch areas by location id
    public List<Area> fetchAreasByLocationId(String locationId) {
        // Same filtering and numeric sort as fetchAllLocations, but nothing is caught here, so a
        // non-numeric area id or a null link status propagates to the caller.
        List<LocationArea> lLocAreas = fetchLocationAreas(locationId);
        List<Area> areas = new ArrayList<Area>();
        for (int i = 0; i < lLocAreas.size(); i++) {
            if (!lLocAreas.get(i).getStatus().equalsIgnoreCase("Inactive")) {
                Area area = fetchAreaById(lLocAreas.get(i).getAreaId());
                if (area != null) {
                    areas.add(area);
                }
            }

        }

        Collections.sort(areas, new Comparator<Area>() {
            @Override
            public int compare(Area lhs, Area rhs) {
                return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
            }
        });
        return areas;
    }


    // Fetch Areas by id
    public Area fetchAreaById(String areaId) {
        // Returns null when no area matches. The id is unique, so at most one row is mapped, and
        // the area's pickup times are attached.
        Area area = null;
        String selectQuery = "SELECT  * FROM area WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaId)});

        if (c.moveToFirst()) {
            do {
                area = new Area();
                area.setId(c.getString(c.getColumnIndex("server_id")));
                area.setName(c.getString(c.getColumnIndex("name")));
                area.setStatus(c.getString(c.getColumnIndex("status")));
                area.setImageURL(c.getString(c.getColumnIndex("image")));

                area.setPickUpTimes(fetchPickUpTime(area.getId()));

            } while (c.moveToNext());
        }
        c.close();
        return area;
    }

    // Fetch all Documents
    public List<Document> fetchAllDocs() {

        // Returns every document in table order, or an empty list when the table is empty.
        List<Document> docs = new ArrayList<Document>();

        String selectQuery = "SELECT  * FROM document";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Document doc = new Document();
                doc.setId(c.getString(c.getColumnIndex("server_id")));
                doc.setTitle(c.getString(c.getColumnIndex("title")));
                doc.setContent(c.getString(c.getColumnIndex("content")));

                docs.add(doc);
            } while (c.moveToNext());
            c.close();
        }
        return docs;
    }

    // Fetch Location By id
    public Location fetchLocationById(String locationId) {
        // Always returns a Location. When the id is not found, it is an empty object with default
        // fields rather than null.
        String selectQuery = "SELECT  * FROM location WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});

        Location loc = new Location();
        if (c.moveToFirst()) {
            loc.setId(c.getString(c.getColumnIndex("server_id")));
            loc.setLocation(c.getString(c.getColumnIndex("location")));
            loc.setCountry(c.getString(c.getColumnIndex("country")));
            loc.setState(c.getString(c.getColumnIndex("state")));
            loc.setCity(c.getString(c.getColumnIndex("city")));
            loc.setStreetName(c.getString(c.getColumnIndex("street_name")));
            loc.setFullAddress(c.getString(c.getColumnIndex("full_address")));
            loc.setPostalCode(c.getString(c.getColumnIndex("postal_code")));
            loc.setMobile(c.getString(c.getColumnIndex("mobile")));
            loc.setDistance(c.getString(c.getColumnIndex("distance")));
            loc.setLatitude(c.getString(c.getColumnIndex("latitude")));
            loc.setLongitude(c.getString(c.getColumnIndex("longitude")));
            loc.setAltitude(c.getString(c.getColumnIndex("altitude")));
            loc.setStatus(c.getString(c.getColumnIndex("status")));
        }
        c.close();
        return loc;
    }

    // Fetch all Companies
    public List<Company> fetchAllFirms() {

        // Returns every company in table order, with fields copied as stored.
        List<Company> companies = new ArrayList<Company>();
        String selectQuery = "SELECT  * FROM company";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Company comp = new Company();
                comp.setId(c.getString(c.getColumnIndex("server_id")));
                comp.setName(c.getString(c.getColumnIndex("name")));
                comp.setStatus(c.getString(c.getColumnIndex("status")));
                comp.setModifiedDate(c.getString(c.getColumnIndex("modified_date")));

                companies.add(comp);
            } while (c.moveToNext());
            c.close();
        }
        return companies;
    }

    // Fetch all User Fields
    public List<Field> fetchAllFields() {
        // Visibility and mandatory flags are stored as "true" or "false" by insertFields; any
        // other text, compared case-insensitively, reads as false.
        List<Field> fields = new ArrayList<Field>();
        String selectQuery = "SELECT  * FROM rg_fields";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Field fld = new Field();
                fld.setName(c.getString(c.getColumnIndex("name")));
                fld.setPlaceHolder(c.getString(c.getColumnIndex("place_holder")));
                String strVisible = c.getString(c.getColumnIndex("is_visible"));
                if (strVisible.equalsIgnoreCase("true"))
                    fld.setVisible(true);
                else
                    fld.setVisible(false);

                String strMandatory = c.getString(c.getColumnIndex("is_mandatory"));
                if (strMandatory.equalsIgnoreCase("true"))
                    fld.setMandatory(true);
                else
                    fld.setMandatory(false);

                fields.add(fld);
            } while (c.moveToNext());
            c.close();
        }

        return fields;
    }

    // Fetch All User Favorites
    public List<UserFavorite> fetchAllUserFavs() {
        // Returns every favourite row in table order. The product table's proIsFavourite flag is
        // not consulted.
        List<UserFavorite> fields = new ArrayList<UserFavorite>();
        String selectQuery = "SELECT  * FROM userfavourites";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                UserFavorite fld = new UserFavorite();
                fld.setFavoriteId(c.getString(c.getColumnIndex("server_id")));
                fld.setUserId(c.getString(c.getColumnIndex("favUserId")));
                fld.setProductId(c.getString(c.getColumnIndex("favProductId")));
                fld.setSelectedOptions(c.getString(c.getColumnIndex("favSelectedOptions")));

                fields.add(fld);
            } while (c.moveToNext());
            c.close();
        }

        return fields;
    }

    // To fetch option by id
    public OptionDB fetchOptiondDB(String optiondID) {
        // Always returns an OptionDB. A missing option gives an object with a null status, which
        // the product fetches treat as inactive.
        String selectQuery = "SELECT  * FROM options WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(optiondID)});

        OptionDB optiondDb = new OptionDB();
        if (c.moveToFirst()) {
            optiondDb.setId(c.getString(c.getColumnIndex("server_id")));
            optiondDb.setCategoryId(c.getString(c.getColumnIndex("category_id")));
            optiondDb.setAreaId(c.getString(c.getColumnIndex("area_id")));
            optiondDb.setImgURL(c.getString(c.getColumnIndex("imageURL")));
            optiondDb.setName(c.getString(c.getColumnIndex("optionsDbName")));
            optiondDb.setPrice(c.getString(c.getColumnIndex("optionDbPrice")));
            optiondDb.setStock(c.getString(c.getColumnIndex("optionsDbStock")));
            optiondDb.setStatus(c.getString(c.getColumnIndex("optionDbStatus")));
            optiondDb.setModifiedDate(c.getString(c.getColumnIndex("ModifiedDate")));
            optiondDb.setProductNumber(c.getString(c.getColumnIndex("productNumber")));
        }
        c.close();
        return optiondDb;
    }

    // To fetch all options for product id
    public List<ProductOptionDB> fetchProductOptiondDB(String productId) {
        // Returns every link of one product, with each link's own status, in table order. The
        // option details come separately from fetchOptiondDB.
        List<ProductOptionDB> productOptiondDbList = new ArrayList<ProductOptionDB>();
        String selectQuery = "SELECT  * FROM productoptions WHERE productId = ?";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

        if (c.moveToFirst()) {
            do {
                ProductOptionDB productOptiondDb = new ProductOptionDB();

                productOptiondDb.setProductOptionId(c.getString(c.getColumnIndex("server_id")));
                productOptiondDb.setAreaId(c.getString(c.getColumnIndex("areaId")));
                productOptiondDb.setOptionId(c.getString(c.getColumnIndex("optionId")));
                productOptiondDb.setName(c.getString(c.getColumnIndex("name")));
                productOptiondDb.setProductId(c.getString(c.getColumnIndex("productId")));
                productOptiondDb.setStatus(c.getString(c.getColumnIndex("status")));
                productOptiondDb.setModifiedDate(c.getString(c.getColumnIndex("modified")));
                productOptiondDb.setOptionName(c.getString(c.getColumnIndex("optionName")));

                productOptiondDbList.add(productOptiondDb);
            } while (c.moveToNext());
        }
        c.close();

        return productOptiondDbList;
    }

    // To fetch meetingRoomBookingHistory
    public List<MeetingRoomBookingHistory> fetchMeetingRoomBookingHistory() {
        // Returns every stored booking in table order. There is no filter by location or owner.
        List<MeetingRoomBookingHistory> lMeetingRoomBookingHistories = new ArrayList<MeetingRoomBookingHistory>();
        String selectQuery = "SELECT  * FROM meeting_room_booking_history";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                MeetingRoomBookingHistory object = new MeetingRoomBookingHistory();
                object.setLocationId(c.getString(c.getColumnIndex("location_id")));
                object.setRoomAppointmentId(c.getString(c.getColumnIndex("roomAppointmentId")));
                object.setAttendeeId(c.getString(c.getColumnIndex("attendeeId")));
                object.setRoomId(c.getString(c.getColumnIndex("roomId")));

                object.setName(c.getString(c.getColumnIndex("name")));
                object.setSubject(c.getString(c.getColumnIndex("subject")));
                object.setStart(c.getString(c.getColumnIndex("start")));
                object.setEnd(c.getString(c.getColumnIndex("end")));
                object.setCreatedDate(c.getString(c.getColumnIndex("created_date")));
                object.setJoinDate(c.getString(c.getColumnIndex("join_date")));
                object.setMeetingDuration(c.getString(c.getColumnIndex("meeting_duration")));
                object.setOwnerId(c.getString(c.getColumnIndex("owner_id")));

                lMeetingRoomBookingHistories.add(object);
            } while (c.moveToNext());
            c.close();
        }
        return lMeetingRoomBookingHistories;
    }

    /**
     * For each category of the area, picks the first product image that is non-empty and differs
     * from the category's current image, and rewrites the category with it. For example, current
     * "a.png" with product images "", "a.png", "b.png" switches to "b.png"; if no product
     * qualifies, the row is left alone.
     */
    public void shuffleCategoryImages(String areaId) {
        List<Category> lCategories = fetchCategories(areaId);
        for (Category category : lCategories) {
            List<Product> lProducts = fetchProducts(category.getId());
            boolean isChanged = false;
            for (Product product : lProducts) {
                if (!product.getImageURL().equalsIgnoreCase("") && !product.getImageURL().equalsIgnoreCase(category.getImageURL())) {
                    category.setImageURL(product.getImageURL());
                    isChanged = true;
                    break;
                }
            }
            if (isChanged) {
                // updateCategory rewrites the row through insert with REPLACE, and also rewrites
                // the area's shift rows from the shifts fetchCategories attached.
                updateCategory(category, areaId);
            }
        }
    }

    /**
     * Clears the favourite flag and selected options of every favourite product in the given
     * areas. Placeholders are built the same way as in fetchFavorites. The returned list is never
     * filled, so callers receive an empty list.
     */
    public List<Product> resetFavorites(List<Area> lAreas) {
        String areas = "";
        String[] areaArgs = new String[lAreas.size()];
        for (int i = 0; i < lAreas.size(); i++) {
            areas = areas + "?";
            areaArgs[i] = String.valueOf(lAreas.get(i).getId());
            if (lAreas.size() > i + 1) {
                areas = areas + ", ";
            }
        }
        List<Product> lProducts = new ArrayList<Product>();
        String selectQuery = "SELECT  * FROM products WHERE proIsFavourite = '1' AND proAreaID in (" + areas + ")";
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, areaArgs);
            if (c.moveToFirst()) {
                do {
                    String productServerId = c.getString(c.getColumnIndex("server_id"));
                    String areaId = c.getString(c.getColumnIndex("proAreaID"));
                    if (!TextUtils.isEmpty(productServerId)) {
                        // Passes the row's own area id back, so proAreaID keeps its value while
                        // proIsFavourite becomes 0 and proSelectedOptions becomes "".
                        setProductFavorite(areaId, productServerId, false, "");
                    }
                } while (c.moveToNext());
                c.close();
            }
        }
        return lProducts;
    }

    /**
     * Marks one product as a favourite and stores the chosen options. The Boolean true is saved as
     * 1, which reads back as "1" in the text column. The area id is overwritten only when
     * non-empty, and proIsExpired is refreshed from the product as "1" or "0".
     */
    public void setProductFavorite(Product product, String selOptions) {
        if (product != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cValues = new ContentValues();
            cValues.put("proIsFavourite", true);
            cValues.put("proSelectedOptions", selOptions);

            if (!TextUtils.isEmpty(product.getAreaId())) {
                cValues.put("proAreaID", product.getAreaId());
            }

            cValues.put("proIsExpired", product.isExpired() ? "1" : "0");
            db.update("products", cValues, "server_id=?", new String[]{String.valueOf(product.getId())});
        }
    }

    /**
     * Sets the favourite flag to the given Boolean, stored as 1 or 0, and always overwrites the
     * selected options. The area id changes only when a non-empty one is given.
     */
    public void setProductFavorite(String areaID, String productServerId, boolean isFavorite, String selOptions) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("proIsFavourite", isFavorite);
        cValues.put("proSelectedOptions", selOptions);

        if (!TextUtils.isEmpty(areaID)) {
            cValues.put("proAreaID", areaID);
        }
        db.update("products", cValues, "server_id=?", new String[]{String.valueOf(productServerId)});
    }

    /**
     * Expects text with a '|' separator and parses the trimmed part after the first '|' as
     * day-month-two-digit-year. Only ParseException is caught and gives null; input without a '|'
     * makes orderDate[1] throw ArrayIndexOutOfBoundsException.
     */
    private Date getDateFromString(String orderDateStrinig) {
        Date date = null;
        try {
            String[] orderDate = orderDateStrinig.split("\\|");
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
            date = df.parse(orderDate[1].trim());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Removes every favourite row. The proIsFavourite flags on products are not touched;
     * resetFavorites clears those.
     */
    public void clearUserFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("userfavourites", null, null);
    }

    /**
     * Deletes all products only. Option links, options and category shifts stay in their own
     * tables.
     */
    public void clearProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("products", null, null);
    }

    /**
     * Removes every option link of one product. A null id does nothing, and the options table
     * itself is left untouched.
     */
    public void deleteProductOptionsForProduct(String productServerID) {
        if (productServerID != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("productoptions", "productId=?", new String[]{productServerID});
        }
    }

    /**
     * The table name is placed into the SQL as given, with only "order" mapped to order_history,
     * so callers must pass an actual table name that has a server_id column. Rows are matched by
     * server_id.
     */
    public void deleteRecord(String table, String recordID) {
        String tableName = table;
        if (table.equalsIgnoreCase("order")) {
            tableName = "order_history";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = new String("server_id=?");
        db.delete(tableName, whereClause, new String[]{recordID});
    }

    /**
     * A null id does nothing. Bookings are keyed by roomAppointmentId, so at most one row is
     * removed.
     */
    public void deleteMeetingRoomBooking(String roomAppointmentId) {
        if (roomAppointmentId != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("meeting_room_booking_history", "roomAppointmentId=?", new String[]{roomAppointmentId});
        }
    }

    /**
     * Closes the helper's shared connection. A later getReadableDatabase or getWritableDatabase
     * call opens it again, so other methods keep working after this.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
