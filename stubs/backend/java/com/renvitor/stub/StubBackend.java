/*
 * Stand-in for the app's REST backend (the endpoints of ApiClient.CMDApiClientInterface that the app
 * calls) and for the S3 file store behind AwsS3Manager (PUT /files/<name> stores bytes, GET serves
 * them). A small working replacement: one JDK HttpServer on 127.0.0.1, state in memory, loaded from
 * the class path resource "/stub-seed.json"; every answer is computed from that state. Paying an
 * appointment is billing: it answers 402 payment_required unless setPaymentsAccepted(true).
 */
package com.renvitor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

    /** The app's Gson reads dates in this pattern (Locale.US). */
    private static final String DATE_PATTERN = "MMM dd, yyyy HH:mm:ss";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer server;
    private ExecutorService executor;

    // State, guarded by this
    private final Map<String, JsonObject> users = new LinkedHashMap<>();     // wire form, no token/password
    private final Map<String, String> passwords = new HashMap<>();           // user id -> password
    private final Map<String, String> tokens = new HashMap<>();              // access token -> user id
    private final Map<String, String> userTokens = new HashMap<>();          // user id -> access token
    private final Map<String, JsonObject> prices = new HashMap<>();          // doctor id -> Price
    private final Map<String, JsonArray> offices = new HashMap<>();          // doctor id -> [{id,name,city}]
    private final List<JsonObject> specialities = new ArrayList<>();         // top level, with "childs"
    private final Map<String, JsonObject> specialityById = new HashMap<>();  // {id,name[,parent]}
    private final Map<String, JsonObject> contacts = new LinkedHashMap<>();
    private final Map<String, JsonObject> appointments = new LinkedHashMap<>();
    private final Map<String, JsonArray> messages = new HashMap<>();         // appointment id -> messages
    private final Map<String, byte[]> files = new HashMap<>();
    private boolean paymentsAccepted;
    private int nextId;
    private long lastTime;

    /** An answer other than 200, written as ApiError JSON. */
    private static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    private StubBackend() {
        reset();
    }

    /**
     * Starts a backend on 127.0.0.1:port (0 = any free port), loaded from the seed.
     */
    public static StubBackend start(int port) throws IOException {
        final StubBackend backend = new StubBackend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Reloads the seed and forgets everything else (contacts, appointments, messages, files, new
     * users, billing switch).
     */
    public synchronized void reset() {
        users.clear(); passwords.clear(); tokens.clear(); userTokens.clear(); prices.clear();
        offices.clear(); specialities.clear(); specialityById.clear(); contacts.clear();
        appointments.clear(); messages.clear(); files.clear();
        paymentsAccepted = false;
        nextId = 1000;
        JsonObject seed;
        try (InputStream in = StubBackend.class.getResourceAsStream("/stub-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub-seed.json not readable", e);
        }
        for (JsonElement e : seed.getAsJsonArray("specialities")) {
            JsonObject top = e.getAsJsonObject();
            JsonObject parent = ref(top);
            specialityById.put(str(top, "id"), parent);
            JsonArray childs = new JsonArray();
            for (JsonElement c : top.getAsJsonArray("childs")) {
                JsonObject child = ref(c.getAsJsonObject());
                childs.add(child.deepCopy());
                child.add("parent", parent);
                specialityById.put(str(child, "id"), child);
            }
            JsonObject out = parent.deepCopy();
            out.add("childs", childs);
            specialities.add(out);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String id = str(u, "id");
            JsonElement password = u.remove("password");
            if (password != null) passwords.put(id, password.getAsString());
            if (u.has("price")) prices.put(id, u.remove("price").getAsJsonObject());
            if (u.has("offices")) offices.put(id, u.remove("offices").getAsJsonArray());
            if (u.has("specialities")) {
                JsonArray specs = new JsonArray();
                for (JsonElement s : u.remove("specialities").getAsJsonArray()) {
                    specs.add(specialityById.get(s.getAsString()).deepCopy());
                }
                u.add("specialities", specs);
            }
            addUser(u);
        }
    }

    /** Billing switch: false (default) answers 402 to every payment, true marks appointments paid. */
    public synchronized void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.getUrl());
        Thread.currentThread().join();
    }

    //==============================================================================================
    // HTTP
    //==============================================================================================

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && path.length() > 7) {
                // The name is the raw path, still percent-encoded, so an encoded and a plain
                // spelling of one name are two files here, while S3 decodes the key in the path.
                String name = path.substring(7);
                synchronized (this) {
                    if (method.equals("PUT")) {
                        files.put(name, body);
                        JsonObject res = new JsonObject();
                        // A successful PUT answers a JSON object with the file's url here, whereas
                        // S3 answers a successful object PUT with an empty body.
                        res.addProperty("url", getUrl() + "/files/" + name);
                        out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
                    } else if (method.equals("GET") && files.containsKey(name)) {
                        out = files.get(name);
                        // The content type is guessed from the name, falling back to
                        // application/octet-stream, and the Content-Type sent with the PUT is
                        // ignored; S3 serves back the type stored with the object.
                        String guess = URLConnection.guessContentTypeFromName(name);
                        type = guess != null ? guess : "application/octet-stream";
                    } else {
                        // A missing file, and any method other than PUT or GET, HEAD included,
                        // gets a JSON 404 here, whereas S3 reports errors in XML and answers a
                        // HEAD of a stored object with its headers.
                        throw new Fail(404, "not_found", "No such file");
                    }
                }
            } else {
                JsonObject json = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    try {
                        json = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Fail(400, "missing_fields", "The body is not a JSON object");
                    }
                }
                JsonElement res;
                synchronized (this) {
                    res = route(method, path.replaceAll("^/+|/+$", ""), query(ex.getRequestURI().getRawQuery()), json);
                }
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = errorJson(f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = errorJson("server_error", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(String m, String r, Map<String, String> q, JsonObject b) {
        String last = r.substring(r.lastIndexOf('/') + 1);
        String key = m + " " + r;
        if (key.equals("POST auth/login")) return login(b);
        if (key.equals("POST auth/register")) return register(b);
        if (key.equals("GET auth/login")) return self(auth(q));
        if (key.matches("GET users/[^/]+")) return getUser(auth(q), last, q.get("type"));
        if (key.equals("POST users")) return updateUser(auth(q), b);
        if (key.equals("GET doctors")) { auth(q); return searchDoctors(q); }
        if (key.equals("GET specialities")) { auth(q); return toArray(specialities); }
        if (key.equals("GET facilities")) {
            JsonObject me = auth(q);
            JsonArray list = offices.get(q.containsKey("user_id") ? q.get("user_id") : str(me, "id"));
            return list != null ? list.deepCopy() : new JsonArray();
        }
        if (key.equals("GET facilities/cities")) { auth(q); return cities(); }
        if (key.matches("GET payments/doctor/[^/]+")) { auth(q); doctor(last); return prices.get(last).deepCopy(); }
        if (key.equals("POST payments/subscribe")) {
            JsonObject me = auth(q);
            need(b, "stripe_token");
            me.addProperty("customer_id", "cus_" + str(me, "id"));
            return self(me);
        }
        if (key.matches("POST payments/appointments/[^/]+")) return pay(auth(q), last);
        if (key.equals("POST contacts")) return addContact(auth(q), need(b, "doctor_id"));
        if (key.equals("GET contacts")) return listOf(contacts, auth(q));
        if (key.matches("POST contacts/[^/]+")) return updateContact(auth(q), last, need(b, "status"));
        if (key.equals("POST appointments")) return addAppointment(auth(q), need(b, "doctor_id"));
        if (key.equals("GET appointments")) return listOf(appointments, auth(q));
        if (key.matches("GET appointments/[^/]+")) {
            JsonObject a = withParties(appointment(auth(q), last));
            a.add("messages", messages.get(last).deepCopy());
            return a;
        }
        if (key.matches("POST appointments/[^/]+")) {
            JsonObject a = appointment(auth(q), last);
            a.addProperty("status", need(b, "status"));
            a.addProperty("updated_at", now());
            return withParties(a);
        }
        if (key.equals("POST messages")) {
            JsonObject me = auth(q);
            String appointmentId = need(b, "appointment_id");
            appointment(me, appointmentId);
            JsonObject msg = b.deepCopy();
            if (str(msg, "user_id") == null) msg.addProperty("user_id", str(me, "id"));
            messages.get(appointmentId).add(msg);
            return msg.deepCopy();
        }
        throw new Fail(404, "not_found", "Unknown path " + m + " /" + r);
    }

    //==============================================================================================
    // Users
    //==============================================================================================

    private JsonElement login(JsonObject b) {
        JsonObject u = byField("email", str(b, "email"));
        String password = str(b, "password");
        if (u == null || password == null || !password.equals(passwords.get(str(u, "id")))) {
            throw new Fail(401, "wrong_credentials", "Wrong email or password");
        }
        return self(u);
    }

    private JsonElement register(JsonObject b) {
        String google = str(b, "google_access_token");
        String facebook = str(b, "fb_access_token");
        String role = str(b, "role") != null ? str(b, "role") : "patient";
        if (google != null || facebook != null) {
            String token = google != null ? google : facebook;
            String prefix = google != null ? "google-token:" : "facebook-token:";
            String field = google != null ? "google_id" : "facebook_id";
            if (!token.startsWith(prefix) || token.length() == prefix.length()) {
                throw new Fail(401, "invalid_token", "Unknown sign-in token");
            }
            String identity = token.substring(prefix.length());
            JsonObject u = byField(field, identity);
            if (u == null && google != null) u = byField("email", identity);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("name", identity.split("@")[0]);
                u.addProperty("lastname", "");
                if (google != null) u.addProperty("email", identity);
                u.addProperty("role", role);
                addUser(u);
            }
            u.addProperty(field, identity);
            return self(u);
        }
        need(b, "name");
        String email = need(b, "email");
        String password = need(b, "password");
        if (byField("email", email) != null) throw new Fail(409, "email_taken", "Email already registered");
        JsonObject u = new JsonObject();
        for (String f : new String[]{"name", "lastname", "email", "img", "phone"}) {
            if (str(b, f) != null) u.addProperty(f, str(b, f));
        }
        u.addProperty("role", role);
        passwords.put(addUser(u), password);
        return self(u);
    }

    private JsonElement getUser(JsonObject me, String id, String type) {
        JsonObject u = users.get(id);
        if (u == null || (type != null && !type.equalsIgnoreCase(str(u, "role")))) {
            throw new Fail(404, "not_found", "No such user");
        }
        return u == me ? self(u) : pub(u);
    }

    private JsonElement updateUser(JsonObject me, JsonObject b) {
        String email = str(b, "email");
        JsonObject other = byField("email", email);
        if (other != null && other != me) throw new Fail(409, "email_taken", "Email already registered");
        for (String f : new String[]{"name", "lastname", "email", "phone", "img", "gcm_token", "status"}) {
            if (str(b, f) != null) me.addProperty(f, str(b, f));
        }
        if (str(b, "password") != null) passwords.put(str(me, "id"), str(b, "password"));
        return self(me);
    }

    /** Gives a new user an id (unless it has one) and an access token; returns the id. */
    private String addUser(JsonObject u) {
        if (str(u, "id") == null) u.addProperty("id", String.valueOf(nextId++));
        String id = str(u, "id");
        String token = "tok-" + id + "-" + UUID.randomUUID();
        users.put(id, u);
        tokens.put(token, id);
        userTokens.put(id, token);
        return id;
    }

    private JsonObject auth(Map<String, String> q) {
        String id = tokens.get(q.get("access_token"));
        if (id == null) throw new Fail(401, "invalid_token", "Missing or unknown access token");
        return users.get(id);
    }

    /** The caller's own user, with its access token. */
    private JsonObject self(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.addProperty("access_token", userTokens.get(str(u, "id")));
        return out;
    }

    /** Another user as anyone may see it. */
    private JsonObject pub(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("gcm_token");
        return out;
    }

    private JsonObject byField(String field, String value) {
        for (JsonObject u : users.values()) {
            if (value != null && value.equalsIgnoreCase(str(u, field))) return u;
        }
        return null;
    }

    private JsonObject doctor(String id) {
        JsonObject d = users.get(id);
        if (d == null || !"doctor".equals(str(d, "role"))) throw new Fail(404, "not_found", "No such doctor");
        return d;
    }

    //==============================================================================================
    // Directory
    //==============================================================================================

    private JsonElement searchDoctors(Map<String, String> q) {
        String search = q.get("search");
        String specialityId = q.get("speciality_id");
        String city = q.get("city");
        String status = q.get("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (!"doctor".equals(str(u, "role"))) continue;
            String text = str(u, "name") + " " + str(u, "lastname");
            boolean hasSpeciality = specialityId == null;
            for (JsonElement s : u.has("specialities") ? u.getAsJsonArray("specialities") : new JsonArray()) {
                JsonObject sp = s.getAsJsonObject();
                JsonObject parent = sp.has("parent") ? sp.getAsJsonObject("parent") : null;
                text += " " + str(sp, "name") + (parent != null ? " " + str(parent, "name") : "");
                if (specialityId != null && (specialityId.equals(str(sp, "id"))
                        || (parent != null && specialityId.equals(str(parent, "id"))))) {
                    hasSpeciality = true;
                }
            }
            boolean matches = hasSpeciality && (status == null || status.equalsIgnoreCase(str(u, "status")));
            if (search != null) {
                for (String word : search.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                    matches &= text.toLowerCase(Locale.ROOT).contains(word);
                }
            }
            if (city != null) {
                boolean inCity = false;
                for (JsonElement o : offices.containsKey(str(u, "id")) ? offices.get(str(u, "id")) : new JsonArray()) {
                    inCity |= city.equalsIgnoreCase(str(o.getAsJsonObject(), "city"));
                }
                matches &= inCity;
            }
            if (matches) found.add(u);
        }
        found.sort(Comparator.comparing((JsonObject u) -> String.valueOf(str(u, "lastname")).toLowerCase(Locale.ROOT))
                .thenComparing(u -> String.valueOf(str(u, "name")).toLowerCase(Locale.ROOT))
                .thenComparing(u -> str(u, "id")));
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : found.size();
        int from = Math.min(page * limit, found.size());
        int to = Math.min(from + limit, found.size());
        JsonArray doctors = new JsonArray();
        for (JsonObject u : found.subList(from, to)) doctors.add(pub(u));
        JsonObject res = new JsonObject();
        res.add("doctors", doctors);
        res.addProperty("next_page_results", found.size() - to);
        return res;
    }

    private JsonElement cities() {
        TreeSet<String> set = new TreeSet<>();
        for (JsonArray list : offices.values()) {
            for (JsonElement o : list) set.add(str(o.getAsJsonObject(), "city"));
        }
        JsonArray res = new JsonArray();
        for (String c : set) res.add(c);
        return res;
    }

    //==============================================================================================
    // Contacts and appointments
    //==============================================================================================

    private JsonElement addContact(JsonObject me, String doctorId) {
        doctor(doctorId);
        for (JsonObject c : contacts.values()) {
            if (str(me, "id").equals(str(c, "user_id")) && doctorId.equals(str(c, "doctor_id"))
                    && !"rejected".equals(str(c, "status"))) {
                throw new Fail(409, "contact_exists", "A contact with this doctor exists");
            }
        }
        JsonObject c = newRecord(me, doctorId);
        contacts.put(str(c, "id"), c);
        return withParties(c);
    }

    private JsonElement updateContact(JsonObject me, String id, String status) {
        JsonObject c = contacts.get(id);
        if (c == null || !str(me, "id").equals(str(c, "doctor_id"))) throw new Fail(404, "not_found", "No such contact");
        c.addProperty("status", status);
        return withParties(c);
    }

    private JsonElement addAppointment(JsonObject me, String doctorId) {
        if (!"available".equals(str(doctor(doctorId), "status"))) {
            throw new Fail(409, "doctor_busy", "The doctor is not available");
        }
        JsonObject a = newRecord(me, doctorId);
        String time = now();
        a.addProperty("created_at", time);
        a.addProperty("updated_at", time);
        appointments.put(str(a, "id"), a);
        messages.put(str(a, "id"), new JsonArray());
        return withParties(a);
    }

    private JsonElement pay(JsonObject me, String id) {
        JsonObject a = appointment(me, id);
        if (!paymentsAccepted) throw new Fail(402, "payment_required", "The payment was not accepted");
        a.addProperty("status", "paid");
        a.addProperty("updated_at", now());
        return withParties(a);
    }

    /** The appointment, when the caller is one of its parties. */
    private JsonObject appointment(JsonObject me, String id) {
        JsonObject a = appointments.get(id);
        if (a == null || !(str(me, "id").equals(str(a, "user_id")) || str(me, "id").equals(str(a, "doctor_id")))) {
            throw new Fail(404, "not_found", "No such appointment");
        }
        return a;
    }

    private JsonObject newRecord(JsonObject me, String doctorId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        r.addProperty("status", "pending");
        r.addProperty("doctor_id", doctorId);
        r.addProperty("user_id", str(me, "id"));
        return r;
    }

    /** The caller's records, as patient or as doctor, with both parties embedded. */
    private JsonElement listOf(Map<String, JsonObject> records, JsonObject me) {
        JsonArray res = new JsonArray();
        for (JsonObject r : records.values()) {
            if (str(me, "id").equals(str(r, "user_id")) || str(me, "id").equals(str(r, "doctor_id"))) {
                res.add(withParties(r));
            }
        }
        return res;
    }

    private JsonObject withParties(JsonObject r) {
        JsonObject out = r.deepCopy();
        out.add("doctor", pub(users.get(str(r, "doctor_id"))));
        out.add("user", pub(users.get(str(r, "user_id"))));
        return out;
    }

    //==============================================================================================
    // Helpers
    //==============================================================================================

    /** A new time for a change: never equal to or before the previous one (dates have seconds). */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(lastTime));
    }

    private static JsonObject ref(JsonObject speciality) {
        JsonObject r = new JsonObject();
        r.addProperty("id", str(speciality, "id"));
        r.addProperty("name", str(speciality, "name"));
        return r;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray res = new JsonArray();
        for (JsonObject o : list) res.add(o.deepCopy());
        return res;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject b, String field) {
        String value = str(b, field);
        if (value == null || value.isEmpty()) throw new Fail(400, "missing_fields", "Missing field " + field);
        return value;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] errorJson(String code, String desc) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("desc", desc);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject res = new JsonObject();
        res.addProperty("message", desc);
        res.add("errors", errors);
        return GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
    }
}
