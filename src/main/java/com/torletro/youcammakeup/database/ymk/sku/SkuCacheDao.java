/*
 * Reads and writes SKU rows in the SkuCache table, keyed by Ext_1, each holding the SKU's JSON and
 * an IsDeleted flag. Every row read goes through querySkus, which builds a SkuMetadata per row,
 * and single-row lookups go through querySingleSku. Rows are removed outright by deleteByExtId and
 * deleteAll, or only flagged by markAsDeleted. Errors are logged and come back as null, false or
 * an empty list rather than being thrown.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.DatabaseConstants;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class SkuCacheDao {
    /**
     * The clause is built piece by piece so that placeholders and args stay in step. With no date
     * override and includingDeprecatedCodes false, the clause is "SkuStartDate<=? and
     * SkuEndDate>=? and SkuType=? and IsDeleted = 0" with args [currentDate, currentDate, type].
     * With the override on and deprecated rows included, it is just "SkuType=?" with [type].
     */
    public static Collection<SkuMetadata> getSkusByType(SQLiteDatabase db, String type, long currentDate, boolean includingDeprecatedCodes) {
        boolean overrideRange = SkuManager.isDateRangeOverridden();
        StringBuilder whereClause = new StringBuilder();
        Collection<String> args = new ArrayList<>();
        // Both date bounds are inclusive. With currentDate 100, a SKU running from 50 to 100
        // matches, but one ending at 99 does not.
        if (!overrideRange) {
            whereClause.append("SkuStartDate<=? and SkuEndDate>=?");
            args.add(String.valueOf(currentDate));
            args.add(String.valueOf(currentDate));
            whereClause.append(" and ");
        }
        String removeDeprecated = "and IsDeleted = 0";
        whereClause.append(includingDeprecatedCodes ? "SkuType=?" : "SkuType=? " + removeDeprecated);
        args.add(type);
        return querySkus(db, whereClause.toString(), args.toArray(new String[args.size()]), null);
    }

    public static SkuMetadata getByExtId(SQLiteDatabase db, String getExtId) {
        return querySingleSku(db, "Ext_1=?", new String[]{getExtId});
    }

    /**
     * This uses the same inclusive date rule as getSkusByType, dropped when the range is
     * overridden. Rows flagged IsDeleted are not filtered out here.
     */
    public static SkuMetadata getByExtIdAndDate(SQLiteDatabase db, String skuExtId, long currentDate) {
        boolean overrideRange = SkuManager.isDateRangeOverridden();
        String[] whereArgs = null;
        String whereClause = null;
        if (overrideRange) {
            whereClause = "Ext_1=?";
            whereArgs = new String[]{skuExtId};
        } else if (!overrideRange) {
            whereClause = "Ext_1=? and SkuStartDate<=? and SkuEndDate>=?";
            whereArgs = new String[]{skuExtId, String.valueOf(currentDate), String.valueOf(currentDate)};
        }
        return querySingleSku(db, whereClause, whereArgs);
    }

    public static List<SkuMetadata> getAll(SQLiteDatabase db) {
        return querySkus(db, null, null, null);
    }

    /**
     * If a row with extId exists, it is returned as stored and metadata is ignored. Otherwise
     * metadata is inserted, giving null if the insert fails; the lookup and the insert are
     * separate statements.
     */
    public static SkuMetadata getOrInsert(SQLiteDatabase db, String extId, SkuMetadata metadata) {
        SkuMetadata skuMetadata = getByExtId(db, extId);
        if (skuMetadata != null) {
            return skuMetadata;
        }
        return insert(db, metadata);
    }

    /**
     * db.insert reports failure as -1, so a negative id or a thrown error both give null. On
     * success, the caller's own object is returned, not a re-read row.
     */
    private static SkuMetadata insert(SQLiteDatabase db, SkuMetadata metadata) {
        ContentValues values = metadata.toContentValues();
        try {
            long id = db.insert(DatabaseOpenHelper.qualifyTableName(db, "SkuCache"), null, values);
            return id < 0 ? null : metadata;
        } catch(Throwable e) {
            Log.d("SkuCacheDAO", e.getMessage(), e);
        }
        return null;
    }

    /**
     * This returns true whenever the delete runs, even if no row had that Ext_1, and false only if
     * it throws.
     */
    public static boolean deleteByExtId(SQLiteDatabase db, String extId) {
        String[] whereArgs = {extId};
        try {
            db.delete(DatabaseOpenHelper.qualifyTableName(db, "SkuCache"), "Ext_1=?", whereArgs);
            return true;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", t.getMessage(), t);
            return false;
        }
    }

    public static boolean deleteAll(SQLiteDatabase db) {
        try {
            db.delete(DatabaseOpenHelper.qualifyTableName(db, "SkuCache"), null, null);
            return true;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", t.getMessage(), t);
            return false;
        }
    }

    public static List<String> getAllIds(SQLiteDatabase db) {
        return queryIds(db, (String) null, (String[]) null);
    }

    /**
     * The DISTINCT query on Ext_1 alone lists each id once. An empty table gives a new mutable
     * list, while an error gives the immutable Collections.emptyList().
     */
    private static List<String> queryIds(SQLiteDatabase db, String whereClause, String[] args) {
        Cursor c = null;
        try {
            List<String> result = new ArrayList<>();
            c = db.query(true, "SkuCache", new String[]{"Ext_1"}, whereClause, args, null, null, null, null);
            if (!SqlUtils.hasRows(c)) {
                return result;
            }
            do {
                String extId = c.getString(c.getColumnIndex("Ext_1"));
                result.add(extId);
            } while (c.moveToNext());

            return result;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", "getAllIds", t);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    public static List<String> getDeletedIds(SQLiteDatabase db) {
        Cursor c = null;
        List<String> result = new ArrayList<>();
        String getExtIdWhereClause = "IsDeleted = 1";
        try {
            c = db.query(true, "SkuCache", new String[]{"Ext_1"}, getExtIdWhereClause, null, null, null, null, null);
            if (!SqlUtils.hasRows(c)) {
                return result;
            }
            do {
                String extId = c.getString(c.getColumnIndex("Ext_1"));
                result.add(extId);
            } while (c.moveToNext());

            return result;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", "getIDsByIsDeleted", t);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    /**
     * This is a soft delete: rows stay in the table with IsDeleted 1, so getAll and getByExtId
     * still return them with isDeleted true, while getSkusByType hides them by default. The ids
     * are written into the SQL text through SqlUtils.toSqlList, not bound as arguments.
     */
    public static boolean markAsDeleted(SQLiteDatabase db, List<String> ids) {
        try {
            String tableName = DatabaseOpenHelper.qualifyTableName(db, "SkuCache");
            StringBuilder str = new StringBuilder();
            str.append("UPDATE ").append(tableName).append(" SET IsDeleted");
            str.append(" = 1");
            str.append(" WHERE Ext_1 IN (").append(SqlUtils.toSqlList(ids)).append(")");
            db.execSQL(str.toString());
            return true;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", "markAsDeleted", t);
        }
        return false;
    }

    /**
     * The last parameter fills the limit slot of SQLiteDatabase.query, since groupBy, having and
     * orderBy are all passed as null. This is how querySingleSku caps its result.
     */
    private static List<SkuMetadata> querySkus(SQLiteDatabase db, String whereClause, String[] args, String orderBy) {
        Cursor c = null;
        try {
            List<SkuMetadata> result = new ArrayList<>();
            c = db.query("SkuCache", Contract.SkuCacheTable.columns(), whereClause, args, null, null, null, orderBy);
            if (!SqlUtils.hasRows(c)) {
                return result;
            }

            int jsonStringIdx = c.getColumnIndex("JsonString");
            int isDeletedIdx = c.getColumnIndex("IsDeleted");

            result = new ArrayList<>();
            int total = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < total; ++i) {
                String jsonString = c.getString(jsonStringIdx);
                boolean isDeleted = false;
                // Only the value 1 counts as deleted; 0 or any other value reads as not deleted.
                if (c.getInt(isDeletedIdx) == 1) isDeleted = true;

                // A JSON parse error in any row jumps to the catch, so the caller gets an empty
                // list instead of the rows read so far.
                SkuMetadata metadata = new SkuMetadata(new JSONObject(jsonString), isDeleted);
                result.add(metadata);
                c.moveToNext();
            }

            return result;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", t.getMessage(), t);
        } finally {
            IO.closeQuietly(c);
        }
        return new ArrayList<>();
    }

    private static SkuMetadata querySingleSku(SQLiteDatabase db, String whereClause, String[] args) {
        List<SkuMetadata> result = querySkus(db, whereClause, args, DatabaseConstants.SINGLE_ROW_LIMIT);
        return CollectionUtils.isEmpty(result) ? null : result.get(0);
    }

    /**
     * Duplicates are dropped before counting, so [a, a, b] becomes {a, b} and two matching rows
     * are enough for true.
     */
    public static boolean containsAll(SQLiteDatabase db, Collection<String> ids) {
        Log.info("SkuCacheDAO", "[containsAll] collection size=" + ids.size());
        return containsAll(db, new HashSet<>(ids));
    }

    /**
     * The COUNT of rows whose Ext_1 is in ids is compared with the set size. For example, ids {a,
     * b, c} with rows only for a and c gives 2 against 3, so false; any error also gives false.
     */
    public static boolean containsAll(SQLiteDatabase db, Set<String> ids) {
        ImmutableList<String> extIds = FluentIterable.from(ids).toList();
        Cursor cursor = null;
        try {
            String query = "SELECT COUNT(*) FROM SkuCache"
                    + " WHERE Ext_1 IN (" + SqlUtils.toSqlList(extIds) + ")";
            cursor = db.rawQuery(query, null);
            if (!SqlUtils.hasRows(cursor)) {
                return false;
            }
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            Log.info("SkuCacheDAO", "containsAll::ids.size()=" + ids.size() + ", count=" + count);

            return ids.size() == count;
        } catch (Throwable t) {
            Log.d("SkuCacheDAO", "containsAll failed", t);
        } finally {
            IO.closeQuietly(cursor);
        }

        return false;
    }
}
