/*
 * Syncs, then changes the blush template on the server, deletes the lipgloss SKU there and syncs
 * again. Afterwards the blush palette must show the new colour and the lipstick list must hold
 * only the lipstick SKU.
 */
package com.torletro.youcammakeup.kernelctrl.sku

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuHandler
import com.torletro.youcammakeup.template.PanelDataCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkuResyncTest {

    /**
     * RGB of each colour in the blush palette, with alpha masked off.
     */
    private fun blushColour() =
        PanelDataCenter.getPaletteColors(PanelDataCenter.getPalette("blush-coral-01")).map { it.color and 0xFFFFFF }

    @Test
    fun aResyncReinstallsAChangedSkuAndDropsARemovedOne() {
        val handler = TestSdk.init()
        TestSdk.sync(handler)
        assertEquals(listOf(0xF08068), blushColour())

        val template = TestBackend.catalogDir.resolve("skus/sku-blush-01/content/makeup_template.xml").toFile()
        template.writeText(template.readText().replace("F08068", "112233"))
        // Setting the modification time a minute (60,000 ms) ahead makes the edited template newer
        // than the synced one.
        template.setLastModified(System.currentTimeMillis() + 60_000)
        TestBackend.catalogDir.resolve("skus/sku-lipgloss-01").toFile().deleteRecursively()
        TestSdk.sync(handler)

        assertEquals(listOf(0x112233), blushColour())
        // With lipgloss gone from the server, only sku-lipstick-01 remains under the LIPSTICK
        // effect for editing.
        assertEquals(listOf("sku-lipstick-01"), TestSdk.listByEffect(handler, MakeupEffect.LIPSTICK, SkuHandler.Type.EDIT).map { it.guid })
    }
}
