/*
 * Drives SkuHandler through TestSdk: a sync fills the SKU cache, then the listings by effect and
 * type are compared with the catalogue's nine SKUs. The sync steps, the SkuCache row count and
 * every listing must agree, for both LIVE and EDIT.
 */
package com.renvivel.mcsdk

import com.norralia.android.senelooks.TestSdk
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuCacheDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SkuHandler's sync and listing as the app's MakeupSkuInteractor calls them, against the catalogue. */
@RunWith(RobolectricTestRunner::class)
class SkuHandlerTest {

    @Test
    fun syncServerStoresTheCatalogueAndGetListByEffectListsItByType() {
        val handler = TestSdk.init()

        // Only the first and last steps are checked, 0 to 9 and then 9 to 9; the whole list is the
        // failure message.
        val steps = TestSdk.sync(handler)

        assertEquals(steps.toString(), 0 to 9, steps.first())
        assertEquals(steps.toString(), 9 to 9, steps.last())
        // Nine cached rows match the nine SKUs in the expected map below: two under LIPSTICK and
        // one under each of seven other effects.
        assertEquals(9, SkuCacheDao.getAll(YmkDatabase.getReadableDatabase2()).size)

        // Keyed by SKU guid so a SKU can be picked out whatever the list order; getValue fails the
        // test if it is missing.
        val lipsticks = TestSdk.listByEffect(handler, MakeupEffect.LIPSTICK, SkuHandler.Type.LIVE).associateBy { it.guid }
        val red = lipsticks.getValue("sku-lipstick-01").items.single { it.guid == "lipstick-red-01" }
        assertEquals("sku-lipstick-01", red.skuGuid)
        // Masking with 0xFFFFFF keeps the low 24 bits, so whatever sits in the top byte does not
        // affect the comparison.
        assertEquals(listOf(0xB3122E), red.colors.map { it and 0xFFFFFF })
        assertEquals("Red", red.name)
        assertEquals("Liquid Lip Color", lipsticks.getValue("sku-lipstick-01").name)

        // Effects with no SKU in the catalogue must list nothing; LIPSTICK also holds the lip
        // gloss SKU, and MASCARA lists the eyelashes SKU while EYELASHES lists none.
        val expected = mapOf(
            MakeupEffect.LIPSTICK to listOf("sku-lipgloss-01:lipgloss-pink-01", "sku-lipstick-01:lipstick-red-01,lipstick-nude-02"),
            MakeupEffect.LIP_LINER to listOf("sku-lipliner-01:lipliner-rose-01"),
            MakeupEffect.BLUSH to listOf("sku-blush-01:blush-coral-01"),
            MakeupEffect.FOUNDATION to listOf("sku-foundation-01:foundation-beige-01"),
            MakeupEffect.EYE_SHADOW to listOf("sku-eyeshadow-01:eyeshadow-bronze-01"),
            MakeupEffect.EYELINER to listOf("sku-eyeliner-01:eyeliner-black-01"),
            MakeupEffect.MASCARA to listOf("sku-eyelashes-01:eyelash-volume-01"),
            MakeupEffect.EYEBROW to listOf("sku-eyebrow-01:eyebrow-brown-01"),
            MakeupEffect.EYELASHES to listOf(), MakeupEffect.FACE_ART to listOf(), MakeupEffect.SKIN_SMOOTH to listOf(),
            MakeupEffect.EYE_COLOR to listOf(), MakeupEffect.FACE_SHAPER to listOf(), MakeupEffect.EYE_ENLARGER to listOf(),
        )
        for (type in listOf(SkuHandler.Type.LIVE, SkuHandler.Type.EDIT)) {
            for ((effect, skus) in expected) {
                // Each SKU becomes "guid:item,item" and only the SKU list is sorted, so item order
                // inside a SKU is checked too (red before nude); the message names the failing
                // type and effect.
                assertEquals("$type $effect", skus.sorted(),
                    TestSdk.listByEffect(handler, effect, type).map { sku -> sku.guid + ":" + sku.items.joinToString(",") { it.guid } }.sorted())
            }
        }
    }
}
