package com.welraria.rivestudio.core.codegen

/**
 * Represents the supported programming languages for code generation.
 */
enum class CodeGenLanguage(val displayName: String, val fileExtension: String) {
    /**
     * fileExtension has no leading dot, so Kotlin gives "kt", not ".kt".
     */
    ArkTS("ArkTS", "ets"), Kotlin("Kotlin", "kt"), Swift("Swift", "swift"), TypeScript("TypeScript", "ts"), Dart("Dart", "dart")
}
