// Stands in for the car-charging API at https://charging.example/ws/... that CarChargerRequest
// calls: auth ticket, station posts, post detail, socket detail, socket status, energy (post and
// socket watt meter) and the socket's start permission. The posts, sockets and accounts come from
// data.json; permitting a free socket starts charging on it (it then shows busy and its meter
// runs at the socket's power), withdrawing the permission frees it.
package stub.server;

import static stub.server.StandIn.arr;
import static stub.server.StandIn.md5;
import static stub.server.StandIn.num;
import static stub.server.StandIn.obj;
import static stub.server.StandIn.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves an in-memory imitation of the charging service under a shared lock: a ticket is issued
 * when the posted user matches an account and the posted password equals, ignoring case, the MD5
 * of that account's stored password, and any other request needs a known ticket header or gets
 * 401. A PUT to a socket's permit path starts a session for the ticket's user, or ends it and adds
 * its energy to the socket's charged total. Other requests list or describe posts and sockets, or
 * report status, power and meter readings derived from how long a session has run. reset clears
 * tickets, sessions and totals.
 */
final class Charging {

    private static final long TICKET_SECONDS = 3600;

    // ticket code -> charging account user
    private static final Map<String, String> tickets = new HashMap<>();
    // socket code -> state of a socket in use
    private static final Map<String, Use> inUse = new HashMap<>();
    // socket code -> kWh charged in sessions that have ended
    private static final Map<String, Double> charged = new HashMap<>();

    private static final class Use {
        String user;
        long since;
    }

    private Charging() {
    }

    static void reset() {
        tickets.clear();
        inUse.clear();
        charged.clear();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceAll("^/ws/|/$", "").split("/");
        int code = 200;
        JsonObject out;
        synchronized (StandIn.LOCK) {
            if (path.startsWith("/ws/auth/ticket")) {
                out = ticket(StandIn.readBody(exchange));
            } else {
                String user = tickets.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-EVG-Ticket")));
                if (user == null) {
                    code = 401;
                    out = obj("status", "ERROR", "info", "Invalid or missing ticket");
                } else if ("PUT".equals(exchange.getRequestMethod()) && parts.length == 5 && "permit".equals(parts[3])) {
                    StandIn.readBody(exchange);
                    out = permit(parts[2], user, Boolean.parseBoolean(parts[4]));
                    code = "OK".equals(s(out, "status")) ? 200 : s(out, "info").contains("not found") ? 404 : 409;
                } else {
                    out = get(parts, user);
                    code = out == null ? 404 : 200;
                    out = out == null ? obj("status", "ERROR", "info", "Not found") : out;
                }
            }
        }
        StandIn.reply(exchange, code, "application/json; charset=utf-8", out.toString());
    }

