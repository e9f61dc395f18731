/*
 * Writes a look template with one lipstick palette and a preset whose single effect uses it,
 * parses and saves it as DOWNLOAD source, then reads the look back through TemplateUtils and
 * PanelDataCenter. The checks tie the stored effect row to the effect model and show which
 * intensities each reader reports.
 */
package com.torletro.youcammakeup.database.ymk

import com.pf.common.AppContext
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.effect.EffectInfoDao
import com.torletro.youcammakeup.template.PanelDataCenter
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

/** A downloaded look's makeup_template.xml stored as the look installer does, and its effects read back as a look is applied. */
@RunWith(RobolectricTestRunner::class)
class LookStorageTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aStoredLookGivesItsEffectsWithTheSkuTheyName() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val folder = tmp.newFolder()
        // Three sets of intensities appear: the palette's 80,60, the pattern binding's 75,55 and
        // the effect's 70,50, so the asserts below show which one each reader uses.
        File(folder, "makeup_template.xml").writeText(
            """<makeup version="18.0">
              <lipstick>
                <palettes>
                  <palette guid="pal-lip-duo" sku_guid="sku-lip-duo" color_intensities="80,60">
                    <colors><color>B3122E</color><color>C8877A</color></colors>
                    <patterns><pattern_guid color_intensities="75,55">pat-lip-full</pattern_guid></patterns>
                  </palette>
                </palettes>
              </lipstick>
              <preset guid="look-duo" thumbnail="look.png" supported_mode="All" look_type="Costume">
                <name><def>Duo Look</def></name>
                <effects>
                  <effect>
                    <effect_type>lipstick</effect_type>
                    <pattern_guid>pat-lip-full</pattern_guid>
                    <palette_guid>pal-lip-duo</palette_guid>
                    <color>B3122E</color><color>C8877A</color>
                    <color_intensity>70</color_intensity><color_intensity>50</color_intensity>
                    <intensity>65</intensity>
                  </effect>
                </effects>
              </preset>
            </makeup>"""
        )
        val result = TemplateUtils.parse(folder, "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD)
        // A null error is the parse's success signal, checked before saving.
        assertNull(result.error)

        TemplateUtils.save(result)

        val db = YmkDatabase.getReadableDatabase2()
        // single fails unless exactly one effect row belongs to look-duo.
        val effectId = EffectInfoDao.getIdsByLookId(db, "look-duo").single()
        val look = TemplateUtils.getLook("look-duo")
        // The thumbnail attribute is stored resolved against the template's folder.
        assertEquals(File(folder, "look.png").path, look.thumbnail)
        val effect = PanelDataCenter.getEffectsOfLook(look).single()
        assertEquals(effectId, effect.id)
        assertEquals(BeautyMode.LIP_STICK, effect.beautyMode)
        // The effect element names no SKU; sku-lip-duo comes from the palette's sku_guid.
        assertEquals(listOf("pat-lip-full", "pal-lip-duo", "sku-lip-duo"), listOf(effect.patternGuid, effect.paletteGuid, effect.skuGuid))
        val entry = PanelDataCenter.getEffects(look).single()
        // level is the effect's own intensity, 65.
        assertEquals(65, entry.level)
        // Each color pairs with the effect's color_intensity, 70 and 50, not the palette's or the
        // pattern's values.
        assertEquals(listOf(0xB3122E to 70, 0xC8877A to 50), entry.colors.map { it.color to it.intensity })
    }
}
