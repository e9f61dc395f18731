/*
 * Supplies locale- and catalog-dependent UI data: banner drawables, the list of makeup tabs,
 * localized category names, and a plain-text price summary used when sharing looks. Results read
 * the shared currentLanguage value, and banners also depend on isHongKong(), so they change if
 * either changes between calls. Tabs are filtered against SeneCatalog.productCategories using
 * fixed category keys, and the same keys drive getLocalizedMakeupCategoryName. The private helpers
 * at the end return a Chinese label when currentLanguage is "zh" and the English product name
 * otherwise.
 */
package com.norralia.android.senelooks.utilities

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.models.MakeupTabObject

import java.math.BigDecimal

/**
 * Hong Kong gets two banners and every other region three, chosen by language; a language with no
 * case, for example "de", falls back to the English set.
 */
fun Util.Companion.getBannerImageResourceIds(): List<Int> {
    val bannerImageIds = ArrayList<Int>()
    if (isHongKong()) {
        when (currentLanguage) {
            "zh" -> {
                bannerImageIds.add(R.drawable.banner1_hk_chinese)
                bannerImageIds.add(R.drawable.banner2_hk_chinese)
            }
            else -> {
                bannerImageIds.add(R.drawable.banner1_hk_english)
                bannerImageIds.add(R.drawable.banner2_hk_english)
            }
        }
    } else {
        when (currentLanguage) {
            "zh", "es" -> {
                bannerImageIds.add(R.drawable.banner1_spanish)
                bannerImageIds.add(R.drawable.banner2_spanish)
                bannerImageIds.add(R.drawable.banner3_spanish)
            }
            "fr" -> {
                bannerImageIds.add(R.drawable.banner1_french)
                bannerImageIds.add(R.drawable.banner2_french)
                bannerImageIds.add(R.drawable.banner3_french)
            }
            else -> {
                bannerImageIds.add(R.drawable.banner1_english)
                bannerImageIds.add(R.drawable.banner2_english)
                bannerImageIds.add(R.drawable.banner3_english)
            }
        }
    }
    return bannerImageIds
}

/**
 * All eleven tab objects are built up front, but only those whose key appears in
 * SeneCatalog.productCategories are added. Output order follows this if-chain, not the catalog's
 * order, and each key is checked once, so a category listed twice still yields one tab. An empty
 * catalog gives an empty list.
 */
