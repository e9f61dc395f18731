/*
 * Loads from the database which pattern and palette ids are marked not removable and which SKU ids
 * depend on them. It reads the not-removable pattern and palette ids, widens the pattern side
 * through the pattern-palette relation, then collects the SKU ids of all those patterns and
 * palettes. Each query runs inside its own TraceLog section, nested in one total section.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternInfoDao;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfoDao;
import com.torletro.youcammakeup.tracing.TraceLog;
import com.pf.common.utility.CollectionUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class SkuNotRemovableSet {
    /**
     * SKU ids gathered from the not-removable patterns and palettes and from the related ids found
     * through the relation table.
     */
    Set<String> skuIds = new HashSet<>();
    /**
     * Union of the not-removable pattern ids and palette ids.
     */
    Set<String> notRemovableIds = new HashSet<>();

    static SkuNotRemovableSet load(SQLiteDatabase db) {
        TraceLog.Trace sectionTotal = TraceLog.getTrace(
                "SkuNotRemovableTable", "SkuNotRemovableTable.get");
        SkuNotRemovableSet set = new SkuNotRemovableSet();

        TraceLog.Trace patternNotRemovable = TraceLog.getTrace(
                "SkuNotRemovableTable", "PatternInfoDao.getNotRemovablePatternIds");
        List<String> notRemovableP = PatternInfoDao.getNotRemovablePatternIds(db);
        patternNotRemovable.close();

        TraceLog.Trace paletteNotRemovable = TraceLog.getTrace(
                "SkuNotRemovableTable", "PaletteInfoDao.getNotRemovablePaletteIds");
        List<String> notRemovableI = PaletteInfoDao.getNotRemovablePaletteIds(db);
        paletteNotRemovable.close();

        set.notRemovableIds.addAll(new HashSet<>(CollectionUtils.concat(
                new List[]{notRemovableP, notRemovableI})));

        TraceLog.Trace patternPatternRel = TraceLog.getTrace(
                "SkuNotRemovableTable", "PatternPaletteInfoDao.getPatternIds");
        // Patterns reached from the not-removable patterns through their linked palettes; the next
        // step takes the palettes of those patterns in turn.
        List<String> patternIds = PatternPaletteInfoDao.getPatternIds(db,
                PatternPaletteInfoDao.getPaletteIds(db, notRemovableP));
        patternPatternRel.close();

        TraceLog.Trace patternPaletteRel = TraceLog.getTrace(
                "SkuNotRemovableTable", "PatternPaletteInfoDao.getPaletteIds");
        List<String> paletteIds = PatternPaletteInfoDao.getPaletteIds(db, patternIds);
        patternPaletteRel.close();

        TraceLog.Trace section = TraceLog.getTrace(
                "SkuNotRemovableTable", "PatternInfoDao.getSkuIds + PaletteInfoDao.getSkuIds");
        // Each side is queried only when its own not-removable list is non-empty, otherwise it
        // contributes nothing; the HashSet drops SKU ids found by both sides.
        set.skuIds.addAll(new HashSet<>(
                CollectionUtils.concat(new List[]{
                        notRemovableP.isEmpty() ? Collections.<String>emptyList() :
                                PatternInfoDao.getSkuIds(db,
                                        CollectionUtils.concat(new List[]{notRemovableP, patternIds})),
                        notRemovableI.isEmpty() ? Collections.<String>emptyList() :
                                PaletteInfoDao.getSkuIds(db,
                                        CollectionUtils.concat(new List[]{notRemovableI, paletteIds}))
                })));

        section.close();
        // The total trace is closed last, so it spans every section above.
        sectionTotal.close();

        return set;
    }
}
