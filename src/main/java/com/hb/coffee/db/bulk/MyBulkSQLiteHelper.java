package com.hb.coffee.db.bulk;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds only column-name constants; each group is meant for one table, and several groups reuse
 * the same physical name, so a constant is only unambiguous together with the table it is used
 * against.
 */
public class MyBulkSQLiteHelper extends SQLiteOpenHelper {
    
    // Local row id column
    public static final String COLUMN_ID = "_id";
    
    // Notification table column names
    public static final String COLUMN_NOTIFICATION_ID = "server_id";
    /**
     * Every table's server-side id uses the physical name "server_id", kept apart from the local
     * "_id" row id, so a row can carry both its local key and the id it has on the server.
     */
    public static final String COLUMN_NOTIFICATION_USER_ID = "userId";
    public static final String COLUMN_NOTIFICATION_LOCATION_ID = "locationId";
    public static final String COLUMN_NOTIFICATION_MESSAGE = "message";
    public static final String COLUMN_NOTIFICATION_TYPE = "type";
    public static final String COLUMN_NOTIFICATION_DETAILS = "details";
    public static final String COLUMN_NOTIFICATION_ORDER_CODE = "orderCode";
    /**
     * The column is named "read", which is also a common SQL word; it is used here exactly as
     * written, so any hand-written SQL that refers to it has to match this spelling.
     */
    public static final String COLUMN_NOTIFICATION_READ = "read";
    public static final String COLUMN_NOTIFICATION_DATE_TIME = "dateTime";
    public static final String COLUMN_NOTIFICATION_TIME_AGO = "timeAgo";
    public static final String COLUMN_NOTIFICATION_DATA = "data";
    
    // ProductArea table column names
    public static final String COLUMN_PRODUCT_AREA_NAME = "proAreaName";
    
    // ProductOption table column names
    public static final String COLUMN_PRODUCTOPTION_ID = "server_id";
    /**
     * A product option stores its own name and price, so a reader of this table gets both values
     * without a join.
     */
    public static final String COLUMN_PRODUCTOPTION_NAME = "productOptionName";
    public static final String COLUMN_PRODUCTOPTION_PRICE = "productOptionPrice";
    
    // Firm table column names
    public static final String COLUMN_FIRM_ID = "server_id";
    /**
     * "name" and "status" appear in several tables; changing one of these values renames the
     * column only where that constant is used, not in the other tables that share the same
     * literal.
     */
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
    /**
     * Unlike most tables, category columns mostly carry a "cat" prefix, so the physical names
     * differ from those of the area and firm tables.
     */
    public static final String COLUMN_CATEGORY_NAME = "catName";
    public static final String COLUMN_CATEGORY_IMAGE_URL = "catImageURL";
    public static final String COLUMN_CATEGORY_COVER_IMAGE_URL = "catCoverImageURL";
    public static final String COLUMN_CATEGORY_LOCATION_ID = "catLocationId";
    public static final String COLUMN_CATEGORY_LOCATION_AREA_STATUS = "catLocationAreaStatus";
    public static final String COLUMN_CATEGORY_PRODUCT_COUNT = "catProductCount";
    public static final String COLUMN_CATEGORY_SEQ_NO = "seqNo";
    /**
     * The shift area id and the category area id both map to "area_id", so in a table that uses
     * both constants they refer to a single column; giving one a new value splits them into two.
     */
    public static final String COLUMN_CATEGORY_SHIFT_AREA_ID = "area_id";
    public static final String COLUMN_CATEGORY_SHIFT_TYPE = "shift";
    public static final String COLUMN_CATEGORY_SHIFT_OPEN = "shift_open";
    public static final String COLUMN_CATEGORY_SHIFT_CLOSE = "shift_close";
    public static final String COLUMN_CATEGORY_AREA_ID = "area_id";
    public static final String COLUMN_CATEGORY_AREA_STATUS = "areaStatus";
    public static final String COLUMN_CATEGORY_IS_TAKE_AWAY = "is_take_away";
    public static final String COLUMN_CATEGORY_IS_BREAKFAST = "is_breakfast";
    public static final String COLUMN_CATEGORY_IS_LUNCH = "is_lunch";
    /**
     * The two payment-method flags sit on category, location area and product, each time under a
     * different physical name, so code that reads them must use the constant belonging to the
     * table it queries.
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
    public static final String COLUMN_LOC_STREET_NAME = "street_name";
    public static final String COLUMN_LOC_POSTAL_CODE = "postal_code";
    public static final String COLUMN_LOC_LATITUDE = "latitude";
    /**
     * The constant name is spelled "LOGNITUDE", but the stored column is "longitude"; code must
     * use the constant as it is spelled.
     */
    public static final String COLUMN_LOC_LOGNITUDE = "longitude";
    public static final String COLUMN_LOC_ALTITUDE = "altitude";
    public static final String COLUMN_LOC_FULL_ADDRESS = "full_address";
    public static final String COLUMN_LOC_DISTANCE = "distance";
    public static final String COLUMN_LOC_MOBILE = "mobile";
    