fun Util.Companion.getMakeupTabObjects(): List<MakeupTabObject> {
    val tabObjectList = ArrayList<MakeupTabObject>()

    //LipSense
    val lipSenseTabObject = MakeupTabObject(R.drawable.makeup_lip_sense, getLipSenseTabName())

    //LipBalm
    val lipBalmTabObject = MakeupTabObject(R.drawable.makeup_lip_balm, getLipBalmTabName())

    //LipGloss
    val lipGlossTabObject = MakeupTabObject(R.drawable.makeup_lip_gloss, getLipGlossTabName())

    //pH Glossy
    val phGlossyTabObject= MakeupTabObject(R.drawable.makeup_lip_gloss,getpHGlossyTabname())

    //BlushSense
    val blushSenseTabObject = MakeupTabObject(R.drawable.makeup_blush_sense, getBlushSenseTabName())

    //Powder
    val powderTabObject = MakeupTabObject(R.drawable.makeup_powder, getPowderTabName())

    //ShadowSense
    val shadowSenseTabObject = MakeupTabObject(R.drawable.makeup_shadow_sense, getShadowSenseTabName())

    //EyeSense
    val eyeSenseTabObject = MakeupTabObject(R.drawable.makeup_eye_sense, getEyeSenseTabName())

    //LashSense
    val lashSenseTabObject = MakeupTabObject(R.drawable.makeup_lash_sense, getLashSenseTabName())

    //BrowSense
    val browSenseTabObject = MakeupTabObject(R.drawable.makeup_brow_sense, getBrowSenseTabName())

    //LinerSense
    val linerSenseTabObject = MakeupTabObject(R.drawable.makeup_liner_sense, getLinerSenseTabName())

    // Keys must match the catalog strings exactly, including spaces as in "Lip Balm"; a
    // differently spelled category gets no tab.
    if (SeneCatalog.productCategories.contains("LipSense")) {
        tabObjectList.add(lipSenseTabObject)
    }

    if (SeneCatalog.productCategories.contains("Lip Balm")) {
        tabObjectList.add(lipBalmTabObject)
    }

    if (SeneCatalog.productCategories.contains("Lip Gloss")) {
        tabObjectList.add(lipGlossTabObject)
    }
    if(SeneCatalog.productCategories.contains("pH Glossy")){
        tabObjectList.add(phGlossyTabObject)
    }
    if (SeneCatalog.productCategories.contains("BlushSense")) {
        tabObjectList.add(blushSenseTabObject)
    }
    if (SeneCatalog.productCategories.contains("Powder")) {
        tabObjectList.add(powderTabObject)
    }
    if (SeneCatalog.productCategories.contains("ShadowSense")) {
        tabObjectList.add(shadowSenseTabObject)
    }
    if (SeneCatalog.productCategories.contains("EyeSense")) {
        tabObjectList.add(eyeSenseTabObject)
    }
    if (SeneCatalog.productCategories.contains("LashSense")) {
        tabObjectList.add(lashSenseTabObject)
    }
    if (SeneCatalog.productCategories.contains("BrowSense")) {
        tabObjectList.add(browSenseTabObject)
    }
    if (SeneCatalog.productCategories.contains("LinerSense")) {
        tabObjectList.add(linerSenseTabObject)
    }


    return tabObjectList
}

/**
 * Each look adds a line of name, currency symbol and formatted price followed by a blank line;
 * then come a dashed divider and a total. Prices are summed as BigDecimal, so 10.00 and 5.50 add
 * to exactly 15.50 before formatting. An empty list returns an empty string with no divider or
 * total.
 */
fun Util.Companion.convertAppliedLooksToText(appliedLooks: List<LookDetail>): String {
    if (appliedLooks.isEmpty()) {
        return ""
    }
    var total = BigDecimal.ZERO
    val text = StringBuilder()

    for (lookDetail in appliedLooks) {
        text.append(lookDetail.product.productName + " - " + getCurrencySymbol() + formatBigDecimal(lookDetail.product.productPrice) + "\n\n")
        total = total.add(lookDetail.product.productPrice)
    }

    text.append("------------------------------------------------------------\n\n")

    text.append("Total: " + formatBigDecimal(total))

    return text.toString()
}

/**
 * Maps a catalog key to its display name using the same keys as getMakeupTabObjects; any unknown
 * key, including one that differs only in capitalization, returns an empty string.
 */
fun Util.Companion.getLocalizedMakeupCategoryName(categoryType: String): String {
    when (categoryType) {
        "LipSense" -> {
            return getLipSense()
        }
        "Lip Balm" -> {
            return getLipBalm()
        }
        "Lip Gloss"-> {
            return getLipGloss()
        }
        "pH Glossy"-> {
            return getpHGlossy()
        }
        "BlushSense" -> {
            return getBlushSense()
        }
        "Powder" -> {
            return getPowder()
        }
        "ShadowSense" -> {
            return getShadowSense()
        }
        "EyeSense" -> {
            return getEyeSense()
        }
        "LashSense" -> {
            return getLashSense()
        }
        "BrowSense" -> {
            return getBrowSense()
        }
        "LinerSense" -> {
            return getLinerSense()
        }
        else -> return ""
    }
}

//region Private
//  Tab Names
private fun Util.Companion.getLipSenseTabName(): String {
    return if (currentLanguage == "zh") "口紅液" else "LipSense\u00AE"
}


