/*
 * Snapshot of one web preview session; platform defaults to "web" and each selection may be null.
 */
package com.welraria.rivestudio.core.webpreview

data class WebPreviewSessionModel(
    val sessionId: String,
    val platform: String = "web",
    val framework: String,
    val assetUrl: String,
    val selectedArtboard: String?,
    val selectedAnimation: String?,
    val selectedStateMachine: String?,
)
