/*
 * Settings passed to renderFrame; the defaults are CONTAIN fit, CENTER alignment and a packed-int
 * background colour.
 */
package com.welraria.rivestudio.core.render

data class RendererConfig(
    val fit: Fit = Fit.CONTAIN,
    val alignment: Alignment = Alignment.CENTER,
    val backgroundColor: Int = 0xFF1E1E1E.toInt(),
)