/**
 * Where a Chinese label contains a newline, the tab shows the English product name with the
 * Chinese text on a second line.
 */
private fun Util.Companion.getBlushSenseTabName(): String {
    return if (currentLanguage == "zh") "BlushSense\u00AE\n腮紅乳霜" else "BlushSense\u00AE"
}



private fun Util.Companion.getPowderTabName(): String {
    return if (currentLanguage == "zh") "Powder\u00AE\n透亮及輪廓打造碎粉" else "Powder\u00AE"
}


private fun Util.Companion.getLipBalmTabName(): String {
    return if (currentLanguage == "zh") "保濕潤唇膏" else "LipBalm\u00AE"
}

private fun Util.Companion.getLipGlossTabName(): String {
    return if (currentLanguage == "zh") "高亮唇彩" else "LipGloss"
}
private fun Util.Companion.getpHGlossyTabname(): String {
    return if (currentLanguage == "zh") "pH高亮淡彩唇彩" else "pH Glossy"
}

private fun Util.Companion.getShadowSenseTabName(): String {
    return if (currentLanguage == "zh") "ShadowSense\u00AE\n眼影" else "ShadowSense\u00AE"
}


private fun Util.Companion.getEyeSenseTabName(): String {
    return if (currentLanguage == "zh") "EyeSense\u00AE\n眼線" else "EyeSense\u00AE"
}

private fun Util.Companion.getLashSenseTabName(): String {
    return if (currentLanguage == "zh") "LashSense\u00AE\n睫毛液" else "LashSense\u00AE"
}
private fun Util.Companion.getBrowSenseTabName(): String {
    return if (currentLanguage == "zh") "BrowSense\u00AE\n眉液" else "BrowSense\u00AE"
}


private fun Util.Companion.getLinerSenseTabName(): String {
    return if (currentLanguage == "zh") "LinerSense\u00AE\n唇線液" else "LinerSense\u00AE"
}

//  Category Names
private fun Util.Companion.getLipSense(): String {
    // Category names mostly mirror the tab names; for BlushSense, Powder and BrowSense the Chinese
    // value drops the second line and keeps only the English name.
    return if (currentLanguage == "zh") "口紅液" else "LipSense\u00AE"
}

private fun Util.Companion.getBlushSense(): String {
    return if (currentLanguage == "zh") "BlushSense\u00AE" else "BlushSense\u00AE"
}

private fun Util.Companion.getPowder(): String {
    return if (currentLanguage == "zh") "Powder\u00AE" else "Powder\u00AE"
}

private fun Util.Companion.getLipBalm(): String {
    return if (currentLanguage == "zh") "保濕潤唇膏" else "LipBalm\u00AE"
}
private fun Util.Companion.getLipGloss(): String {
    return if (currentLanguage == "zh") "高亮唇彩" else "LipGloss"
}

private fun Util.Companion.getpHGlossy(): String {
    return if (currentLanguage == "zh") "pH高亮淡彩唇彩" else "pH Glossy"
}
private fun Util.Companion.getShadowSense(): String {
    return if (currentLanguage == "zh") "ShadowSense\u00AE\n眼影" else "ShadowSense\u00AE"
}

private fun Util.Companion.getEyeSense(): String {
    return if (currentLanguage == "zh") "EyeSense\u00AE\n眼線" else "EyeSense\u00AE"
}

private fun Util.Companion.getLashSense(): String {
    return if (currentLanguage == "zh") "LashSense\u00AE\n睫毛液" else "LashSense\u00AE"
}

private fun Util.Companion.getBrowSense(): String {
    return if (currentLanguage == "zh") "BrowSense\u00AE" else "BrowSense\u00AE"
}

private fun Util.Companion.getLinerSense(): String {
    // LinerSense keeps the two-line Chinese form here, the same as its tab label.
    return if (currentLanguage == "zh") "LinerSense\u00AE\n唇線液" else "LinerSense\u00AE"
}
//endregion
