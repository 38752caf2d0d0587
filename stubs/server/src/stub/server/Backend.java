// Stands in for the company's web service under /mobile/apps/index.php/ (user/..., officeMeeting/...,
// vendingPurchase/...): answers the calls NIFServer, the site servers and CarChargerRequest build
// from WSUtils.BASE_URL, each in the shape WSParser (or the calling screen) reads - a JSON array
// whose element 0 carries "success" and "message" - from data.json and what earlier calls changed.
package stub.server;

import static stub.server.StandIn.arr;
import static stub.server.StandIn.date;
import static stub.server.StandIn.dec;
import static stub.server.StandIn.enc;
import static stub.server.StandIn.find;
import static stub.server.StandIn.integer;
import static stub.server.StandIn.md5;
import static stub.server.StandIn.money;
import static stub.server.StandIn.nextId;
import static stub.server.StandIn.now;
import static stub.server.StandIn.num;
import static stub.server.StandIn.obj;
import static stub.server.StandIn.s;
import static stub.server.StandIn.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Backend {

    static final String STAMP = "yyyy-MM-dd HH:mm:ss";
    static final String SHOWN = "HH:mm | dd-MM-yy";
    // subscription dates, as the app shows them and reads them back (CommonUtil.getDateFromString)
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yy");
    private static final DateTimeFormatter STAMP_F = DateTimeFormatter.ofPattern(STAMP);
    private static final String[] WEEK = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    // units reserved by freezTheStock and not yet ordered or released: user id -> product id -> units
    private static final Map<String, Map<String, Integer>> frozen = new HashMap<>();

    private Backend() {
    }

    static void reset() {
        frozen.clear();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("pwHash", md5(s(u, "vPassword")));
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = StandIn.params(exchange);
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonElement out;
        synchronized (StandIn.LOCK) {
            out = route(name, new Params(p, post));
        }
        StandIn.reply(exchange, out == null ? 404 : 200, "application/json; charset=utf-8",
                (out == null ? fail("Unknown service " + name) : out).toString());
    }

    // request parameters; "twice" ones are URL-encoded by the app before it form-encodes a POST
    private static final class Params {
        final Map<String, String> map;
        final boolean post;

        Params(Map<String, String> map, boolean post) {
            this.map = map;
            this.post = post;
        }

        String get(String key) {
            String v = map.get(key);
            return v == null ? "" : v.trim();
        }

        String twice(String key) {
            return post ? dec(get(key)) : get(key);
        }
    }

    private static JsonElement route(String name, Params p) {
        switch (name) {
            case "preLoginData": return preLoginData(p);
            case "appEntryPoint": return appEntryPoint(p);
            case "login": return login(p);
            case "sync": return sync(p);
            case "registration_fields": return rows(objects(arr("registration_fields")), "No fields");
            case "registration": return register(p);
            case "forgot": return forgot(p);
            case "profile_view": return profileView(p);
            case "update_user": return updateUser(p);
            case "menuList": return menuList(p);
            case "document_list": return documentList(p);
            case "company": return rows(objects(arr("companies")), "No companies");
            case "location_list": return locationList(p);
            case "location_update": return locationUpdate(p);
            case "categories": return categories(p);
            case "favorite": return favourites(p);
            case "favoriteStatus": return favouriteStatus(p);
            case "product_listing": return productListing(p);
            case "pickuptime": return pickupTime(p);
            case "payment_methods": return paymentMethods(p);
            case "removeCreditCard": return removeCreditCard(p);
            case "freezTheStock": return freezeTheStock(p);
            case "releaseProduct": return releaseProduct(p);
            case "placeOrder": return placeOrder(p);
            case "confirmOrder": return confirmOrder(p);
            case "gate_open": return gateOpen(p);
            case "pickupOrder": return pickupOrder(p);
            case "orderHistory": return orderHistory(p);
            case "notification_list": return notificationList(p);
            case "readPushNotificationCount": return readNotifications(p);
            case "subscription": return subscriptions(p);
            case "buySubscription": return buySubscription(p);
            case "terminat_subscription": return terminateSubscription(p);
            case "getRoomList": return roomList(p);
            case "createMeeting": return createMeeting(p);
            case "getAppointments":
            case "myAppointments": return appointments(p);
            case "cancelMeeting": return cancelMeeting(p);
            case "confirmMeetingInvitation": return confirmInvitation(p);
            case "automateConfig": return one(ok("Automate configuration", "vTenant", setting("AUTOMATE_TENANT"), "vUsername",
                    setting("AUTOMATE_USERNAME"), "vPassword", setting("AUTOMATE_PASSWORD"), "vBaseAPI", setting("AUTOMATE_BASE_API")));
            case "saveAutomate":
            case "saveAutomate_epay": return saveAutomate(p);
            case "saveAutomateConfirm": return saveAutomateConfirm(p);
            case "beacon_scan_track": return beaconScanTrack(p);
            case "start_charging": return startCharging(p);
            case "stop_charging": return stopCharging(p);
            default: return null;
        }
    }

    // ---- reply shapes

    private static JsonObject ok(String message, Object... keyValues) {
        return merge(obj("success", "1", "message", message), obj(keyValues));
    }

    private static JsonArray fail(String message) {
        return one(obj("success", "0", "message", message));
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
        return into;
    }

    // the named fields of a data object; "name=field" renames
    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            o.addProperty(f.replaceAll("=.*", ""), s(from, f.replaceAll(".*=", "")));
        }
        return o;
    }

    // one element per row; element 0 also carries success, message and the head's fields
    private static JsonArray rows(List<JsonObject> rows, String emptyMessage, Object... head) {
        if (rows.isEmpty()) {
            return one(merge(obj("success", "0", "message", emptyMessage), obj(head)));
        }
        JsonArray a = new JsonArray();
        a.add(merge(merge(obj("success", "1", "message", "OK"), obj(head)), rows.get(0)));
        for (int i = 1; i < rows.size(); i++) {
            a.add(rows.get(i));
        }
        return a;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject().deepCopy());
        }
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static List<JsonObject> where(String arrayKey, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(arrayKey)) {
            if (s(e.getAsJsonObject(), field).equals(value)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    // ---- lookups

    private static JsonObject user(String id) {
        return find("users", "iUserId", id);
    }

    static JsonObject userByLogin(String login) {
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!login.isEmpty() && (s(u, "vUserName").equalsIgnoreCase(login) || s(u, "vEmail").equalsIgnoreCase(login))) {
                return u;
            }
        }
        return null;
    }

    static JsonObject userByEmail(String email) {
        for (JsonElement e : arr("users")) {
            if (s(e.getAsJsonObject(), "vEmail").equalsIgnoreCase(email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // a user name (or e-mail) with the plain password, as the meeting calls send them
    private static JsonObject checkCredentials(String login, String password) {
        JsonObject u = userByLogin(login);
        return u != null && md5(password).equals(s(u, "pwHash")) ? u : null;
    }

    private static JsonObject location(String id) {
        return find("locations", "iLocationIds", id);
    }

    private static JsonObject area(String id) {
        return find("areas", "area_id", id);
    }

    private static JsonObject areaNamed(String locationId, String name) {
        for (JsonObject a : where("areas", "iLocationId", locationId)) {
            if (s(a, "area_name").equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject product(String id) {
        return find("products", "iProductId", id);
    }

    private static JsonObject option(String id) {
        return find("options", "iOptionId", id);
    }

    private static String locationName(String id) {
        return s(location(id), "vLocation");
    }

    private static List<String> ids(String commaList) {
        List<String> list = new ArrayList<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String timeAgo(long millis) {
        long minutes = Math.max(0, (System.currentTimeMillis() - millis) / 60000);
        return minutes < 1 ? "lige nu" : minutes < 60 ? minutes + " min. siden" : minutes < 1440 ? minutes / 60 + " timer siden" : minutes / 1440 + " dage siden";
    }

    // ---- settings, login, registration, profile

    // the settings and companies as elements of their own; element 0 also carries them, with the
    // locations, nested (the shape WSParser.preUserDataParsingForWoodenSpoon reads)
    private static JsonArray preLoginData(Params p) {
        JsonArray settings = new JsonArray();
        for (JsonElement e : arr("settings")) {
            settings.add(obj("vName", s(e.getAsJsonObject(), "vName"), "vValue", StandIn.expand(s(e.getAsJsonObject(), "vValue"))));
        }
        JsonArray companies = new JsonArray();
        for (JsonObject c : objects(arr("base_companies"))) {
            c.addProperty("vEWSUrl", StandIn.expand(s(c, "vEWSUrl")));
            c.addProperty("vOWAUrl", StandIn.expand(s(c, "vOWAUrl")));
            companies.add(c);
        }
        JsonArray locations = new JsonArray();
        for (JsonElement e : arr("locations")) {
            JsonObject l = e.getAsJsonObject();
            locations.add(merge(pick(l, "iLocationIds", "vLocation", "iAdminId", "fLatitude", "fLongitude", "vStreetName", "vPhoneNo", "iPostalCode",
                    "eStatus"), obj("distance", distance(p.get("lat"), p.get("long"), l))));
        }
        JsonArray a = one(ok("Settings", "settings", settings.deepCopy(), "base_companies", companies.deepCopy(), "location_list", locations));
        settings.forEach(a::add);
        a.add(companies);
        return a;
    }

    private static String unread(JsonObject u) {
        int n = 0;
        for (JsonObject note : where("notifications", "iUserId", s(u, "iUserId"))) {
            n += "No".equalsIgnoreCase(s(note, "eRead")) ? 1 : 0;
        }
        return String.valueOf(n);
    }

    private static void loggedIn(JsonObject u, String token) {
        u.addProperty("firstLogin", u.has("lastLogin") ? "No" : "Yes");
        u.addProperty("lastLogin", now(STAMP));
        if (!token.isEmpty()) {
            u.addProperty("vToken", token);
        }
    }

    private static JsonArray appEntryPoint(Params p) {
        String login = p.twice("vUserName").isEmpty() ? p.twice("vEmail") : p.twice("vUserName");
        JsonObject u = userByLogin(login);
        if (u == null && !p.twice("vEmail").isEmpty()) {
            u = userByLogin(p.twice("vEmail"));
        }
        if (u == null || !p.get("vPassword").equalsIgnoreCase(s(u, "pwHash"))) {
            return fail("Forkert brugernavn eller adgangskode");
        }
        for (String key : new String[] {"vName", "vInitial", "vDepartment", "vCompany", "vMobile", "vJobTitle", "vSalaryNumber"}) {
            if (!p.twice(key).isEmpty()) {
                u.addProperty(key, p.twice(key));
            }
        }
        if (location(p.twice("iLocationId")) != null) {
            u.addProperty("iLocationId", p.twice("iLocationId"));
        }
        loggedIn(u, p.get("vToken"));
        String[] encoded = {"iUserId", "vInitial", "vName", "vUserName", "vDepartment", "vCompany", "vEmail", "vMobile", "vSalaryNumber", "iLocationId",
            "iCompanyId", "vJobTitle"};
        JsonObject o = ok("Login gennemført");
        for (String key : encoded) {
            o.addProperty(key, enc(s(u, key)));
        }
        return one(merge(o, obj("vPassword", s(u, "pwHash"), "vToken", s(u, "vToken"), "vVerfificationCode", "", "bIsverified", "1", "eStatus", "Active",
                "tSubscription", enc(s(u, "tSubscription")), "eDeviceType", "Android", "iUnreadPushNotificationCount", unread(u),
                "dtLastLoginDateTime", s(u, "lastLogin"), "location", enc(locationName(s(u, "iLocationId"))), "sync_time", now(STAMP))));
    }

    private static JsonArray login(Params p) {
        String login = p.get("vUserName").isEmpty() ? p.get("vEmail") : p.get("vUserName");
        JsonObject u = userByLogin(login);
        if (u == null || !p.get("vPassword").equalsIgnoreCase(s(u, "pwHash"))) {
            return fail("Forkert brugernavn eller adgangskode");
        }
        loggedIn(u, p.get("vToken"));
        return one(merge(merge(ok("Login gennemført"), pick(u, "vInitial", "vUserName", "vMobile", "vSalaryNumber", "comapny_name=vCompany", "user_id=iUserId",
                "location_id=iLocationId", "department=vDepartment", "job_title=vJobTitle", "name=vName", "vEmail", "car_charging_username",
                "car_charging_password", "isFirstTimeLogin=firstLogin", "subscriptions=tSubscription")), obj("verified", "1", "eStatus", "Active",
                "location", locationName(s(u, "iLocationId")), "app_version", setting("ANDROID_APP_VERSION"), "app_download_url", setting("APP_DOWNLOAD_URL"),
                "car_charging_cost", setting("CAR_CHARGING_COST"))));
    }

    private static JsonArray register(Params p) {
        if ("off".equalsIgnoreCase(setting("SELF_REGISTRATION"))) {
            return fail("Selvregistrering er slået fra");
        }
        for (JsonElement e : arr("registration_fields")) {
            JsonObject f = e.getAsJsonObject();
            if ("Yes".equalsIgnoreCase(s(f, "is_mandatory")) && p.get(s(f, "field_name")).isEmpty()) {
                return fail(s(f, "placeholder") + " mangler");
            }
        }
        if (userByLogin(p.get("vUserName")) != null || userByLogin(p.get("vEmail")) != null) {
            return fail("Brugernavnet eller e-mailen er allerede i brug");
        }
        String locationId = location(p.get("iLocationId")) != null ? p.get("iLocationId") : s(arr("locations").get(0).getAsJsonObject(), "iLocationIds");
        JsonObject u = obj("iUserId", nextId(arr("users"), "iUserId", 1), "vUserName", p.get("vUserName"), "pwHash", p.get("vPassword").toLowerCase(),
                "vName", p.get("vName"), "vInitial", "", "vEmail", p.get("vEmail"), "vMobile", p.get("vMobile"), "vDepartment", p.get("vDepartment"),
                "vCompany", p.get("vCompany"), "iCompanyId", "", "vJobTitle", p.get("vJobTitle"), "vSalaryNumber", p.get("vSalaryNumber"), "vAddress", "",
                "iLocationId", locationId, "is_company_payment", "No", "is_card_payment", "Yes", "car_charging_username", "", "car_charging_password", "",
                "tSubscription", "", "vToken", p.get("vToken"), "favourites", new JsonArray());
        arr("users").add(u);
        return one(merge(ok("Registreringen er gennemført"), pick(u, "user_id=iUserId", "location_id=iLocationId", "department=vDepartment", "name=vName",
                "email=vEmail", "username=vUserName", "job_title=vJobTitle")));
    }

    private static JsonArray forgot(Params p) {
        JsonObject u = userByEmail(p.get("email"));
        return u == null ? fail("E-mailen findes ikke") : one(ok("En ny adgangskode er sendt til " + s(u, "vEmail")));
    }

    private static JsonArray profileView(Params p) {
        JsonObject u = user(p.get("iUserId"));
        if (u == null) {
            return fail("Ukendt bruger");
        }
        JsonObject l = location(s(u, "iLocationId"));
        return one(merge(merge(ok("Profil"), pick(u, "vInitial", "vUserName", "vEmail", "vPassword=pwHash", "vMobile", "vDepartment", "vCompany",
                "vSalaryNumber", "vJobTitle")), merge(pick(l, "vLocation", "postal_code=iPostalCode", "Country=country_name", "State=state_name",
                "City=city_name"), merge(pick(u, "name=vName", "iUserId", "iLocationId", "vAddress", "comapny_name=vCompany"), obj("full_address", fullAddress(l))))));
    }

    private static String fullAddress(JsonObject l) {
        return s(l, "vStreetName") + ", " + s(l, "iPostalCode") + " " + s(l, "city_name") + ", " + s(l, "country_name");
    }

    private static JsonArray updateUser(Params p) {
        JsonObject u = user(p.get("iUserId"));
        if (u == null) {
            return fail("Ukendt bruger");
        }
        for (String key : new String[] {"vUserName", "vEmail"}) {
            JsonObject other = userByLogin(p.get(key));
            if (other != null && other != u) {
                return fail("Brugernavnet eller e-mailen er allerede i brug");
            }
        }
        for (String key : new String[] {"vName", "vUserName", "vEmail", "vMobile", "vDepartment", "vCompany", "vSalaryNumber", "vJobTitle", "vAddress"}) {
            if (p.map.containsKey(key)) {
                u.addProperty(key, p.get(key));
            }
        }
        if (!p.get("vPassword").isEmpty()) {
            u.addProperty("pwHash", p.get("vPassword").toLowerCase());
        }
        if (location(p.get("iLocationId")) != null) {
            u.addProperty("iLocationId", p.get("iLocationId"));
        }
        return one(ok("Profilen er opdateret"));
    }

    // ---- locations, areas, categories, products

    private static String distance(String lat, String lng, JsonObject l) {
        double la1 = num(lat), lo1 = num(lng), la2 = num(s(l, "fLatitude")), lo2 = num(s(l, "fLongitude"));
        if (la1 == 0 && lo1 == 0) {
            return "0";
        }
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return String.format(java.util.Locale.US, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    private static JsonArray locationList(Params p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("locations")) {
            JsonObject l = e.getAsJsonObject();
            JsonArray areas = new JsonArray();
            for (JsonObject a : where("areas", "iLocationId", s(l, "iLocationIds"))) {
                areas.add(obj("area_id", s(a, "area_id"), "area_name", s(a, "area_name"), "status", s(a, "status")));
            }
            rows.add(obj("location_id", s(l, "iLocationIds"), "location", s(l, "vLocation"), "StreetName", s(l, "vStreetName"), "mobile", s(l, "vPhoneNo"),
                    "postal_code", s(l, "iPostalCode"), "country_name", s(l, "country_name"), "state_name", s(l, "state_name"), "city_name", s(l, "city_name"),
                    "full_address", fullAddress(l), "distance", distance(p.get("lat"), p.get("long"), l), "eStatus", s(l, "eStatus"), "area_list", areas));
        }
        return rows(rows, "Ingen lokationer");
    }

    private static JsonArray locationUpdate(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null || location(p.get("location_id")) == null) {
            return fail("Ukendt bruger eller lokation");
        }
        u.addProperty("iLocationId", p.get("location_id"));
        return one(ok("Lokationen er opdateret"));
    }

    private static JsonArray shiftTypes(JsonObject area) {
        JsonArray a = new JsonArray();
        a.add(obj("is_breakfast", s(area, "is_breakfast"), "is_lunch", s(area, "is_lunch"), "is_takeaway", s(area, "is_takeaway")));
        return a;
    }

    private static List<JsonObject> productsOf(String field, String value) {
        List<JsonObject> list = where("products", field, value);
        list.sort((a, b) -> integer(s(a, "iSeqNo")) - integer(s(b, "iSeqNo")));
        return list;
    }

    private static JsonArray categories(Params p) {
        JsonObject area = area(p.get("area_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : where("categories", "area_id", p.get("area_id"))) {
            rows.add(obj("category_id", s(c, "category_id"), "category_name", s(c, "category_name"), "cover_category_image", s(c, "category_image_url"),
                    "iCategoryLocationId", s(area, "iLocationId"), "iSeqNo", s(c, "iSeqNo"), "area_id", s(c, "area_id"), "area_status", s(area, "status"),
                    "category_image_url", s(c, "category_image_url"), "location_area_status", s(area, "status"), "is_breakfast", s(area, "is_breakfast"),
                    "is_lunch", s(area, "is_lunch"), "is_takeaway", s(area, "is_takeaway"), "product_counts", productsOf("iCategoryId", s(c, "category_id")).size(),
                    "shift_time", new JsonArray()));
        }
        return rows(rows, "Ingen kategorier", "sync_time", now(STAMP), "location_area_status", area == null ? "Inactive" : s(area, "status"));
    }

    private static JsonObject favourite(JsonObject u, String productId) {
        if (u != null && u.has("favourites")) {
            for (JsonElement e : u.getAsJsonArray("favourites")) {
                if (s(e.getAsJsonObject(), "iProductId").equals(productId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonArray productOptions(JsonObject prod) {
        JsonArray a = new JsonArray();
        for (String id : strings(prod, "options")) {
            JsonObject o = option(id);
            if (o != null) {
                a.add(obj("option_id", id, "option_name", s(o, "vOptionName"), "price", s(o, "fPrice"), "eStatus", s(o, "eStatus"),
                        "iProductOptionId", s(prod, "iProductId") + id, "iAreaId", s(o, "iAreaId"), "iOptionId", id, "vName", s(o, "vOptionName"),
                        "vOptionName", s(o, "vOptionName"), "iProductId", s(prod, "iProductId"), "dtProductoptionsModifiedDate", "2024-03-01 12:00:00"));
            }
        }
        return a;
    }

    // seven entries, Monday first, as the order screen indexes them; closed days read 00:00:00
    private static JsonArray pickupTimes(JsonObject area) {
        JsonArray a = new JsonArray();
        JsonObject pu = area == null ? null : area.getAsJsonObject("pickup");
        if (pu == null) {
            return a;
        }
        List<String> days = strings(pu, "days");
        for (int i = 0; i < 7; i++) {
            boolean open = days.contains(WEEK[i]);
            a.add(obj("iPickUpTimeId", integer(s(area, "area_id")) * 10 + i + 1, "iPickupTimingsId", s(area, "area_id"), "days", WEEK[i],
                    "tOpeningTime", open ? s(pu, "open") : "00:00:00", "tCloseTime", open ? s(pu, "close") : "00:00:00", "tSlot", s(pu, "slot"),
                    "iDelay", s(pu, "delay"), "iMaxOrder", s(pu, "maxOrder"), "iDaysAhead", s(pu, "daysAhead"),
                    "not_available_slots", fullSlots(area, i, s(pu, "maxOrder"), integer(s(pu, "slot")))));
        }
        return a;
    }

    // slots on that weekday that already hold the area's maximum number of orders
    private static JsonArray fullSlots(JsonObject area, int weekday, String max, int slotMinutes) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : where("orders", "iAreaId", s(area, "area_id"))) {
            String day = s(o, "_slotDate");
            if (!day.isEmpty() && !"Cancelled".equals(s(o, "_status")) && LocalDate.parse(day).getDayOfWeek().getValue() - 1 == weekday
                    && !LocalDate.parse(day).isBefore(LocalDate.now())) {
                counts.merge(day + " " + s(o, "_slotTime"), 1, Integer::sum);
            }
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() >= integer(max) && integer(max) > 0) {
                LocalDateTime start = LocalDateTime.parse(e.getKey() + ":00", STAMP_F);
                a.add(obj("dDate", start.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "org_date", start.toLocalDate().toString(),
                        "tStartTime", start.format(DateTimeFormatter.ofPattern("HH:mm")),
                        "tEndTime", start.plusMinutes(slotMinutes).format(DateTimeFormatter.ofPattern("HH:mm")), "placed_order", max, "order_number", e.getValue()));
            }
        }
        return a;
    }

    private static int frozenOf(String userId, String productId) {
        Map<String, Integer> m = frozen.get(userId);
        return m == null ? 0 : m.getOrDefault(productId, 0);
    }

    private static int frozenAll(String productId) {
        int n = 0;
        for (Map<String, Integer> m : frozen.values()) {
            n += m.getOrDefault(productId, 0);
        }
        return n;
    }

    private static void freeze(String userId, String productId, int delta) {
        Map<String, Integer> m = frozen.computeIfAbsent(userId, k -> new HashMap<>());
        int units = Math.max(0, m.getOrDefault(productId, 0) + delta);
        if (units == 0) {
            m.remove(productId);
        } else {
            m.put(productId, units);
        }
    }

    private static int available(JsonObject prod) {
        return Math.max(0, integer(s(prod, "iStock")) - frozenAll(s(prod, "iProductId")));
    }

    private static int orderedToday(String userId, String productId) {
        int n = 0;
        for (JsonObject o : where("orders", "iUserId", userId)) {
            if (today().equals(s(o, "_day")) && !"Cancelled".equals(s(o, "_status")) && o.has("order_products")) {
                for (JsonElement line : o.getAsJsonArray("order_products")) {
                    if (s(line.getAsJsonObject(), "iProductId").equals(productId)) {
                        n += integer(s(line.getAsJsonObject(), "iQuantity"));
                    }
                }
            }
        }
        return n;
    }

    private static String flag(JsonObject u, String key) {
        return "Yes".equalsIgnoreCase(s(u, key)) ? "Yes" : "No";
    }

    // catalogue fields under the listing names ("listing=catalogue") and under their own names (for the sync)
    private static final String[] PRODUCT_FIELDS = {"product_id=iProductId", "products_category=iCategoryId", "category_id=iCategoryId",
        "area_id=iAreaId", "product_name=vProductName", "image_url=vImageURL", "cover_product_image=vImageURL", "description=tDescription",
        "product_tag=eTag", "price=fBasePrice", "fNewCompany=fBasePrice", "company_wise_price=fBasePrice", "user_price=fBasePrice",
        "Is_Branded=eProductBranding", "product_label=eProductLabeling", "vat_on_product=vat", "iProductId", "iCategoryId", "iAreaId", "vProductName",
        "vImageURL", "tDescription", "eTag", "fBasePrice", "eProductBranding", "eProductLabeling", "is_deliverable", "iSeqNo", "iMaxProductsPerDay"};

    // a product as the listing, favourite and sync parsers read it; no fixed delivery date reads
    // "00-00-00", as the cart checks it (OrderFragment.setDeliveryDates, NIFServer.placeOrder)
    private static JsonObject productRow(JsonObject prod, JsonObject u, String pickupKey) {
        JsonObject area = area(s(prod, "iAreaId"));
        String pid = s(prod, "iProductId"), uid = s(u, "iUserId");
        JsonObject fav = favourite(u, pid);
        return merge(pick(prod, PRODUCT_FIELDS), obj("category_name", s(find("categories", "category_id", s(prod, "iCategoryId")), "category_name"),
                "area_name", s(area, "area_name"), "vSelectedOptions", s(fav, "vSelectedOptions"), "iFavouriteId", s(fav, "iFavouriteId"), "is_fav", fav == null ? "No" : "Yes",
                "dtDeliveryDate", "00-00-00", "dtDeliveryTime", "00:00:00", "delivery_time", "", "product_stock", available(prod), "iStock", available(prod),
                "iFreezStock", frozenAll(pid), "expire_date", "", "dtExpiryDate", "0000-00-00", "dtExpiryTime", "00:00:00", "is_expired", "No",
                "fAreaVat", s(area, "fAreaVat"), "freezed_products_per_day", orderedToday(uid, pid) + frozenOf(uid, pid), "fDiscount", "0", "fFatIndex", "",
                "bIsFeatured", "0", "eStatus", "Active", "eShowProduct", "Yes", "iProductLocationId", s(area, "iLocationId"),
                "dtProductModifiedDate", "2024-03-01 12:00:00", "is_company_payment", flag(u, "is_company_payment"), "is_card_payment", flag(u, "is_card_payment"),
                "user_product_payment_eDepartmentPaymentAllow", flag(u, "is_company_payment"), "user_product_payment_eCreditCard", flag(u, "is_card_payment"),
                "location_area_status", s(area, "status"), "categories", shiftTypes(area), "shift_time", new JsonArray(), pickupKey, pickupTimes(area),
                "product_options", productOptions(prod)));
    }

    private static JsonArray productListing(Params p) {
        JsonObject u = user(p.get("logged_user_id"));
        JsonObject area = area(p.get("area_id"));
        List<JsonObject> rows = new ArrayList<>();
        String keyword = p.get("keyword").toLowerCase();
        for (JsonObject prod : productsOf("iAreaId", p.get("area_id"))) {
            if ((p.get("product_category_id").isEmpty() || p.get("product_category_id").equals(s(prod, "iCategoryId")))
                    && (p.get("product_id").isEmpty() || p.get("product_id").equals(s(prod, "iProductId")))
                    && (keyword.isEmpty() || s(prod, "vProductName").toLowerCase().contains(keyword))) {
                rows.add(productRow(prod, u, "pickuptime"));
            }
        }
        return rows(rows, "Ingen produkter", "sync_time", now(STAMP), "location_area_status", area == null ? "Inactive" : s(area, "status"));
    }

    private static JsonArray favourites(Params p) {
        JsonObject u = user(p.get("user_id"));
        List<JsonObject> rows = new ArrayList<>();
        if (u != null) {
            for (JsonElement e : u.getAsJsonArray("favourites")) {
                JsonObject fav = e.getAsJsonObject();
                JsonObject prod = product(s(fav, "iProductId"));
                if (prod != null && s(area(s(prod, "iAreaId")), "iLocationId").equals(p.get("location_id"))) {
                    JsonObject row = productRow(prod, u, "pickup_time");
                    row.addProperty("iFavouriteId", s(fav, "iFavouriteId"));
                    row.addProperty("vSelectedOptions", s(fav, "vSelectedOptions"));
                    rows.add(row);
                }
            }
        }
        return rows(rows, "Ingen favoritter");
    }

    private static JsonArray favouriteStatus(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null || product(p.get("product_id")) == null) {
            return fail("Ukendt bruger eller produkt");
        }
        JsonArray favs = StandIn.arr(u, "favourites");
        String options = String.join(",", ids(p.get("option_id")));
        if ("Add".equalsIgnoreCase(p.get("type"))) {
            for (JsonElement e : favs) {
                if (s(e.getAsJsonObject(), "iProductId").equals(p.get("product_id"))) {
                    e.getAsJsonObject().addProperty("vSelectedOptions", options);
                    return one(ok("Favoritten er opdateret"));
                }
            }
            int id = 1;
            for (JsonElement e : arr("users")) {
                id = Math.max(id, nextId(StandIn.arr(e.getAsJsonObject(), "favourites"), "iFavouriteId", 1));
            }
            favs.add(obj("iFavouriteId", id, "iUserId", s(u, "iUserId"), "iProductId", p.get("product_id"), "vSelectedOptions", options));
            return one(ok("Tilføjet til favoritter"));
        }
        for (int i = 0; i < favs.size(); i++) {
            JsonObject fav = favs.get(i).getAsJsonObject();
            if (s(fav, "iProductId").equals(p.get("product_id"))) {
                favs.remove(i);
                deleted(u, "userfavourites", s(fav, "iFavouriteId"));
                return one(ok("Fjernet fra favoritter"));
            }
        }
        return fail("Produktet er ikke en favorit");
    }

    private static void deleted(JsonObject u, String table, String id) {
        arr("deleted_records").add(obj("vTableName", table, "iDeletedRecordId", id, "iUserId", s(u, "iUserId")));
    }

    private static JsonArray pickupTime(Params p) {
        JsonArray times = pickupTimes(area(p.get("area_id")));
        List<JsonObject> rows = new ArrayList<>();
        times.forEach(e -> rows.add(e.getAsJsonObject()));
        return rows(rows, "Ingen afhentningstider", "sync_time", now(STAMP));
    }

    // ---- payment methods

    private static List<JsonObject> paymentRows(JsonObject u, String locationId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("payment_methods")) {
            JsonObject m = e.getAsJsonObject();
            if (strings(m, "locations").contains(locationId) && (s(m, "needs").isEmpty() || "Yes".equalsIgnoreCase(s(u, s(m, "needs"))))) {
                JsonObject row = obj("payment_id", s(m, "payment_id"), "title", s(m, "title"));
                if ("ePay".equalsIgnoreCase(s(m, "title"))) {
                    row.add("secret", obj("vMerchantId", setting("EPAY_MERCHANT_ID"), "vSecretKey", setting("EPAY_SECRET_KEY")));
                }
                row.add("user_info", obj("is_company_payment", flag(u, "is_company_payment"), "is_card_payment", flag(u, "is_card_payment")));
                rows.add(row);
            }
        }
        return rows;
    }

    // a method offered to the user there, or a card payment (with a transaction id) when ePay is
    private static boolean paymentAllowed(JsonObject u, String locationId, String method, String transactionId) {
        boolean card = false;
        for (JsonObject row : paymentRows(u, locationId)) {
            if (s(row, "title").equalsIgnoreCase(method.trim())) {
                return true;
            }
            card |= "ePay".equalsIgnoreCase(s(row, "title"));
        }
        return card && !transactionId.isEmpty() && !"-".equals(transactionId);
    }

    private static JsonArray paymentMethods(Params p) {
        JsonObject u = user(p.get("user_id"));
        return u == null ? fail("Ukendt bruger") : rows(paymentRows(u, p.get("location_id")), "Ingen betalingsmetoder", "sync_time", now(STAMP));
    }

    private static JsonArray removeCreditCard(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null) {
            return fail("Ukendt bruger");
        }
        List<String> kept = new ArrayList<>();
        boolean removed = false;
        for (String card : s(u, "tSubscription").split(",")) {
            if (!card.isEmpty() && dec(card).equals(p.get("subscription"))) {
                removed = true;
            } else if (!card.isEmpty()) {
                kept.add(card);
            }
        }
        u.addProperty("tSubscription", kept.isEmpty() ? "" : "," + String.join(",", kept));
        return removed ? one(ok("Kortet er slettet")) : fail("Kortet findes ikke");
    }

    // ---- stock, orders

    private static JsonObject firstInput(Params p) {
        try {
            JsonElement e = JsonParser.parseString(p.twice("input_json"));
            return e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String join(List<String> values) {
        return String.join(",", values);
    }

    // the options a cart line selected: names and prices of those the product offers, ids of the others
    private static final class Picked {
        final List<String> ids, names = new ArrayList<>(), prices = new ArrayList<>(), unavailable = new ArrayList<>();
        double unit;

        Picked(JsonObject prod, JsonObject line) {
            ids = ids(s(line, "vSelectedOptions_ids"));
            unit = num(s(prod, "fBasePrice"));
            for (String id : ids) {
                JsonObject o = option(id);
                if (o == null || !strings(prod, "options").contains(id) || !"Active".equalsIgnoreCase(s(o, "eStatus"))) {
                    unavailable.add(id);
                } else {
                    names.add(s(o, "vOptionName"));
                    prices.add(s(o, "fPrice"));
                    unit += num(s(o, "fPrice"));
                }
            }
        }
    }

    // the app's cart line checked against the catalogue; with is_freeze=Yes the units are reserved
    private static JsonArray freezeTheStock(Params p) {
        JsonObject in = firstInput(p);
        JsonObject u = user(p.get("user_id"));
        if (in == null || !in.has("products") || in.getAsJsonArray("products").size() == 0) {
            return fail("Ingen produkter");
        }
        boolean freeze = "Yes".equalsIgnoreCase(p.get("is_freeze"));
        String uid = s(u, "iUserId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject prod = product(s(line, "product_id"));
            int qty = Math.max(0, integer(s(line, "quantity")));
            JsonObject row = line.deepCopy();
            if (prod == null) {
                rows.add(merge(row, obj("issue", "stock", "stock", "0", "option_not_available", "", "iMaxProductsPerDay", "0", "freezed_products_per_day", "0")));
                continue;
            }
            String pid = s(prod, "iProductId");
            Picked o = new Picked(prod, line);
            List<String> sentPrices = ids(s(line, "vSelectedOptions_prices"));
            boolean optionPricesChanged = o.unavailable.isEmpty() && sentPrices.size() == o.prices.size()
                    && !Arrays.equals(sentPrices.stream().mapToDouble(StandIn::num).toArray(), o.prices.stream().mapToDouble(StandIn::num).toArray());
            int stock = available(prod) + (freeze ? 0 : frozenOf(uid, pid));
            int used = orderedToday(uid, pid) + frozenOf(uid, pid);
            int max = integer(s(prod, "iMaxProductsPerDay"));
            String issue = "";
            if (!s(line, "product_name").isEmpty() && !s(line, "product_name").equals(s(prod, "vProductName"))) {
                issue = "product_name";
            } else if (!s(line, "price").isEmpty() && Math.abs(num(s(line, "price")) - num(s(prod, "fBasePrice"))) > 0.001) {
                issue = "price";
            } else if (!s(line, "vat_on_product").isEmpty() && Math.abs(num(s(line, "vat_on_product")) - num(s(prod, "vat"))) > 0.001) {
                issue = "vat_changed";
            } else if (!o.unavailable.isEmpty()) {
                issue = "option_not_available";
            } else if (optionPricesChanged) {
                issue = "product_option_values";
            } else if (qty > stock) {
                issue = "stock";
            }
            int reported = used;
            if (freeze && issue.isEmpty()) {
                reported = used + qty;
                if (max <= 0 || used + qty <= max) {
                    freeze(uid, pid, qty);
                }
            }
            JsonObject area = area(s(prod, "iAreaId"));
            rows.add(merge(row, obj("product_id", pid, "product_name", s(prod, "vProductName"), "price", s(prod, "fBasePrice"), "user_price", s(prod, "fBasePrice"),
                    "vat_on_product", s(prod, "vat"), "fAreaVat", s(area, "fAreaVat"), "area_id", s(prod, "iAreaId"), "area_name", s(area, "area_name"),
                    "category_id", s(prod, "iCategoryId"), "category_name", s(find("categories", "category_id", s(prod, "iCategoryId")), "category_name"),
                    "description", s(prod, "tDescription"), "image_url", s(prod, "vImageURL"), "product_tag", s(prod, "eTag"),
                    "product_label", s(prod, "eProductLabeling"), "Is_Branded", s(prod, "eProductBranding"), "isDeliverable", s(prod, "is_deliverable"),
                    "is_deliverable", s(prod, "is_deliverable"), "is_fav", favourite(u, pid) == null ? "No" : "Yes", "vSelectedOptions_ids", join(o.ids),
                    "vSelectedOptions", join(o.ids), "vSelectedOptions_names", join(o.names), "vSelectedOptions_prices", join(o.prices),
                    "option_not_available", join(o.unavailable), "totalProductAmount", money(o.unit * qty), "fDiscount", "0", "issue", issue,
                    "stock", available(prod), "expiredDate", "", "expire_time", "", "is_expired", "No", "dtExpiryDate", "0000-00-00", "dtExpiryTime", "00:00:00",
                    "dtDeliveryTime", "00:00:00", "iMaxProductsPerDay", max, "freezed_products_per_day", reported,
                    "user_product_payment_eDepartmentPaymentAllow", flag(u, "is_company_payment"), "user_product_payment_eCreditCard", flag(u, "is_card_payment"))));
        }
        return rows(rows, "Ingen produkter");
    }

    private static JsonArray releaseProduct(Params p) {
        String uid = p.get("user_id");
        for (String item : ids(p.get("products"))) {
            int dash = item.lastIndexOf('-');
            if (dash > 0) {
                freeze(uid, item.substring(0, dash), -integer(item.substring(dash + 1)));
            }
        }
        return one(ok("Varerne er frigivet"));
    }

    // total is without the VAT: the receipt and history screens show fTotalAmount + fee + fTotalVat
    private static JsonObject newOrder(JsonObject u, String type, String areaId, String locationId, double total, double vat, String payment,
            String transactionId, String fee, String comment, String subscriptionId) {
        JsonArray orders = arr("orders");
        int id = nextId(orders, "iOrderId", 1001);
        long t = System.currentTimeMillis();
        JsonObject o = obj("iOrderId", id, "vSubscriptionId", subscriptionId, "iUserId", s(u, "iUserId"), "iLocationIds", locationId,
                "vLocation", locationName(locationId), "vOrderCode", "NW" + id, "dOrderedDate", date(SHOWN, t), "dtOrderedDate", date(STAMP, t),
                "ordered_date", date(SHOWN, t), "fTotalAmount", money(total), "fTotalVat", money(vat), "vComment", comment, "iCustomerMeetingFlag", "0",
                "vPaymentMethod", payment, "vTransactionID", transactionId, "iAreaId", areaId, "vArea", s(area(areaId), "area_name"), "eType", type,
                "vGatewayOrderCode", "", "vFee", fee, "dtOrderModifiedDate", date(STAMP, t), "_time", t, "_day", today(), "_status", "Placed");
        orders.add(o);
        return o;
    }

    // the order as the parsers read it: no internal "_" fields, time_ago as of now
    static JsonObject orderOut(JsonObject order) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : order.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        o.addProperty("time_ago", timeAgo(order.get("_time").getAsLong()));
        return o;
    }

    // the pickup slot of a cart line, {yyyy-MM-dd, HH:mm}: "yyyy-MM-dd HH:mm:00" or a date with slotOpening
    private static String[] slot(JsonObject line) {
        String delivery = s(line, "dtDeliveryDate");
        String time = !s(line, "slotOpening").isEmpty() ? s(line, "slotOpening") : delivery.length() >= 16 ? delivery.substring(11, 16) : "";
        return delivery.matches("\\d{4}-\\d{2}-\\d{2}.*") && time.matches("\\d{2}:\\d{2}") ? new String[] {delivery.substring(0, 10), time} : null;
    }

    private static JsonArray placeOrder(Params p) {
        JsonObject in = firstInput(p);
        JsonObject u = in == null ? null : user(s(in, "user_id"));
        JsonObject area = in == null ? null : area(s(in, "area_id"));
        if (u == null || area == null || !in.has("products") || in.getAsJsonArray("products").size() == 0) {
            return fail("Ordren kunne ikke oprettes");
        }
        String uid = s(u, "iUserId"), locationId = s(area, "iLocationId");
        if (!paymentAllowed(u, locationId, s(in, "payment_type"), s(in, "vTransactionID"))) {
            return fail("Betalingsmetoden er ikke tilgængelig");
        }
        Map<String, Integer> need = new LinkedHashMap<>();
        for (JsonElement e : in.getAsJsonArray("products")) {
            JsonObject prod = product(s(e.getAsJsonObject(), "product_id"));
            int qty = integer(s(e.getAsJsonObject(), "quantity"));
            if (prod == null || !s(prod, "iAreaId").equals(s(area, "area_id")) || qty <= 0 || !new Picked(prod, e.getAsJsonObject()).unavailable.isEmpty()) {
                return fail("Et produkt i ordren findes ikke længere");
            }
            need.merge(s(prod, "iProductId"), qty, Integer::sum);
        }
        JsonObject pickup = area.getAsJsonObject("pickup");
        for (JsonElement e : in.getAsJsonArray("products")) {
            String[] slot = slot(e.getAsJsonObject());
            int taken = 0;
            for (JsonObject o : where("orders", "iAreaId", s(area, "area_id"))) {
                taken += slot != null && !"Cancelled".equals(s(o, "_status")) && slot[0].equals(s(o, "_slotDate")) && slot[1].equals(s(o, "_slotTime")) ? 1 : 0;
            }
            if (pickup != null && taken >= integer(s(pickup, "maxOrder"))) {
                return fail("Afhentningstidspunktet er fuldt booket");
            }
        }
        for (Map.Entry<String, Integer> e : need.entrySet()) {
            JsonObject prod = product(e.getKey());
            if (e.getValue() > available(prod) + frozenOf(uid, e.getKey())) {
                return fail(s(prod, "vProductName") + " er udsolgt");
            }
        }
        JsonArray lines = new JsonArray();
        JsonArray details = new JsonArray();
        double net = 0, vat = 0;
        String slotDate = "", slotTime = "";
        for (JsonElement e : in.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject prod = product(s(line, "product_id"));
            String pid = s(prod, "iProductId");
            int qty = integer(s(line, "quantity"));
            Picked o = new Picked(prod, line);
            double unit = o.unit;
            double lineTotal = unit * qty, lineVat = lineTotal * num(s(prod, "vat")) / 100;
            net += lineTotal;
            vat += lineVat;
            prod.addProperty("iStock", String.valueOf(integer(s(prod, "iStock")) - qty));
            freeze(uid, pid, -qty);
            String[] slot = slot(line);
            String day = slot == null ? "" : slot[0], time = slot == null ? "" : slot[1];
            if (slot != null) {
                slotDate = day;
                slotTime = time;
            }
            String shown = slot == null ? "" : time + " | " + LocalDate.parse(day).format(DateTimeFormatter.ofPattern("dd-MM-yy"));
            lines.add(obj("iOrderProductId", "", "iOrderId", "", "iLocationIds", locationId, "vSelectedOptions", join(o.ids),
                    "iQuantity", qty, "eOrderStatus", "Pending", "iProductId", pid, "iUserId", uid,
                    "dDeliveryTime", slot == null ? "" : day + " " + time + ":00", "fOrderPrice", money(unit), "fTotal", money(unit),
                    "fVatOnProdcut", s(prod, "vat"), "fVatValue", money(lineVat), "vProductName", s(prod, "vProductName"),
                    "vSelectedOptionsNames", join(o.names), "vSelectedOptionsPrice", join(o.prices), "vDescription", s(prod, "tDescription"), "vTag", s(prod, "eTag"),
                    "vProductBranding", s(prod, "eProductBranding"), "vProductLabeling", s(prod, "eProductLabeling"),
                    "vCategoryName", s(find("categories", "category_id", s(prod, "iCategoryId")), "category_name"), "iCategoryId", s(prod, "iCategoryId"),
                    "eIsFixedDeliveryTime", "Yes".equalsIgnoreCase(s(line, "is_fixed_delivery_time")) ? "Yes" : "No", "delivery_time", shown,
                    "iMaxProductsPerDay", s(prod, "iMaxProductsPerDay"), "freezed_products_per_day", orderedToday(uid, pid) + qty,
                    "dtShiftOpeningTime", s(line, "slotOpening"), "dtShiftCloseTime", s(line, "slotClosing")));
        }
        JsonObject order = newOrder(u, "Product", s(area, "area_id"), locationId, net, vat, s(in, "payment_type"), s(in, "vTransactionID"),
                s(in, "fee"), s(in, "vComment"), s(in, "vSubscriptionID"));
        String orderId = s(order, "iOrderId");
        int lineId = 1;
        for (JsonElement e : arr("orders")) {
            for (JsonElement l : StandIn.arr(e.getAsJsonObject(), "order_products")) {
                lineId = Math.max(lineId, integer(s(l.getAsJsonObject(), "iOrderProductId")) + 1);
            }
        }
        for (JsonElement e : lines) {
            e.getAsJsonObject().addProperty("iOrderProductId", String.valueOf(lineId++));
            e.getAsJsonObject().addProperty("iOrderId", orderId);
            JsonObject l = e.getAsJsonObject();
            details.add(obj("iProductId", s(l, "iProductId"), "vProductName", s(l, "vProductName"), "iQuantity", s(l, "iQuantity"), "eOrderStatus", "Pending",
                    "vArea", s(area, "area_name"), "iAreaId", s(area, "area_id"), "vOrderCode", s(order, "vOrderCode")));
        }
        order.add("order_products", lines);
        order.addProperty("_paid", p.get("status"));
        order.addProperty("_slotDate", slotDate);
        order.addProperty("_slotTime", slotTime);
        notify(u, "Din ordre " + s(order, "vOrderCode") + " er modtaget", "Order", s(order, "vOrderCode"), locationId,
                s(lines.get(0).getAsJsonObject(), "iOrderProductId"), details);
        return one(merge(ok("Tak for din bestilling", "sync_time", now(STAMP)), orderOut(order)));
    }

    private static void cancelOrder(JsonObject order) {
        order.addProperty("_status", "Cancelled");
        for (JsonElement l : StandIn.arr(order, "order_products")) {
            JsonObject prod = product(s(l.getAsJsonObject(), "iProductId"));
            if (prod != null) {
                prod.addProperty("iStock", String.valueOf(integer(s(prod, "iStock")) + integer(s(l.getAsJsonObject(), "iQuantity"))));
            }
            l.getAsJsonObject().addProperty("eOrderStatus", "Delete");
        }
        deleted(user(s(order, "iUserId")), "order", s(order, "iOrderId"));
    }

    private static JsonArray confirmOrder(Params p) {
        JsonObject order = find("orders", "iOrderId", p.get("order_id"));
        String status = p.get("order_status").isEmpty() ? p.get("transaction_status") : p.get("order_status");
        if (order == null || "Cancelled".equals(s(order, "_status"))) {
            return fail("Ordren findes ikke");
        }
        if ("failed".equalsIgnoreCase(status)) {
            cancelOrder(order);
            return one(ok("Ordren er annulleret"));
        }
        order.addProperty("_paid", status);
        if (!p.get("vTransactionID").isEmpty()) {
            order.addProperty("vTransactionID", p.get("vTransactionID"));
        }
        return one(ok("Ordren er bekræftet"));
    }

    // the canteen gate opens for the user's order lines at the location that are due today and not
    // yet picked up; it answers their ids, which pickupOrder then marks as picked up
    private static JsonArray gateOpen(Params p) {
        List<String> lines = new ArrayList<>();
        for (JsonObject o : where("orders", "iUserId", p.get("user_id"))) {
            if (!"Cancelled".equals(s(o, "_status")) && s(o, "iLocationIds").equals(p.get("location_id"))) {
                for (JsonElement e : StandIn.arr(o, "order_products")) {
                    JsonObject l = e.getAsJsonObject();
                    String day = s(l, "dDeliveryTime").isEmpty() ? s(o, "_day") : s(l, "dDeliveryTime").substring(0, 10);
                    if (day.equals(today()) && !"Picked".equals(s(l, "eOrderStatus")) && !"Delete".equals(s(l, "eOrderStatus"))) {
                        lines.add(s(l, "iOrderProductId"));
                    }
                }
            }
        }
        return lines.isEmpty() ? fail("Ingen ordre at afhente i dag") : one(ok("Porten er åben", "order_product_id", String.join(",", lines)));
    }

    private static JsonArray pickupOrder(Params p) {
        int picked = 0;
        for (JsonElement o : arr("orders")) {
            for (JsonElement e : StandIn.arr(o.getAsJsonObject(), "order_products")) {
                JsonObject l = e.getAsJsonObject();
                if (s(l, "iUserId").equals(p.get("user_id")) && ids(p.get("order_product_ids")).contains(s(l, "iOrderProductId"))
                        && !"Picked".equals(s(l, "eOrderStatus")) && !"Delete".equals(s(l, "eOrderStatus"))) {
                    l.addProperty("eOrderStatus", "Picked");
                    picked++;
                }
            }
        }
        return picked == 0 ? fail("Intet at afhente") : one(ok("Ordren er afhentet"));
    }

    private static List<JsonObject> ordersOf(String userId, String year) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : where("orders", "iUserId", userId)) {
            if (!"Cancelled".equals(s(o, "_status")) && (year.isEmpty() || s(o, "_day").startsWith(year))) {
                rows.add(0, orderOut(o));
            }
        }
        return rows;
    }

    private static JsonArray orderHistory(Params p) {
        return rows(ordersOf(p.get("user_id"), p.get("year")), "Ingen ordrer", "sync_time", now(STAMP));
    }

    // ---- notifications

    static void notify(JsonObject u, String message, String type, String orderCode, String locationId, String orderProductId, JsonArray details) {
        if (u == null) {
            return;
        }
        JsonArray notes = arr("notifications");
        notes.add(obj("iPushnotificationId", nextId(notes, "iPushnotificationId", 1), "iUserId", s(u, "iUserId"), "vMessage", message, "vOrderCode", orderCode,
                "eRead", "No", "tData", "", "dtDateTime", now(STAMP), "vType", type, "iLocationIds", locationId, "iOrderProductId", orderProductId,
                "details", details, "_time", System.currentTimeMillis()));
    }

    private static List<JsonObject> notificationsOf(String userId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : where("notifications", "iUserId", userId)) {
            JsonObject o = n.deepCopy();
            long t = o.has("_time") ? o.remove("_time").getAsLong() : 0;
            o.addProperty("time_ago", t == 0 ? s(n, "dtDateTime") : timeAgo(t));
            rows.add(0, o);
        }
        return rows;
    }

    private static JsonArray notificationList(Params p) {
        return rows(notificationsOf(p.get("user_id")), "Ingen notifikationer", "sync_time", now(STAMP));
    }

    private static JsonArray readNotifications(Params p) {
        int left = p.get("read_count").isEmpty() ? Integer.MAX_VALUE : integer(p.get("read_count"));
        for (JsonObject n : where("notifications", "iUserId", p.get("user_id"))) {
            if (left > 0 && "No".equalsIgnoreCase(s(n, "eRead"))) {
                n.addProperty("eRead", "Yes");
                left--;
            }
        }
        return user(p.get("user_id")) == null ? fail("Ukendt bruger") : one(ok("Notifikationerne er læst"));
    }

    // ---- sync, menu, documents

    private static JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"iLocationId", "vSalaryNumber", "vUserName", "vInitial", "vName", "vJobTitle", "vEmail", "vMobile", "vDepartment",
            "vCompany", "iUserId", "iCompanyId", "vAddress"}) {
            o.addProperty(key, enc(s(u, key)));
        }
        return merge(o, obj("vPassword", s(u, "pwHash"), "tSubscription", s(u, "tSubscription"), "iUnreadPushNotificationCount", unread(u),
                "is_company_payment", flag(u, "is_company_payment"), "is_card_payment", flag(u, "is_card_payment"),
                "app_version", setting("ANDROID_APP_VERSION"), "app_download_url", setting("APP_DOWNLOAD_URL"),
                "car_charging_username", s(u, "car_charging_username"), "car_charging_password", s(u, "car_charging_password"), "is_login_expired", "0"));
    }

    private static JsonArray syncAreas(String locationId, JsonObject u) {
        JsonArray options = new JsonArray();
        for (JsonElement e : arr("options")) {
            JsonObject o = e.getAsJsonObject();
            if (s(area(s(o, "iAreaId")), "iLocationId").equals(locationId)) {
                options.add(merge(o.deepCopy(), obj("vImageURL", "", "dtOptionsModifiedDate", "2024-03-01 12:00:00")));
            }
        }
        JsonArray areas = new JsonArray();
        for (JsonObject a : where("areas", "iLocationId", locationId)) {
            JsonArray cats = new JsonArray();
            for (JsonObject c : where("categories", "area_id", s(a, "area_id"))) {
                JsonArray products = new JsonArray();
                productsOf("iCategoryId", s(c, "category_id")).forEach(prod -> products.add(productRow(prod, u, "pickuptime")));
                cats.add(obj("category_id", s(c, "category_id"), "category_name", s(c, "category_name"), "category_image_url", s(c, "category_image_url"),
                        "product_counts", products.size(), "iSeqNo", s(c, "iSeqNo"), "products", products));
            }
            // every area gets the location's options: the sync parser stores an area only when it has some
            areas.add(obj("area_id", s(a, "area_id"), "area_name", s(a, "area_name"), "status", s(a, "status"), "area_image", s(a, "area_image"),
                    "is_breakfast", s(a, "is_breakfast"), "is_lunch", s(a, "is_lunch"), "is_takeaway", s(a, "is_takeaway"), "pickup_time", pickupTimes(a),
                    "shift_time", new JsonArray(), "categories", cats, "options", options));
        }
        return areas;
    }

    private static JsonArray sync(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null) {
            return one(obj("success", "0", "message", "Ukendt bruger", "sync_time", now(STAMP)));
        }
        String locationId = location(p.get("location_id")) != null ? p.get("location_id") : s(u, "iLocationId");
        JsonArray locations = new JsonArray(), allAreas = new JsonArray(), favs = new JsonArray();
        for (JsonObject l : objects(arr("locations"))) {
            l.addProperty("distance", distance(p.get("lat"), p.get("long"), l));
            locations.add(l);
        }
        // locationarea ties each area to its location: the app lists a location's areas from it
        JsonArray locationAreas = new JsonArray();
        for (JsonElement e : arr("areas")) {
            JsonObject a = e.getAsJsonObject();
            allAreas.add(obj("area_id", s(a, "area_id"), "area_name", s(a, "area_name"), "area_status", s(a, "status"), "area_image", s(a, "area_image")));
            locationAreas.add(obj("iLocationAreaId", s(a, "area_id"), "iLocationId", s(a, "iLocationId"), "iAreaId", s(a, "area_id"), "eStatus", s(a, "status"),
                    "vArea", s(a, "area_name"), "area_status", s(a, "status")));
        }
        for (JsonElement e : StandIn.arr(u, "favourites")) {
            favs.add(merge(e.getAsJsonObject().deepCopy(), obj("iUserId", s(u, "iUserId"))));
        }
        JsonArray deletions = new JsonArray();
        for (JsonObject d : where("deleted_records", "iUserId", s(u, "iUserId"))) {
            deletions.add(obj("vTableName", s(d, "vTableName"), "iDeletedRecordId", s(d, "iDeletedRecordId")));
        }
        return one(ok("Synkroniseret", "sync_time", now(STAMP), "user_info", one(userInfo(u)), "deleted_records", deletions,
                "notificarion_list", array(notificationsOf(s(u, "iUserId"))), "location_list", locations, "user_favourite_products", favs,
                "all_area", allAreas, "area", syncAreas(locationId, u), "subscriptions", array(subscriptionRows(u, locationId, null)),
                "document", array(objects(arr("documents"))), "payment_methods", array(paymentRows(u, locationId)),
                "order", array(ordersOf(s(u, "iUserId"), "")), "locationarea", locationAreas));
    }

    private static JsonArray menuList(Params p) {
        JsonObject u = user(p.get("user_id"));
        String locationId = location(p.get("location_id")) != null ? p.get("location_id") : s(u, "iLocationId");
        JsonArray areas = new JsonArray();
        for (JsonObject a : where("areas", "iLocationId", locationId)) {
            areas.add(obj("area_id", s(a, "area_id"), "area_name", s(a, "area_name"), "status", s(a, "status"), "pickup_time", pickupTimes(a)));
        }
        StringBuilder subs = new StringBuilder();
        for (JsonObject sub : where("subscriptions", "iLocationId", locationId)) {
            subs.append(s(sub, "iSubscriptionId")).append('|').append(s(sub, "vName")).append(',');
        }
        return one(ok("Menu", "area", areas, "documents", array(objects(arr("documents"))), "subscriptions", one(obj("subscriptions", subs.toString()))));
    }

    private static JsonArray documentList(Params p) {
        List<JsonObject> docs = objects(arr("documents"));
        docs.removeIf(d -> !p.get("document_id").isEmpty() && !s(d, "document_id").equals(p.get("document_id")));
        return rows(docs, "Dokumentet findes ikke");
    }

    // ---- subscriptions

    private static JsonObject activeSubscription(String userId, String subscriptionId) {
        for (JsonObject us : where("user_subscriptions", "iUserId", userId)) {
            if (s(us, "iSubscriptionId").equals(subscriptionId) && running(us)) {
                return us;
            }
        }
        return null;
    }

    // a subscription runs to the end of its last day
    private static boolean running(JsonObject us) {
        return !LocalDate.parse(s(us, "dEndDate"), DAY).isBefore(LocalDate.now());
    }

    private static List<JsonObject> subscriptionRows(JsonObject u, String locationId, String section) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sub : where("subscriptions", "iLocationId", locationId)) {
            JsonObject us = activeSubscription(s(u, "iUserId"), s(sub, "iSubscriptionId"));
            String status = us == null ? "Ikke aktive" : "Aktive";
            if (section != null && !section.equals(status)) {
                continue;
            }
            LocalDate start = LocalDate.now();
            rows.add(merge(sub.deepCopy(), obj("dtSubscriptionsModifiedDate", "2024-03-01 12:00:00", "vLocation", locationName(locationId),
                    "user_subscribed_status", status,
                    "user_subscribed_status1", us == null ? "Ikke tilmeldt" : s(us, "dTerminatedDate").isEmpty() ? "Tilmeldt" : "Opsagt",
                    "start_date", us == null ? start.format(DAY) : s(us, "dStartDate"),
                    "end_date", us == null ? start.plusMonths(integer(s(sub, "iMonth"))).minusDays(1).format(DAY) : s(us, "dEndDate"))));
        }
        return rows;
    }

    private static JsonArray subscriptions(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null) {
            return fail("Ukendt bruger");
        }
        String locationId = location(p.get("location_id")) != null ? p.get("location_id") : s(u, "iLocationId");
        return one(ok("Abonnementer", "sync_time", now(STAMP), "Ikke aktive", array(subscriptionRows(u, locationId, "Ikke aktive")),
                "Aktive", array(subscriptionRows(u, locationId, "Aktive"))));
    }

    private static JsonArray buySubscription(Params p) {
        JsonObject u = user(p.get("user_id"));
        JsonObject sub = find("subscriptions", "iSubscriptionId", p.get("iSubscriptionId"));
        if (u == null || sub == null) {
            return fail("Abonnementet findes ikke");
        }
        String locationId = s(sub, "iLocationId");
        if (activeSubscription(s(u, "iUserId"), s(sub, "iSubscriptionId")) != null) {
            return fail("Du er allerede tilmeldt " + s(sub, "vName"));
        }
        if (!paymentAllowed(u, locationId, p.get("payment_type"), p.get("vTransactionID"))) {
            return fail("Betalingsmetoden er ikke tilgængelig");
        }
        JsonObject order = newOrder(u, "Subscription", "", locationId, num(s(sub, "iPrice")), 0, p.get("payment_type"), p.get("vTransactionID"),
                p.get("fee"), p.get("vComment"), p.get("vSubscriptionID"));
        order.addProperty("vArea", "Abonnementer");
        LocalDate start = LocalDate.now();
        JsonArray userSubs = arr("user_subscriptions");
        JsonObject us = obj("iUserSubscriptionId", nextId(userSubs, "iUserSubscriptionId", 1), "iOrderId", s(order, "iOrderId"),
                "iSubscriptionId", s(sub, "iSubscriptionId"), "iUserId", s(u, "iUserId"), "dStartDate", start.format(DAY),
                "dEndDate", start.plusMonths(integer(s(sub, "iMonth"))).minusDays(1).format(DAY), "dTerminatedDate", "", "dBanFor", "",
                "start_date", start.format(DAY), "end_date", start.plusMonths(integer(s(sub, "iMonth"))).minusDays(1).format(DAY),
                "user_subscribed_status", "Tilmeldt",
                "iLocationIds", locationId, "vLocation", locationName(locationId), "vSubscription", s(sub, "vName"), "vPrice", s(sub, "iPrice"),
                "eStatus", "Active", "vSubscriptionCode", s(sub, "vSubscription") + "-" + s(order, "iOrderId"), "vOrderCode", s(order, "vOrderCode"),
                "dtUpdatedDate", now(STAMP));
        userSubs.add(us);
        order.add("order_subscription", one(us));
        return one(ok("Du er nu tilmeldt " + s(sub, "vName"), "order_id", s(order, "iOrderId"), "sync_time", now(STAMP),
                "buySubscriptionData", one(us.deepCopy()), "order_history", one(orderOut(order))));
    }

    private static JsonArray terminateSubscription(Params p) {
        for (JsonObject us : where("user_subscriptions", "iUserId", p.get("user_id"))) {
            if ((s(us, "iSubscriptionId").equals(p.get("subscription_id")) || s(us, "iUserSubscriptionId").equals(p.get("subscription_id")))
                    && s(us, "dTerminatedDate").isEmpty() && running(us)) {
                us.addProperty("dTerminatedDate", LocalDate.now().format(DAY));
                us.addProperty("eStatus", "Terminated");
                us.addProperty("user_subscribed_status", "Opsagt");
                us.addProperty("dtUpdatedDate", now(STAMP));
                return one(ok(s(us, "vSubscription") + " er opsagt og slutter " + s(us, "dEndDate"), "sync_time", now(STAMP)));
            }
        }
        return fail("Intet aktivt abonnement at opsige");
    }

    // ---- meeting rooms (the meetings are the ones Exchange shows)

    private static JsonArray roomList(Params p) {
        List<JsonObject> rooms = objects(arr("rooms"));
        rooms.removeIf(r -> !p.get("location_id").isEmpty() && !s(r, "iLocationId").equals(p.get("location_id")));
        return rows(rooms, "Ingen mødelokaler");
    }

    private static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text.length() == 16 ? text + ":00" : text, STAMP_F);
        } catch (Exception e) {
            return null;
        }
    }

    static List<String> attendees(JsonObject meeting) {
        return strings(meeting, "attendees");
    }

    private static JsonArray createMeeting(Params p) {
        JsonObject u = checkCredentials(p.get("username"), p.get("password"));
        JsonObject room = find("rooms", "iRoomId", p.get("room_id"));
        LocalDateTime start = time(p.get("start_time")), end = time(p.get("end_time"));
        if (u == null) {
            return fail("Forkert brugernavn eller adgangskode");
        }
        if (room == null || start == null || end == null || !start.isBefore(end)) {
            return fail("Mødet kunne ikke oprettes");
        }
        for (JsonObject m : where("meetings", "iRoomId", s(room, "iRoomId"))) {
            if ("Active".equals(s(m, "eStatus")) && time(s(m, "vStart")).isBefore(end) && start.isBefore(time(s(m, "vEnd")))) {
                return fail(s(room, "vName") + " er optaget i det valgte tidsrum");
            }
        }
        JsonArray meetings = arr("meetings");
        JsonArray people = new JsonArray();
        ids(p.get("required_attendees")).forEach(people::add);
        String subject = p.twice("subject");
        JsonObject m = obj("iRoomAppointmentId", nextId(meetings, "iRoomAppointmentId", 1), "iRoomId", s(room, "iRoomId"), "owner_id", s(u, "iUserId"),
                "owner_email", s(u, "vEmail"), "vSubject", subject, "vDescription", p.twice("description"), "vStart", start.format(STAMP_F),
                "vEnd", end.format(STAMP_F), "sensitivity", p.get("sensitivity"), "created_date", now(STAMP), "eStatus", "Active", "attendees", people,
                "responses", new JsonObject());
        meetings.add(m);
        for (String email : attendees(m)) {
            JsonObject invited = userByEmail(email);
            if (invited != null && invited != u) {
                notify(invited, s(u, "vName") + " har inviteret dig til " + subject, "Meeting", "", s(room, "iLocationId"), "", new JsonArray());
            }
        }
        return one(ok("Appointment created successfully.", "iRoomAppointmentId", s(m, "iRoomAppointmentId")));
    }

    private static JsonArray appointments(Params p) {
        String email = p.get("email_id");
        JsonObject u = userByEmail(email);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("meetings")) {
            JsonObject m = e.getAsJsonObject();
            boolean mine = s(m, "owner_email").equalsIgnoreCase(email);
            boolean invited = attendees(m).stream().anyMatch(a -> a.equalsIgnoreCase(email));
            if ("Active".equals(s(m, "eStatus")) && (mine || invited) && !"Reject".equalsIgnoreCase(s(m.getAsJsonObject("responses"), email.toLowerCase()))
                    && (p.get("year").isEmpty() || s(m, "vStart").startsWith(p.get("year")))) {
                JsonObject room = find("rooms", "iRoomId", s(m, "iRoomId"));
                LocalDateTime start = time(s(m, "vStart")), end = time(s(m, "vEnd"));
                rows.add(obj("location_id", s(room, "iLocationId"), "iRoomAppointmentId", s(m, "iRoomAppointmentId"), "iAttendeeId", s(u, "iUserId"),
                        "iRoomId", s(m, "iRoomId"), "vName", s(room, "vName"), "vSubject", s(m, "vSubject"),
                        "vStart", start.format(DateTimeFormatter.ofPattern(SHOWN)), "vEnd", end.format(DateTimeFormatter.ofPattern(SHOWN)),
                        "created_date", s(m, "created_date"), "join_date", s(m, "created_date"),
                        "meeting_duration", java.time.Duration.between(start, end).toMinutes(), "owner_id", s(m, "owner_id")));
            }
        }
        return rows(rows, "Ingen møder", "sync_time", now(STAMP));
    }

    private static JsonArray cancelMeeting(Params p) {
        JsonObject u = checkCredentials(p.get("username"), p.get("password"));
        JsonObject m = find("meetings", "iRoomAppointmentId", p.get("appointment_id"));
        if (u == null) {
            return fail("Forkert brugernavn eller adgangskode");
        }
        if (m == null || !"Active".equals(s(m, "eStatus")) || !s(m, "owner_id").equals(s(u, "iUserId"))) {
            return fail("Mødet kan ikke aflyses");
        }
        m.addProperty("eStatus", "Cancelled");
        m.addProperty("vCancelReason", p.twice("reason_text"));
        return one(ok("Mødet er aflyst"));
    }

    private static JsonArray confirmInvitation(Params p) {
        JsonObject u = checkCredentials(p.get("username"), p.get("password"));
        JsonObject m = find("meetings", "iRoomAppointmentId", p.get("appointment_id"));
        String answer = p.get("invitation_responce").isEmpty() ? p.get("responce_comment") : p.get("invitation_responce");
        if (u == null) {
            return fail("Forkert brugernavn eller adgangskode");
        }
        String email = s(u, "vEmail");
        if (m == null || !"Active".equals(s(m, "eStatus")) || attendees(m).stream().noneMatch(a -> a.equalsIgnoreCase(email))) {
            return fail("Invitationen findes ikke");
        }
        if (!"Accept".equalsIgnoreCase(answer) && !"Reject".equalsIgnoreCase(answer)) {
            return fail("Svaret skal være Accept eller Reject");
        }
        m.getAsJsonObject("responses").addProperty(email.toLowerCase(), "Accept".equalsIgnoreCase(answer) ? "Accept" : "Reject");
        return one(ok("Accept".equalsIgnoreCase(answer) ? "Mødet er accepteret" : "Mødet er afvist"));
    }

    // ---- vending machine purchases

    private static JsonArray saveAutomate(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null || location(p.get("location_id")) == null) {
            return fail("Ukendt bruger eller lokation");
        }
        String locationId = p.get("location_id");
        String method = p.get("vPaymentMethod").isEmpty() ? p.get("payment_type") : p.get("vPaymentMethod");
        if (!paymentAllowed(u, locationId, method, p.get("vTransactionID"))) {
            return fail("Betalingsmetoden er ikke tilgængelig");
        }
        JsonObject area = areaNamed(locationId, "Automater");
        JsonObject order = newOrder(u, "Automat", s(area, "area_id"), locationId, num(p.get("price")), 0, method, p.get("vTransactionID"), "0", "",
                p.get("vSubscriptionID"));
        order.addProperty("vArea", "Automater");
        JsonArray machines = new JsonArray();
        machines.add(obj("iAutomaterId", s(order, "iOrderId"), "vDeviceName", p.get("vDeviceName"), "vStatus", p.get("vStatus"), "vAddress", p.get("vAddress"),
                "iLocationId", locationId, "iUserId", s(u, "iUserId"), "dPaymentDate", now(STAMP), "iOrderId", s(order, "iOrderId"),
                "fPrice", money(num(p.get("price"))), "vTitle", method, "vOperationId", p.get("vOperationId"), "epayOrderId", p.get("epayOrderId")));
        order.add("order_automater", machines);
        return one(ok("Købet er registreret", "order_history", one(orderOut(order))));
    }

    private static JsonArray saveAutomateConfirm(Params p) {
        JsonObject order = find("orders", "iOrderId", p.get("order_id"));
        if (order == null || !order.has("order_automater")) {
            return fail("Ordren findes ikke");
        }
        JsonObject machine = order.getAsJsonArray("order_automater").get(0).getAsJsonObject();
        boolean confirmed = "confirm".equalsIgnoreCase(p.get("status"));
        machine.addProperty("vStatus", confirmed ? "SUCCESSFUL" : "FAILED");
        if (confirmed && !p.get("price").isEmpty()) {
            machine.addProperty("fPrice", money(num(p.get("price"))));
            order.addProperty("fTotalAmount", money(num(p.get("price"))));
        }
        order.addProperty("vFee", p.get("vFee"));
        return one(ok(confirmed ? "Købet er bekræftet" : "Købet er ikke gennemført"));
    }

    private static JsonArray beaconScanTrack(Params p) {
        if (user(p.get("user_id")) == null) {
            return fail("Ukendt bruger");
        }
        arr("beacon_scans").add(obj("user_id", p.get("user_id"), "location_id", p.get("location_id"), "area_id", p.get("area_id"),
                "is_in_canteen", p.get("is_in_canteen"), "base_cmp_id", p.get("base_cmp_id"), "time", now(STAMP)));
        return one(ok("Scanningen er registreret"));
    }

    // ---- car charging sessions (the charger itself is Charging)

    private static JsonArray startCharging(Params p) {
        JsonObject u = user(p.get("user_id"));
        if (u == null || p.get("vSocketCode").isEmpty()) {
            return fail("Opladningen kunne ikke startes");
        }
        for (JsonElement e : arr("charging_sessions")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "vSocketCode").equals(p.get("vSocketCode")) && s(c, "dtEndTime").isEmpty()) {
                return fail("Ladestikket er allerede i brug");
            }
        }
        JsonArray sessions = arr("charging_sessions");
        JsonObject c = obj("iCarChargingId", nextId(sessions, "iCarChargingId", 1), "iOrderId", "", "iUserId", s(u, "iUserId"));
        for (String key : new String[] {"vChargerName", "vHouse", "vStreet", "vPostcod", "vLatitude", "vLongitude", "vCity", "vModel", "vSocketCode",
            "iSocketNumber", "vVoltage", "vCurrent", "vAmperage"}) {
            c.addProperty(key, p.get(key));
        }
        merge(c, obj("dtStartTime", now(STAMP), "dtEndTime", "", "fDuration", "0", "fUsedKW", "0", "fUnitPrice", setting("CAR_CHARGING_COST"),
                "fTotalPrice", "0", "dtAddedDateTime", now(STAMP), "dModifiedDate", now(STAMP)));
        sessions.add(c);
        return one(ok("Opladningen er startet", "dtStartTime", s(c, "dtStartTime"), "iCarChargingId", s(c, "iCarChargingId"),
                "car_charging_cost", setting("CAR_CHARGING_COST")));
    }

    private static JsonArray stopCharging(Params p) {
        JsonObject u = user(p.get("user_id"));
        JsonObject c = find("charging_sessions", "iCarChargingId", p.get("iCarChargingId"));
        if (u == null || c == null || !s(c, "iUserId").equals(s(u, "iUserId")) || !s(c, "dtEndTime").isEmpty()) {
            return fail("Ingen igangværende opladning");
        }
        String locationId = location(p.get("location_id")) != null ? p.get("location_id") : s(u, "iLocationId");
        if (!paymentAllowed(u, locationId, p.get("vPaymentMethod"), p.get("vTransactionID"))) {
            return fail("Betalingsmetoden er ikke tilgængelig");
        }
        double kwh = num(p.get("fUsedKW")), unit = num(setting("CAR_CHARGING_COST"));
        merge(c, obj("dtEndTime", p.get("dtEndTime").isEmpty() ? now(STAMP) : p.get("dtEndTime"), "fDuration", p.get("fDuration"), "fUsedKW", p.get("fUsedKW"),
                "fUnitPrice", money(unit), "fTotalPrice", money(kwh * unit), "dModifiedDate", now(STAMP)));
        JsonObject area = areaNamed(locationId, "Ladestander");
        JsonObject order = newOrder(u, "Ladestander", s(area, "area_id"), locationId, kwh * unit, 0, p.get("vPaymentMethod"), p.get("vTransactionID"),
                "0", "", "");
        order.addProperty("vArea", "Ladestander");
        c.addProperty("iOrderId", s(order, "iOrderId"));
        order.add("order_car_charging", one(c));
        return one(ok("Opladningen er stoppet", "sync_time", now(STAMP), "order_history", one(orderOut(order))));
    }
}
