/*
 * Holds the data a code generator reads: the parsed source file, the generation context, the
 * chosen names and the converted artboards. The derived values are getters, so they are recomputed
 * by scanning the artboards on every read rather than stored.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.RiveFileInfo

data class CodeGenModel(
    val source: RiveFileInfo,
    val context: CodeGenContext,
    val namespaceName: String,
    val fileBaseName: String,
    val artboards: List<CodeGenArtboard>,
) {
    /**
     * Resolved for the context's current language on each read, so it follows whatever language
     * the context carries.
     */
    val resourcePath: String
        get() = context.resourceReference.forLanguage(context.language)
    val hasAnimations: Boolean
        get() = artboards.any { it.animations.isNotEmpty() }
    val hasStateMachines: Boolean
        get() = artboards.any { it.stateMachines.isNotEmpty() }
    val hasInputs: Boolean
        get() = artboards.any { artboard -> artboard.stateMachines.any { it.inputs.isNotEmpty() } }
    val hasEvents: Boolean
        get() = artboards.any { artboard -> artboard.stateMachines.any { it.events.isNotEmpty() } }
    val hasViewModels: Boolean
        get() = artboards.any { it.viewModel != null }
}
