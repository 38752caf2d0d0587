package com.hb.coffee.db.bulk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Subscription;
import java.util.ArrayList;
import java.util.List;

public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

    public void insertOrder(OrderHistory lOrderHistory) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The first column gets a literal NULL and the 27 placeholders fill the rest, so the table
        // needs 28 columns in this order. Adding a column means adding a "?" and a bind at the
        // matching index.
        String sql = "INSERT INTO order_history values (NULL, " +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        // The child rows for products, automat, subscription or car charging are written inside
        // this transaction, before the order row itself executes. The nested methods open their
        // own transactions on the same database, and those only commit when this outer one is
        // marked successful and ended.
        db.beginTransaction();
        statement.clearBindings();

        // Bindings are positional. Index 1 maps to the column after the leading NULL, so the
        // argument order must follow the order_history column order exactly. Any getter that
        // returns null leaves its slot unbound, and clearBindings() turns an unbound slot into SQL
        // NULL.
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

        // getType() is dereferenced without a null check, so every order passed in must carry a
        // type. The comparisons are case-insensitive, so "product" and "PRODUCT" take the same
        // branch.
        if (lOrderHistory.getType().equalsIgnoreCase("Product")) {
            // A null or empty product list writes no child rows, but the order row is still
            // inserted.
            if (lOrderHistory.getOrderedProducts() != null && lOrderHistory.getOrderedProducts().size() > 0) {
                for (int j = 0; j < lOrderHistory.getOrderedProducts().size(); j++) {

                    // A line marked "Delete" (any case) removes its stored orderproducts row by
                    // id, and any other status inserts the line. getOrderStatus() must be non-null
                    // for each product line.
                    if (!lOrderHistory.getOrderedProducts().get(j).getOrderStatus().equalsIgnoreCase("Delete")) {
                        insertOrderProduct(lOrderHistory.getOrderedProducts().get(j));
                    } else {
                        deleteRecord("orderproducts", lOrderHistory.getOrderedProducts().get(j).getOrderProductId());
                    }
                }
            }
        } else if (lOrderHistory.getType().equalsIgnoreCase("Automat")) {
            insertOrderAutomater(lOrderHistory.getOrderAutomater());
        } else {
            // An attached subscription wins over the type check. A "Ladestander" order that
            // carries a subscription is stored as a subscription and not as car charging. Any
            // other unmatched type writes no child row.
            if (lOrderHistory.getOrderSubscription() != null) {
                insertOrderSubscription(lOrderHistory.getOrderSubscription());
            } else if (lOrderHistory.getType().equalsIgnoreCase("Ladestander")) {
                insertOrderCarCharging(lOrderHistory.getOrderCarCharging());
            }
        }
        statement.execute();
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public void insertOrderProduct(OrderedProduct lOrderProduct) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The leading NULL plus 30 placeholders means 31 columns. Indices 1–30 must stay aligned
        // with the orderproducts column order.
        String sql = "INSERT INTO orderproducts values (NULL, " +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        SQLiteStatement statement = db.compileStatement(sql);
        db.beginTransaction();
        // The insert is made once per call, so each product line in an order gets its own nested
        // transaction.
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
        if (lOrderProduct.getDtShiftCloseTime() != null)
            statement.bindString(30, lOrderProduct.getDtShiftCloseTime());

        statement.execute();
        db.setTransactionSuccessful();
        db.endTransaction();

    }


    public void insertSubscriptions(List<Subscription> lSubscriptionList) {
        SQLiteDatabase db = this.getWritableDatabase();
        // 15 placeholders after the NULL make 16 columns, bound in the order shown below.
        String sql = "INSERT INTO subscriptions"
                + " values (NULL, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sql);
        // A single transaction covers the whole list, so either all subscriptions are committed
        // together or, if one throws before setTransactionSuccessful, none are. An empty list
        // begins and commits an empty transaction.
        db.beginTransaction();

        for (int i = 0; i < lSubscriptionList.size(); i++) {
            Subscription lSubscription = lSubscriptionList.get(i);
            // The compiled statement is reused for every row. Clearing first keeps a value from
            // the previous subscription out of a slot whose getter now returns null.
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
     * Rows are appended one insert at a time with no transaction and no clearing of the table.
     * Calling this twice with the same firms stores them twice.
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

    public void insertFields(List<Field> mFirms) {
        SQLiteDatabase db = this.getWritableDatabase();
        Field field;
        // The table is emptied before inserting, so the list replaces the stored fields
        // completely. An empty list leaves rg_fields empty.
        db.delete("rg_fields", null, null);
        for (int i = 0; i < mFirms.size(); i++) {
            field = mFirms.get(i);
            ContentValues values = new ContentValues();
            values.put("name", field.getName());
            values.put("place_holder", field.getPlaceHolder());
            // The booleans are stored as the text "true" or "false", so readers must compare
            // strings rather than 0/1.
            values.put("is_visible", field.isVisible() + "");
            values.put("is_mandatory", field.isMandatory() + "");
            db.insert("rg_fields", null, values);

        }

    }

    public void insertMeetingRoomBookingHistory(List<MeetingRoomBookingHistory> lBookingHistorynList) {

        // A null or empty list returns before the database is opened, so nothing is written.
        if (lBookingHistorynList != null && lBookingHistorynList.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            // 12 placeholders follow the NULL id, matching the 12 binds below.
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
        // These optional columns are left out when null, so the table's column defaults apply to
        // them.
        if (lCateogry.getCategoryLocationId() != null)
            values.put("catLocationId", lCateogry.getCategoryLocationId());
        if (lCateogry.getAreaStatus() != null)
            values.put("areaStatus", lCateogry.getAreaStatus());
        if (lCateogry.getLocationAreaStatus() != null)
            values.put("catLocationAreaStatus", lCateogry.getLocationAreaStatus());

        // Missing meal and payment flags are stored as "No" rather than NULL.
        values.put("is_breakfast", lCateogry.getIsBreakfast() != null ? lCateogry.getIsBreakfast() : "No");
        values.put("is_lunch", lCateogry.getIsLunch() != null ? lCateogry.getIsLunch() : "No");
        values.put("is_take_away", lCateogry.getIsTakeAway() != null ? lCateogry.getIsTakeAway() : "No");
        values.put("departmentPaymentMethod", lCateogry.getDepartmentPaymentAllowed() != null ? lCateogry.getDepartmentPaymentAllowed() : "No");
        values.put("creditCardPaymentMethod", lCateogry.getCreditCardPaymentAllowed() != null ? lCateogry.getCreditCardPaymentAllowed() : "No");

        // Shift types are written under the same areaId before the category row is inserted. They
        // are not rolled back if the category insert fails.
        if (lCateogry.getCategoryShiftTypes() != null) {
            insertCategoryShifts(areaId, lCateogry.getCategoryShiftTypes());
        }

        // This is an insert, not an update, despite the method name. Calling it again for the same
        // category adds another row.
        db.insert("categories", null, values);
    }

    public void updatePaymentMethodInsert(List<PaymentMethod> paymentMethodList) {
        SQLiteDatabase db = this.getWritableDatabase();

        PaymentMethod paymentMethod;
        // A null or empty list keeps the stored payment methods. Otherwise the table is emptied
        // and rebuilt from the list, with null entries skipped.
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

    public void updateOptionData(String ID, String updatedPrice, String stringUpdatedOptionName, String updatedStatus) {

        SQLiteDatabase db1 = this.getReadableDatabase();
        SQLiteDatabase db = this.getWritableDatabase();


        // Select All Query
        String selectQuery = "SELECT  * FROM options WHERE server_id = ?";

        // String.valueOf turns a null ID into the text "null", so a null ID matches no row unless
        // one is stored with that text.
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(ID)});
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                // A null price or name leaves that column unchanged. The status is always written,
                // so a null status clears it.
                if (updatedPrice != null)
                    values.put("optionDbPrice", updatedPrice);
                if (stringUpdatedOptionName != null)
                    values.put("optionsDbName", stringUpdatedOptionName);
                values.put("optionDbStatus", updatedStatus);
                // Each matched row runs an update over every row with this server_id. With n
                // duplicates the same values are written n times, and the result is unchanged.
                db.update("options", values, "server_id=? ", new String[]{ID});

            } while (c.moveToNext());
            // The cursor is closed here only when at least one row matched.
            c.close();
        }
    }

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
                // A null status leaves the ContentValues empty. SQLiteDatabase.update throws on
                // empty values, so a null status must only be passed when no row matches.
                if (updatedStatus != null)
                    values.put("status", updatedStatus);
                // Every row with this product/option pair gets the same status, once per matched
                // row.
                db.update("productoptions", values, "productId=? AND optionId=?", new String[]{
                        recieverProductId, updatedOptionId
                });

            } while (c.moveToNext());
            c.close();
        }
    }

    public void updateProduct(Product lProduct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Only non-null fields are written, and the others keep their stored values. If all four
        // are null the values are empty and update() throws IllegalArgumentException.
        if (lProduct.getStock() != null)
            values.put("proStock", lProduct.getStock());
        if (lProduct.getCategoryName() != null)
            values.put("proCategoryName", lProduct.getCategoryName());
        if (lProduct.getAreaId() != null)
            values.put("proAreaID", lProduct.getAreaId());

        if (lProduct.getFreezedProductsPerDay() != null)
            values.put("proFreezedProductsPerDay", lProduct.getFreezedProductsPerDay());

        // The row is matched by server_id, and getId() must be non-null to be used as a selection
        // argument.
        db.update("products", values, "server_id=?", new String[]{lProduct.getId()});

    }

    public void updateProductFromFavorite(Product lProduct) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // This is the same partial update as updateProduct, over stock, price and name. The same
        // empty-values rule applies when all three are null.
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

    public List<LocationArea> fetchLocationAreas(String lLocationId) {
        List<LocationArea> lLocationAreaList = new ArrayList<>();

        // A null location id returns an empty list without opening the database.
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
                    // Prefixing "" turns a NULL column into the text "null" rather than a Java
                    // null, so callers never receive null for these two flags.
                    lLocationArea.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex
                            ("departmentPaymentMethodAllowed")));
                    lLocationArea.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex
                            ("creditCardPaymentMethodAllowed")));
                    lLocationAreaList.add(lLocationArea);
                } while (c.moveToNext());
                // The cursor is closed here only when the query returned rows.
                c.close();
            }
        }

        return lLocationAreaList;
    }

}
