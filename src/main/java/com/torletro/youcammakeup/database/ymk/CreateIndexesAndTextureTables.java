/*
 * Version 1.18 step that indexes tables made by earlier steps, creates TextureInfo and
 * PaletteTextureInfo with their own indexes, and resets ReferencedIds in IdSystemInfo. It depends
 * on the 1.13, 1.15 and 1.17 steps having run, because it touches the tables they create or
 * rebuild.
 */
package com.torletro.youcammakeup.database.ymk;

import android.database.sqlite.SQLiteDatabase;

final class CreateIndexesAndTextureTables extends DatabaseUpgradeHelper.AbstractDatabaseUpgrade {
    @Override
    public void upgrade(final SQLiteDatabase database) {
        super.upgrade(database);
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_cache_strategy_for_cache_first_then_update' ON CacheStrategyForCacheFirstThenUpdate(Guid)");

        // These indexes target PatternPaletteInfo as the 1.17 step rebuilt it.
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_pattern_palette_pattern_guid' ON PatternPaletteInfo(PatternGUID)");
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_pattern_palette_palette_guid' ON PatternPaletteInfo(PaletteGUID)");
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_pattern_palette_palette_color_index' ON PatternPaletteInfo(PaletteColorIndex)");

        // ON CONFLICT IGNORE keeps the first row for a GUID and silently drops later inserts with
        // the same GUID.
        database.execSQL("CREATE TABLE TextureInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "GUID TEXT,"
                + "Thumbnail TEXT,"
                + "ExtraData TEXT"
                + ", UNIQUE (GUID) ON CONFLICT IGNORE"
                + ");");
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_texture_guid' ON TextureInfo(GUID)");

        // Uniqueness covers the pair, so one palette can link many textures but each link is
        // stored only once.
        database.execSQL("CREATE TABLE PaletteTextureInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "PaletteID TEXT,"
                + "TextureID TEXT,"
                + "ExtraData TEXT"
                + ", UNIQUE (PaletteID, TextureID) ON CONFLICT IGNORE"
                + ");");
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_palette_texture_palette_guid' ON PaletteTextureInfo(PaletteID)");
        database.execSQL("CREATE INDEX IF NOT EXISTS 'index_palette_texture_texture_guid' ON PaletteTextureInfo(TextureID)");

        // With no WHERE clause, every existing row gets the same fixed one-element JSON array.
        database.execSQL("UPDATE IdSystemInfo SET "
                + "ReferencedIds = '[\"-_-\"]'"
        );
    }

    @Override
    public int getVersion() {
        return DatabaseOpenHelper.packVersion(1, 18);
    }

}
