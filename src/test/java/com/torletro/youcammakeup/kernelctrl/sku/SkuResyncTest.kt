package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuInfo
import com.torletro.youcammakeup.template.PanelDataCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuResyncTest {

    private fun blushColour() =
        PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette("blush-coral-01")).map { it.color and 0xFFFFFF }

    @Test
    fun aResyncReinstallsAChangedSkuAndDropsARemovedOne() {
        val handler = Sdk.init()
        Sdk.sync(handler)
        assertEquals(listOf(0xF08068), blushColour())

        val template = TestBackend.catalogDir.resolve("skus/sku-blush-01/content/makeup_template.xml").toFile()
        template.writeText(template.readText().replace("F08068", "112233"))
        template.setLastModified(System.currentTimeMillis() + 60_000)
        TestBackend.catalogDir.resolve("skus/sku-lipgloss-01").toFile().deleteRecursively()
        Sdk.sync(handler)

        assertEquals(listOf(0x112233), blushColour())
        var list: Any? = null
        handler.getListByEffect(MakeupEffect.LIPSTICK, SkuHandler.Type.EDIT, object : SkuHandler.GetListCallback {
            override fun onSuccess(skuInfoList: List<SkuInfo>) { list = skuInfoList.map { it.guid } }
            override fun onFailure(errorCode: ErrorCode) { list = errorCode }
        })
        Sdk.await { list != null }
        assertEquals(listOf("sku-lipstick-01"), list)
    }
}
