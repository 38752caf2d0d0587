// Stands in for the vending-machine API (the AUTOMATE_BASE_API the backend hands out, here
// {http}/vending/): machine lookup by IMEI, machine details, voucher submission and its status poll,
// and the finished operation, all behind Basic auth "tenant/username:password" from the settings.
// A voucher shows PENDING on the first poll and then the machine's result from data.json
// (SUCCESSFUL for the canteen machine, FAILED for the other one).
package stub.server;

import static stub.server.StandIn.obj;
import static stub.server.StandIn.s;
import static stub.server.StandIn.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Vending {

    private static final Map<String, JsonObject> operations = new HashMap<>();

    private Vending() {
    }

    static void reset() {
        operations.clear();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandIn.params(exchange);
        String path = exchange.getRequestURI().getPath().substring("/vending/".length()).replaceAll("/$", "");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int code = 200;
        JsonObject out;
        synchronized (StandIn.LOCK) {
            String expected = setting("AUTOMATE_TENANT") + "/" + setting("AUTOMATE_USERNAME") + ":" + setting("AUTOMATE_PASSWORD");
            if (auth == null || !auth.startsWith("Basic ")
                    || !expected.equals(new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8))) {
                code = 401;
                out = obj("error", "security/Unauthorized", "message", "Invalid credentials");
            } else {
                out = route(path, p, exchange.getRequestMethod());
                if (out == null) {
                    code = 404;
                    out = obj("error", "undefined/notFound", "message", "Not found: " + path);
                }
            }
        }
        StandIn.reply(exchange, code, "application/json; charset=utf-8", out.toString());
    }

    private static JsonObject machine(String field, String value) {
        for (JsonElement e : StandIn.arr("vending_machines")) {
            if (s(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String base() {
        return setting("AUTOMATE_BASE_API");
    }

    private static JsonObject route(String path, Map<String, String> p, String method) {
        String imeiPrefix = "identity/externalIds/com_nsn_startups_vendme_Imei/";
        if (path.startsWith(imeiPrefix)) {
            JsonObject m = machine("imei", path.substring(imeiPrefix.length()));
            return m == null ? null : obj("externalId", s(m, "imei"), "type", "com_nsn_startups_vendme_Imei",
                    "managedObject", obj("id", s(m, "id"), "self", base() + "inventory/managedObjects/" + s(m, "id")));
        }
        if (path.startsWith("inventory/managedObjects/")) {
            JsonObject m = machine("id", path.substring("inventory/managedObjects/".length()));
            return m == null ? null : obj("id", s(m, "id"), "name", s(m, "name"),
                    "com_nsn_startups_vendme_fragments_VendingMachineTypeInfo", obj("model", s(m, "model")),
                    "com_nsn_startups_vendme_fragments_VendingMachineInfo", obj("spotLocation", s(m, "spotLocation")),
                    "c8y_Availability", obj("status", s(m, "availability")));
        }
        if ("vendme-service/api/voucher".equals(path) && "POST".equals(method)) {
            JsonObject m = machine("imei", p.getOrDefault("machine", ""));
            if (m == null) {
                return null;
            }
            String id = String.valueOf(7000 + operations.size() + 1);
            operations.put(id, obj("id", id, "machine", s(m, "imei"), "value", p.getOrDefault("value", ""), "result", s(m, "result"), "polls", "0",
                    "time", StandIn.now("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")));
            return obj("value", obj("operation", id, "machine", s(m, "imei"), "status", "PENDING"));
        }
        if ("vendme-service/api/voucher/status".equals(path)) {
            JsonObject op = operations.get(p.getOrDefault("operationId", ""));
            if (op == null) {
                return null;
            }
            int polls = Integer.parseInt(s(op, "polls")) + 1;
            op.addProperty("polls", String.valueOf(polls));
            return obj("value", obj("operation", s(op, "id"), "status", status(op)));
        }
        if (path.startsWith("devicecontrol/operations/")) {
            JsonObject op = operations.get(path.substring("devicecontrol/operations/".length()));
            if (op == null) {
                return null;
            }
            boolean sold = "SUCCESSFUL".equals(status(op));
            return obj("id", s(op, "id"), "status", status(op), "com_nsn_startups_vendme_SubmitMachineVoucher", obj("machine", s(op, "machine"),
                    "value", s(op, "value"), "salesReportInfo", obj("totalPaid", sold ? s(op, "value") : "0"), "salesEventTime", s(op, "time")));
        }
        return null;
    }

    private static String status(JsonObject op) {
        return Integer.parseInt(s(op, "polls")) <= 1 ? "PENDING" : s(op, "result");
    }
}
