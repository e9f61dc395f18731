/*
 * Picks what the fragment shows, entirely inside its constructor. Outside camera mode, when
 * Util.isHongKong() is true, categories of type "LinerSense" are dropped. A non-empty
 * selectedCategory is compared with each localized name; the first match goes to
 * selectMakeupCategory, otherwise the whole list goes to onSkuRetrieved.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupCategories

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getLocalizedMakeupCategoryName

class MakeupCategoriesPresenter(view: MakeupCategoriesView, selectedCategory: String, isCameraMode: Boolean) {

    init {
        //Get all the makeup categories
        val makeupSkus = if(isCameraMode){
            SeneCatalog.makeupCategories
        }else{
            if(Util.isHongKong()){
                //If hong kong, remove the linersense
                SeneCatalog.makeupCategories.filter { it.categoryType != "LinerSense" }
            }else{
                SeneCatalog.makeupCategories
            }
        }
        val category =  if (selectedCategory.isNotEmpty()) {
            makeupSkus.find { Util.getLocalizedMakeupCategoryName(it.categoryType) == selectedCategory }
        } else {
            null
        }
        if (category == null) {
            view.onSkuRetrieved(makeupSkus)
        } else {
            view.selectMakeupCategory(category)
        }
    }

}
