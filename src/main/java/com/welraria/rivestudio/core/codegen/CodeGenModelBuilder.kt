/*
 * Turns parsed Rive file info into a CodeGenModel by giving each artboard, animation, state
 * machine, input, event and view model property a code identifier while keeping its source name.
 * Each name goes through ArkTsIdentifier.lowerCamel with a position-based fallback and then
 * ArkTsIdentifier.unique against a set that sets the collision scope: file-wide for artboards, per
 * artboard for animations and state machines, per state machine for inputs and events, and per
 * view model for properties. Each set is created inside the enclosing lambda, so equal names in
 * different scopes are checked against different sets.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import java.io.File

object CodeGenModelBuilder {
    /**
     * Defaults to ArkTS with English comments. The language only reaches the context and so the
     * resource path, because identifiers are built with ArkTsIdentifier whatever language is
     * chosen.
     */
    fun from(
        fileInfo: RiveFileInfo,
        language: CodeGenLanguage = CodeGenLanguage.ArkTS,
        commentLanguage: CodeGenCommentLanguage = CodeGenCommentLanguage.English,
    ): CodeGenModel {
        // A blank name part falls back to "RiveAnimation"; for example, "/res/hero_anim.riv" gives
        // "hero_anim" here.
        val originalFileName = File(fileInfo.path).nameWithoutExtension.ifBlank { "RiveAnimation" }
        // The namespace is the upperCamel base name with "Rive" appended, so it always differs
        // from fileBaseName below, which is the same upperCamel call without the suffix.
        val namespaceName = ArkTsIdentifier.upperCamel(originalFileName, "RiveAnimation") + "Rive"
        val context = CodeGenContext(
            language = language,
            resourceReference = ResourceReferenceBuilder.fromRivePath(fileInfo.path),
            commentLanguage = commentLanguage,
        )
        // Declared outside the artboard lambda so that one set covers every artboard, which makes
        // artboard identifiers unique across the whole file.
        val usedArtboards = mutableSetOf<String>()
        // mapIndexed keeps source order and index, so the fallback numbering and the order in
        // which identifier collisions are settled both follow the order of the parsed lists.
        return CodeGenModel(
            source = fileInfo,
            context = context,
            namespaceName = namespaceName,
            fileBaseName = ArkTsIdentifier.upperCamel(originalFileName, "RiveAnimation"),
            artboards = fileInfo.artboards.mapIndexed { artboardIndex, artboard ->
                val artboardId = ArkTsIdentifier.unique(
                    ArkTsIdentifier.lowerCamel(artboard.name, "artboard${artboardIndex + 1}"),
                    usedArtboards,
                )
                // Recreated for each artboard, so two artboards may each hold an animation or a
                // state machine with the same identifier.
                val usedAnimations = mutableSetOf<String>()
                val usedStateMachines = mutableSetOf<String>()
                // The originalName field keeps the source text unchanged, and only identifier is
                // made a code identifier. Fallback ids count from 1, so index 0 gives "artboard1".
                CodeGenArtboard(
                    originalName = artboard.name,
                    identifier = artboardId,
                    animations = artboard.animations.mapIndexed { animationIndex, animation ->
                        CodeGenAnimation(
                            originalName = animation.name,
                            identifier = ArkTsIdentifier.unique(
                                ArkTsIdentifier.lowerCamel(animation.name, "animation${animationIndex + 1}"),
                                usedAnimations,
                            ),
                        )
                    },
                    stateMachines = artboard.stateMachines.mapIndexed { smIndex, stateMachine ->
                        val usedInputs = mutableSetOf<String>()
                        // Inputs and events use separate sets, so an input and an event in the
                        // same state machine can end up with the same identifier.
                        val usedEvents = mutableSetOf<String>()
                        CodeGenStateMachine(
                            originalName = stateMachine.name,
                            identifier = ArkTsIdentifier.unique(
                                ArkTsIdentifier.lowerCamel(stateMachine.name, "stateMachine${smIndex + 1}"),
                                usedStateMachines,
                            ),
                            inputs = stateMachine.inputs.mapIndexed { inputIndex, input ->
                                CodeGenInput(
                                    originalName = input.name,
                                    identifier = ArkTsIdentifier.unique(
                                        ArkTsIdentifier.lowerCamel(input.name, "input${inputIndex + 1}"),
                                        usedInputs,
                                    ),
                                    type = when (input) {
                                        is StateMachineInput.Bool -> CodeGenInputType.Bool
                                        is StateMachineInput.Number -> CodeGenInputType.Number
                                        is StateMachineInput.Trigger -> CodeGenInputType.Trigger
                                    },
                                    source = input,
                                )
                            },
                            events = stateMachine.events.mapIndexed { eventIndex, event ->
                                CodeGenEvent(
                                    originalName = event.name,
                                    identifier = ArkTsIdentifier.unique(
                                        ArkTsIdentifier.lowerCamel(event.name, "event${eventIndex + 1}"),
                                        usedEvents,
                                    ),
                                )
                            },
                        )
                    },
                    viewModel = artboard.defaultViewModel?.let { viewModel ->
                        val usedProperties = mutableSetOf("name")
                        // Property ids are unique within this view model, and "name" is taken by the
                        // view model name constant in the bindings. The view model id itself is not
                        // checked against any set.
                        CodeGenViewModel(
                            originalName = viewModel.name,
                            identifier = ArkTsIdentifier.lowerCamel(viewModel.name, "viewModel"),
                            properties = viewModel.properties.mapIndexed { propertyIndex, property ->
                                CodeGenViewModelProperty(
                                    originalName = property.name,
                                    identifier = ArkTsIdentifier.unique(
                                        ArkTsIdentifier.lowerCamel(property.name, "property${propertyIndex + 1}"),
                                        usedProperties,
                                    ),
                                    typeName = property.type.name,
                                )
                            },
                        )
                    },
                )
            },
        )
    }
}
