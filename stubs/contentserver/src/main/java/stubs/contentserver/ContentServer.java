// Stand-in / replacement for the SDK maker's content server (which cannot be had here), used by tests and
// the README's runs. It serves the SDK's requests on 127.0.0.1 (paths, parameters and answers as the SDK's
// NetworkManager asks for them: SDK init, status, SKU tree and metadata, SKU sets, look list/status/metadata,
// ID-system templates, product mapping, zip and file downloads) and does the real work from the catalogue
// folder (see Catalog), read afresh on every request: zips are built from the SKU and look folders and their
// MD5s served in the metadata, last-modified times come from the files, answers are filtered by type, guid
// list and country, and unknown guids are answered NOT_FOUND.
package stubs.contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String API = "/service/sdk/";
    private static final Pattern GUID = Pattern.compile("[A-Za-z0-9_.-]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /** SKU part (as in the download path) -> folder inside the SKU folder. */
    private static final Map<String, String> SKU_PARTS = Map.of("content", "content", "image", "images", "dfp", "dfp");
    /** The newest SKU format the SDK reads (its status request sends skuformatver=4.0). */
    private static final double DEFAULT_SKU_FORMAT = 4.0;

    /** A non-200 answer; the message goes out as {"status":"ERROR","message":...}. */
    private static final class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private interface Route { JsonObject handle(Catalog catalog, Map<String, String> params, String base) throws Exception; }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path catalogDir;
    private final Zips zips = new Zips();
    private final Map<String, Route> routes = new HashMap<>();
    /** Per SKU type / for the look list: the guids last seen and when that set last changed (ms, 0 = never). */
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Long> memberChangeTimes = new HashMap<>();

    private ContentServer(int port, Path catalogDir) throws IOException {
        this.catalogDir = catalogDir;
        routes.put("init", this::init);
        routes.put("status", this::status);
        routes.put("sku/tree", this::skuTree);
        routes.put("sku/metadata", this::skuMetadata);
        routes.put("skuset/list", (c, p, b) -> skuSetList(c, p, b, false));
        routes.put("skuset/default", (c, p, b) -> skuSetList(c, p, b, true));
        routes.put("skuset/ids", this::skuSetIds);
        routes.put("look/status", this::lookStatus);
        routes.put("look/list", this::lookList);
        routes.put("look/metadata", this::lookMetadata);
        routes.put("template/guids", (c, p, b) -> templates(c, p, b, "guids"));
        routes.put("template/guids/main", (c, p, b) -> templates(c, p, b, "guids"));
        routes.put("template/ids", (c, p, b) -> templates(c, p, b, "ids"));
        routes.put("mapping/products", this::productMapping);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "contentserver-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- public API ------------------------------------------------------------------------------

    /** Starts the server on 127.0.0.1:port (0 = any free port), serving catalogDir (null = default). */
    public static ContentServer start(int port, Path catalogDir) {
        try {
            return new ContentServer(port, catalogDir != null ? catalogDir : defaultCatalogDir());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start content server stub on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The server's domain as the SDK's config names it: scheme, host and port, no trailing slash. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The SDK config that points the SDK at this server, in the format SdkConfigLoader reads (Base64 of one
     * JSON object, no line breaks): the bundled config's values with DOMAINS = [baseUrl()] and API_KEY = the
     * catalogue's first accepted api key.
     */
    public String sdkConfig() {
        String apiKey;
        try {
            List<String> keys = configuredKeys(Catalog.load(catalogDir));
            apiKey = keys.isEmpty() ? "" : keys.get(0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the catalogue at " + catalogDir, e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("COUNTLY_ID", "senelooks-android");
        o.addProperty("API_KEY", apiKey);
        o.addProperty("PARAMETER_PLATFORM", "Android");
        o.addProperty("PARAMETER_PRODUCT", "SeneLooks");
        o.addProperty("PARAMETER_VERSION", "1.0");
        o.addProperty("PARAMETER_VERSION_TYPE", "Release");
        JsonArray domains = new JsonArray();
        domains.add(baseUrl());
        o.add("DOMAINS", domains);
        return Base64.getEncoder().encodeToString(GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes sdkConfig() to file, creating its folders: the SDK reads it from
     * Environment.getExternalStorageDirectory()/renvivel/mcsdk/config.json before the bundled asset.
     */
    public void writeSdkConfig(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, sdkConfig(), StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /**
     * Arguments: [port (default 0 = any free port)] [catalogDir ("" or absent: the catalog folder of this module)]
     * [sdkConfigFile (optional: where to write the SDK config pointing at this server)].
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path catalog = args.length > 1 && !args[1].isEmpty() ? Path.of(args[1]) : defaultCatalogDir();
        ContentServer s = start(port, catalog);
        if (args.length > 2) s.writeSdkConfig(Path.of(args[2]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }

    /** The catalog folder next to target/ (works from target/classes and from the jar), else ./catalog. */
    static Path defaultCatalogDir() {
        try {
            Path loc = Path.of(ContentServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path module = loc.getParent() != null ? loc.getParent().getParent() : null;
            if (module != null && Files.isDirectory(module.resolve("catalog"))) return module.resolve("catalog");
        } catch (Exception ignored) {
            // fall through to the working directory
        }
        return Path.of("catalog").toAbsolutePath();
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------------

    private void handle(HttpExchange x) throws IOException {
        try {
            String method = x.getRequestMethod();
            String path = x.getRequestURI().getPath();
            if (!path.startsWith(API)) throw new HttpError(404, "no such endpoint: " + path);
            String rest = path.substring(API.length());
            if (rest.startsWith("download/") || rest.startsWith("file/")) {
                if (!"GET".equals(method) && !"HEAD".equals(method)) throw new HttpError(405, "use GET");
                serveFile(x, rest);
                return;
            }
            Route route = routes.get(rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest);
            if (route == null) throw new HttpError(404, "no such endpoint: " + path);
            if (!"GET".equals(method) && !"POST".equals(method)) throw new HttpError(405, "use GET");
            Map<String, String> params = params(x);
            Catalog catalog = Catalog.load(catalogDir);
            JsonObject answer = rest.equals("init") ? null : checkApiKey(catalog, params);
            if (answer == null) answer = route.handle(catalog, params, publicBase(x));
            send(x, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            sendError(x, e.status, e.getMessage());
        } catch (Exception e) {
            sendError(x, 500, String.valueOf(e));
        } finally {
            x.close();
        }
    }

    /** Query parameters, plus the form fields of a urlencoded POST body; the first value of a name wins. */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        parseForm(x.getRequestURI().getRawQuery(), out);
        if ("POST".equals(x.getRequestMethod())) {
            String type = orEmpty(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded")) parseForm(body, out);
        }
        return out;
    }

    private static void parseForm(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(name, value);
        }
    }

    private static void sendError(HttpExchange x, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("message", message);
        send(x, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
    }

    /** The domain the client used to reach us, e.g. http://127.0.0.1:8091 (no trailing slash). */
    private String publicBase(HttpExchange x) {
        String host = x.getRequestHeaders().getFirst("Host");
        return host == null || host.isBlank() ? baseUrl() : "http://" + host.trim();
    }

    // ---- downloads -------------------------------------------------------------------------------

    /**
     * download/sku/{guid}/{content|image|dfp}.zip, download/look/{guid}.zip: the zips built from the catalogue;
     * file/{sku|look|skuset}/{guid}/{path}: a file of that folder (thumbnails). Range requests get 206.
     */
    private void serveFile(HttpExchange x, String rest) throws IOException {
        String[] parts = rest.split("/", 4);
        byte[] bytes;
        String type;
        if (parts[0].equals("download") && parts.length == 4 && parts[1].equals("sku") && parts[3].endsWith(".zip")) {
            Path dir = entryDir("skus", parts[2]);
            String folder = SKU_PARTS.get(parts[3].substring(0, parts[3].length() - ".zip".length()));
            if (folder == null) throw new HttpError(404, "no such SKU zip: " + parts[3]);
            bytes = zips.get(dir.resolve(folder)).bytes();
            type = "application/zip";
        } else if (parts[0].equals("download") && parts.length == 3 && parts[1].equals("look") && parts[2].endsWith(".zip")) {
            Path dir = entryDir("looks", parts[2].substring(0, parts[2].length() - ".zip".length()));
            bytes = zips.get(dir.resolve("content")).bytes();
            type = "application/zip";
        } else if (parts[0].equals("file") && parts.length == 4) {
            String kind = switch (parts[1]) {
                case "sku" -> "skus";
                case "look" -> "looks";
                case "skuset" -> "skusets";
                default -> throw new HttpError(404, "no such file kind: " + parts[1]);
            };
            Path dir = entryDir(kind, parts[2]);
            Path file = dir.resolve(parts[3]).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) throw new HttpError(404, "no such file: " + rest);
            bytes = Files.readAllBytes(file);
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".xml") ? "application/xml" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        } else {
            throw new HttpError(404, "no such file: " + rest);
        }
        sendBytes(x, type, bytes);
    }

    private Path entryDir(String kind, String guid) {
        Path dir = catalogDir.resolve(kind).resolve(guid).toAbsolutePath().normalize();
        String json = switch (kind) {
            case "skus" -> "sku.json";
            case "looks" -> "look.json";
            default -> "skuset.json";
        };
        if (!GUID.matcher(guid).matches() || !Files.isRegularFile(dir.resolve(json))) throw new HttpError(404, "unknown guid: " + guid);
        return dir;
    }

    private static void sendBytes(HttpExchange x, String type, byte[] bytes) throws IOException {
        long length = bytes.length;
        long start = 0, end = length - 1;
        int status = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {                       // bytes=-N: the last N bytes
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= length || start > end) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + length);
                x.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        int count = (int) (end - start + 1);
        x.getResponseHeaders().set("Content-Type", type);
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(x.getRequestMethod())) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(count));
            x.sendResponseHeaders(status, -1);
            return;
        }
        x.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count > 0) try (OutputStream out = x.getResponseBody()) { out.write(bytes, (int) start, count); }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private static String orEmpty(String s) { return s == null ? "" : s.trim(); }

    /** A comma-joined id list parameter: trimmed, empty pieces and repeats dropped, order kept. */
    private static List<String> idList(Map<String, String> params, String name) {
        Set<String> out = new LinkedHashSet<>();
        for (String s : orEmpty(params.get(name)).split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return new ArrayList<>(out);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("message", message);
        return o;
    }

    private static String fileUrl(String base, String kind, String guid, String relative) {
        if (relative == null || relative.isEmpty()) return "";
        if (relative.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) return relative;
        return base + API + "file/" + kind + "/" + enc(guid) + "/" + relative;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** URL of a file in the entry's folder when it exists there, else "". */
    private static String existingFileUrl(String base, String kind, Catalog.Entry e, String relative) {
        if (relative == null || relative.isEmpty()) return "";
        if (relative.matches("^[A-Za-z][A-Za-z0-9+.-]*://.*")) return relative;
        return Files.isRegularFile(e.dir.resolve(relative)) ? fileUrl(base, kind, e.guid, relative) : "";
    }

    /**
     * When the set of entries under this key (a SKU type, the look list) last changed: an entry removed from the
     * catalogue leaves no file behind whose time could tell. 0 while the set has not changed since first seen.
     */
    private synchronized long membersChanged(String key, Iterable<Catalog.Entry> entries) {
        Set<String> guids = new TreeSet<>();
        for (Catalog.Entry e : entries) guids.add(e.guid);
        Set<String> before = members.put(key, guids);
        if (before != null && !before.equals(guids)) memberChangeTimes.put(key, System.currentTimeMillis());
        return memberChangeTimes.getOrDefault(key, 0L);
    }

    // ---- api keys --------------------------------------------------------------------------------

    private static List<String> configuredKeys(Catalog c) {
        List<String> out = new ArrayList<>();
        JsonElement keys = c.server.get("apiKeys");
        if (keys != null && keys.isJsonArray()) for (JsonElement k : keys.getAsJsonArray()) out.add(k.getAsString());
        return out;
    }

    /** null when the request carries no apikey or an accepted one; else the ERROR answer. */
    private static JsonObject checkApiKey(Catalog c, Map<String, String> p) {
        String key = orEmpty(p.get("apikey"));
        if (key.isEmpty() || configuredKeys(c).contains(key)) return null;
        return error("unknown or expired apikey");
    }

    // ---- E1 SDK init -----------------------------------------------------------------------------

    private JsonObject init(Catalog c, Map<String, String> p, String base) {
        String key = orEmpty(p.get("apikey"));
        if (key.isEmpty() || !configuredKeys(c).contains(key)) return error("unknown apikey");
        long hours = c.server.has("apiKeyLifetimeHours") ? c.server.get("apiKeyLifetimeHours").getAsLong() : 720;
        long expiry = System.currentTimeMillis() + hours * 3_600_000L;
        JsonObject o = ok();
        o.addProperty("httpDomain", base);
        o.addProperty("httpsDomain", base);
        o.addProperty("fallbackDomain", base);
        // The accepted key comes back with the date its acceptance ends.
        o.addProperty("apikey", key);
        o.addProperty("expiredDate", String.valueOf(expiry));
        JsonElement setting = c.server.get("sdkSetting");
        if (setting == null || !setting.isJsonObject()) {
            JsonObject general = new JsonObject();
            general.addProperty("isEnableSharpenface", false);
            general.addProperty("isEnableEnlargeEye", false);
            JsonObject s = new JsonObject();
            s.add("generalSetting", general);
            setting = s;
        }
        o.add("sdkSetting", setting.deepCopy());
        return o;
    }

    // ---- E2 status, E3 SKU tree and metadata ---------------------------------------------------------

    /** SKUs by type (types in name order), all SKUs or only those available in the country. */
    private static Map<String, List<Catalog.Entry>> skusByType(Catalog c, String country) {
        Map<String, List<Catalog.Entry>> out = new TreeMap<>();
        for (Catalog.Entry s : c.skus.values()) {
            if (!s.type().isEmpty() && s.availableIn(country)) out.computeIfAbsent(s.type(), k -> new ArrayList<>()).add(s);
        }
        return out;
    }

    /** Newest last-modified time of the type's SKUs available in the country, or the type's last change of SKUs. */
    private long typeLastModified(Catalog c, String type, String country) {
        long newest = membersChanged("sku:" + type, skusByType(c, null).getOrDefault(type, List.of()));
        for (Catalog.Entry s : skusByType(c, country).getOrDefault(type, List.of())) newest = Math.max(newest, s.lastModified);
        return newest;
    }

    private JsonObject status(Catalog c, Map<String, String> p, String base) {
        String country = orEmpty(p.get("country"));
        JsonArray list = new JsonArray();
        for (String type : skusByType(c, country).keySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("type", type);
            t.addProperty("lastModified", String.valueOf(typeLastModified(c, type, country)));
            list.add(t);
        }
        JsonObject o = ok();
        o.add("skuStatus", list);
        o.addProperty("lookListLastModified", String.valueOf(lookListLastModified(c, country)));
        return o;
    }

    /** A SKU with a brandId is listed only for that brand; one with a secretId only when the request names it. */
    private static boolean visible(Catalog.Entry s, String brandId, List<String> secretIds) {
        String brand = s.str("brandId", "");
        String secret = s.str("secretId", "");
        return (brand.isEmpty() || brand.equals(brandId)) && (secret.isEmpty() || secretIds.contains(secret));
    }

    private JsonObject skuTree(Catalog c, Map<String, String> p, String base) {
        String type = orEmpty(p.get("type"));
        String country = orEmpty(p.get("country"));
        String brandId = orEmpty(p.get("brandId"));
        List<String> secretIds = idList(p, "secretIds");
        JsonArray list = new JsonArray();
        for (Catalog.Entry s : skusByType(c, country).getOrDefault(type, List.of())) {
            if (!visible(s, brandId, secretIds)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("guid", s.guid);
            o.addProperty("lastModified", String.valueOf(s.lastModified));
            list.add(o);
        }
        JsonObject o = ok();
        o.addProperty("type", type);
        o.addProperty("lastModified", String.valueOf(type.isEmpty() ? 0 : typeLastModified(c, type, country)));
        o.add("skus", list);
        return o;
    }

    private JsonObject skuMetadata(Catalog c, Map<String, String> p, String base) throws IOException {
        String country = orEmpty(p.get("country"));
        double maxFormat = DEFAULT_SKU_FORMAT;
        try {
            if (!orEmpty(p.get("skuformatver")).isEmpty()) maxFormat = Double.parseDouble(p.get("skuformatver").trim());
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        JsonArray list = new JsonArray();
        for (String guid : idList(p, "guids")) {
            Catalog.Entry s = c.skus.get(guid);
            if (s == null || !s.availableIn(country)) {
                list.add(notFound(guid, "NOT_FOUND", 1));
            } else if (s.decimal("formatVersion", DEFAULT_SKU_FORMAT) > maxFormat) {
                list.add(notFound(guid, "NOT_SUPPORT", 2));
            } else {
                list.add(skuJson(s, country, base));
            }
        }
        JsonObject o = ok();
        o.add("skus", list);
        return o;
    }

    /** The SKU's items available in the country (an item without a country list goes where its SKU goes). */
    private static List<JsonObject> items(Catalog.Entry s, String country) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("items")) {
            JsonObject in = e.getAsJsonObject();
            boolean available = true;
            if (!country.isEmpty() && in.has("countries") && in.get("countries").isJsonArray()) {
                available = false;
                for (JsonElement c : in.getAsJsonArray("countries")) available |= c.getAsString().trim().equalsIgnoreCase(country);
            }
            if (available) out.add(in);
        }
        return out;
    }

    private static JsonObject notFound(String guid, String status, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", guid);
        o.addProperty("status", status);
        o.addProperty("statusCode", code);
        return o;
    }

    /** The SKU's metadata; items with a country list that leaves out the request's country are left out. */
    private JsonObject skuJson(Catalog.Entry s, String country, String base) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("guid", s.guid);
        o.addProperty("skuGuid", s.guid);
        o.addProperty("status", "OK");
        o.addProperty("statusCode", 0);
        String name = s.str("name", s.guid);
        o.addProperty("name", name);
        o.addProperty("longName", s.str("longName", name));
        o.addProperty("vendor", s.str("vendor", ""));
        o.addProperty("type", s.type());
        o.addProperty("subType", s.str("subType", ""));
        o.addProperty("featureType", s.featureType());
        o.addProperty("formatVersion", s.decimal("formatVersion", DEFAULT_SKU_FORMAT));
        o.addProperty("lastModified", String.valueOf(s.lastModified));
        o.addProperty("startDate", String.valueOf(s.number("startDate", 0)));
        o.addProperty("endDate", String.valueOf(s.number("endDate", 0)));
        o.addProperty("thumbnail", existingFileUrl(base, "sku", s, "images/" + s.str("thumbnail", "thumbnail.png")));
        for (Map.Entry<String, String> part : new TreeMap<>(SKU_PARTS).entrySet()) {
            Zips.Built zip = zips.get(s.dir.resolve(part.getValue()));
            o.addProperty(part.getKey() + "ZipUrl", base + API + "download/sku/" + enc(s.guid) + "/" + part.getKey() + ".zip");
            o.addProperty(part.getKey() + "ZipMd5", zip.md5());
            o.addProperty(part.getKey() + "ZipSize", zip.bytes().length);
        }
        JsonArray items = new JsonArray();
        for (JsonObject in : items(s, country)) {
            JsonObject item = new JsonObject();
            String guid = in.get("guid").getAsString();
            item.addProperty("guid", guid);
            String itemName = in.has("name") ? in.get("name").getAsString() : guid;
            item.addProperty("name", itemName);
            item.addProperty("description", in.has("description") ? in.get("description").getAsString() : itemName);
            item.addProperty("thumbnail", in.has("thumbnail") ? existingFileUrl(base, "sku", s, "images/" + in.get("thumbnail").getAsString()) : "");
            for (String f : new String[]{"shoppingUri", "freeSampleUri", "moreInfoUri", "customerInfo"}) {
                item.addProperty(f, in.has(f) ? in.get(f).getAsString() : "");
            }
            item.addProperty("isHot", in.has("isHot") && in.get("isHot").getAsBoolean());
            items.add(item);
        }
        o.add("items", items);
        return o;
    }

    // ---- E4, E5 SKU sets -------------------------------------------------------------------------

    private static boolean setAvailable(Catalog.Entry set, Map<String, String> p) {
        return "crossCountry".equals(orEmpty(p.get("filterType"))) || set.availableIn(orEmpty(p.get("country")));
    }

    /** skuset/list (the sets named in guids; all when none is named) and skuset/default (the sets marked isDefault). */
    private JsonObject skuSetList(Catalog c, Map<String, String> p, String base, boolean defaults) {
        List<String> ids = idList(p, "guids");
        List<Catalog.Entry> chosen = new ArrayList<>();
        if (!defaults && !ids.isEmpty()) {
            for (String id : ids) if (c.skuSets.containsKey(id)) chosen.add(c.skuSets.get(id));
        } else {
            for (Catalog.Entry set : c.skuSets.values()) if (!defaults || set.flag("isDefault", false)) chosen.add(set);
        }
        JsonArray list = new JsonArray();
        for (Catalog.Entry set : chosen) if (setAvailable(set, p)) list.add(skuSetJson(set, base));
        JsonObject o = ok();
        o.add("skuSets", list);
        return o;
    }

    private JsonObject skuSetIds(Catalog c, Map<String, String> p, String base) {
        JsonArray list = new JsonArray();
        for (Catalog.Entry set : c.skuSets.values()) {
            if (!setAvailable(set, p)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("skuSetId", set.guid);
            o.addProperty("lastModified", set.lastModified);
            list.add(o);
        }
        JsonObject o = ok();
        o.add("items", list);
        return o;
    }

    private static JsonObject skuSetJson(Catalog.Entry set, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("skuSetId", set.guid);
        o.addProperty("type", set.str("type", "SkuSet"));
        o.addProperty("vendor", set.str("vendor", ""));
        o.addProperty("customerId", set.str("customerId", "0"));
        o.addProperty("lastModified", set.lastModified);
        o.addProperty("makeupVersion", set.str("makeupVersion", "3.0"));
        o.addProperty("formatVersion", set.decimal("formatVersion", 2.0));
        o.addProperty("name", set.str("name", set.guid));
        o.addProperty("thumbnail", existingFileUrl(base, "skuset", set, set.str("thumbnail", "thumbnail.png")));
        o.addProperty("shoppingUrl", set.str("shoppingUrl", ""));
        Set<String> skuGuids = new LinkedHashSet<>();
        JsonArray items = new JsonArray();
        for (JsonElement e : set.array("skuItems")) {
            JsonObject in = e.getAsJsonObject();
            skuGuids.add(in.get("skuGuid").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("skuGuid", in.get("skuGuid").getAsString());
            item.addProperty("itemGuid", in.get("itemGuid").getAsString());
            items.add(item);
        }
        JsonArray skus = new JsonArray();
        for (String g : skuGuids) {
            JsonObject sku = new JsonObject();
            sku.addProperty("skuGuid", g);
            skus.add(sku);
        }
        o.add("skus", skus);
        o.add("skuItems", items);
        o.add("supportedPatterns", set.array("supportedPatterns").deepCopy());
        return o;
    }

    // ---- E6, E7 looks ----------------------------------------------------------------------------

    private List<Catalog.Entry> looks(Catalog c, String country) {
        List<Catalog.Entry> out = new ArrayList<>();
        for (Catalog.Entry l : c.looks.values()) if (l.availableIn(country)) out.add(l);
        return out;
    }

    private long lookListLastModified(Catalog c, String country) {
        long newest = membersChanged("looks", c.looks.values());
        for (Catalog.Entry l : looks(c, country)) newest = Math.max(newest, l.lastModified);
        return newest;
    }

    private JsonObject lookStatus(Catalog c, Map<String, String> p, String base) {
        JsonObject o = ok();
        o.addProperty("lastModified", String.valueOf(lookListLastModified(c, orEmpty(p.get("country")))));
        return o;
    }

    private JsonObject lookList(Catalog c, Map<String, String> p, String base) {
        JsonArray list = new JsonArray();
        for (Catalog.Entry l : looks(c, orEmpty(p.get("country")))) {
            JsonObject o = new JsonObject();
            o.addProperty("guid", l.guid);
            o.addProperty("lastModified", l.lastModified);
            list.add(o);
        }
        JsonObject o = ok();
        o.add("looks", list);
        return o;
    }

    private JsonObject lookMetadata(Catalog c, Map<String, String> p, String base) throws IOException {
        String country = orEmpty(p.get("country"));
        JsonArray list = new JsonArray();
        for (String guid : idList(p, "guids")) {
            Catalog.Entry l = c.looks.get(guid);
            if (l == null || !l.availableIn(country)) {
                JsonObject o = new JsonObject();
                o.addProperty("guid", guid);
                o.addProperty("status", 1);
                o.addProperty("statusCode", 1);
                list.add(o);
                continue;
            }
            Zips.Built zip = zips.get(l.dir.resolve("content"));
            JsonObject o = new JsonObject();
            o.addProperty("guid", l.guid);
            o.addProperty("id", l.guid);
            o.addProperty("downloadId", l.guid);
            o.addProperty("status", 0);
            o.addProperty("statusCode", 0);
            o.addProperty("type", "Look");
            o.addProperty("name", l.str("name", l.guid));
            o.addProperty("lastModified", l.lastModified);
            o.addProperty("isLive", l.flag("isLive", true));
            o.addProperty("isEdit", l.flag("isEdit", false));
            o.addProperty("subCategory", l.str("subCategory", ""));
            o.addProperty("extraInfo", l.str("extraInfo", ""));
            o.addProperty("downloadUrl", base + API + "download/look/" + enc(l.guid) + ".zip");
            o.addProperty("downloadFileSize", zip.bytes().length);
            o.addProperty("fileSize", zip.bytes().length);
            o.addProperty("md5", zip.md5());
            o.addProperty("thumbnailUrl", existingFileUrl(base, "look", l, "content/" + l.str("thumbnail", "thumbnail.png")));
            o.add("components", l.array("components").deepCopy());
            list.add(o);
        }
        JsonObject o = ok();
        o.add("itemList", list);
        return o;
    }

    // ---- E8 ID-system templates, E9 product mapping ---------------------------------------------------

    /**
     * template/guids and template/guids/main (parameter guids), template/ids (parameter ids): the payloads of
     * the pattern/palette/texture elements of every SKU's template and of templates/<id>.json, in request order;
     * unknown ids are left out.
     */
    private JsonObject templates(Catalog c, Map<String, String> p, String base, String param) throws Exception {
        Map<String, JsonObject> payloads = new LinkedHashMap<>();
        for (Catalog.Entry s : c.skus.values()) {
            Path template = s.dir.resolve("content").resolve("makeup_template.xml");
            if (Files.isRegularFile(template)) {
                TemplateJson.collect(template, rel -> fileUrl(base, "sku", s.guid, "content/" + rel), payloads);
            }
        }
        for (Map.Entry<String, JsonObject> e : c.extraTemplates().entrySet()) {
            JsonObject into = payloads.computeIfAbsent(e.getKey(), k -> new JsonObject());
            for (Map.Entry<String, JsonElement> kind : e.getValue().entrySet()) into.add(kind.getKey(), kind.getValue());
        }
        JsonArray result = new JsonArray();
        for (String id : idList(p, param)) {
            JsonObject payload = payloads.get(id);
            if (payload == null) continue;
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.add("payload", payload);
            result.add(r);
        }
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    /** One product per SKU of the featureType (all SKUs when none is given): productId and shade ids from sku.json. */
    private JsonObject productMapping(Catalog c, Map<String, String> p, String base) {
        String featureType = orEmpty(p.get("featureType"));
        String country = orEmpty(p.get("country"));
        JsonArray products = new JsonArray();
        for (Catalog.Entry s : c.skus.values()) {
            if (!s.availableIn(country)) continue;
            if (!featureType.isEmpty() && !s.featureType().equalsIgnoreCase(featureType)) continue;
            JsonObject product = new JsonObject();
            product.addProperty("skuGUID", s.guid);
            product.addProperty("productId", s.str("productId", s.guid));
            JsonArray shades = new JsonArray();
            for (JsonObject in : items(s, country)) {
                JsonObject shade = new JsonObject();
                String guid = in.get("guid").getAsString();
                shade.addProperty("skuItemGUID", guid);
                shade.addProperty("shadetId", in.has("shadeId") ? in.get("shadeId").getAsString() : guid);
                shades.add(shade);
            }
            product.add("items", shades);
            products.add(product);
        }
        JsonObject o = ok();
        o.addProperty("featureType", featureType);
        o.add("products", products);
        return o;
    }
}
