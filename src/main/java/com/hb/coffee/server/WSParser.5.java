/*
 * Fetches JSON from web-service URLs through WSUtils.get and turns the responses into model
 * objects: registration fields, profiles, profile fields, companies, locations with their areas,
 * and categories with shift times. Every method expects the body to be a JSON array whose first
 * element carries a success flag of 1. An empty body, a JSONException or another success value
 * gives back an empty list, null, an empty string or false rather than an exception. The location
 * and category parsers also hand their results to the Coffee instance and its SQLite helper. The
 * category parsers store the response's sync_time in default shared preferences under
 * category_sync_time.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.Profile;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state here and can run in any order.
 * Each method waits for WSUtils.get to return a body before parsing it.
 */
public class WSParser {

    /**
     * Builds one Field per array element, with its name, placeholder, mandatory flag and visible
     * flag. An empty, unparsable or unsuccessful response gives back an empty list.
     */
    public static List<Field> getRegistrationFieldsParsing(String url) {
        List<Field> fields = new ArrayList<Field>();
        String result = WSUtils.get(url);

        // TextUtils.isEmpty covers both a null and an empty body, so neither reaches the JSONArray
        // constructor.
        if (!TextUtils.isEmpty(result)) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // The success flag is read only from element 0, yet the loop below starts at 0
                    // too. Element 0 must therefore carry field data as well as the flag.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Field field = new Field();
                            // getString throws when a key is absent, which jumps to the catch
                            // below. Fields already added stay in the returned list, so a bad
                            // element cuts the list short instead of emptying it.
                            field.setName(jsonObject.getString("field_name"));
                            field.setPlaceHolder(jsonObject.getString("placeholder"));
                            // Only "Yes" in any letter case counts as true; "No", an empty string
                            // or "Yes " with a space all give false.
                            if (jsonObject.getString("is_mandatory").equalsIgnoreCase("Yes")) {
                                field.setMandatory(true);
                            } else {
                                field.setMandatory(false);
                            }
                            if (jsonObject.getString("is_visible").equalsIgnoreCase("Yes")) {
                                field.setVisible(true);
                            } else {
                                field.setVisible(false);
                            }

                            fields.add(field);
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged. The method then returns whatever was collected
                // before it.
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Gives back null unless element 0 has success 1. Every profile key is optional, so a missing
     * key just leaves that property unset.
     */
    public static Profile getProfileDetailsParsing(String url) {
        Profile profile = null;
        String result = WSUtils.get(url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null && jsonObject.getInt("success") == 1) {
                        // The profile is assigned before any field is read. If a later getString
                        // throws, the partly filled profile is still returned rather than null.
                        profile = new Profile();
                        // Each value is read with getString only after has() confirms the key.
                        // Values that aren't strings in the JSON are coerced to their text form.
                        if (jsonObject.has("vJobTitle")) {
                            profile.setJobTitle(jsonObject.getString("vJobTitle"));
                        }
                        if (jsonObject.has("vInitial")) {
                            profile.setInitials(jsonObject.getString("vInitial"));
                        }
                        if (jsonObject.has("iLocationId")) {
                            profile.setLocationId(jsonObject.getString("iLocationId"));
                        }
                        if (jsonObject.has("vSalaryNumber")) {
                            profile.setSalaryNumber(jsonObject.getString("vSalaryNumber"));
                        }
                        if (jsonObject.has("vUserName")) {
                            profile.setUserName(jsonObject.getString("vUserName"));
                        }
                        if (jsonObject.has("name")) {
                            profile.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("vEmail")) {
                            profile.setEmail(jsonObject.getString("vEmail"));
                        }
                        if (jsonObject.has("vMobile")) {
                            profile.setMobile(jsonObject.getString("vMobile"));
                        }
                        if (jsonObject.has("vDepartment")) {
                            profile.setDepartment(jsonObject.getString("vDepartment"));
                        }
                        if (jsonObject.has("vCompany")) {
                            profile.setCompany(jsonObject.getString("vCompany"));
                        }
                        if (jsonObject.has("vAddress")) {
                            profile.setAddress(jsonObject.getString("vAddress"));
                        }
                        if (jsonObject.has("postal_code")) {
                            profile.setPostalCode(jsonObject.getString("postal_code"));
                        }
                        if (jsonObject.has("vPassword")) {
                            profile.setPassword(jsonObject.getString("vPassword"));
                        }
                        if (jsonObject.has("Country")) {
                            profile.setCountry(jsonObject.getString("Country"));
                        }
                        if (jsonObject.has("State")) {
                            profile.setState(jsonObject.getString("State"));
                        }
                        if (jsonObject.has("City")) {
                            profile.setCity(jsonObject.getString("City"));
                        }
                        if (jsonObject.has("vLocation")) {
                            profile.setLocation(jsonObject.getString("vLocation"));
                        }
                        if (jsonObject.has("full_address")) {
                            profile.setFullAddress(jsonObject.getString("full_address"));
                        }
                        // The key is matched exactly as spelled here, so changing the spelling on
                        // one side only would stop the company name from being read.
                        if (jsonObject.has("comapny_name")) {
                            profile.setCompanyName(jsonObject.getString("comapny_name"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        return profile;
    }

    /**
     * Turns the keys of element 0 that start with "v" into editable Field objects. The value of
     * vPassword is taken from the Coffee instance, not from the response.
     */
    public static List<Field> getProfileFieldDetailsParsing(String url, Coffee coffee) {
        List<Field> profileFields = new ArrayList<Field>();
        String result = WSUtils.get(url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null && jsonObject.getInt("success") == 1) {

                        // Only element 0 is walked. Key order follows the JSONObject's own
                        // iteration order, and that order decides the order of the returned list.
                        final Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            // The try sits inside the loop, so one failing key is logged and
                            // skipped while the rest are still turned into fields.
                            try {
                                String key = iter.next();
                                // startsWith is case-sensitive: "vEmail" passes, while "VEmail",
                                // "name" or "iLocationId" are left out.
                                if (key.startsWith("v")) {
                                    String value = jsonObject.getString(key);
                                    // vPassword always shows the password held by Coffee. vInitial
                                    // shows the "name" value when the response has one, and
                                    // otherwise keeps its own value.
                                    if (key.equalsIgnoreCase("vPassword")) {
                                        value = coffee.getPassword();
                                    } else if (key.equalsIgnoreCase("vCompany")) {
                                        value = jsonObject.getString(key);
                                    } else if (key.equalsIgnoreCase("vInitial") && jsonObject.has("name")) {
                                        value = jsonObject.getString("name");
                                    }
                                    // Each field is built by setFieldData, which also picks its
                                    // placeholder from the key.
                                    profileFields.add(setFieldData(key, value));
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return profileFields;
    }

    /**
     * Picks a fixed placeholder label for known keys. Any other key gets a label made by dropping
     * its first character.
     */
    private static void setPlaceHolder(Field field) {
        // A switch on a String needs a non-null name, so setFieldData sets the name before calling
        // this.
        switch (field.getName()) {
            case "vInitial":
                field.setPlaceHolder("Navn");
                break;
            case "vDepartment":
                field.setPlaceHolder("Afdeling");
                break;
            case "vUserName":
                field.setPlaceHolder("Brugernavn");
                break;
            case "vCompany":
                field.setPlaceHolder("Firma");
                break;
            case "vEmail":
                field.setPlaceHolder("Email");
                break;
            case "vPassword":
                field.setPlaceHolder("Adgangskode");
                break;
            case "vMobile":
                field.setPlaceHolder("Mobile");
                break;
            case "vSalaryNumber":
                field.setPlaceHolder("L\u00f8n nummer");
                break;
            case "vLocation":
                field.setPlaceHolder("Lokation");
                break;
            case "vJobTitle":
                field.setPlaceHolder("Jobtitel");
                break;
            default:
                // Example: "vAddress" becomes "Address" and "vCity" becomes "City". Callers pass
                // only keys that start with "v", so the first character removed is that prefix.
                field.setPlaceHolder(field.getName().trim().substring(1, field.getName().length()));
                break;
        }
    }

    /**
     * Every profile field is marked mandatory and visible whatever the server says. Only the name,
     * the value and the derived placeholder change from field to field.
     */
    private static Field setFieldData(String fieldName, String fieldValue) {
        Field field = new Field();
        field.setName(fieldName);
        field.setValue(fieldValue);
        field.setMandatory(true);
        field.setVisible(true);
        // Must come after setName, because setPlaceHolder switches on the name.
        setPlaceHolder(field);
        return field;
    }

    /**
     * Builds one Company per array element, setting only the properties whose keys are present.
     */
    public static List<Company> getCompaniesParsing(String url) {
        List<Company> companies = new ArrayList<Company>();
        String result = WSUtils.get(url);
        // Only null is screened out here. An empty body reaches the JSONArray constructor, throws,
        // is caught, and an empty list is returned.
        if (result != null) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // As with the other lists, the flag comes from element 0 while element 0 is
                    // also parsed as a company.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Company company = new Company();
                            if (jsonObject.has("vCompany")) {
                                company.setName(jsonObject.getString("vCompany"));
                            }
                            if (jsonObject.has("iCompanyId")) {
                                company.setId(jsonObject.getString("iCompanyId"));
                            }
                            if (jsonObject.has("eStatus")) {
                                company.setStatus(jsonObject.getString("eStatus"));
                            }
                            if (jsonObject.has("dtCompanyModifiedDate")) {
                                company.setModifiedDate(jsonObject.getString("dtCompanyModifiedDate"));
                            }
                            if (jsonObject.has("iBaseCompanyId")) {
                                company.setBaseCompanyId(jsonObject.getString("iBaseCompanyId"));
                            }
                            companies.add(company);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return companies;
    }

    /**
     * Parses locations and their area lists, keeps only locations that have at least one area, and
     * stores the result in Coffee and in the SQLite helper. The same list is returned to the
     * caller.
     */
    public static List<Location> getLocationsParsing(Coffee coffee, Activity activity, String url) {
        List<Location> locations = new ArrayList<Location>();
        final String result = WSUtils.get(url);

        // An empty body is not screened out here; it fails in the JSONArray constructor and yields
        // an empty list with nothing stored.
        if (result != null) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Location location = new Location();
                            if (jsonObject.has("location_id")) {
                                location.setId(jsonObject.getString("location_id"));
                            }
                            if (jsonObject.has("location")) {
                                location.setLocation(jsonObject.getString("location"));
                            }
                            if (jsonObject.has("StreetName")) {
                                location.setStreetName(jsonObject.getString("StreetName"));
                            }
                            if (jsonObject.has("mobile")) {
                                location.setMobile(jsonObject.getString("mobile"));
                            }
                            if (jsonObject.has("postal_code")) {
                                location.setPostalCode(jsonObject.getString("postal_code"));
                            }
                            if (jsonObject.has("country_name")) {
                                location.setCountry(jsonObject.getString("country_name"));
                            }
                            if (jsonObject.has("state_name")) {
                                location.setState(jsonObject.getString("state_name"));
                            }
                            if (jsonObject.has("city_name")) {
                                location.setCity(jsonObject.getString("city_name"));
                            }
                            if (jsonObject.has("full_address")) {
                                location.setFullAddress(jsonObject.getString("full_address"));
                            }
                            if (jsonObject.has("distance")) {
                                location.setDistance(jsonObject.getString("distance"));
                            }
                            if (jsonObject.has("eStatus")) {
                                location.setStatus(jsonObject.getString("eStatus"));
                            }

                            // Unlike the optional keys above, area_list is required. Its absence
                            // throws, skips the storing below, and returns the locations gathered
                            // so far.
                            JSONArray jsonArrayArea = jsonObject.getJSONArray("area_list");
                            List<Area> areas = new ArrayList<>();
                            // area_id, area_name and status must all be present in each area
                            // entry, or the whole parse stops at the outer catch.
                            for (int j = 0; j < jsonArrayArea.length(); j++) {
                                JSONObject jsonObjectArea = jsonArrayArea.getJSONObject(j);
                                Area object = new Area();
                                object.setId(jsonObjectArea.getString("area_id"));
                                object.setName(jsonObjectArea.getString("area_name"));
                                object.setStatus(jsonObjectArea.getString("status"));
                                areas.add(object);
                            }
                            try {
                                // Orders areas by the numeric value of their ids. For example ids
                                // "10", "2", "7" come out as 2, 7, 10 instead of the text order
                                // "10", "2", "7".
                                Collections.sort(areas, new Comparator<Area>() {
                                    @Override
                                    public int compare(Area lhs, Area rhs) {
                                        return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            location.setAreas(areas);
                            // A location whose area_list is empty is parsed but never added, so it
                            // reaches neither the returned list nor storage.
                            if (areas != null && areas.size() > 0) {
                                locations.add(location);
                            }
                        }
                        // Storing happens only after the loop finishes without an exception, so
                        // Coffee and the database never receive a partial list from this method.
                        coffee.setLocations(locations);
                        coffee.getMySQLiteHelper(activity).insertLocations(locations);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return locations;
    }

    /**
     * @param area     -> Current Selected Area
     * @param url      -> Get Category URL
     * @param coffee   -> Coffee Instance for SQLite
     * @param activity - > Current Activity used to get SharedPreference
     */

    public static List<Category> getCategoriesParsing(String area, String url, Coffee coffee, Activity activity) {
        // Parses the categories of one area, writes them to SQLite under that area, and saves the
        // response's sync_time. Any exception, including one from storage, is logged and leads to
        // returning what was parsed so far.
        List<Category> categories = new ArrayList<Category>();
        try {
            // The activity is needed only as a Context for default shared preferences, where
            // category_sync_time is written below.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.getString("category_sync_time", "");
            String result = WSUtils.get(url);


            if (!TextUtils.isEmpty(result)) {
                JSONArray jsonArrayFields;
                jsonArrayFields = new JSONArray(result);

                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {

                    // loop for creating all the fields of all categories
                    List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                    // Categories are built and stored only when element 0 has success 1. The sync
                    // time below is saved even when it does not.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Category category = new Category();
                            if (jsonObject.has("category_id")) {
                                category.setId(jsonObject.getString("category_id"));
                            }
                            if (jsonObject.has("category_name")) {
                                category.setName(jsonObject.getString("category_name"));
                            }
                            if (jsonObject.has("cover_category_image")) {
                                category.setCoverImageURL(jsonObject.getString("cover_category_image"));
                            }
                            if (jsonObject.has("iCategoryLocationId")) {
                                category.setCategoryLocationId(jsonObject.getString("iCategoryLocationId"));
                            }
                            if (jsonObject.has("iSeqNo")) {
                                category.setSeqNo(jsonObject.getString("iSeqNo"));
                            }
                            if (jsonObject.has("area_id")) {
                                category.setAreaId(jsonObject.getString("area_id"));
                            }
                            if (jsonObject.has("area_status")) {
                                category.setAreaStatus(jsonObject.getString("area_status"));
                            }
                            if (jsonObject.has("category_image_url")) {
                                category.setImageURL(jsonObject.getString("category_image_url"));
                            }
                            if (jsonObject.has("location_area_status")) {
                                category.setLocationAreaStatus(jsonObject.getString("location_area_status"));
                            }
                            if (jsonObject.has("is_breakfast")) {
                                category.setIsBreakfast("" + jsonObject.getString("is_breakfast"));
                            }
                            if (jsonObject.has("is_lunch")) {
                                category.setIsLunch("" + jsonObject.getString("is_lunch"));
                            }
                            if (jsonObject.has("is_takeaway")) {
                                category.setIsTakeAway("" + jsonObject.getString("is_takeaway"));
                            }
                            // The last two calls overwrite the first two. optString gives "" for a
                            // missing key, so when the user_product_payment keys are absent the
                            // stored values are "" even if is_company_payment or is_card_payment
                            // were present.
                            category.setDepartmentPaymentAllowed(jsonObject.optString("is_company_payment"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("is_card_payment"));
                            category.setDepartmentPaymentAllowed(jsonObject.optString("user_product_payment_eDepartmentPaymentAllow"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("user_product_payment_eCreditCard"));
                            // get only first category shift time and assign it others
                            if (i == 0) {
                                if (jsonObject.has("shift_time")) {
                                    JSONArray categoryShiftArray = jsonObject.optJSONArray("shift_time");
                                    if (categoryShiftArray != null && categoryShiftArray.length() > 0) {
                                        // A fresh list replaces the empty one made before the
                                        // loop. If element 0 has no non-empty shift_time, that
                                        // empty list is what every later category receives, and
                                        // category 0 gets none set.
                                        categoryShiftsList = new ArrayList<>();
                                        for (int l = 0; l < categoryShiftArray.length(); l++) {
                                            CategoryShiftType categoryShift = new CategoryShiftType();
                                            JSONObject categoryShiftObject = categoryShiftArray.getJSONObject(l);
                                            // optString gives "" for any of shift, shift_open or
                                            // shift_close that is missing, so a shift entry is
                                            // kept even when some of its times are absent.
                                            if (categoryShiftObject != null) {
                                                categoryShift.setShiftType(categoryShiftObject.optString("shift"));
                                                categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
                                                categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
                                                categoryShiftsList.add(categoryShift);
                                            }
                                        }
                                        category.setCategoryShiftTypes(categoryShiftsList);
                                    }
                                }
                            } else {
                                // This reuses the list built while i was 0, so the order of the
                                // loop matters: category 0 must be parsed first.
                                category.setCategoryShiftTypes(categoryShiftsList);
                            }

                            categories.add(category);
                        }
                        // The area argument goes to the database call to file these categories
                        // under the selected area; it plays no part in the parsing.
                        coffee.getMySQLiteHelper(activity).insertCategory(categories, area);
                    }
                    // saving sync time
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // getString throws if sync_time is missing. The categories are already stored
                    // by then, so only the saved sync time is skipped.
                    String syncTime = jsonArrayFields.getJSONObject(0).getString("sync_time");
                    editor.putString("category_sync_time", syncTime);
                    // commit writes the preference before returning, so the new sync time is on
                    // disk once this method finishes.
                    editor.commit();
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers runtime failures from parsing or storage, so this
            // method never throws to its caller.
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * @param area     -> Current Selected Area
     * @param url      -> Get Category URL
     * @param coffee   -> Coffee Instance for SQLite
     * @param activity - > Current Activity used to get SharedPreference
     */

    public static String getCategoriesResumeStatusParsing(Coffee coffee, Activity activity, String url, String area) {
        // Repeats the category parsing and storing of getCategoriesParsing, but returns the
        // location_area_status of element 0 instead of the list. The list built here is used only
        // for the database insert.
        List<Category> categories = new ArrayList<Category>();
        String resumeStatus = "";
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.getString("category_sync_time", "");
            String result = WSUtils.get(url);

            // An empty body passes this check and fails in the JSONArray constructor; the catch
            // below then returns "".
            if (result != null) {
                JSONArray jsonArrayFields;
                jsonArrayFields = new JSONArray(result);

                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // The status is read before the success check and before anything that can
                    // throw later. It is returned even when success is not 1 or when storing
                    // fails.
                    if (jsonArrayFields.getJSONObject(0).has("location_area_status")) {
                        resumeStatus = jsonArrayFields.getJSONObject(0).getString("location_area_status");
                    }

                    // A missing success key throws here. The status already read is kept, but
                    // nothing is stored and no sync time is saved.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        // loop for creating all the fields of all categories
                        List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Category category = new Category();
                            if (jsonObject.has("category_id")) {
                                category.setId(jsonObject.getString("category_id"));
                            }
                            if (jsonObject.has("category_name")) {
                                category.setName(jsonObject.getString("category_name"));
                            }
                            if (jsonObject.has("cover_category_image")) {
                                category.setCoverImageURL(jsonObject.getString("cover_category_image"));
                            }
                            if (jsonObject.has("iCategoryLocationId")) {
                                category.setCategoryLocationId(jsonObject.getString("iCategoryLocationId"));
                            }
                            if (jsonObject.has("iSeqNo")) {
                                category.setSeqNo(jsonObject.getString("iSeqNo"));
                            }
                            if (jsonObject.has("area_id")) {
                                category.setAreaId(jsonObject.getString("area_id"));
                            }
                            if (jsonObject.has("area_status")) {
                                category.setAreaStatus(jsonObject.getString("area_status"));
                            }
                            if (jsonObject.has("category_image_url")) {
                                category.setImageURL(jsonObject.getString("category_image_url"));
                            }
                            if (jsonObject.has("location_area_status")) {
                                category.setLocationAreaStatus(jsonObject.getString("location_area_status"));
                            }
                            if (jsonObject.has("is_breakfast")) {
                                category.setIsBreakfast(jsonObject.getString("is_breakfast"));
                            }
                            if (jsonObject.has("is_lunch")) {
                                category.setIsLunch(jsonObject.getString("is_lunch"));
                            }
                            if (jsonObject.has("is_takeaway")) {
                                category.setIsTakeAway(jsonObject.getString("is_takeaway"));
                            }
                            category.setDepartmentPaymentAllowed(jsonObject.optString("is_company_payment"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("is_card_payment"));
                            category.setDepartmentPaymentAllowed(jsonObject.optString("user_product_payment_eDepartmentPaymentAllow"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("user_product_payment_eCreditCard"));
                            // get only first category shift time and assign it others
                            if (i == 0) {
                                if (jsonObject.has("shift_time")) {
                                    JSONArray categoryShiftArray = jsonObject.optJSONArray("shift_time");
                                    if (categoryShiftArray != null && categoryShiftArray.length() > 0) {
                                        categoryShiftsList = new ArrayList<>();
                                        for (int l = 0; l < categoryShiftArray.length(); l++) {
                                            CategoryShiftType categoryShift = new CategoryShiftType();
                                            JSONObject categoryShiftObject = categoryShiftArray.getJSONObject(l);
                                            if (categoryShiftObject != null) {
                                                categoryShift.setShiftType(categoryShiftObject.optString("shift"));
                                                categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
                                                categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
                                                categoryShiftsList.add(categoryShift);
                                            }
                                        }
                                        category.setCategoryShiftTypes(categoryShiftsList);
                                    }
                                }
                            } else {
                                category.setCategoryShiftTypes(categoryShiftsList);
                            }

                            categories.add(category);
                        }
                        // Stores the categories under the given area exactly as
                        // getCategoriesParsing does, so either method refreshes the same data.
                        coffee.getMySQLiteHelper(activity).insertCategory(categories, area);
                    }
                    // saving sync time
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // As in getCategoriesParsing, the sync time is saved whenever the array is
                    // non-empty and has a sync_time, whatever the success flag says.
                    String syncTime = jsonArrayFields.getJSONObject(0).getString("sync_time");
                    editor.putString("category_sync_time", syncTime);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" means the body was null, empty or unparsable, or that element 0 had no
        // location_area_status.
        return resumeStatus;
    }

    /**
     * Sends the request and reports only whether element 0 of the reply has success 1. Other
     * fields of the reply are ignored.
     */
    public static boolean updateLocationParsing(String url) {
        String result = WSUtils.get(url);
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonResult = jsonArray.getJSONObject(0);
                    // getInt throws if success is missing or not a number. That lands in the catch
                    // and the method returns false.
                    if (jsonResult != null && jsonResult.getInt("success") == 1) {
                        success = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return success;
    }

}
