/*
 * Contract for turning a GenerationPlan into generated files for this generator's language.
 */
package com.welraria.rivestudio.core.codegen

interface LanguageCodeGenerator {
    val language: CodeGenLanguage

    fun generate(plan: GenerationPlan): List<GeneratedFile>
}
