package com.pf.ymk.template;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Lists of paths as stored in one text column: a JSON array. A column holding a single plain path
 * (older rows) reads as a one-element list.
 */
public final class Thumbnails {

    private Thumbnails() {
    }

    public static List<String> parse(String stored) {
        if (stored == null || stored.trim().isEmpty()) {
            return Collections.emptyList();
        }
        String s = stored.trim();
        if (s.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(s);
                List<String> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                return list;
            } catch (JSONException e) {
                // not an array after all: taken as one path
            }
        }
        return Collections.singletonList(s);
    }

    public static String format(Collection<String> paths) {
        JSONArray array = new JSONArray();
        if (paths != null) {
            for (String path : paths) {
                array.put(path == null ? "" : path);
            }
        }
        return array.toString();
    }
}
