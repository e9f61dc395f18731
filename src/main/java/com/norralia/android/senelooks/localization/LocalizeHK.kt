/*
 * Maps English region and language names, including Hong Kong and Traditional Chinese, to Chinese
 * labels.
 */
package com.norralia.android.senelooks.localization

class LocalizeHK {

    companion object {
        var translate = mapOf(
                "Hong Kong" to "香港",
                "English" to "英文",
                "French" to "法文",
                "Spanish" to "西班牙文",
                "Chinese - Traditional" to "中文 (繁體)"
        )
    }

}
