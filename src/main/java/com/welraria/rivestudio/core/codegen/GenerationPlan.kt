/*
 * Input to LanguageCodeGenerator.generate, holding the model, the language, the capabilities and
 * the targets to produce.
 */
package com.welraria.rivestudio.core.codegen

data class GenerationPlan(
    val model: CodeGenModel,
    val language: CodeGenLanguage,
    val capabilities: List<RiveCapability>,
    val targets: List<GenerationTarget>,
)
