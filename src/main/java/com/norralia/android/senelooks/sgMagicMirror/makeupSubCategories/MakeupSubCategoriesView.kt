/*
 * An empty contract that the sub category fragment implements so it can hand itself to its
 * presenter.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories

interface MakeupSubCategoriesView {

}
