/*
 * Describes a file's path, size in bytes, runtime version, artboards and embedded assets.
 */
package com.welraria.rivestudio.core.model

data class RiveFileInfo(
    val path: String,
    val sizeBytes: Long,
    val runtimeVersion: Int,
    val artboards: List<Artboard>,
    val embeddedAssets: List<EmbeddedAsset>
) {
    /**
     * Picks the first artboard marked default, otherwise the first artboard, or null if the list
     * is empty.
     */
    val defaultArtboard: Artboard?
        get() = artboards.firstOrNull { it.isDefault } ?: artboards.firstOrNull()
}
