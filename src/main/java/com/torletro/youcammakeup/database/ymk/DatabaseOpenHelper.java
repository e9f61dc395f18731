/*
 * Opens the app's makeup data through an in-memory SQLite connection that attaches two file
 * databases: a built-in one copied from the app's assets, and a writable live one whose schema is
 * created locally. Each helper opens through getReadableDatabase or getWritableDatabase. On
 * failure these close the connection, run the subclass's recoverFromFailure once and try again.
 * Opening the union first runs UnionHelper.constructData, which opens both source helpers,
 * attaches their files, and exposes each table as a temp view of live rows followed by built-in
 * rows. Each open also appends a JSON status record, kept as text for logging.
 */
package com.torletro.youcammakeup.database.ymk;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.config.KernelConfig;
import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadFolder;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.tracing.TraceLog;
import com.renvivel.mcsdk.ApplyEffectUtility;
import com.pf.common.database.DatabaseWrapper;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.google.common.io.ByteStreams;
import com.torletro.uma.internal.SneakyThrow;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.TemplateConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Read once when the class loads; when set, a helper's first open throws as if an upgrade had
     * failed, which drives the recovery path.
     */
    private static final boolean testUpgradeFailed = TestConfigHelper.getInstance().isTestUpgradeFailed();
    /**
     * Makes both open methods fail before touching SQLite; resetDatabase clears it, so a recovery
     * that resets lets the retry get through.
     */
    boolean upgradeFailed;
    /**
     * Records separated by "===", each one a JSON object; addDbStatus appends to it and it is only
     * ever logged.
     */
    private volatile String dbStatus;
    /**
     * Set by onCreate and resetDatabase and never cleared here; UnionHelper reads the live
     * helper's value to decide whether to import downloaded templates.
     */
    boolean isNewCreate;
    /**
     * Once set, later failures are rethrown without another recovery, so each helper instance gets
     * at most one retry for its whole lifetime.
     */
    private boolean retried;
    /**
     * Starts true so that a helper whose file already existed reports success; onCreate clears it
     * until the schema transaction commits.
     */
    private boolean createSuccess;
    private boolean openSuccess;


    private DatabaseOpenHelper(Context context, String name, DatabaseErrorHandler errorHandler) {
        // version = major << 16 | minor
        super(context, name, null, packVersion(1, 20), errorHandler);
        upgradeFailed = testUpgradeFailed;
        createSuccess = true;
        Log.info("database.ymk.DatabaseOpenHelper", "TEST_UPGRADE_FAILED = " + upgradeFailed);
    }

    /**
     * Used in logs; for the two sources it matches the alias UnionHelper attaches them under.
     */
    abstract String getDbName();

    /**
     * Called once, after a failed open has been closed and before the single retry, so it must
     * leave files the retry can open.
     */
    abstract void recoverFromFailure();

    /**
     * Runs on every open, not only after creation; any throwable it raises becomes a
     * DataConstructException, which the open's retry logic catches.
     */
    abstract void constructData(SQLiteDatabase db);

    abstract void createSchema(SQLiteDatabase db);

    @Override
    public void onOpen(SQLiteDatabase db) {
        TraceLog.Trace section = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper - onOpen - " + getDatabaseName());
        Log.info("database.ymk.DatabaseOpenHelper", "Open database: " + getDbName());

        TraceLog.Trace section0;
        section0 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - onOpen - super.onOpen");
        super.onOpen(db);
        section0.close();
        try {
            TraceLog.Trace section1 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - onOpen - constructData");
            constructData(db);
            section1.close();
            // Reached only when constructData returns; after a failure openSuccess stays false and
            // the outer trace section is not closed.
            openSuccess = true;
        } catch (Throwable err) {
            Log.d("database.ymk.DatabaseOpenHelper", "", err);
            throw new DataConstructException(err);
        }
        section.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createSuccess stays false unless the schema transaction below commits, so a failed
        // creation is visible in the status record.
        isNewCreate = true;
        createSuccess = false;
        TraceLog.Trace section = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper - onCreate - " + getDatabaseName());
        TraceLog.Trace section0 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper db.beginTransaction");
        // If createSchema throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, leaving no partial schema; the exception reaches the open's retry handler.
        db.beginTransaction();
        section0.close();
        try {
            Log.info("database.ymk.DatabaseOpenHelper", "database " + getDbName() + " creating schema");
            TraceLog.Trace section1 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper createSchema");
            createSchema(db);
            section1.close();
            TraceLog.Trace section2 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper db.setTransactionSuccessful");
            db.setTransactionSuccessful();
            section2.close();
        } finally {
            Log.info("database.ymk.DatabaseOpenHelper", "end transaction");
            TraceLog.Trace section3 = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - DatabaseOpenHelper db.endTransaction");
            db.endTransaction();
            section3.close();
        }
        section.close();
        createSuccess = true;
    }

    /**
     * In the union connection a plain name resolves to the temp view of the same name; the 'Live'
     * prefix reaches the live table itself. Where the two aliases are not both attached, "T" comes
     * back unchanged.
     */
    public static String qualifyTableName(SQLiteDatabase db, String name) {
        return isBuiltInAndLiveAttached(db) ? "'Live'." + name : name;
    }

    /**
     * getAttachedDbs also lists the main database, so the two aliases are looked up by name.
     */
    private static boolean isBuiltInAndLiveAttached(SQLiteDatabase db) {
        final Collection<String> names = new ArrayList<>();
        for (Pair<String, String> dbAndFile : db.getAttachedDbs()) {
            names.add(dbAndFile.first);
        }

        return names.contains("BuiltIn") && names.contains("Live");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("database.ymk.DatabaseOpenHelper",
                "Downgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Downgrades are not migrated: the main file and its journal side files are removed.
        deleteDatabaseFile();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("database.ymk.DatabaseOpenHelper",
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        db.beginTransaction();
        Log.info("database.ymk.DatabaseOpenHelper", "updating schema begin transaction");
        try {
            // Runs each upgrade whose version lies in (oldVersion, newVersion], in the order
            // getUpgrades returns them; from 65555 to 65556, only upgrades tagged 65556 run.
            for (final DatabaseUpgradeHelper.DatabaseUpgrade upgrade : DatabaseUpgradeHelper.getUpgrades()) {
                final int versionToUpgrade = upgrade.getVersion();
                if (versionToUpgrade > oldVersion && versionToUpgrade <= newVersion) {
                    upgrade.upgrade(db);
                }
            }
            db.setTransactionSuccessful();
        } catch (final Throwable th) {
            throw new DBUpgradeException(th);
        } finally {
            Log.info("database.ymk.DatabaseOpenHelper", "updating schema end transaction");
            db.endTransaction();
        }
        Log.info("database.ymk.DatabaseOpenHelper", "Upgrading done.");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Both open methods lock this helper, so the retried flag is checked and set by one thread
        // at a time.
        synchronized (this) {
            try {
                if (upgradeFailed) {
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                // Every connection returned, including the one from the retry, goes through
                // DatabaseWrapper.wrap.
                return DatabaseWrapper.wrap(super.getReadableDatabase());
            } catch (final Throwable th) {
                // Closing first releases the failed connection before recoverFromFailure deletes
                // or replaces files.
                close();
                boolean canRetry = !retried;
                if (canRetry) {
                    retried = true;
                    Log.d("database.ymk.DatabaseOpenHelper", "getReadableDatabase 1st time error", th);
                    recoverFromFailure();
                    try {
                        return DatabaseWrapper.wrap(super.getReadableDatabase());
                    } catch (final Throwable th1) {
                        close();
                        Log.d("database.ymk.DatabaseOpenHelper", "getReadableDatabase 2nd time error", th1);
                        throw SneakyThrow.propagate(th1);
                    }
                } else {
                    Log.e("database.ymk.DatabaseOpenHelper", "Database " + getDbName() + " still failed to open or create even have a retry.", th);
                    // With the single retry already spent, the original throwable is rethrown
                    // unchanged.
                    throw th;
                }
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            try {
                if (upgradeFailed) {
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                return DatabaseWrapper.wrap(super.getWritableDatabase());
            } catch (final Throwable th) {
                // Same one-retry recovery as getReadableDatabase and the same retried flag, so a
                // retry used by a read open is gone for a later write open.
                close();
                boolean canRetry = !retried;
                if (canRetry) {
                    retried = true;
                    Log.d("database.ymk.DatabaseOpenHelper", "getWritableDatabase 1st time error", th);
                    recoverFromFailure();
                    try {
                        return DatabaseWrapper.wrap(super.getWritableDatabase());
                    } catch (final Throwable th1) {
                        close();
                        Log.d("database.ymk.DatabaseOpenHelper", "getWritableDatabase 2nd time error", th1);
                        throw SneakyThrow.propagate(th1);
                    }
                } else {
                    Log.e("database.ymk.DatabaseOpenHelper", "Database " + getDbName() + " still failed to open or create even have a retry.", th);
                    throw th;
                }
            }
        }
    }

    /**
     * The writable open runs onCreate, onUpgrade and onOpen as needed; the status record then
     * captures the flags those callbacks set.
     */
    void openAndRecord() {
        getWritableDatabase();
        addDbStatus();
    }

    /**
     * Clears the test flag, marks the next open as a new creation and removes the files so
     * SQLiteOpenHelper recreates them; the recovery paths and Holder.reset close the connection
     * before calling it.
     */
    public void resetDatabase() {
        upgradeFailed = false;
        isNewCreate = true;
        deleteDatabaseFile();
    }

    private void addDbStatus() {
        try {
            final String oldDbStatus = dbStatus;
            // An empty status yields no records; otherwise the last record seeds the new one, so
            // its fields and count carry forward.
            final String[] dbStatusList = TextUtils.isEmpty(oldDbStatus) ? new String[0] : oldDbStatus.split("===");
            // Always use the last one to keep the latest status
            final JSONObject dbStatusJson = dbStatusList.length > 0 ? new JSONObject(dbStatusList[dbStatusList.length - 1]) : new JSONObject();

            int count = 0;
            // With no previous record, count starts at 0 and is stored as "1"; a last record with
            // count "2" yields "3", always as text.
            if (!TextUtils.isEmpty(dbStatusJson.optString("count")))
                count = Integer.parseInt(dbStatusJson.optString("count"));
            count = count + 1;
            dbStatusJson.put("count", count + "");
            dbStatusJson.put("isNewCreate", isNewCreate + "");
            dbStatusJson.put("isCreateSuccess", createSuccess + "");
            dbStatusJson.put("isOpenSuccess", openSuccess + "");

            // The new record is appended after "===". dbStatus is assigned last, so a parse or
            // JSON error is only logged and leaves the old status in place.
            final String newDbStatus = TextUtils.isEmpty(oldDbStatus) ? dbStatusJson.toString() : oldDbStatus + "===" + dbStatusJson;
            dbStatus = newDbStatus;
        } catch (final Throwable th) {
            Log.d("database.ymk.DatabaseOpenHelper", "addDBStatus()", th);
        }
    }

    private void logDbStatus() {
        Log.verbose("database.ymk.DatabaseOpenHelper", getDbName() + " Database status: " + dbStatus);
    }

    /**
     * Builds "name count(*): n" entries joined by ", " for every table; any error, including a
     * failed open, is only logged.
     */
    private void logTableStatus2() {
        try {
            String tableStatus = "";
            final SQLiteDatabase database = getReadableDatabase();
            for (final String tableName : SqlUtils.getTableNames(database)) {
                String tableStr = tableName + " count(*): " + SqlUtils.getRowCount(database, tableName);
                tableStatus = tableStatus + (TextUtils.isEmpty(tableStatus) ? "" : ", ") + tableStr;
            }
            Log.verbose("database.ymk.DatabaseOpenHelper", getDbName() + " Table status: " + tableStatus);
        } catch (final Throwable th) {
            Log.d("database.ymk.DatabaseOpenHelper", "logTableStatus()", th);
        }
    }

    public void logStatus() {
        logDbStatus();
        logTableStatus2();
    }

    protected File getDatabaseFile() {
        return AppContext.get().getDatabasePath(getDatabaseName());
    }

    /**
     * Shared by onDowngrade and resetDatabase; removal covers the side files too, through
     * deleteDatabaseFiles.
     */
    private void deleteDatabaseFile() {
        final File databasePath = getDatabaseFile();
        Log.info("database.ymk.DatabaseOpenHelper", "Delete " + getDbName() + " database file!");
        deleteDatabaseFiles(databasePath);
    }

    /**
     * On corruption of the live file, removes it with its side files and calls
     * ApplyEffectUtility.reset.
     */
    private static final class LiveErrorHandler extends ErrorHandlerBase {
        LiveErrorHandler() {
        }

        @Override
        void onCorrupt(final SQLiteDatabase db) {
            deleteDatabaseFiles(AppContext.get().getDatabasePath("youcammakeup-live.sqlite"));
            ApplyEffectUtility.reset();
        }
    }

    /**
     * Stores version 0 and copies the asset file again, so the next open finds a fresh built-in
     * copy.
     */
    private static final class BuiltInErrorHandler extends ErrorHandlerBase {
        BuiltInErrorHandler() {
        }

        @Override
        void onCorrupt(final SQLiteDatabase db) {
            KernelConfig.setBuiltInDatabaseVersion(0);
            BuiltInHelper.importBuiltInDatabaseFile();
        }
    }

    private abstract static class ErrorHandlerBase implements DatabaseErrorHandler {
        private final DatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();

        @Override // android.database.DatabaseErrorHandler
        public final void onCorruption(final SQLiteDatabase db) {
            // The default handler always runs first, then the subclass cleanup; onCorruption is
            // final, so no subclass can change that order.
            defaultHandler.onCorruption(db);
            onCorrupt(db);
        }

        abstract void onCorrupt(SQLiteDatabase sQLiteDatabase);
    }

    /**
     * Wraps the file copied from assets; its createSchema and constructData are empty because the
     * schema and rows arrive with the copy.
     */
    private static final class BuiltInHelper extends DatabaseOpenHelper {
        BuiltInHelper(final Context context) {
            super(context, "youcammakeup.sqlite", new BuiltInErrorHandler());
        }

        @Override
        String getDbName() {
            return "BuiltIn";
        }

        @Override
        void openAndRecord() {
            // Copies the asset when the file is missing, the stored version differs, or templates
            // have an update; an existing current file is copied again only when TemplateUtils
            // asks for a built-in reset. The open and status record follow in every case.
            if (getDatabaseFile().exists() && !needsReimport()) {
                if (TemplateUtils.needsBuiltInReset()) {
                    resetDatabase();
                    importBuiltInDatabaseFile();
                }
            } else {
                importBuiltInDatabaseFile();
            }
            super.openAndRecord();
        }

        @Override
        public void resetDatabase() {
            super.resetDatabase();
            // Sets the stored version to 0 together with deleting the files;
            // importBuiltInDatabaseFile writes the asset's version back after a successful copy.
            KernelConfig.setBuiltInDatabaseVersion(0);
        }

        @Override
        void recoverFromFailure() {
            // Recovery deletes the file and copies the asset again before the single retry.
            resetDatabase();
            importBuiltInDatabaseFile();
        }

        static void importBuiltInDatabaseFile() {
            final File target = AppContext.get().getDatabasePath("youcammakeup.sqlite");
            // Old files and journals are removed first so no stale journal meets the fresh copy;
            // mkdirs covers a first run with no database directory.
            DatabaseOpenHelper.deleteDatabaseFiles(target);
            target.getParentFile().mkdirs();
            Log.info("database.ymk.DatabaseOpenHelper", "importBuiltinDatabaseFile Target: " + target.getPath());
            InputStream   is = null;
            FileOutputStream os = null;
            try {
                is = AppContext.get().getAssets().open("makeup/youcammakeup.sqlite");
                os = new FileOutputStream(target);
                ByteStreams.copy(is, os);

                // The version is stored only after the copy finishes; an exception earlier
                // propagates unchecked and leaves the stored version as it was.
                KernelConfig.setBuiltInDatabaseVersion(TemplateConsts.parseVersion("1190000"));
            } catch (final Throwable th) {
                throw SneakyThrow.propagate(th);
            } finally {
                IO.closeQuietly(is, os);
            }
            Log.info("database.ymk.DatabaseOpenHelper", "copy default database successfully!");
        }

        @Override
        public void onOpen(final SQLiteDatabase db) {
            super.onOpen(db);
            // Checked after super.onOpen; a failed integrity check throws, which the open's catch
            // turns into recoverFromFailure and one retry.
            boolean isDatabaseIntegrityOk = db.isDatabaseIntegrityOk();
            if (!isDatabaseIntegrityOk) {
                throw new DatabaseOpenHelper.DBNotIntegrityException();
            }
        }

        @Override
        void createSchema(final SQLiteDatabase db) {
        }

        @Override
        void constructData(final SQLiteDatabase db) {
        }
    }

    /**
     * Holds the writable file, with tables created from Contract.DatabaseTable when the file is
     * new.
     */
    private static final class LiveHelper extends DatabaseOpenHelper {
        LiveHelper(final Context context) {
            super(context, "youcammakeup-live.sqlite", new LiveErrorHandler());
        }

        @Override
        String getDbName() {
            return "Live";
        }

        @Override
        void recoverFromFailure() {
            // Recovery only deletes the files; the retry then recreates the schema through
            // onCreate.
            resetDatabase();
        }

        @Override
        public void onOpen(final SQLiteDatabase db) {
            super.onOpen(db);
            boolean isDatabaseIntegrityOk = db.isDatabaseIntegrityOk();
            if (!isDatabaseIntegrityOk) {
                throw new DatabaseOpenHelper.DBNotIntegrityException();
            }
        }

        @Override
        void createSchema(final SQLiteDatabase db) {
            // Each table's CREATE statement runs before its index statements, all inside
            // onCreate's transaction.
            for (final Contract.DatabaseTable dbTable : Contract.DatabaseTable.values()) {
                db.execSQL(dbTable.createTableCommand);
                for (final String sqlIndex : dbTable.createIndexCommand) {
                    db.execSQL(sqlIndex);
                }
            }
        }

        @Override
        void constructData(final SQLiteDatabase db) {
        }
    }

    /**
     * Adapts initTemplates to the Runnable that SqlUtils.runInTransaction takes.
     */
    private static final class UnionOpenRunnable implements Runnable {
        final SQLiteDatabase database;
        final UnionHelper union;

        UnionOpenRunnable(final UnionHelper union2, final SQLiteDatabase db) {
            union = union2;
            database = db;
        }

        @Override
        public void run() {
            union.initTemplates(database);
        }
    }

    /**
     * Has no file of its own: a null name gives SQLiteOpenHelper an in-memory connection, so
     * onCreate and onOpen run on each open and the attached files hold the data.
     */
    public static class UnionHelper extends DatabaseOpenHelper {
        public static final UnionHelper INSTANCE;

        static {
            // INSTANCE is built when the class first loads, so AppContext.get must already return
            // a context by then.
            TraceLog.Trace construct = TraceLog.getTrace("database.ymk.DatabaseOpenHelper", " - construct Union INSTANCE");
            INSTANCE = new UnionHelper(AppContext.get());
            construct.close();
        }

        final BuiltInHelper builtInHelper;
        final LiveHelper liveHelper;

        UnionHelper(final Context context) {
            super(context, null, null);
            builtInHelper = new BuiltInHelper(context);
            liveHelper = new LiveHelper(context);
            // Cleared here even when the test flag is set, so the union's own open is not forced
            // to fail.
            upgradeFailed = false;
            isNewCreate = true;
        }

        @Override
        String getDbName() {
            return "Union";
        }

        /**
         * Nothing to repair for the in-memory union; the retry rebuilds it from the source files.
         */
        @Override
        void recoverFromFailure() {
        }

        @Override
        void createSchema(final SQLiteDatabase db) {
        }

        void openSourceDatabases() {
            builtInHelper.openAndRecord();
            liveHelper.openAndRecord();
        }

        @Override
        void constructData(final SQLiteDatabase db) {
            // Order matters: the source helpers open, and import or create their files, before
            // ATTACH, so each alias points at a file with its full schema; the views then need
            // both aliases attached.
            openSourceDatabases();
            attachDatabase(db, "youcammakeup.sqlite", "BuiltIn");
            attachDatabase(db, "youcammakeup-live.sqlite", "Live");
            // One temp view per contract table, named exactly like the table.
            for (final Contract.DatabaseTable dt : Contract.DatabaseTable.values()) {
                createUnionView(db, dt.tableName);
            }
            // Template preparation runs in a single transaction on the union connection.
            SqlUtils.runInTransaction(db, new UnionOpenRunnable(this, db));
        }

        void initTemplates(final SQLiteDatabase db) {
            TemplateUtils.prepareTemplates(db);
            // Existing templates are refreshed when a built-in reset or a template update is
            // pending.
            if (TemplateUtils.needsBuiltInReset() || TemplateUtils.hasTemplateUpdate()) {
                TemplateUtils.refreshTemplates(db);
            }

            // Templates under the download folder's makeup directory are imported only when the
            // live file was created or reset.
            if (liveHelper.isNewCreate) {
                TemplateUtils.importTemplates(db, DownloadFolder.getPath() + "/makeup");
            }
        }
        @Override
        public void close() {
            // Closes both source helpers before the union connection.
            builtInHelper.close();
            liveHelper.close();
            super.close();
        }

        @Override
        public void resetDatabase() {
            // Only the live file is deleted; the built-in copy is handled by its own version
            // checks, and callers close first, as Holder.reset does.
            liveHelper.resetDatabase();
        }

        @Override
        public void logStatus() {
            builtInHelper.logStatus();
            liveHelper.logStatus();
            super.logStatus();
        }

        public DatabaseOpenHelper getLiveHelper() {
            return liveHelper;
        }

        private static void attachDatabase(final SQLiteDatabase db, final String dbFileName, final String dbName) {
            // For "Live" this runs ATTACH DATABASE '<database dir>/youcammakeup-live.sqlite' AS
            // 'Live', with the path placed between single quotes.
            db.execSQL("ATTACH DATABASE '" + AppContext.get().getDatabasePath(dbFileName) + "' AS '" + dbName + "'");
        }

        private static void createUnionView(final SQLiteDatabase db, final String tableName) {
            // For table T the statement is CREATE TEMP VIEW 'T' AS SELECT * FROM 'Live'.'T' UNION
            // ALL SELECT * FROM 'BuiltIn'.'T'; live rows come first, duplicates stay, and both
            // tables need matching columns.
            final StringBuilder strBldr = new StringBuilder("CREATE TEMP VIEW '").append(tableName).append("' AS ");
            strBldr.append(buildSelect("Live", tableName)).append(" UNION ALL ");
            strBldr.append(buildSelect("BuiltIn", tableName));
            db.execSQL(strBldr.toString());
        }

        private static String buildSelect(final String dbName, final String tableName) {
            return "SELECT * FROM" + " '" + dbName + "'.'" + tableName + "'";
        }
    }

    /**
     * The make-up database the SDK uses: the union of the built-in and live databases.
     */
    public static final class Holder {
        public static final Holder INSTANCE = new Holder();

        private Holder() {
        }

        public SQLiteDatabase getReadableDatabase() {
            // Goes through UnionHelper's one-retry open, so a first call also builds the in-memory
            // union and opens both source files.
            return UnionHelper.INSTANCE.getReadableDatabase();
        }

        public SQLiteDatabase getWritableDatabase() {
            return UnionHelper.INSTANCE.getWritableDatabase();
        }

        /**
         * Closes the union (and the two databases it attaches) before the live file is deleted,
         * so the next open rebuilds everything from a fresh live database.
         */
        public void reset() {
            UnionHelper.INSTANCE.close();
            UnionHelper.INSTANCE.resetDatabase();
        }
    }

    /**
     * Runs one query and returns its rows as text, one line per row with the values separated by
     * " | ", after a first line with the column names.
     */
    public static String runQuery(SQLiteDatabase db, String sql) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            // With columns a and b and one row (1, blob), the result is "a | b" then "1 | <blob>";
            // a query with no rows returns only the header line.
            final StringBuilder sb = new StringBuilder(TextUtils.join(" | ", c.getColumnNames()));
            while (c.moveToNext()) {
                sb.append('\n');
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (i > 0) {
                        sb.append(" | ");
                    }
                    sb.append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
                }
            }
            return sb.toString();
        } finally {
            // The cursor is closed whether the query or the reading succeeds or throws.
            IO.closeQuietly(c);
        }
    }

    /**
     * All three exceptions extend SQLiteException, so they are unchecked and reach the retry
     * handler in the open methods.
     */
    private static class DBNotIntegrityException extends SQLiteException {
        DBNotIntegrityException() {
            super("Database isn't integrity!");
        }
    }

    private static class DBUpgradeException extends SQLiteException {
        DBUpgradeException(Throwable throwable) {
            super("Database table upgrade failed!", throwable);
        }
    }

    private static class DataConstructException extends SQLiteException {
        DataConstructException(Throwable throwable) {
            super("Database data construct failed!", throwable);
        }
    }

    private static boolean deleteDatabaseFiles(File file) {
        // Returns true when any file was deleted; a missing side file just counts as not deleted.
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        boolean deleted = false;

        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();

        if (dir != null) {
            // Also removes each file in the same directory whose name starts with the database
            // name plus "-mj"; a null listing, as for an unreadable directory, is skipped.
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new DatabaseFileFilter(prefix));

            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }

        return deleted;
    }

    static int packVersion(int major, int minor) {
        // minor is masked to 16 bits, so packVersion(2, 3) = 131072 | 3 = 131075, while a minor of
        // 65536 adds nothing.
        return major << 16 | minor & 0xFFFF;
    }

    /**
     * Any difference between the stored version and the parsed constant counts as outdated,
     * whichever is larger.
     */
    private static boolean isBuiltInOutdated() {
        final int databaseVersionFromBinary = TemplateConsts.parseVersion("1190000");
        final int databaseVersionFromSharedPref = KernelConfig.getBuiltInDatabaseVersion();
        return databaseVersionFromSharedPref != databaseVersionFromBinary;
    }

    /**
     * True when the built-in copy is outdated or TemplateUtils reports a template update;
     * BuiltInHelper then copies the asset again before opening.
     */
    private static boolean needsReimport() {
        return isBuiltInOutdated() || TemplateUtils.hasTemplateUpdate();
    }
}
