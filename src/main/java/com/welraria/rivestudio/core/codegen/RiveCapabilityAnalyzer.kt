/*
 * Turns a code-generation model into a GenerationPlan that holds two lists: the Rive features
 * found, each with a recommendation level and a count, and the output files to produce for the
 * model's target language. Both lists are built from the same model flags, so having state
 * machines, animations, events or ViewModels also decides whether a controller file is planned.
 */
package com.welraria.rivestudio.core.codegen

object RiveCapabilityAnalyzer {
    fun analyze(model: CodeGenModel): GenerationPlan {
        val language = model.context.language
        val capabilities = buildList {
            // The base capability is added unconditionally, even when the model has zero
            // artboards.
            add(RiveCapability(RiveCapabilityKind.BaseFile, RecommendationLevel.Required, "Base bindings", "${model.artboards.size} artboards"))
            if (model.hasAnimations) {
                add(RiveCapability(RiveCapabilityKind.LinearAnimation, RecommendationLevel.Recommended, "Linear animations", "${model.artboards.sumOf { it.animations.size }} animations"))
            }
            if (model.artboards.size > 1) {
                add(RiveCapability(RiveCapabilityKind.MultipleArtboards, RecommendationLevel.Recommended, "Multiple artboards", "${model.artboards.size} artboards"))
            }
            if (model.hasStateMachines) {
                add(RiveCapability(RiveCapabilityKind.StateMachine, RecommendationLevel.Recommended, "State machines", "${model.artboards.sumOf { it.stateMachines.size }} state machines"))
            }
            // An input capability is emitted only for input types that have at least one input,
            // counted across every state machine of every artboard.
            addInputCapability(model, CodeGenInputType.Bool, RiveCapabilityKind.BoolInput, "Bool inputs")
            addInputCapability(model, CodeGenInputType.Number, RiveCapabilityKind.NumberInput, "Number inputs")
            addInputCapability(model, CodeGenInputType.Trigger, RiveCapabilityKind.TriggerInput, "Trigger inputs")
            if (model.hasEvents) {
                add(RiveCapability(RiveCapabilityKind.Event, RecommendationLevel.Optional, "Events", "${model.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.events.size } }} events"))
            }
            if (model.hasViewModels) {
                add(RiveCapability(RiveCapabilityKind.ViewModel, RecommendationLevel.Optional, "ViewModel / Data Binding", "${model.artboards.count { it.viewModel != null }} artboards with default ViewModel"))
            }
            // Nested artboards are counted from model.source rather than from the model's own
            // artboards. They are marked Unsupported, so they only show up as information.
            val nestedCount = model.source.artboards.sumOf { it.nestedArtboards.size }
            if (nestedCount > 0) {
                add(RiveCapability(RiveCapabilityKind.NestedArtboard, RecommendationLevel.Unsupported, "Nested artboards", "$nestedCount nested artboard references. Metadata only."))
            }
        }

        val baseName = model.fileBaseName
        val extension = language.fileExtension
        val targets = buildList {
            add(
                GenerationTarget(
                    "bindings",
                    RecommendationLevel.Required,
                    "${baseName}RiveBindings.$extension",
                    "${language.displayName} bindings",
                    "Strong typed constants for file, artboards, animations, state machines, inputs, events and ViewModel metadata.",
                    true
                )
            )
            // A controller is planned only when the model has something to drive or observe. A
            // file with only static artboards gets bindings, an example and metadata, plus setup
            // notes when the language is ArkTS.
            if (model.hasStateMachines || model.hasAnimations || model.hasEvents || model.hasViewModels) {
                add(GenerationTarget("controller", RecommendationLevel.Optional, "${baseName}RiveController.$extension", "Controller", "Adapter reference for playback and state machine APIs.", true))
            }
            add(GenerationTarget("example", RecommendationLevel.Optional, "${baseName}RiveExample.$extension", "Usage example", "Minimal @ohos/rive RiveAnimationView example component.", true))
            // The metadata target always ends in .json, whatever the language's own file extension
            // is.
            add(GenerationTarget("metadata", RecommendationLevel.Optional, "${baseName}RiveMetadata.json", "Metadata", "JSON metadata for tools, debugging and device preview reuse.", true))
            if (language == CodeGenLanguage.ArkTS) {
                add(GenerationTarget("setup", RecommendationLevel.Optional, "${baseName}RiveSetup.md", "Harmony setup notes", "Dependency and setup notes for @ohos/rive.", true))
            }
        }
        return GenerationPlan(model, language, capabilities, targets)
    }

    /**
     * Adds a Recommended capability for one input type. For example, two state machines with 2 and
     * 1 Bool inputs give the detail "3 inputs", and a total of zero adds nothing.
     */
    private fun MutableList<RiveCapability>.addInputCapability(
        model: CodeGenModel,
        inputType: CodeGenInputType,
        kind: RiveCapabilityKind,
        title: String
    ) {
        val count = model.artboards.sumOf { artboard ->
            artboard.stateMachines.sumOf { stateMachine -> stateMachine.inputs.count { it.type == inputType } }
        }
        if (count > 0) {
            add(RiveCapability(kind, RecommendationLevel.Recommended, title, "$count inputs"))
        }
    }
}
