/*
 * Parses a folder's makeup_template.xml into a TemplateData of row objects, checks that it holds
 * something, and writes it to the make-up database in one transaction, deleting the old dependent
 * rows of the same palette, pattern and look guids first. Every parse goes through run(), which
 * catches any throwable into ParseResult.error, and saveProcessResult stores nothing for a result
 * with an error. A float in shared preferences records which template format version the stored
 * rows were written with; it is compared against MAKEUP_VERSION to decide on a reset or an update.
 * The readers query the database by guid, take the highest _id when several rows share a guid, and
 * turn rows into YMKPrimitiveData objects.
 */
package com.torletro.youcammakeup.template;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;

import com.google.common.base.Function;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.DatabaseOpenHelper;
import com.torletro.youcammakeup.database.ymk.look.LookCategoryInfo;
import com.torletro.youcammakeup.database.ymk.look.LookInfo;
import com.torletro.youcammakeup.database.ymk.look.LookItem;
import com.torletro.youcammakeup.database.ymk.palette.PaletteStyle;
import com.torletro.youcammakeup.database.ymk.palette.PaletteStyleInfo;
import com.torletro.youcammakeup.database.ymk.palette.PaletteTexture;
import com.torletro.youcammakeup.database.ymk.palette.PaletteTextureInfo;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.torletro.youcammakeup.database.ymk.style.StyleInfo;
import com.torletro.youcammakeup.database.ymk.tattoo.TattooMaskInfo;
import com.torletro.youcammakeup.database.ymk.translation.TranslationInfo;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.Contract;
import com.pf.ymk.template.MaskInfo;
import com.pf.ymk.template.MustacheTemplate;
import com.pf.ymk.template.PaletteInfo;
import com.pf.ymk.template.PatternInfo;
import com.pf.ymk.template.PatternMaskInfo;
import com.pf.ymk.template.PatternTemplate;
import com.pf.ymk.template.PresetEffect;
import com.pf.ymk.template.TemplateComponent;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateEntry;
import com.pf.ymk.template.TextureInfo;
import com.pf.ymk.template.ThumbnailInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entry points of the template layer: parse a makeup_template.xml (through TemplateParser), store
 * what it holds in the make-up database, and read palettes, patterns, colors, masks and looks
 * back out of it.
 */
public final class TemplateUtils {

    private static final String TAG = "TemplateUtils";

    /**
     * The template format version this SDK reads and asks the server for.
     */
    public static final float MAKEUP_VERSION = 18.0f;
    /**
     * Second name for the same constant, so both always hold the same value.
     */
    public static final float VERSION = MAKEUP_VERSION;

    /**
     * Version text stored with palettes that carry no version of their own.
     */
    public static final String DEFAULT_EXTRA = "";
    public static final String DEFAULT_VALUE = "";

    /**
     * App-private preferences file holding only KEY_TEMPLATE_VERSION; that float reads -1 until
     * prepareTemplates or refreshTemplates writes MAKEUP_VERSION.
     */
    private static final String PREFERENCES = "TemplateUtilsPreferences";
    private static final String KEY_TEMPLATE_VERSION = "TEMPLATE_VERSION";

    private TemplateUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Parse results
    // ---------------------------------------------------------------------------------------

    /**
     * Where a template file is and what source its rows are stored as. baseDir ends with a
     * separator; "assets://" paths are read from the app's assets.
     */
    public static final class TemplateSource {
        /**
         * Always "" or a path ending in "/", because the constructor runs withSeparator, so
         * baseDir + fileName can be joined directly: "/data/x" and "makeup_template.xml" give
         * "/data/x/makeup_template.xml".
         */
        public final String baseDir;
        public final String fileName;
        public final YMKPrimitiveData.SourceType sourceType;

        public TemplateSource(String baseDir, String fileName, YMKPrimitiveData.SourceType sourceType) {
            this.baseDir = withSeparator(baseDir);
            this.fileName = fileName;
            this.sourceType = sourceType;
        }
    }

    /**
     * Everything one template holds, as rows ready to be stored.
     */
    public static class TemplateData {
        /**
         * A LinkedHashSet, so each SKU guid is kept once in first-seen order; run and
         * TemplateResults accept a template whose only content is this set, although hasContent
         * does not look at it.
         */
        public final Set<String> skuGuids = new LinkedHashSet<>();
        public final List<ColorInfo> colors = new ArrayList<>();
        public final List<ColorInfo> paletteColors = new ArrayList<>();
        public final List<ColorInfo> colorInfos = new ArrayList<>();
        public final List<PaletteInfo> palettes = new ArrayList<>();
        public final List<PaletteInfo> paletteInfos = new ArrayList<>();
        public final List<PatternInfo> patterns = new ArrayList<>();
        public final List<PatternMaskInfo> patternMasks = new ArrayList<>();
        public final List<TattooMaskInfo> tattooMasks = new ArrayList<>();
        /**
         * The three binding maps are all written to the PatternPaletteInfo table by
         * saveTemplateData; a binding that sits in more than one map is inserted once per map.
         */
        public final Map<String, List<PatternPaletteInfo>> patternPaletteBindings = new LinkedHashMap<>();
        public final Map<String, List<PatternPaletteInfo>> palettePatternBindings = new LinkedHashMap<>();
        public final Map<String, List<PatternPaletteInfo>> palettePatterns = new LinkedHashMap<>();
        public final List<PaletteStyle> paletteStyles = new ArrayList<>();
        public final List<PaletteStyleInfo> styleInfos = new ArrayList<>();
        public final List<StyleInfo> styles = new ArrayList<>();
        public final List<PaletteTexture> paletteTextures = new ArrayList<>();
        public final List<PaletteTextureInfo> textureInfos = new ArrayList<>();
        public final List<TextureInfo> textures = new ArrayList<>();
        /**
         * Only the values are stored: every list is appended to the ColorInfo rows, in map
         * insertion order.
         */
        public final Map<String, List<ColorInfo>> presetColors = new LinkedHashMap<>();
        public final List<PresetEffect> presetEffects = new ArrayList<>();
        public final List<LookInfo> looks = new ArrayList<>();
        public final List<LookCategoryInfo> lookCategories = new ArrayList<>();
        public final List<TranslationInfo> translations = new ArrayList<>();
        /**
         * saveTemplateData does not write these; they reach callers only through
         * ParseResult.getDownloadComponents.
         */
        public final Map<String, DownloadComponent> downloadComponents = new LinkedHashMap<>();
        public final List<TemplateEntry> templates = new ArrayList<>();
        public final List<TemplateComponent> components = new ArrayList<>();
        public final List<ThumbnailInfo> thumbnailInfos = new ArrayList<>();

        public TemplateData() {
        }

        /**
         * Whether the template holds anything to store.
         */
        public boolean hasContent() {
            // Only these collections count: a template that holds just masks, bindings, styles,
            // palette styles or textures, look categories, translations, palette or preset colors,
            // or download components is empty here.
            return !palettes.isEmpty() || !paletteInfos.isEmpty() || !patterns.isEmpty() || !colors.isEmpty()
                    || !colorInfos.isEmpty() || !presetEffects.isEmpty() || !looks.isEmpty() || !textures.isEmpty()
                    || !templates.isEmpty() || !components.isEmpty() || !thumbnailInfos.isEmpty() || !styleInfos.isEmpty()
                    || !textureInfos.isEmpty();
        }

