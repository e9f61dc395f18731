/*
 * Deletes the pattern and palette rows tied to a list of SKU ids, plus rows linked to them through
 * the pattern-palette table, skipping every id in the excluded collection. Ids are gathered in
 * four lookups, and the patterns and palettes are then deleted in two calls. Each of the six steps
 * is timed by its own TraceLog section, and call returns true once all of them finish.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfoDao;
import com.torletro.youcammakeup.tracing.TraceLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

final class DeleteSkuTemplatesCallable implements Callable {
    final SQLiteDatabase database;
    final List ids;
    /**
     * Ids in this collection are never added to either delete list; it is checked in each of the
     * four lookups.
     */
    final Collection excluded;

    DeleteSkuTemplatesCallable(SQLiteDatabase database, List ids, Collection excluded) {
        this.database = database;
        this.ids = ids;
        this.excluded = excluded;
    }

    @Override
    public Object call() {
        return this.deleteTemplates();
    }

    public Boolean deleteTemplates() {
        List<String> pit = new ArrayList<>();
        List<String> paletIds = new ArrayList<>();

        TraceLog.Trace section1 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PatternInfoDao.getIdsBySkuId");
        Iterable<String> idsBySkuId = PatternInfoDao.getIdsBySkuId(database, this.ids);
        addAllowed(pit, idsBySkuId);
        section1.close();

        TraceLog.Trace section2 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PaletteInfoDao.getIdsBySkuId");
        Iterable<String> pitIds = PaletteInfoDao.getIdsBySkuId(database, this.ids);
        addAllowed(paletIds, pitIds);
        section2.close();

        TraceLog.Trace section3 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePatternIds");
        // Palettes found by SKU add the patterns linked to them, so this step needs the palette
        // list from step two.
        Iterable<String> pit2 = PatternPaletteInfoDao.getRelativePatternIds(database, paletIds);
        addAllowed(pit, pit2);
        section3.close();

        TraceLog.Trace section4 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PatternPaletteInfoDao.getRelativePaletteIds");
        // Uses pit after step three has added to it, so palettes reached through those patterns
        // are deleted too; ids reachable only by a further hop are not.
        Iterable<String> pai = PatternPaletteInfoDao.getRelativePaletteIds(database, pit);
        addAllowed(paletIds, pai);
        section4.close();

        TraceLog.Trace section5 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PatternInfoDao.delete");
        PatternInfoDao.delete(database, pit);
        section5.close();

        TraceLog.Trace section6 = TraceLog.getTrace("TemplateUtils", "deleteSkuTemplates::PaletteInfoDao.delete");
        PaletteInfoDao.delete(database, paletIds);
        section6.close();

        return true;
    }

    /**
     * Adds each incoming id that is not excluded and does not remove repeats, so an id found by
     * two lookups is added twice. Example: incoming [a, b, c] with excluded {b} adds a and c.
     */
    void addAllowed(Collection<String> found, Iterable incoming) {
        for (Object o : incoming) {
            String str = (String) o;
            if (!excluded.contains(str)) {
                found.add(str);
            }
        }
    }
}
