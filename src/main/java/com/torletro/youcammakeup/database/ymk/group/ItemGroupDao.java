package com.torletro.youcammakeup.database.ymk.group;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.template.ItemGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ItemGroup table: one row per (group, item), for example a look and the items it is made of.
 */
public final class ItemGroupDao {
    private static final String TABLE = "ItemGroup";
    private static final String GROUP_ID = "GroupId";
    private static final String ITEM_ID = "ItemId";

    private ItemGroupDao() {
    }

    /**
     * The group with empty and repeated item ids left out.
     */
    public static ItemGroup prepare(ItemGroup group) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : group.getItemIds()) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return new ItemGroup(group.getGroupId(), ids);
    }

    /**
     * The groups merged by group id (in the order the ids are first met), each prepared.
     */
    public static List<ItemGroup> prepareAll(List<ItemGroup> groups) {
        Map<String, List<String>> merged = new LinkedHashMap<>();
        for (ItemGroup group : groups) {
            List<String> ids = merged.get(group.getGroupId());
            if (ids == null) {
                ids = new ArrayList<>();
                merged.put(group.getGroupId(), ids);
            }
            ids.addAll(group.getItemIds());
        }
        ImmutableList.Builder<ItemGroup> result = ImmutableList.builder();
        for (Map.Entry<String, List<String>> entry : merged.entrySet()) {
            result.add(prepare(new ItemGroup(entry.getKey(), entry.getValue())));
        }
        return result.build();
    }

    /**
     * Writes one row per item; a group without items is written as one row with an empty item id,
     * so the group itself is recorded.
     */
    public static void insert(SQLiteDatabase db, ItemGroup group) {
        String table = DatabaseOpenHelper.qualifyTableName(db, TABLE);
        List<String> ids = group.getItemIds().isEmpty() ? Collections.singletonList("") : group.getItemIds();
        for (String id : ids) {
            ContentValues values = new ContentValues();
            values.put(GROUP_ID, group.getGroupId());
            values.put(ITEM_ID, id);
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static int deleteByGroupId(SQLiteDatabase db, String groupId) {
        return db.delete(DatabaseOpenHelper.qualifyTableName(db, TABLE), GROUP_ID + "=?", new String[]{groupId});
    }
}
