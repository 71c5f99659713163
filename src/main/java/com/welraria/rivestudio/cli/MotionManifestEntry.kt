/*
 * Records one animation's batch-export outcome; a null path or count becomes JSON null in the
 * manifest.
 */
package com.welraria.rivestudio.cli

internal data class MotionManifestEntry(
    val artboardName: String,
    val animationName: String,
    val status: String,
    val jsonPath: String?,
    val boneCount: Int?,
    val frameCount: Int?,
    val reason: String,
)
