/*
 * Builds a model from the request, analyzes it into a plan, applies any target selection, then
 * generates files for the language.
 */
package com.welraria.rivestudio.core.codegen

object RiveCodeGenService {
    fun generate(request: RiveCodeGenRequest): RiveCodeGenResult {
        val model = CodeGenModelBuilder.from(
            fileInfo = request.fileInfo,
            language = request.language,
            commentLanguage = request.commentLanguage,
        )
        val plan = RiveCapabilityAnalyzer.analyze(model).let { plan ->
            val selectedIds = request.selectedTargetIds ?: return@let plan
            plan.copy(
                targets = plan.targets.map { target ->
                    target.copy(defaultSelected = target.id in selectedIds)
                },
            )
        }
        val files = generatorFor(request.language).generate(plan)
        return RiveCodeGenResult(model = model, plan = plan, files = files)
    }

    private fun generatorFor(language: CodeGenLanguage): LanguageCodeGenerator = when (language) {
        // Only ArkTS has a generator; other languages throw IllegalStateException.
        CodeGenLanguage.ArkTS -> ArkTsCodeGenerator
        else -> error("Code generation is not implemented for ${language.displayName}")
    }
}
