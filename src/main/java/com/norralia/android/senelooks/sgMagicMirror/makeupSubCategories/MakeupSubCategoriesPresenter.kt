/*
 * Keeps the view passed to its constructor as a private property, and has no body of its own.
 */
package com.norralia.android.senelooks.sgMagicMirror.makeupSubCategories

class MakeupSubCategoriesPresenter(private val view: MakeupSubCategoriesView)
