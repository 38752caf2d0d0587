// Stands in for Exchange Web Services (https://ews.example/EWS/Exchange.asmx and exchange.example):
// NTLM sign-in against the users in data.json (the NTLMv2 answer is checked with the user's
// password), ResolveNames over the users and contacts, and GetUserAvailability showing the
// meetings booked through the backend as busy times of a room (or a person).
package stub.server;

import static stub.server.StandIn.arr;
import static stub.server.StandIn.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Exchange {

    private static final String TARGET = "STANDIN";
    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";
    private static final String MESSAGES = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    // NTLM challenges handed out, by the client's connection (address and port)
    private static final Map<String, byte[]> challenges = new ConcurrentHashMap<>();

    private Exchange() {
    }

    static void reset() {
        challenges.clear();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = StandIn.readBody(exchange);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String connection = String.valueOf(exchange.getRemoteAddress());
        byte[] message = auth != null && auth.startsWith("NTLM ") ? Base64.getDecoder().decode(auth.substring(5).trim()) : null;
        if (message == null || message.length < 12) {
            unauthorized(exchange, "NTLM");
            return;
        }
        if (message[8] == 1) {
            byte[] challenge = new byte[8];
            RANDOM.nextBytes(challenge);
            // Challenges are kept by the client's address and port and are cleared only by a later
            // sign-in or by reset.
            challenges.put(connection, challenge);
            unauthorized(exchange, "NTLM " + Base64.getEncoder().encodeToString(challengeMessage(challenge)));
            return;
        }
        JsonObject user = message[8] == 3 ? authenticate(message, challenges.remove(connection)) : null;
        if (user == null) {
            unauthorized(exchange, "NTLM");
            return;
        }
        String answer;
        synchronized (StandIn.LOCK) {
            // Operations are told apart only by the body containing ResolveNames or
            // GetUserAvailability; every other EWS operation gets a SOAP client fault, while
            // Exchange serves many more.
            answer = body.contains("ResolveNames") ? resolveNames(body) : body.contains("GetUserAvailability") ? availability(body) : null;
        }
        if (answer == null) {
            StandIn.reply(exchange, 500, "text/xml; charset=utf-8", envelope("<s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>The request is not supported by this server.</faultstring></s:Fault>"));
        } else {
            StandIn.reply(exchange, 200, "text/xml; charset=utf-8", envelope(answer));
        }
    }

    private static void unauthorized(HttpExchange exchange, String header) throws IOException {
        exchange.getResponseHeaders().set("WWW-Authenticate", header);
        StandIn.reply(exchange, 401, "text/plain", "401 Unauthorized");
    }

    // ---- NTLM

    private static byte[] challengeMessage(byte[] challenge) {
        byte[] target = TARGET.getBytes(StandardCharsets.UTF_16LE);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        avPair(info, 2, TARGET);
        avPair(info, 1, "EWS");
        avPair(info, 4, "example");
        avPair(info, 3, "ews.example");
        avPair(info, 0, "");
        byte[] infoBytes = info.toByteArray();
        // unicode, request target, NTLM, always sign, target type domain, target info
        int flags = 0x00000001 | 0x00000004 | 0x00000200 | 0x00008000 | 0x00010000 | 0x00800000;
        byte[] m = new byte[48 + target.length + infoBytes.length];
        System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, m, 0, 8);
        put32(m, 8, 2);
        put16(m, 12, target.length);
        put16(m, 14, target.length);
        put32(m, 16, 48);
        put32(m, 20, flags);
        System.arraycopy(challenge, 0, m, 24, 8);
        put16(m, 40, infoBytes.length);
        put16(m, 42, infoBytes.length);
        put32(m, 44, 48 + target.length);
        System.arraycopy(target, 0, m, 48, target.length);
        System.arraycopy(infoBytes, 0, m, 48 + target.length, infoBytes.length);
        return m;
    }

    private static void avPair(ByteArrayOutputStream out, int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_16LE);
        out.write(id);
        out.write(0);
        out.write(v.length);
        out.write(v.length >> 8);
        out.write(v, 0, v.length);
    }

    private static void put16(byte[] m, int at, int v) {
        m[at] = (byte) v;
        m[at + 1] = (byte) (v >> 8);
    }

    private static void put32(byte[] m, int at, int v) {
        put16(m, at, v);
        put16(m, at + 2, v >> 16);
    }

    private static int get16(byte[] m, int at) {
        return (m[at] & 0xff) | (m[at + 1] & 0xff) << 8;
    }

    private static byte[] field(byte[] m, int at) {
        int length = get16(m, at), offset = get16(m, at + 4) | get16(m, at + 6) << 16;
        return offset + length <= m.length ? Arrays.copyOfRange(m, offset, offset + length) : new byte[0];
    }

    // the user of a Type-3 message whose NT answer matches the challenge and the user's password
    private static JsonObject authenticate(byte[] m, byte[] challenge) {
        if (m.length < 64) {
            return null;
        }
        Charset charset = (m[60] & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1;
        String name = new String(field(m, 36), charset), domain = new String(field(m, 28), charset);
        byte[] nt = field(m, 20);
        JsonObject user;
        synchronized (StandIn.LOCK) {
            user = directoryUser(name.contains("@") ? name : name.contains("\\") ? name.substring(name.indexOf('\\') + 1) : name);
        }
        if (user == null || s(user, "vPassword").isEmpty()) {
            return null;
        }
        List<byte[]> candidates = new ArrayList<>();
        if (challenge != null) {
            candidates.add(challenge);
        }
        // Besides the challenge of this connection, every challenge still pending for other
        // connections is tried, whereas NTLM ties an answer to the challenge sent on its own
        // connection.
        candidates.addAll(challenges.values());
        byte[] ntHash = md4(s(user, "vPassword").getBytes(StandardCharsets.UTF_16LE));
        for (byte[] c : candidates) {
            if (ntlmV2Matches(ntHash, name, domain, c, nt)) {
                challenges.values().remove(c);
                return user;
            }
        }
        return null;
    }

    private static boolean ntlmV2Matches(byte[] ntHash, String name, String domain, byte[] challenge, byte[] nt) {
        if (nt.length <= 16) {
            return false;
        }
        byte[] proof = Arrays.copyOf(nt, 16), blob = Arrays.copyOfRange(nt, 16, nt.length);
        // The NTLMv2 key is tried with the sent domain, its upper case, no domain and STANDIN, so
        // a client naming any of these signs in; NTLMv2 itself derives the key only from the
        // domain in the message.
        for (String d : new String[] {domain, domain.toUpperCase(), "", TARGET}) {
            byte[] key = hmac(ntHash, (name.toUpperCase() + d).getBytes(StandardCharsets.UTF_16LE));
            byte[] data = new byte[8 + blob.length];
            System.arraycopy(challenge, 0, data, 0, 8);
            System.arraycopy(blob, 0, data, 8, blob.length);
            if (Arrays.equals(proof, hmac(key, data))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // MD4 (RFC 1320), which the JDK does not offer
    static byte[] md4(byte[] input) {
        int n = input.length, length = ((n + 8) / 64 + 1) * 64;
        byte[] m = Arrays.copyOf(input, length);
        m[n] = (byte) 0x80;
        for (int i = 0; i < 8; i++) {
            m[length - 8 + i] = (byte) ((long) n * 8 >>> (8 * i));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[][] order = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, {0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15},
            {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15}};
        int[][] shifts = {{3, 7, 11, 19}, {3, 5, 9, 13}, {3, 9, 11, 15}};
        int[] x = new int[16];
        for (int block = 0; block < length; block += 64) {
            for (int i = 0; i < 16; i++) {
                int at = block + 4 * i;
                x[i] = (m[at] & 0xff) | (m[at + 1] & 0xff) << 8 | (m[at + 2] & 0xff) << 16 | (m[at + 3] & 0xff) << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int round = 0; round < 3; round++) {
                for (int i = 0; i < 16; i++) {
                    int f = round == 0 ? (b & c) | (~b & d) : round == 1 ? (b & c) | (b & d) | (c & d) : b ^ c ^ d;
                    int k = round == 0 ? 0 : round == 1 ? 0x5a827999 : 0x6ed9eba1;
                    int t = Integer.rotateLeft(a + f + x[order[round][i]] + k, shifts[round][i % 4]);
                    a = d;
                    d = c;
                    c = b;
                    b = t;
                }
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (h[i / 4] >>> (8 * (i % 4)));
        }
        return out;
    }

    // ---- directory

    // a user by user name, or by the local part of "name@any.domain"
    private static JsonObject directoryUser(String login) {
        String local = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            String email = s(u, "vEmail");
            if (s(u, "vUserName").equalsIgnoreCase(local) || email.equalsIgnoreCase(login)
                    || email.contains("@") && email.substring(0, email.indexOf('@')).equalsIgnoreCase(local)) {
                return u;
            }
        }
        return null;
    }

    // the users (shaped like the contacts) followed by the contacts
    private static List<JsonObject> directory() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("users")) {
            JsonObject u = e.getAsJsonObject();
            String name = s(u, "vName");
            JsonObject l = StandIn.find("locations", "iLocationIds", s(u, "iLocationId"));
            list.add(StandIn.obj("name", name, "email", s(u, "vEmail"), "givenName", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name,
                    "surname", name.contains(" ") ? name.substring(name.lastIndexOf(' ') + 1) : "", "initials", s(u, "vInitial"), "company", s(u, "vCompany"),
                    "department", s(u, "vDepartment"), "jobTitle", s(u, "vJobTitle"), "mobile", s(u, "vMobile"), "street", s(l, "vStreetName"),
                    "city", s(l, "city_name"), "postalCode", s(l, "iPostalCode"), "country", s(l, "country_name")));
        }
        arr("contacts").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static String first(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : "";
    }

    private static List<String> all(String xml, String tag) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            list.add(unescape(m.group(1).trim()));
        }
        return list;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" + body + "</s:Body></s:Envelope>";
    }

    private static String tag(String name, String value) {
        return "<t:" + name + ">" + esc(value == null ? "" : value) + "</t:" + name + ">";
    }

    // "smtp:address" must match an address; any other entry matches names and addresses containing it
    private static String resolveNames(String body) {
        String entry = first(body, "UnresolvedEntry");
        List<JsonObject> found = new ArrayList<>();
        boolean exact = entry.toLowerCase().startsWith("smtp:");
        String wanted = (exact ? entry.substring(5) : entry).trim().toLowerCase();
        JsonObject byLogin = exact ? directoryUser(wanted) : null;
        for (JsonObject x : directory()) {
            String email = s(x, "email").toLowerCase();
            if (exact ? email.equals(wanted) || byLogin != null && s(byLogin, "vEmail").equalsIgnoreCase(email)
                    : !wanted.isEmpty() && (s(x, "name").toLowerCase().contains(wanted) || email.contains(wanted))) {
                found.add(x);
            }
        }
        String head = "<m:ResolveNamesResponse xmlns:m=\"" + MESSAGES + "\" xmlns:t=\"" + TYPES + "\"><m:ResponseMessages>";
        String tail = "</m:ResponseMessages></m:ResolveNamesResponse>";
        if (found.isEmpty()) {
            return head + "<m:ResolveNamesResponseMessage ResponseClass=\"Error\"><m:MessageText>No results were found.</m:MessageText>"
                    + "<m:ResponseCode>ErrorNameResolutionNoResults</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>"
                    + "</m:ResolveNamesResponseMessage>" + tail;
        }
        StringBuilder sb = new StringBuilder(head);
        sb.append(found.size() == 1 ? "<m:ResolveNamesResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
                : "<m:ResolveNamesResponseMessage ResponseClass=\"Warning\"><m:MessageText>Multiple results were found.</m:MessageText>"
                        + "<m:ResponseCode>ErrorNameResolutionMultipleResults</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>");
        // All matches go into one set that is marked complete, with no cap on their number,
        // whereas Exchange returns at most 100 results for ResolveNames.
        sb.append("<m:ResolutionSet TotalItemsInView=\"").append(found.size()).append("\" IncludesLastItemInRange=\"true\">");
        for (JsonObject x : found) {
            // Culture, contact source, State and Manager are fixed (da-DK, ActiveDirectory, empty,
            // empty) for every entry, contacts included, rather than read from a directory.
            sb.append("<t:Resolution><t:Mailbox>").append(tag("Name", s(x, "name"))).append(tag("EmailAddress", s(x, "email")))
                    .append(tag("RoutingType", "SMTP")).append(tag("MailboxType", "Mailbox")).append("</t:Mailbox><t:Contact>").append(tag("Culture", "da-DK"))
                    .append(tag("DisplayName", s(x, "name"))).append(tag("GivenName", s(x, "givenName"))).append(tag("Initials", s(x, "initials")))
                    .append(tag("CompanyName", s(x, "company"))).append("<t:PhysicalAddresses><t:Entry Key=\"Business\">").append(tag("Street", s(x, "street")))
                    .append(tag("City", s(x, "city"))).append(tag("State", "")).append(tag("CountryOrRegion", s(x, "country")))
                    .append(tag("PostalCode", s(x, "postalCode"))).append("</t:Entry></t:PhysicalAddresses><t:PhoneNumbers><t:Entry Key=\"MobilePhone\">")
                    .append(esc(s(x, "mobile"))).append("</t:Entry></t:PhoneNumbers>").append(tag("ContactSource", "ActiveDirectory"))
                    .append(tag("Department", s(x, "department"))).append(tag("JobTitle", s(x, "jobTitle"))).append(tag("Manager", ""))
                    .append(tag("OfficeLocation", s(x, "city"))).append(tag("Surname", s(x, "surname"))).append("</t:Contact></t:Resolution>");
        }
        return sb.append("</m:ResolutionSet></m:ResolveNamesResponseMessage>").append(tail).toString();
    }

    private static LocalDateTime parse(String text) {
        String t = text.trim().replace(' ', 'T');
        if (t.length() > 19) {
            t = t.substring(0, 19);
        }
        return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, ISO);
    }

    // busy times of each requested mailbox: a room's meetings, or the meetings a person owns or attends
    private static String availability(String body) {
        // The request's time zone and requested view type are not read: times are taken as local
        // values cut to seconds, and each mailbox gets a Detailed view listing only Busy events,
        // with no working hours.
        LocalDateTime from = parse(first(body, "StartTime")), to = parse(first(body, "EndTime"));
        StringBuilder sb = new StringBuilder("<GetUserAvailabilityResponse xmlns=\"" + MESSAGES + "\"><FreeBusyResponseArray>");
        for (String address : all(body, "Address")) {
            JsonObject room = null;
            for (JsonElement e : arr("rooms")) {
                room = s(e.getAsJsonObject(), "vEmailAddress").equalsIgnoreCase(address) ? e.getAsJsonObject() : room;
            }
            JsonObject person = room == null ? Backend.userByEmail(address) : null;
            sb.append("<FreeBusyResponse>");
            if (room == null && person == null) {
                // An address that matches neither a room nor a backend user gets this fixed error,
                // whatever the address looks like.
                sb.append("<ResponseMessage ResponseClass=\"Error\"><MessageText>No mailbox with such guid.</MessageText>"
                        + "<ResponseCode>ErrorMailRecipientNotFound</ResponseCode><DescriptiveLinkKey>0</DescriptiveLinkKey></ResponseMessage>");
            } else {
                sb.append("<ResponseMessage ResponseClass=\"Success\"><ResponseCode>NoError</ResponseCode></ResponseMessage><FreeBusyView>"
                        + "<FreeBusyViewType xmlns=\"" + TYPES + "\">Detailed</FreeBusyViewType><CalendarEventArray xmlns=\"" + TYPES + "\">");
                // in time order, as Exchange lists the events
                List<JsonElement> meetings = new ArrayList<>();
                arr("meetings").forEach(meetings::add);
                meetings.sort((a, b) -> s(a.getAsJsonObject(), "vStart").compareTo(s(b.getAsJsonObject(), "vStart")));
                for (JsonElement e : meetings) {
                    JsonObject m = e.getAsJsonObject();
                    boolean concerns = room != null ? s(m, "iRoomId").equals(s(room, "iRoomId"))
                            : s(m, "owner_email").equalsIgnoreCase(address) || Backend.attendees(m).stream().anyMatch(a -> a.equalsIgnoreCase(address));
                    LocalDateTime start = parse(s(m, "vStart")), end = parse(s(m, "vEnd"));
                    if ("Active".equals(s(m, "eStatus")) && concerns && start.isBefore(to) && from.isBefore(end)) {
                        sb.append("<CalendarEvent><StartTime>").append(start.format(ISO)).append("</StartTime><EndTime>").append(end.format(ISO))
                                .append("</EndTime><BusyType>Busy</BusyType></CalendarEvent>");
                    }
                }
                sb.append("</CalendarEventArray></FreeBusyView>");
            }
            sb.append("</FreeBusyResponse>");
        }
        return sb.append("</FreeBusyResponseArray></GetUserAvailabilityResponse>").toString();
    }
}
