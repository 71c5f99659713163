/*
 * Artboard and animation names to preview; either may be null.
 */
package com.welraria.rivestudio.core.device

data class DevicePreviewTargetInfo(
    val artboardName: String?,
    val animationName: String?,
)
