package com.torletro.youcammakeup.database.ymk.effect;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.InQuery;
import com.pf.ymk.template.Contract;

import java.util.Collections;
import java.util.List;

/**
 * Reads the effects of looks (EffectInfo rows).
 */
public final class EffectInfoDao {
    private EffectInfoDao() {
    }

    /**
     * The guids of the look's effects, in their stored order.
     */
    public static List<String> getIdsByLookId(SQLiteDatabase db, String lookGuid) {
        return InQuery.distinct(db, Contract.EffectInfoTable.TABLE_NAME, Contract.EffectInfoTable.GUID,
                Contract.EffectInfoTable.LOOK_GUID, Collections.singletonList(lookGuid));
    }
}
