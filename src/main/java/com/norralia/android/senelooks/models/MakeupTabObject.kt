/*
 * Pairs an image resource id with a name string.
 */
package com.norralia.android.senelooks.models

data class MakeupTabObject(val imageResourceId: Int, val name: String)
