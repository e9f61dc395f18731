/*
 * Writes makeup_template.xml files into temporary folders and parses them through TemplateUtils,
 * checking both the parsed model and how failures are reported. setUp initializes AppContext with
 * the test application before each test. The first test feeds in one lipstick SKU and a look that
 * names its palette and pattern, then follows each element into palettes, palette colors,
 * patterns, bindings and preset effects. The second test checks that three kinds of broken folder
 * each come back with the matching error in the result, not as a thrown exception.
 */
package com.torletro.youcammakeup.template

import com.pf.common.AppContext
import com.pf.ymk.model.YMKPrimitiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xml.sax.SAXParseException
import java.io.File
import java.io.FileNotFoundException

/** makeup_template.xml files made here, parsed through TemplateUtils as the SKU and look installers call it. */
@RunWith(RobolectricTestRunner::class)
class TemplateParseTest {

    /**
     * JUnit creates a fresh folder tree for each test and deletes it afterwards, so files written
     * by one test are never seen by another.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
    }

    /**
     * Each call makes a new subfolder, so several templates can exist side by side in one test, as
     * the second test needs.
     */
    private fun folderWith(xml: String): File {
        val folder = tmp.newFolder()
        File(folder, "makeup_template.xml").writeText(xml)
        return folder
    }

    @Test
    fun lipstickSkuAndTheLookNamingItParseIntoTheModel() {
        val folder = folderWith(
            """<?xml version="1.0" encoding="UTF-8"?>
            <makeup version="18.0">
              <lipstick>
                <patterns>
                  <pattern guid="pat-lip-full" sku_guid="sku-lip-duo" thumbnail="pat-lip-full.png">
                    <name><def>Full Lips</def></name>
                    <lipstick_profile type="gloss"/>
                  </pattern>
                  <pattern guid="pat-lip-gone" sku_guid="sku-lip-duo" thumbnail="not-shipped.png">
                    <name><def>Gone</def></name>
                  </pattern>
                </patterns>
                <palettes>
                  <palette guid="pal-lip-duo" sku_guid="sku-lip-duo" color_number="02" color_intensities="80,60">
                    <name><def>Duo</def><fra>Duo</fra></name>
                    <colors><color>#b3122e</color><color>C8877A</color></colors>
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
        // One byte is enough to make the file exist. not-shipped.png is never written.
        File(folder, "pat-lip-full.png").writeBytes(byteArrayOf(1))

        // parseTemplate takes the folder as a string with a trailing slash. The second test calls
        // parse with a File instead.
        val result = TemplateUtils.parseTemplate(folder.path + "/", "makeup_template.xml", YMKPrimitiveData.SourceType.SKU)

        assertNull(result.error)
        val data = result.template
        assertEquals(setOf("sku-lip-duo"), data.skuGuids)

        val palette = data.palettes.single()
        assertEquals("pal-lip-duo", palette.guid)
        assertEquals("sku-lip-duo", palette.skuGuid)
        assertEquals("lipstick", palette.sectionName)
        // colorCount comes from the two color elements, not from the two numbers in
        // color_intensities.
        assertEquals(2, palette.colorCount)
        assertEquals("02", palette.colorNumber)
        // Colors are normalized to upper case without the leading '#', so #b3122e and C8877A both
        // end up in the same form, B3122E and C8877A.
        assertEquals(listOf("B3122E", "C8877A"), data.paletteColors.map { it.color })
        // These are the palette's own 80,60, split into one intensity per color and kept as
        // strings. They are not the 75,55 written on its pattern reference.
        assertEquals(listOf("80", "60"), data.paletteColors.map { it.intensity })
        assertTrue(data.paletteColors.all { it.colorsGuid == palette.colorsGuid })

        // a pattern whose thumbnail is not in the package is left out
        val pattern = data.patterns.single()
        assertEquals("pat-lip-full", pattern.guid)
        assertEquals("sku-lip-duo", pattern.skuGuid)
        // The type attribute of lipstick_profile ends up in the pattern's extra data as the
        // lipstick type.
        assertEquals("gloss", pattern.extra.lipstickType)
        // The thumbnail attribute is resolved to a full path inside the template folder, not kept
        // as a bare file name.
        assertEquals(File(folder, "pat-lip-full.png").path, pattern.thumbnail)

        val binding = data.palettePatternBindings.getValue("pal-lip-duo").single()
        assertEquals("pat-lip-full", binding.patternGuid)
        // The binding keeps its intensities as the raw comma-separated string. Its colorCount of 2
        // matches the palette's two colors.
        assertEquals("75,55", binding.colorIntensities)
        assertEquals(2, binding.colorCount)

        assertEquals(listOf("look-duo"), result.looks.map { it.guid })
        val effect = data.presetEffects.single()
        assertEquals("look-duo", effect.lookGuid)
        assertEquals("lipstick", effect.effectType)
        assertEquals("pat-lip-full", effect.patternGuid)
        assertEquals("pal-lip-duo", effect.extra.paletteGuid)
        // The look's intensity element becomes a number on the effect's style. The color
        // intensities stay strings.
        assertEquals(65, effect.style.intensity)
        val lookColors = data.presetColors.values.flatten()
        assertEquals(listOf("B3122E", "C8877A"), lookColors.map { it.color })
        // These 70 and 50 are the look's own intensities. They are separate from the palette's 80
        // and 60, even though the colors are the same.
        assertEquals(listOf("70", "50"), lookColors.map { it.intensity })
        // As with the palette above, each look color is tied to its owner through a shared
        // colorsGuid.
        assertTrue(lookColors.all { it.colorsGuid == effect.colorsGuid })
    }

    @Test
    fun aBrokenTemplateIsReportedAsTheResultsError() {
        val truncated = folderWith("""<makeup version="18.0"><lipstick><palettes><palette guid="p">""")
        val empty = folderWith("""<makeup version="18.0"></makeup>""")
        val missing = tmp.newFolder()

        // A cut-off document must give a SAX parse error. A folder without the file must give
        // FileNotFoundException. A well-formed but empty makeup element must give
        // IllegalArgumentException.
        val cases = mapOf(
            truncated to SAXParseException::class.java,
            missing to FileNotFoundException::class.java,
            empty to IllegalArgumentException::class.java,
        )
        for ((folder, error) in cases) {
            val result = TemplateUtils.parse(folder, "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD)
            // isInstance is false for null, so a result with no error fails too. The message names
            // the folder and the actual error.
            assertTrue("$folder: ${result.error}", error.isInstance(result.error))
        }
    }
}
