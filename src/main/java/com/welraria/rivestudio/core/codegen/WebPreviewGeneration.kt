/*
 * Pairs generated web preview files with their preview folder and asset file name.
 */
package com.welraria.rivestudio.core.codegen

data class WebPreviewGeneration(
    val files: List<GeneratedFile>,
    val previewDir: String,
    val assetFileName: String,
)
