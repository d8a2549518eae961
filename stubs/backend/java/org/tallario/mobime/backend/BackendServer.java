// Stands in for the app's backend (SmartServicesApi.Services): a small HTTP server whose state starts from /backend-seed.json.
package org.tallario.mobime.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class BackendServer {

    private static final ObjectMapper M = new ObjectMapper();
    private static final Set<String> PUBLIC_TOKENS = Set.of("PUBLIC_TOKEN_PRODUCTION_PLACEHOLDER", "");
    private static final Map<String, String> REL_TYPES = Map.of("asset", "asset", "parentAsset", "asset", "metric", "metric",
            "surveys", "survey", "checklists", "checklist", "address", "address", "user", "user");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);
    private static final String SMART = "/mobime/smart/";

    private final HttpServer server;
    // Resources by JSON:API type, then id, in seed order.
    private final Map<String, Map<String, ObjectNode>> db = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {userId, expiry in epoch s}
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>(); // code -> userId
    private final Map<String, String> lastCodes = new HashMap<>(); // email -> code
    private final Random random = new Random();
    private long expiresIn = 3600;
    private int nextId = 1;
    private final List<String> requests = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            M.readTree(in).fields().forEachRemaining(e -> {
                Map<String, ObjectNode> byId = new LinkedHashMap<>();
                e.getValue().forEach(r -> byId.put(r.get("id").asText(), (ObjectNode) r));
                db.put(e.getKey(), byId);
            });
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The reset code last "mailed" to this e-mail address, or null. */
    public synchronized String lastResetCode(String email) {
        return lastCodes.get(email.toLowerCase());
    }

    /** Lifetime in seconds of the tokens issued from now on. */
    public synchronized void setExpiresIn(long seconds) {
        expiresIn = seconds;
    }

    /** Refuses the access tokens issued so far (and the refresh tokens too, if asked), as an expiry on the server would. */
    public synchronized void revokeTokens(boolean refreshTokensToo) {
        accessTokens.clear();
        if (refreshTokensToo) refreshTokens.clear();
    }

    /** Starts a usage (or booking) of this asset for the user, as the "usageStart" ("bookingStart") operation does; returns its id. */
    public synchronized String startUsage(String user, String assetId, boolean booking) {
        return start(user, db.get("asset").get(assetId), booking);
    }

    private JsonNode lastOperation;

    /** The body of the last operation the app sent, or null. */
    public synchronized JsonNode lastOperation() {
        return lastOperation;
    }

    /** The requests received so far, each as "METHOD uri". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) {
        System.out.println("Backend stand-in at " + start(Integer.parseInt(args[0])).url());
    }

    /** Ends a request with this status code and an empty body (the app reads no error body). */
    private static final class Reply extends RuntimeException {
        final int code;

        Reply(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static Reply fail(int code) {
        return new Reply(code);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonNode body;
        try {
            body = route(ex);
        } catch (Reply r) {
            code = r.code;
            body = M.createObjectNode();
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = M.createObjectNode();
        }
        byte[] out = M.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", body.has("data") ? "application/vnd.api+json" : "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized JsonNode route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        requests.add(method + " " + ex.getRequestURI());
        byte[] raw = ex.getRequestBody().readAllBytes();
        JsonNode in = raw.length == 0 ? M.createObjectNode() : M.readTree(raw);
        if (method.equals("POST") && path.equals("/mobime/gateway/authorization")) return authorize(in);
        String token = ex.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (token != null && !PUBLIC_TOKENS.contains(token)) {
            Object[] t = accessTokens.get(token);
            if (t == null || (long) t[1] <= now()) throw fail(401);
            user = (String) t[0];
        }
        if (method.equals("POST")) {
            switch (path) {
                case SMART + "operation": return operation(in, need(user));
                case SMART + "user/password_reset": return resetPassword(in, ex.getRequestHeaders().getFirst("Activation-Key"));
                case "/MobiMe/SmartApps/V3/userGetDeviceStatus":
                    ObjectNode a = db.get("asset").get(in.path("assetId").asText());
                    return a != null && main(a).has("deviceStatus") ? main(a).get("deviceStatus") : M.createObjectNode();
            }
            throw fail(404);
        }
        String[] p = path.substring(path.startsWith(SMART) ? SMART.length() : 0).split("/", 2);
        String id = p.length > 1 ? p[1] : null;
        switch (p[0]) {
            case "asset":
                if (id != null) return doc("asset", List.of(get("asset", id)), false, null);
                return collection("asset", filter(db.get("asset").values().stream().filter(a -> !a.has("parent")).toList(), q), q, path);
            case "component":
                if (id != null) return doc("component", List.of(get("component", id)), false, null);
                return collection("component", filter(db.get("component").values(), q), q, path);
            case "usage":
                String u = need(user);
                List<ObjectNode> mine = db.get("usage").values().stream().filter(x -> u.equals(rel(x, "user"))).toList();
                ObjectNode meta = M.createObjectNode().put("timestamp", date(now()));
                if (id != null) return doc("usage", List.of(mine.stream().filter(x -> id.equals(x.get("id").asText())).findFirst().orElseThrow(() -> fail(404))), false, meta);
                return collection("usage", filter(mine, q), q, path);
            case "user":
                if (id == null || !id.equals(need(user))) throw fail(404);
                return doc("user", List.of(get("user", id)), false, null);
            case "geofences":
                return doc("geofence", new ArrayList<>(db.get("geofence").values()), true, null);
        }
        throw fail(404);
    }

    private static String need(String user) {
        if (user == null) throw fail(401);
        return user;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long epochSeconds) {
        return DATE.format(Instant.ofEpochSecond(epochSeconds));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            String k = URLDecoder.decode(p[0], StandardCharsets.UTF_8), v = p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "";
            q.merge(k, v, (a, b) -> a + "," + b);
        }
        return q;
    }

    private ObjectNode get(String type, String id) {
        ObjectNode r = db.get(type).get(id);
        if (r == null) throw fail(404);
        return r;
    }

    private static String rel(ObjectNode r, String name) {
        return r.path("rel").path(name).asText(null);
    }

    private static ObjectNode attrs(ObjectNode r) {
        return (ObjectNode) r.get("attributes");
    }

    private static String attr(ObjectNode r, String name) {
        return r.path("attributes").path(name).asText("");
    }

    // ---- authorization

    private JsonNode authorize(JsonNode in) {
        String user;
        if ("refresh_token".equals(in.path("grant_type").asText())) {
            user = refreshTokens.remove(in.path("refresh_token").asText());
        } else {
            String name = in.path("username").asText(), pass = in.path("password").asText();
            user = db.get("user").values().stream().filter(u -> u.path("username").asText().equals(name) && u.path("password").asText().equals(pass))
                    .map(u -> u.get("id").asText()).findFirst().orElse(null);
        }
        if (user == null) throw fail(401);
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Object[]{user, now() + expiresIn});
        refreshTokens.put(refresh, user);
        return M.createObjectNode().put("access_token", access).put("refresh_token", refresh).put("expires_in", expiresIn)
                .put("createdAt", now()).put("userId", user);
    }

    private JsonNode resetPassword(JsonNode in, String key) {
        JsonNode a = in.path("data").path("attributes");
        if (key == null || key.isEmpty()) {
            String email = a.path("resetValue").asText().toLowerCase();
            ObjectNode u = db.get("user").values().stream().filter(x -> attr(x, "email").equalsIgnoreCase(email)).findFirst().orElseThrow(() -> fail(404));
            String code = String.format("%06d", random.nextInt(1000000));
            resetCodes.put(code, u.get("id").asText());
            lastCodes.put(email, code);
        } else {
            String user = resetCodes.remove(key);
            if (user == null || a.path("newPassword").asText().isEmpty()) throw fail(422);
            get("user", user).put("password", a.path("newPassword").asText());
        }
        return M.createObjectNode();
    }

    // ---- JSON:API documents

    private List<ObjectNode> filter(Collection<ObjectNode> all, Map<String, String> q) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode r : all) {
            boolean ok = true;
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().startsWith("filter[")) continue;
                String k = e.getKey().substring(7, e.getKey().length() - 1);
                List<String> vals = new ArrayList<>(List.of(e.getValue().replaceAll("^\\[|\\]$", "").split(",")));
                if (k.equals("type") && vals.contains("8")) vals.addAll(List.of("BIKEPARK", "BICYCLE_PARKING_STATION"));
                List<JsonNode> have = new ArrayList<>();
                if (k.equals("asset")) have.add(r.path("parent"));
                for (JsonNode n : List.of(r.path("attributes").path(k.equals("service") ? "services" : k), r.path("rel").path(k)))
                    if (n.isArray()) n.forEach(have::add); else have.add(n);
                ok &= have.stream().anyMatch(n -> n.isValueNode() && vals.stream().anyMatch(v -> v.equalsIgnoreCase(n.asText())));
            }
            if (ok) out.add(r);
        }
        return out;
    }

    private JsonNode collection(String type, List<ObjectNode> all, Map<String, String> q, String path) {
        List<ObjectNode> list = new ArrayList<>(all);
        String sort = q.get("sort");
        if (sort != null && !sort.isEmpty()) {
            Comparator<ObjectNode> c = (a, b) -> 0;
            for (String s : sort.split(",")) {
                String f = s.replaceFirst("^[-+]", "");
                Comparator<ObjectNode> one = Comparator.comparing(r -> attr(r, f));
                c = c.thenComparing(s.startsWith("-") ? one.reversed() : one);
            }
            list.sort(c);
        }
        int size = Integer.parseInt(q.getOrDefault("page[size]", "0")), number = Integer.parseInt(q.getOrDefault("page[number]", "1"));
        boolean next = false;
        if (size > 0) {
            int from = Math.min(list.size(), Math.max(0, (number - 1) * size)), to = Math.min(list.size(), from + size);
            next = to < list.size();
            list = list.subList(from, to);
        }
        ObjectNode d = doc(type, list, true, null);
        // A paged collection always has links; "next" only while a page follows.
        ObjectNode links = size > 0 ? d.putObject("links") : null;
        for (int n = number; links != null && n <= (next ? number + 1 : number); n++) {
            StringJoiner qs = new StringJoiner("&");
            Map<String, String> nq = new LinkedHashMap<>(q);
            nq.put("page[number]", Integer.toString(n));
            nq.forEach((k, v) -> qs.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8)));
            links.put(n == number ? "self" : "next", url() + path.substring(1) + "?" + qs);
        }
        return d;
    }

    /** Every referenced resource goes into "included", whatever "include" asks (the app's converter needs them all). */
    private ObjectNode doc(String type, List<ObjectNode> recs, boolean many, ObjectNode meta) {
        ObjectNode d = M.createObjectNode();
        ArrayNode data = M.createArrayNode(), included = M.createArrayNode();
        Set<String> seen = new HashSet<>();
        Deque<ObjectNode> todo = new ArrayDeque<>();
        for (ObjectNode r : recs) {
            seen.add(type + ":" + r.get("id").asText());
            data.add(resource(type, r, todo));
        }
        while (!todo.isEmpty()) {
            ObjectNode ref = todo.poll();
            String t = ref.get("type").asText(), id = ref.get("id").asText();
            ObjectNode r = db.get(t).get(id);
            if (r != null && seen.add(t + ":" + id)) included.add(resource(t, r, todo));
        }
        if (many) d.set("data", data); else d.set("data", data.get(0));
        d.set("included", included);
        if (meta != null) d.set("meta", meta);
        return d;
    }

    private ObjectNode resource(String type, ObjectNode r, Deque<ObjectNode> refs) {
        ObjectNode o = M.createObjectNode().put("type", type).put("id", r.get("id").asText());
        o.set("attributes", r.get("attributes"));
        ObjectNode rels = o.putObject("relationships");
        Map<String, JsonNode> links = new LinkedHashMap<>();
        if (type.equals("asset")) {
            links.put("asset", M.valueToTree(children(r.get("id").asText()).stream().map(c -> c.get("id").asText()).toList()));
            links.put("metric", M.createArrayNode());
        }
        r.path("rel").fields().forEachRemaining(e -> links.put(e.getKey(), e.getValue()));
        links.forEach((name, v) -> {
            String t = REL_TYPES.get(name);
            if (v.isArray()) {
                ArrayNode a = rels.putObject(name).putArray("data");
                v.forEach(id -> a.add(ref(t, id.asText(), refs)));
            } else if (!v.isNull()) {
                rels.putObject(name).set("data", ref(t, v.asText(), refs));
            }
        });
        return o;
    }

    private static ObjectNode ref(String type, String id, Deque<ObjectNode> refs) {
        ObjectNode o = M.createObjectNode().put("type", type).put("id", id);
        refs.add(o);
        return o;
    }

    private List<ObjectNode> children(String id) {
        return db.get("asset").values().stream().filter(a -> id.equals(a.path("parent").asText(null))).toList();
    }

    // ---- operations

    private static final Set<String> OPERATIONS = Set.of("usageStart", "bookingStart", "bookingStop", "bookingCheckin", "pause", "resume",
            "checkout", "dock_start_charge", "dock_stop_charge");

    private JsonNode operation(JsonNode in, String user) {
        lastOperation = in;
        JsonNode d = in.path("data"), rels = d.path("relationships");
        String fn = d.path("attributes").path("function").asText();
        if (!OPERATIONS.contains(fn)) throw fail(422);
        ObjectNode asset = db.get("asset").get(rels.path("asset").path("data").path("id").asText());
        ObjectNode usage = db.get("usage").get(rels.path("usage").path("data").path("id").asText());
        if (usage == null && asset != null) usage = db.get("usage").values().stream().filter(u -> user.equals(rel(u, "user"))
                && "ACTIVE".equals(attr(u, "status")) && db.get("asset").containsKey(rel(u, "asset"))
                && main(db.get("asset").get(rel(u, "asset"))) == main(asset)).findFirst().orElse(null);
        if (usage != null && !(user.equals(rel(usage, "user")) && "ACTIVE".equals(attr(usage, "status")))) usage = null;
        String result = fn.equals("usageStart") || fn.equals("bookingStart") ? start(user, asset, fn.equals("bookingStart"))
                : usage == null ? null : apply(fn, user, usage, asset);
        ObjectNode out = M.createObjectNode().put("operation", fn).put("success", result != null);
        if (result != null) out.put("usage", result);
        return out;
    }

    /** The car of a car slot; the asset itself otherwise. */
    private ObjectNode main(ObjectNode a) {
        return attr(a, "type").equals("CARASSET") && a.has("parent") ? db.get("asset").get(a.get("parent").asText()) : a;
    }

    private static boolean is(ObjectNode a, String... types) {
        return List.of(types).contains(attr(a, "type"));
    }

    private static boolean isDock(ObjectNode a) {
        return is(a, "BIKEPARKDOCK", "BICYCLE_PARKING_DOCKING");
    }

    private static boolean isBike(ObjectNode a) {
        return is(a, "BIKE", "ELECTRIC_BICYCLE");
    }

    private static boolean isEv(ObjectNode a) {
        return is(a, "EVSE", "EV_SATELLITE_CHARGING_STATION", "EV_CENTRAL_CHARGING_STATION", "SOCKET", "CHARGINGSTATION");
    }

    private void setState(ObjectNode a, String state) {
        attrs(a).put("state", state);
        if (main(a) != a) attrs(main(a)).put("state", state);
    }

    private String start(String user, ObjectNode a, boolean booking) {
        if (a == null) return null;
        ObjectNode car = main(a);
        if (!attr(a, "state").equals("IDLE") || !attr(car, "state").equals("IDLE")) return null;
        if (booking && !car.path("attributes").path("bookable").asBoolean()) return null;
        boolean fleet = car.path("attributes").path("services").toString().contains("\"FLEETMANAGEMENT\"");
        ObjectNode parent = a.has("parent") && !is(car, "CAR") ? db.get("asset").get(a.get("parent").asText()) : car;
        String type = is(car, "CAR") ? (fleet ? "FLEET_ACTIVITY" : "CAR_SHARING") : is(car, "MOTO") ? "CAR_SHARING" : isBike(a) ? "BIKE_SHARING"
                : isDock(a) ? "BIKE_PARKING" : isEv(a) ? "EV_CHARGING" : is(a, "PARK") ? "PARKING" : fleet ? "FLEET_ACTIVITY" : "EV_CHARGING";
        String fs = booking ? "BOOKED" : isDock(a) || is(a, "PARK") ? "PARKING" : isEv(a) ? "CHARGING" : "DRIVING";
        String id;
        do id = "us-op-" + nextId++; while (db.get("usage").containsKey(id));
        ObjectNode u = M.createObjectNode().put("id", id);
        ObjectNode at = u.putObject("attributes").put("type", type).put("status", "ACTIVE").put("functionalStatus", fs).put("startDate", date(now()));
        if (booking) at.put("expirationDate", date(now() + 15 * 60));
        at.set("startLocation", car.path("attributes").get("location"));
        u.putObject("rel").put("user", user).put("asset", a.get("id").asText()).put("parentAsset", parent.get("id").asText()).putArray("metric");
        db.get("usage").put(id, u);
        setState(a, booking ? "BOOKED" : isDock(a) ? "OCCUPIED" : isEv(a) ? "CHARGING" : "IN_USE");
        if (car.path("attributes").has("status")) ((ObjectNode) car.path("attributes").get("status")).put("vehicleEnabled", "1");
        if (isBike(a) && a.path("attributes").has("host")) {
            ObjectNode dock = db.get("asset").get(attrs(a).remove("host").asText());
            if (dock != null) attrs(dock).put("state", "IDLE");
        }
        return id;
    }

    private String apply(String fn, String user, ObjectNode u, ObjectNode target) {
        ObjectNode at = attrs(u), a = db.get("asset").get(rel(u, "asset")), car = main(a);
        boolean booked = "BOOKED".equals(attr(u, "functionalStatus"));
        if (booked != (fn.equals("bookingStop") || fn.equals("bookingCheckin"))) return null;
        JsonNode status = car.path("attributes").path("status");
        switch (fn) {
            case "bookingStop":
                at.put("status", "CANCELLED").put("endDate", date(now()));
                setState(a, "IDLE");
                return u.get("id").asText();
            case "bookingCheckin":
                at.put("status", "ENDED").put("endDate", date(now())).put("checkinDate", date(now()));
                setState(a, "IDLE");
                return start(user, a, false);
            case "pause":
            case "resume":
                at.put("functionalStatus", fn.equals("pause") ? "PARKING" : "DRIVING");
                if (status.isObject()) ((ObjectNode) status).put("vehicleEnabled", fn.equals("pause") ? "0" : "1");
                return u.get("id").asText();
            case "dock_start_charge":
            case "dock_stop_charge":
                if (!isDock(a) || !a.path("attributes").path("charge").asBoolean()) return null;
                at.put("functionalStatus", fn.equals("dock_start_charge") ? "CHARGING" : "PARKING");
                return u.get("id").asText();
        }
        // checkout; a bike is returned to the dock the app sends
        ObjectNode dock = isBike(a) ? target : null;
        if (isBike(a) && (dock == null || !isDock(dock) || !attr(dock, "state").equals("IDLE"))) return null;
        JsonNode end = (dock != null ? dock : car).path("attributes").get("location");
        at.put("status", "ENDED").put("endDate", date(now())).set("endLocation", end);
        ObjectNode m = M.createObjectNode().put("id", "m-" + u.get("id").asText() + "-moved");
        m.putObject("attributes").put("metricType", "DT_MOVED").put("unit", "km").put("value", String.format(Locale.ROOT, "%.1f", km(at.get("startLocation"), end)));
        db.get("metric").put(m.get("id").asText(), m);
        ((ObjectNode) u.get("rel")).withArray("metric").add(m.get("id").asText());
        setState(a, "IDLE");
        if (dock != null) {
            attrs(a).put("host", dock.get("id").asText()).set("location", dock.path("attributes").get("location"));
            if (dock.has("parent")) a.set("parent", dock.get("parent"));
            attrs(dock).put("state", "OCCUPIED");
        }
        return u.get("id").asText();
    }

    private static double km(JsonNode from, JsonNode to) {
        if (from == null || to == null) return 0;
        double la1 = Math.toRadians(from.path("latitude").asDouble()), la2 = Math.toRadians(to.path("latitude").asDouble());
        double x = Math.toRadians(to.path("longitude").asDouble() - from.path("longitude").asDouble()) * Math.cos((la1 + la2) / 2);
        return Math.hypot(x, la2 - la1) * 6371;
    }
}
