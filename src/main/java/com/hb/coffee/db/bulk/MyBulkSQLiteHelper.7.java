package com.hb.coffee.db.bulk;

import android.content.ContentValues;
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
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.UserFavorite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

    // Profile Fetch
    public Profile fetchUserInfo() {
        // Stays null when the table is empty. Only the first row is read, as the table is treated
        // as holding a single user.
        Profile user = null;

        String selectQuery = "SELECT  * FROM user_info";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // Only the first row is used. Any further rows are ignored.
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


                    // Each location gets its areas through the join table, which runs further
                    // queries per location.
                    List<LocationArea> lLocAreas = fetchLocationAreas(loc.getId());
                    List<Area> areas = new ArrayList<Area>();
                    for (int i = 0; i < lLocAreas.size(); i++) {
                        // Join rows whose status is "Inactive", in any letter case, are skipped.
                        // Every other status, blank included, keeps the area.
                        if (!lLocAreas.get(i).getStatus().equalsIgnoreCase("Inactive")) {
                            Area area = fetchAreaById(lLocAreas.get(i).getAreaId());
                            if (area != null) {
                                areas.add(area);
                            }
                        }
                    }

                    // Areas are sorted by numeric id, not by their order in the join table. For
                    // example, ids "10" and "9" end up as 9 then 10, while a text sort would give
                    // 10 then 9.
                    Collections.sort(areas, new Comparator<Area>() {
                        @Override
                        public int compare(Area lhs, Area rhs) {
                            // Area ids must parse as integers. A non-numeric id throws here, and
                            // the catch below then ends the whole load, so only the locations
                            // added before it are returned.
                            return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                        }
                    });
                    loc.setAreas(areas);
                    // adding to list
                    locations.add(loc);
                } while (c.moveToNext());
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locations;
    }

    // Fetch All Areas
    public List<Area> fetchAllAreas() {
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

                // Pickup times are fetched per area, one extra query for each row.
                area.setPickUpTimes(fetchPickUpTime(area.getId()));

                areas.add(area);
            } while (c.moveToNext());
            c.close();
        }

        return areas;
    }

    // Fetch areas by location id
    public List<Area> fetchAreasByLocationId(String locationId) {
        List<LocationArea> lLocAreas = fetchLocationAreas(locationId);
        List<Area> areas = new ArrayList<Area>();
        for (int i = 0; i < lLocAreas.size(); i++) {
            // Any status other than "Inactive" (case-insensitive) counts as active. Area ids with
            // no matching area row are dropped quietly.
            if (!lLocAreas.get(i).getStatus().equalsIgnoreCase("Inactive")) {
                Area area = fetchAreaById(lLocAreas.get(i).getAreaId());
                if (area != null) {
                    areas.add(area);
                }
            }

        }

        // Areas are sorted by numeric id, so "9" comes before "10", unlike a plain string sort.
        Collections.sort(areas, new Comparator<Area>() {
            @Override
            public int compare(Area lhs, Area rhs) {
                // Area ids must parse as integers. A non-numeric id throws NumberFormatException,
                // and with no catch here it reaches the caller.
                return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
            }
        });
        return areas;
    }


    // Fetch Areas by id
    public Area fetchAreaById(String areaId) {
        // Stays null when no area has this id.
        Area area = null;
        String selectQuery = "SELECT  * FROM area WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(areaId)});

        // If several rows share the id, each one overwrites the last, so the final row wins.
        // Pickup times are loaded with a separate query.
        if (c.moveToFirst()) {
            do {
                area = new Area();
                area.setId(c.getString(c.getColumnIndex("server_id")));
                area.setName(c.getString(c.getColumnIndex("name")));
                area.setStatus(c.getString(c.getColumnIndex("status")));
                area.setImageURL(c.getString(c.getColumnIndex("image")));

                area.setPickUpTimes(fetchPickUpTime(area.getId()));

            } while (c.moveToNext());
            c.close();
        }
        return area;
    }

    // Fetch all Documents
    public List<Document> fetchAllDocs() {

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
        String selectQuery = "SELECT  * FROM location WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});

        // A missing id returns an empty Location, not null, so callers cannot test for null to
        // detect absence.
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
            c.close();
        }
        return loc;
    }

    // Fetch all Companies
    public List<Company> fetchAllFirms() {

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
        List<Field> fields = new ArrayList<Field>();
        String selectQuery = "SELECT  * FROM rg_fields";

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Field fld = new Field();
                fld.setName(c.getString(c.getColumnIndex("name")));
                fld.setPlaceHolder(c.getString(c.getColumnIndex("place_holder")));
                // Only the text "true", in any letter case, makes the field visible. Any other
                // value makes it hidden.
                String strVisible = c.getString(c.getColumnIndex("is_visible"));
                if (strVisible.equalsIgnoreCase("true"))
                    fld.setVisible(true);
                else
                    fld.setVisible(false);

                // Only the text "true", in any letter case, makes the field mandatory.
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
        String selectQuery = "SELECT  * FROM options WHERE server_id = ?";

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(optiondID)});

        // A missing id returns an empty OptionDB, not null.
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
            c.close();
        }
        return optiondDb;
    }

    // To fetch all options for product id
    public List<ProductOptionDB> fetchProductOptiondDB(String productId) {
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
            c.close();
        }

        return productOptiondDbList;
    }

    // To fetch meetingRoomBookingHistory
    public List<MeetingRoomBookingHistory> fetchMeetingRoomBookingHistory() {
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

    public void shuffleCategoryImages(String areaId) {
        List<Category> lCategories = fetchCategories(areaId);
        for (Category category : lCategories) {
            List<Product> lProducts = fetchProducts(category.getId());
            boolean isChanged = false;
            for (Product product : lProducts) {
                // Takes the first product with a non-empty image that differs from the category's
                // current one. Repeated calls therefore move the category image on to another
                // product. Products with an empty image are never chosen.
                if (!product.getImageURL().equalsIgnoreCase("") && !product.getImageURL().equalsIgnoreCase(category.getImageURL())) {
                    category.setImageURL(product.getImageURL());
                    isChanged = true;
                    break;
                }
            }
            // The category is written back only when its image actually changed, so unchanged
            // categories cost no update.
            if (isChanged) {
                updateCategory(category, areaId);
            }
        }
    }

    public List<Product> resetFavorites(List<Area> lAreas) {
        String areas = "";
        String[] areaArgs = new String[lAreas.size()];
        for (int i = 0; i < lAreas.size(); i++) {
            // Builds one "?" per area so ids are bound as arguments, not spliced into the SQL.
            // Three areas give "?, ?, ?", with the comma added only while another item follows.
            areas = areas + "?";
            areaArgs[i] = String.valueOf(lAreas.get(i).getId());
            if (lAreas.size() > i + 1) {
                areas = areas + ", ";
            }
        }
        List<Product> lProducts = new ArrayList<Product>();
        // The favourite flag is matched as '1'. That matches the boolean the setters put into
        // ContentValues, which SQLite stores as 1 or 0. An empty area list gives "in ()", which
        // matches no rows.
        String selectQuery = "SELECT  * FROM products WHERE proIsFavourite = '1' AND proAreaID in (" + areas + ")";
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, areaArgs);
            if (c.moveToFirst()) {
                do {
                    String productServerId = c.getString(c.getColumnIndex("server_id"));
                    // The area is read back from the row so the update passes a non-empty area and
                    // leaves proAreaID unchanged.
                    String areaId = c.getString(c.getColumnIndex("proAreaID"));
                    if (!TextUtils.isEmpty(productServerId)) {
                        // Clears the favourite flag and the chosen options (set to "") for each
                        // matching product. The stored area id stays as it is, because the area
                        // argument is not empty.
                        setProductFavorite(areaId, productServerId, false, "");
                    }
                } while (c.moveToNext());
                c.close();
            }
        }
        return lProducts;
    }

    public void setProductFavorite(Product product, String selOptions) {
        if (product != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cValues = new ContentValues();
            // The boolean is stored by SQLite as 1, which is the value resetFavorites looks for.
            cValues.put("proIsFavourite", true);
            cValues.put("proSelectedOptions", selOptions);

            // An empty area id leaves the stored proAreaID as it is rather than blanking it.
            if (!TextUtils.isEmpty(product.getAreaId())) {
                cValues.put("proAreaID", product.getAreaId());
            }

            // The expiry flag is written as the text "1" or "0".
            cValues.put("proIsExpired", product.isExpired() ? "1" : "0");
            db.update("products", cValues, "server_id=?", new String[]{String.valueOf(product.getId())});
        }
    }

    public void setProductFavorite(String areaID, String productServerId, boolean isFavorite, String selOptions) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cValues = new ContentValues();
        // A boolean here is stored as 1 or 0, so reads should compare with '1'.
        cValues.put("proIsFavourite", isFavorite);
        cValues.put("proSelectedOptions", selOptions);

        // The area column is only overwritten when a non-empty area is given.
        if (!TextUtils.isEmpty(areaID)) {
            cValues.put("proAreaID", areaID);
        }
        // Matches by server id, so a product with no row is a silent no-op.
        db.update("products", cValues, "server_id=?", new String[]{String.valueOf(productServerId)});
    }

    private Date getDateFromString(String orderDateStrinig) {
        Date date = null;
        try {
            // Expects text of the form "label|dd-MM-yy" and parses only the part after the first
            // '|'. For example, "Order | 05-03-21" gives 5 March 2021.
            String[] orderDate = orderDateStrinig.split("\\|");
            // SimpleDateFormat maps two-digit years into a window around the current date, so "21"
            // becomes 2021.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
            date = df.parse(orderDate[1].trim());
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public void clearUserFavorites() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing null as the where clause deletes every row in the table.
        db.delete("userfavourites", null, null);
    }

    public void clearProducts() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every product, together with its favourite flags and selected options.
        db.delete("products", null, null);
    }

    public void deleteProductOptionsForProduct(String productServerID) {
        // A null id deletes nothing, because no query is issued.
        if (productServerID != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("productoptions", "productId=?", new String[]{productServerID});
        }
    }

    public void deleteRecord(String table, String recordID) {
        String tableName = table;
        // The name "order" is mapped to the order_history table. Every other table name is used
        // exactly as given.
        if (table.equalsIgnoreCase("order")) {
            tableName = "order_history";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = new String("server_id=?");
        // Deletes every row in the table whose server_id equals recordID. An id with no match
        // deletes nothing.
        db.delete(tableName, whereClause, new String[]{recordID});
    }

    public void deleteMeetingRoomBooking(String roomAppointmentId) {
        // A null appointment id deletes nothing.
        if (roomAppointmentId != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("meeting_room_booking_history", "roomAppointmentId=?", new String[]{roomAppointmentId});
        }
    }

    public void closeDB() {
        // Gets the shared helper database and closes it only when it is open. A later
        // getReadableDatabase or getWritableDatabase call opens it again.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
