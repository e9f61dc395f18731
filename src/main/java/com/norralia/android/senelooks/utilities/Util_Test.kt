/*
 * Supplies fixed sample data for the app's screens as extension functions on Util.Companion, so
 * each one is called as Util.getXxxTEST() without an instance. Every function builds a fresh
 * ArrayList on each call and returns it as a read-only List, so calls share no state and can run
 * in any order. Products are SGProduct values, and only the single featured item carries country
 * and language details. The promo slides are chosen from the currently selected language. The
 * distributors are ten SGDistributor records holding sample contact data.
 */
package com.norralia.android.senelooks.utilities

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.CountryDetails
import com.norralia.android.senelooks.models.LanguageDetails
import com.norralia.android.senelooks.models.SGDistributor
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.SGProduct
import com.norralia.android.senelooks.models.SGPromo

/**
 * Returns a one-element list holding the only product in this file with country and language
 * details. Every other product builder passes empty lists, so screens that show per-country or
 * per-language data only have something to render for this item.
 */
fun Util.Companion.getFeaturedProductsTEST(): List<SGProduct> {
    // Arguments follow the SGProduct constructor in order: an ID string, a display name, two
    // integers, a drawable resource, a color string, a mutable list of CountryDetails and a
    // mutable list of LanguageDetails. This color string has no leading '#', while every product
    // in the lists below uses the '#'-prefixed form, so code reading this field sees both shapes.
    // Each CountryDetails pairs a two-letter country code with two integers and a Float. Each
    // LanguageDetails holds a language code, a description text, an ingredient text and an empty
    // fourth string.
    val prod = SGProduct(
            "0001",
            "Item 1",
            1,
            1,
            R.drawable.example_lipsense_tile,
            "FFFFFF",
            mutableListOf(CountryDetails("US", 1, 1, 25.99F),
                          CountryDetails("CA", 1, 1, 15.99F),
                          CountryDetails("AU", 1, 1, 35.99F)),
            mutableListOf(LanguageDetails("EN", "The long-lasting capabilities of ShadowSense with SenePlex® are set up via the SeneDerm® SkinCare System and MakeSense® Foundation with SenePlex. Both creamy SenseCosmetics® ShadowSense formulas are nourished with the same proprietary anti-aging formulation and advanced color technology as the MakeSense Foundation with SenePlex, and of course offer another layer of SenePlex to the very delicate eye area most prone to wrinkling. ShadowSense with SenePlex Cream to Powders are thicker than the consistency of MakeSense Foundation, and of course dry to a powder to leave a denser eye color expression.", "Isododecane, Cyclopentasiloxane, Disteardimonium Hectorite, Alcohol Denat, Trimethylsiloxysilicate, Jojoba Esters (and) Isopropyl Jojobate (and) Jojoba Alcohol, Phenyl Trimethicone, Tribehenin, Stearalkonium Hectorite, Petrolatum, Synthetic Beeswax, Polysilicone-11, Propylene Carbonate, Tocopherol Acetate, Retinyl Palmitate, Algae Extract, Orchid Extract, Yeast Extract, Propylparaben, Glucosamine HCL, Synthetic Urea. MAY CONTAIN: Mica, Titanium Dioxide, Iron Oxides (CI77491, CI77492, CI77499), Ferric Ferrocyanide, Chromium Oxide Greens, Bismuth Oxychloride.", ""),
                             LanguageDetails("ES", "Las capacidades duraderas de ShadowSense con SenePlex® se configuran a través de SeneDerm® SkinCare System y MakeSense® Foundation con SenePlex. Ambas cremosas fórmulas SenseCosmetics® ShadowSense se nutren con la misma formulación antienvejecimiento patentada y tecnología de color avanzada como la Fundación MakeSense con SenePlex y, por supuesto, ofrecen otra capa de SenePlex para el delicado contorno del ojo más propenso a las arrugas. ShadowSense con SenePlex Cream to Powders es más grueso que la consistencia de MakeSense Foundation, y por supuesto seco hasta polvo para dejar una expresión de color de ojos más densa.", "Isododecane, Cyclopentasiloxane, Disteardimonium Hectorite, Alcohol Denat, Trimethylsiloxysilicate, Jojoba Esters (and) Isopropyl Jojobate (and) Jojoba Alcohol, Phenyl Trimethicone, Tribehenin, Stearalkonium Hectorite, Petrolatum, Synthetic Beeswax, Polysilicone-11, Propylene Carbonate, Tocopherol Acetate, Retinyl Palmitate, Algae Extract, Orchid Extract, Yeast Extract, Propylparaben, Glucosamine HCL, Synthetic Urea. MAY CONTAIN: Mica, Titanium Dioxide, Iron Oxides (CI77491, CI77492, CI77499), Ferric Ferrocyanide, Chromium Oxide Greens, Bismuth Oxychloride.", ""),
                             LanguageDetails("FR", "Les capacités de longue durée de ShadowSense avec SenePlex® sont configurées via SeneDerm® SkinCare System et MakeSense® Foundation avec SenePlex. Les deux formules crémeuses SenseCosmetics® ShadowSense sont nourries avec la même formulation anti-âge exclusive et la même technologie couleur avancée que la fondation MakeSense avec SenePlex, et offrent bien sûr une autre couche de SenePlex à la zone très délicate des rides. ShadowSense avec SenePlex Cream to Powders est plus épais que la consistance de MakeSense Foundation et, bien sûr, sec en une poudre pour laisser une expression de couleur des yeux plus dense.", "Isododecane, Cyclopentasiloxane, Disteardimonium Hectorite, Alcohol Denat, Trimethylsiloxysilicate, Jojoba Esters (and) Isopropyl Jojobate (and) Jojoba Alcohol, Phenyl Trimethicone, Tribehenin, Stearalkonium Hectorite, Petrolatum, Synthetic Beeswax, Polysilicone-11, Propylene Carbonate, Tocopherol Acetate, Retinyl Palmitate, Algae Extract, Orchid Extract, Yeast Extract, Propylparaben, Glucosamine HCL, Synthetic Urea. MAY CONTAIN: Mica, Titanium Dioxide, Iron Oxides (CI77491, CI77492, CI77499), Ferric Ferrocyanide, Chromium Oxide Greens, Bismuth Oxychloride.", "")))

    // A new list is built on every call, so a caller that casts and mutates the result cannot
    // change what later calls return.
    var list = ArrayList<SGProduct>()

    list.add(prod)

    return list
}

