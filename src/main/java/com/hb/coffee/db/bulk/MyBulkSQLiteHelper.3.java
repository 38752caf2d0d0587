package com.hb.coffee.db.bulk;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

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
import java.util.List;

public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

    public void insertCategoryShifts(String mAreaId, List<CategoryShiftType> categoryshifts) {
        if (mAreaId != null) {
            if (categoryshifts != null && categoryshifts.size() > 0) {
                SQLiteDatabase db = this.getWritableDatabase();
                //delete all records with same area id
                db.delete("category_shift", "area_id=?", new String[]{mAreaId});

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
            statement.bindString(30, product.getIsBreakfastCategoryType() != null ? product.getIsBreakfastCategoryType() : "No");
            statement.bindString(31, product.getIsLunchCategoryType() != null ? product.getIsLunchCategoryType() : "No");
            statement.bindString(32, product.getIsTakeAwayCategoryType() != null ? product.getIsTakeAwayCategoryType() : "No");
            statement.bindString(33, product.getDepartmentPaymentAllowed() != null ? product.getDepartmentPaymentAllowed() : "No");
            statement.bindString(34, product.getCreditCardPaymentAllowed() != null ? product.getCreditCardPaymentAllowed() : "No");
            if (product.getProductCategoryShifts() != null)
                insertCategoryShifts(product.getAreaId(), product.getProductCategoryShifts());


            statement.execute();

        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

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

    public void insertOrderSubscription(OrderSubscription orderSubscription) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT INTO user_subscription VALUES (NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        statement.clearBindings();
        if (orderSubscription.getSubscriptionId() != null)
            statement.bindString(1, orderSubscription.getSubscriptionId());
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

}
