/*
 * Holds one Rive file's name and its per-platform resource paths, and picks the string that
 * generated code should use for each target language. Whenever a platform-specific value is null,
 * the bare file name is used instead.
 */
package com.welraria.rivestudio.core.codegen

data class ResourceReference(
    val originalPath: String,
    val fileName: String,
    val harmonyResourcePath: String?,
    val androidResourceName: String?,
    val iosBundleName: String?,
    val flutterAssetPath: String?
) {
    fun forLanguage(language: CodeGenLanguage): String {
        return when (language) {
            CodeGenLanguage.ArkTS -> harmonyResourcePath ?: fileName
            CodeGenLanguage.Kotlin -> androidResourceName ?: fileName
            CodeGenLanguage.Swift -> iosBundleName ?: fileName
            CodeGenLanguage.TypeScript -> fileName
            CodeGenLanguage.Dart -> flutterAssetPath ?: fileName
        }
    }

    fun harmonyRawfileResource(): String {
        val raw = harmonyResourcePath ?: fileName
        val normalized = raw.replace('\\', '/')
        return when {
            normalized.startsWith("@rawfile/") -> normalized
            normalized.startsWith("rawfile/") -> "@rawfile/${normalized.removePrefix("rawfile/")}"
            // For example, a Harmony path of rawfile/anim/a.riv becomes @rawfile/anim/a.riv, while
            // a path with no rawfile segment falls back to @rawfile/ plus the file name alone.
            normalized.contains("/rawfile/") -> "@rawfile/${normalized.substringAfter("/rawfile/")}"
            else -> "@rawfile/$fileName"
        }
    }
}