    private static JsonObject ticket(String body) {
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            return obj("status", "ERROR", "info", "Malformed request");
        }
        for (JsonElement e : accounts()) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "user").isEmpty() && s(a, "user").equals(s(in, "user")) && md5(s(a, "password")).equalsIgnoreCase(s(in, "password"))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                tickets.put(code, s(a, "user"));
                long now = System.currentTimeMillis();
                return obj("status", "OK", "ticket", obj("code", code, "from", StandIn.date(Backend.STAMP, now), "from_s", now / 1000, "ttl", TICKET_SECONDS));
            }
        }
        return obj("status", "ERROR", "info", "Wrong user or password");
    }

    private static JsonArray accounts() {
        return arr(StandIn.data.getAsJsonObject("charging"), "accounts");
    }

    private static JsonArray posts() {
        return arr(StandIn.data.getAsJsonObject("charging"), "posts");
    }

    private static JsonObject post(String code) {
        for (JsonElement e : posts()) {
            if (s(e.getAsJsonObject(), "postCode").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject socket(String code) {
        for (JsonElement p : posts()) {
            for (JsonElement e : arr(p.getAsJsonObject(), "sockets")) {
                if (s(e.getAsJsonObject(), "socketCode").equals(code)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject socketDetail(JsonObject socket) {
        return obj("socketCode", s(socket, "socketCode"), "number", s(socket, "number"), "amperage", s(socket, "amperage"), "voltage", s(socket, "voltage"),
                "current", s(socket, "current"), "mode", s(socket, "mode"));
    }

    private static String kwh(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    // energy of the running session on the socket
    private static double session(String code) {
        Use use = inUse.get(code);
        return use == null ? 0 : num(s(socket(code), "powerKW")) * (System.currentTimeMillis() - use.since) / 3600000.0;
    }

    private static double meter(String code) {
        return num(s(socket(code), "meterKWh")) + charged.getOrDefault(code, 0.0) + session(code);
    }

    private static JsonObject get(String[] parts, String user) {
        String kind = parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
        if ("station/post".equals(kind) && parts.length == 2) {
            JsonArray list = new JsonArray();
            for (JsonElement e : posts()) {
                JsonObject p = e.getAsJsonObject();
                list.add(obj("postCode", s(p, "postCode"), "title", s(p, "title"), "created", s(p, "created"), "created_s", "1685613600",
                        "longitude", s(p, "longitude"), "latitude", s(p, "latitude"), "street", s(p, "street"), "house", s(p, "house"), "city", s(p, "city")));
            }
            return obj("status", "OK", "posts", list);
        }
        if ("station/post".equals(kind) && post(parts[2]) != null) {
            JsonObject p = post(parts[2]);
            JsonArray sockets = new JsonArray();
            arr(p, "sockets").forEach(e -> sockets.add(socketDetail(e.getAsJsonObject())));
            return obj("status", "OK", "post", obj("postCode", s(p, "postCode"), "title", s(p, "title"), "street", s(p, "street"), "house", s(p, "house"),
                    "city", s(p, "city"), "zip", s(p, "zip"), "latitude", s(p, "latitude"), "longitude", s(p, "longitude"), "sockets", sockets));
        }
        if ("energy/post".equals(kind) && post(parts[2]) != null) {
            double kw = 0, total = 0;
            for (JsonElement e : arr(post(parts[2]), "sockets")) {
                String code = s(e.getAsJsonObject(), "socketCode");
                kw += inUse.containsKey(code) ? num(s(e.getAsJsonObject(), "powerKW")) : 0;
                total += meter(code);
            }
            return obj("status", "OK", "post", obj("postCode", parts[2], "kWMeter", kwh(kw), "kWhMeterTotal", kwh(total)));
        }
        JsonObject socket = parts.length > 2 ? socket(parts[2]) : null;
        if (socket == null) {
            return null;
        }
        String code = s(socket, "socketCode");
        String rest = parts.length > 3 ? parts[3] : "";
        if ("station/socket".equals(kind) && rest.isEmpty()) {
            return obj("status", "OK", "socket", socketDetail(socket));
        }
        if ("energy/socket".equals(kind) && "status".equals(rest)) {
            // "3" (stopped, charging finished) is a free socket; "1" charging, started manually
            return obj("status", "OK", "socket", obj("socketCode", code, "status", inUse.containsKey(code) ? "1" : "3", "statusLevel", "1"));
        }
        if ("energy/socket".equals(kind) && "watt".equals(rest)) {
            return obj("status", "OK", "socket", obj("socketCode", code, "kW", inUse.containsKey(code) ? s(socket, "powerKW") : "0",
                    "kWh", kwh(session(code)), "kWhTotal", kwh(meter(code))));
        }
        if ("energy/socket".equals(kind) && "permit".equals(rest)) {
            Use use = inUse.get(code);
            return obj("status", "OK", "socket", obj("socketCode", code, "allow", use == null || use.user.equals(user) ? "true" : "false"));
        }
        return null;
    }

    // permit true: start on a free socket (again for the same user is fine); false: stop the user's session
    private static JsonObject permit(String code, String user, boolean allow) {
        if (socket(code) == null) {
            return obj("status", "ERROR", "info", "Socket not found");
        }
        Use use = inUse.get(code);
        if (use != null && !use.user.equals(user)) {
            return obj("status", "ERROR", "info", "The socket is in use by another user");
        }
        if (allow && use == null) {
            use = new Use();
            use.user = user;
            use.since = System.currentTimeMillis();
            inUse.put(code, use);
        } else if (!allow && use != null) {
            charged.merge(code, session(code), Double::sum);
            inUse.remove(code);
        }
        return obj("status", "OK", "message", allow ? "Charging is permitted on socket " + code : "Charging has stopped on socket " + code);
    }
}
