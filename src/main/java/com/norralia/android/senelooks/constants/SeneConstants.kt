/*
 * Gathers constants shared across screens in a companion object: client identifiers, integer
 * request codes for runtime permission prompts, and string keys for intent extras.
 */
package com.norralia.android.senelooks.constants

class SeneConstants {
    companion object {
        const val APP_ID  = "YOUR_APP_ID"
        const val CLIENT = "SeneLook"
        /**
         * Each request code is distinct, so a permission result can be matched to the prompt that
         * asked for it.
         */
        const val CAMERA_PERMISSION_REQUEST_FOR_LIVE_MAKEUP = 200
        const val CAMERA_PERMISSION_REQUEST_FOR_PHOTO_MAKEUP = 201
        const val CAMERA_PERMISSION_REQUEST_FOR_BANNER = 202
        const val CAMERA_PERMISSION_REQUEST_FOR_MAKEUP_OBJECT = 203
        const val LOCATION_PERMISSION_REQUEST = 204
        const val WRITE_STORAGE_REQUEST = 205

        //Intent Extras
        const val SHOW_DISTRIBUTOR = "show_distributor"
        const val SELECTED_CATEGORY = "selected_category"
        const val SELECTED_PRODUCT = "selected_product"
        const val IS_CAMERA_MODE = "is_camera_mode"
        const val PRODUCT_NAME = "product_name"

    }
}
