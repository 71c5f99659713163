/*
 * Holds a web project's framework, bundler, language, asset strategy, confidence and evidence
 * strings, with platform defaulting to "web".
 */
package com.welraria.rivestudio.core.project

data class WebProjectProfile(
    val platform: String = "web",
    val framework: WebFramework,
    val bundler: WebBundler,
    val language: WebLanguage,
    val assetStrategy: WebAssetStrategy,
    val confidence: WebProjectConfidence,
    val evidence: List<String>,
)