// region Promo

fun Util.Companion.getPromoItemTEST(): List<SGPromo> {

    // Builds four promo slides, a welcome image followed by three step images, and picks the
    // drawable set by the selected language. Each SGPromo gets its own new empty ArrayList as its
    // first argument, so no two slides share that list.
    val list: ArrayList<SGPromo> = ArrayList()

    // getCurrentSelectedLanguage() can be evaluated twice, once for each comparison. French is
    // tested first, then Spanish. Any other value, English or a language without its own slides,
    // falls through to the English drawables.
    if (getCurrentSelectedLanguage() == Util.Companion.Language.French) {
        list.add(SGPromo(ArrayList(), R.drawable.welcome_french))
        list.add(SGPromo(ArrayList(), R.drawable.step1_french))
        list.add(SGPromo(ArrayList(), R.drawable.step2_french))
        list.add(SGPromo(ArrayList(), R.drawable.step3_french))
    } else if (getCurrentSelectedLanguage() == Util.Companion.Language.Spanish) {
        // Same welcome, step 1, step 2, step 3 order as the French branch, using the Spanish
        // drawables.
        list.add(SGPromo(ArrayList(), R.drawable.welcome_spanish))
        list.add(SGPromo(ArrayList(), R.drawable.step1_spanish))
        list.add(SGPromo(ArrayList(), R.drawable.step2_spanish))
        list.add(SGPromo(ArrayList(), R.drawable.step3_spanish))
    } else {
        // The fallback set, so every path adds exactly four entries and the returned list is never
        // empty.
        list.add(SGPromo(ArrayList(), R.drawable.welcome_english))
        list.add(SGPromo(ArrayList(), R.drawable.step1_english))
        list.add(SGPromo(ArrayList(), R.drawable.step2_english))
        list.add(SGPromo(ArrayList(), R.drawable.step3_english))
    }

    return list
}

