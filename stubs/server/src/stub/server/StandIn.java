// Stands in for the servers the app talks to, none of which can be reached here: the company's
// web service under /mobile/apps/index.php/ (Backend) and the vending-machine API under /vending/
// (Vending) on plain HTTP, and on HTTPS Exchange Web Services /EWS/Exchange.asmx (Exchange), the
// car-charging API /ws/... (Charging) and ePay's SOAP service /remote/... (Epay). Everything is
// read from data.json at start; what the app changes is kept in memory only.
//
// Start: java -cp <classes>:<gson> stub.server.StandIn [httpPort [httpsPort]]   (8089 and 443)
// System properties: standin.data (default stubs/server/data.json), standin.keystore (default
// stubs/server/standin.p12, password "standin"). Clients reach the named hosts through the JVM's
// -Djdk.net.hosts.file=stubs/server/hosts and trust the certificate through
// -Djavax.net.ssl.trustStore=stubs/server/standin.p12 -Djavax.net.ssl.trustStorePassword=standin.
//
// The keystore was made with:
//   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00"
//     -validity 36500 -dname "CN=ews.example, O=Stand-in"
//     -ext "SAN=dns:ews.example,dns:exchange.example,dns:charging.example,dns:ssl.ditonlinebetalingssystem.dk,dns:localhost,ip:127.0.0.1"
//     -storetype PKCS12 -keystore standin.p12 -storepass standin -keypass standin
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    // every handler reads and changes the data under this lock
    static final Object LOCK = new Object();
    static JsonObject data;
    static int httpPort = 8089;
    static int httpsPort = 443;

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static volatile boolean epayPaid;

    private StandIn() {
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Stand-in listening on http://127.0.0.1:" + httpPort + "/mobile/apps/index.php/user/ and /vending/, https://127.0.0.1:" + httpsPort
                + " (ews.example, exchange.example, charging.example, ssl.ditonlinebetalingssystem.dk)");
    }

    public static synchronized void start(int httpPort, int httpsPort) throws IOException {
        if (http != null) {
            stop();
        }
        StandIn.httpPort = httpPort;
        StandIn.httpsPort = httpsPort;
        String file = System.getProperty("standin.data", "stubs/server/data.json");
        synchronized (LOCK) {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            Backend.reset();
            Exchange.reset();
            Charging.reset();
            Vending.reset();
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/mobile/apps/index.php/", guard(Backend::handle));
        http.createContext("/vending/", guard(Vending::handle));
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/EWS/", guard(Exchange::handle));
        https.createContext("/ws/", guard(Charging::handle));
        https.createContext("/remote/", guard(Epay::handle));
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            http = null;
            https = null;
        }
    }

    // ePay answers "paid" only while a test has switched this on; it starts off
    public static void setEpayPaid(boolean paid) {
        epayPaid = paid;
    }

    static boolean isEpayPaid() {
        return epayPaid;
    }

    // the canteen's administrator opens ("Active") or closes ("Inactive") an area; for tests
    public static void setAreaStatus(String areaId, String status) {
        synchronized (LOCK) {
            find("areas", "area_id", areaId).addProperty("status", status);
        }
    }

    // what the stand-in has kept under a key of its data (e.g. "beacon_scans"), as JSON, for tests
    // to check requests whose answer the app does not show
    public static String records(String key) {
        synchronized (LOCK) {
            return arr(key).toString();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] password = "standin".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/standin.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            // sets up the JDK's TLS tables now, with the providers of this moment: done first
            // during a handshake under Robolectric, they would meet its Conscrypt provider and fail
            context.createSSLEngine();
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // a handler that fails answers 500 instead of leaving the client waiting
    private static HttpHandler guard(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", "stand-in error: " + e);
            } finally {
                exchange.close();
            }
        };
    }

    // ---- HTTP helpers

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // query parameters, and form fields of a form-encoded POST body
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseInto(params, exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readBody(exchange);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseInto(params, body);
        }
        return params;
    }

    static void parseInto(Map<String, String> params, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- data helpers

    // a JSON object from key/value pairs; values that are not JSON elements become strings
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keyValues[i], (JsonElement) v);
            } else {
                o.addProperty((String) keyValues[i], v == null ? "" : String.valueOf(v));
            }
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static JsonObject find(String arrayKey, String idKey, String id) {
        for (JsonElement e : arr(arrayKey)) {
            if (s(e.getAsJsonObject(), idKey).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int nextId(JsonArray array, String idKey, int first) {
        int max = first - 1;
        for (JsonElement e : array) {
            try {
                max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), idKey)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return max + 1;
    }

    static String setting(String name) {
        for (JsonElement e : arr("settings")) {
            if (s(e.getAsJsonObject(), "vName").equals(name)) {
                return expand(s(e.getAsJsonObject(), "vValue"));
            }
        }
        return "";
    }

    // {http} is this stand-in's plain base URL, {httpsport} the ":port" suffix when HTTPS is not on 443
    static String expand(String value) {
        return value.replace("{http}", "http://127.0.0.1:" + httpPort).replace("{httpsport}", httpsPort == 443 ? "" : ":" + httpsPort);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String date(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    static String now(String pattern) {
        return date(pattern, System.currentTimeMillis());
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    static int integer(String s) {
        return (int) num(s);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