        /**
         * Used by release once the rows are stored; the TemplateData object stays the same one and
         * is simply empty afterwards, so a later hasContent returns false.
         */
        void clear() {
            skuGuids.clear();
            colors.clear();
            paletteColors.clear();
            colorInfos.clear();
            palettes.clear();
            paletteInfos.clear();
            patterns.clear();
            patternMasks.clear();
            tattooMasks.clear();
            patternPaletteBindings.clear();
            palettePatternBindings.clear();
            palettePatterns.clear();
            paletteStyles.clear();
            styleInfos.clear();
            styles.clear();
            paletteTextures.clear();
            textureInfos.clear();
            textures.clear();
            presetColors.clear();
            presetEffects.clear();
            looks.clear();
            lookCategories.clear();
            translations.clear();
            downloadComponents.clear();
            templates.clear();
            components.clear();
            thumbnailInfos.clear();
        }
    }

    /**
     * The outcome of parsing one template: its data, or the error that stopped the parse.
     */
    public static class ParseResult {
        /**
         * Created once per result and never replaced; the parser fills this object in place and
         * release empties it.
         */
        public final TemplateData data;
        /**
         * Public and mutable: run sets it when the parser throws or the template is empty, and
         * saveProcessResult refuses any result where it is set.
         */
        public Throwable error;

        public ParseResult() {
            this(new TemplateData());
        }

        public ParseResult(TemplateData data) {
            this.data = data;
        }

        public Throwable getError() {
            return error;
        }

        public TemplateData getTemplate() {
            return data;
        }

        public Map<String, DownloadComponent> getDownloadComponents() {
            return data.downloadComponents;
        }

        public List<TemplateEntry> getEntries() {
            return data.templates;
        }

        /**
         * The looks of the template (guid and thumbnail path).
         */
        public List<LookItem> getLooks() {
            // Builds a new list on every call from each look's guid and thumbnail, so changing the
            // returned list leaves data.looks untouched.
            List<LookItem> items = new ArrayList<>(data.looks.size());
            for (LookInfo look : data.looks) {
                items.add(new LookItem(look.getGuid(), look.getThumbnail()));
            }
            return items;
        }

        public List<LookItem> getParsedLooks() {
            return getLooks();
        }
    }

    /**
     * The parse result of a SKU's content package, kept until the SKU is stored.
     */
    public static class ProcessResult extends ParseResult {
        public ProcessResult() {
            super();
        }
    }

    /**
     * A template fetched by id from the content server, with its parse result.
     */
    public static class TemplateResult extends ProcessResult {
        public TemplateResult() {
            super();
        }
    }

    /**
     * Templates fetched by id: the patterns and palettes they hold.
     */
    public static class TemplateContent {
        public final List<Object> patterns;
        public final List<Object> palettes;

        public TemplateContent(List<?> patterns, List<?> palettes) {
            // Both lists are copied, so later changes to the caller's lists do not show here; a
            // null argument gives the shared immutable empty list, which rejects additions.
            this.patterns = patterns == null ? Collections.emptyList() : new ArrayList<Object>(patterns);
            this.palettes = palettes == null ? Collections.emptyList() : new ArrayList<Object>(palettes);
        }
    }

    /**
     * Something a template refers to that has to be downloaded separately (an ID-system
     * element, a texture): its id, the folder it goes to and the source it is stored as.
     */
    public static class DownloadComponent {
        public enum Type {
            ID_SYSTEM,
            FILE
        }

        private final String id;
        private final Type type;
        private final String path;
        private final YMKPrimitiveData.SourceType sourceType;

        /**
         * Stores the arguments as given; none of them is checked for null.
         */
        public DownloadComponent(String id, Type type, String path, YMKPrimitiveData.SourceType sourceType) {
            this.id = id;
            this.type = type;
            this.path = path;
            this.sourceType = sourceType;
        }

        public String getId() {
            return id;
        }

