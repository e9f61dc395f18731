// Stand-in / replacement for the SDK maker's content server (which cannot be had here): builds the zips it
// serves (a SKU's content, image and DFP zips, a look's zip) from catalogue folders, and their MD5s.
// A zip is rebuilt only when its folder's files change (names, sizes, modification times), so the MD5 given
// in the metadata and the bytes later downloaded agree. The zips are deterministic: entries in name order,
// stored (not deflated, so each local header carries the CRC and sizes), with a fixed entry time.
package stubs.contentserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Zips {

    private static final LocalDateTime ENTRY_TIME = LocalDateTime.of(2020, 1, 1, 0, 0);

    /** One built zip: the bytes as served and their lowercase hex MD5. */
    record Built(String fingerprint, byte[] bytes, String md5) {}

    private final Map<Path, Built> cache = new ConcurrentHashMap<>();

    /** The zip of everything under dir (paths relative to dir); an empty zip when dir does not exist. */
    Built get(Path dir) throws IOException {
        Path key = dir.toAbsolutePath().normalize();
        List<Path> files = listFiles(key);
        StringBuilder fp = new StringBuilder();
        for (Path f : files) {
            fp.append(entryName(key, f)).append('|').append(Files.size(f)).append('|')
                    .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
        }
        String fingerprint = fp.toString();
        Built cached = cache.get(key);
        if (cached != null && cached.fingerprint().equals(fingerprint)) return cached;
        byte[] bytes = build(key, files);
        Built built = new Built(fingerprint, bytes, md5(bytes));
        cache.put(key, built);
        return built;
    }

    private static List<Path> listFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> all = Files.walk(dir)) {
            return all.filter(Files::isRegularFile).sorted((a, b) -> entryName(dir, a).compareTo(entryName(dir, b))).toList();
        }
    }

    private static String entryName(Path dir, Path file) {
        return dir.relativize(file).toString().replace('\\', '/');
    }

    private static byte[] build(Path dir, List<Path> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path f : files) {
                byte[] data = Files.readAllBytes(f);
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(entryName(dir, f));
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCompressedSize(data.length);
                entry.setCrc(crc.getValue());
                entry.setTimeLocal(ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
