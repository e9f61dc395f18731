/*
 * Holds the makeup category labels as compile-time string constants in a companion object, so
 * callers use them without an instance. Several values differ from their constant names by a space
 * or a hyphen.
 */
package com.norralia.android.senelooks.constants

class MakeupCategory {
    companion object {
        const val BrowSense = "BrowSense"
        const val EyeSense = "EyeSense"
        const val LashSense = "LashSense"
        const val BlushSense = "BlushSense"
        const val HydraMatte = "HydraMatte"
        const val Powder = "Powder"
        const val AntiAging = "Anti-Aging"
        const val ShadowSense = "ShadowSense"
        const val LipSense = "LipSense"
        const val LinerSense = "LinerSense"
        const val LipBalm = "Lip Balm"
        const val pHGlossy = "pH Glossy"
        const val LipGloss = "Lip Gloss"
    }
}
