/*
 * Resolves an artboard and a linear animation from a parsed RiveFileInfo by name, falling back to
 * defaults when a name is blank, then asks the native side to sample that animation as skeleton
 * motion JSON. Lookup misses, and any throwable from loading the library or from the native call,
 * become a Failure carrying a message instead of an exception.
 */
package com.welraria.rivestudio.bridge

import com.welraria.rivestudio.core.model.RiveFileInfo

object RiveSkeletonMotionExporter {
    const val SCHEMA_VERSION = "joyous-motion-v1"

    fun export(
        fileInfo: RiveFileInfo,
        artboardName: String?,
        animationName: String?,
        sampleFps: Float,
        playbackSpeed: Float,
        toolVersion: String,
    ): SkeletonMotionExportResult {
        // A blank name picks defaultArtboard, or else the first artboard; a non-blank name must
        // match exactly.
        val artboard = if (artboardName.isNullOrBlank()) {
            fileInfo.defaultArtboard ?: fileInfo.artboards.firstOrNull()
        } else {
            fileInfo.artboards.find { it.name == artboardName }
        } ?: return SkeletonMotionExportResult.Failure(
            if (artboardName.isNullOrBlank()) "No Artboard found in .riv file." else "Artboard not found: $artboardName",
        )
        // The index is found by equality in fileInfo.artboards, so if several entries are equal
        // the first one wins.
        val artboardIndex = fileInfo.artboards.indexOf(artboard)
        val animation = if (animationName.isNullOrBlank()) {
            artboard.animations.firstOrNull()
        } else {
            artboard.animations.find { it.name == animationName }
        } ?: return SkeletonMotionExportResult.Failure(
            if (animationName.isNullOrBlank()) {
                "No linear animation found under artboard '${artboard.name}'."
            } else {
                "Animation not found under artboard '${artboard.name}': $animationName"
            },
        )
        val animationIndex = artboard.animations.indexOf(animation)
        // Non-finite or non-positive inputs fall back to defaults: a sampleFps of NaN or 0 becomes
        // 30, and a playbackSpeed of -2 becomes 1.
        val safeSampleFps = if (sampleFps.isFinite() && sampleFps > 0f) sampleFps else 30f
        val safePlaybackSpeed = if (playbackSpeed.isFinite() && playbackSpeed > 0f) playbackSpeed else 1f

        return runCatching {
            RiveBridge.ensureLoaded()
            val json = RiveBridge.exportSkeletonMotionJson(
                rivPath = fileInfo.path,
                artboardIndex = artboardIndex,
                animationIndex = animationIndex,
                sampleFps = safeSampleFps,
                playbackSpeed = safePlaybackSpeed,
                toolVersion = toolVersion,
            )
            SkeletonMotionExportResult.Success(
                json = json.trimEnd(),
                artboardName = artboard.name,
                animationName = animation.name,
            )
        }.getOrElse { error ->
            SkeletonMotionExportResult.Failure(error.message ?: error::class.java.simpleName)
        }
    }
}
