/*
 * Serves the app's API from one JDK HttpServer. serve() sends oss/ paths to an in-memory file
 * store, h5/ paths to fixed HTML pages, and every other path to the Route that routes() registered
 * for it. answer() turns the token into the caller's user record (only openOn paths may run
 * without one), runs the route while holding the server's lock, and wraps its result, or a thrown
 * Fail's code, message and data, into the reply. Users, calls, rooms, gifts, posts and files live
 * only in this object's collections; nothing here contacts an SMS, payment, IM or RTC service.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend server (not served here): the API that ApiService declares, the
 * H5 pages and the OSS bucket, on 127.0.0.1 with an ephemeral port, from in-memory state seeded by
 * SeedData. Every reply is {"status", "msg", "data"} as BaseResponse reads it; status 0 is success.
 * Requests are authenticated by the API token issued at login, sent as the "token" header (or an
 * "Authorization: Bearer" header, or a token parameter).
 */
public class BackendServer {
    public static final int OK = 0;
    public static final int FAIL = 1;
    /** Not enough roses for a call. */
    public static final int NO_BALANCE = 5;
    /** Chat needs a recharge first. */
    public static final int NEED_RECHARGE = 6;
    /** The callee can't take the call; data.rec lists others. */
    public static final int CALL_REFUSED = 10;
    /** Kicked out of the room. */
    public static final int KICKED = 11;
    /** The room can't be entered; msg says why. */
    public static final int ROOM_MESSAGE = 12;
    /** No or unknown API token. */
    public static final int LOGIN_LOST = 401;

    private static final Gson GSON = new Gson();
    /** A plain solid picture: the banner's and each video's cover. */
    private static final byte[] PLAIN_IMAGE = plainImage();
    /** A plain MP4 file, a one-second movie with no tracks: what the seeded intro videos hold. */
    private static final byte[] PLAIN_VIDEO = plainVideo();
    private static final String PUBLIC = "id ltid nickname age gender photo is_vip user_level is_recommend signature"
            + " business business_status city country height cover_url audio_intr audio_duration reg_time"
            + " last_online_time_stamp video_price";

    interface Route {
        Object handle(Req r) throws Fail;
    }

    static class Fail extends Exception {
        final int code;
        final Object data;

        Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }

        Fail(String msg) {
            this(FAIL, msg, null);
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject me;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static class Room {
        final JsonObject info;
        final Set<String> viewers = new LinkedHashSet<>();
        final Set<String> managers = new HashSet<>();
        final Set<String> tickets = new HashSet<>();
        final Map<Integer, String> seats = new HashMap<>();
        final Map<String, Long> kicked = new HashMap<>();

        Room(JsonObject info) {
            this.info = info;
        }
    }

    private final HttpServer http;
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final JsonObject seed = JsonParser.parseString(SeedData.JSON).getAsJsonObject();
    /**
     * The fixed seed makes issued tokens, SMS codes and lottery prizes repeat from run to run
     * whenever the same requests arrive in the same order.
     */
    private final Random random = new Random(7);

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Set<String> blacks = new LinkedHashSet<>();
    private final List<JsonObject> looks = new ArrayList<>();
    private final List<JsonObject> evaluates = new ArrayList<>();
    private final List<JsonObject> albums = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final List<JsonObject> withdraws = new ArrayList<>();
    private final List<JsonObject> gifts = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> greets = new ArrayList<>();
    private final List<JsonObject> actions = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> shares = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> traces = new ArrayList<>();
    private final Map<String, JsonObject> calls = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> bags = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long clockOffset;
    private int seq = 1000;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("id", u.get("ltid").getAsString());
            if (!u.has("photo")) u.addProperty("photo", ""); // no picture yet, as for a new user
            String video = str(u, "machine_video");
            if (!video.isEmpty()) {
                // Her intro video is stored, and her application for it approved (3), as the review team left it.
                files.put(video, PLAIN_VIDEO);
                u.add("apply", obj("video_state", 3, "voice_state", 0, "video_path", base + "oss/" + video));
            }
            users.put(u.get("ltid").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject info = e.getAsJsonObject();
            info.addProperty("start", now());
            rooms.put(info.get("room_no").getAsString(), new Room(info));
        }
        files.put("banner/1.png", PLAIN_IMAGE);
        routes();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server and points the app at it through app.base_url and app.base_url_h5. */
    public static BackendServer startForApp() {
        BackendServer server = start();
        System.setProperty("app.base_url", server.baseUrl());
        System.setProperty("app.base_url_h5", server.h5Url());
        return server;
    }

    public String baseUrl() {
        return base;
    }

    public String h5Url() {
        return base + "h5/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- host-side helpers (what a real server would do out of band) ----

    /** The last SMS code issued for the phone (a real server texts it), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The ltid that the API token belongs to, or null. */
    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    /** A user's rose balance. */
    public synchronized int balance(String ltid) {
        return num(user(ltid), "balance");
    }

    /** Credits roses as a completed purchase would (no purchase can be verified here). */
    public synchronized void credit(String ltid, int roses) {
        JsonObject u = user(ltid);
        u.addProperty("recharge_time", now());
        move(u, roses, "Recharge");
        JsonObject inviter = users.get(str(u, "inviter"));
        if (inviter != null) {
            double paid = roses * seed.get("rate").getAsDouble();
            double cut = paid * seed.get("share_rate").getAsDouble();
            inviter.addProperty("share_income", (inviter.has("share_income") ? inviter.get("share_income").getAsDouble() : 0) + cut);
            shares.add(obj("id", next("S"), "owner", id(inviter), "from", id(u), "recharge", paid, "deduct", cut, "time", now()));
        }
    }

    /** Approves a woman's anchor application, as the review team does out of band. */
    public synchronized void approveAnchor(String ltid) {
        JsonObject u = user(ltid);
        u.addProperty("gender", "2");
        u.addProperty("business", "1");
        if (u.has("apply") && num(u.getAsJsonObject("apply"), "video_state") == 2) u.getAsJsonObject("apply").addProperty("video_state", 3);
    }

    /** Records that inviter brought invitee in (a real server learns it from the install link). */
    public synchronized void invite(String inviter, String invitee) {
        user(invitee).addProperty("inviter", inviter);
    }

    /** Moves the server's clock, so call minutes and ranks can be tried without waiting. */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** A copy of a call's record (state, minutes, cost, review, review_label), or null. */
    public synchronized JsonObject call(String callNo) {
        JsonObject call = calls.get(callNo);
        return call == null ? null : call.deepCopy();
    }

    /** The bytes stored under an OSS object name, or null. */
    public synchronized byte[] ossFile(String objectName) {
        return files.get(objectName);
    }

    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Community posts as stored (id, owner, type, content, media...), oldest first. */
    public synchronized List<JsonObject> posts() {
        return new ArrayList<>(posts);
    }

    /** A user's album entries (type 1 photos, 2 videos) as stored. */
    public synchronized List<JsonObject> albums(String ltid) {
        return list(albums, "owner", ltid);
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("oss/")) {
                oss(ex, path.substring(4));
            } else if (path.startsWith("h5/")) {
                String page = page(path.substring(3));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not found" : page);
            } else {
                Route route = routes.get(path);
                if (route == null) {
                    send(ex, 404, "text/plain", "Not found");
                    return;
                }
                Req r = new Req();
                parse(ex.getRequestURI().getRawQuery(), r.p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), r.p);
                }
                send(ex, 200, "application/json; charset=utf-8", answer(path, route, r, ex).toString());
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(String path, Route route, Req r, HttpExchange ex) {
        JsonObject reply = new JsonObject();
        try {
            String token = ex.getRequestHeaders().getFirst("token");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null && auth != null) token = auth.replaceFirst("^Bearer ", "");
            if (token == null) token = r.p.get("token");
            r.me = token == null || tokens.get(token) == null ? null : users.get(tokens.get(token));
            if (r.me == null && !open.contains(path)) throw new Fail(LOGIN_LOST, "Please log in again", null);
            if (r.me != null) r.me.addProperty("last_online_time_stamp", now());
            r.p.put("uuid", String.valueOf(ex.getRequestHeaders().getFirst("uuid")));
            Object data = route.handle(r);
            reply.addProperty("status", OK);
            reply.addProperty("msg", "ok");
            reply.add("data", GSON.toJsonTree(data));
        } catch (Fail f) {
            reply.addProperty("status", f.code);
            reply.addProperty("msg", f.getMessage());
            reply.add("data", GSON.toJsonTree(f.data));
        }
        return reply;
    }

