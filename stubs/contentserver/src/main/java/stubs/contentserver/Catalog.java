// Stand-in / replacement for the SDK maker's content server (which cannot be had here): this class reads
// the content catalogue, a tree of plain files, afresh on every request, so edits to the files show up in
// the next answer. Layout (all paths relative to the catalogue folder):
//   server.json                     accepted SDK api keys, how long an acceptance lasts, sdkSetting for init
//   skus/<skuGuid>/sku.json         one SKU: type, subType, names, countries, items (guid = product itemNumber)
//   skus/<skuGuid>/content/         the content zip: makeup_template.xml at its root + the files it names
//   skus/<skuGuid>/images/          the image zip: thumbnail.png and item thumbnails
//   skus/<skuGuid>/dfp/             the DFP zip (optional; an empty zip when the folder is absent)
//   looks/<lookGuid>/look.json      one look: name, countries, flags
//   looks/<lookGuid>/content/       the look zip: makeup_template.xml (a <preset> naming SKU palettes) + thumbnail.png
//   skusets/<skuSetId>/skuset.json  one SKU set: its SKU items, supported patterns, countries, isDefault
//   templates/<id>.json             optional extra ID-system payloads ({"pattern":{..}} etc.), besides the ones
//                                   taken from the SKUs' templates
// sku.json: name, longName, vendor, type (SDK feature type = template section: lipstick, lip_liner, blush,
// skin_toner, eye_shadow, eye_liner, eye_lashes, eyebrows ...), subType, featureType (default type), formatVersion
// (default 4.0), startDate/endDate (ms, 0 = none), productId (default the guid), thumbnail (in images/), brandId,
// secretId, countries, items [{guid, name, description, thumbnail (in images/), shadeId, shoppingUri, freeSampleUri,
// moreInfoUri, isHot, customerInfo, countries}]. look.json: name, countries, isLive, isEdit, subCategory, extraInfo,
// thumbnail (in content/), components. skuset.json: name, type, vendor, customerId, makeupVersion, formatVersion,
// isDefault, shoppingUrl, thumbnail, countries, skuItems [{skuGuid, itemGuid}], supportedPatterns. A missing country
// list means everywhere; unknown keys (such as "_comment") are ignored.
// A thing's last-modified time is the newest modification time of any file or folder in its folder.
package stubs.contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

final class Catalog {

    /** One SKU, look or SKU set: its folder, its JSON file and derived values. */
    static final class Entry {
        final String guid;
        final Path dir;
        final JsonObject data;
        final List<String> countries;
        final long lastModified;

        Entry(String guid, Path dir, JsonObject data) {
            this.guid = guid;
            this.dir = dir;
            this.data = data;
            this.countries = upperStrings(data.get("countries"));
            this.lastModified = newestModification(dir);
        }

        String str(String name, String fallback) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsString();
        }

        long number(String name, long fallback) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsLong();
        }

        double decimal(String name, double fallback) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
        }

        boolean flag(String name, boolean fallback) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsBoolean();
        }

        JsonArray array(String name) {
            JsonElement e = data.get(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        /** SKU type as the SDK names it (SkuBeautyMode.FeatureType: lipstick, eye_shadow, skin_toner ...). */
        String type() { return str("type", "").trim(); }

        String featureType() { return str("featureType", type()).trim(); }

        /** No country list means available everywhere; an empty request country means no filter. */
        boolean availableIn(String country) {
            return country == null || country.isEmpty() || countries.isEmpty() || countries.contains(country.toUpperCase(Locale.ROOT));
        }
    }

    final Path root;
    final JsonObject server;
    final Map<String, Entry> skus;
    final Map<String, Entry> looks;
    final Map<String, Entry> skuSets;

    private Catalog(Path root) throws IOException {
        this.root = root;
        Path serverFile = root.resolve("server.json");
        this.server = Files.isRegularFile(serverFile) ? readObject(serverFile) : new JsonObject();
        this.skus = readEntries(root.resolve("skus"), "sku.json");
        this.looks = readEntries(root.resolve("looks"), "look.json");
        this.skuSets = readEntries(root.resolve("skusets"), "skuset.json");
    }

    static Catalog load(Path root) throws IOException {
        return new Catalog(root);
    }

    /** Extra ID-system payloads from templates/<id>.json, by id. */
    Map<String, JsonObject> extraTemplates() throws IOException {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        Path dir = root.resolve("templates");
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.sorted().toList()) {
                String name = f.getFileName().toString();
                if (Files.isRegularFile(f) && name.endsWith(".json")) {
                    out.put(name.substring(0, name.length() - ".json".length()), readObject(f));
                }
            }
        }
        return out;
    }

    private static Map<String, Entry> readEntries(Path dir, String fileName) throws IOException {
        Map<String, Entry> out = new LinkedHashMap<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> children = Files.list(dir)) {
            for (Path child : children.sorted().toList()) {
                Path file = child.resolve(fileName);
                if (!Files.isRegularFile(file)) continue;
                String guid = child.getFileName().toString();
                out.put(guid, new Entry(guid, child, readObject(file)));
            }
        }
        return Collections.unmodifiableMap(out);
    }

    static JsonObject readObject(Path file) throws IOException {
        JsonElement e = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new IOException(file + " must hold a JSON object");
        return e.getAsJsonObject();
    }

    private static List<String> upperStrings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement s : e.getAsJsonArray()) out.add(s.getAsString().trim().toUpperCase(Locale.ROOT));
        }
        return Collections.unmodifiableList(out);
    }

    /** Newest modification time (ms) of the folder and everything in it. */
    static long newestModification(Path dir) {
        try (Stream<Path> all = Files.walk(dir)) {
            return all.mapToLong(p -> {
                try {
                    return Files.getLastModifiedTime(p).toMillis();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).max().orElse(0L);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