    // Meeting booking table column names
    public static final String COLUMN_MEETING_BOOKING_ID = "server_id";
    public static final String COLUMN_MEETING_BOOKING_NAME = "name";
    public static final String COLUMN_MEETING_BOOKING_SUBJECT = "subject";
    /**
     * Start, end and duration are separate columns, so nothing shown here keeps the duration
     * consistent with the start and end times.
     */
    public static final String COLUMN_MEETING_BOOKING_MEETING_DURATION = "meeting_duration";
    public static final String COLUMN_MEETING_BOOKING_JOIN_DATE = "join_date";
    public static final String COLUMN_MEETING_BOOKING_START = "start";
    /**
     * "end" is also an SQL keyword; any raw SQL that names this column may have to quote it.
     */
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
    public static final String COLUMN_OPTIONDB_PRODUCT_NUMBER = "productNumber";
    public static final String COLUMN_OPTIONDB_PRICE = "optionDbPrice";
    /**
     * This value is capitalised, unlike most column names here.
     */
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
    /**
     * The value only names the column; what the column holds is decided by the code that writes
     * it.
     */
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
    public static final String COLUMN_LA_IS_DEPARTMENT_PAYMENT_METHOD_ALLOWED = "departmentPaymentMethodAllowed";
    public static final String COLUMN_LA_IS_CREDIT_CARD_METHOD_ALLOWED = "creditCardPaymentMethodAllowed";
    