    private void oss(HttpExchange ex, String name) throws IOException {
        if ("PUT".equals(ex.getRequestMethod())) {
            byte[] bytes = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                files.put(name, bytes);
            }
            send(ex, 200, "application/json", obj("url", base + "oss/" + name).toString());
            return;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "Not found");
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String page(String name) {
        String title;
        switch (name) {
            case "member_protocol.html": title = "User agreement"; break;
            case "content_protocol.html": title = "Content upload agreement"; break;
            case "privacy_policy.html": title = "Privacy policy"; break;
            case "college.html": title = "Anchor college"; break;
            default: return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>This page stands in for the service's " + title.toLowerCase()
                + ".</p></body></html>";
    }

    private static byte[] plainImage() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, 0xFF4681);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] plainVideo() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(140);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        // moov holds only the movie header: version 0, times 0, 1000 units a second, 1000 long, rate and volume 1.
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(m); // the identity matrix
        return b.put(new byte[24]).putInt(1).array(); // the next track id
    }

    // ---- small helpers ----

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private String next(String prefix) {
        return prefix + (++seq);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject src, String fields) {
        JsonObject o = new JsonObject();
        for (String f : fields.split(" +")) if (src.has(f)) o.add(f, src.get(f));
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try {
            return o.has(k) ? (int) o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String id(JsonObject u) {
        return str(u, "ltid");
    }

    private static boolean isAnchor(JsonObject u) {
        return "1".equals(str(u, "business"));
    }

    private JsonObject user(String ltid) {
        return users.get(ltid);
    }

    private JsonObject need(String ltid) throws Fail {
        JsonObject u = users.get(ltid);
        if (u == null) throw new Fail("User not found");
        return u;
    }

    /** Pages rows by the offset and limit that ListBody sends. */
    private static JsonObject page(List<?> rows, Req r) {
        int offset = Math.max(0, r.i("offset"));
        int limit = r.p.containsKey("limit") ? Math.max(0, r.i("limit")) : 20;
        List<?> part = rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()));
        return obj("total", rows.size(), "rows", part);
    }

    /** Seed rows whose relative link and picture fields are made full URLs on this server. */
    private JsonArray linked(String key, String... fields) {
        JsonArray out = seed.getAsJsonArray(key).deepCopy();
        for (JsonElement e : out) {
            for (String f : fields) {
                String v = str(e.getAsJsonObject(), f);
                if (!v.isEmpty() && !v.startsWith("http")) e.getAsJsonObject().addProperty(f, base + v);
            }
        }
        return out;
    }

    private List<JsonObject> people(Predicate<JsonObject> filter, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (u != me && filter.test(u) && !blacks.contains(id(u) + ">" + id(me))) out.add(userInfo(u, me));
        }
        return out;
    }

    /** Adds roses to (or takes them from) a balance and writes the record. */
    private void move(JsonObject u, int roses, String desc) {
        u.addProperty("balance", num(u, "balance") + roses);
        // RoseRecord signs gold by its type and shows time as it comes.
        records.add(obj("id", ++seq, "owner", id(u), "desc", desc, "type", roses >= 0 ? 1 : 2,
                "gold", String.valueOf(Math.abs(roses)),
                "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date(now() * 1000L))));
    }

    private void pay(JsonObject u, int roses, String desc, int code) throws Fail {
        if (num(u, "balance") < roses) throw new Fail(code, "Not enough roses, please recharge", null);
        move(u, -roses, desc);
    }

    private void earn(JsonObject u, int roses, String kind) {
        u.addProperty("earning", num(u, "earning") + roses);
        gifts.add(obj("to", id(u), "gold", roses, "kind", kind, "time", now()));
    }

    private String label(String type, String ids) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonObject("options").getAsJsonArray(type)) {
            for (String one : ids.split(",")) {
                if (one.equals(str(e.getAsJsonObject(), "id"))) names.add(str(e.getAsJsonObject(), "name"));
            }
        }
        return String.join(",", names);
    }

    private String optionName(String ids) {
        for (String type : seed.getAsJsonObject("options").keySet()) {
            String n = label(type, ids);
            if (!n.isEmpty()) return n;
        }
        return "";
    }

    private int count(Set<String> pairs, String ltid, boolean asTarget) {
        int n = 0;
        for (String pair : pairs) if (pair.split(">")[asTarget ? 1 : 0].equals(ltid)) n++;
        return n;
    }

    private double score(String ltid) {
        double sum = 0;
        int n = 0;
        for (JsonObject e : evaluates) {
            if (str(e, "target").equals(ltid) && e.has("score")) {
                sum += e.get("score").getAsDouble();
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private JsonObject userInfo(JsonObject u, JsonObject me) {
        JsonObject o = pick(u, PUBLIC);
        String ltid = id(u);
        o.addProperty("is_follow", follows.contains(id(me) + ">" + ltid) ? "1" : "0");
        o.addProperty("is_black", blacks.contains(id(me) + ">" + ltid) ? "1" : "0");
        // In a call one reads busy ("1": the app draws all but "0" online and "3" offline as busy), online after it.
        if ("0".equals(str(u, "business_status")) && busy(ltid)) o.addProperty("business_status", "1");
        o.addProperty("chat", blacks.contains(ltid + ">" + id(me)) ? 0 : 1); // user/chat refuses whom they blocked
        o.addProperty("fans", String.valueOf(count(follows, ltid, true)));
        o.addProperty("income", optionName(str(u, "income")));
        o.addProperty("emotion", optionName(str(u, "emotion")));
        o.addProperty("purpose", optionName(str(u, "purpose")));
        o.addProperty("labels", optionName(str(u, "label")));
        o.addProperty("evaluate_avg_score", score(ltid));
        o.addProperty("total_earning", String.valueOf(num(u, "earning")));
        if (u.has("reg_time")) o.addProperty("reg_time", u.get("reg_time").getAsLong() * 1000); // in ms, as the app reads it
        if (u.has("recharge_time")) {
            o.addProperty("recharge_time", u.get("recharge_time").getAsLong() * 1000);
            o.addProperty("recharge_rose", String.valueOf(recharged(ltid)));
        }
        List<String> imgs = new ArrayList<>();
        for (JsonObject a : albums) if (str(a, "owner").equals(ltid) && num(a, "type") == 1) imgs.add(str(a, "url"));
        o.add("imgs", GSON.toJsonTree(imgs));
        return o;
    }

    /** The roses a user has bought in all. */
    private int recharged(String ltid) {
        int sum = 0;
        for (JsonObject e : list(records, "owner", ltid)) {
            if ("Recharge".equals(str(e, "desc"))) sum += Integer.parseInt(str(e, "gold"));
        }
        return sum;
    }

    private JsonObject anchor(JsonObject u, JsonObject me, Room room) {
        JsonObject o = pick(u, "ltid photo nickname user_level signature is_vip");
        String ltid = id(u);
        o.addProperty("is_follow", follows.contains(id(me) + ">" + ltid) ? 1 : 0);
        o.addProperty("is_anchor", isAnchor(u) ? 1 : 0);
        o.addProperty("is_my", ltid.equals(id(me)) ? 1 : 0);
        o.addProperty("total_earning", String.valueOf(num(u, "earning")));
        o.addProperty("evaluate_avg_score", score(ltid));
        if (room != null) {
            o.addProperty("is_hostess", ltid.equals(str(room.info, "ltid")) ? 1 : 0);
            o.addProperty("is_manager", room.managers.contains(ltid) ? 1 : 0);
            o.addProperty("is_onseat", room.seats.containsValue(ltid) ? 1 : 0);
            o.addProperty("is_kick", kickedUntil(room, ltid) > now() ? 1 : 0);
            o.addProperty("gift_total", spent(ltid, room, 0));
            for (Map.Entry<Integer, String> seat : room.seats.entrySet()) {
                if (seat.getValue().equals(ltid)) o.addProperty("seat", seat.getKey());
            }
        }
        return o;
    }

    private JsonObject login(JsonObject u) {
        tokens.values().removeIf(id(u)::equals);
        return session(u);
    }

    /** The Login record for u, keeping its API token if it has one; the IM token is always new. */
    private JsonObject session(JsonObject u) {
        JsonObject o = pick(u, "id ltid photo phone nickname age gender height weight cover is_vip vip_expire_timestamp"
                + " user_level business business_status call_switch facebook camera reg_time");
        String token = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(id(u))) token = e.getKey();
        if (token == null) {
            token = next("t") + Long.toHexString(random.nextLong());
            tokens.put(token, id(u));
        }
        o.addProperty("token", token);
        // This IM token is made up here from the ltid and a random number; RongCloud's server API
        // does not issue it, although that API is what issues the tokens its SDK connects with.
        o.addProperty("rong_token", "im:" + id(u) + ":" + Long.toHexString(random.nextLong()));
        o.addProperty("user_type", str(u, "business"));
        o.addProperty("live_business", num(u, "business"));
        o.addProperty("total_gold", num(u, "earning"));
        boolean done = !str(u, "nickname").isEmpty() && ("1".equals(str(u, "gender")) || "2".equals(str(u, "gender")));
        o.addProperty("is_completed", done ? 1 : 0);
        o.addProperty("last_online", String.valueOf(now()));
        return o;
    }

    private JsonObject newUser(String phone, String password, String facebook, String uuid) {
        String ltid = String.valueOf(300000 + users.size());
        JsonObject u = obj("ltid", ltid, "id", ltid, "nickname", "", "photo", "", "gender", "0", "business", "0", "balance", 0,
                "earning", 0, "user_level", 1, "is_vip", 0, "reg_time", now(), "business_status", "0",
                "phone", phone, "password", password, "facebook", facebook, "uuid", uuid, "call_switch", 1);
        users.put(ltid, u);
        messages.add(obj("id", ++seq, "owner", ltid, "title", "Welcome", "content", "Welcome to the app!",
                "time_stamp", now()));
        return u;
    }

    private JsonObject byField(String field, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject u : users.values()) if (value.equals(str(u, field))) return u;
        return null;
    }

    private void checkSms(String phone, String code) throws Fail {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Fail("Wrong verification code");
        smsCodes.remove(phone);
    }

    private JsonObject gift(String giftId) throws Fail {
        for (JsonElement e : seed.getAsJsonArray("gifts")) {
            if (str(e.getAsJsonObject(), "id").equals(giftId)) return e.getAsJsonObject();
        }
        throw new Fail("Gift not found");
    }

    /** Sends a gift to each comma-separated receiver: the sender pays, the receivers earn. */
    private JsonObject sendGift(Req r, String to, String giftId, String callNo, String roomNo, boolean fromBag)
            throws Fail {
        JsonObject g = gift(giftId);
        List<JsonObject> receivers = new ArrayList<>();
        for (String ltid : to.split(",")) if (!ltid.isEmpty()) receivers.add(need(ltid));
        if (receivers.isEmpty()) throw new Fail("Choose who gets the gift");
        int price = num(g, "gold");
        if (fromBag) {
            Map<String, Integer> bag = bags.computeIfAbsent(id(r.me), k -> new HashMap<>());
            if (bag.getOrDefault(giftId, 0) < receivers.size()) throw new Fail("Not enough gifts in your bag");
            bag.merge(giftId, -receivers.size(), Integer::sum);
        } else {
            pay(r.me, price * receivers.size(), "Gift " + str(g, "name"), NO_BALANCE);
        }
        List<JsonObject> earnings = new ArrayList<>();
        for (JsonObject to1 : receivers) {
            to1.addProperty("earning", num(to1, "earning") + price);
            gifts.add(obj("from", id(r.me), "to", id(to1), "gift", giftId, "gold", price, "kind", "gift",
                    "call", callNo, "room", roomNo, "time", now()));
            earnings.add(anchor(to1, r.me, rooms.get(roomNo)));
        }
        JsonObject call = calls.get(callNo);
        if (call != null) call.addProperty("in_gift", num(call, "in_gift") + price * receivers.size());
        return obj("gold", num(r.me, "balance"), "total", price * receivers.size(), "earnings", earnings,
                "user_level", num(r.me, "user_level"));
    }

    /** Roses that ltid gave (or got, when received) since the filter's start, in one room or call. */
    private int spent(String ltid, Room room, long since) {
        int sum = 0;
        for (JsonObject g : gifts) {
            if (ltid.equals(str(g, "from")) && g.get("time").getAsLong() >= since
                    && (room == null || str(room.info, "room_no").equals(str(g, "room")))) sum += num(g, "gold");
        }
        return sum;
    }

    private int earned(String ltid, String roomNo, long since) {
        int sum = 0;
        for (JsonObject g : gifts) {
            if (ltid.equals(str(g, "to")) && g.get("time").getAsLong() >= since
                    && (roomNo == null || roomNo.equals(str(g, "room")))) sum += num(g, "gold");
        }
        return sum;
    }

    private long since(String filter) {
        long t = now();
        if ("daily".equals(filter)) return t - t % 86400;
        if ("weekly".equals(filter)) return t - t % 86400 - 6 * 86400L;
        return 0;
    }

    private List<JsonObject> rank(boolean byEarning, String roomNo, String filter, JsonObject me, boolean asAnchor) {
        long from = since(filter);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            int total = byEarning ? earned(id(u), roomNo, from) : spent(id(u), rooms.get(roomNo), from);
            if (total <= 0) continue;
            JsonObject o = asAnchor ? anchor(u, me, rooms.get(roomNo)) : userInfo(u, me);
            o.addProperty(asAnchor ? "total_expense" : "gold", String.valueOf(total));
            o.addProperty("total_earning", String.valueOf(total));
            out.add(o);
        }
        out.sort(Comparator.comparingInt((JsonObject o) -> -num(o, "total_earning")));
        return out;
    }

    /** The evaluation that me's review of the call gives the other party, made on the first answer; desc holds the label ids. */
    private JsonObject review(JsonObject call, JsonObject me) {
        for (JsonObject e : evaluates) if (str(e, "call").equals(str(call, "call_no")) && str(e, "from").equals(id(me))) return e;
        String other = id(me).equals(str(call, "from")) ? str(call, "to") : str(call, "from");
        JsonObject e = obj("id", ++seq, "from", id(me), "target", other, "call", str(call, "call_no"), "content", "", "desc", "");
        evaluates.add(e);
        return e;
    }

    private JsonObject callOf(Req r) throws Fail {
        JsonObject call = calls.get(r.s("call_no"));
        if (call == null || !(id(r.me).equals(str(call, "from")) || id(r.me).equals(str(call, "to")))) {
            throw new Fail("Call not found");
        }
        return call;
    }

    /** One party's side of a call: its own name, balance and RTC token; is_my marks the payer. */
    private JsonObject userCall(JsonObject call, JsonObject party) {
        JsonObject o = pick(party, "ltid nickname photo cover");
        o.addProperty("type", num(call, "type"));
        o.addProperty("call_no", str(call, "call_no"));
        o.addProperty("call_time", call.get("created").getAsLong());
        o.addProperty("is_my", id(party).equals(str(call, "payer")) ? 1 : 0);
        o.addProperty("minutely_price", num(call, "price"));
        o.addProperty("gold", num(party, "balance"));
        o.addProperty("call_token", "rtc:" + str(call, "call_no") + ":" + id(party));
        o.addProperty("wait_time", 30);
        return o;
    }

    /** Charges each started minute of a running call; ends it when the payer runs out. */
    private void charge(JsonObject call) {
        if (num(call, "state") != 1) return;
        long minutes = (now() - call.get("start").getAsLong()) / 60 + 1;
        JsonObject payer = user(str(call, "payer"));
        JsonObject anchor = user(str(call, "anchor"));
        int price = num(call, "price");
        while (num(call, "minutes") < minutes) {
            if (num(payer, "balance") < price) {
                end(call);
                return;
            }
            move(payer, -price, "Video call with " + str(anchor, "nickname"));
            earn(anchor, price, "call");
            call.addProperty("minutes", num(call, "minutes") + 1);
            call.addProperty("cost", num(call, "cost") + price);
        }
    }

    private void end(JsonObject call) {
        if (num(call, "state") == 1) call.addProperty("end", now());
        call.addProperty("state", 2);
    }

    private boolean busy(String ltid) {
        for (JsonObject c : calls.values()) {
            if (num(c, "state") < 2 && (ltid.equals(str(c, "from")) || ltid.equals(str(c, "to")))) return true;
        }
        return false;
    }

    private List<JsonObject> others(JsonObject me, String except) {
        List<JsonObject> out = people(u -> isAnchor(u) && "0".equals(str(u, "business_status"))
                && !id(u).equals(except) && !busy(id(u)), me);
        return out.subList(0, Math.min(3, out.size()));
    }

    private Room room(String roomNo) throws Fail {
        Room room = rooms.get(roomNo);
        if (room == null) throw new Fail(ROOM_MESSAGE, "The room does not exist", null);
        return room;
    }

    /** The anchor's own room of the requested type, made (closed) the first time. */
    private Room myRoom(Req r) throws Fail {
        if (!isAnchor(r.me)) throw new Fail("Only anchors can go live");
        for (Room one : rooms.values()) {
            if (str(one.info, "ltid").equals(id(r.me)) && num(one.info, "type") == r.i("type")) return one;
        }
        String no = (r.i("type") == -1 ? "P" : "L") + id(r.me);
        Room room = new Room(obj("room_no", no, "ltid", id(r.me), "type", r.i("type"), "price", 0, "state", 1,
                "start", now()));
        rooms.put(no, room);
        return room;
    }

    private long kickedUntil(Room room, String ltid) {
        return room.kicked.getOrDefault(ltid, 0L);
    }

    private void owner(Room room, JsonObject me, boolean managerToo) throws Fail {
        if (!id(me).equals(str(room.info, "ltid")) && !(managerToo && room.managers.contains(id(me)))) {
            throw new Fail("Only the room's host can do this");
        }
    }

    private JsonObject roomInfo(Room room, JsonObject me) {
        JsonObject host = user(str(room.info, "ltid"));
        JsonObject o = pick(room.info, "room_no notice signature state type price mode next_time");
        o.add("photo", host.get("photo"));
        o.addProperty("ltid", id(host));
        o.addProperty("nickname", str(host, "nickname"));
        o.addProperty("age", num(host, "age"));
        o.addProperty("city", str(host, "city"));
        o.addProperty("country", str(host, "country"));
        o.addProperty("user_level", num(host, "user_level"));
        o.addProperty("total", room.viewers.size());
        o.addProperty("gold", num(me, "balance"));
        o.addProperty("fans", String.valueOf(count(follows, id(host), true)));
        o.addProperty("is_follow", follows.contains(id(me) + ">" + id(host)) ? "1" : "0");
        o.addProperty("is_black", blacks.contains(id(me) + ">" + id(host)) ? "1" : "0");
        o.addProperty("is_my", id(me).equals(id(host)) ? 1 : 0);
        o.addProperty("is_hostess", id(me).equals(id(host)) ? 1 : 0);
        o.addProperty("is_anchor", isAnchor(me) ? 1 : 0);
        o.addProperty("is_anchor_online", num(room.info, "state") == 0 ? 1 : 0);
        o.addProperty("is_manager", room.managers.contains(id(me)) ? 1 : 0);
        o.addProperty("is_buy", num(room.info, "price") <= 0 || room.tickets.contains(id(me))
                || id(me).equals(id(host)) ? 1 : 0);
        o.addProperty("is_vip", num(me, "is_vip"));
        o.addProperty("room_token", "rtc:" + str(room.info, "room_no") + ":" + id(me));
        // The encoder settings of a live room (type 2: not a call's).
        o.add("config", obj("width", 720, "height", 1280, "bitrate", 1200, "framerate", 15, "is_upload_network", 0, "type", 2));
        o.add("anchor", anchor(host, me, room));
        List<JsonObject> onseat = new ArrayList<>();
        for (String ltid : room.seats.values()) onseat.add(anchor(user(ltid), me, room));
        o.add("onseat", GSON.toJsonTree(onseat));
        return o;
    }

    /** A join or ticket answer speaks of the visitor: who they are in the room, beside the room's own fields. */
    private JsonObject visitor(JsonObject o, JsonObject me) {
        for (String k : new String[]{"ltid", "nickname", "photo", "user_level"}) o.add(k, me.get(k));
        return o;
    }

    private JsonObject join(Req r) throws Fail {
        Room room = room(r.s("room"));
        if (kickedUntil(room, id(r.me)) > now()) throw new Fail(KICKED, "You were removed from this room", null);
        if (num(room.info, "state") != 0) throw new Fail(ROOM_MESSAGE, "The live has ended", null);
        JsonObject o = visitor(roomInfo(room, r.me), r.me);
        if (num(o, "is_buy") == 1) {
            for (Room other : rooms.values()) other.viewers.remove(id(r.me));
            room.viewers.add(id(r.me));
        }
        o.addProperty("total", room.viewers.size());
        return o;
    }

    private JsonObject myInfo(JsonObject u) {
        JsonObject o = pick(u, "id ltid nickname age gender photo is_vip signature income emotion line wechat purpose"
                + " label vip_expire_timestamp business wurao height camera video_price audio_intr audio_duration"
                + " user_level call_switch");
        String ltid = id(u);
        o.addProperty("live_business", num(u, "business"));
        o.addProperty("follows", String.valueOf(count(follows, ltid, false)));
        o.addProperty("fans", String.valueOf(count(follows, ltid, true)));
        o.addProperty("income_content", optionName(str(u, "income")));
        o.addProperty("emotion_content", optionName(str(u, "emotion")));
        o.addProperty("purpose_content", optionName(str(u, "purpose")));
        o.addProperty("label_content", optionName(str(u, "label")));
        o.addProperty("evaluate_avg_score", score(ltid));
        o.addProperty("total_gold", num(u, "balance"));
        double rate = seed.get("rate").getAsDouble();
        int earning = num(u, "earning");
        int today = earned(ltid, null, since("daily"));
        o.addProperty("min_withdraw_rose", seed.get("min_withdraw_rose").getAsString());
        o.addProperty("avl_withdraw_rose", String.valueOf(earning));
        o.addProperty("avl_withdraw_dollar", String.format(Locale.ROOT, "%.2f", earning * rate));
        o.addProperty("today_earning_rose", String.valueOf(today));
        o.addProperty("today_earning_dollar", String.format(Locale.ROOT, "%.2f", today * rate));
        int made = 0;
        int taken = 0;
        int monthMade = 0;
        int monthTaken = 0;
        long seconds = 0;
        long month = java.time.LocalDate.ofEpochDay(now() / 86400).withDayOfMonth(1).toEpochDay() * 86400;
        for (JsonObject c : calls.values()) {
            if (ltid.equals(str(c, "to"))) {
                boolean thisMonth = c.get("created").getAsLong() >= month;
                made++;
                if (thisMonth) monthMade++;
                if (c.has("start")) {
                    taken++;
                    if (thisMonth) monthTaken++;
                    seconds += (c.has("end") ? c.get("end").getAsLong() : now()) - c.get("start").getAsLong();
                }
            }
        }
        o.addProperty("call_connect_rate", made == 0 ? "0%" : taken * 100 / made + "%");
        o.addProperty("month_call_connect_rate", monthMade == 0 ? "0%" : monthTaken * 100 / monthMade + "%");
        o.addProperty("call_accepted_duration", String.format(Locale.ROOT, "%.1f", taken == 0 ? 0 : seconds / 60.0 / taken)); // minutes
        List<JsonObject> prices = new ArrayList<>();
        for (JsonElement p : seed.getAsJsonArray("call_prices")) {
            prices.add(obj("price", p.getAsInt(), "limited", p.getAsInt() > 100 ? 3 : 0)); // the level the price needs
        }
        o.add("anchor_price_list", GSON.toJsonTree(prices));
        o.addProperty("max_level", 10);
        o.addProperty("next_level_gold", String.valueOf(num(u, "user_level") * 1000));
        // With no union the team comes with id "0", as TeamBean.isNoTeam reads it.
        o.add("team", u.has("team") ? team(str(u, "team"), u) : obj("id", "0", "ghid", "", "name", "", "desc", ""));
        return o;
    }

    private JsonObject team(String ghid, JsonObject me) {
        for (JsonElement e : seed.getAsJsonArray("teams")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t, "ghid").equals(ghid)) {
                JsonObject o = pick(t, "id name ghid desc email");
                o.addProperty("is_chairman", 0);
                o.addProperty("state", 1);
                return o;
            }
        }
        return null;
    }

    /** The roses a user can take out, by withdrawal or exchange: gift earnings and invite income. */
    private int takeable(JsonObject me) {
        double share = me.has("share_income") ? me.get("share_income").getAsDouble() : 0;
        return num(me, "earning") + (int) Math.floor(share / seed.get("rate").getAsDouble() + 1e-6);
    }

    /** Takes roses from invite income first and the rest from gift earnings. */
    private void take(JsonObject me, int roses) {
        double rate = seed.get("rate").getAsDouble();
        double share = me.has("share_income") ? me.get("share_income").getAsDouble() : 0;
        double fromShare = Math.min(share, roses * rate);
        me.addProperty("share_income", share - fromShare);
        me.addProperty("earning", num(me, "earning") - (int) Math.round(roses - fromShare / rate));
    }

    private JsonObject withdrawInfo(JsonObject me) {
        double rate = seed.get("rate").getAsDouble();
        // avl_total is the invite income that share/withdraw pays out; rate is roses per unit of it.
        JsonObject o = obj("avl_total", String.format(Locale.ROOT, "%.2f", me.has("share_income") ? me.get("share_income").getAsDouble() : 0),
                "min_rose", seed.get("min_withdraw_rose").getAsInt(), "rate", String.valueOf(Math.round(1 / rate)),
                "is_team_member", me.has("team") ? 1 : 0, "avl_rose_total", takeable(me));
        if (me.has("bank")) {
            JsonObject bank = me.getAsJsonObject("bank");
            o.add("account", bank);
            String no = str(bank, "account");
            o.addProperty("bank_card_no", no.length() > 4 ? "****" + no.substring(no.length() - 4) : no);
        }
        return o;
    }

    private List<JsonObject> options(String type) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray list = seed.getAsJsonObject("options").getAsJsonArray(type);
        if (list != null) for (JsonElement e : list) out.add(e.getAsJsonObject());
        return out;
    }

    /** Rating labels grouped by their star count: [{"star", "data": [labels]}]. */
    private List<JsonObject> byStar(List<JsonObject> labels) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject l : labels) {
            groups.computeIfAbsent(str(l, "star"), k -> obj("star", k, "data", new JsonArray()))
                    .getAsJsonArray("data").add(l);
        }
        return new ArrayList<>(groups.values());
    }

    private List<JsonObject> list(List<JsonObject> from, String ownerKey, String owner) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = from.size() - 1; i >= 0; i--) if (owner.equals(str(from.get(i), ownerKey))) out.add(from.get(i));
        return out;
    }

    private JsonObject greetData(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("greet_types")) {
            JsonObject t = e.getAsJsonObject();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject g : greets) {
                if (str(g, "owner").equals(id(me)) && num(g, "type") == num(t, "type")) {
                    items.add(pick(g, "id content state content_type duration"));
                }
            }
            out.add(obj("name", str(t, "name"), "max", num(t, "max"), "type", num(t, "type"),
                    "sw", me.has("greet_sw_" + num(t, "type")) ? num(me, "greet_sw_" + num(t, "type")) : 1,
                    "items", items));
        }
        return obj("automatic", out);
    }

    private JsonObject rose(JsonObject me) {
        JsonObject o = new JsonObject();
        o.add("roses", seed.get("roses"));
        o.add("pays", seed.get("pays"));
        return o;
    }

    private JsonObject post(String postId) {
        for (JsonObject p : posts) if (str(p, "id").equals(postId)) return p;
        return null;
    }

    /** Comments on a post (parent "") or the replies to one comment, newest first. */
    private List<JsonObject> comments(String postId, String parent, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if ((postId != null && !postId.equals(str(c, "post"))) || !parent.equals(str(c, "parent"))) continue;
            JsonObject u = user(str(c, "owner"));
            JsonObject o = pick(c, "cid content time");
            o.add("ltid", u.get("ltid"));
            for (String k : new String[]{"photo", "nickname", "gender", "age"}) o.addProperty(k, str(u, k));
            o.addProperty("user_level", num(u, "user_level"));
            o.addProperty("is_vip", num(u, "is_vip"));
            o.addProperty("business_status", str(u, "business_status"));
            if (parent.isEmpty()) {
                List<JsonObject> replies = comments(null, str(c, "cid"), me);
                o.addProperty("reply_count", replies.size());
                o.add("replies", GSON.toJsonTree(replies.subList(0, Math.min(3, replies.size()))));
            }
            out.add(o);
        }
        return out;
    }

    /** A row of the dynamic-message list: who commented or liked, and the post as the details screen reads it. */
    private JsonObject dynamicMessage(int type, JsonObject from, String content, String time, JsonObject post, JsonObject me) {
        JsonObject o = pick(from, "ltid photo nickname age gender");
        o.addProperty("id", Integer.parseInt(str(post, "id").replaceAll("\\D", ""))); // DynamicMessage.id is a number
        o.addProperty("type", type);
        o.addProperty("content", content);
        o.addProperty("time_stamp", Long.parseLong(time));
        JsonObject view = pick(post, "id type content media cover_url topic location time");
        for (String k : new String[]{"ltid", "photo", "nickname", "age", "gender"}) view.addProperty(k, str(me, k));
        view.addProperty("like_count", post.getAsJsonArray("likes").size());
        view.addProperty("comments_count", comments(str(post, "id"), "", me).size());
        o.add("post", view);
        return o;
    }

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    private void openOn(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    // ---- the route table ----

    private void routes() {
        // accounts
        openOn("index/sms", r -> {
            String phone = r.s("phone");
            if (phone.isEmpty()) throw new Fail("Please enter a phone number");
            boolean known = byField("phone", phone) != null;
            if (r.i("type") == 1 && known) throw new Fail("This phone number is already registered");
            if (r.i("type") == 2 && !known) throw new Fail("This phone number is not registered");
            // The six-digit code is only stored for checkSms and lastSmsCode; no text message is
            // sent, and the reply's code field stays empty.
            smsCodes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
            return obj("code", "");
        });
        openOn("v2/register", r -> {
            if (r.s("phone").isEmpty() || r.s("password").length() < 6) throw new Fail("Phone and password required");
            if (byField("phone", r.s("phone")) != null) throw new Fail("This phone number is already registered");
            return login(newUser(r.s("phone"), r.s("password"), "", ""));
        });
        openOn("login", r -> {
            JsonObject u;
            if (r.p.containsKey("phone")) {
                u = byField("phone", r.s("phone"));
                if (u == null || !str(u, "password").equals(r.s("password"))) throw new Fail("Wrong phone or password");
            } else if (r.p.containsKey("facebook")) {
                if (r.s("facebook").isEmpty()) throw new Fail("Facebook login failed");
                u = byField("facebook", r.s("facebook"));
                if (u == null) u = newUser("", "", r.s("facebook"), "");
            } else {
                String uuid = "null".equals(r.s("uuid")) ? "" : r.s("uuid");
                u = byField("uuid", uuid);
                if (u == null) {
                    u = newUser("", "", "", uuid);
                    u.addProperty("nickname", "Guest" + id(u));
                }
            }
            return login(u);
        });
        openOn("login/forgot", r -> {
            JsonObject u = byField("phone", r.s("phone"));
            if (u == null) throw new Fail("This phone number is not registered");
            checkSms(r.s("phone"), r.s("sms_code"));
            if (r.s("password").length() < 6) throw new Fail("The password needs at least 6 characters");
            u.addProperty("password", r.s("password"));
            return null;
        });
        on("my/binding", r -> {
            if (r.p.containsKey("facebook")) {
                JsonObject other = byField("facebook", r.s("facebook"));
                if (r.s("facebook").isEmpty() || (other != null && other != r.me)) {
                    throw new Fail("This Facebook account is bound to another user");
                }
                r.me.addProperty("facebook", r.s("facebook"));
            } else {
                JsonObject other = byField("phone", r.s("phone"));
                if (other != null && other != r.me) throw new Fail("This phone number is bound to another user");
                checkSms(r.s("phone"), r.s("verify"));
                r.me.addProperty("phone", r.s("phone"));
            }
            return session(r.me);
        });
        on("my/refresh_token", r -> session(r.me));
        on("my", r -> myInfo(r.me));
        on("my/profile", r -> {
            String name = r.s("name");
            if (!(" nickname gender age height income emotion purpose label signature line wechat photo camera"
                    + " cover audio_intr wurao weight ").contains(" " + name + " ") || name.isEmpty()) {
                throw new Fail("Unknown field");
            }
            if ("nickname".equals(name) && r.s("value").trim().isEmpty()) throw new Fail("Nickname required");
            r.me.addProperty(name, r.s("value"));
            return r.s("value");
        });
        on("my/setting", r -> {
            // SettingActivity toggles the camera with type 1 and do-not-disturb with type 2.
            String[] keys = {null, "camera", "wurao", "video", "voice"};
            int type = r.i("type");
            int[] defaults = {0, 0, 0, 1, 1};
            int[] now = new int[keys.length];
            for (int k = 1; k < keys.length; k++) now[k] = r.me.has(keys[k]) ? num(r.me, keys[k]) : defaults[k];
            if (type > 0 && type < keys.length) {
                now[type] = 1 - now[type];
                r.me.addProperty(keys[type], now[type]);
            }
            return obj("video", now[3], "voice", now[4], "wurao", String.valueOf(now[2]), "camera", String.valueOf(now[1]));
        });
        on("my/setting_1v1_switch", r -> {
            r.me.addProperty("call_switch", r.i("switch") == 1 ? 1 : 0);
            r.me.addProperty("business_status", r.i("switch") == 1 ? "0" : "3"); // others see her offline while off
            return obj("call_switch", num(r.me, "call_switch"));
        });
        on("fcm", r -> {
            r.me.addProperty("fcm", r.i("fcm"));
            r.me.addProperty("rong", r.i("rong"));
            return null;
        });
        on("my/geo", r -> {
            for (String k : new String[]{"longitude", "latitude", "country", "city", "iso"}) {
                if (!r.s(k).isEmpty()) r.me.addProperty(k, r.s(k));
            }
            return null;
        });
        openOn("trace", r -> {
            JsonObject t = GSON.toJsonTree(r.p).getAsJsonObject();
            t.addProperty("owner", r.me == null ? "" : id(r.me));
            traces.add(t);
            return null;
        });
        // people
        on("user/users", r -> {
            JsonObject me = r.me;
            boolean anchorMe = isAnchor(me);
            Predicate<JsonObject> side = u -> isAnchor(u) != anchorMe
                    && (r.s("iso").isEmpty() || r.s("iso").equals(str(u, "iso")));
            List<JsonObject> rows;
            switch (r.i("type")) {
                case 2: rows = people(side.and(u -> str(u, "iso").equals(str(me, "iso"))), me); break;
                case 3: rows = people(u -> follows.contains(id(me) + ">" + id(u)), me); break; // Following
                case 5: rows = people(side.and(u -> u.has("recharge_time")), me); break;
                case 6: rows = people(side.and(u -> num(u, "is_vip") == 1), me); break;
                case 7: // the rich: who bought most first
                    rows = people(side.and(u -> u.has("recharge_time")), me);
                    rows.sort(Comparator.comparingInt((JsonObject o) -> -Integer.parseInt(str(o, "recharge_rose"))));
                    break;
                default: rows = people(side, me);
            }
            if (r.i("type") == 4) rows.sort(Comparator.comparingLong((JsonObject o) -> -o.get("reg_time").getAsLong()));
            return page(rows, r);
        });
        on("v2/allhotanchors", r -> {
            List<JsonObject> rows = people(u -> isAnchor(u) && (r.s("iso").isEmpty() || r.s("iso").equals(str(u, "iso"))), r.me);
            rows.sort(Comparator.comparingInt((JsonObject o) -> -num(o, "is_recommend"))
                    .thenComparing(o -> "0".equals(str(o, "business_status")) ? 0 : 1));
            // A banner row (type 2) above the row of anchor cards (type 1).
            List<JsonObject> home = List.of(obj("type", 2, "banners", linked("banners", "url", "image")), obj("type", 1, "user", rows));
            return obj("total", home.size(), "rows", home);
        });
        on("user/before_search", r -> {
            List<JsonObject> hot = people(u -> isAnchor(u) && num(u, "is_recommend") == 1, r.me);
            return obj("nations", seed.get("nations"), "hot", hot);
        });
        on("user/search", r -> {
            String key = r.s("keyword").toLowerCase();
            return page(people(u -> (key.isEmpty() || str(u, "nickname").toLowerCase().contains(key) || id(u).equals(key))
                    && (r.s("iso").isEmpty() || r.s("iso").equals(str(u, "iso"))), r.me), r);
        });
        on("user/profile", r -> {
            JsonObject u = need(r.s("ltid"));
            if (u != r.me) {
                looks.removeIf(l -> str(l, "from").equals(id(r.me)) && str(l, "to").equals(id(u)));
                looks.add(obj("from", id(r.me), "to", id(u), "time", now()));
            }
            JsonObject o = userInfo(u, r.me);
            List<JsonObject> ev = new ArrayList<>();
            for (JsonObject e : list(evaluates, "target", id(u))) ev.add(pick(e, "nickname content"));
            o.add("evaluates", GSON.toJsonTree(ev));
            o.addProperty("evaluate_total", String.valueOf(ev.size()));
            Map<String, Integer> got = new LinkedHashMap<>();
            for (JsonObject g : gifts) if (id(u).equals(str(g, "to")) && g.has("gift")) got.merge(str(g, "gift"), 1, Integer::sum);
            List<JsonObject> giftList = new ArrayList<>();
            for (Map.Entry<String, Integer> e : got.entrySet()) {
                JsonObject one = pick(gift(e.getKey()), "id name gold image");
                one.addProperty("total", e.getValue());
                giftList.add(one);
            }
            o.add("gifts", GSON.toJsonTree(giftList));
            // Her intro video (the application's, else her call video) and her open room.
            String video = u.has("apply") ? str(u.getAsJsonObject("apply"), "video_path") : "";
            if (video.isEmpty()) video = str(u, "machine_video");
            if (isAnchor(u) && !video.isEmpty()) o.addProperty("video_path", video.startsWith("http") ? video : base + "oss/" + video);
            for (Room room : rooms.values()) {
                if (id(u).equals(str(room.info, "ltid")) && num(room.info, "state") == 0) o.add("room", roomInfo(room, r.me));
            }
            // The call guide: "1" shows it once to a user who has never paid for roses.
            o.addProperty("call_guide_rule", r.me.has("recharge_time") ? "0" : "1");
            return o;
        });
        on("index/simple", r -> pick(userInfo(need(r.s("ltid")), r.me), "ltid nickname photo gender age is_vip user_level"));
        on("user/follow", r -> {
            String pair = id(r.me) + ">" + id(need(r.s("ltid")));
            if (r.s("ltid").equals(id(r.me))) throw new Fail("You can't follow yourself");
            boolean added = !follows.remove(pair) && follows.add(pair);
            return obj("follow", added ? "1" : "0", "total", count(follows, r.s("ltid"), true));
        });
        on("user/black", r -> {
            String target = id(need(r.s("ltid")));
            String pair = id(r.me) + ">" + target;
            boolean added = !blacks.remove(pair) && blacks.add(pair);
            if (added) {
                r.me.add("black_time_" + target, GSON.toJsonTree(now()));
                follows.remove(pair);
                follows.remove(target + ">" + id(r.me));
            }
            return obj("black", added ? "1" : "0");
        });
        on("my/follows", r -> page(people(u -> follows.contains(id(r.me) + ">" + id(u)), r.me), r));
        on("my/fans", r -> page(people(u -> follows.contains(id(u) + ">" + id(r.me)), r.me), r));
        on("my/black_list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String pair : blacks) {
                if (!pair.startsWith(id(r.me) + ">")) continue;
                JsonObject u = user(pair.split(">")[1]);
                long t = r.me.get("black_time_" + id(u)).getAsLong();
                JsonObject o = pick(u, "ltid nickname photo gender");
                o.addProperty("time_stamp", t);
                o.addProperty("time", String.valueOf(t));
                rows.add(o);
            }
            return page(rows, r);
        });
        on("message/looks", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : list(looks, "to", id(r.me))) {
                JsonObject o = userInfo(user(str(l, "from")), r.me);
                o.addProperty("timestamp", l.get("time").getAsLong() * 1000); // in ms, as the app reads it
                rows.add(o);
            }
            return page(rows, r);
        });
        on("user/evaluates", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : list(evaluates, "target", r.s("ltid"))) {
                JsonObject o = pick(e, "id content");
                JsonObject from = user(str(e, "from"));
                o.add("ltid", from.get("ltid"));
                o.addProperty("nickname", str(from, "nickname"));
                o.addProperty("photo", str(from, "photo"));
                o.addProperty("age", str(from, "age"));
                o.addProperty("gender", str(from, "gender"));
                o.addProperty("is_vip", num(from, "is_vip"));
                String names = label("10", str(e, "desc"));
                o.add("labels", GSON.toJsonTree(names.isEmpty() ? List.of() : List.of(names.split(","))));
                rows.add(o);
            }
            return page(rows, r);
        });
        on("user/evaluate", r -> {
            need(r.s("ltid"));
            double score = Double.parseDouble(r.p.getOrDefault("score", "0"));
            if (score < 0 || score > 5) throw new Fail("Score out of range");
            evaluates.add(obj("id", ++seq, "from", id(r.me), "target", r.s("ltid"), "score", score,
                    "content", r.s("desc"), "desc", r.s("content")));
            return null;
        });
        on("user/reviewres", r -> {
            JsonObject call = callOf(r);
            call.addProperty("review", r.i("res"));
            review(call, r.me).addProperty("score", r.i("res") == 1 ? 5 : 0); // five stars satisfied, none not
            return null;
        });
        on("user/reviewreason", r -> {
            JsonObject call = callOf(r);
            call.addProperty("review_label", r.s("label"));
            review(call, r.me).addProperty("desc", r.s("label"));
            return null;
        });
        on("index/labels", r -> "10".equals(r.s("type")) ? byStar(options("10")) : options(r.s("type")));
        on("user/report", r -> {
            if (r.s("reason").isEmpty()) throw new Fail("Choose a reason");
            JsonObject report = pick(GSON.toJsonTree(r.p).getAsJsonObject(), "ltid reason image post_id room");
            report.addProperty("from", id(r.me));
            reports.add(report);
            return null;
        });
        on("my/feedback", r -> {
            if (r.s("content").trim().isEmpty()) throw new Fail("Please write something");
            feedbacks.add(obj("from", id(r.me), "content", r.s("content"), "time", now()));
            return null;
        });
        on("album", r -> {
            String owner = r.s("ltid").isEmpty() ? id(r.me) : r.s("ltid");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : list(albums, "owner", owner)) {
                if (!r.s("type").isEmpty() && !r.s("type").equals(str(a, "type"))) continue;
                JsonObject o = pick(a, "id url cover_url price type");
                o.addProperty("is_buy", num(a, "price") <= 0 || owner.equals(id(r.me)) ? 1 : 0);
                rows.add(o);
            }
            return page(rows, r);
        });
        on("album/upload", r -> {
            if (r.s("image").isEmpty()) throw new Fail("Nothing uploaded");
            // Several uploads come comma-joined; each becomes one entry.
            for (String image : r.s("image").split(",")) {
                String url = image.startsWith("http") ? image : base + "oss/" + image;
                String cover = "cover/" + (++seq) + ".png";
                if (r.i("type") == 2) files.put(cover, PLAIN_IMAGE);
                albums.add(obj("id", seq, "owner", id(r.me), "type", r.i("type"), "url", url,
                        "cover_url", r.i("type") == 2 ? base + "oss/" + cover : url, "price", 0));
            }
            return null;
        });
        on("album/delete", r -> {
            if (!albums.removeIf(a -> num(a, "id") == r.i("id") && str(a, "owner").equals(id(r.me)))) {
                throw new Fail("Not found");
            }
            return null;
        });
        on("user/chat", r -> {
            JsonObject u = need(r.s("ltid"));
            if (blacks.contains(id(u) + ">" + id(r.me))) throw new Fail("You can't chat with this user");
            if (isAnchor(u) && !isAnchor(r.me) && num(r.me, "is_vip") == 0 && num(r.me, "balance") <= 0) {
                throw new Fail(NEED_RECHARGE, "Recharge roses to chat with " + str(u, "nickname"), null);
            }
            return new JsonObject();
        });
        // money
        on("index/golds", r -> seed.get("roses"));
        on("index/gold", r -> rose(r.me));
        on("index/products", r -> seed.get("pays"));
        on("index/vip", r -> obj("vip", seed.get("vips"), "banner", linked("banners", "url", "image")));
        on("index/recharge_tips", r -> "Recharge roses to start a video call");
        on("index/check_access_permission", r -> obj("allow", 1));
        // Every Google Play purchase is refused here without any check with Google, so roses
        // arrive only through credit().
        on("pay/google", r -> {
            throw new Fail("The purchase could not be verified");
        });
        on("gift/gifts", r -> {
            List<JsonObject> bagList = new ArrayList<>();
            for (Map.Entry<String, Integer> e : bags.getOrDefault(id(r.me), Map.of()).entrySet()) {
                if (e.getValue() <= 0) continue;
                JsonObject g = gift(e.getKey()).deepCopy();
                g.addProperty("total", e.getValue());
                bagList.add(g);
            }
            return obj("gold", num(r.me, "balance"), "gifts", seed.get("gifts"), "bags", bagList);
        });
        on("gift/send", r -> sendGift(r, r.s("ltid"), r.s("gift_id"), r.s("call_no"), "", false));
        on("live/send_gift", r -> sendGift(r, r.s("ltid"), r.s("gift_id"), "", r.s("room_no"), false));
        on("gift/send_bag_gift", r -> sendGift(r, r.s("ltid"), r.s("gift_id"), r.s("call_no"), r.s("room_no"), true));
        on("my/records", r -> page(list(records, "owner", id(r.me)), r));
        on("my/wallet", r -> {
            String me = id(r.me);
            int total = earned(me, null, 0);
            int live = 0;
            int gift = 0;
            for (JsonObject g : gifts) {
                if (!me.equals(str(g, "to"))) continue;
                if (!str(g, "room").isEmpty()) live += num(g, "gold");
                if (g.has("gift")) gift += num(g, "gold");
            }
            return obj("total", String.valueOf(total), "today", String.valueOf(earned(me, null, since("daily"))),
                    "live", String.valueOf(live), "gift", String.valueOf(gift));
        });
        on("my/withdraw_info", r -> withdrawInfo(r.me));
        on("my/account", r -> {
            JsonObject bank = pick(GSON.toJsonTree(r.p).getAsJsonObject(), "name account swift_code region bank email");
            if (str(bank, "name").isEmpty() || str(bank, "account").isEmpty()) throw new Fail("Name and account required");
            r.me.add("bank", bank);
            return withdrawInfo(r.me);
        });
        on("my/unbind_bank", r -> {
            r.me.remove("bank");
            return null;
        });
        on("my/withdraw", r -> {
            int rose = r.i("rose");
            if (!r.me.has("bank")) throw new Fail("Bind a bank card first");
            if (rose < seed.get("min_withdraw_rose").getAsInt()) throw new Fail("Below the minimum withdrawal");
            if (rose > takeable(r.me)) throw new Fail("Not enough income to withdraw");
            take(r.me, rose);
            double rate = seed.get("rate").getAsDouble();
            // The withdraw records screen shows amount as roses.
            withdraws.add(obj("id", next("w"), "owner", id(r.me), "desc", "Withdraw to bank card", "type", 1,
                    "amount", String.valueOf(rose), "rose", String.valueOf(rose),
                    "price", String.format(Locale.ROOT, "%.2f", rose * rate), "timestamp", now(), "apply_timestamp", now(), "state", 0));
            messages.add(obj("id", ++seq, "owner", id(r.me), "title", "Withdrawal",
                    "content", "Your withdrawal of " + rose + " roses is being processed.", "time_stamp", now()));
            return withdrawInfo(r.me);
        });
        on("my/withdraw_log", r -> page(list(withdraws, "owner", id(r.me)), r));
        on("task/index", r -> obj("total", seed.getAsJsonArray("tasks").size(), "rows", linked("tasks", "link")));
        on("activity/lottery_rules", r -> {
            JsonObject l = seed.getAsJsonObject("lottery");
            return obj("max", num(l, "max"), "min", num(l, "min"), "rules", str(l, "rules"),
                    "val", num(l, "min"), "price", num(l, "price"));
        });
        on("activity/lottery", r -> {
            JsonObject l = seed.getAsJsonObject("lottery");
            int n = r.i("num");
            if (n < num(l, "min") || n > num(l, "max")) throw new Fail("Choose between " + num(l, "min") + " and " + num(l, "max"));
            pay(r.me, n * num(l, "price"), "Lottery x" + n, FAIL);
            JsonArray pool = l.getAsJsonArray("prizes");
            List<JsonObject> prizes = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String giftId = pool.get(random.nextInt(pool.size())).getAsString();
                bags.computeIfAbsent(id(r.me), k -> new HashMap<>()).merge(giftId, 1, Integer::sum);
                JsonObject g = gift(giftId).deepCopy();
                g.addProperty("total", 1);
                prizes.add(g);
                gifts.add(obj("from", id(r.me), "gift", giftId, "gold", 0, "kind", "lottery", "time", now()));
            }
            return obj("prizes", prizes);
        });
        // calls
        on("call/video", r -> {
            JsonObject other = need(r.s("ltid"));
            if (other == r.me) throw new Fail("You can't call yourself");
            if (isAnchor(other) == isAnchor(r.me)) throw new Fail("Calls are between anchors and users");
            JsonObject anchor = isAnchor(other) ? other : r.me;
            JsonObject payer = isAnchor(other) ? r.me : other;
            JsonObject refused = obj("rec", others(r.me, id(other)));
            if (blacks.contains(id(other) + ">" + id(r.me)) || busy(id(other)) || num(other, "call_switch") == 0
                    && other.has("call_switch") || !"0".equals(str(other, "business_status"))) {
                throw new Fail(CALL_REFUSED, str(other, "nickname") + " can't answer now", refused);
            }
            int price = num(anchor, "video_price");
            if (num(payer, "balance") < price) throw new Fail(NO_BALANCE, "Not enough roses, please recharge", null);
            String callNo = next("C");
            JsonObject call = obj("call_no", callNo, "from", id(r.me), "to", id(other), "payer", id(payer),
                    "anchor", id(anchor), "price", price, "state", 0, "type", 1, "created", now(), "minutes", 0,
                    "cost", 0, "in_gift", 0);
            calls.put(callNo, call);
            return obj("sent", userCall(call, r.me), "received", userCall(call, other),
                    "msg", str(r.me, "nickname") + " invites you to a video call");
        });
        on("call/accept", r -> {
            JsonObject call = callOf(r);
            if (!id(r.me).equals(str(call, "to"))) throw new Fail("Only the callee can answer");
            if (num(call, "state") != 0) throw new Fail("The call has ended");
            JsonObject payer = user(str(call, "payer"));
            if (num(payer, "balance") < num(call, "price")) {
                end(call);
                throw new Fail(NO_BALANCE, "Not enough roses, please recharge", null);
            }
            call.addProperty("state", 1);
            call.addProperty("start", now());
            charge(call);
            JsonObject from = user(str(call, "from"));
            return obj("sent", userCall(call, from), "received", userCall(call, r.me), "msg", "");
        });
        on("call/keeping", r -> {
            JsonObject call = callOf(r);
            charge(call);
            JsonObject payer = user(str(call, "payer"));
            boolean ended = num(call, "state") == 2;
            if (ended && num(payer, "balance") < num(call, "price")) throw new Fail(NO_BALANCE, "The call ended: not enough roses", null);
            long total = (num(call, "minutes") + num(payer, "balance") / Math.max(1, num(call, "price"))) * 60L;
            long left = Math.max(0, (call.has("start") ? call.get("start").getAsLong() : now()) + total - now());
            // type 1: the call is over (the other side hung up).
            return obj("max_call_duration", total, "gold", num(r.me, "balance"), "egg", 0,
                    "start_count_down_seconds", left <= 60 ? left : 0, "type", ended ? 1 : 0,
                    "in_gift", String.valueOf(num(call, "in_gift")));
        });
        on("call/hangup", r -> {
            JsonObject call = callOf(r);
            charge(call);
            end(call);
            JsonObject other = user(id(r.me).equals(str(call, "from")) ? str(call, "to") : str(call, "from"));
            long secs = call.has("start") ? call.get("end").getAsLong() - call.get("start").getAsLong() : 0;
            JsonObject o = pick(other, "ltid nickname photo");
            o.addProperty("call_no", str(call, "call_no"));
            o.addProperty("call_duration", String.format(Locale.ROOT, "%02d:%02d", secs / 60, secs % 60));
            o.addProperty("is_my", id(r.me).equals(str(call, "payer")) ? 1 : 0);
            o.addProperty("price", num(call, "cost"));
            o.add("rec", GSON.toJsonTree(others(r.me, id(other))));
            o.add("nrec", o.get("rec"));
            o.add("label", obj("good", options("10").subList(0, 2), "bad", options("10").subList(2, 3)));
            return o;
        });
        on("message/call_logs", r -> {
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> mine = new ArrayList<>(calls.values());
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject c = mine.get(i);
                boolean out = id(r.me).equals(str(c, "from"));
                if (!out && !id(r.me).equals(str(c, "to"))) continue;
                JsonObject other = user(out ? str(c, "to") : str(c, "from"));
                long secs = c.has("end") ? c.get("end").getAsLong() - c.get("start").getAsLong() : 0;
                rows.add(obj("ltid", id(other), "uid", id(other), "photo", str(other, "photo"),
                        "nickname", str(other, "nickname"), "type", 2, // 1 voice, 2 video: every call here is a video call
                        "call_desc", c.has("start") ? String.format(Locale.ROOT, "%02d:%02d", secs / 60, secs % 60) : "Missed",
                        "call_time", c.get("created").getAsLong() * 1000, "mark", 0)); // in ms
            }
            return page(rows, r);
        });
        on("call/machine", r -> {
            for (JsonObject u : users.values()) {
                if (!isAnchor(u) || str(u, "machine_video").isEmpty() || isAnchor(r.me) || r.me.has("machine_" + id(u))) continue;
                r.me.addProperty("machine_last", id(u));
                JsonObject call = pick(u, "ltid nickname photo");
                call.addProperty("call_no", "M" + id(u));
                call.addProperty("type", 3);
                call.addProperty("minutely_price", num(u, "video_price"));
                call.addProperty("cover", base + "oss/" + str(u, "machine_video"));
                call.addProperty("gold", num(r.me, "balance"));
                return obj("call", call);
            }
            return obj("call", null);
        });
        on("call/machine_act", r -> {
            String last = str(r.me, "machine_last");
            if (last.isEmpty()) throw new Fail("No machine call");
            r.me.addProperty("machine_" + last, r.i("act"));
            return null;
        });
        on("destiny/anchor", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (!isAnchor(u) || !"0".equals(str(u, "business_status")) || busy(id(u))) continue;
                boolean seen = false;
                for (JsonObject a : actions) seen |= str(a, "from").equals(id(r.me)) && str(a, "anchor").equals(id(u));
                if (seen) continue;
                JsonObject o = pick(u, "ltid nickname photo age user_level gender signature");
                o.addProperty("id", id(u));
                o.addProperty("video", str(u, "machine_video").isEmpty() ? "" : base + "oss/" + str(u, "machine_video"));
                // call 1: the anchor rings the user, who lacks the roses for a real call.
                o.addProperty("call", num(r.me, "balance") < num(u, "video_price") ? 1 : 0);
                o.addProperty("like", 1);
                o.addProperty("secs", 15);
                o.addProperty("wait", 10);
                rows.add(o);
            }
            return page(rows, r);
        });
        on("destiny/report", r -> {
            need(r.s("anchor"));
            actions.add(obj("from", id(r.me), "anchor", r.s("anchor"), "type", r.i("type"), "time", now()));
            return null;
        });
        on("destiny/state", r -> {
            r.me.addProperty("destiny_state", r.i("state"));
            return null;
        });
        // live
        on("channel", r -> {
            List<JsonObject> rows = new ArrayList<>();
            // Room type -1 is a party, 0 a solo live; list 1 (active) puts the fullest rooms first, 4 (new) the latest.
            for (Room room : rooms.values()) {
                if (num(room.info, "state") == 0) rows.add(roomInfo(room, r.me));
            }
            rows.sort(Comparator.comparingLong((JsonObject o) -> r.i("type") == 4
                    ? -rooms.get(str(o, "room_no")).info.get("start").getAsLong() : -num(o, "total")));
            return page(rows, r);
        });
        on("room/my", r -> roomInfo(myRoom(r), r.me));
        on("room/open", r -> {
            Room room = myRoom(r);
            room.info.addProperty("state", 0);
            room.info.addProperty("start", now());
            if (r.p.containsKey("signature")) room.info.addProperty("signature", r.s("signature"));
            if (r.p.containsKey("notice")) room.info.addProperty("notice", r.s("notice"));
            room.viewers.clear();
            room.seats.clear();
            return roomInfo(room, r.me);
        });
        on("room/close", r -> {
            Room room = room(r.s("room_no"));
            owner(room, r.me, false);
            room.info.addProperty("state", 1);
            room.info.addProperty("next_time", r.s("next_time"));
            room.viewers.clear();
            room.seats.clear();
            return null;
        });
        on("room/join", this::join);
        on("live/join", this::join);
        on("live/goout", r -> {
            Room room = room(r.s("room"));
            room.viewers.remove(id(r.me));
            room.seats.values().remove(id(r.me));
            return null;
        });
        on("room/check_ticket", r -> roomInfo(room(r.s("room")), r.me));
        on("room/ticket", r -> {
            Room room = room(r.s("room"));
            int price = num(room.info, "price");
            if (price > 0 && !room.tickets.contains(id(r.me)) && !id(r.me).equals(str(room.info, "ltid"))) {
                pay(r.me, price, "Ticket for room " + str(room.info, "room_no"), NO_BALANCE);
                earn(user(str(room.info, "ltid")), price, "ticket");
                gifts.get(gifts.size() - 1).addProperty("room", str(room.info, "room_no"));
                gifts.get(gifts.size() - 1).addProperty("from", id(r.me));
                room.tickets.add(id(r.me));
                room.viewers.add(id(r.me));
            }
            return visitor(roomInfo(room, r.me), r.me);
        });
        on("live/onseat", r -> {
            Room room = room(r.s("room"));
            if (!room.viewers.contains(id(r.me)) && !id(r.me).equals(str(room.info, "ltid"))) throw new Fail("Join the room first");
            if (room.seats.containsKey(r.i("seat"))) throw new Fail("This seat is taken");
            room.seats.values().remove(id(r.me));
            room.seats.put(r.i("seat"), id(r.me));
            return anchor(r.me, r.me, room);
        });
        on("live/outseat", r -> {
            room(r.s("room")).seats.values().remove(id(r.me));
            return null;
        });
        on("live/hostin", r -> {
            Room room = room(r.s("room"));
            List<JsonObject> out = new ArrayList<>();
            for (String ltid : room.seats.values()) out.add(anchor(user(ltid), r.me, room));
            return out;
        });
        on("room/add_manager", r -> {
            Room room = room(r.s("room_no"));
            owner(room, r.me, false);
            room.managers.add(id(need(r.s("ltid"))));
            return null;
        });
        on("room/remove_manager", r -> {
            Room room = room(r.s("room_no"));
            owner(room, r.me, false);
            room.managers.remove(r.s("ltid"));
            return null;
        });
        on("live/kick_user", r -> {
            Room room = room(r.s("room"));
            owner(room, r.me, true);
            if (r.s("ltid").equals(str(room.info, "ltid"))) throw new Fail("The host can't be removed");
            room.kicked.put(r.s("ltid"), now() + Math.max(1, r.i("time")) * 3600L);
            room.viewers.remove(r.s("ltid"));
            room.seats.values().remove(r.s("ltid"));
            return null;
        });
        on("room/online", r -> {
            Room room = room(r.s("room_no"));
            List<JsonObject> rows = new ArrayList<>();
            for (String ltid : room.viewers) {
                if ("1".equals(r.s("type")) && num(user(ltid), "is_vip") != 1) continue;
                JsonObject o = userInfo(user(ltid), r.me);
                for (Map.Entry<String, JsonElement> e : anchor(user(ltid), r.me, room).entrySet()) o.add(e.getKey(), e.getValue());
                rows.add(o);
            }
            return page(rows, r);
        });
        on("live/profile", r -> anchor(need(r.s("ltid")), r.me, rooms.get(r.s("room"))));
        on("live/refresh_token", r -> {
            Room room = room(r.s("room"));
            return obj("is_anchor", isAnchor(r.me) ? 1 : 0, "is_hostess", id(r.me).equals(str(room.info, "ltid")) ? 1 : 0,
                    "user_level", num(r.me, "user_level"), "is_manager", room.managers.contains(id(r.me)) ? 1 : 0,
                    "room_token", "rtc:" + str(room.info, "room_no") + ":" + id(r.me),
                    "rtm_token", "rtm:" + id(r.me) + ":" + Long.toHexString(random.nextLong()));
        });
        on("live/refresh_room_info", r -> {
            Room room = room(r.s("room"));
            List<String> anchors = new ArrayList<>();
            List<JsonObject> onseat = new ArrayList<>();
            for (String ltid : room.seats.values()) {
                anchors.add(ltid);
                onseat.add(anchor(user(ltid), r.me, room));
            }
            return obj("anchor_total", anchors.size(), "anchors", anchors, "onseat", onseat, "lottery_egg", 0,
                    "total", room.viewers.size(), "in_page", List.of());
        });
        on("room/earning", r -> {
            Room room = room(r.s("room"));
            String host = str(room.info, "ltid");
            return obj("total", earned(host, str(room.info, "room_no"), room.info.get("start").getAsLong()),
                    "daily", earned(host, null, since("daily")), "weekly", earned(host, null, since("weekly")),
                    "is_anchor_online", num(room.info, "state") == 0 ? 1 : 0, "count", room.viewers.size(),
                    "price", num(room.info, "price"), "mode", num(room.info, "mode"), "is_banned", 0,
                    "in_page", List.of(), "billing_state", 0);
        });
        on("room/ranking_earning", r -> page(rank(true, null, r.s("filter"), r.me, true), r));
        on("live/popular", r -> page(rank(true, r.s("room"), r.s("filter"), r.me, true), r));
        on("live/wealthy", r -> page(rank(false, r.s("room"), r.s("filter"), r.me, true), r));
        on("ranking/wealthy", r -> page(rank(false, null, r.s("filter"), r.me, false), r));
        on("ranking/glamour", r -> page(rank(true, null, r.s("filter"), r.me, false), r));
        on("message/barrage", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (int i = gifts.size() - 1; i >= 0 && rows.size() < 20; i--) {
                JsonObject g = gifts.get(i);
                boolean lottery = "lottery".equals(str(g, "kind"));
                if (!g.has("gift") || (lottery ? r.i("lottery_barrage") == 0 : r.i("gift_barrage") == 0)) continue;
                JsonObject o = pick(user(str(g, "from")), "ltid nickname photo");
                o.addProperty("type", lottery ? 3 : 2); // 1 a recharge, 2 a gift, 3 a lottery win
                o.addProperty("gift_name", str(gift(str(g, "gift")), "name"));
                o.addProperty("gold", lottery ? str(gift(str(g, "gift")), "gold") : String.valueOf(num(g, "gold")));
                if (g.has("to")) o.addProperty("buser_nickname", str(user(str(g, "to")), "nickname"));
                rows.add(o);
            }
            return page(rows, r);
        });
        // studio (anchor) and union
        on("studio/info", r -> {
            JsonObject apply = r.me.has("apply") ? r.me.getAsJsonObject("apply") : obj("video_state", 0, "voice_state", 0);
            return obj("team", r.me.has("team") ? team(str(r.me, "team"), r.me) : null, "apply", apply,
                    "is_default_photo", str(r.me, "photo").isEmpty() ? 1 : 0, "business", str(r.me, "business"),
                    "anchor_ovo", obj("image", "", "text", "Answer video calls"),
                    "anchor_live", obj("image", "", "text", "Go live in rooms"));
        });
        on("studio/apply", r -> {
            if (r.s("path").isEmpty()) throw new Fail("Upload a video first");
            JsonObject apply = r.me.has("apply") ? r.me.getAsJsonObject("apply") : new JsonObject();
            boolean voice = "1".equals(r.s("type"));
            apply.addProperty(voice ? "voice_state" : "video_state", 2); // under review
            apply.addProperty(voice ? "voice_path" : "video_path", r.s("path"));
            r.me.add("apply", apply);
            return null;
        });
        on("studio/join", r -> {
            JsonObject t = team(r.s("ghid"), r.me);
            if (t == null) throw new Fail("No union with this id");
            r.me.addProperty("team", r.s("ghid"));
            return t;
        });
        on("studio/price", r -> {
            if (!isAnchor(r.me)) throw new Fail("Only anchors set a price");
            for (JsonElement p : myInfo(r.me).getAsJsonArray("anchor_price_list")) {
                JsonObject one = p.getAsJsonObject();
                if (num(one, "price") == r.i("price")) {
                    if (num(one, "limited") > num(r.me, "user_level")) throw new Fail("Your level is too low for this price");
                    r.me.addProperty("video_price", r.i("price"));
                    return null;
                }
            }
            throw new Fail("This price is not offered");
        });
        on("studio/automatic", r -> greetData(r.me));
        on("studio/create_automatic", r -> {
            int max = 0;
            int have = 0;
            for (JsonElement e : seed.getAsJsonArray("greet_types")) {
                if (num(e.getAsJsonObject(), "type") == r.i("type")) max = num(e.getAsJsonObject(), "max");
            }
            for (JsonObject g : greets) if (str(g, "owner").equals(id(r.me)) && num(g, "type") == r.i("type")) have++;
            if (have >= max) throw new Fail("No more greetings of this kind");
            greets.add(obj("id", ++seq, "owner", id(r.me), "type", r.i("type"), "content_type", r.i("content_type"),
                    "content", r.s("content"), "duration", r.i("duration"), "state", 1));
            return null;
        });
        on("studio/delete_automatic", r -> {
            if (!greets.removeIf(g -> num(g, "id") == r.i("id") && str(g, "owner").equals(id(r.me)))) throw new Fail("Not found");
            return null;
        });
        on("studio/switch_automatic", r -> {
            String key = "greet_sw_" + r.i("type");
            r.me.addProperty(key, r.me.has(key) && num(r.me, key) == 0 ? 1 : 0);
            return obj("sw", num(r.me, key));
        });
        // messages and misc
        on("message/system", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : list(messages, "owner", id(r.me))) {
                JsonObject o = pick(m, "id title content");
                o.addProperty("time_stamp", m.get("time_stamp").getAsLong() * 1000); // in ms, as the app reads it
                o.addProperty("time", String.valueOf(m.get("time_stamp").getAsLong()));
                rows.add(o);
            }
            return page(rows, r);
        });
        on("group/users", r -> {
            List<JsonObject> rows = people(u -> isAnchor(u) != isAnchor(r.me) && "0".equals(str(u, "business_status")), r.me);
            // toggle 1 ("Change") shows the next users, from the first again after the last.
            int size = 6;
            int offset = r.i("toggle") == 1 ? num(r.me, "group_offset") + size : 0;
            if (offset >= rows.size()) offset = 0;
            r.me.addProperty("group_offset", offset);
            JsonObject o = obj("total", rows.size(), "rows", rows.subList(offset, Math.min(offset + size, rows.size())));
            o.addProperty("msg", str(r.me, "greeting").isEmpty() ? "Hi, nice to meet you!" : str(r.me, "greeting"));
            return o;
        });
        on("group/report", r -> {
            if (r.s("msg").trim().isEmpty()) throw new Fail("Write a message");
            r.me.addProperty("greeting", r.s("msg"));
            for (String to : r.s("target").split(",")) {
                if (users.containsKey(to)) messages.add(obj("id", ++seq, "owner", to, "title", str(r.me, "nickname"),
                        "content", r.s("msg"), "time_stamp", now()));
            }
            return null;
        });
        openOn("configure/loading", r -> {
            JsonObject c = seed.getAsJsonObject("config").deepCopy();
            if (r.me != null) c.addProperty("business", str(r.me, "business"));
            return c;
        });
        openOn("v2/nations", r -> seed.get("nations"));
        openOn("index/cycode", r -> {
            Map<String, List<JsonObject>> groups = new java.util.TreeMap<>();
            for (JsonElement e : seed.getAsJsonArray("nations")) {
                JsonObject n = e.getAsJsonObject();
                groups.computeIfAbsent(str(n, "nation").substring(0, 1), k -> new ArrayList<>())
                        .add(obj("country", str(n, "nation"), "iso", str(n, "iso"), "code", str(n, "code"),
                                "is_default", num(n, "is_default")));
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) out.add(obj("key", g.getKey(), "rows", g.getValue()));
            return out;
        });
        openOn("index/check_version", r -> {
            JsonObject v = seed.getAsJsonObject("version").deepCopy();
            v.addProperty("url", h5Url() + "college.html");
            v.addProperty("storeUrl", h5Url() + "college.html");
            return v;
        });
        // community posts and invites
        on("dynamic/publish", r -> {
            if (r.s("content").trim().isEmpty() && r.s("image").isEmpty() && r.s("video").isEmpty()) {
                throw new Fail("Write something or add a picture");
            }
            List<String> media = new ArrayList<>();
            for (String m : (r.s("video").isEmpty() ? r.s("image") : r.s("video")).split(",")) {
                if (!m.isEmpty()) media.add(m.startsWith("http") ? m : base + "oss/" + m);
            }
            posts.add(obj("id", next("D"), "owner", id(r.me), "type", r.s("type"), "content", r.s("content"),
                    "media", media, "cover_url", media.isEmpty() ? "" : media.get(0), "topic", r.s("topic"),
                    "location", r.s("city"), "time", String.valueOf(now()), "likes", new ArrayList<String>()));
            return null;
        });
        on("dynamic/comment", r -> {
            JsonObject parent = null;
            for (JsonObject c : comments) if (str(c, "cid").equals(r.s("cid"))) parent = c;
            String postId = parent != null ? str(parent, "post") : r.s("id");
            if (post(postId) == null) throw new Fail("The post was deleted");
            if (r.s("content").trim().isEmpty()) throw new Fail("Write a comment");
            comments.add(obj("cid", next("K"), "post", postId, "parent", parent == null ? "" : str(parent, "cid"),
                    "owner", id(r.me), "content", r.s("content"), "time", String.valueOf(now())));
            return null;
        });
        on("dynamic/comments", r -> page(comments(r.s("id"), "", r.me), r));
        on("dynamic/replies", r -> page(comments(null, r.s("cid"), r.me), r));
        on("dynamic/like", r -> {
            JsonObject post = post(r.s("id"));
            if (post == null) throw new Fail("The post was deleted");
            JsonArray likes = post.getAsJsonArray("likes");
            // type "1" toggles: the details screen always sends it and shows the state answered.
            boolean wasLiked = likes.remove(new com.google.gson.JsonPrimitive(id(r.me)));
            boolean liked = "1".equals(r.s("type")) && !wasLiked;
            if (liked) likes.add(id(r.me));
            return obj("is_like", liked ? 1 : 0, "count", likes.size(), "total", likes.size());
        });
        on("share/info", r -> {
            Map<String, Double> byInviter = new LinkedHashMap<>();
            for (JsonObject sh : shares) byInviter.merge(str(sh, "owner"), sh.get("deduct").getAsDouble(), Double::sum);
            List<JsonObject> ranking = new ArrayList<>();
            for (Map.Entry<String, Double> e : byInviter.entrySet()) {
                JsonObject o = pick(user(e.getKey()), "ltid photo nickname");
                o.addProperty("total", String.format(Locale.ROOT, "%.2f", e.getValue()));
                ranking.add(o);
            }
            ranking.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("total").getAsDouble()));
            // Nothing here reads the invite parameter, because page() is looked up by path alone;
            // an inviter is recorded only through invite().
            String link = h5Url() + "member_protocol.html?invite=" + id(r.me);
            return obj("url", link, "href", link, "qrcode", "", "rate", String.valueOf(seed.get("share_rate").getAsDouble()),
                    "avl_total", String.format(Locale.ROOT, "%.2f", r.me.has("share_income") ? r.me.get("share_income").getAsDouble() : 0),
                    "rules", "Invite friends and earn a share of what they recharge.", "ranking", ranking);
        });
        on("share/details", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sh : list(shares, "owner", id(r.me))) {
                rows.add(obj("id", str(sh, "id"), "nickname", str(user(str(sh, "from")), "nickname"),
                        "recharge_price", String.format(Locale.ROOT, "%.2f", sh.get("recharge").getAsDouble()),
                        "deduct_price", String.format(Locale.ROOT, "%.2f", sh.get("deduct").getAsDouble()), "state", "1",
                        "timestamp", sh.get("time").getAsLong()));
            }
            return page(rows, r);
        });
        on("share/withdraw", r -> {
            double value;
            try {
                value = Double.parseDouble(r.s("value"));
            } catch (NumberFormatException e) {
                throw new Fail("Enter an amount");
            }
            double income = r.me.has("share_income") ? r.me.get("share_income").getAsDouble() : 0;
            int roses = (int) Math.round(value / seed.get("rate").getAsDouble());
            // A bank withdrawal takes invite income; an exchange takes what avl_rose_total counts.
            boolean bank = "0".equals(r.s("type"));
            if (value <= 0 || (bank ? value > income : roses > takeable(r.me))) throw new Fail("Not enough invite income");
            if (bank) {
                if (!r.me.has("bank")) throw new Fail("Bind a bank card first");
                withdraws.add(obj("id", next("w"), "owner", id(r.me), "desc", "Invite income to bank card", "type", 2,
                        "amount", String.format(Locale.ROOT, "%.2f", value), "rose", "0", "price", String.format(Locale.ROOT, "%.2f", value),
                        "timestamp", now(), "apply_timestamp", now(), "state", 0));
                r.me.addProperty("share_income", income - value);
            } else {
                take(r.me, roses);
                move(r.me, roses, "Invite income exchange");
                withdraws.add(obj("id", next("w"), "owner", id(r.me), "desc", "Invite income to roses", "type", 3,
                        "amount", String.format(Locale.ROOT, "%.2f", value), "rose", String.valueOf(roses), "price", String.format(Locale.ROOT, "%.2f", value),
                        "timestamp", now(), "apply_timestamp", now(), "state", 1));
            }
            return withdrawInfo(r.me);
        });
        on("dynamic/messages", r -> {
            // type 1: comments others left on my posts; type 2: their likes, newest post first.
            List<JsonObject> rows = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i);
                if (!str(post, "owner").equals(id(r.me))) continue;
                if ("1".equals(r.s("type"))) {
                    for (JsonObject c : comments(str(post, "id"), "", r.me)) {
                        if (str(c, "ltid").equals(id(r.me))) continue;
                        rows.add(dynamicMessage(1, user(str(c, "ltid")), str(c, "content"), str(c, "time"), post, r.me));
                    }
                } else {
                    for (JsonElement liker : post.getAsJsonArray("likes")) {
                        if (liker.getAsString().equals(id(r.me))) continue;
                        rows.add(dynamicMessage(2, user(liker.getAsString()), "", str(post, "time"), post, r.me));
                    }
                }
            }
            return page(rows, r);
        });
        on("share/withdraw_log", r -> {
            // type "0": invite income taken to the bank; "1": invite income exchanged for roses.
            List<JsonObject> rows = new ArrayList<>();
            int kind = "0".equals(r.s("type")) ? 2 : 3;
            for (JsonObject w : list(withdraws, "owner", id(r.me))) if (num(w, "type") == kind) rows.add(w);
            return page(rows, r);
        });
        // Nothing is translated here: the text comes back unchanged, behind the requested target
        // in brackets.
        on("translate/text", r -> obj("text", "[" + r.s("target") + "] " + r.s("text")));
    }
}
