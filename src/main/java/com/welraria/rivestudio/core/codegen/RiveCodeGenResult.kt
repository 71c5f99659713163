/*
 * Holds one run's output: its model, its plan and the emitted files.
 */
package com.welraria.rivestudio.core.codegen

data class RiveCodeGenResult(
    val model: CodeGenModel,
    val plan: GenerationPlan,
    val files: List<GeneratedFile>,
)
