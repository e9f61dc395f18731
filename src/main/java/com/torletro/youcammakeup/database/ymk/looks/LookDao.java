/*
 * Lists the guids of downloaded looks from DownloadedItemDao. The list can be narrowed by the
 * subCategory kept in each look's stored item JSON.
 */
package com.torletro.youcammakeup.database.ymk.looks;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.google.common.collect.ImmutableList;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The downloaded looks.
 */
public final class LookDao {
    private LookDao() {
    }

    /**
     * The guids of the downloaded looks, most recently stored first; with sub-categories given,
     * only the looks of those sub-categories.
     */
    public static List<String> getGuids(SQLiteDatabase db, String[] subCategories) {
        List<String> guids = DownloadedItemDao.getGuids(db, CategoryType.LOOKS);
        // A null or empty filter returns DownloadedItemDao's list unchanged, with no metadata
        // reads.
        if (subCategories == null || subCategories.length == 0) {
            return guids;
        }
        List<String> wanted = Arrays.asList(subCategories);
        ImmutableList.Builder<String> result = ImmutableList.builder();
        for (String guid : guids) {
            // Reads the stored JSON once for each downloaded look and keeps the original order of
            // the guids. A look without an item object is left out. An absent subCategory reads as
            // "", which matches only when "" is among the wanted names.
            JSONObject item = DownloadedItemDao.getMetadataJson(db, guid).optJSONObject(DownloadedItemDao.KEY_ITEM);
            if (item != null && wanted.contains(item.optString("subCategory"))) {
                result.add(guid);
            }
        }
        return result.build();
    }
}
