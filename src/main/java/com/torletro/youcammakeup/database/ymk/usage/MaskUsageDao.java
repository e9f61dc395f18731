package com.torletro.youcammakeup.database.ymk.usage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.InQuery;

import java.util.Collections;
import java.util.List;

/**
 * The MaskUsage table: which items use a mask. A mask with a usage is not offered on its own.
 */
public final class MaskUsageDao {
    private static final String TABLE = "MaskUsage";
    private static final String MASK_GUID = "MaskGUID";
    private static final String USAGE_GUID = "UsageGUID";

    private MaskUsageDao() {
    }

    /**
     * The guids of the items that use the mask.
     */
    public static List<String> getUsages(SQLiteDatabase db, String maskGuid) {
        return InQuery.distinct(db, TABLE, USAGE_GUID, MASK_GUID, Collections.singletonList(maskGuid));
    }

    public static boolean insert(SQLiteDatabase db, String maskGuid, String usageGuid) {
        ContentValues values = new ContentValues();
        values.put(MASK_GUID, maskGuid);
        values.put(USAGE_GUID, usageGuid);
        return db.insert(DatabaseOpenHelper.qualifyTableName(db, TABLE), null, values) >= 0;
    }
}
