// Stand-in / replacement for the app's backend server (which cannot be had here), used by tests and
// the README's runs. It serves the app's endpoints on 127.0.0.1 and does the real work from the JSON
// files in its data folder, re-read on every request; pass keys, tokens and devices live in memory.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");
    private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*\\.png");
    private static final Pattern ABSOLUTE_URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://.*");
    private static final double EARTH_RADIUS_M = 6_371_008.8;
    private static final String[] DISTRIBUTOR_STRINGS = {"FirstName", "LastName", "City", "State", "Zip",
            "Email", "MobilePhone", "SeneSiteUrl", "FacebookUrl", "InstagramUrl", "YoutubeUrl", "TwitterUrl"};

    /** A response with a non-200 status; the message goes out as {"message": ...}. */
    private static final class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** A plain-text response body (sent without JSON quotes). */
    private record Text(String value) {}

    private interface Route { Object handle(JsonObject body, HttpExchange exchange) throws IOException; }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> passKeys = new ConcurrentHashMap<>();      // api/getPassKey key -> serviceID
    private final Map<String, String> authPassKeys = new ConcurrentHashMap<>();  // RequestMobilePassKey key -> AppId\nClient
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();       // deviceId -> last deviceInfo

    private BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        routes.put("api/getPassKey", (b, x) -> getPassKey(b));
        routes.put("api/checkAppVersion", (b, x) -> checkAppVersion(b));
        routes.put("api/updateMobileDevices", (b, x) -> updateMobileDevices(b));
        routes.put("api/getCountryRegions", (b, x) -> countryRegions(b));
        routes.put("api/accounts/RequestMobilePassKey", (b, x) -> requestMobilePassKey(b));
        routes.put("api/accounts/RequestMobileToken", (b, x) -> requestMobileToken(b));
        routes.put("api/Products/GetSeneShopCategories", (b, x) -> categories(x));
        routes.put("api/Products/GetSeneShopProducts", this::products);
        routes.put("api/distributors/search/id", this::searchById);
        routes.put("api/distributors/search/name", (b, x) -> searchDistributors(x, b, "name"));
        routes.put("api/distributors/search/zip-code", (b, x) -> searchDistributors(x, b, "zip"));
        routes.put("api/distributors/search/location", (b, x) -> searchDistributors(x, b, "location"));
        routes.put("api/distributors/search/LatLong", (b, x) -> searchDistributors(x, b, "latlong"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- public API ------------------------------------------------------------------------------

    /** Starts the server on 127.0.0.1:port (0 = any free port), reading data from dataDir (null = default). */
    public static BackendServer start(int port, Path dataDir) {
        try {
            return new BackendServer(port, dataDir != null ? dataDir : defaultDataDir());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend stub on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Device ids recorded by api/updateMobileDevices, in order of first report. */
    public List<String> deviceIds() {
        synchronized (devices) { return List.copyOf(devices.keySet()); }
    }

    /** Arguments: [port (default 0 = any free port)] [dataDir (default: the data folder of this module)]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Path.of(args[1]) : defaultDataDir();
        BackendServer s = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }

    /** The data folder next to target/ (works from target/classes and from the jar), else ./data. */
    static Path defaultDataDir() {
        try {
            Path loc = Path.of(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path module = loc.getParent() != null ? loc.getParent().getParent() : null;
            if (module != null && Files.isDirectory(module.resolve("data"))) return module.resolve("data");
        } catch (Exception ignored) {
            // fall through to the working directory
        }
        return Path.of("data").toAbsolutePath();
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------------

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(x, path.substring("/images/".length()));
                return;
            }
            Route route = routes.get(path.startsWith("/") ? path.substring(1) : path);
            if (route == null) throw new HttpError(404, "no such endpoint: " + path);
            if (!"POST".equals(x.getRequestMethod())) throw new HttpError(405, "use POST");
            JsonObject body = parseBody(x);
            Object result = route.handle(body, x);
            if (result instanceof Text t) send(x, 200, "text/plain; charset=utf-8", t.value());
            else send(x, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) result));
        } catch (HttpError e) {
            sendError(x, e.status, e.getMessage());
        } catch (Exception e) {
            sendError(x, 500, String.valueOf(e));
        } finally {
            x.close();
        }
    }

    private static JsonObject parseBody(HttpExchange x) throws IOException {
        String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // reported below
        }
        throw new HttpError(400, "request body must be a JSON object");
    }

    private void serveImage(HttpExchange x, String name) throws IOException {
        if (!"GET".equals(x.getRequestMethod()) && !"HEAD".equals(x.getRequestMethod())) throw new HttpError(405, "use GET");
        Path file = dataDir.resolve("images").resolve(name);
        if (!IMAGE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) throw new HttpError(404, "no such image: " + name);
        byte[] bytes = Files.readAllBytes(file);
        x.getResponseHeaders().set("Content-Type", "image/png");
        if ("HEAD".equals(x.getRequestMethod())) {
            x.sendResponseHeaders(200, -1);
            return;
        }
        x.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
    }

    private static void sendError(HttpExchange x, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        send(x, status, "application/json; charset=utf-8", GSON.toJson(o));
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private JsonElement readData(String file) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(file), StandardCharsets.UTF_8));
    }

    /** A string field, or null when absent or JSON null; 400 when it is an object or array. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new HttpError(400, name + " must be a string");
        return e.getAsString();
    }

    private static String required(JsonObject o, String name) {
        String s = str(o, name);
        if (s == null || s.isBlank()) throw new HttpError(400, name + " is required");
        return s.trim();
    }

    private static String orEmpty(String s) { return s == null ? "" : s.trim(); }

    private static double number(JsonObject o, String name, Double fallback) {
        JsonElement e = o.get(name);
        if ((e == null || e.isJsonNull()) && fallback != null) return fallback;
        try {
            return e.getAsJsonPrimitive().getAsDouble();
        } catch (RuntimeException ex) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    private static String newKey() { return UUID.randomUUID().toString().replace("-", ""); }

    private void requirePassKey(JsonObject body) {
        String key = str(body, "passKey");
        if (key == null || !passKeys.containsKey(key)) throw new HttpError(401, "unknown passKey");
    }

    private void requireToken(HttpExchange x) {
        String auth = orEmpty(x.getRequestHeaders().getFirst("Authorization"));
        String prefix = "bearer ";
        if (!auth.toLowerCase(Locale.ROOT).startsWith(prefix) || !tokens.contains(auth.substring(prefix.length()).trim())) {
            throw new HttpError(401, "missing or unknown bearer token");
        }
    }

    /** Base for image URLs: the host the client used to reach us (e.g. 10.0.2.2 from an emulator). */
    private String publicBase(HttpExchange x) {
        String host = x.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? baseUrl() : "http://" + host.trim() + "/";
    }

    private static String resolveUrl(String base, String value) {
        if (value == null || value.isEmpty() || ABSOLUTE_URL.matcher(value).matches()) return orEmpty(value);
        return base + (value.startsWith("/") ? value.substring(1) : value);
    }

    /** -1, 0 or 1 comparing dotted numeric versions; missing parts count as 0. */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0, vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }

    /** A per-language value: a plain string, or {"en":..,"es":..} with English (then any) fallback. */
    private static String localized(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        for (String key : new String[]{lang, "en"}) {
            if (o.has(key) && !o.get(key).isJsonNull()) return o.get(key).getAsString();
        }
        return o.entrySet().stream().findFirst().map(en -> en.getValue().getAsString()).orElse("");
    }

    private static double haversineMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- analytics / mobile ----------------------------------------------------------------------

    private JsonElement getPassKey(JsonObject body) {
        String service = required(body, "serviceID");
        String key = newKey();
        passKeys.put(key, service);
        JsonObject o = new JsonObject();
        o.addProperty("passKey", key);
        return o;
    }

    private JsonElement checkAppVersion(JsonObject body) throws IOException {
        requirePassKey(body);
        String version = required(body, "appVersion");
        if (!VERSION.matcher(version).matches()) throw new HttpError(400, "appVersion must be dotted numbers");
        JsonObject data = readData("app-version.json").getAsJsonObject();
        String latest = data.get("latest").getAsString(), minimum = data.get("minimum").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("appName", orEmpty(str(body, "appName")));
        o.addProperty("latestVersion", latest);
        o.addProperty("updateAvailable", compareVersions(version, latest) < 0);
        o.addProperty("updateRequired", compareVersions(version, minimum) < 0);
        return o;
    }

    private JsonElement updateMobileDevices(JsonObject body) {
        requirePassKey(body);
        JsonElement info = body.get("deviceInfo");
        if (info == null || !info.isJsonObject()) throw new HttpError(400, "deviceInfo is required");
        String id = required(info.getAsJsonObject(), "deviceId");
        synchronized (devices) { devices.put(id, info.getAsJsonObject()); }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Device " + id + " updated");
        return o;
    }

    private JsonElement countryRegions(JsonObject body) throws IOException {
        requirePassKey(body);
        String country = orEmpty(str(body, "countryCode")).toUpperCase(Locale.ROOT);
        JsonElement list = readData("regions.json").getAsJsonObject().get(country);
        JsonArray out = new JsonArray();
        if (list != null) for (JsonElement e : list.getAsJsonArray()) {
            JsonObject r = new JsonObject();
            r.addProperty("regionCode", e.getAsJsonObject().get("regionCode").getAsString());
            r.addProperty("regionName", e.getAsJsonObject().get("regionName").getAsString());
            out.add(r);
        }
        return out;
    }

    // ---- auth ------------------------------------------------------------------------------------

    private Text requestMobilePassKey(JsonObject body) {
        String client = required(body, "AppId") + "\n" + required(body, "Client");
        String key = newKey();
        authPassKeys.put(key, client);
        return new Text(key);
    }

    private JsonElement requestMobileToken(JsonObject body) {
        String client = required(body, "AppId") + "\n" + required(body, "Client");
        String key = orEmpty(str(body, "PassKey"));
        if (!client.equals(authPassKeys.get(key))) throw new HttpError(401, "unknown PassKey for this AppId/Client");
        String token = newKey() + newKey();
        tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("token_type", "Bearer");
        o.addProperty("access_token", token);
        return o;
    }

    // ---- products --------------------------------------------------------------------------------

    private JsonElement categories(HttpExchange x) throws IOException {
        requireToken(x);
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("categories.json").getAsJsonArray()) {
            JsonObject c = new JsonObject();
            c.addProperty("categoryID", e.getAsJsonObject().get("categoryID").getAsInt());
            c.addProperty("categoryName", e.getAsJsonObject().get("categoryName").getAsString());
            out.add(c);
        }
        return out;
    }

    private JsonElement products(JsonObject body, HttpExchange x) throws IOException {
        requireToken(x);
        int catId = (int) number(body, "CatId", null);
        int subCatId = (int) number(body, "SubCatId", 0.0);
        String lang = orEmpty(str(body, "LangCode")).toLowerCase(Locale.ROOT);
        String country = orEmpty(str(body, "CountryCode")).toUpperCase(Locale.ROOT);
        String base = publicBase(x);
        JsonArray out = new JsonArray();
        for (JsonElement e : readData("products.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("categoryID").getAsInt() != catId) continue;
            if (subCatId != 0 && p.get("subCategoryID").getAsInt() != subCatId) continue;
            if (!country.isEmpty() && !p.getAsJsonArray("countries").contains(new JsonPrimitive(country))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsInt());
            o.addProperty("categoryID", p.get("categoryID").getAsInt());
            o.addProperty("subCategoryID", p.get("subCategoryID").getAsInt());
            o.addProperty("itemNumber", p.get("itemNumber").getAsString());
            o.addProperty("productName", localized(p.get("productName"), lang));
            o.addProperty("shortProductName", localized(p.get("shortProductName"), lang));
            o.addProperty("productImage", resolveUrl(base, localized(p.get("productImage"), lang)));
            o.addProperty("details", localized(p.get("details"), lang));
            o.addProperty("ingredients", localized(p.get("ingredients"), lang));
            o.addProperty("productPrice", p.get("productPrice").getAsBigDecimal());
            out.add(o);
        }
        return out;
    }

    // ---- distributors ----------------------------------------------------------------------------

    /** The app-facing Distributor object (internal fields such as latitude/countryCode are left out). */
    private static JsonObject toApi(JsonObject d, String base, double distanceMeters) {
        JsonObject o = new JsonObject();
        o.addProperty("DistId", d.get("DistId").getAsInt());
        for (String f : DISTRIBUTOR_STRINGS) o.addProperty(f, d.has(f) ? d.get(f).getAsString() : "");
        o.addProperty("WebsitePhoto", resolveUrl(base, d.has("WebsitePhoto") ? d.get("WebsitePhoto").getAsString() : ""));
        o.addProperty("DistanceMeters", distanceMeters);
        return o;
    }

    private static String field(JsonObject d, String name) {
        return d.has(name) && !d.get(name).isJsonNull() ? d.get(name).getAsString().trim() : "";
    }

    private JsonElement searchById(JsonObject body, HttpExchange x) throws IOException {
        requireToken(x);
        String id = orEmpty(str(body, "distId"));
        JsonObject out = new JsonObject();
        out.add("Data", JsonNull.INSTANCE);
        for (JsonElement e : readData("distributors.json").getAsJsonArray()) {
            if (!id.isEmpty() && e.getAsJsonObject().get("DistId").getAsString().equals(id)) {
                out.add("Data", toApi(e.getAsJsonObject(), publicBase(x), 0));
                break;
            }
        }
        return out;
    }

    private JsonElement searchDistributors(HttpExchange x, JsonObject body, String kind) throws IOException {
        requireToken(x);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : readData("distributors.json").getAsJsonArray()) all.add(e.getAsJsonObject());
        List<JsonObject> hits = new ArrayList<>();
        Map<JsonObject, Double> distance = new IdentityHashMap<>();
        switch (kind) {
            case "name" -> {
                String first = orEmpty(str(body, "firstName")).toLowerCase(Locale.ROOT);
                String last = orEmpty(str(body, "lastName")).toLowerCase(Locale.ROOT);
                if (!first.isEmpty() || !last.isEmpty()) for (JsonObject d : all) {
                    if (field(d, "FirstName").toLowerCase(Locale.ROOT).startsWith(first)
                            && field(d, "LastName").toLowerCase(Locale.ROOT).startsWith(last)) hits.add(d);
                }
            }
            case "zip" -> {
                String zip = orEmpty(str(body, "zipCode"));
                if (!zip.isEmpty()) for (JsonObject d : all) if (field(d, "Zip").equalsIgnoreCase(zip)) hits.add(d);
            }
            case "location" -> {
                String city = orEmpty(str(body, "city")), state = orEmpty(str(body, "state"));
                String country = orEmpty(str(body, "countryCode"));
                if (!city.isEmpty()) for (JsonObject d : all) {
                    if (field(d, "City").equalsIgnoreCase(city)
                            && (state.isEmpty() || field(d, "State").equalsIgnoreCase(state))
                            && (country.isEmpty() || field(d, "countryCode").equalsIgnoreCase(country))) hits.add(d);
                }
            }
            default -> { // latlong
                double lat = number(body, "latitude", null), lon = number(body, "longitude", null);
                double radiusM = number(body, "radiusKm", 100.0) * 1000;
                for (JsonObject d : all) {
                    if (!d.has("latitude") || !d.has("longitude")) continue;
                    double m = haversineMeters(lat, lon, d.get("latitude").getAsDouble(), d.get("longitude").getAsDouble());
                    if (m <= radiusM) { hits.add(d); distance.put(d, m); }
                }
                hits.sort(Comparator.comparingDouble(distance::get));
            }
        }
        JsonArray data = new JsonArray();
        String base = publicBase(x);
        for (JsonObject d : hits) data.add(toApi(d, base, distance.getOrDefault(d, 0.0)));
        JsonObject out = new JsonObject();
        out.add("Data", data);
        return out;
    }
}