        public Type getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public YMKPrimitiveData.SourceType getSourceType() {
            return sourceType;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Parsing
    // ---------------------------------------------------------------------------------------

    /**
     * Parses folder/fileName. The folder is a File or a path (with or without the trailing
     * separator). A missing or malformed file gives a result whose getError() is set; nothing is
     * thrown.
     */
    public static ParseResult parse(Object folder, String fileName, YMKPrimitiveData.SourceType sourceType) {
        // A null database is passed to run, which then hands the parser the readable make-up
        // database.
        ParseResult result = new ParseResult();
        // folderPath turns a File into its absolute path and the TemplateSource constructor adds
        // the trailing separator.
        run(new TemplateSource(folderPath(folder), fileName, sourceType), result, null);
        return result;
    }

    /**
     * Same as parse, for a SKU's content folder; the result is kept for saveProcessResult.
     */
    public static ProcessResult parseTemplate(String folder, String fileName, YMKPrimitiveData.SourceType sourceType) {
        // Unlike parse, the folder must already be a String; the separator is still added by
        // TemplateSource.
        ProcessResult result = new ProcessResult();
        run(new TemplateSource(folder, fileName, sourceType), result, null);
        return result;
    }

    /**
     * The one parse path behind parse, parseTemplate, importTemplates and installSkuTemplate, so
     * every caller gets the same error handling and the same empty-content rule.
     */
    private static void run(TemplateSource source, ParseResult result, SQLiteDatabase database) {
        try {
            // The database given by importTemplates or installSkuTemplate is handed to the parser
            // so it works on that same database; without one the readable database is used.
            SQLiteDatabase db = database != null ? database : YmkDatabase.getReadableDatabase2();
            new TemplateParser(db, source, result).parse2();
        } catch (Throwable t) {
            Log.e(TAG, "parse failed: " + source.baseDir + source.fileName, t);
            result.error = t;
        }
        // Checked only when no error was recorded, so the parser's own failure is not overwritten;
        // a template holding nothing but SKU guids still passes.
        if (result.error == null && !result.data.hasContent() && result.data.skuGuids.isEmpty()) {
            result.error = new IllegalArgumentException("template has no content: " + source.baseDir + source.fileName);
        }
    }

    /**
     * A File becomes its absolute path, null becomes "" (so baseDir stays "" and the path is the
     * bare file name), and any other object is used through its toString.
     */
    private static String folderPath(Object folder) {
        if (folder instanceof File) {
            return ((File) folder).getAbsolutePath();
        }
        return folder == null ? "" : folder.toString();
    }

    /**
     * "x" becomes "x/", "x/" stays as it is, and null or "" stays "" so no lone separator is
     * produced.
     */
    private static String withSeparator(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /**
     * Deletes the patterns and palettes of the SKUs, with the patterns and palettes bound to
     * them, except the excluded ids. Always true.
     */
    public static boolean deleteSkuTemplates(SQLiteDatabase db, List<String> skuGuids, java.util.Collection<String> excludedIds) {
        // A null exclusion set is replaced by an empty one, so the callable never receives null
        // for it.
        return new DeleteSkuTemplatesCallable(db, skuGuids,
                excludedIds == null ? Collections.<String>emptySet() : excludedIds).deleteTemplates();
    }

    /**
     * Frees what a SKU's parse result holds once it is stored.
     */
    public static void release(ProcessResult result) {
        // A null result is ignored; otherwise every collection of its data is emptied.
        if (result != null) {
            result.data.clear();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Storing
    // ---------------------------------------------------------------------------------------

    /**
     * Stores a parsed look template in the make-up database, in one transaction.
     */
    public static void save(ParseResult result) {
        // Uses the writable database; a result with an error is dropped without a write.
        saveProcessResult(YmkDatabase.getWritableDatabase2(), result);
    }

    /**
     * Stores a parse result in the given database, in one transaction. A failed parse stores
     * nothing.
     */
    public static void saveProcessResult(final SQLiteDatabase db, final ParseResult result) {
        // Returns before any transaction is opened, so a null or failed result touches nothing in
        // the database.
        if (result == null || result.getError() != null) {
            return;
        }
        // insert uses insertOrThrow, so a failing row throws out of saveTemplateData inside the
        // transaction runner instead of being skipped.
        SqlUtils.runInTransaction(db, new Runnable() {
            @Override
            public void run() {
                saveTemplateData(db, result.data);
            }
        });
    }

    /**
     * Writes every row of the data. Palettes, patterns and looks replace the stored ones of the
     * same guid together with their colors, masks, bindings and effects.
     */
    static void saveTemplateData(SQLiteDatabase db, TemplateData data) {
        // palettes, paletteInfos and components go into the one PaletteInfo table, in that order.
        // deletePalette removes the old colors, bindings and styles of each guid but not its
        // PaletteInfo row, so a stored guid ends up with two rows and the readers pick the newer
        // one through their _id DESC order.
        List<PaletteInfo> palettes = new ArrayList<>(data.palettes);
        palettes.addAll(data.paletteInfos);
        palettes.addAll(data.components);
        // All deletes run in these first three loops, before any ColorInfo, mask or binding row is
        // inserted, so deleting one palette or pattern cannot remove rows this same data has just
        // written.
        for (PaletteInfo palette : palettes) {
            deletePalette(db, palette.getGuid());
            insert(db, Contract.PaletteInfoTable.TABLE_NAME, palette.toContentValues());
        }
        for (PatternInfo pattern : data.patterns) {
            // Must run before the MaskInfo delete on the next line, because it finds the colors by
            // reading ColorsGUID from those mask rows.
            deleteColorsOf(db, Contract.MaskInfoTable.TABLE_NAME, Contract.MaskInfoTable.PATTERN_GUID, pattern.getGuid());
            delete(db, Contract.MaskInfoTable.TABLE_NAME, Contract.MaskInfoTable.PATTERN_GUID, pattern.getGuid());
            delete(db, Contract.TattooMaskInfoTable.TABLE_NAME, Contract.TattooMaskInfoTable.PATTERN_GUID, pattern.getGuid());
            delete(db, Contract.PatternPaletteInfoTable.TABLE_NAME, Contract.PatternPaletteInfoTable.PATTERN_GUID, pattern.getGuid());
            // As with palettes, the old PatternInfo row of the guid is not deleted; queryPattern
            // returns the newest one.
            insert(db, Contract.PatternInfoTable.TABLE_NAME, pattern.toContentValues());
        }
        for (LookInfo look : data.looks) {
            // deleteLook removes the LookInfo row itself as well as its effects, their colors and
            // its categories, so a look really is replaced.
            deleteLook(db, look.getGuid());
            insert(db, Contract.LookInfoTable.TABLE_NAME, look.toContentValues());
        }
        // Colors from four lists and every preset color list are merged and inserted as plain
        // rows, without deleting earlier ones here; only the deletes above clear old colors.
        List<ColorInfo> colors = new ArrayList<>(data.colors);
        colors.addAll(data.paletteColors);
        colors.addAll(data.colorInfos);
        colors.addAll(data.templates);
        for (List<ColorInfo> preset : data.presetColors.values()) {
            colors.addAll(preset);
        }
        for (ColorInfo color : colors) {
            insert(db, Contract.ColorInfoTable.TABLE_NAME, color.toContentValues());
        }
        // The tables from here on are only inserted into; style, texture, palette-texture and
        // translation rows stored before are not deleted by this method.
        insertAll(db, Contract.MaskInfoTable.TABLE_NAME, data.patternMasks, PatternMaskInfo::toContentValues);
        insertAll(db, Contract.TattooMaskInfoTable.TABLE_NAME, data.tattooMasks, TattooMaskInfo::toContentValues);
        List<Map<String, List<PatternPaletteInfo>>> bindingMaps = new ArrayList<>();
        bindingMaps.add(data.patternPaletteBindings);
        bindingMaps.add(data.palettePatternBindings);
        bindingMaps.add(data.palettePatterns);
        // All three maps are walked in turn, each list in its map's insertion order, and every
        // binding becomes one PatternPaletteInfo row.
        for (Map<String, List<PatternPaletteInfo>> map : bindingMaps) {
            for (List<PatternPaletteInfo> bindings : map.values()) {
                for (PatternPaletteInfo binding : bindings) {
                    insert(db, Contract.PatternPaletteInfoTable.TABLE_NAME, binding.toContentValues());
                }
            }
        }
        insertAll(db, Contract.StyleInfoTable.TABLE_NAME, data.styles, StyleInfo::toContentValues);
        // paletteStyles and styleInfos are two lists written to the same PaletteStyleInfo table,
        // one after the other.
        insertAll(db, Contract.PaletteStyleInfoTable.TABLE_NAME, data.paletteStyles, PaletteStyle::toContentValues);
        insertAll(db, Contract.PaletteStyleInfoTable.TABLE_NAME, data.styleInfos, PaletteStyleInfo::toContentValues);
        // textures and thumbnailInfos both go into TextureInfo, and the next two lists both go
        // into PaletteTextureInfo.
        insertAll(db, Contract.TextureInfoTable.TABLE_NAME, data.textures, TextureInfo::toContentValues);
        insertAll(db, Contract.TextureInfoTable.TABLE_NAME, data.thumbnailInfos, ThumbnailInfo::toContentValues);
        insertAll(db, Contract.PaletteTextureInfoTable.TABLE_NAME, data.paletteTextures, PaletteTexture::toContentValues);
        insertAll(db, Contract.PaletteTextureInfoTable.TABLE_NAME, data.textureInfos, PaletteTextureInfo::toContentValues);
        insertAll(db, Contract.LookCategoryInfoTable.TABLE_NAME, data.lookCategories, LookCategoryInfo::toContentValues);
        // Preset effects are the EffectInfo rows a look's effects are read back from by
        // queryEffects.
        insertAll(db, Contract.EffectInfoTable.TABLE_NAME, data.presetEffects, PresetEffect::toContentValues);
        insertAll(db, Contract.TranslationInfoTable.TABLE_NAME, data.translations, TranslationInfo::toContentValues);
    }

    /**
     * Deletes a stored look: its rows, its effects with their colors and its categories. The
     * palettes and patterns it names belong to its SKUs and stay.
     */
    public static void deleteLook(SQLiteDatabase db, String lookGuid) {
        // Runs before the EffectInfo delete because it reads the effects' ColorsGUID to find their
        // colors.
        deleteColorsOf(db, Contract.EffectInfoTable.TABLE_NAME, Contract.EffectInfoTable.LOOK_GUID, lookGuid);
        delete(db, Contract.EffectInfoTable.TABLE_NAME, Contract.EffectInfoTable.LOOK_GUID, lookGuid);
        delete(db, Contract.LookCategoryInfoTable.TABLE_NAME, Contract.LookCategoryInfoTable.LOOK_GUID, lookGuid);
        delete(db, Contract.LookInfoTable.TABLE_NAME, Contract.LookInfoTable.GUID, lookGuid);
    }

    /**
     * Looks up the newest stored row of the guid only to find its ColorsGUID; with no stored
     * palette or an empty ColorsGUID no colors are deleted, but its bindings and styles still are.
     */
    private static void deletePalette(SQLiteDatabase db, String paletteGuid) {
        PaletteInfo old = queryPaletteInfo(db, paletteGuid);
        if (old != null && !TextUtils.isEmpty(old.getColorsGuid())) {
            delete(db, Contract.ColorInfoTable.TABLE_NAME, Contract.ColorInfoTable.COLORS_GUID, old.getColorsGuid());
        }
        delete(db, Contract.PatternPaletteInfoTable.TABLE_NAME, Contract.PatternPaletteInfoTable.PALETTE_GUID, paletteGuid);
        delete(db, Contract.PaletteStyleInfoTable.TABLE_NAME, Contract.PaletteStyleInfoTable.PALETTE_GUID, paletteGuid);
    }

    /**
     * Deletes the colors (ColorInfo rows) of the rows of the table whose key column has the
     * value; those rows name their colors by ColorsGUID.
     */
    private static void deleteColorsOf(SQLiteDatabase db, String table, String keyColumn, String key) {
        // The table and key column are joined into the SQL text, so they must be table constants,
        // never outside input; the key itself is bound. queryStrings has already dropped empty and
        // repeated ColorsGUIDs.
        for (String colorsGuid : queryStrings(db, "SELECT ColorsGUID FROM " + table + " WHERE " + keyColumn + "=?", new String[]{key})) {
            delete(db, Contract.ColorInfoTable.TABLE_NAME, Contract.ColorInfoTable.COLORS_GUID, colorsGuid);
        }
    }

    private static void insert(SQLiteDatabase db, String table, ContentValues values) {
        // insertOrThrow throws an SQLException when a row cannot be written instead of returning
        // -1, so one bad row aborts the whole save.
        db.insertOrThrow(DatabaseOpenHelper.qualifyTableName(db, table), null, values);
    }

    /**
     * Takes a Guava Function, whose single method lets the callers pass method references such as
     * StyleInfo::toContentValues.
     */
    private static <T> void insertAll(SQLiteDatabase db, String table, Iterable<T> items, Function<T, ContentValues> toValues) {
        for (T item : items) {
            insert(db, table, toValues.apply(item));
        }
    }

    private static void delete(SQLiteDatabase db, String table, String column, String value) {
        // Removes every row whose column equals the value, not just the first match.
        db.delete(DatabaseOpenHelper.qualifyTableName(db, table), column + "=?", new String[]{value});
    }

    // ---------------------------------------------------------------------------------------
    // Built-in and downloaded templates
    // ---------------------------------------------------------------------------------------

    private static SharedPreferences preferences() {
        // Read on every call through the application context; the file is private to the app.
        return AppContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static float recordedTemplateVersion() {
        // -1 means no version has been recorded yet; both checks below treat it as "nothing
        // stored".
        return preferences().getFloat(KEY_TEMPLATE_VERSION, -1f);
    }

    /**
     * Whether the templates stored were written by a newer SDK than this one, so the built-in
     * database must be reset.
     */
    public static boolean needsBuiltInReset() {
        // True only when a newer SDK wrote the rows: a recorded 19.0 against 18.0 gives true,
        // while 18.0 or the unrecorded -1 give false.
        return recordedTemplateVersion() > MAKEUP_VERSION;
    }

    /**
     * Whether the templates stored were written by an older SDK than this one.
     */
    public static boolean hasTemplateUpdate() {
        float recorded = recordedTemplateVersion();
        // The recorded >= 0 test keeps the unrecorded -1 from counting as an update: -1 gives
        // false, 17.0 gives true, 18.0 gives false.
        return recorded >= 0 && recorded < MAKEUP_VERSION;
    }

    /**
     * On the first open, records this SDK's template version for the stored templates.
     */
    public static void prepareTemplates(SQLiteDatabase db) {
        // Writes only when nothing was recorded, so an older recorded version stays and
        // hasTemplateUpdate keeps reporting it until refreshTemplates runs.
        if (recordedTemplateVersion() < 0) {
            preferences().edit().putFloat(KEY_TEMPLATE_VERSION, MAKEUP_VERSION).apply();
        }
        // apply() changes the in-memory preferences at once and writes the file later, so this
        // read already sees the value stored just above.
        Log.d(TAG, "prepareTemplates: template version " + recordedTemplateVersion() + ", SDK " + MAKEUP_VERSION);
    }

    /**
     * After the built-in templates were replaced: records this SDK's template version.
     */
    public static void refreshTemplates(SQLiteDatabase db) {
        // Overwrites unconditionally, so a newer recorded version is also brought down to
        // MAKEUP_VERSION and needsBuiltInReset turns false.
        preferences().edit().putFloat(KEY_TEMPLATE_VERSION, MAKEUP_VERSION).apply();
    }

    /**
     * Parses and stores every downloaded template under the folder (one sub-folder per look or
     * SKU, each with a makeup_template.xml). A template that fails is logged and skipped.
     */
    public static void importTemplates(SQLiteDatabase db, String folder) {
        // A null folder becomes new File(""); listFiles returns null for a path that is no
        // readable directory, and then nothing is imported.
        File root = new File(folder == null ? "" : folder);
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Plain files and sub-folders without a makeup_template.xml are skipped; listFiles
            // gives no guaranteed order, so templates may be stored in any order.
            if (child.isDirectory() && new File(child, "makeup_template.xml").isFile()) {
                ParseResult result = new ParseResult();
                // The caller's database goes to the parser, and the result is stored into that
                // same database.
                run(new TemplateSource(child.getAbsolutePath(), "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD), result, db);
                // Each template is saved in its own transaction, so templates stored before a
                // failing one stay stored.
                if (result.getError() == null) {
                    saveProcessResult(db, result);
                } else {
                    Log.e(TAG, "importTemplates: skipped " + child, result.getError());
                }
            }
        }
    }

    /**
     * Parses the SKU's content folder and stores its template; a parse error is thrown.
     */
    public static void installSkuTemplate(String skuGuid, SQLiteDatabase db, File folder, String guid) {
        // folder must not be null, since its absolute path is taken right away; guid is used only
        // in the error message.
        ProcessResult result = new ProcessResult();
        run(new TemplateSource(folder.getAbsolutePath(), "makeup_template.xml", YMKPrimitiveData.SourceType.SKU), result, db);
        if (result.getError() != null) {
            // Unlike importTemplates, a parse failure or an empty template is thrown, with the
            // parse error kept as the cause.
            throw new IllegalStateException("install SKU template failed, sku=" + skuGuid + ", guid=" + guid, result.getError());
        }
        // Exceptions thrown while storing, such as a failed insertOrThrow, are not caught here and
        // reach the caller.
        saveProcessResult(db, result);
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers used by the parsers
    // ---------------------------------------------------------------------------------------

    public static String newGuid() {
        // A random UUID in its usual 36-character form with hyphens.
        return UUID.randomUUID().toString();
    }

    public static String newId() {
        // The same kind of random UUID with its hyphens removed, 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getVersion() {
        // String.valueOf of the float constant, so 18.0f gives "18.0".
        return String.valueOf(MAKEUP_VERSION);
    }

    public static String escapeText(String text) {
        // Encodes characters such as &, <, > and quotes as HTML entities; null gives "" rather
        // than throwing.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * A usable id: not empty and not the "-_-" placeholder.
     */
    public static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !"-_-".equals(id);
    }

    public static boolean isTrue(String value) {
        // Compares the trimmed value: "TRUE", " 1 " and "Yes" give true, while "0", "no", "" and
        // null give false.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()) || "yes".equalsIgnoreCase(value.trim()));
    }

    /**
     * Whether the index-th flag of the list is true; false past its end or for no list.
     */
    public static boolean isShimmer(NodeList flags, int index) {
        // For a two-item list, index 0 or 1 reads that item's text and index 2 gives false without
        // reading.
        return flags != null && index < flags.getLength() && isTrue(flags.item(index).getTextContent());
    }

    /**
     * Whether the file exists ("assets://" paths are looked up in the app's assets).
     */
    public static boolean isFileAvailable(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // The asset stream is opened only to test that it exists and is closed in finally; any
        // failure to open means the file is absent.
        if (path.startsWith("assets://")) {
            InputStream is = null;
            try {
                is = AppContext.getContext().getAssets().open(path.substring("assets://".length()));
                return true;
            } catch (Throwable t) {
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable ignored) {
                        // nothing to do
                    }
                }
            }
        }
        // File.isFile is false for directories and for paths that do not exist.
        return new File(path).isFile();
    }

    /**
     * A color as six upper-case hex digits: "#ff8800" and "ff8800" give "FF8800", an AARRGGBB
     * value keeps its RGB part.
     */
    public static String normalizeColor(String color) {
        // A null color gives "", not null.
        if (color == null) {
            return "";
        }
        String c = color.trim();
        if (c.startsWith("#")) {
            c = c.substring(1);
        } else if (c.startsWith("0x") || c.startsWith("0X")) {
            c = c.substring(2);
        }
        // Only the length is checked: "#80FF8800" loses "#" and then its first two digits, giving
        // "FF8800"; other lengths are kept as they are, so "abc" gives "ABC".
        if (c.length() == 8) {
            c = c.substring(2);
        }
        return c.toUpperCase(java.util.Locale.US);
    }

    // ---------------------------------------------------------------------------------------
    // Reading
    // ---------------------------------------------------------------------------------------

    private static SQLiteDatabase readable() {
        return YmkDatabase.getReadableDatabase2();
    }

    private static Cursor query(SQLiteDatabase db, String table, String selection, String[] args, String orderBy) {
        // Selects every column, with no grouping, having or limit.
        return db.query(table, null, selection, args, null, null, orderBy);
    }

    static PaletteInfo queryPaletteInfo(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        // _id DESC makes the row inserted last win when several rows share the guid, which happens
        // after saveTemplateData re-stores a palette.
        Cursor c = query(db, Contract.PaletteInfoTable.TABLE_NAME, Contract.PaletteInfoTable.GUID + "=?", new String[]{guid}, "_id DESC");
        try {
            return c.moveToFirst() ? PaletteInfo.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    static PatternTemplate queryPattern(SQLiteDatabase db, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        // Same newest-row rule as queryPaletteInfo, for the patterns saveTemplateData re-inserts
        // without deleting the old row.
        Cursor c = query(db, Contract.PatternInfoTable.TABLE_NAME, Contract.PatternInfoTable.GUID + "=?", new String[]{guid}, "_id DESC");
        try {
            return c.moveToFirst() ? PatternTemplate.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    static List<ColorInfo> queryColors(SQLiteDatabase db, String colorsGuid) {
        List<ColorInfo> colors = new ArrayList<>();
        // An empty or null colorsGuid returns the empty list without querying.
        if (TextUtils.isEmpty(colorsGuid)) {
            return colors;
        }
        // _id ascending keeps the order in which the colors were inserted, which is the template
        // order.
        Cursor c = query(db, Contract.ColorInfoTable.TABLE_NAME, Contract.ColorInfoTable.COLORS_GUID + "=?", new String[]{colorsGuid}, "_id");
        try {
            while (c.moveToNext()) {
                colors.add(ColorInfo.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return colors;
    }

    private static List<String> queryStrings(SQLiteDatabase db, String sql, String[] args) {
        // The LinkedHashSet drops repeats but keeps first-seen order; only the first column is
        // read and null or empty values are skipped.
        Set<String> values = new LinkedHashSet<>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0) && !TextUtils.isEmpty(c.getString(0))) {
                    values.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return new ArrayList<>(values);
    }

    /**
     * The palette with the guid, or null when it is not stored.
     */
    public static YMKPrimitiveData.Palette getPalette(String paletteGuid) {
        // A null or empty guid also gives null, because queryPaletteInfo returns before querying.
        PaletteInfo info = queryPaletteInfo(readable(), paletteGuid);
        if (info == null) {
            return null;
        }
        YMKPrimitiveData.Palette palette = new YMKPrimitiveData.Palette(info.getGuid(), info.getCategory(), info.getOrder(),
                new com.pf.ymk.template.TemplateData(info.getData()), info.getDefaultEffect(), info.getRecentEffect(),
                sourceTypeOf(info.getSourceType()), info.getDiff(), info.isCustom(), info.getProductId(),
                info.getExternalLink(), info.toBeautyMode());
        // Color number and count are not constructor arguments, so they are set after the palette
        // is built.
        palette.setColorNumber(info.getColorNumber());
        palette.setColorCount(info.getColorCount());
        return palette;
    }

    /**
     * Needs an exact, case-sensitive enum name; null, "" or any unknown name gives DEFAULT rather
     * than an exception.
     */
    static YMKPrimitiveData.SourceType sourceTypeOf(String name) {
        for (YMKPrimitiveData.SourceType type : YMKPrimitiveData.SourceType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return YMKPrimitiveData.SourceType.DEFAULT;
    }

    /**
     * The colors of the palette, in template order.
     */
    public static List<YMKPrimitiveData.PaletteColor> getPaletteColors(String paletteGuid) {
        SQLiteDatabase db = readable();
        PaletteInfo info = queryPaletteInfo(db, paletteGuid);
        List<YMKPrimitiveData.PaletteColor> colors = new ArrayList<>();
        // A palette that is not stored gives an empty list; a stored palette with no ColorsGUID
        // also ends empty through queryColors.
        if (info == null) {
            return colors;
        }
        for (ColorInfo color : queryColors(db, info.getColorsGuid())) {
            colors.add(toPaletteColor(color));
        }
        return colors;
    }

    static YMKPrimitiveData.PaletteColor toPaletteColor(ColorInfo color) {
        // An intensity that is not a whole number becomes -1.
        return new YMKPrimitiveData.PaletteColor(color.getGuid(), YMKPrimitiveData.PaletteColor.parseRgb(color.getColor()),
                TemplateConsts.toIntOrDefault(color.getIntensity(), -1), color.getExtra());
    }

    /**
     * The pattern with the guid, or null when it is not stored.
     */
    public static YMKPrimitiveData.Pattern getPattern(String patternGuid) {
        PatternTemplate template = queryPattern(readable(), patternGuid);
        return template == null ? null : toPattern(template);
    }

    static YMKPrimitiveData.Pattern toPattern(PatternTemplate template) {
        PatternInfo.Extra extra = PatternInfo.Extra.fromJson(template.getExtraJson());
        // No lipstick type in the pattern's extra JSON means no LipstickInfo at all, rather than
        // one of type NONE.
        YMKPrimitiveData.LipstickInfo lipstickInfo = TextUtils.isEmpty(extra.lipstickType)
                ? null : new YMKPrimitiveData.LipstickInfo(YMKPrimitiveData.LipstickType.fromString(extra.lipstickType));
        return new YMKPrimitiveData.Pattern(template.getGuid(), TemplateConsts.toBeautyMode(template.getSectionName()),
                template.getName(), template.getThumbnail(), sourceTypeOf(template.getSourceType()), template.getSkuGuid(),
                YMKPrimitiveData.TextureSupportedMode.fromValue(template.getTextureSupportedMode()),
                new YMKPrimitiveData.EyebrowInfo(extra.eyebrowMode, extra.eyebrowMode3d), lipstickInfo,
                isTrue(extra.faceArtLayer2), template.getPosition());
    }

    public static MustacheTemplate getMustache(String patternGuid) {
        PatternTemplate template = queryPattern(readable(), patternGuid);
        // Null when the pattern is not stored; otherwise the newest stored row is wrapped.
        return template == null ? null : new MustacheTemplate(template);
    }

    /**
     * The guids of the stored patterns of the mode and source, in store order. Patterns hidden in
     * the room are left out unless fetchAll.
     */
    public static List<String> getPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType sourceType, boolean fetchAll) {
        StringBuilder sql = new StringBuilder("SELECT GUID FROM PatternInfo WHERE Category=?");
        List<String> args = new ArrayList<>();
        // The mode is matched by its section tag in the Category column.
        args.add(mode.getSectionTag());
        if (sourceType != null) {
            sql.append(" AND Source=?");
            args.add(sourceType.name());
        }
        // Hiding compares the text 'true' exactly, so NULL or any other value such as 'false'
        // keeps the pattern in the list.
        if (!fetchAll) {
            sql.append(" AND (HiddenInRoom IS NULL OR HiddenInRoom<>'true')");
        }
        sql.append(" ORDER BY _id");
        return queryStrings(readable(), sql.toString(), args.toArray(new String[0]));
    }

    public static List<String> queryPatternIds(BeautyMode mode, YMKPrimitiveData.SourceType sourceType) {
        // fetchAll is true, so patterns hidden in the room are included.
        return getPatternIds(mode, sourceType, true);
    }

    /**
     * The guid of the n-th (from 1) stored palette of the mode and source; null when there are
     * fewer.
     */
    public static String getDefaultPaletteGuid(BeautyMode mode, YMKPrimitiveData.SourceType sourceType, int n) {
        List<String> guids = queryStrings(readable(),
                "SELECT GUID FROM PaletteInfo WHERE Category=? AND Source=? ORDER BY _id",
                new String[]{mode.getSectionTag(), sourceType.name()});
        // With stored guids [a, b, c], n = 2 gives b; n = 0 or n = 4 gives null.
        return n >= 1 && n <= guids.size() ? guids.get(n - 1) : null;
    }

    /**
     * The sub items of a SKU item: the palettes bound to it when it is a pattern, the patterns
     * bound to it when it is a palette. A source, when given, limits the bindings to it.
     */
    public static Iterable<String> getItemGuids(String itemGuid, YMKPrimitiveData.SourceType sourceType) {
        SQLiteDatabase db = readable();
        // An item with a stored PatternInfo row counts as a pattern; anything else counts as a
        // palette, even one not stored, which then gives an empty list.
        boolean isPattern = queryPattern(db, itemGuid) != null;
        String column = isPattern ? "PaletteGUID" : "PatternGUID";
        String key = isPattern ? "PatternGUID" : "PaletteGUID";
        // For a pattern this reads "SELECT PaletteGUID ... WHERE PatternGUID=?", and for a palette
        // the other way round; both keep store order.
        String sql = "SELECT " + column + " FROM PatternPaletteInfo WHERE " + key + "=?"
                + (sourceType != null ? " AND Source=?" : "") + " ORDER BY _id";
        String[] args = sourceType != null ? new String[]{itemGuid, sourceType.name()} : new String[]{itemGuid};
        return queryStrings(db, sql, args);
    }

    /**
     * The eye-shadow patterns bound to the palette.
     */
    public static Iterable<String> getEyeShadowPatternGuids(String paletteGuid) {
        // Reads every pattern bound to the palette; the query does not filter by beauty mode.
        return queryStrings(readable(), "SELECT PatternGUID FROM PatternPaletteInfo WHERE PaletteGUID=? ORDER BY _id",
                new String[]{paletteGuid});
    }

    /**
     * The column name is joined into the SQL, so only the constant names passed by the callers
     * below may be used; the newest binding wins and no match gives "". A null guid is bound as
     * "".
     */
    private static String bindingColumn(String patternGuid, String paletteGuid, String column) {
        List<String> values = queryStrings(readable(),
                "SELECT " + column + " FROM PatternPaletteInfo WHERE PatternGUID=? AND PaletteGUID=? ORDER BY _id DESC",
                new String[]{patternGuid == null ? "" : patternGuid, paletteGuid == null ? "" : paletteGuid});
        return values.isEmpty() ? "" : values.get(0);
    }

    /**
     * "10, 20,,30" gives [10, 20, 30]: the text is split on commas and blank parts are skipped.
     */
    private static List<Integer> toInts(String list) {
        List<Integer> values = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) {
            for (String part : list.split(",")) {
                if (!part.trim().isEmpty()) {
                    values.add(TemplateConsts.toInt(part));
                }
            }
        }
        return values;
    }

    /**
     * The color intensities the pattern gives the palette's colors (empty when none).
     */
    public static List<Integer> getIntensities(String patternGuid, String paletteGuid) {
        return toInts(bindingColumn(patternGuid, paletteGuid, "ColorIntensities"));
    }

    /**
     * The first of getIntensities, -1 when there is none.
     */
    public static int getPatternIntensity(String patternGuid, String paletteGuid) {
        List<Integer> intensities = getIntensities(patternGuid, paletteGuid);
        // -1 both when no binding exists and when it stores no intensities.
        return intensities.isEmpty() ? -1 : intensities.get(0);
    }

    /**
     * The radius of the binding ("radius[,intensity]"), -1 when none.
     */
    public static int getRadius(String patternGuid, String paletteGuid) {
        // A Radius of "12,80" gives 12 here and 80 from getRadiusIntensity; "12" alone gives 12
        // and -1.
        List<Integer> values = toInts(bindingColumn(patternGuid, paletteGuid, "Radius"));
        return values.isEmpty() ? -1 : values.get(0);
    }

    public static int getRadiusIntensity(String patternGuid, String paletteGuid) {
        List<Integer> values = toInts(bindingColumn(patternGuid, paletteGuid, "Radius"));
        return values.size() < 2 ? -1 : values.get(1);
    }

    public static PatternPaletteInfo.Attributes getAttributes(String patternGuid, String paletteGuid) {
        // The DAO takes the palette guid first and the pattern guid second.
        return PatternPaletteDao.getAttributes(readable(), paletteGuid, patternGuid);
    }

    /**
     * Thickness, smoothness and feather of a lip liner pattern, from the extra data of its
     * bindings; null when no binding sets a thickness.
     */
    public static YMKPrimitiveData.Line getLine(String patternGuid) {
        // Bindings are read oldest first; queryStrings has already dropped null and empty extras,
        // so each JSONObject gets non-empty text.
        List<String> extras = queryStrings(readable(), "SELECT extra FROM PatternPaletteInfo WHERE PatternGUID=? ORDER BY _id",
                new String[]{patternGuid == null ? "" : patternGuid});
        for (String extra : extras) {
            try {
                JSONObject json = new JSONObject(extra);
                int thickness = TemplateConsts.toInt(json.optString("thickness"));
                // The first binding whose JSON gives a thickness of at least 0 wins; a negative
                // smoothness or feather is clamped to 0.
                if (thickness >= 0) {
                    return new YMKPrimitiveData.Line(thickness, Math.max(0, TemplateConsts.toInt(json.optString("smoothness"))),
                            Math.max(0, TemplateConsts.toInt(json.optString("feather"))));
                }
            } catch (JSONException ignored) {
                // not JSON: no line data in this binding
            }
        }
        return null;
    }

    /**
     * Whether the SKU item (a pattern or a palette) is stored: its item data is enabled then.
     */
    public static YMKPrimitiveData.ItemData getItemData(String itemGuid) {
        // Null only for a null or empty id; any other id gives ItemData, with the stored flag
        // false when the id is neither a stored pattern nor palette.
        if (TextUtils.isEmpty(itemGuid)) {
            return null;
        }
        SQLiteDatabase db = readable();
        // The palette lookup runs only when no pattern is stored under the id.
        boolean stored = queryPattern(db, itemGuid) != null || queryPaletteInfo(db, itemGuid) != null;
        return new YMKPrimitiveData.ItemData(itemGuid, stored);
    }

    /**
     * The masks of the pattern, in mask order.
     */
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid) {
        List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
        if (TextUtils.isEmpty(patternGuid)) {
            return masks;
        }
        // MaskIndex is cast to an integer so "10" sorts after "2"; masks with the same index keep
        // insertion order through _id.
        Cursor c = query(readable(), Contract.MaskInfoTable.TABLE_NAME, Contract.MaskInfoTable.PATTERN_GUID + "=?",
                new String[]{patternGuid}, "CAST(MaskIndex AS INTEGER), _id");
        try {
            while (c.moveToNext()) {
                masks.add(toMask(MaskInfo.fromCursor(c)));
            }
        } finally {
            c.close();
        }
        return masks;
    }

    public static List<YMKPrimitiveData.Mask> getPatternMasks(String patternGuid) {
        return getMasks(patternGuid);
    }

    public static YMKPrimitiveData.Mask toMask(MaskInfo info) {
        return new YMKPrimitiveData.Mask(info);
    }

    /**
     * The tattoo masks of the pattern, in mask order.
     */
    public static List<PanelDataCenter.TattooMask> getTattooMasks(String patternGuid) {
        List<PanelDataCenter.TattooMask> masks = new ArrayList<>();
        if (TextUtils.isEmpty(patternGuid)) {
            return masks;
        }
        Cursor c = query(readable(), Contract.TattooMaskInfoTable.TABLE_NAME, Contract.TattooMaskInfoTable.PATTERN_GUID + "=?",
                new String[]{patternGuid}, "CAST(MaskIndex AS INTEGER), _id");
        try {
            while (c.moveToNext()) {
                String index = c.getString(c.getColumnIndex(Contract.TattooMaskInfoTable.MASK_INDEX));
                List<String> paths = com.pf.ymk.template.Thumbnails.parse(c.getString(c.getColumnIndex(Contract.TattooMaskInfoTable.MASKS)));
                String profile = c.getString(c.getColumnIndex(Contract.TattooMaskInfoTable.PROFILE));
                // Only the first path of the stored mask list is used; an empty list gives "".
                masks.add(toTattooMask(index, paths.isEmpty() ? "" : paths.get(0), profile));
            }
        } finally {
            c.close();
        }
        return masks;
    }

    static PanelDataCenter.TattooMask toTattooMask(String index, String path, String profileJson) {
        JSONObject profile;
        try {
            // Empty or invalid profile JSON becomes an empty object, so every point is (0, 0) and
            // the intensity defaults to 100.
            profile = new JSONObject(TextUtils.isEmpty(profileJson) ? "{}" : profileJson);
        } catch (JSONException e) {
            profile = new JSONObject();
        }
        // The parsed side is passed for both side arguments of the mask.
        PanelDataCenter.TattooMask.TattooEyeShadowSide side =
                PanelDataCenter.TattooMask.parseEyeShadowSide(profile.optString("side"));
        return new PanelDataCenter.TattooMask(index, path,
                PanelDataCenter.TattooMask.parsePosition(profile.optString("position")),
                point(profile, "eyeleft"), point(profile, "eyetop"), point(profile, "eyebottom"), point(profile, "eyeright"),
                side,
                point(profile, "browhead"), point(profile, "browtop"), point(profile, "browtail"),
                0, side,
                PanelDataCenter.TattooMask.parseBlendMode(profile.optString("blend_mode")),
                TemplateConsts.toIntOrDefault(profile.optString("intensity"), 100));
    }

    private static Point point(JSONObject profile, String key) {
        String value = profile.optString(key);
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split(",");
            // "120,45" gives Point(120, 45) and any parts after the second are ignored; a missing
            // key or a value without a comma gives (0, 0).
            if (parts.length >= 2) {
                return new Point(TemplateConsts.toIntOrDefault(parts[0], 0), TemplateConsts.toIntOrDefault(parts[1], 0));
            }
        }
        return new Point(0, 0);
    }

    /**
     * The lipstick style of a pattern or palette: the finish of the pattern, feather and
     * transparency of the palette's style; null when neither is stored.
     */
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String guid) {
        // Base color index 0 and highlight index 1; getSecondaryLipstickStyle swaps them.
        return lipstickStyle(guid, 0, 1);
    }

    /**
     * The style of the second palette of a two-color lipstick: its colors swap roles.
     */
    public static YMKPrimitiveData.LipstickStyle getSecondaryLipstickStyle(String guid) {
        return lipstickStyle(guid, 1, 0);
    }

    private static YMKPrimitiveData.LipstickStyle lipstickStyle(String guid, int baseIndex, int highlightIndex) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        SQLiteDatabase db = readable();
        PatternTemplate pattern = queryPattern(db, guid);
        // A pattern wins: when the guid is a stored pattern the palette is not looked up, so
        // feather and transparency stay 0.
        PaletteInfo palette = pattern == null ? queryPaletteInfo(db, guid) : null;
        if (pattern == null && palette == null) {
            return null;
        }
        // A palette alone keeps type NONE, since only a pattern's extra JSON names a finish.
        YMKPrimitiveData.LipstickType type = YMKPrimitiveData.LipstickType.NONE;
        if (pattern != null) {
            type = YMKPrimitiveData.LipstickType.fromString(PatternInfo.Extra.fromJson(pattern.getExtraJson()).lipstickType);
        }
        int feather = 0;
        int transparency = 0;
        if (palette != null) {
            Cursor c = query(db, Contract.PaletteStyleInfoTable.TABLE_NAME, Contract.PaletteStyleInfoTable.PALETTE_GUID + "=?",
                    new String[]{palette.getGuid()}, "_id");
            try {
                // Only the first PaletteStyleInfo row of the palette, by _id, is read; with none,
                // feather and transparency stay 0.
                if (c.moveToFirst()) {
                    feather = c.getInt(c.getColumnIndex(Contract.PaletteStyleInfoTable.FEATHER_STRENGTH));
                    transparency = c.getInt(c.getColumnIndex(Contract.PaletteStyleInfoTable.INNER_RATIO));
                }
            } finally {
                c.close();
            }
        }
        return new YMKPrimitiveData.LipstickStyle(type, feather, transparency, baseIndex, highlightIndex,
                YMKPrimitiveData.GlossStyle.NONE);
    }

    /**
     * A style that overrides a lipstick's feather and transparency (StyleInfo row); null when it
     * is not stored.
     */
    public static YMKPrimitiveData.LipstickStyle getOverrideLipstickStyle(String styleGuid) {
        if (TextUtils.isEmpty(styleGuid)) {
            return null;
        }
        Cursor c = query(readable(), Contract.StyleInfoTable.TABLE_NAME, Contract.StyleInfoTable.GUID + "=?",
                new String[]{styleGuid}, "_id DESC");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Read as strings and parsed, so a missing or non-numeric value becomes 0 instead of
            // throwing.
            int feather = TemplateConsts.toIntOrDefault(c.getString(c.getColumnIndex(Contract.StyleInfoTable.FEATHER_STRENGTH)), 0);
            int transparency = TemplateConsts.toIntOrDefault(c.getString(c.getColumnIndex(Contract.StyleInfoTable.INNER_RATIO)), 0);
            return new YMKPrimitiveData.LipstickStyle(YMKPrimitiveData.LipstickType.NONE, feather, transparency);
        } finally {
            c.close();
        }
    }

    /**
     * The look with the guid, or null when it is not stored. Its effects load on first use.
     */
    public static YMKPrimitiveData.Look getLook(String lookGuid) {
        if (TextUtils.isEmpty(lookGuid)) {
            return null;
        }
        Cursor c = query(readable(), Contract.LookInfoTable.TABLE_NAME, Contract.LookInfoTable.GUID + "=?",
                new String[]{lookGuid}, "_id DESC");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The look is built only from its LookInfo row; its effects are read separately by
            // getEffectEntries or getEffectMetadata.
            return new YMKPrimitiveData.Look(
                    c.getString(c.getColumnIndex(Contract.LookInfoTable.GUID)),
                    c.getFloat(c.getColumnIndex(Contract.LookInfoTable.VERSION)),
                    c.getString(c.getColumnIndex(Contract.LookInfoTable.NAME)),
                    c.getString(c.getColumnIndex(Contract.LookInfoTable.THUMBNAIL)),
                    sourceTypeOf(c.getString(c.getColumnIndex(Contract.LookInfoTable.SOURCE))));
        } finally {
            c.close();
        }
    }

    static List<PresetEffect> queryEffects(SQLiteDatabase db, String lookGuid) {
        List<PresetEffect> effects = new ArrayList<>();
        Cursor c = query(db, Contract.EffectInfoTable.TABLE_NAME, Contract.EffectInfoTable.LOOK_GUID + "=?",
                new String[]{lookGuid == null ? "" : lookGuid}, "_id");
        try {
            while (c.moveToNext()) {
                effects.add(PresetEffect.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return effects;
    }

    static PresetEffect queryEffect(SQLiteDatabase db, String effectGuid) {
        Cursor c = query(db, Contract.EffectInfoTable.TABLE_NAME, Contract.EffectInfoTable.GUID + "=?",
                new String[]{effectGuid == null ? "" : effectGuid}, "_id DESC");
        try {
            return c.moveToFirst() ? PresetEffect.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The stored effect with the id (an EffectInfo GUID), as look metadata: its mode, palette,
     * pattern, SKU and item sub type. Throws when it is not stored.
     */
    public static YMKPrimitiveData.EffectInfo queryEffectInfo(String effectId) {
        SQLiteDatabase db = readable();
        PresetEffect effect = queryEffect(db, effectId);
        if (effect == null) {
            // Unlike the other readers, a missing effect is an exception, not null.
            throw new IllegalArgumentException("effect not found, id=" + effectId);
        }
        return toEffectMetadata(db, effect);
    }

    static YMKPrimitiveData.EffectMetadata toEffectMetadata(SQLiteDatabase db, PresetEffect effect) {
        BeautyMode mode = TemplateConsts.toBeautyMode(effect.getEffectType());
        PresetEffect.Extra extra = effect.getExtra();
        String paletteGuid = extra.paletteGuid;
        String skuGuid = "";
        // The SKU comes from the effect's palette first; the pattern is looked up only when there
        // is no stored palette or its SKU guid is empty.
        PaletteInfo palette = queryPaletteInfo(db, paletteGuid);
        if (palette != null) {
            skuGuid = palette.getSkuGuid();
        }
        if (TextUtils.isEmpty(skuGuid)) {
            PatternTemplate pattern = queryPattern(db, effect.getPatternGuid());
            if (pattern != null) {
                skuGuid = pattern.getSkuGuid();
            }
        }
        // The palette list has one entry, or none when the effect names no palette.
        List<String> palettes = TextUtils.isEmpty(paletteGuid) ? Collections.<String>emptyList() : Collections.singletonList(paletteGuid);
        return new YMKPrimitiveData.EffectMetadata(mode, effect.getGuid(), palettes, effect.getPatternGuid(), skuGuid,
                ItemSubType.of(mode, extra.position));
    }

    /**
     * The effects of the look with their colors resolved, in store order.
     */
    static List<YMKPrimitiveData.EffectEntry> getEffectEntries(YMKPrimitiveData.Look look) {
        SQLiteDatabase db = readable();
        List<YMKPrimitiveData.EffectEntry> entries = new ArrayList<>();
        for (PresetEffect effect : queryEffects(db, look.getGuid())) {
            PresetEffect.Style style = effect.getStyle();
            PresetEffect.Extra extra = effect.getExtra();
            List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            for (ColorInfo color : queryColors(db, effect.getColorsGuid())) {
                colors.add(toPaletteColor(color));
            }
            // The pattern mask index is used when it is 0 or more; otherwise the colored mask
            // index is: (-1, 3) gives 3 and (2, 3) gives 2.
            int maskIndex = extra.patternMaskIndex >= 0 ? extra.patternMaskIndex : extra.coloredMaskIndex;
            // The stored pattern index counts from 1 and is turned into a zero-based one, clamped
            // at 0: 3 gives 2, while 1 and 0 both give 0.
            entries.add(new YMKPrimitiveData.EffectEntry(
                    effect.getGuid(),
                    TemplateConsts.toBeautyMode(effect.getEffectType()),
                    effect.getPatternGuid(),
                    extra.paletteGuid,
                    effect.getStyleGuid(),
                    colors,
                    extra.paletteColorIndex,
                    maskIndex,
                    Math.max(0, effect.getPatternIndex() - 1),
                    style.intensity,
                    YMKPrimitiveData.FoundationIntensityMode.fromString(extra.foundationIntensityMode),
                    style.radius,
                    -1,
                    new YMKPrimitiveData.EyebrowParams(-1000, -1000, -1000, -1000, -1),
                    new com.pf.ymk.template.PackInfo.Style(effect.getColorsGuid(), 0, 0)));
        }
        return entries;
    }

    /**
     * The effect metadata of every effect of the look, in store order.
     */
    static List<YMKPrimitiveData.EffectMetadata> getEffectMetadata(YMKPrimitiveData.Look look) {
        // Each effect goes through toEffectMetadata, so every one costs up to a palette and a
        // pattern lookup.
        SQLiteDatabase db = readable();
        List<YMKPrimitiveData.EffectMetadata> list = new ArrayList<>();
        for (PresetEffect effect : queryEffects(db, look.getGuid())) {
            list.add(toEffectMetadata(db, effect));
        }
        return list;
    }

    /**
     * The SKU a palette or pattern belongs to ("" when unknown).
     */
    static String skuGuidOfPalette(String paletteGuid) {
        PaletteInfo info = queryPaletteInfo(readable(), paletteGuid);
        // Also "" when the guid is null or empty, because queryPaletteInfo returns null for it.
        return info == null ? "" : info.getSkuGuid();
    }

    static String skuGuidOfPattern(String patternGuid) {
        PatternTemplate pattern = queryPattern(readable(), patternGuid);
        return pattern == null ? "" : pattern.getSkuGuid();
    }

    /**
     * The palettes of a SKU, in store order.
     */
    static List<String> getPaletteGuidsOfSku(String skuGuid) {
        // A null SKU guid is bound as "", matching only palettes stored with an empty SKU guid.
        return queryStrings(readable(), "SELECT GUID FROM PaletteInfo WHERE SkuGUID=? ORDER BY _id", new String[]{skuGuid == null ? "" : skuGuid});
    }

    static String paletteSubType(String paletteGuid) {
        PaletteInfo info = queryPaletteInfo(readable(), paletteGuid);
        // The newest stored row's sub type; "" when the palette is not stored.
        return info == null ? "" : info.getSubType();
    }

    static List<String> getPatternGuidsOfSku(String skuGuid) {
        // Same query as getPaletteGuidsOfSku, on the PatternInfo table.
        return queryStrings(readable(), "SELECT GUID FROM PatternInfo WHERE SkuGUID=? ORDER BY _id", new String[]{skuGuid == null ? "" : skuGuid});
    }
}