// endregion

// region Product
fun Util.Companion.getMakeupCategoriesTEST(): List<SGMakeupCategory> {
    // Always returns an empty list, so a screen driven by this function shows no categories.
    // Callers have to handle size zero instead of indexing into the result.
    return ArrayList()
}

/**
 * Builds ten products with IDs in the 5000s. Every entry uses the same color string and empty
 * country and language lists, and the second integer is 10 in each. Only the ID, name, first
 * integer and drawable vary. Drawables repeat: example_product_lips21 appears for IDs 5101, 5103
 * and 5142, so the image alone cannot tell these entries apart.
 */
fun Util.Companion.getLipSenseProductsTEST(): List<SGProduct> {
    // The single var prod is reassigned for each entry. Each list.add stores the current reference
    // before the next assignment, so earlier entries keep their values.
    var list = ArrayList<SGProduct>()

    // The pattern shared by every product below: ID "5001", first integer 40, second integer 10,
    // drawable example_product_lips11, color "#3F1257", then two new empty ArrayLists where the
    // country and language details would go.
    var prod = SGProduct(
            "5001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5002",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5101",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5102",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5103",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5011",
            "Terra Mara LipSense",
            65,
            10,
            R.drawable.example_product_lips32,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5022",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5131",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5142",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "5153",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Mirrors the previous list entry for entry, with the same ten names, integers and drawables in
 * the same order. Only the leading 5 of each ID becomes a 6, so 5001 becomes 6001 and 5153 becomes
 * 6153. Code that keys on the name would match items across the two lists, while code that keys on
 * the ID keeps them separate.
 */
fun Util.Companion.getLinerSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    // Identical to the 5001 entry apart from the ID string.
    var prod = SGProduct(
            "6001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6002",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6101",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6102",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6103",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6011",
            "Terra Mara LipSense",
            65,
            10,
            R.drawable.example_product_lips32,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6022",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6131",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6142",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "6153",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Builds fourteen products with IDs between 3501 and 3871, added out of numeric order. The names
 * and values come from the earlier lists, and some repeat inside this list. IDs 3501 and 3502
 * match in everything but the ID. The entries at 3522, 3533 and 3544 come back at 3651, 3762 and
 * 3871 with the same names, integers and drawables.
 */
fun Util.Companion.getMakeSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "3501",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    // Same name, integers and drawable as the entry before it, so only the ID tells the two apart.
    // Lookups, selection state or de-duplication have to use the ID to keep both.
    prod = SGProduct(
            "3502",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3503",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3504",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3601",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3702",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3801",
            "Terra Mara LipSense",
            65,
            10,
            R.drawable.example_product_lips32,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3511",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3522",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3533",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3544",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)


    // From here on, each entry repeats a name already added to this list, again differing only in
    // its ID.
    prod = SGProduct(
            "3651",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3762",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "3871",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Builds fourteen products with IDs in the 7000s, added in the order 7501 to 7504, 7601, 7702,
 * 7801, 7511 to 7544, then 7651, 7762 and 7871, so the list is not sorted by ID. The first ten
 * follow the same name sequence as the 5000s list. ID 7544 repeats the name and values of 7801,
 * and the last three repeat those of 7511, 7522 and 7533.
 */
fun Util.Companion.getAntiAgingProductsTEST(): List<SGProduct> {
    // Built with the same reassign-then-add pattern as the lists above.
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "7501",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7502",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7503",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7504",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7601",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7702",
            "Terra Mara LipSense",
            65,
            10,
            R.drawable.example_product_lips32,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7801",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7511",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7522",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7533",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    // Same name, integers and drawable as the 7801 entry above, with a different ID.
    prod = SGProduct(
            "7544",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    // This and the next two entries repeat 7511, 7522 and 7533 in the same order, each under a new
    // ID.
    prod = SGProduct(
            "7651",
            "Sheer Avocado Diamond LipSense",
            15,
            10,
            R.drawable.example_product_lips42,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7762",
            "Caramel Chocolate Diamond LipSense",
            25,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "7871",
            "Bombshell Blond LipSense",
            45,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Builds seven products. They are the first seven names of the 5000s list in the same order, with
 * IDs 8501 to 8504, 8601, 8702 and 8801.
 */
fun Util.Companion.getBlushSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "8501",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8502",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8503",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8504",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8601",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8702",
            "Terra Mara LipSense",
            65,
            10,
            R.drawable.example_product_lips32,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "8801",
            "Lemon LipSense",
            25,
            10,
            R.drawable.example_product_lips41,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Builds five products, the first five names of the 5000s list in order, with IDs stepping by 100
 * from 9001 to 9401. The eye, brow and lash lists that follow are built the same way and differ
 * only in the leading digit of each ID.
 */
fun Util.Companion.getShadowSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "9001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "9101",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "9201",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "9301",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "9401",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Same five entries as the previous list, with IDs 4001 to 4401 in steps of 100.
 */
fun Util.Companion.getEyeSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "4001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "4101",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "4201",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "4301",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "4401",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Same five entries again, with IDs 2001 to 2401 in steps of 100.
 */
fun Util.Companion.getBrowSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "2001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "2101",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "2201",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "2301",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "2401",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}

/**
 * Same five entries once more, with IDs 1001 to 1401 in steps of 100. The 1000s prefix differs
 * from the 2000s, 4000s and 9000s lists, so an ID still identifies which list an entry came from.
 */
fun Util.Companion.getLashSenseProductsTEST(): List<SGProduct> {
    var list = ArrayList<SGProduct>()

    var prod = SGProduct(
            "1001",
            "Terra Cotta LipSense",
            40,
            10,
            R.drawable.example_product_lips11,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "1101",
            "Persimmon LipSense",
            20,
            10,
            R.drawable.example_product_lips12,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "1201",
            "Sheer Berry Diamond LipSense",
            30,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "1301",
            "Caramel Apple Diamond LipSense",
            10,
            10,
            R.drawable.example_product_lips31,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    prod = SGProduct(
            "1401",
            "Bombshell Diamond LipSense",
            45,
            10,
            R.drawable.example_product_lips21,
            "#3F1257",
            ArrayList(),
            ArrayList())
    list.add(prod)

    return list
}
// endregion Product

// region Distributor
fun Util.Companion.getDistributorsTEST(): List<SGDistributor> {
    // Builds ten distributors. Each SGDistributor takes an integer ID, a first and last name, a
    // string that is empty in every entry, a drawable resource, a phone number, an email address,
    // a location line, a website link and four social-profile links. All ten share the same phone
    // number and location line.
    var list = ArrayList<SGDistributor>()

    // IDs for the first nine entries repeat one digit six times, running from 111111 up to 999999.
    list.add(
            SGDistributor(
                    111111,
                    "Ava",
                    "Sample",
                    "",
                    R.drawable.example_dist_kate_beckinsale,
                    "(555)010-0100",
                    "asample@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor1.example/",
                    "https://www.facebook.com/sample.distributor1/",
                    "https://twitter.com/sample_distributor1?lang=en",
                    "https://www.instagram.com/sample_distributor1/?hl=en",
                    "https://www.youtube.com/channel/EXAMPLE_CHANNEL_1"
            )
    )


    list.add(
            SGDistributor(
                    222222,
                    "Mia",
                    "Example",
                    "",
                    R.drawable.example_dist_mila_kunis,
                    "(555)010-0100",
                    "mexample@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor2.example/",
                    "https://www.facebook.com/sample.distributor2/",
                    "https://twitter.com/sample_distributor2?lang=en",
                    "https://www.instagram.com/sample_distributor2/",
                    "https://www.youtube.com/channel/EXAMPLE_CHANNEL_2"
            )
    )

    // The final link is an empty string here, as it also is for 555555, 666666 and 777777. Code
    // that opens this link gets an empty string for those four entries.
    list.add(
            SGDistributor(
                    333333,
                    "Zoe",
                    "Tester",
                    "",
                    R.drawable.example_dist_kristen_stewart,
                    "(555)010-0100",
                    "ztester@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor3.example/",
                    "https://www.facebook.com/sample.distributor3/",
                    "https://twitter.com/sample_distributor3",
                    "https://www.instagram.com/sample_distributor3/?hl=en",
                    ""
            )
    )

    list.add(
            SGDistributor(
                    444444,
                    "Lia",
                    "Demo",
                    "",
                    R.drawable.example_dist_nicole_kidman,
                    "(555)010-0100",
                    "ldemo@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor4.example/",
                    "https://www.facebook.com/sample.distributor4/",
                    "https://twitter.com/sample_distributor4",
                    "https://www.instagram.com/sample_distributor4/?hl=en",
                    "https://www.youtube.com/channel/EXAMPLE_CHANNEL_4"
            )
    )


    // Some social links, here and at 888888, carry query parameters. They are stored exactly as
    // written and reach any link handler unchanged.
    list.add(
            SGDistributor(
                    555555,
                    "Eve",
                    "Placeholder",
                    "",
                    R.drawable.example_dist_catherine_bell,
                    "(555)010-0100",
                    "eplaceholder@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor5.example/",
                    "https://www.facebook.com/sample.distributor5/",
                    "https://twitter.com/sample_distributor5?ref_src=twsrc%5Egoogle%7Ctwcamp%5Eserp%7Ctwgr%5Eauthor",
                    "https://www.instagram.com/sample_distributor5/?hl=en",
                    ""
            )
    )

    list.add(
            SGDistributor(
                    666666,
                    "Ida",
                    "Mock",
                    "",
                    R.drawable.example_dist_ha_jiwon,
                    "(555)010-0100",
                    "imock@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor6.example/",
                    "https://www.facebook.com/sample.distributor6/",
                    "https://twitter.com/sample_distributor6?lang=en",
                    "https://www.instagram.com/sample_distributor6/?hl=en",
                    ""
            )
    )

    list.add(
            SGDistributor(
                    777777,
                    "Una",
                    "Dummy",
                    "",
                    R.drawable.example_dist_emilia_clarke,
                    "(555)010-0100",
                    "udummy@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor7.example/",
                    "https://www.facebook.com/sample.distributor7/",
                    "https://twitter.com/sample_distributor7?lang=en",
                    "https://www.instagram.com/sample_distributor7/?hl=en",
                    ""
            )
    )

    list.add(
            SGDistributor(
                    888888,
                    "Ivy",
                    "Stub",
                    "",
                    R.drawable.example_dist_emma_watson,
                    "(555)010-0100",
                    "istub@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor8.example/",
                    "https://www.facebook.com/sample.distributor8/",
                    "https://twitter.com/sample_distributor8?ref_src=twsrc%5Egoogle%7Ctwcamp%5Eserp%7Ctwgr%5Eauthor",
                    "https://www.instagram.com/sample_distributor8/?hl=en",
                    "https://www.youtube.com/channel/EXAMPLE_CHANNEL_8"
            )
    )

    list.add(
            SGDistributor(
                    999999,
                    "Amy",
                    "Fixture",
                    "",
                    R.drawable.example_dist_poppy_drayton,
                    "(555)010-0100",
                    "afixture@mail.example",
                    "Sample City, CA 00000",
                    "https://www.distributor9.example/",
                    "https://www.facebook.com/sample.distributor9/",
                    "https://twitter.com/sample_distributor9?lang=en",
                    "https://www.instagram.com/sample_distributor9/?hl=en",
                    "https://www.youtube.com/channel/EXAMPLE_CHANNEL_9"
            )
    )

    // The last ID, 121111, is smaller than the ones before it, so the list keeps insertion order
    // and is not sorted by ID. Any screen that needs numeric order has to sort the list itself.
    list.add(
            SGDistributor(
                    121111,
                    "Joy",
                    "Sample-Demo",
                    "",
                    R.drawable.example_dist_jeri_taylor,
                    "(555)010-0100",
                    "jsampledemo@mail.example",
                    "Sample City, CA 00000",
                    "https://sites.example/distributor10",
                    "https://www.facebook.com/sample.distributor10/",
                    "https://twitter.com/sample_distributor10",
                    "https://www.instagram.com/sample_distributor10/",
                    "https://www.youtube.com/sample_distributor10"
            )
    )

    // Returns the ten entries in the order they were added. Each call creates the list and its
    // SGDistributor objects anew.
    return list
}
// endregion Distributor
