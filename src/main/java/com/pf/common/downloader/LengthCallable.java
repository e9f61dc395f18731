/*
 * Runs as a task on an executor and reports the file size as an int; every unusable answer becomes
 * 0 rather than an exception, while connection and I/O errors propagate out of call.
 */
package com.pf.common.downloader;

import com.pf.common.utility.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.Callable;

/**
 * Asks the server for the size of a file (HEAD request, Content-Length); 0 when it is unknown.
 */
final class LengthCallable implements Callable<Integer> {

    private final URI uri;
    private final int id;

    LengthCallable(URI uri, int id) {
        this.uri = uri;
        this.id = id;
    }

    @Override
    public Integer call() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int code = connection.getResponseCode();
            // Any status other than 200 is logged with the id and counted as an unknown size.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w("MultiPartTaskManager", "[#" + id + "] retrieveLength HTTP " + code + ", uri=" + uri);
                return 0;
            }
            String header = connection.getHeaderField("Content-Length");
            long length;
            try {
                length = header != null ? Long.parseLong(header.trim()) : 0;
            } catch (NumberFormatException e) {
                length = 0;
            }
            // A size of zero, a negative size, or one above Integer.MAX_VALUE (for example, a 3 GB
            // file) all yield 0, so the cast to int never overflows.
            return length > 0 && length <= Integer.MAX_VALUE ? (int) length : 0;
        } finally {
            connection.disconnect();
        }
    }
}
