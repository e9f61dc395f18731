/*
 * Replaces a palette's stored colors and writes its palette row. The colors already stored under
 * the palette id are deleted, each given ColorInfo is inserted, and then one PaletteInfo built
 * from the header and the template is inserted.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.database.ymk.color.ColorInfoDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.ColorInfo;
import com.pf.ymk.template.PaletteInfo;
import com.pf.ymk.template.PaletteTemplate;
import com.pf.ymk.template.TimeInfo;

import java.util.Collection;
import java.util.Collections;

final class SaveTemplateTask implements Runnable {
    final SQLiteDatabase database;
    final PaletteTemplate template;
    /**
     * Holds ColorInfo objects despite its name; an element of any other type fails the cast in
     * run.
     */
    final Collection patterns;
    final PaletteTemplate.Header info;

    SaveTemplateTask(SQLiteDatabase database, PaletteTemplate template, Collection patterns, PaletteTemplate.Header info) {
        this.database = database;
        this.template = template;
        this.patterns = patterns;
        this.info = info;
    }

    @Override
    public void run() {
        ColorInfoDao.deleteByPaletteId(database, template.getPaletteId());
        for (ColorInfo ymkPatternInfo : (Collection<ColorInfo>) this.patterns) {
            ColorInfoDao.insert(database, ymkPatternInfo);
        }
        // Stores patterns.size() as the color count, the DEFAULT source type, the header's GUID
        // and type, and a timestamp taken now.
        PaletteInfo ymkTemplateInfo = new PaletteInfo(info.getGuid(), template.getPaletteId(), patterns.size(), new TimeInfo().now().toString(), "", YMKPrimitiveData.SourceType.DEFAULT.name(), info.getType(), 0, false, "", template.getExtraData(), "", "");
        PaletteInfoDao.insert(database, ymkTemplateInfo, Collections.emptyList());
    }
}
