/*
 * Stores typed key-value preferences in a per-name SQLite table, where each row keeps the value as
 * text plus a tag naming its type, behind the SharedPreferences-style PersistentPreferences
 * interface. An editor collects changes privately. Committing merges them, under the write lock,
 * into a shared in-memory overlay, then queues a CommitCallable on one background thread that
 * writes them in a single transaction. Readers look in the overlay first and fall back to the
 * database, so committed changes are visible before they reach disk. A version counter lets only
 * the most recently queued write empty the overlay once it has run.
 */
package com.pf.common.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.guava.FutureUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DatabaseSharedPreferences implements PersistentPreferences {

  /**
   * Instances are shared per name through this cache, which is built without any size or expiry
   * limits.
   */
  private static final LoadingCache<String, DatabaseSharedPreferences> CACHE = CacheBuilder.newBuilder()
      .build(new PreferencesCacheLoader());

  @Override
  public SharedPreferences.Editor edit() {
    return this.newEditor();
  }

  /**
   * Repeated calls with the same name get the cached instance, so every user of that name shares
   * one overlay and one lock. Loader failures surface as Guava's unchecked exception.
   */
  public static DatabaseSharedPreferences getInstance(String name) {
    return CACHE.getUnchecked(name);
  }

  /**
   * One thread runs every queued commit from every instance, so writes reach the database in the
   * order commitAsync queued them.
   */
  private static final Executor writeExecutor =  Executors.newSingleThreadExecutor(
      NamedThreadFactory
          .create("DatabaseSharedPreferences"));

  // Placeholder stored in pending changes for keys that were removed.
  private static final Object removedMarker = new Object();

  private final DatabaseHelper databaseHelper;

  /**
   * Fair mode keeps a steady stream of readers from starving commits. Readers take the read lock
   * to consult the overlay and the database; commitAsync and clearPending take the write lock to
   * change the overlay.
   */
  private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);
  private final Lock readLock = this.readWriteLock .readLock();
  private final Lock writeLock = this.readWriteLock.writeLock();

  /**
   * Incremented once per commit. Each CommitCallable remembers the value it was given, so
   * clearPending can tell whether a newer commit was queued after it.
   */
  @GuardedBy("writeLock")
  private long version;

  /**
   * Set by a commit that contained a clear and reset when the latest queued write finishes. While
   * it is true, readers ignore the database, because its rows are about to be deleted.
   */
  @GuardedBy("readLock, writeLock")
  private boolean cleared;

  /**
   * Overlay of committed changes that may not be written yet: key to new value, or removedMarker
   * for a removal. It accumulates every commit queued since it was last emptied.
   */
  @GuardedBy("readLock, writeLock")
  private final Map<String, Object> pendingChanges = new HashMap<>();

  /**
   * Each instance opens its own helper on a database named after the preference name.
   */
  DatabaseSharedPreferences(@NonNull String name) {
    this.databaseHelper = new DatabaseHelper(AppContext.getContext(), Checks.validate(name));
  }

  /**
   * When cleared, database rows are ignored and the result is the overlay minus removals.
   * Otherwise the database rows are copied and the overlay is applied on top: database {a=1, b=2}
   * with overlay {b=removed, c=3} gives {a=1, c=3}. The result is a fresh HashMap.
   */
  @Override
  @NonNull
  @WorkerThread
  public final Map<String, ?> getAll() {
    ThreadChecks.checkWorkerThread();
    this.readLock.lock();
    try {
      if (this.cleared) {
        Map<String, Object> overlay = new HashMap<>(this.pendingChanges);
        // Object's equals is identity, so only marker entries are dropped.
        overlay.values().removeAll(Collections.singleton(removedMarker));
        return overlay;
      }
      Map<String, Object> combined = new HashMap<>(this.databaseHelper.readAll());
      for (Map.Entry<String, Object> entry : this.pendingChanges.entrySet()) {
        String k = entry.getKey();
        Object v = entry.getValue();
        if (v == removedMarker) {
          combined.remove(k);
        } else {
          combined.put(k, v);
        }
      }
      return combined;
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * Lookup order shared by all typed getters. After a clear, only keys in the overlay exist. An
   * overlay entry wins over the database, and removedMarker means absent. Otherwise the database
   * row is read, which throws DataTypeMismatchException if the key was stored under another type.
   * An overlay value of another type fails the cast with ClassCastException instead.
   */
  @Override
  @Nullable
  @WorkerThread
  public final String getString(@NonNull String key, @Nullable String defValue) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);

    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValue;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (String) v : defValue;
      }

      return this.databaseHelper.getString(k, defValue);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * The set is either the editor's immutable copy held in the overlay or a fresh set decoded from
   * JSON by the helper.
   */
  @Override
  @Nullable
  @WorkerThread
  public final Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);

    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValues;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (Set<String>) v : defValues;
      }

      return this.databaseHelper.getStringSet(k, defValues);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * After putInt("n", 5) is committed, getInt("n", 0) returns 5 from the overlay, even before the
   * background write has run.
   */
  @Override
  @WorkerThread
  public final int getInt(@NonNull String key, int defValue) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);

    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValue;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (Integer) v : defValue;
      }

      return this.databaseHelper.getInt(k, defValue);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * An Integer in the overlay is not widened; the cast to Long throws ClassCastException.
   */
  @Override
  @WorkerThread
  public final long getLong(@NonNull String key, long defValue) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);
    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValue;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (Long) v : defValue;
      }

      return this.databaseHelper.getLong(k, defValue);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * Database values round-trip through Float.toString and Float.parseFloat, which give back the
   * same float value.
   */
  @Override
  @WorkerThread
  public final float getFloat(@NonNull String key, float defValue) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);
    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValue;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (Float) v : defValue;
      }

      return this.databaseHelper.getFloat(k, defValue);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * Stored text is "true" or "false"; Boolean.parseBoolean turns any other text into false.
   */
  @Override
  @WorkerThread
  public final boolean getBoolean(@NonNull String key, boolean defValue) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);

    this.readLock.lock();
    try {
      if (this.cleared && !this.pendingChanges.containsKey(k)) {
        return defValue;
      }

      if (this.pendingChanges.containsKey(k)) {
        Object v = this.pendingChanges.get(k);
        return v != removedMarker ? (Boolean) v : defValue;
      }

      return this.databaseHelper.getBoolean(k, defValue);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * Same precedence as the getters but without a type check. A key counts when it has any
   * non-removed overlay value, or any database row whatever its tag.
   */
  @Override
  @WorkerThread
  public final boolean contains(@NonNull String key) {
    ThreadChecks.checkWorkerThread();
    String k = Checks.validate(key);

    this.readLock.lock();
    try {
      if (this.cleared) {
        return this.pendingChanges.containsKey(k) && this.pendingChanges.get(k) != removedMarker;
      }

      if (this.pendingChanges.containsKey(k)) {
        return this.pendingChanges.get(k) != removedMarker;
      }

      return this.databaseHelper.contains(k);
    } finally {
      this.readLock.unlock();
    }
  }

  /**
   * Each call returns a separate editor with its own pending map; nothing reaches readers until
   * that editor commits or applies.
   */
  public final PersistentPreferences.PreferencesEditor newEditor() {
    return new EditorImpl();
  }

  /**
   * Change listeners are not supported; both registering and unregistering throw.
   */
  @Override
  public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  /**
   * Unchecked; thrown when a key is read under a different type from the one it was stored with,
   * with a message such as "int cannot be converted to String".
   */
  static public final class DataTypeMismatchException extends UnsupportedOperationException {

    DataTypeMismatchException(String actualType, String expectedType) {
      super(actualType + " cannot be converted to " + expectedType);
    }
  }

  /**
   * Owns the KeyValuePair table: one row per key, holding the value as text and a tag of "int",
   * "long", "boolean", "float", "String" or "Set<String>". Read methods close their cursor in
   * finally, and write methods run in their own transaction.
   */
  private static final class DatabaseHelper extends SQLiteOpenHelper {

    private static final Gson gson =  new Gson();
    /**
     * Gson uses this type to encode and decode string sets as Set<String>.
     */
    private static final Type setType = new SetStringTypeToken().getType();

    private static final String[] allColumns =
        {"KeyString",
            "ValueString",
            "ValueType"};

    private static final String[] keyColumns = {"KeyString"};
    private static final String[] valueColumns = {"ValueString",
        "ValueType"};

    /**
     * Schema version 1, and onUpgrade does nothing.
     */
    DatabaseHelper(Context context, String name) {
      super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

      // KeyString is the primary key, so each key has at most one row; insertValue's
      // replace-on-conflict relies on this.
      String SQL_CREATE_TABLE = "CREATE TABLE KeyValuePair(KeyString TEXT PRIMARY KEY NOT NULL,"
          + "ValueString TEXT NOT NULL,ValueType TEXT NOT NULL);";

      String SQL_CREATE_INDEX = "CREATE INDEX KeyStringIndex ON KeyValuePair(KeyString)";

      database.execSQL(SQL_CREATE_TABLE);
      database.execSQL(SQL_CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * Builds the whole table as typed values for getAll. Any failure other than
     * NullPointerException is logged and yields an empty map, so a failed read looks like an empty
     * store. A NullPointerException propagates to the caller.
     */
    @NonNull
    Map<String, ?> readAll() {
      SQLiteDatabase database = getReadableDatabase();
      Cursor cursor = null;

      Map<String, ?> all;
      try {
        cursor = database.query(
            "KeyValuePair",
            allColumns,
            null,
            null,
            null,
            null,
            null,
            null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          all = new HashMap<>();

          do {
            String keyString = cursor.getString(cursor.getColumnIndexOrThrow(
                "KeyString"));
            String valueString = cursor.getString(cursor.getColumnIndexOrThrow(
                "ValueString"));
            String valueType = cursor.getString(cursor.getColumnIndexOrThrow(
                "ValueType"));

            putTyped((HashMap<String, Object>) all, keyString, valueString, valueType);
          } while (cursor.moveToNext());
        } else {
          all = Collections.emptyMap();
        }
      } catch (NullPointerException e) {
        throw e;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences", "getAll", t);
        all = Collections.emptyMap();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return all;
    }

    /**
     * Turns one row's text back into its typed value by tag. For example, ("count", "42", "int")
     * puts Integer 42, and a Set<String> row is decoded from JSON. An unknown tag throws
     * AssertionError, and a bad number throws NumberFormatException. readAll's Throwable catch
     * logs either one and returns an empty map.
     */
    private static void putTyped(
        @NonNull Map<String, Object> out,
        @NonNull String key,
        @NonNull String valueString,
        @NonNull String valueType) {
      switch (valueType) {
        case "int":
          out.put(key, Integer.parseInt(valueString));
          break;

        case "long":
          out.put(key, Long.parseLong(valueString));
          break;

        case "boolean":
          out.put(key, Boolean.parseBoolean(valueString));
          break;

        case "float":
          out.put(key, Float.parseFloat(valueString));
          break;

        case "String":
          out.put(key, valueString);
          break;

        case "Set<String>":
          out.put(key, gson.fromJson(valueString, setType));
          break;

        default:
          throw new AssertionError();
      }
    }

    /**
     * Fetches the value text for one key after checking its tag. A missing row gives absent. A row
     * with another tag throws DataTypeMismatchException, which is rethrown together with
     * NullPointerException. Any other failure is logged and treated as absent, so the typed
     * getters fall back to their defaults.
     */
    private Optional<String> readValueString(@NonNull String keyString, @NonNull String expectedValueType) {
      SQLiteDatabase database = getReadableDatabase();
      Cursor cursor = null;

      Optional<String> valueString;
      try {
        cursor = database.query(
            "KeyValuePair",
            valueColumns,
            "KeyString=?",
            new String[]{keyString},
            null,
            null,
            null,
            null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          String valueType = cursor.getString(cursor.getColumnIndexOrThrow(
              "ValueType"));
          if (!expectedValueType.equals(valueType)) {
            throw new DataTypeMismatchException(valueType, expectedValueType);
          }
          valueString = Optional.of(cursor.getString(cursor.getColumnIndexOrThrow(
              "ValueString")));
        } else {
          valueString = Optional.absent();
        }
      } catch (NullPointerException | DataTypeMismatchException e) {
        throw e;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences", "getValueString key=" + keyString
            + ", type=" + expectedValueType, t);
        valueString = Optional.absent();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return valueString;
    }

    @Nullable String getString(@NonNull String keyString, @Nullable String defValue) {
      Optional<String> valueString = this.readValueString(
          keyString, "String");
      return valueString.isPresent() ? valueString.get() : defValue;
    }

    @Nullable Set<String> getStringSet(@NonNull String keyString, @Nullable Set<String> defValues) {
      Optional<String> valueString = this.readValueString(
          keyString, "Set<String>");
      // The JSON is decoded outside readValueString's catch, so decode errors reach the caller.
      return valueString.isPresent()  ? gson.fromJson(valueString.get(), setType) : defValues;
    }

    /**
     * Parsing happens outside readValueString's catch, so stored text that does not parse throws
     * NumberFormatException to the caller.
     */
    int getInt(@NonNull String keyString, int defValue) {
      Optional<String> intString = this.readValueString(keyString, "int");
      return intString.isPresent() ? Integer.parseInt(intString.get()) : defValue;
    }

    long getLong(@NonNull String keyString, long defValue) {
      Optional<String> longString = this.readValueString(keyString, "long");
      return longString.isPresent() ? Long.parseLong(longString.get()) : defValue;
    }

    float getFloat(@NonNull String keyString, float defValue) {
      Optional<String> floatString = this.readValueString(keyString, "float");
      return floatString.isPresent() ? Float.parseFloat(floatString.get()) : defValue;
    }

    boolean getBoolean(@NonNull String keyString, boolean defValue) {
      Optional<String> booleanString = this.readValueString(keyString, "boolean");
      return booleanString.isPresent() ? Boolean.parseBoolean(booleanString.get()) : defValue;
    }

    /**
     * Only checks that a row exists, whatever its tag. Query errors are logged and reported as
     * false.
     */
    boolean contains(@NonNull String keyString) {
      SQLiteDatabase database = getReadableDatabase();
      Cursor cursor = null;
      boolean contains;

      try {
        cursor = database.query(
            "KeyValuePair",
            keyColumns,
            "KeyString=?",
            new String[]{keyString},
            null,
            null,
            null,
            null);
        contains = cursor.moveToFirst() && cursor.getCount() > 0;
      } catch (NullPointerException e) {
        throw e;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences", "contains key=" + keyString, t);
        contains = false;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return contains;
    }

    /**
     * Writes the row for a key, or overwrites it: CONFLICT_REPLACE removes any existing row with
     * the same KeyString before inserting. Returns false when the insert reports -1 or throws, and
     * logs the failure. When called from CommitCallable, this transaction is nested inside the
     * commit's outer transaction.
     */
    private boolean insertValue(
        @NonNull String keyString,
        @NonNull String valueString,
        @NonNull String valueType) {
      ContentValues values = new ContentValues();
      values.put("KeyString", keyString);
      values.put("ValueString", valueString);
      values.put("ValueType", valueType);

      boolean insert;
      SQLiteDatabase database = getWritableDatabase();
      database.beginTransaction();
      try {
        long ret = database.insertWithOnConflict(
            "KeyValuePair",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE);
        database.setTransactionSuccessful();
        insert = ret != -1;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences",
            "putDataToDb key=" + keyString + ", value="
            + valueString + ", type=" + valueType, t);
        insert = false;
      } finally {
        database.endTransaction();
      }
      return insert;
    }

    /**
     * A null value removes the key instead of storing a row.
     */
    boolean putString(@NonNull String key, @Nullable String value) {
      if (value == null) {
        return this.remove(key);
      }

      return this.insertValue(key, value, "String");
    }

    /**
     * Sets are stored as Gson JSON text tagged "Set<String>".
     */
    boolean putStringSet(@NonNull String key, @Nullable Set<String> value) {
      if (value == null) {
        return this.remove(key);
      }

      return this.insertValue(key, gson.toJson(value, setType), "Set<String>");
    }

    boolean putInt(@NonNull String key, int value) {
      return this.insertValue(key, Integer.toString(value), "int");
    }

    boolean putLong(@NonNull String key, long value) {
      return this.insertValue(key, Long.toString(value), "long");
    }

    boolean putFloat(@NonNull String key, float value) {
      return this.insertValue(key, Float.toString(value), "float");
    }

    boolean putBoolean(@NonNull String key, boolean value) {
      return this.insertValue(key, Boolean.toString(value), "boolean");
    }

    /**
     * Deleting a key that has no row still succeeds, so this returns true unless the delete
     * throws.
     */
    boolean remove(@NonNull String key) {
      boolean okay;
      SQLiteDatabase database = getWritableDatabase();
      database.beginTransaction();
      try {
        database.delete(
            "KeyValuePair",
            "KeyString=?",
            new String[]{key});
        database.setTransactionSuccessful();
        okay = true;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences", "remove key=" + key, t);
        okay = false;
      } finally {
        database.endTransaction();
      }
      return okay;
    }

    /**
     * Deletes every row. CommitCallable calls it before writing the entries of a commit that
     * contained a clear.
     */
    boolean clear() {
      boolean clear;
      SQLiteDatabase database = getWritableDatabase();
      database.beginTransaction();
      try {
        database.delete("KeyValuePair", null, null);
        database.setTransactionSuccessful();
        clear = true;
      } catch (Throwable t) {
        Log.error("DatabaseSharedPreferences", "clear", t);
        clear = false;
      } finally {
        database.endTransaction();
      }
      return clear;
    }
  }

  /**
   * Collects changes in its own map, guarded by editorLock, until commitAsync moves them into the
   * shared overlay. A later put for the same key overwrites an earlier one. clearAll records a
   * clear whatever its position relative to the puts.
   */
  private final class EditorImpl implements PersistentPreferences.PreferencesEditor {

    private final Object editorLock = new Object();
    @GuardedBy("editorLock")
    private final Map<String, Object> pending = new HashMap<>();

    @GuardedBy("editorLock")
    private boolean clearAll;

    /**
     * At commit time the clear is applied before this editor's puts, whatever order the calls were
     * made in.
     */
    @Override
    public SharedPreferences.Editor clear() {
      this.markClear();
      return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(@NonNull String key, boolean value) {
      return this.set(key, value);
    }

    @Override
    public SharedPreferences.Editor putFloat(@NonNull String key, float value) {
      return this.set(key, value);
    }

    @Override
    public SharedPreferences.Editor putInt(@NonNull String key, int value) {
      return this.set(key, value);
    }

    @Override
    public SharedPreferences.Editor putLong(@NonNull String key, long value) {
      return this.set(key, value);
    }

    @Override
    public SharedPreferences.Editor putString(@NonNull String key, @Nullable String value) {
      return this.set(key, value);
    }

    /**
     * The raw Set argument resolves to the Set<String> overload of set.
     */
    @Override
    public SharedPreferences.Editor putStringSet(@NonNull String key, @Nullable Set values) {
      return this.set(key, values);
    }

    @Override
    public SharedPreferences.Editor remove(@NonNull String key) {
      return removeKey(key);
    }

    /**
     * A null value is recorded as a removal, so putString(key, null) deletes the key.
     */
    public PreferencesEditor set(@NonNull String key, @Nullable String newValue) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValue != null ? newValue : DatabaseSharedPreferences.removedMarker);
      }
      return this;
    }

    /**
     * Copying into an ImmutableSet keeps later changes to the caller's set out of the overlay.
     * Guava's copy rejects null elements with NullPointerException.
     */
    public PreferencesEditor set(@NonNull String key, @Nullable Set<String> newValues) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValues != null
            ? ImmutableSet.copyOf(newValues) : DatabaseSharedPreferences.removedMarker);
      }
      return this;
    }

    /**
     * The value is boxed to Integer; writeEntry later uses the boxed type to pick the database
     * tag.
     */
    public PreferencesEditor set(@NonNull String key, int newValue) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValue);
      }
      return this;
    }

    public PreferencesEditor set(@NonNull String key, long newValue) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValue);
      }
      return this;
    }

    public PreferencesEditor set(@NonNull String key, float newValue) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValue);
      }
      return this;
    }

    public PreferencesEditor set(@NonNull String key, boolean newValue) {
      String k = Checks.validate(key);

      synchronized (this.editorLock) {
        this.pending.put(k, newValue);
      }
      return this;
    }

    public PreferencesEditor removeKey(@NonNull String key) {
      String k = Checks.validate(key);
      synchronized (this.editorLock) {
        this.pending.put(k, DatabaseSharedPreferences.removedMarker);
      }
      return this;
    }

    /**
     * Only sets the flag; commitAsync is what empties the overlay and marks the instance cleared.
     */
    public PreferencesEditor markClear() {
      synchronized (this.editorLock) {
        this.clearAll = true;
        return this;
      }
    }

    /**
     * Blocks the calling worker thread until this commit's database write finishes, then returns
     * its success. The overlay is already updated before the wait begins.
     */
    @Override
    @WorkerThread
    public boolean commit() {
      ThreadChecks.checkWorkerThread();
      return FutureUtils.getResult(this.commitAsync()).booleanValue();
    }

    /**
     * Queues the write and returns at once; readers already see the changes through the overlay.
     */
    @Override
    public void apply() {
      this.commitAsync();
    }

    /**
     * Locks are taken as writeLock then editorLock. If a clear is pending, the overlay is emptied
     * and marked cleared first, so this editor's own puts survive. Then the editor's changes are
     * merged, its map is reset and the version is bumped. For example, overlay {a=1} plus an
     * editor holding a clear and {b=2} leaves overlay {b=2} with cleared set, and the queued write
     * later deletes a from disk.
     */
    private ListenableFuture<Boolean> commitAsync() {
      boolean containsClearAll;
      ImmutableMap<String, Object> changesSnapshot;
      long previousVersion;
      DatabaseSharedPreferences.this.writeLock.lock();

      try {
        synchronized (this.editorLock) {
          containsClearAll = this.clearAll;
          if (this.clearAll) {
            DatabaseSharedPreferences.this.pendingChanges.clear();
            DatabaseSharedPreferences.this.cleared = true;
            this.clearAll = false;
          }

          // An immutable snapshot for the callable, which runs after this editor's map has been
          // cleared and possibly reused.
          changesSnapshot = ImmutableMap.copyOf(this.pending);
          DatabaseSharedPreferences.this.pendingChanges.putAll(changesSnapshot);
          this.pending.clear();
          // The version increments even for a commit with no changes.
          DatabaseSharedPreferences.this.version++;
          previousVersion = DatabaseSharedPreferences.this.version;
        }
      } finally {
        DatabaseSharedPreferences.this.writeLock.unlock();
      }

      // The ListenableFutureTask is both the runnable handed to the executor and the future
      // returned to commit.
      ListenableFutureTask<Boolean> commit = ListenableFutureTask.create(
          new CommitCallable(containsClearAll, changesSnapshot, previousVersion));
      DatabaseSharedPreferences.writeExecutor.execute(commit);

      return commit;
    }
  }

  /**
   * Writes one commit's snapshot on the write thread, then empties the overlay if no newer commit
   * has been queued.
   */
  private final class CommitCallable implements Callable<Boolean> {

    private final boolean clearFirst;
    private final Map<String, Object> changes;
    /**
     * The instance version as it stood when this commit was queued.
     */
    private final long version;

    @Override
    public Boolean call() {
      return this.commitChanges();
    }

    CommitCallable(boolean clearFirst, Map<String, Object> changes, long version) {
      this.clearFirst = clearFirst;
      this.changes = changes;
      this.version = version;
    }

    /**
     * One outer transaction wraps the clear and every entry write; the helper's methods open
     * nested transactions inside it. The outer transaction is marked successful only when every
     * step returned true, so a failed step leaves the database as it was before this commit. A
     * thrown error is logged and reported as false.
     */
    public Boolean commitChanges() {
      SQLiteDatabase database = DatabaseSharedPreferences.this.databaseHelper.getWritableDatabase();
      database.beginTransaction();

      try {
        boolean success = this.writeChanges();
        if (success) {
          database.setTransactionSuccessful();
        }
        return success;
      } catch (Throwable e) {
        Log.error("DatabaseSharedPreferences", "CommitCallable#call()", e);
        return false;
      } finally {
        database.endTransaction();
        // clearPending runs whether the write succeeded or not.
        this.clearPending();
      }
    }

    /**
     * Stops at the first failing step. Entries are written in the snapshot's iteration order.
     */
    private boolean writeChanges() {
      if (this.clearFirst) {
        if (!DatabaseSharedPreferences.this.databaseHelper.clear()) {
          return false;
        }
      }

      for (Map.Entry<String, Object> entry : this.changes.entrySet()) {
        if (!this.writeEntry(DatabaseSharedPreferences.this.databaseHelper, entry)) {
          return false;
        }
      }
      return true;
    }

    /**
     * The database tag comes from the runtime type of the value: Integer 5 goes through putInt and
     * becomes the row ("5", "int"). The editor stores only these six types or the marker, so the
     * AssertionError branch covers anything else.
     */
    private boolean writeEntry(DatabaseHelper database, Map.Entry<String, ?> entry) {
      String k = entry.getKey();
      Object v = entry.getValue();
      if (v == DatabaseSharedPreferences.removedMarker) {
        return database.remove(k);
      }

      if (v instanceof String) {
        return database.putString(k, (String) v);
      } else if (v instanceof Set) {
        return database.putStringSet(k, (Set<String>) v);
      } else if (v instanceof Integer) {
        return database.putInt(k, (Integer) v);
      } else if (v instanceof Long) {
        return database.putLong(k, (Long) v);
      } else if (v instanceof Float) {
        return database.putFloat(k, (Float) v);
      } else if (v instanceof Boolean) {
        return database.putBoolean(k, (Boolean) v);
      } else {
        throw new AssertionError();
      }
    }

    /**
     * Example: commits A and B get versions 1 and 2. When A's write finishes, the instance version
     * is 2, so the overlay, which also holds B's changes, stays. When B finishes, the versions
     * match, and the single write thread has already run A. The overlay is then emptied and
     * cleared is reset, so reads go to the database. If that last write failed, its changes are no
     * longer visible to readers.
     */
    private void clearPending() {
      DatabaseSharedPreferences.this.writeLock.lock();
      try {
        if (this.version == DatabaseSharedPreferences.this.version) {
          //we are the latest change, otherwise we should keep the pending item in memory
          DatabaseSharedPreferences.this.pendingChanges.clear();
          DatabaseSharedPreferences.this.cleared = false;
        }
      } finally {
        DatabaseSharedPreferences.this.writeLock.unlock();
      }
    }
  }
}
