/*
 * Parses a SKU template with one lipstick pattern and one two-color palette, stores it twice
 * through saveProcessResult, and reads it back through the palette, color, pattern and binding
 * DAOs and TemplateUtils. It ends with deleteSkuTemplates, after which the SKU's palette, pattern,
 * color and binding rows are all gone. The same writable db is passed to every DAO call.
 */
package com.torletro.youcammakeup.database.ymk

import android.database.sqlite.SQLiteDatabase
import com.pf.common.AppContext
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.color.ColorDao
import com.torletro.youcammakeup.database.ymk.color.ColorInfoDao
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao
import com.torletro.youcammakeup.database.ymk.pattern.PatternDao
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteDao
import com.torletro.youcammakeup.template.TemplateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A SKU's parsed makeup_template.xml stored as SkuManager installs it, and read back through the DAOs and TemplateUtils. */
@RunWith(RobolectricTestRunner::class)
class TemplateStorageTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aParsedTemplatesPalettesPatternsAndColorsAreStoredAndReadBack() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val folder = tmp.newFolder()
        // The palette's own intensities (80,60) differ from its pattern binding's (75,55), and
        // shine_intensities gives 30,40, so the source of each value read can be told apart.
        File(folder, "makeup_template.xml").writeText(
            """<makeup version="18.0">
              <lipstick>
                <patterns>
                  <pattern guid="pat-lip-full" sku_guid="sku-lip-duo"><name><def>Full Lips</def></name><lipstick_profile type="gloss"/></pattern>
                </patterns>
                <palettes>
                  <palette guid="pal-lip-duo" sku_guid="sku-lip-duo" color_number="02" color_intensities="80,60" shine_intensities="30,40">
                    <name><def>Duo</def></name>
                    <colors><color>B3122E</color><color>C8877A</color></colors>
                    <patterns><pattern_guid color_intensities="75,55">pat-lip-full</pattern_guid></patterns>
                  </palette>
                </palettes>
              </lipstick>
            </makeup>"""
        )
        val db = YmkDatabase.getWritableDatabase2()
        // parseTemplate takes the folder path ending in a separator plus the file name; the lambda
        // parses afresh on each call, so both installs store a new result.
        val install = {
            val result = TemplateUtils.parseTemplate(folder.path + "/", "makeup_template.xml", YMKPrimitiveData.SourceType.SKU)
            assertNull(result.error)
            TemplateUtils.saveProcessResult(db, result)
        }

        // The second call below must replace rows: the counts of two colors and one binding
        // further down would grow if it appended.
        install()
        // installed again (an update): the stored rows are replaced, not added to
        install()

        val palette = PaletteDao.get(db, "pal-lip-duo")!!
        assertEquals("sku-lip-duo", palette.skuGuid)
        // sourceType is stored as the text of SourceType.SKU.
        assertEquals("SKU", palette.sourceType)
        val colors = ColorDao.getColors(db, palette.colorsGuid)
        // ColorInfo holds the palette's color_intensities, 80 and 60, as strings, not the pattern
        // binding's 75,55.
        assertEquals(listOf("B3122E" to "80", "C8877A" to "60"), colors.map { it.color to it.intensity })
        assertEquals(2L, count(db, "ColorInfo"))
        assertEquals(listOf("sku-lip-duo"), PaletteInfoDao.getSkuIds(db, listOf("pal-lip-duo")))

        val pattern = PatternDao.get(db, "pat-lip-full")!!
        assertEquals("sku-lip-duo", pattern.skuGuid)
        // sectionName is the enclosing element, lipstick.
        assertEquals("lipstick", pattern.sectionName)
        // Filtered by palette and by the SKU source type given at parse time.
        assertEquals(listOf("pat-lip-full"), PatternPaletteDao.getPatternGuids(db, "pal-lip-duo", YMKPrimitiveData.SourceType.SKU))
        assertEquals("75,55", PatternPaletteDao.find(db, "pal-lip-duo", "pat-lip-full").get().colorIntensities)
        assertEquals(1L, count(db, "PatternPaletteInfo"))

        // what the effect code reads
        val color = ColorInfoDao.getColorInfo(db, "pal-lip-duo", "pat-lip-full")
        // The first color B3122E with the palette intensity 80 and the first shine value 30.
        assertEquals(listOf(0xB3122E, 80, 30), listOf(color.color, color.intensity, color.shine))
        val model = TemplateUtils.getPalette("pal-lip-duo")
        // colorCount 2 is the number of color elements; colorNumber keeps "02" as text with its
        // leading zero.
        assertEquals(listOf<Any>(BeautyMode.LIP_STICK, "sku-lip-duo", 2, "02"), listOf(model.beautyMode, model.skuGuid, model.colorCount, model.colorNumber))
        assertEquals(listOf(0xB3122E to 80, 0xC8877A to 60), TemplateUtils.getPaletteColors("pal-lip-duo").map { it.color to it.intensity })
        // lipstick_profile type="gloss" gives LipstickType.GLOSS.
        assertEquals(YMKPrimitiveData.LipstickType.GLOSS, TemplateUtils.getPattern("pat-lip-full").lipstickInfo.lipstickType)

        // With an empty set as the last argument, every row of the named SKU is removed, as the
        // checks below show.
        TemplateUtils.deleteSkuTemplates(db, listOf("sku-lip-duo"), emptySet())
        assertNull(PaletteDao.get(db, "pal-lip-duo"))
        assertNull(PatternDao.get(db, "pat-lip-full"))
        assertEquals(listOf(0L, 0L), listOf(count(db, "ColorInfo"), count(db, "PatternPaletteInfo")))
    }

    /**
     * The table name goes into the SQL as it stands; only fixed names are passed here.
     */
    private fun count(db: SQLiteDatabase, table: String): Long =
        db.rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getLong(0) }
}
