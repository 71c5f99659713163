package com.welraria.rivestudio.cli

/**
 * One record per artboard animation; output file and counts may be null.
 */
private data class MotionManifestEntry(
    val artboardName: String,
    val animationName: String,
    val status: String,
    val outputFile: String?,
    val boneCount: Int?,
    val frameCount: Int?,
    val message: String,
)
