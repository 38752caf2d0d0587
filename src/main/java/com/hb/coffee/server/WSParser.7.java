/*
 * Downloads a JSON product listing, turns each array element into a Product with its shift,
 * pickup-time and option data, and saves the results to the local SQLite store through the Coffee
 * helper. Only the first array element decides whether the response succeeded, supplies the
 * message and sync time, and carries the shift list shared by every product. Product options are
 * written to the database one by one while parsing, but the products themselves are inserted only
 * after the whole array is parsed. The new sync time is then saved to default SharedPreferences.
 * Any exception ends parsing and returns whatever products were built up to that point.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder for a static parsing method; all state lives in the passed Coffee object, its
 * SQLite helper and the activity's default preferences.
 */
public class WSParser {

    /**
     * Fetches the product listing from the given URL, parses the returned
     * JSON into products, shift and pickup-time data, and stores them locally.
     */
    public static List<Product> getProductsParsing(Coffee coffee, String url, Activity activity) {
        // The returned list is the same instance later handed to insertProducts, and it stays
        // empty when the body is empty, the array is empty, or the first element does not report
        // success.
        List<Product> products = new ArrayList<Product>();
        try {
            JSONArray jsonArrayProducts = null;
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(activity);

            prefs.getString("product_listing_sync_time", "");
            Log.e("Product listing called",
                    "getProducts method from product listing fragment");
            // WSUtils.get supplies the raw response body; an empty or null result skips all
            // parsing and yields an empty list.
            String resultString = WSUtils.get(url);
            if (!TextUtils.isEmpty(resultString)) {
                // The body must be a top-level JSON array; an object or malformed text throws here
                // and lands in the catch, so nothing is stored.
                jsonArrayProducts = new JSONArray(resultString);

                JSONObject jsonObjectProducts = null;
                if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {

                    // The message is read before the success check, so callers can show a server
                    // message even for a failed response; a missing "message" key throws and
                    // aborts the whole parse.
                    coffee.setMessage(jsonArrayProducts.getJSONObject(0).getString("message"));
                    // Success is judged only from the first element's integer "success" field;
                    // later elements are never checked for it.
                    if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1) {
                        // Starts empty so that, if the first element has no usable "shift_time",
                        // products after the first still get a non-null, empty shift list via the
                        // else branch below.
                        List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                        // Every element, including the first one that carries the status fields,
                        // is parsed as a product.
                        for (int i = 0; i < jsonArrayProducts.length(); i++) {
                            jsonObjectProducts = jsonArrayProducts.getJSONObject(i);

                            if (jsonObjectProducts != null) {
                                Product object = new Product();
                                // Each field is copied only when its key exists, so absent keys
                                // leave the Product's defaults untouched; values are always read
                                // as strings, whatever their JSON type.
                                if (jsonObjectProducts.has("product_id")) {
                                    object.setId(jsonObjectProducts.getString("product_id"));
                                }

                                if (jsonObjectProducts.has("is_deliverable")) {
                                    // Case-insensitive match: "Yes" or "yes" gives true, while
                                    // "No", an empty value or any other text gives false.
                                    object.setDeliverable(jsonObjectProducts
                                            .getString("is_deliverable")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("is_expired")) {
                                    object.setExpired(jsonObjectProducts
                                            .getString("is_expired")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("dtExpiryTime")) {
                                    object.setExpireTimeOnly(jsonObjectProducts.getString("dtExpiryTime"));
                                }
                                if (jsonObjectProducts.has("dtExpiryDate")) {
                                    object.setExpireDateOnly(jsonObjectProducts.getString("dtExpiryDate"));
                                }

                                if (jsonObjectProducts.has("expire_date")) {
                                    object.setExpireDateString(jsonObjectProducts
                                            .getString("expire_date"));
                                }

                                if (jsonObjectProducts.has("product_stock")) {
                                    object.setStock(jsonObjectProducts
                                            .getString("product_stock"));
                                }

                                if (jsonObjectProducts.has("product_label")) {
                                    object.setProductLable(jsonObjectProducts
                                            .getString("product_label"));
                                }

                                if (jsonObjectProducts.has("Is_Branded")) {
                                    object.setIsBranded(jsonObjectProducts
                                            .getString("Is_Branded"));
                                }

                                if (jsonObjectProducts.has("delivery_time")) {
                                    object.setDeliveryDateString(jsonObjectProducts
                                            .getString("delivery_time"));
                                }

                                if (jsonObjectProducts.has("dtDeliveryTime")) {
                                    object.setDeliveryTime(jsonObjectProducts.getString("dtDeliveryTime"));
                                }
                                if (jsonObjectProducts.has("dtDeliveryDate")) {
                                    object.setDeliveryDate(jsonObjectProducts.getString("dtDeliveryDate"));
                                }

                                if (jsonObjectProducts.has("vSelectedOptions")) {
                                    object.setSelectedOptions(jsonObjectProducts.getString("vSelectedOptions"));
                                }

                                if (jsonObjectProducts.has("price")) {
                                    object.setPrice(jsonObjectProducts
                                            .getString("price"));
                                }

                                if (jsonObjectProducts.has("product_tag")) {
                                    object.setProductTag(jsonObjectProducts
                                            .getString("product_tag"));
                                }

                                if (jsonObjectProducts.has("description")) {
                                    // Surrounding whitespace is trimmed from the description
                                    // before storing it.
                                    object.setDescription(jsonObjectProducts
                                            .getString("description").trim());
                                }

                                if (jsonObjectProducts.has("image_url")) {
                                    object.setImageURL(jsonObjectProducts
                                            .getString("image_url"));
                                }

                                if (jsonObjectProducts.has("product_name")) {
                                    object.setName(jsonObjectProducts
                                            .getString("product_name"));
                                }

                                if (jsonObjectProducts.has("iSeqNo")) {
                                    object.setSeqNo(jsonObjectProducts
                                            .getString("iSeqNo"));
                                }

                                if (jsonObjectProducts.has("area_id")) {
                                    object.setAreaId(jsonObjectProducts
                                            .getString("area_id"));
                                }

                                // The category id can come from two keys; the check for
                                // "products_category" runs second, so when both are present its
                                // value wins.
                                if (jsonObjectProducts.has("category_id")) {
                                    object.setCategoryId(jsonObjectProducts
                                            .getString("category_id"));
                                }

                                if (jsonObjectProducts.has("products_category")) {
                                    object.setCategoryId(jsonObjectProducts
                                            .getString("products_category"));
                                }

                                if (jsonObjectProducts.has("category_name")) {
                                    object.setCategoryName(jsonObjectProducts
                                            .getString("category_name"));
                                }

                                if (jsonObjectProducts.has("area_name")) {
                                    object.setAreaName(jsonObjectProducts
                                            .getString("area_name"));
                                }

                                // Same case-insensitive "Yes" rule as the deliverable and expired
                                // flags.
                                if (jsonObjectProducts.has("is_fav")) {
                                    object.setFavorite(jsonObjectProducts
                                            .getString("is_fav")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("fAreaVat")) {
                                    object.setVatOnArea(jsonObjectProducts.getString("fAreaVat"));
                                }

                                if (jsonObjectProducts.has("vat_on_product")) {
                                    object.setVatPercentage(jsonObjectProducts
                                            .getString("vat_on_product"));
                                }

                                if (jsonObjectProducts.has("iMaxProductsPerDay")) {
                                    object.setMaxProductsPerDay(jsonObjectProducts
                                            .getString("iMaxProductsPerDay"));
                                }

                                if (jsonObjectProducts.has("freezed_products_per_day")) {
                                    object.setFreezedProductsPerDay(jsonObjectProducts
                                            .getString("freezed_products_per_day"));
                                }

                                if (jsonObjectProducts.has("user_price")) {
                                    object.setUserPrice(jsonObjectProducts
                                            .getString("user_price"));
                                }

                                if (jsonObjectProducts.has("categories")) {
                                    // optJSONArray returns null when the value is not an array, so
                                    // a malformed "categories" entry is skipped instead of
                                    // aborting the parse.
                                    final JSONArray jArrayCategoriesShiftType =
                                            jsonObjectProducts.optJSONArray("categories");
                                    if (jArrayCategoriesShiftType != null
                                            && jArrayCategoriesShiftType.length() > 0) {
                                        // Only the first category object is used; any further
                                        // entries in the array are ignored.
                                        final JSONObject jObjShiftType =
                                                jArrayCategoriesShiftType.optJSONObject(0);

                                        if (jObjShiftType != null) {
                                            // optString yields an empty string for a missing key,
                                            // so each shift flag is always set, possibly to "".
                                            object.setIsBreakfastCategoryType(jObjShiftType
                                                    .optString("is_breakfast"));
                                            object.setIsLunchCategoryType(jObjShiftType
                                                    .optString("is_lunch"));
                                            object.setIsTakeAwayCategoryType(jObjShiftType
                                                    .optString("is_takeaway"));
                                        }
                                    }
                                }

                                // Shift times are parsed only from the first element and then
                                // reused: with three products whose first has two "shift_time"
                                // entries, all three Products point at the same two-item list
                                // object, so changing it through one product changes it for all.
                                if (i == 0) {
                                    if (jsonObjectProducts.has("shift_time")) {
                                        final JSONArray jArrayCategoriesShifts =
                                                jsonObjectProducts.optJSONArray("shift_time");
                                        if (jArrayCategoriesShifts != null
                                                && jArrayCategoriesShifts.length() > 0) {
                                            // A fresh list replaces the initial empty one so that
                                            // later iterations pick up the parsed shifts through
                                            // the shared local variable.
                                            categoryShiftsList = new ArrayList<CategoryShiftType>();
                                            for (int l = 0; l < jArrayCategoriesShifts.length(); l++) {
                                                CategoryShiftType categoryShift =
                                                        new CategoryShiftType();
                                                JSONObject categoryShiftObject =
                                                        jArrayCategoriesShifts.getJSONObject(l);

                                                // Entries missing "shift", "shift_open" or
                                                // "shift_close" still produce a CategoryShiftType,
                                                // with empty strings in those fields.
                                                if (categoryShiftObject != null) {
                                                    categoryShift.setShiftType(
                                                            categoryShiftObject.optString("shift"));
                                                    categoryShift.setShiftOpen(
                                                            categoryShiftObject.optString("shift_open"));
                                                    categoryShift.setShiftClose(
                                                            categoryShiftObject.optString("shift_close"));
                                                    categoryShiftsList.add(categoryShift);
                                                }
                                            }
                                            // If the first element lacks "shift_time" or has an
                                            // empty array, the first product gets no shift list at
                                            // all, while later products receive the empty list.
                                            object.setProductCategoryShifts(categoryShiftsList);
                                        }
                                    }
                                } else {
                                    // Non-first products never read their own "shift_time"; they
                                    // always take the list built from the first element.
                                    object.setProductCategoryShifts(categoryShiftsList);
                                }

                                // Payment flags are set twice; the later
                                // "user_product_payment_..." keys always overwrite the values from
                                // "is_company_payment" and "is_card_payment", and a missing later
                                // key leaves an empty string.
                                object.setDepartmentPaymentAllowed(
                                        jsonObjectProducts.optString("is_company_payment"));
                                object.setCreditCardPaymentAllowed(
                                        jsonObjectProducts.optString("is_card_payment"));

                                object.setDepartmentPaymentAllowed(
                                        jsonObjectProducts.optString(
                                                "user_product_payment_eDepartmentPaymentAllow"));
                                object.setCreditCardPaymentAllowed(
                                        jsonObjectProducts.optString(
                                                "user_product_payment_eCreditCard"));

                                if (jsonObjectProducts.has("pickuptime")) {
                                    // getJSONArray throws when "pickuptime" is present but not an
                                    // array, which aborts parsing of this and all remaining
                                    // products.
                                    JSONArray jsonArrayPickUpTime = jsonObjectProducts.getJSONArray("pickuptime");
                                    // An empty "pickuptime" array still results in an empty,
                                    // non-null list being set on the product.
                                    List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
                                    if (jsonArrayPickUpTime != null && jsonArrayPickUpTime.length() > 0) {
                                        for (int j = 0; j < jsonArrayPickUpTime.length(); j++) {
                                            JSONObject jsonObjectPickUpTime = jsonArrayPickUpTime.getJSONObject(j);
                                            PickUpTime objectPickUp = new PickUpTime();
                                            if (jsonObjectPickUpTime != null) {
                                                // As with products, pickup fields are copied only
                                                // when their keys exist and are always read as
                                                // strings.
                                                if (jsonObjectPickUpTime.has("iDelay")) {
                                                    objectPickUp.setDelay(jsonObjectPickUpTime.getString("iDelay"));
                                                }

                                                if (jsonObjectPickUpTime.has("iPickupTimingsId")) {
                                                    objectPickUp.setPickupTimingsId(jsonObjectPickUpTime.getString("iPickupTimingsId"));
                                                }

                                                if (jsonObjectPickUpTime.has("iPickUpTimeId")) {
                                                    objectPickUp.setPickUpTimeId(jsonObjectPickUpTime.getString("iPickUpTimeId"));
                                                }

                                                if (jsonObjectPickUpTime.has("tOpeningTime")) {
                                                    objectPickUp.setOpeningTime(jsonObjectPickUpTime.getString("tOpeningTime"));
                                                }

                                                if (jsonObjectPickUpTime.has("tCloseTime")) {
                                                    objectPickUp.setCloseTime(jsonObjectPickUpTime.getString("tCloseTime"));
                                                }

                                                if (jsonObjectPickUpTime.has("tSlot")) {
                                                    objectPickUp.setSlot(jsonObjectPickUpTime.getString("tSlot"));
                                                }

                                                if (jsonObjectPickUpTime.has("iMaxOrder")) {
                                                    objectPickUp.setMaxOrder(jsonObjectPickUpTime.getString("iMaxOrder"));
                                                }

                                                if (jsonObjectPickUpTime.has("days")) {
                                                    objectPickUp.setDays(jsonObjectPickUpTime.getString("days"));
                                                }

                                                // A PickUpTime is added even when none of the known
                                                // keys are present, leaving all its fields unset.
                                                pickUpTimes.add(objectPickUp);
                                            }
                                        }
                                    }
                                    // Products without a "pickuptime" key get no pickup list set
                                    // at all, unlike those with an empty array.
                                    object.setPickUpTimes(pickUpTimes);
                                }

                                // Stored options for this product id are cleared before the new
                                // ones are inserted, so a product whose response has no
                                // "product_options" ends up with no stored options; this runs
                                // before the product itself is saved.
                                coffee.getMySQLiteHelper(activity).deleteProductOptionsForProduct(object.getId());

                                if (jsonObjectProducts.has("product_options")) {

                                    // As with pickup times, a present but non-array
                                    // "product_options" value throws and stops the whole parse.
                                    JSONArray jsonArrayProductOption = jsonObjectProducts.getJSONArray("product_options");
                                    List<ProductOption> productOptions = new ArrayList<ProductOption>();
                                    if (jsonArrayProductOption != null && jsonArrayProductOption.length() > 0) {
                                        for (int j = 0; j < jsonArrayProductOption.length(); j++) {
                                            JSONObject jsonProductOption = jsonArrayProductOption.getJSONObject(j);
                                            if (jsonProductOption != null) {
                                                // Stays empty when "eStatus" is absent, and that
                                                // empty string is what updateOptionData receives.
                                                String status = "";
                                                ProductOption objectProductOption = new ProductOption();
                                                if (jsonProductOption.has("option_id")) {
                                                    objectProductOption.setId(jsonProductOption.getString("option_id"));
                                                }
                                                if (jsonProductOption.has("option_name")) {
                                                    objectProductOption.setName(jsonProductOption.getString("option_name"));
                                                }

                                                if (jsonProductOption.has("price")) {
                                                    objectProductOption.setPrice(jsonProductOption.getString("price"));
                                                }

                                                // A status of "Disable" or "Inactive" (any case)
                                                // marks the option inactive; any other value, such
                                                // as "Active" or "Enabled", marks it active; with no
                                                // "eStatus" key setActive is never called.
                                                if (jsonProductOption.has("eStatus")) {
                                                    status = jsonProductOption.getString("eStatus");
                                                    if (jsonProductOption.getString("eStatus").equalsIgnoreCase("Disable")
                                                            || jsonProductOption.getString("eStatus").equalsIgnoreCase("Inactive")) {
                                                        objectProductOption.setActive(false);
                                                    } else {
                                                        objectProductOption.setActive(true);
                                                    }
                                                }

                                                // The in-memory option is added to the product's
                                                // list before any database write, so it stays there
                                                // even if a later database call in this iteration
                                                // throws.
                                                productOptions.add(objectProductOption);

                                                // A separate ProductOptionDB record mirrors the JSON
                                                // option for local storage, using its own set of
                                                // server keys.
                                                ProductOptionDB productOptionDB = new ProductOptionDB();
                                                if (jsonProductOption.has("iProductOptionId")) {
                                                    productOptionDB.setProductOptionId(jsonProductOption.getString("iProductOptionId"));
                                                }

                                                if (jsonProductOption.has("iAreaId")) {
                                                    productOptionDB.setAreaId(jsonProductOption.getString("iAreaId"));
                                                }

                                                // Option id can come from "iOptionId" or
                                                // "option_id"; the "option_id" check runs later, so
                                                // it wins when both are present.
                                                if (jsonProductOption.has("iOptionId")) {
                                                    productOptionDB.setOptionId(jsonProductOption.getString("iOptionId"));
                                                }

                                                if (jsonProductOption.has("option_id")) {
                                                    productOptionDB.setOptionId(jsonProductOption.getString("option_id"));
                                                }

                                                if (jsonProductOption.has("vName")) {
                                                    productOptionDB.setName(jsonProductOption.getString("vName"));
                                                }

                                                if (jsonProductOption.has("iProductId")) {
                                                    productOptionDB.setProductId(jsonProductOption.getString("iProductId"));
                                                }

                                                if (jsonProductOption.has("eStatus")) {
                                                    productOptionDB.setStatus(jsonProductOption.getString("eStatus"));
                                                }

                                                if (jsonProductOption.has("dtProductoptionsModifiedDate")) {
                                                    productOptionDB.setModifiedDate(jsonProductOption.getString("dtProductoptionsModifiedDate"));
                                                }

                                                if(jsonProductOption.has("option_name")) {
                                                    productOptionDB.setOptionName(jsonProductOption.getString("option_name"));
                                                }
                                                // Each option row is inserted as soon as it is
                                                // parsed, so options reach the database even if the
                                                // product insert below is never reached.
                                                coffee.getMySQLiteHelper(activity).insertProductOptionDB(productOptionDB);

                                                // These getString calls require "option_id", "price"
                                                // and "option_name"; if any is missing a
                                                // JSONException is thrown, which skips
                                                // insertProducts and the sync-time update for the
                                                // whole response.
                                                coffee.getMySQLiteHelper(activity).updateOptionData(
                                                        jsonProductOption.getString("option_id"),
                                                        jsonProductOption.getString("price"),
                                                        jsonProductOption.getString("option_name"), status);
                                            }
                                        }
                                    }
                                    // Set only when "product_options" exists; an empty array gives
                                    // the product an empty list.
                                    object.setProductOptions(productOptions);
                                }

                                // Products are collected here before the batch insert, so an
                                // exception in a later element still returns the earlier ones to
                                // the caller, even though none of them were saved.
                                products.add(object);
                            }
                        }

                        // All parsed products are saved in one call, but only after every element
                        // has parsed without error.
                        coffee.getMySQLiteHelper(activity).insertProducts(products);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The sync time comes from the first element; a missing "sync_time" throws
                        // after the products have been saved, so the products are stored but the
                        // preference keeps its old value.
                        String sync_time = jsonArrayProducts.getJSONObject(0).getString("sync_time");
                        editor.putString("product_listing_sync_time", sync_time);
                        // commit writes the preference synchronously on the calling thread; its
                        // boolean result is not checked.
                        editor.commit();

                    }
                }
            }

        } catch (Exception e) {
            // Every failure, whether network, JSON or database, is only printed; the caller cannot
            // tell an error apart from a partial or empty listing except by the list contents.
            e.printStackTrace();
        }
        // The list may be empty, complete, or partial depending on where parsing stopped.
        return products;
    }

}
