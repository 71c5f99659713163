/*
 * Holds a Flutter project's kind, nullable package name, asset strategy, preview routes,
 * confidence, support flag and evidence strings, with platform defaulting to "android-studio".
 */
package com.welraria.rivestudio.core.project

data class FlutterProjectProfile(
    val platform: String = "android-studio",
    val projectKind: FlutterProjectKind,
    val packageName: String?,
    val assetStrategy: FlutterAssetStrategy,
    val previewRoutes: List<FlutterPreviewRoute>,
    val confidence: FlutterProjectConfidence,
    val supported: Boolean,
    val evidence: List<String>
)