    // Product table column names
    public static final String COLUMN_PRODUCT_ID = "server_id";
    public static final String COLUMN_PRODUCT_DESCRIPTION = "proDescription";
    public static final String COLUMN_PRODUCT_IMAGE_URL = "proImageURL";
    public static final String COLUMN_PRODUCT_CATEGORY_ID = "proCategoryID";
    public static final String COLUMN_PRODUCT_CATEGORY_NAME = "proCategoryName";
    public static final String COLUMN_PRODUCT_AREA_ID = "proAreaID";
    public static final String COLUMN_PRODUCT_EXPIRE_DATE_ONLY = "proExpireDateOnly";
    public static final String COLUMN_PRODUCT_EXPIRE_TIME_ONLY = "proExpireTime";
    public static final String COLUMN_PRODUCT_DELIVERY_DATE = "proDeliveryDate";
    public static final String COLUMN_PRODUCT_DELIVERY_TIME = "proDeliveryTime";
    public static final String COLUMN_PRODUCT_IS_EXPIRED = "proIsExpired";
    public static final String COLUMN_PRODUCT_IS_FAVOURITE = "proIsFavourite";
    public static final String COLUMN_PRODUCT_IS_DEPARTMENT_PAYMENT_METHOD_ALLOWED = "proDepartmentPaymentMethod";
    public static final String COLUMN_PRODUCT_IS_CREDIT_CARD_METHOD_ALLOWED = "proCreditCardPaymentMethod";
    public static final String COLUMN_PRODUCT_IS_BREAKFAST = "proBreakfast";
    /**
     * This physical name is also used by COLUMN_ORDER_PRODUCT_FREEZED_PRODUCTS_PER_DAY, so
     * changing one constant's value makes the two names stop matching.
     */
    public static final String COLUMN_PRODUCT_FREEZED_PRODUCTS_PER_DAY = "proFreezedProductsPerDay";
    public static final String COLUMN_PRODUCT_IS_BRANDED = "proIsBranded";
    public static final String COLUMN_PRODUCT_IS_DELIVERABLE = "proIsDeliverable";
    /**
     * The expiry and delivery dates also exist as plain date columns; keeping both forms is only
     * consistent if every writer updates them together.
     */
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
     * Both order dates, and the two delivery times in the order product table, are separate
     * columns, so a reader has to pick the one it needs by its constant.
     */
    public static final String COLUMN_ORDER_ORDER_DATE2 = "orderDate2";
    public static final String COLUMN_ORDER_TYPE = "type";
    /**
     * The constant name is misspelled, but the stored column is "totalAmount"; renaming only the
     * constant does not change the schema.
     */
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
    /**
     * The column value is misspelled as "customerMeetingFalg"; any query written by hand has to
     * use this spelling or it will not find the column.
     */
    public static final String COLUMN_ORDER_CUSTOMER_MEETING_FLAG = "customerMeetingFalg";
    public static final String COLUMN_ORDER_MEETING_SEATING_TYPE = "orderMeetingSeatingType";
    public static final String COLUMN_ORDER_MEETING_ROOM_NAME = "orderMeetingRoomName";
    public static final String COLUMN_ORDER_MEETING_START_TIME = "orderMeetingStartTime";
    public static final String COLUMN_ORDER_MEETING_END_TIME = "orderMeetingEndTime";
    public static final String COLUMN_ORDER_MEETING_ATTENDIE_NUMBER = "orderMeetingAttendieNumber";
    public static final String COLUMN_ORDER_TRANSACTION_ID = "transactionId";
    public static final String COLUMN_ORDER_GATEWAY_ORDER_CODE = "gatewayOrderCode";
    public static final String COLUMN_ORDER_ORDER_ID = "server_id";
    public static final String COLUMN_ORDER_ORDER_CODE = "orderCode";
    public static final String COLUMN_ORDER_COST_CENTER = "costCenter";
    
    // Order product table column names
    public static final String COLUMN_ORDER_PRODUCT_ORDER_PRODUCT_ID = "server_id";
    public static final String COLUMN_ORDER_PRODUCT_USER_ID = "userId";
    public static final String COLUMN_ORDER_PRODUCT_NAME = "name";
    /**
     * The value is misspelled as "descriptipon"; a corrected value would refer to a different
     * column from the one existing data uses.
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
    /**
     * The date string is kept beside the day, time and slot columns, so it can be stored and read
     * as written without rebuilding it from them.
     */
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
     * The value "postcod" is used as written and differs from the location table's "postal_code".
     */
    public static final String COLUMN_ORDER_CAR_CHARGING_POSTCOD = "postcod";
    public static final String COLUMN_ORDER_CAR_CHARGING_CITY = "city";
    public static final String COLUMN_ORDER_CAR_CHARGING_STREET = "street";
    public static final String COLUMN_ORDER_CAR_CHARGING_HOUSE = "house";
    public static final String COLUMN_ORDER_CAR_CHARGING_LATITUDE = "latitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_LONGITUDE = "longitude";
    public static final String COLUMN_ORDER_CAR_CHARGING_MODEL = "model";
    public static final String COLUMN_ORDER_CAR_CHARGING_SOCKET_NUMBER = "socketNumber";
    /**
     * "current" and "amperage" are separate columns, so the same kind of value may be stored twice
     * for one charging order.
     */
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

}
