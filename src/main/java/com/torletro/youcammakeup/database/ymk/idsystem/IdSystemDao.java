package com.torletro.youcammakeup.database.ymk.idsystem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.pf.ymk.template.IdSystemReference;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The IdSystemInfo table: for each ID-system component, the ids of the looks that reference it
 * (a JSON array in ReferencedIds).
 */
public final class IdSystemDao {
    private static final String TABLE = "IdSystemInfo";
    private static final String ID = "Id";
    private static final String REFERENCED_IDS = "ReferencedIds";

    private IdSystemDao() {
    }

    /**
     * Adds the referencing look to the component's list (once).
     */
    public static void insert(SQLiteDatabase db, IdSystemReference reference) {
        List<String> ids = getReferencedIds(db, reference.getId());
        if (!ids.contains(reference.getReferencedBy())) {
            ids.add(reference.getReferencedBy());
        }
        ContentValues values = new ContentValues();
        values.put(ID, reference.getId());
        values.put(REFERENCED_IDS, new JSONArray(ids).toString());
        db.insertWithOnConflict(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The ids of the looks that reference the component; empty when it is not stored.
     */
    public static List<String> getReferencedIds(SQLiteDatabase db, String id) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.query(TABLE, new String[]{REFERENCED_IDS}, ID + "=?", new String[]{id}, null, null, null,
                DatabaseConstants.SINGLE_ROW_LIMIT)) {
            if (c.moveToFirst() && !c.isNull(0)) {
                JSONArray array = new JSONArray(c.getString(0));
                for (int i = 0; i < array.length(); i++) {
                    ids.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            ids.clear();
        }
        return ids;
    }
}
