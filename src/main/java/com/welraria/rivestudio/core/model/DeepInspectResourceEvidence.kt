/*
 * Counts resource blocks, image assets by format and SVG assets plus total embedded bytes, all
 * defaulting to zero.
 */
package com.welraria.rivestudio.core.model

data class DeepInspectResourceEvidence(
    val resourceBlockCount: Int = 0,
    val imageAssetCount   : Int = 0,
    val pngImageCount     : Int = 0,
    val webpImageCount    : Int = 0,
    val svgAssetCount     : Int = 0,
    val embeddedBytes     : Long = 0
)
