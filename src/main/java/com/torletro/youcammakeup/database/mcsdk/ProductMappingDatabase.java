/*
 * Keeps product mapping rows in a single-table SQLite database, each row linking a type, sku guid,
 * product id, sku item guid and shade id. One shared instance is created lazily through a holder
 * class. The lookup methods filter on columns; any failure is logged and turned into an absent
 * Optional or an empty list instead of being thrown. Writes run inside transactions, and the
 * table's unique constraint silently skips rows that exactly duplicate existing ones.
 */
package com.torletro.youcammakeup.database.mcsdk;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torletro.youcammakeup.database.SqlUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ProductMappingDatabase extends SQLiteOpenHelper {
    private static final String TAG = "ProductMappingDatabase";

    public static ProductMappingDatabase getInstance() {
        // The holder class is initialized the first time this is called, so the helper is built
        // once and JVM class initialization keeps that creation thread-safe.
        return InstanceHolder.INSTANCE;
    }

    private ProductMappingDatabase() {
        // The schema version is 1 and onUpgrade does nothing, so raising the version leaves the
        // existing table unchanged.
        super(AppContext.get(), "PRODUCT_MAPPING", null, 1);
    }

    private static final class InstanceHolder {
        static final ProductMappingDatabase INSTANCE = new ProductMappingDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is non-null and defaults to ''. The UNIQUE constraint covers all five
        // columns with ON CONFLICT IGNORE, so a row equal to a stored one in every column is
        // skipped while the other rows still go in.
        db.execSQL("CREATE TABLE ProductMapping("
                + "type TEXT NOT NULL DEFAULT '',"
                + "skuGuid TEXT NOT NULL DEFAULT '',"
                + "productId TEXT NOT NULL DEFAULT '',"
                + "skuItemGuid TEXT NOT NULL DEFAULT '',"
                + "shadetId TEXT NOT NULL DEFAULT '',"
                + " UNIQUE (type,skuGuid,productId,skuItemGuid,shadetId) ON CONFLICT IGNORE"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the cursor's current row by column name. getColumnIndexOrThrow throws if a column is
     * missing, and the callers catch that and log it.
     */
    private static ProductMappingRow readRow(Cursor c) {
        String type = c.getString(c.getColumnIndexOrThrow("type"));
        String skuGuid = c.getString(c.getColumnIndexOrThrow("skuGuid"));
        String productId = c.getString(c.getColumnIndexOrThrow("productId"));
        String skuItemGuid = c.getString(c.getColumnIndexOrThrow("skuItemGuid"));
        String shadetId = c.getString(c.getColumnIndexOrThrow("shadetId"));
        return new ProductMappingRow(type,
                skuGuid,
                productId,
                skuItemGuid,
                shadetId);
    }

    public Optional<ProductMappingRow> findByShadetId(String shadetId) {
        Checks.requireNonNull(shadetId, "shadetId can't be null");
        return querySingle("shadetId=?", new String[]{shadetId});
    }

    public Optional<ProductMappingRow> findBySkuAndItem(String skuGuid, String skuItemGuid) {
        Checks.requireNonNull(skuGuid, "skuGuid can't be null");
        Checks.requireNonNull(skuItemGuid, "skuItemGuid can't be null");
        return querySingle("skuGuid=? AND skuItemGuid=?", new String[]{skuGuid, skuItemGuid});
    }

    public Optional<ProductMappingRow> findByProductId(String productId) {
        Checks.requireNonNull(productId, "productId can't be null");
        return querySingle("productId=?", new String[]{productId});
    }

    public Optional<ProductMappingRow> findByProductAndShade(String productId, String shadetId) {
        Checks.requireNonNull(productId, "productId can't be null");
        Checks.requireNonNull(shadetId, "shadetId can't be null");
        return querySingle("productId=? AND shadetId=?", new String[]{productId, shadetId});
    }

    /**
     * The limit "1" returns at most one row. No ordering is given, so when several rows match, the
     * result is whichever row SQLite yields first. An absent result means either no match or a
     * logged failure.
     */
    private Optional<ProductMappingRow> querySingle(String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            try (Cursor c = db.query("ProductMapping",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null,
                    "1")) {

                // moveToFirst is false when nothing matched.
                if (!c.moveToFirst()) {
                    return Optional.absent();
                }

                return Optional.of(readRow(c));
            }
        } catch (Throwable e) {
            Log.d(TAG, "get selection=" + selection + " selectionArgs=" + Arrays.asList(selectionArgs), e);
            return Optional.absent();
        }
    }

    public List<ProductMappingRow> findByProductIds(List<String> productIds) {
        Checks.requireNonNull(productIds, "productIds can't be null");
        // The ids become escaped literals, so ["p1", "p2"] gives productId IN ('p1','p2'), and no
        // selection arguments are needed.
        String selection = "productId IN (" + SqlUtils.toSqlList(productIds) + ")";

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Grouping by productId returns one row per distinct id. When an id has several rows,
            // SQLite chooses which one comes back.
            try (Cursor c = db.query("ProductMapping",
                    null,
                    selection,
                    null,
                    "productId",
                    null,
                    null,
                    null)) {

                if (!c.moveToFirst()) {
                    return Collections.emptyList();
                }

                // The result is immutable, and so is the empty list returned on no match or
                // failure.
                ImmutableList.Builder<ProductMappingRow> builder = ImmutableList.builder();

                do {
                    builder.add(readRow(c));
                } while (c.moveToNext());

                return builder.build();
            }
        } catch (Throwable e) {
            Log.d(TAG, "get productIds=" + productIds, e);
            return Collections.emptyList();
        }
    }

    public List<ProductMappingRow> findByType(String type) {
        Checks.requireNonNull(type, "type can't be null");

        SQLiteDatabase db = this.getReadableDatabase();

        try {
            // Returns every row of the type, with no grouping or ordering.
            try (Cursor c = db.query("ProductMapping",
                    null,
                    "type=?",
                    new String[]{type},
                    null,
                    null,
                    null,
                    null)) {

                if (!c.moveToFirst()) {
                    return Collections.emptyList();
                }

                ImmutableList.Builder<ProductMappingRow> builder = ImmutableList.builder();

                do {
                    builder.add(readRow(c));
                } while (c.moveToNext());

                return builder.build();
            }
        } catch (Throwable e) {
            Log.d(TAG, "get type=" + type, e);
            return Collections.emptyList();
        }
    }

    public boolean insertAll(Collection<ProductMappingRow> rows) {
        // Returns false without opening the database when CollectionUtils reports the collection
        // as empty.
        if (CollectionUtils.isEmpty(rows)) {
            Log.d(TAG, "", new IllegalArgumentException("insert values is empty"));
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Builds one multi-row statement such as INSERT INTO ProductMapping VALUES
            // ('t','g','p','i','s'),(...). There is no column list, so each tuple must follow the
            // table's column order.
            StringBuilder sb = new StringBuilder("INSERT INTO ProductMapping VALUES ");
            for (ProductMappingRow row : rows) {
                // appendValues writes into the shared builder; its returned string is not used
                // here.
                row.appendValues(sb); sb.append(",");
            }
            // remove tail comma ','
            sb.setLength(sb.length() - 1);
            db.execSQL(sb.toString());
            // Marked successful only after execSQL succeeds. On a failure, endTransaction rolls
            // back and no row from the statement is kept.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.d(TAG, "insert idRwos failed", e);
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * A helper method to delete all rows in the ProductMapping table.
     *
     * @return True for SUCCESS, False for FAILURE
     */
    public boolean clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where clause deletes every row.
            db.delete("ProductMapping", null, null);
            db.setTransactionSuccessful();
            // The finally block still runs after this return, so endTransaction commits the
            // deletion.
            return true;
        } catch (Throwable e) {
            Log.d(TAG, "clear", e);
        } finally {
            db.endTransaction();
        }

        // Reached only when the delete threw; the transaction then rolls back.
        return false;
    }

    /**
     * Immutable row value. The constructor rejects a null in any field, which matches the table's
     * NOT NULL columns.
     */
    public static final class ProductMappingRow {
        final String type, skuGuid, productId, skuItemGuid, shadetId;

        public ProductMappingRow(String type, String skuGuid, String productId, String skuItemGuid, String shadetId) {
            this.type = Checks.requireNonNull(type, "type can't be null");
            this.skuGuid = Checks.requireNonNull(skuGuid, "skuGuid can't be null");
            this.productId = Checks.requireNonNull(productId, "productId can't be null");
            this.skuItemGuid = Checks.requireNonNull(skuItemGuid, "skuItemGuid can't be null");
            this.shadetId = Checks.requireNonNull(shadetId, "shadetId can't be null");
        }

        public String getType() {
            return type;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getProductId() {
            return productId;
        }

        public String getSkuItemGuid() {
            return skuItemGuid;
        }

        public String getShadetId() {
            return shadetId;
        }

        /**
         * Appends one parenthesized tuple in table column order, each value quoted and escaped;
         * for example ('lip','g1','p1','i1','s1'). It returns the whole builder's contents, not
         * only this tuple.
         */
        String appendValues(StringBuilder sb) {
            sb.append('(');
            DatabaseUtils.appendEscapedSQLString(sb, type);
            sb.append(',');
            DatabaseUtils.appendEscapedSQLString(sb, skuGuid);
            sb.append(',');
            DatabaseUtils.appendEscapedSQLString(sb, productId);
            sb.append(',');
            DatabaseUtils.appendEscapedSQLString(sb, skuItemGuid);
            sb.append(',');
            DatabaseUtils.appendEscapedSQLString(sb, shadetId);
            sb.append(')');
            return sb.toString();
        }

        @Override
        public String toString() {
            // Lists all five fields, which the lookup failure logs do not show on their own.
            return MoreObjects.toStringHelper(ProductMappingRow.class)
                    .add("type", type)
                    .add("skuGuid", skuGuid)
                    .add("productId", productId)
                    .add("skuItemGuid", skuItemGuid)
                    .add("shadetId", shadetId)
                    .toString();
        }
    }
}
