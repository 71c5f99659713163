/*
 * Holds the result of a skeleton motion export: the exported JSON with its artboard and animation
 * names, or a failure message.
 */
package com.welraria.rivestudio.bridge

/**
 * Result of a skeleton motion export.
 */
sealed class SkeletonMotionExportResult {
    data class Success(
        val json: String,
        val artboardName: String,
        val animationName: String
    ) : SkeletonMotionExportResult()

    data class Failure(val message: String) : SkeletonMotionExportResult()
}
