/*
 * Picks the artboard and animation names to preview from file info.
 */
package com.welraria.rivestudio.core.device

import com.welraria.rivestudio.core.model.RiveFileInfo

object DevicePreviewTargetResolver {
    fun resolve(fileInfo: RiveFileInfo): DevicePreviewTargetInfo {
        val artboard = fileInfo.defaultArtboard
        // Both names are null without a default artboard; the animation is that artboard's first,
        // or null if it has none.
        return DevicePreviewTargetInfo(
            artboardName = artboard?.name,
            animationName = artboard?.animations?.firstOrNull()?.name,
        )
    }
}
