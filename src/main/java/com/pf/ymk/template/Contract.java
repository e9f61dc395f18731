/*
 * Holds the SQL text and the column-name constants for the make-up store. DatabaseTable pairs each
 * table name with its CREATE TABLE command and zero or more CREATE INDEX commands. The nested
 * table classes give callers the column names for ContentValues keys, projections and cursor
 * lookups. The SQL and the constants are separate strings, so a name changed in one place must be
 * changed in the other by hand. Every command uses IF NOT EXISTS, so running them again on an
 * existing file raises no error, but it also never changes the columns of a table that already
 * exists.
 */
package com.pf.ymk.template;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The schema of the make-up database (version 1.20): one constant per table, with the command that
 * creates it and the commands that create its indexes. The live database runs them all on create,
 * and the union database makes one view per table name. Tables and columns named by the upgrade
 * steps (1.13 to 1.20) are spelled exactly as those steps spell them.
 */
public final class Contract {

    private Contract() {
    }

    /**
     * Each constant ties a table name to its DDL, and values() visits them in declaration order.
     * No command declares a foreign key, so that order does not constrain creation. A new table is
     * picked up by any loop over values() once it has a constant here.
     */
    public enum DatabaseTable {
        /**
         * A plain insert of an existing GUID deletes the old row and inserts the new one, because
         * of UNIQUE (GUID) ON CONFLICT REPLACE. That palette therefore gets a new _id, and any
         * column the insert omits takes its default instead of its old value. CategoryIndex
         * defaults to -1, unlike the other numeric columns.
         */
        PALETTE_INFO(PaletteInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS PaletteInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT NOT NULL,"
                        + "ColorsGUID TEXT DEFAULT '',"
                        + "ColorCount INTEGER DEFAULT 0,"
                        + "Name TEXT DEFAULT '',"
                        + "Thumbnail TEXT DEFAULT '',"
                        + "Source TEXT DEFAULT '',"
                        + "Version REAL DEFAULT 0,"
                        + "CategoryIndex INTEGER DEFAULT -1,"
                        + "IsDownload INTEGER DEFAULT 0,"
                        + "SkuGUID TEXT DEFAULT '',"
                        + "Category TEXT DEFAULT '',"
                        + "ColorNumber TEXT DEFAULT '',"
                        + "SubType TEXT DEFAULT '',"
                        + "ExtraData TEXT DEFAULT ''"
                        + ", UNIQUE (GUID) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_palette_info_guid' ON PaletteInfo(GUID)",
                "CREATE INDEX IF NOT EXISTS 'index_palette_info_sku_guid' ON PaletteInfo(SkuGUID)"),
        /**
         * There is no UNIQUE clause. Many rows share one ColorsGUID, found through the index
         * below. Inserting the same color again adds a duplicate row rather than replacing the old
         * one. Only ColorsGUID is NOT NULL, though ColorInfo objects always supply a string for
         * every column.
         */
        COLOR_INFO(ColorInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS ColorInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "ColorsGUID TEXT NOT NULL,"
                        + "Category TEXT DEFAULT '',"
                        + "Color TEXT DEFAULT '',"
                        + "Intensity TEXT DEFAULT '',"
                        + "Source TEXT DEFAULT '',"
                        + "ExtraData TEXT DEFAULT '',"
                        + "GUID TEXT DEFAULT '',"
                        + "GUID2 TEXT DEFAULT ''"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_color_info_colors_guid' ON ColorInfo(ColorsGUID)"),
        /**
         * A re-inserted GUID replaces the whole row and gets a new _id, as in PaletteInfo. Version
         * has REAL affinity, so an integer 1 written to it is stored as 1.0 and reads back as text
         * in that form.
         */
        PATTERN_INFO(PatternInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS PatternInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT NOT NULL,"
                        + "Category TEXT DEFAULT '',"
                        + "Name TEXT DEFAULT '',"
                        + "Thumbnail TEXT DEFAULT '',"
                        + "Source TEXT DEFAULT '',"
                        + "SupportMode TEXT DEFAULT '',"
                        + "Version REAL DEFAULT 0,"
                        + "IsDownload INTEGER DEFAULT 0,"
                        + "SkuGUID TEXT DEFAULT '',"
                        + "ExtraData TEXT DEFAULT '',"
                        + "DefaultColor TEXT DEFAULT '',"
                        + "DefaultColorGUID TEXT DEFAULT '',"
                        + "TextureSupportedMode TEXT DEFAULT '',"
                        + "HiddenInRoom TEXT DEFAULT '',"
                        + "Positions INTEGER DEFAULT -1"
                        + ", UNIQUE (GUID) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_pattern_info_guid' ON PatternInfo(GUID)",
                "CREATE INDEX IF NOT EXISTS 'index_pattern_info_sku_guid' ON PatternInfo(SkuGUID)"),
        /**
         * A pattern owns one mask row per MaskIndex. The pair (PatternGUID, MaskIndex) is unique,
         * and re-inserting it replaces the earlier row. The five Brow columns have no constant in
         * MaskInfoTable and are spelled out again as literals in its columns(), so renaming one
         * means editing both places.
         */
        MASK_INFO(MaskInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS MaskInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternGUID TEXT NOT NULL,"
                        + "MaskIndex TEXT DEFAULT '',"
                        + "Masks TEXT DEFAULT '',"
                        + "Profile TEXT DEFAULT '',"
                        + "Thumbnails TEXT DEFAULT '',"
                        + "ColorsGUID TEXT DEFAULT '',"
                        + "ObbPaths TEXT DEFAULT '',"
                        + "OccluderPaths TEXT DEFAULT '',"
                        + "HairWarpStrength INTEGER DEFAULT 0,"
                        + "BrowPositionX INTEGER DEFAULT 999,"
                        + "BrowPositionY INTEGER DEFAULT 999,"
                        + "BrowThickness INTEGER DEFAULT 999,"
                        + "BrowCurvature INTEGER DEFAULT 999,"
                        + "BrowDefinition INTEGER DEFAULT 999"
                        + ", UNIQUE (PatternGUID, MaskIndex) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_mask_info_pattern_guid' ON MaskInfo(PatternGUID)"),
        /**
         * Uses the same (PatternGUID, MaskIndex) key and REPLACE rule as MaskInfo. It has two
         * generic Extra columns in place of the thumbnail, path and brow columns.
         */
        TATTOO_MASK_INFO(TattooMaskInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS TattooMaskInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternGUID TEXT NOT NULL,"
                        + "MaskIndex TEXT DEFAULT '',"
                        + "Masks TEXT DEFAULT '',"
                        + "Profile TEXT DEFAULT '',"
                        + "Extra1 TEXT DEFAULT '',"
                        + "Extra2 TEXT DEFAULT ''"
                        + ", UNIQUE (PatternGUID, MaskIndex) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_tattoo_mask_info_pattern_guid' ON TattooMaskInfo(PatternGUID)"),
        /**
         * No column here is NOT NULL or has a DEFAULT, so omitted values are stored as NULL.
         * SQLite treats NULLs as distinct in a UNIQUE constraint. A row with any of the four key
         * columns NULL therefore never triggers the REPLACE and can be duplicated. The three
         * indexes serve lookups by pattern, by palette and by color index separately.
         */
        PATTERN_PALETTE_INFO(PatternPaletteInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS PatternPaletteInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PatternGUID TEXT,"
                        + "PaletteGUID TEXT,"
                        + "PaletteColorIndex TEXT,"
                        + "Source TEXT,"
                        + "Type TEXT,"
                        + "ColorCount Integer,"
                        + "ColorIntensities TEXT,"
                        + "Radius TEXT,"
                        + "HiddenIntensity TEXT,"
                        + "extra TEXT"
                        + ", UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_pattern_palette_pattern_guid' ON PatternPaletteInfo(PatternGUID)",
                "CREATE INDEX IF NOT EXISTS 'index_pattern_palette_palette_guid' ON PatternPaletteInfo(PaletteGUID)",
                "CREATE INDEX IF NOT EXISTS 'index_pattern_palette_palette_color_index' ON PatternPaletteInfo(PaletteColorIndex)"),
        /**
         * InnerRatio and FeatherStrength are TEXT here but INTEGER in PaletteStyleInfo. A number
         * written here is stored as text, so the same value compares differently in the two
         * tables. The only index is the one SQLite builds automatically for UNIQUE (GUID).
         */
        STYLE_INFO(StyleInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS StyleInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT NOT NULL,"
                        + "Name TEXT DEFAULT '',"
                        + "InnerRatio TEXT DEFAULT '',"
                        + "FeatherStrength TEXT DEFAULT '',"
                        + "Extra1 TEXT DEFAULT '',"
                        + "Extra2 TEXT DEFAULT '',"
                        + "Extra3 TEXT DEFAULT ''"
                        + ", UNIQUE (GUID) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * Each (PaletteGUID, StyleGUID) pair has at most one row, and re-inserting the pair
         * replaces its numbers. TextureSize defaults to 100, while the other two numbers default
         * to 0.
         */
        PALETTE_STYLE_INFO(PaletteStyleInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS PaletteStyleInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PaletteGUID TEXT NOT NULL,"
                        + "StyleGUID TEXT NOT NULL,"
                        + "InnerRatio INTEGER DEFAULT 0,"
                        + "FeatherStrength INTEGER DEFAULT 0,"
                        + "TextureSize INTEGER DEFAULT 100"
                        + ", UNIQUE (PaletteGUID, StyleGUID) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_palette_style_palette_guid' ON PaletteStyleInfo(PaletteGUID)"),
        /**
         * ON CONFLICT IGNORE is the opposite rule to the REPLACE tables. Inserting a GUID that
         * already exists keeps the first row and drops the new one without an error, so changing a
         * texture needs an UPDATE rather than an insert. GUID is nullable, and NULL GUIDs never
         * conflict with each other.
         */
        TEXTURE_INFO(TextureInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS TextureInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT,"
                        + "Thumbnail TEXT,"
                        + "ExtraData TEXT"
                        + ", UNIQUE (GUID) ON CONFLICT IGNORE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_texture_guid' ON TextureInfo(GUID)"),
        /**
         * Links palettes and textures, also under IGNORE. A repeated (PaletteID, TextureID) pair
         * is skipped without error, and its ExtraData is not refreshed. Both ends of the link are
         * indexed, so lookups can start from either side.
         */
        PALETTE_TEXTURE_INFO(PaletteTextureInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS PaletteTextureInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "PaletteID TEXT,"
                        + "TextureID TEXT,"
                        + "ExtraData TEXT"
                        + ", UNIQUE (PaletteID, TextureID) ON CONFLICT IGNORE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_palette_texture_palette_guid' ON PaletteTextureInfo(PaletteID)",
                "CREATE INDEX IF NOT EXISTS 'index_palette_texture_texture_guid' ON PaletteTextureInfo(TextureID)"),
        /**
         * Rows in EffectInfo and LookCategoryInfo carry a look's GUID as LookGUID. Replacing the
         * LookInfo row leaves those rows untouched, because no foreign key or trigger ties them
         * together.
         */
        LOOK_INFO(LookInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS LookInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT NOT NULL,"
                        + "Version REAL DEFAULT 0,"
                        + "Name TEXT DEFAULT '',"
                        + "Description TEXT DEFAULT '',"
                        + "Thumbnail TEXT DEFAULT '',"
                        + "PreviewImage TEXT DEFAULT '',"
                        + "Source TEXT DEFAULT '',"
                        + "SupportMode TEXT DEFAULT '',"
                        + "IsDownload INTEGER DEFAULT 0,"
                        + "Reserved TEXT DEFAULT ''"
                        + ", UNIQUE (GUID) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_look_info_guid' ON LookInfo(GUID)"),
        /**
         * Each category name of a look has one row, and a second row with the same (LookGUID,
         * CategoryName) replaces the first. No explicit index is declared. LookGUID leads the
         * automatic UNIQUE index, so lookups by LookGUID alone can still use that index.
         */
        LOOK_CATEGORY_INFO(LookCategoryInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS LookCategoryInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "LookGUID TEXT NOT NULL,"
                        + "LookType TEXT DEFAULT '',"
                        + "CategoryName TEXT DEFAULT '',"
                        + "Extra1 TEXT DEFAULT '',"
                        + "Extra2 TEXT DEFAULT '',"
                        + "Extra3 TEXT DEFAULT '',"
                        + "Extra4 TEXT DEFAULT ''"
                        + ", UNIQUE (LookGUID, CategoryName) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * Each effect belongs to a look through the indexed LookGUID, and the whole row is
         * replaced when its own GUID is re-inserted. ColorCount is TEXT here, unlike the INTEGER
         * ColorCount of PaletteInfo, so a number written to it is kept as text.
         */
        EFFECT_INFO(EffectInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS EffectInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GUID TEXT NOT NULL,"
                        + "LookGUID TEXT NOT NULL,"
                        + "PatternGUID TEXT DEFAULT '',"
                        + "EffectType TEXT DEFAULT '',"
                        + "ColorsGUID TEXT DEFAULT '',"
                        + "ColorCount TEXT DEFAULT '',"
                        + "Style TEXT DEFAULT '',"
                        + "PatternIndex TEXT DEFAULT '',"
                        + "ExtraData TEXT DEFAULT '',"
                        + "StyleGUID TEXT DEFAULT ''"
                        + ", UNIQUE (GUID) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_effect_info_look_guid' ON EffectInfo(LookGUID)"),
        /**
         * Maps a default text to its text in one locale. Writing a new translation for the same
         * (Locale, DefaultText) pair replaces the old one.
         */
        TRANSLATION_INFO(TranslationInfoTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS TranslationInfo ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Locale TEXT NOT NULL,"
                        + "DefaultText TEXT DEFAULT '',"
                        + "Text TEXT DEFAULT ''"
                        + ", UNIQUE (Locale, DefaultText) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * This table has no table class, so its name is a literal here and wherever it is queried.
         * Id is the primary key with no conflict clause, so a plain insert of an existing Id fails
         * with a constraint error instead of replacing the row.
         */
        ID_SYSTEM_INFO("IdSystemInfo",
                "CREATE TABLE IF NOT EXISTS IdSystemInfo ("
                        + "Id TEXT PRIMARY KEY,"
                        + "ReferencedIds TEXT"
                        + ")"),
        /**
         * Has the same two-column layout and the same primary-key rule as IdSystemInfo, in a
         * separate table.
         */
        REFERENCE_ELEMENT_INFO("ReferenceElementInfo",
                "CREATE TABLE IF NOT EXISTS ReferenceElementInfo ("
                        + "Id TEXT PRIMARY KEY,"
                        + "ReferencedIds TEXT"
                        + ")"),
        /**
         * Stores group membership, one row per (GroupId, ItemId) pair. Under REPLACE, a repeated
         * insert changes nothing but the row's _id. Both the GroupId index and the UNIQUE index,
         * which starts with GroupId, can serve listing a group's items.
         */
        ITEM_GROUP("ItemGroup",
                "CREATE TABLE IF NOT EXISTS ItemGroup ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "GroupId TEXT NOT NULL,"
                        + "ItemId TEXT NOT NULL"
                        + ", UNIQUE (GroupId, ItemId) ON CONFLICT REPLACE"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_item_group_group_id' ON ItemGroup(GroupId)"),
        /**
         * Guid is the primary key with no conflict clause. Recording an item a second time needs
         * an update or an insert that names REPLACE; a plain insert fails.
         */
        DOWNLOADED_ITEM("DownloadedItem",
                "CREATE TABLE IF NOT EXISTS DownloadedItem ("
                        + "Guid TEXT PRIMARY KEY NOT NULL,"
                        + "Type TEXT DEFAULT '',"
                        + "LastModified BIGINT DEFAULT 0,"
                        + "Metadata TEXT DEFAULT ''"
                        + ");"),
        /**
         * Each (MaskGUID, UsageGUID) pair is unique, and a repeated insert replaces the row.
         * MaskGUID leads the automatic UNIQUE index, so lookups by MaskGUID can use it; lookups by
         * UsageGUID alone cannot.
         */
        MASK_USAGE("MaskUsage",
                "CREATE TABLE IF NOT EXISTS MaskUsage ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "MaskGUID TEXT NOT NULL,"
                        + "UsageGUID TEXT NOT NULL"
                        + ", UNIQUE (MaskGUID, UsageGUID) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * Guid, Type and JsonString are NOT NULL with no default, so every insert must supply all
         * three. Only State may be omitted, and it then becomes 0.
         */
        CACHE_STRATEGY_FOR_CACHE_FIRST_THEN_UPDATE("CacheStrategyForCacheFirstThenUpdate",
                "CREATE TABLE IF NOT EXISTS CacheStrategyForCacheFirstThenUpdate ("
                        + "Guid TEXT PRIMARY KEY NOT NULL,"
                        + "Type TEXT NOT NULL,"
                        + "JsonString TEXT NOT NULL,"
                        + "State INTEGER DEFAULT 0"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_cache_strategy_for_cache_first_then_update' ON CacheStrategyForCacheFirstThenUpdate(Guid)"),
        /**
         * KeyId, ValueType and ValueFolderPath are NOT NULL but default to ''. An insert that
         * omits them stores empty strings instead of failing, while a NULL written explicitly
         * still fails.
         */
        ID_USAGE("IdUsage",
                "CREATE TABLE IF NOT EXISTS IdUsage ("
                        + "KeyId TEXT PRIMARY KEY NOT NULL DEFAULT '',"
                        + "ValueTimestamp INTEGER DEFAULT 0,"
                        + "ValueType TEXT NOT NULL DEFAULT '',"
                        + "ValueFolderPath TEXT NOT NULL DEFAULT '',"
                        + "ValueFolderSizeInByte INTEGER DEFAULT 0"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_id_usage' ON IdUsage(KeyId)"),
        /**
         * Unlike the other columns, LastModified has no default, so it is NULL when an insert
         * omits it. SkuSetID is the primary key with no conflict clause, so a plain insert of an
         * existing set fails.
         */
        SKU_SET("SkuSet",
                "CREATE TABLE IF NOT EXISTS SkuSet ("
                        + "SkuSetID TEXT NOT NULL PRIMARY KEY,"
                        + "Type TEXT DEFAULT '',"
                        + "Vendor TEXT DEFAULT '',"
                        + "CustomerId TEXT DEFAULT '',"
                        + "LastModified BIGINT,"
                        + "MakeupVersion TEXT DEFAULT '',"
                        + "Metadata TEXT DEFAULT '',"
                        + "IsDeleted INTEGER DEFAULT 0"
                        + ");"),
        /**
         * There is no _id column. Each (SkuSetId, SkuGuid, ItemGuid) triple is unique and replaced
         * on repeat. SkuGuid and ItemGuid default to '', so an omitted value takes part in the
         * uniqueness check, which a NULL would not.
         */
        SKU_SET_ITEM("SkuSetItem",
                "CREATE TABLE IF NOT EXISTS SkuSetItem ("
                        + "SkuSetId TEXT NOT NULL,"
                        + "SkuGuid TEXT DEFAULT '',"
                        + "ItemGuid TEXT DEFAULT '',"
                        + "Metadata TEXT DEFAULT ''"
                        + ", UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * Follows the SkuSetItem pattern with the pair (SkuSetId, PatternGuid). An omitted
         * PatternGuid becomes '' and so collides with any other empty PatternGuid in the same set.
         */
        SKU_SET_SUPPORTED_PATTERN("SkuSetSupportedPattern",
                "CREATE TABLE IF NOT EXISTS SkuSetSupportedPattern ("
                        + "SkuSetId TEXT NOT NULL,"
                        + "PatternGuid TEXT DEFAULT '',"
                        + "Metadata TEXT DEFAULT ''"
                        + ", UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE"
                        + ");"),
        /**
         * UNIQUE (Ext_1) has no ON CONFLICT clause, so it uses SQLite's default ABORT. A plain
         * insert of an existing Ext_1 fails instead of replacing the row, unlike in the REPLACE
         * tables. The two explicit indexes cover lookups by Ext_1 and by SkuType.
         */
        SKU_CACHE(SkuCacheTable.TABLE_NAME,
                "CREATE TABLE IF NOT EXISTS SkuCache ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Ext_1 TEXT NOT NULL,"
                        + "SkuType TEXT DEFAULT '',"
                        + "SkuStartDate BIGINT DEFAULT 0,"
                        + "SkuEndDate BIGINT DEFAULT 0,"
                        + "JsonString TEXT DEFAULT '',"
                        + "IsDeleted INTEGER DEFAULT 0"
                        + ", UNIQUE (Ext_1)"
                        + ");",
                "CREATE INDEX IF NOT EXISTS 'index_sku_cache_ext_1' ON SkuCache(Ext_1)",
                "CREATE INDEX IF NOT EXISTS 'index_sku_cache_sku_type' ON SkuCache(SkuType)");

        /**
         * Must equal the name inside createTableCommand, because nothing derives one from the
         * other.
         */
        public final String tableName;
        public final String createTableCommand;
        /**
         * Holds the index commands in the order given, or is empty when the constant passes none.
         * They can only run after the CREATE TABLE, since each index needs its table to exist.
         */
        public final List<String> createIndexCommand;

        DatabaseTable(String tableName, String createTableCommand, String... createIndexCommand) {
            this.tableName = tableName;
            this.createTableCommand = createTableCommand;
            // Arrays.asList wraps the varargs array without copying it, and unmodifiableList
            // blocks add, remove and set. Callers therefore cannot change a table's index list.
            this.createIndexCommand = Collections.unmodifiableList(Arrays.asList(createIndexCommand));
        }
    }

    /**
     * Each name here must match its spelling in the PALETTE_INFO command, because the constants
     * are used directly as ContentValues keys and projection columns.
     */
    public static final class PaletteInfoTable {
        public static final String TABLE_NAME = "PaletteInfo";
        public static final String GUID = "GUID";
        public static final String COLORS_GUID = "ColorsGUID";
        public static final String COLOR_COUNT = "ColorCount";
        public static final String NAME = "Name";
        public static final String THUMBNAIL = "Thumbnail";
        public static final String SOURCE = "Source";
        public static final String VERSION = "Version";
        public static final String CATEGORY_INDEX = "CategoryIndex";
        public static final String IS_DOWNLOAD = "IsDownload";
        public static final String SKU_GUID = "SkuGUID";
        public static final String CATEGORY = "Category";
        public static final String COLOR_NUMBER = "ColorNumber";
        public static final String SUB_TYPE = "SubType";
        public static final String EXTRA_DATA = "ExtraData";

        private PaletteInfoTable() {
        }

        /**
         * Returns a fresh array on each call, so callers may change it. It lists all fourteen
         * columns except _id, in DDL order, so a cursor over this projection has no _id column.
         */
        public static String[] columns() {
            return new String[]{GUID, COLORS_GUID, COLOR_COUNT, NAME, THUMBNAIL, SOURCE, VERSION, CATEGORY_INDEX,
                    IS_DOWNLOAD, SKU_GUID, CATEGORY, COLOR_NUMBER, SUB_TYPE, EXTRA_DATA};
        }
    }

    /**
     * ColorInfo.toContentValues and fromCursor both use these names. If one changes without the
     * COLOR_INFO command, fromCursor does not fail; it quietly reads an empty string for the
     * missing column.
     */
    public static final class ColorInfoTable {
        public static final String TABLE_NAME = "ColorInfo";
        public static final String COLORS_GUID = "ColorsGUID";
        public static final String CATEGORY = "Category";
        public static final String COLOR = "Color";
        public static final String INTENSITY = "Intensity";
        public static final String SOURCE = "Source";
        public static final String EXTRA_DATA = "ExtraData";
        public static final String GUID = "GUID";
        public static final String GUID2 = "GUID2";

        private ColorInfoTable() {
        }

        /**
         * Starts with _id, which ColorInfo.fromCursor ignores. The other eight names are exactly
         * the ones it looks up.
         */
        public static String[] columns() {
            return new String[]{"_id", COLORS_GUID, CATEGORY, COLOR, INTENSITY, SOURCE, EXTRA_DATA, GUID, GUID2};
        }
    }

    public static final class PatternInfoTable {
        public static final String TABLE_NAME = "PatternInfo";
        public static final String GUID = "GUID";
        public static final String CATEGORY = "Category";
        public static final String NAME = "Name";
        public static final String THUMBNAIL = "Thumbnail";
        public static final String SOURCE = "Source";
        public static final String SUPPORT_MODE = "SupportMode";
        public static final String VERSION = "Version";
        public static final String IS_DOWNLOAD = "IsDownload";
        public static final String SKU_GUID = "SkuGUID";
        public static final String EXTRA_DATA = "ExtraData";
        public static final String DEFAULT_COLOR = "DefaultColor";
        public static final String DEFAULT_COLOR_GUID = "DefaultColorGUID";
        public static final String TEXTURE_SUPPORTED_MODE = "TextureSupportedMode";
        public static final String HIDDEN_IN_ROOM = "HiddenInRoom";
        public static final String POSITIONS = "Positions";

        private PatternInfoTable() {
        }

        /**
         * Lists all fifteen columns except _id, in the order of the CREATE command.
         */
        public static String[] columns() {
            return new String[]{GUID, CATEGORY, NAME, THUMBNAIL, SOURCE, SUPPORT_MODE, VERSION, IS_DOWNLOAD, SKU_GUID,
                    EXTRA_DATA, DEFAULT_COLOR, DEFAULT_COLOR_GUID, TEXTURE_SUPPORTED_MODE, HIDDEN_IN_ROOM, POSITIONS};
        }
    }

    public static final class MaskInfoTable {
        public static final String TABLE_NAME = "MaskInfo";
        public static final String PATTERN_GUID = "PatternGUID";
        public static final String MASK_INDEX = "MaskIndex";
        public static final String MASKS = "Masks";
        public static final String PROFILE = "Profile";
        public static final String THUMBNAILS = "Thumbnails";
        public static final String COLORS_GUID = "ColorsGUID";
        public static final String OBB_PATHS = "ObbPaths";
        public static final String OCCLUDER_PATHS = "OccluderPaths";
        public static final String HAIR_WARP_STRENGTH = "HairWarpStrength";

        private MaskInfoTable() {
        }

        /**
         * Lists _id and all fourteen named columns. The five brow names are literals because the
         * class has no constants for them.
         */
        public static String[] columns() {
            return new String[]{"_id", PATTERN_GUID, MASK_INDEX, MASKS, PROFILE, THUMBNAILS, COLORS_GUID, OBB_PATHS,
                    OCCLUDER_PATHS, HAIR_WARP_STRENGTH, "BrowPositionX", "BrowPositionY", "BrowThickness",
                    "BrowCurvature", "BrowDefinition"};
        }
    }

    public static final class TattooMaskInfoTable {
        public static final String TABLE_NAME = "TattooMaskInfo";
        public static final String PATTERN_GUID = "PatternGUID";
        public static final String MASK_INDEX = "MaskIndex";
        public static final String MASKS = "Masks";
        public static final String PROFILE = "Profile";
        public static final String EXTRA1 = "Extra1";
        public static final String EXTRA2 = "Extra2";

        private TattooMaskInfoTable() {
        }

        public static String[] columns() {
            // Lists _id and all six named columns of TATTOO_MASK_INFO.
            return new String[]{"_id", PATTERN_GUID, MASK_INDEX, MASKS, PROFILE, EXTRA1, EXTRA2};
        }
    }

    public static final class PatternPaletteInfoTable {
        public static final String TABLE_NAME = "PatternPaletteInfo";
        public static final String PATTERN_GUID = "PatternGUID";
        public static final String PALETTE_GUID = "PaletteGUID";
        public static final String PALETTE_COLOR_INDEX = "PaletteColorIndex";
        public static final String SOURCE = "Source";
        public static final String TYPE = "Type";
        public static final String COLOR_COUNT = "ColorCount";
        public static final String COLOR_INTENSITIES = "ColorIntensities";
        public static final String RADIUS = "Radius";
        public static final String HIDDEN_INTENSITY = "HiddenIntensity";
        /**
         * Spelled in lower case, as in the CREATE command, unlike every other column name here.
         */
        public static final String EXTRA = "extra";

        private PatternPaletteInfoTable() {
        }

        /**
         * Lists _id plus all ten columns, in DDL order.
         */
        public static String[] columns() {
            return new String[]{"_id", PATTERN_GUID, PALETTE_GUID, PALETTE_COLOR_INDEX, SOURCE, TYPE, COLOR_COUNT,
                    COLOR_INTENSITIES, RADIUS, HIDDEN_INTENSITY, EXTRA};
        }
    }

    public static final class StyleInfoTable {
        public static final String TABLE_NAME = "StyleInfo";
        public static final String GUID = "GUID";
        public static final String NAME = "Name";
        public static final String INNER_RATIO = "InnerRatio";
        public static final String FEATHER_STRENGTH = "FeatherStrength";

        private StyleInfoTable() {
        }

        public static String[] columns() {
            // Extra1 to Extra3 have no constants and appear here as literals. _id is left out.
            return new String[]{GUID, NAME, INNER_RATIO, FEATHER_STRENGTH, "Extra1", "Extra2", "Extra3"};
        }
    }

    public static final class PaletteStyleInfoTable {
        public static final String TABLE_NAME = "PaletteStyleInfo";
        public static final String PALETTE_GUID = "PaletteGUID";
        public static final String STYLE_GUID = "StyleGUID";
        public static final String INNER_RATIO = "InnerRatio";
        public static final String FEATHER_STRENGTH = "FeatherStrength";
        public static final String TEXTURE_SIZE = "TextureSize";

        private PaletteStyleInfoTable() {
        }

        public static String[] columns() {
            // Lists all five columns except _id.
            return new String[]{PALETTE_GUID, STYLE_GUID, INNER_RATIO, FEATHER_STRENGTH, TEXTURE_SIZE};
        }
    }

    public static final class TextureInfoTable {
        public static final String TABLE_NAME = "TextureInfo";
        public static final String GUID = "GUID";
        public static final String THUMBNAIL = "Thumbnail";
        public static final String EXTRA_DATA = "ExtraData";

        private TextureInfoTable() {
        }

        public static String[] columns() {
            // Omits _id, so a cursor over this projection cannot identify rows by it.
            return new String[]{GUID, THUMBNAIL, EXTRA_DATA};
        }
    }

    public static final class PaletteTextureInfoTable {
        public static final String TABLE_NAME = "PaletteTextureInfo";
        public static final String PALETTE_ID = "PaletteID";
        public static final String TEXTURE_ID = "TextureID";
        public static final String EXTRA_DATA = "ExtraData";

        private PaletteTextureInfoTable() {
        }

        public static String[] columns() {
            // Omits _id. The first two names form the IGNORE key of PALETTE_TEXTURE_INFO.
            return new String[]{PALETTE_ID, TEXTURE_ID, EXTRA_DATA};
        }
    }

    public static final class LookInfoTable {
        public static final String TABLE_NAME = "LookInfo";
        public static final String GUID = "GUID";
        public static final String VERSION = "Version";
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String THUMBNAIL = "Thumbnail";
        public static final String PREVIEW_IMAGE = "PreviewImage";
        public static final String SOURCE = "Source";
        public static final String SUPPORT_MODE = "SupportMode";
        public static final String IS_DOWNLOAD = "IsDownload";
        public static final String RESERVED = "Reserved";

        private LookInfoTable() {
        }

        public static String[] columns() {
            // Lists all ten columns except _id, in DDL order.
            return new String[]{GUID, VERSION, NAME, DESCRIPTION, THUMBNAIL, PREVIEW_IMAGE, SOURCE, SUPPORT_MODE,
                    IS_DOWNLOAD, RESERVED};
        }
    }

    public static final class LookCategoryInfoTable {
        public static final String TABLE_NAME = "LookCategoryInfo";
        public static final String LOOK_GUID = "LookGUID";
        public static final String LOOK_TYPE = "LookType";
        public static final String CATEGORY_NAME = "CategoryName";

        private LookCategoryInfoTable() {
        }

        public static String[] columns() {
            // Extra1 to Extra4 are literal names with no constants.
            return new String[]{LOOK_GUID, LOOK_TYPE, CATEGORY_NAME, "Extra1", "Extra2", "Extra3", "Extra4"};
        }
    }

    public static final class EffectInfoTable {
        public static final String TABLE_NAME = "EffectInfo";
        public static final String GUID = "GUID";
        public static final String LOOK_GUID = "LookGUID";
        public static final String PATTERN_GUID = "PatternGUID";
        public static final String EFFECT_TYPE = "EffectType";
        public static final String COLORS_GUID = "ColorsGUID";
        public static final String COLOR_COUNT = "ColorCount";
        public static final String STYLE = "Style";
        public static final String PATTERN_INDEX = "PatternIndex";
        public static final String EXTRA_DATA = "ExtraData";
        public static final String STYLE_GUID = "StyleGUID";

        private EffectInfoTable() {
        }

        public static String[] columns() {
            // Unlike LookInfoTable, this projection includes _id, followed by the ten named
            // columns in DDL order.
            return new String[]{"_id", GUID, LOOK_GUID, PATTERN_GUID, EFFECT_TYPE, COLORS_GUID, COLOR_COUNT, STYLE,
                    PATTERN_INDEX, EXTRA_DATA, STYLE_GUID};
        }
    }

    public static final class TranslationInfoTable {
        public static final String TABLE_NAME = "TranslationInfo";
        public static final String LOCALE = "Locale";
        public static final String DEFAULT_TEXT = "DefaultText";
        public static final String TEXT = "Text";

        private TranslationInfoTable() {
        }

        public static String[] columns() {
            return new String[]{LOCALE, DEFAULT_TEXT, TEXT};
        }
    }

    public static final class SkuCacheTable {
        public static final String TABLE_NAME = "SkuCache";
        /**
         * The constant is named EXT_ID, but the column is Ext_1, which is the spelling used in SQL
         * text and in the UNIQUE key.
         */
        public static final String EXT_ID = "Ext_1";
        public static final String SKU_TYPE = "SkuType";
        public static final String SKU_START_DATE = "SkuStartDate";
        public static final String SKU_END_DATE = "SkuEndDate";
        public static final String JSON_STRING = "JsonString";
        public static final String IS_DELETED = "IsDeleted";

        private SkuCacheTable() {
        }

        public static String[] columns() {
            // Omits _id and lists the six columns in DDL order.
            return new String[]{EXT_ID, SKU_TYPE, SKU_START_DATE, SKU_END_DATE, JSON_STRING, IS_DELETED};
        }
    }
}
