package com.hb.coffee.db.bulk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.UserFavorite;
import java.util.List;

public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Each table with a server_id uses UNIQUE ... ON CONFLICT REPLACE so reinserting data from the
	 * server overwrites the earlier row; REPLACE deletes the old row, so its _id changes.
	 * rg_fields, pickuptime_timings and category_shift have no unique key and collect duplicates
	 * on reinsert.
	 */
	public void createAllTables(SQLiteDatabase db) {

		db.execSQL("create table rg_fields(_id integer primary key autoincrement, name text not null, place_holder text not null, is_mandatory text, is_visible text);");

		db.execSQL("create table location(_id integer primary key autoincrement, server_id text not null, location text, city text, state text, distance text, country text, street_name text, postal_code text, mobile text, latitude text, longitude text, altitude text, status text, full_address text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table company(_id integer primary key autoincrement, server_id text not null, name text, status text, modified_date text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table user_info(_id integer primary key autoincrement, server_id text not null, locationId text, salaryNumber text, userName text, name text, email text, mobile text, department text, company text, postalCode text, password text, country text, state text, city text, companyName text, fullAddress text, subscription text, unreadNotificationCount text, companyId text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table order_history(_id integer primary key autoincrement, server_id text not null, locationId text, userId text, orderDate text, orderDate2 text, totalAmount text, comment text, customerMeetingFalg text, paymentMethod text, transactionId text, areaId text, Area text, Location text, orderCode text, type text, subscriptionId text, gatewayOrderCode text, fee text, timeAgo text, currentTime text, orderModifiedDate text, orderMeetingRoomName text, orderMeetingStartTime text, orderMeetingEndTime text, orderMeetingAttendieNumber text, orderMeetingSeatingType text, costCenter text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table orderproducts(_id integer primary key autoincrement, server_id text not null, orderId text, locationId text, selectedOptions text, quantity text, orderStatus text, productId text, userId text, deliveryTime text, orderPrice text, total text, vatOnProduct text, vatValue text, name text, selectedOptionsNames text, selectedOptionsPrices text, descriptipon text, tag text, productBranding text, productLabelling text, categoryName text, categoryId text, deliveryTime2 text, startDate text, endDate text, proMaxProductPerDay text, proFreezedProductsPerDay text, proUserPrice text, dtShiftOpeningTime text, dtShiftCloseTime text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table automater(_id integer primary key autoincrement, server_id text not null, orderId text, locationId text, userId text, deviceName text, status text, address text, paymentDate text, price text, title text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table carcharger(_id integer primary key autoincrement, server_id text not null, orderId text, userId text, name text, startTime text, endTime text, duration text, usedKw text, unitPrice text, totalPrice text, house text, street text, postcod text, latitude text, longitude text, city text, socketCode text, socketNumber text, voltage text, model text, addedDateTime text, modifiedDate text, current text, amperage text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table user_subscription(_id integer primary key autoincrement, server_id text not null, orderId text, subscriptionId text, userId text, startDate text, endDate text, terminateDate text, banFor text, locationId text, location text, subscription text, price text, status text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table area(_id integer primary key autoincrement, server_id text not null, name text, image text,status text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table document(_id integer primary key autoincrement, server_id text not null, title text, content text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table subscriptions(_id integer primary key autoincrement, server_id text not null, name text, price text, content text, banDays text, status text, month text, modifiedDate text, locationId text, subscription text, location text, userSubscribedStatus text, userSubscribedStatus1 text, startDate text, endDate text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table categories(_id integer primary key autoincrement, server_id text not null, catName text not null, catCoverImageURL text, catProductCount text, seqNo text, area_id text, catLocationId text, areaStatus text, catLocationAreaStatus text, catImageURL text, is_breakfast text, is_lunch text, is_take_away text, departmentPaymentMethod text, creditCardPaymentMethod text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table products(_id integer primary key autoincrement, server_id text not null, proName text, proImageURL text, proDescription text, proTAG text, proPrice text, proSelectedOptions text, proAreaID text, proDeliveryDate text, proDeliveryTime text, proDeliveryDateString text, proIsBranded text, proLabel text, proCategoryID text, proCategoryName text, proSeqNo text, proAreaName text, proStock text, proExpireDateString text, proExpireDateOnly text, proExpireTime text, proIsFavourite text, proIsExpired text, proVatPercentage text, proVatAmount text, proIsDeliverable text,proMaxProductPerDay text, proFreezedProductsPerDay text, proUserPrice text, proBreakfast text, proLunch text, proTakeAway text, proDepartmentPaymentMethod text, proCreditCardPaymentMethod text,  UNIQUE (server_id) ON CONFLICT REPLACE);");

		// No unique key on this table, so repeated syncs append rows unless it is cleared first.
		db.execSQL("create table pickuptime_timings(_id integer primary key autoincrement, pickupDelay text not null, server_id text not null, pickup_time_id text, pickupOpeningTime text, pickupClosingTime text, pickupSlot text, pickupMaxOrder text, pickupDays text, pickupDateString text);");

		db.execSQL("create table notifications(_id integer primary key autoincrement, server_id text not null, userId text, message text, orderCode text, read text, data text, dateTime text, type text, locationId text, timeAgo text, details text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		db.execSQL("create table locationarea(_id integer primary key autoincrement, server_id text not null, locationId text, areaId text, adminId text, status text, departmentPaymentMethodAllowed text, creditCardPaymentMethodAllowed text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Options table
		db.execSQL("create table options(_id integer primary key autoincrement, server_id text not null, category_id text , area_id text , imageURL text, optionsDbName text, optionDbPrice text, optionsDbStock text, optionDbStatus text, ModifiedDate text, productNumber text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Product options table
		db.execSQL("create table productoptions(_id integer primary key autoincrement, server_id text, areaId text, optionId text not null, name text, productId text not null, status text, modified text, optionName text, UNIQUE (productId, optionId) ON CONFLICT REPLACE);");

		db.execSQL("create table userfavourites(_id integer primary key autoincrement, server_id text not null, favUserId text , favProductId text , favSelectedOptions text, UNIQUE (server_id) ON CONFLICT REPLACE);");
		// Payment method table
		db.execSQL("create table payment(_id integer primary key autoincrement, server_id text not null, title text, merchantId text, secretKey text, UNIQUE (server_id) ON CONFLICT REPLACE);");

		// Keyed on roomAppointmentId instead of server_id; a booking with an existing appointment
		// id replaces the old row.
		db.execSQL("create table meeting_room_booking_history(_id integer primary key autoincrement, location_id text , roomAppointmentId text not null, attendeeId text, roomId text, name text, subject text, start text, end text, created_date text, join_date text, meeting_duration text, owner_id text, UNIQUE (roomAppointmentId) ON CONFLICT REPLACE);");

		// No unique key, so inserting the same area's shifts twice stores them twice.
		db.execSQL("create table category_shift(_id integer primary key autoincrement, area_id text not null, shift text, shift_open text, shift_close text);");
	}

	/**
	 * Empties every table but keeps the schema. Each table is checked first because a delete on a
	 * missing table would throw; deletes run one by one without a shared transaction, so a failure
	 * partway leaves earlier tables already cleared.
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
	 * Drops in the same set as createAllTables creates; IF EXISTS makes this safe to call on a
	 * partially created schema. A table added to createAllTables must also be added here and to
	 * clearAllTables.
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
		SQLiteDatabase db = this.getWritableDatabase();
		String mSql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		// Queries sqlite_master with a bound name, so the table name is matched exactly as a value
		// and not spliced into SQL.
		Cursor mCursor = db.rawQuery(mSql, new String[] {TableName});
		boolean exists = mCursor.getCount() > 0;
		mCursor.close();
		return exists;
	}
	
	
	/**
	 * Single-row insert wrapped in a transaction; if execute throws, endTransaction is skipped and
	 * the transaction stays open on this connection.
	 */
	public void insertUserFavorite(UserFavorite userFavorite) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The positional VALUES list must follow the column order of userfavourites in
		// createAllTables; NULL in the first slot lets the autoincrement key assign _id. Adding or
		// reordering columns there breaks this insert.
		String sql = "INSERT INTO userfavourites VALUES (NULL,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();

		statement.clearBindings();
		// server_id is NOT NULL, so a favorite with no id fails on execute instead of inserting a
		// row.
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
	
	public void insertPaymentMethod(PaymentMethod paymentMethod) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Column order must match the payment table: server_id, title, merchantId, secretKey.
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
		// Rows without an id are skipped rather than inserted, since server_id is NOT NULL; the
		// transaction is still marked successful and ends with nothing written.
		if (paymentMethod.getId() != null) {
			statement.execute();
		}  
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void insertProductOptionDB(ProductOptionDB lPODB) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Values map in order to server_id, areaId, optionId, name, productId, status, modified,
		// optionName. The uniqueness key here is (productId, optionId) rather than server_id, so a
		// second insert for the same product and option replaces the first even with a different
		// server_id.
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
		// optionId and productId are NOT NULL; leaving either unbound makes execute fail.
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
	
	
	
	public void insertOptionDB(OptionDB lOptionDB) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Ten placeholders follow the options columns from server_id through productNumber in
		// table order.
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
	public void insertNotification(PushNotification pushNotification) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Eleven placeholders follow the notifications columns from server_id through details; a
		// notification with an existing server_id replaces the stored one.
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
	
	public void insertLocationArea(LocationArea locationArea) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// ContentValues names columns explicitly, so this insert does not depend on column order.
		// SQLiteDatabase.insert returns -1 and does not throw on a constraint failure, so a null
		// location area id is silently dropped.
		values.put("server_id", locationArea.getLocationAreaId());
		values.put("adminId", locationArea.getAdminId());
		values.put("areaId", locationArea.getAreaId());
		values.put("locationId", locationArea.getLocationId());
		values.put("status", locationArea.getStatus());
		// Missing payment permissions default to "No", matching the default used for categories.
		values.put("departmentPaymentMethodAllowed", locationArea.getDepartmentPaymentAllowed() != null? locationArea.getDepartmentPaymentAllowed() : "No");
		values.put("creditCardPaymentMethodAllowed", locationArea.getCreditCardPaymentAllowed() != null? locationArea.getCreditCardPaymentAllowed() : "No");
		
		db.insert("locationarea", null, values);

	}

	/**
	 * Inserts every category in one transaction with one compiled statement, all tagged with the
	 * same areaId. An empty list commits an empty transaction and writes nothing. Because
	 * server_id is UNIQUE ON CONFLICT REPLACE, a category seen again replaces its old row and gets
	 * a new _id.
	 */
	public void insertCategory(List<Category> category, String areaId) {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "INSERT INTO categories VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction();
		for (int i = 0; i < category.size(); i++) {
			// Bindings are cleared per row because skipped null fields would otherwise keep the
			// previous category's value; after clearing, an unbound parameter inserts NULL.
			// Example: row 1 has seqNo "3", row 2 has none, so row 2 stores NULL, not "3".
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
			// A null areaId leaves area_id NULL for every row in the batch.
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
			// Unlike the neighbouring columns there is no null check here:
			// SQLiteStatement.bindString throws IllegalArgumentException on a null value, so a
			// category without an image URL aborts the whole batch with the transaction left open.
			statement.bindString(10, lCateogry.getImageURL());
			// Missing flags are stored as the literal "No" rather than NULL, so readers of these
			// columns can compare against a string without a null case.
			statement.bindString(11, lCateogry.getIsBreakfast() != null? lCateogry.getIsBreakfast() : "No");
			statement.bindString(12, lCateogry.getIsLunch() != null? lCateogry.getIsLunch() : "No");
			statement.bindString(13, lCateogry.getIsTakeAway() != null? lCateogry.getIsTakeAway() : "No");
			statement.bindString(14, lCateogry.getDepartmentPaymentAllowed() != null? lCateogry.getDepartmentPaymentAllowed() : "No");
			statement.bindString(15, lCateogry.getCreditCardPaymentAllowed() != null? lCateogry.getCreditCardPaymentAllowed() : "No");
			
			// Shift rows are written through insertCategoryShifts before this category's own row
			// executes, inside the same open transaction; if a shift insert throws, endTransaction
			// is never reached and the category rows already executed are not committed.
			if (lCateogry.getCategoryShiftTypes() != null)
                            insertCategoryShifts(areaId, lCateogry.getCategoryShiftTypes());
			statement.execute();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}


}
