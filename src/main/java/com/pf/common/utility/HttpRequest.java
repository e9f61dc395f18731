package com.pf.common.utility;

import android.util.Pair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request to one URL with name/value parameters, sent either as a GET (parameters in the query
 * string, getUrl) or as a POST (getPostUrl with getPostData as the form body, or a multipart body
 * when files are attached). Values are URL-encoded as UTF-8.
 */
public class HttpRequest {

    private static final String CRLF = "\r\n";

    private final String baseUrl;
    private final List<Pair<String, String>> params = new ArrayList<>();
    private final List<Pair<String, File>> attachments = new ArrayList<>();

    public HttpRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Adds a parameter; a null value is left out. Names may repeat.
     */
    protected final void putParam(String name, String value) {
        if (name != null && value != null) {
            params.add(new Pair<>(name, value));
        }
    }

    /**
     * Attaches a file; the request is then sent as multipart/form-data by POST.
     */
    public final void addAttachment(String name, File file) {
        attachments.add(new Pair<>(name, file));
    }

    public final List<Pair<String, String>> getParams() {
        return Collections.unmodifiableList(params);
    }

    /**
     * The URL with the encoded parameters as query, e.g. "https://a.example/x?b=1&c=d+e".
     */
    public String getUrl() {
        if (baseUrl == null) {
            return null;
        }
        String query = getPostData();
        if (query.isEmpty()) {
            return baseUrl;
        }
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
    }

    /**
     * The URL a POST goes to, without the parameters.
     */
    public String getPostUrl() {
        return baseUrl;
    }

    /**
     * The parameters form-encoded, e.g. "b=1&c=d+e"; "" when there are none.
     */
    public String getPostData() {
        StringBuilder builder = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(param.first)).append('=').append(encode(param.second));
        }
        return builder.toString();
    }

    public String getContentType() {
        return attachments.isEmpty() ? "application/x-www-form-urlencoded" : "multipart/form-data";
    }

    public boolean hasAttachments() {
        return !attachments.isEmpty();
    }

    /**
     * Writes the parameters and the attached files as multipart/form-data parts with the given
     * boundary, closing with the end boundary.
     */
    public void writeMultipartBody(DataOutputStream out, String boundary) throws IOException {
        for (Pair<String, String> param : params) {
            out.write(("--" + boundary + CRLF).getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + param.first + "\"" + CRLF).getBytes("UTF-8"));
            out.write(("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
            out.write(param.second.getBytes("UTF-8"));
            out.write(CRLF.getBytes("UTF-8"));
        }
        for (Pair<String, File> attachment : attachments) {
            out.write(("--" + boundary + CRLF).getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + attachment.first
                    + "\"; filename=\"" + attachment.second.getName() + "\"" + CRLF).getBytes("UTF-8"));
            out.write(("Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
            com.google.common.io.Files.copy(attachment.second, out);
            out.write(CRLF.getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
        out.flush();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
