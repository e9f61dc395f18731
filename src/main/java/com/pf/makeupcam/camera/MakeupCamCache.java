/*
 * Holds two concurrent maps keyed by guid, one of patterns and one of mask lists. Each put ignores
 * a null guid or value, and clear empties both maps one after the other rather than in one step.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Patterns and masks the camera needs, kept by guid once loaded from the templates.
 */
public final class MakeupCamCache {

    private static final MakeupCamCache INSTANCE = new MakeupCamCache();

    private final Map<String, YMKPrimitiveData.Pattern> patterns = new ConcurrentHashMap<>();
    private final Map<String, List<YMKPrimitiveData.Mask>> masks = new ConcurrentHashMap<>();

    private MakeupCamCache() {
    }

    public static MakeupCamCache getInstance() {
        return INSTANCE;
    }

    public void putPattern(String guid, YMKPrimitiveData.Pattern pattern) {
        // ConcurrentHashMap throws on a null key or value, so such calls are dropped instead.
        if (guid != null && pattern != null) {
            patterns.put(guid, pattern);
        }
    }

    @Nullable
    public YMKPrimitiveData.Pattern getPattern(String guid) {
        // Checked first because ConcurrentHashMap.get also throws on a null key.
        return guid == null ? null : patterns.get(guid);
    }

    public void putMasks(String guid, List<YMKPrimitiveData.Mask> maskList) {
        if (guid != null && maskList != null) {
            // The list is copied and made read-only, so later changes to the caller's list do not
            // reach the cache and readers cannot change it.
            masks.put(guid, Collections.unmodifiableList(new ArrayList<>(maskList)));
        }
    }

    public List<YMKPrimitiveData.Mask> getMasks(String guid) {
        List<YMKPrimitiveData.Mask> result = guid == null ? null : masks.get(guid);
        // Never null: an unknown or null guid gives an empty list.
        return result == null ? Collections.<YMKPrimitiveData.Mask>emptyList() : result;
    }

    public void clear() {
        patterns.clear();
        masks.clear();
    }
}
