package com.hb.coffee.db.bulk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.PushNotificationProduct;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads categories, category shifts, products, favourites, pickup times and
 * push notifications out of the local database.
 */
public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Returns the categories stored for one area, in the order the cursor yields them. An area
     * with no rows gives an empty list.
     */
    public List<Category> fetchCategories(String areaID) {

        List<Category> lCategories = new ArrayList<>();

        String selectQuery = "SELECT  * FROM categories WHERE area_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaID)});

        // moveToFirst is false on an empty result, so the do/while body runs only when at least
        // one row exists.
        if (c.moveToFirst()) {
            do {
                Category object = new Category();
                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setName(c.getString(c.getColumnIndex("catName")));
                object.setCoverImageURL(c.getString(c.getColumnIndex("catCoverImageURL")));
                object.setImageURL(c.getString(c.getColumnIndex("catImageURL")));
                object.setProductCount(c.getString(c.getColumnIndex("catProductCount")));
                object.setSeqNo(c.getString(c.getColumnIndex("seqNo")));
                // Prefixing "" always gives a non-null String, so a NULL column arrives as the
                // literal text "null", not as null. The other "" + reads follow the same rule.
                object.setIsBreakfast("" + c.getString(c.getColumnIndex("is_breakfast")));
                object.setIsLunch("" + c.getString(c.getColumnIndex("is_lunch")));
                object.setIsTakeAway("" + c.getString(c.getColumnIndex("is_take_away")));
                // The category's server id is passed to fetchCategoryShifts, which compares it
                // with category_shift.area_id. This adds one query per category row.
                object.setCategoryShiftTypes(fetchCategoryShifts(object.getId()));
                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("departmentPaymentMethod")));
                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("creditCardPaymentMethod")));
                lCategories.add(object);

            } while (c.moveToNext());
        }
        // The cursor is closed only on the normal path. An exception thrown while reading a row
        // leaves it open.
        c.close();
        return lCategories;
    }

    /**
     * Returns the shifts whose area_id equals the given value. A null argument returns an empty
     * list without querying, and so does a value that matches no rows.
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
     * Returns every product of one category. Each product gets its shifts and only its active
     * options.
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
                // As with the category flags, a NULL column becomes the text "null" instead of
                // null.
                object.setIsBreakfastCategoryType("" + c.getString(c.getColumnIndex("proBreakfast")));
                object.setIsLunchCategoryType("" + c.getString(c.getColumnIndex("proLunch")));
                object.setIsTakeAwayCategoryType("" + c.getString(c.getColumnIndex("proTakeAway")));
                // The category id is passed on as the argument for fetchCategoryShifts, which
                // matches it against the area_id column of category_shift. Each product row runs
                // one more query here.
                object.setProductCategoryShifts(fetchCategoryShifts(object.getCategoryId()));
                object.setDepartmentPaymentAllowed("" + c.getString(c.getColumnIndex("proDepartmentPaymentMethod")));
                object.setCreditCardPaymentAllowed("" + c.getString(c.getColumnIndex("proCreditCardPaymentMethod")));

                //PRODUCT OPTIONS LOGIC: only options active on both the option and the product link are kept
                List<ProductOptionDB> productOptionDBs = fetchProductOptiondDB(object.getId());
                List<ProductOption> productOptions = new ArrayList<>();
                for (int i = 0; i < productOptionDBs.size(); i++) {
                    ProductOptionDB productOptionDB = productOptionDBs.get(i);

                    ProductOption productOption = new ProductOption();
                    // Every product link is looked up in its own query, so a product with n
                    // options costs n + 1 option queries.
                    OptionDB optionDB = fetchOptiondDB(productOptionDB.getOptionId());

                    productOption.setId(optionDB.getId());
                    productOption.setName(optionDB.getName());
                    productOption.setPrice(optionDB.getPrice());

                    // The option's own status is checked first. If it is "Inactive" or "Disable"
                    // (in any letter case), the link's status no longer matters.
                    if(optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
                        productOption.setActive(false);
                    }else{
                        // The option is kept only when neither it nor the product link is
                        // "Inactive" or "Disable". Rejected options are marked inactive but are
                        // never added, so the list holds only active options.
                        if(productOptionDB.getStatus().equalsIgnoreCase("Disable") || productOptionDB.getStatus().equalsIgnoreCase("Inactive")){
                            productOption.setActive(false);
                        }else{
                            productOption.setActive(true);
                            productOptions.add(productOption);
                        }
                    }
                }
                // A product with no links, or with none active, gets an empty list rather than
                // null.
                object.setProductOptions(productOptions);
                //END PRODUCT OPTIONS LOGIC

                lProducts.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lProducts;
    }

    /**
     * Returns the favourite products whose area is any of the given areas. A null or empty list
     * gives an empty result without touching the database. Any exception thrown while building
     * rows is caught and printed, and the products gathered so far are still returned.
     */
    public List<Product> fetchFavorites(List<Area> areas) {
        List<Product> lProducts = new ArrayList<>();
        if(areas != null){
            try {
                if(areas.size() > 0){
                    // Builds one placeholder per area so every id is bound as an argument, never
                    // pasted into the SQL. For three areas this gives "?, ?, ?", with the matching
                    // ids in selectionArgs[0..2].
                    String s = "";
                    String[] selectionArgs = new String[areas.size()];
                    for(int i = 0; i < areas.size(); i++){
                        s += "?";
                        selectionArgs[i] = String.valueOf(areas.get(i).getId());
                        // A separator goes after every placeholder except the last, so n areas
                        // give n placeholders and n - 1 separators.
                        if(areas.size() > (i + 1)){
                            s+= ", ";
                        }
                    }
                    // This filter needs the stored value to be exactly '1'. The flag read further
                    // down accepts any value that ends in "1", so a value such as "01" appears as
                    // a favourite elsewhere but is not returned here.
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
                                object.setProductCategoryShifts(fetchCategoryShifts(object.getCategoryId()));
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

                                    if(optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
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
                // The failure is only printed, and the caller cannot tell a partial result from a
                // complete one.
                e.printStackTrace();
            }
        }
        return lProducts;
    }

    /**
     * Returns a new Product even when no row has this server id; in that case every field is left
     * at its default. If several rows match, each one overwrites the same object, so the last row
     * read is the one returned.
     */
    public Product fetchProduct(String productId) {
        Product object = new Product();

        String selectQuery = "SELECT  * FROM products WHERE server_id = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(productId)});

        // The loop reuses one object instead of creating one per row. That is why later rows
        // replace earlier ones.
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
                object.setProductCategoryShifts(fetchCategoryShifts(object.getCategoryId()));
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

                    if(optionDB.getStatus().equalsIgnoreCase("Inactive") || optionDB.getStatus().equalsIgnoreCase("Disable")){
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
        // The cursor is closed before returning, whether or not any row was found.
        c.close();

        return object;
    }

    /**
     * Reads every row of pickuptime_timings. The area id argument plays no part in the query.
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
     * Loads every stored notification. The products of each notification are parsed from the JSON
     * held in its details column.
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
                    // The details text must be a JSON array of objects. If it is not, or if any
                    // object lacks one of the keys read below, a JSONException skips the rest of
                    // the parsing. In that case products is never set, but the notification is
                    // still added to the result.
                    JSONArray jsonArrayProducts = new JSONArray(object.getDetails());
                    PushNotificationProduct product;
                    JSONObject jsonProduct;
                    List<PushNotificationProduct> products = new ArrayList<>();
                    // The products list is assigned only after every element has parsed. A failure
                    // part-way therefore leaves the notification with no products rather than a
                    // partial list.
                    for (int j = 0; j < jsonArrayProducts.length(); j++) {
                        jsonProduct = jsonArrayProducts.getJSONObject(j);

                        product = new PushNotificationProduct();
                        // getString throws when a key is missing, so all seven keys are required
                        // in every element.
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

                // A notification is added whether or not its products parsed.
                lPushNotifications.add(object);

            } while (c.moveToNext());
        }
        c.close();
        return lPushNotifications;
    }
}
