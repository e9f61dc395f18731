package com.torletro.youcammakeup.kernelctrl.sku

import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuInfo
import com.torletro.youcammakeup.YmkDatabase
import com.torletro.youcammakeup.database.ymk.sku.SkuCacheDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuSyncTest {

    @Test
    fun syncStoresTheCatalogueMetadataAndListsItByType() {
        val handler = Sdk.init()

        val steps = Sdk.sync(handler)

        assertEquals(0 to 9, steps.first())
        assertEquals(9 to 9, steps.last())
        assertEquals(9, SkuCacheDao.getAll(YmkDatabase.getReadableDatabase2()).size)
        val expected = mapOf(
            MakeupEffect.LIPSTICK to listOf("sku-lipgloss-01:lipgloss-pink-01", "sku-lipstick-01:lipstick-red-01,lipstick-nude-02"),
            MakeupEffect.LIP_LINER to listOf("sku-lipliner-01:lipliner-rose-01"),
            MakeupEffect.BLUSH to listOf("sku-blush-01:blush-coral-01"),
            MakeupEffect.FOUNDATION to listOf("sku-foundation-01:foundation-beige-01"),
            MakeupEffect.EYE_SHADOW to listOf("sku-eyeshadow-01:eyeshadow-bronze-01"),
            MakeupEffect.EYELINER to listOf("sku-eyeliner-01:eyeliner-black-01"),
            MakeupEffect.MASCARA to listOf("sku-eyelashes-01:eyelash-volume-01"),
            MakeupEffect.EYELASHES to listOf(),
            MakeupEffect.EYEBROW to listOf("sku-eyebrow-01:eyebrow-brown-01"),
        )
        for ((effect, skus) in expected) {
            var list: Any? = null
            handler.getListByEffect(effect, SkuHandler.Type.EDIT, object : SkuHandler.GetListCallback {
                override fun onSuccess(skuInfoList: List<SkuInfo>) {
                    list = skuInfoList.map { sku -> sku.guid + ":" + sku.items.joinToString(",") { it.guid } }.sorted()
                }
                override fun onFailure(errorCode: ErrorCode) { list = errorCode }
            })
            Sdk.await { list != null }
            assertEquals(effect.toString(), skus.sorted(), list)
        }
    }
}
