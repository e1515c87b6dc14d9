// A small working stand-in for the app's REST server, for tests and the demo: answers the app's calls on 127.0.0.1.
package restserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves POST /api/&lt;path&gt; (form-urlencoded in, JSON out) and GET /files/&lt;name&gt;. Data is read from a
 * JSON file at start; every change stays in memory until the server stops.
 */
public class RestServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> ENDPOINTS = Set.of("login", "forgot", "detail_user", "logout", "check_expired",
            "karyawan", "place", "history", "history_place", "update_password", "update_profile", "update_photo");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File filesDir;
    private final JsonArray users, staff, places, visits;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadCount = 0;

    private RestServer(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        users = data.getAsJsonArray("users");
        staff = data.getAsJsonArray("karyawan");
        places = data.getAsJsonArray("places");
        visits = data.getAsJsonArray("visits");
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", this::handleFile);
        http.start();
    }

    public static RestServer start(int port, File dataFile) {
        try {
            return new RestServer(port, dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the REST server: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return root() + "api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println(start(port, data).baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (!ENDPOINTS.contains(path)) {
                send(ex, 404, "application/json; charset=utf-8", json(reply(0, "Unknown endpoint")));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "application/json; charset=utf-8", json(reply(0, "Use POST")));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JsonObject out;
            try {
                synchronized (this) {
                    out = dispatch(path, form);
                }
            } catch (RuntimeException e) {
                send(ex, 500, "application/json; charset=utf-8", json(reply(0, "Server error: " + e)));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", json(out));
        }
    }

    private void handleFile(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] bytes = null;
            if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
                synchronized (this) {
                    bytes = uploads.get(name);
                }
                File f = new File(filesDir, name);
                if (bytes == null && f.isFile()) bytes = Files.readAllBytes(f.toPath());
            }
            if (bytes == null || !"GET".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, isJpeg(bytes) ? "image/jpeg" : "image/png", bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                // a malformed %-escape: skip that field
            }
        }
        return form;
    }

    // ---- endpoints ----

    private JsonObject dispatch(String path, Map<String, String> f) {
        if (path.equals("login")) return login(f);
        if (path.equals("forgot")) return forgot(f);
        JsonObject user = sessions.get(f.getOrDefault("sid", ""));
        if (user == null) return reply(0, "Session not found");
        switch (path) {
            case "detail_user": {
                JsonObject r = reply(1, "User detail found");
                for (String k : new String[]{"id", "username", "name", "email", "phone", "photo"}) r.add(k, user.get(k));
                return withUrls(r);
            }
            case "logout":
                sessions.remove(f.get("sid"));
                return reply(1, "Logged out");
            case "check_expired":
                return isTrue(user, "expired") ? reply(0, "expired") : reply(1, "active");
            case "karyawan":
                return page(f, filterByName(staff, f.get("q")));
            case "place":
                return page(f, filterByName(places, f.get("q")));
            case "history":
                return page(f, visitsWhere("id_karyawan", f.get("id_karyawan")));
            case "history_place":
                return page(f, visitsWhere("id_jaringan", f.get("id_jaringan")));
            case "update_password": {
                String pw = f.getOrDefault("password", "");
                if (pw.isEmpty()) return reply(0, "Password must not be empty");
                user.addProperty("password", pw);
                return reply(1, "Password updated");
            }
            case "update_profile": {
                String name = f.getOrDefault("name", "").trim();
                if (name.isEmpty()) return reply(0, "Name must not be empty");
                user.addProperty("name", name);
                if (f.containsKey("phone")) user.addProperty("phone", f.get("phone").trim());
                String email = f.getOrDefault("email", "").trim();
                if (!email.isEmpty()) user.addProperty("email", email);
                return reply(1, "Profile updated");
            }
            default: // update_photo
                return updatePhoto(user, f.getOrDefault("photo", ""));
        }
    }

    private JsonObject login(Map<String, String> f) {
        String username = f.getOrDefault("username", ""), password = f.getOrDefault("password", "");
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equals(username) && !password.isEmpty() && str(u, "password").equals(password)) {
                String sid;
                do {
                    sid = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                } while (sessions.containsKey(sid));
                sessions.put(sid, u);
                if (f.containsKey("regid")) u.addProperty("regid", f.get("regid"));
                JsonObject r = reply(1, "Login successful");
                r.addProperty("sid", sid);
                for (String k : new String[]{"id", "name", "email", "phone", "photo"}) r.add(k, u.get(k));
                return withUrls(r);
            }
        }
        return reply(0, "Wrong username or password");
    }

    private JsonObject forgot(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        for (JsonElement e : users) {
            if (!email.isEmpty() && str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return reply(1, "A password reset link has been sent to your e-mail");
            }
        }
        return reply(0, "E-mail is not registered");
    }

    private JsonObject updatePhoto(JsonObject user, String base64) {
        byte[] bytes = null;
        if (base64.matches("[A-Za-z0-9+/=\\s]+")) {
            try {
                bytes = Base64.getMimeDecoder().decode(base64);
            } catch (IllegalArgumentException invalid) {
                bytes = null;
            }
        }
        if (bytes == null || bytes.length == 0) return reply(0, "Photo is not valid base64");
        String name = "upload-" + (++uploadCount) + (isJpeg(bytes) ? ".jpg" : ".png");
        uploads.put(name, bytes);
        user.addProperty("photo", name);
        JsonObject r = reply(1, "Photo updated");
        r.addProperty("photo", url(name));
        return r;
    }

    // ---- helpers ----

    private static JsonObject reply(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("api_status", status);
        r.addProperty("api_message", message);
        return r;
    }

    private JsonObject page(Map<String, String> f, List<JsonObject> rows) {
        int limit = intOr(f.get("limit"), 10), offset = Math.max(0, intOr(f.get("offset"), 0));
        if (limit <= 0) limit = 10;
        JsonArray data = new JsonArray();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) data.add(withUrls(rows.get(i).deepCopy()));
        JsonObject r = reply(1, data.size() > 0 ? "Data found" : "No data found");
        r.add("data", data);
        return r;
    }

    private static List<JsonObject> filterByName(JsonArray all, String q) {
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), "name").toLowerCase(Locale.ROOT).contains(needle)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> visitsWhere(String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : visits) {
            if (value != null && str(e.getAsJsonObject(), field).equals(value.trim())) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparing((JsonObject v) -> str(v, "checkin_at")).reversed());
        return out;
    }

    /** Turns bare photo file names into absolute URLs: photo, karyawan_photo and Upload checklist contents. */
    private JsonObject withUrls(JsonObject o) {
        for (String k : new String[]{"photo", "karyawan_photo"}) {
            if (o.has(k) && !o.get(k).isJsonNull()) o.addProperty(k, url(o.get(k).getAsString()));
        }
        if (o.has("kategori_ceklist")) {
            for (JsonElement cat : o.getAsJsonArray("kategori_ceklist")) {
                JsonArray items = cat.getAsJsonObject().getAsJsonArray("ceklist");
                if (items == null) continue;
                for (JsonElement it : items) {
                    JsonObject item = it.getAsJsonObject();
                    if ("Upload".equals(str(item, "type"))) item.addProperty("content", url(str(item, "content")));
                }
            }
        }
        return o;
    }

    private String url(String name) {
        if (name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) return name;
        return root() + "files/" + name;
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private static boolean isJpeg(byte[] bytes) {
        return bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isTrue(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static int intOr(String s, int dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
