/*
 * Adds a lookup from a product to a nullable makeup category to Util's companion, so callers must
 * handle a null result.
 */
package com.norralia.android.senelooks.utilities

import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.SGProduct

fun Util.Companion.getMakeupCategoryFrom(product: SGProduct): SGMakeupCategory? {

    for (category in Util.makeupCategoriesTEST) {
    }

    return null
}
