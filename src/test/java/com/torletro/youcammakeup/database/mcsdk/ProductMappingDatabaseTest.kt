/*
 * Fills ProductMappingDatabase with rows for two SKUs, checks each lookup in both directions, then
 * empties it with clearAll. Single-row lookups return an Optional; the type and product-id queries
 * return lists.
 */
package com.torletro.youcammakeup.database.mcsdk

import com.pf.common.AppContext
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase.ProductMappingRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SKU/product mapping that MakeupLib.updateMappingFromServer stores and ProductMappingUtility and SkuHandler query. */
@RunWith(RobolectricTestRunner::class)
class ProductMappingDatabaseTest {

    @Test
    fun storesTheRowsAndAnswersEveryLookupItsCallersMake() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        val mapping = ProductMappingDatabase.getInstance()
        // Arguments run type, SKU guid, product id, SKU item guid, shade id, as the getters below
        // show; red and nude share SKU and product and differ in item and shade.
        val red = ProductMappingRow("lipstick", "sku-lip", "prod-lip", "item-red", "shade-red")
        val nude = ProductMappingRow("lipstick", "sku-lip", "prod-lip", "item-nude", "shade-nude")
        // The product id holds a single quote, so every lookup by product id must cope with it.
        val bronze = ProductMappingRow("eye_shadow", "sku-eye", "prod-o'eye", "item-bronze", "shade-bronze")

        // Inserting nothing reports false.
        assertFalse(mapping.insertAll(emptyList()))
        // red appears twice; the batch still reports true.
        assertTrue(mapping.insertAll(listOf(red, nude, bronze, red)))

        // the repeated row is skipped
        assertEquals(listOf("shade-nude", "shade-red"), mapping.findByType("lipstick").map { it.shadetId }.sorted())
        assertEquals(listOf("item-bronze"), mapping.findByType("eye_shadow").map { it.skuItemGuid })
        // SKU -> product (mapping the applied effects) and product -> SKU (applying the app's product ids)
        assertEquals("shade-nude", mapping.findBySkuAndItem("sku-lip", "item-nude").get().shadetId)
        assertEquals("item-nude", mapping.findByProductAndShade("prod-lip", "shade-nude").get().skuItemGuid)
        assertEquals("sku-eye", mapping.findByProductId("prod-o'eye").get().skuGuid)
        assertEquals("item-red", mapping.findByShadetId("shade-red").get().skuItemGuid)
        // Product and shade both exist but on different rows, so the pair finds nothing; the same
        // holds for the SKU and item below.
        assertFalse(mapping.findByProductAndShade("prod-lip", "shade-bronze").isPresent)
        assertFalse(mapping.findBySkuAndItem("sku-eye", "item-red").isPresent)
        // one row per product id
        val products = mapping.findByProductIds(listOf("prod-lip", "prod-o'eye", "prod-unknown"))
        assertEquals(listOf("prod-lip" to "sku-lip", "prod-o'eye" to "sku-eye"), products.map { it.productId to it.skuGuid }.sortedBy { it.first })

        // After clearAll, list and single lookups alike come back empty.
        assertTrue(mapping.clearAll())
        assertTrue(mapping.findByType("lipstick").isEmpty())
        assertFalse(mapping.findByProductId("prod-lip").isPresent)
    }
}
