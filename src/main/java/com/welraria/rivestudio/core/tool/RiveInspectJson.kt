/*
 * Serializes a parsed RiveFileInfo into indented JSON text by hand, using string builders instead
 * of a JSON library. render writes the top-level keys and hands each nested object to a private
 * helper. Each helper takes an indent prefix and returns its text with no trailing newline, so the
 * caller can follow it with a comma or nothing. String values go through json() for escaping,
 * while numbers and booleans are written unquoted.
 */
package com.welraria.rivestudio.core.tool

import com.welraria.rivestudio.core.codegen.ResourceReference
import com.welraria.rivestudio.core.codegen.ResourceReferenceBuilder
import com.welraria.rivestudio.core.model.Artboard
import com.welraria.rivestudio.core.model.EmbeddedAsset
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput

object RiveInspectJson {
    /**
     * Renders the v0 Inspect JSON shape of a parsed Rive file.
     */
    fun render(file: RiveFileInfo): String = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": \"rive-studio.inspect.v0\",")
        appendLine("  \"kind\": \"rive-studio.inspect.file\",")
        appendLine("  \"path\": \"${json(file.path)}\",")
        appendLine("  \"sizeBytes\": ${file.sizeBytes},")
        appendLine("  \"runtimeVersion\": ${file.runtimeVersion},")
        // The resourceReferences object is derived from the file path alone, not from the parsed
        // file contents.
        appendLine("  \"resourceReferences\": ${resourceReferencesJson(ResourceReferenceBuilder.fromRivePath(file.path), indent = "  ")},")
        appendLine("  \"artboards\": [")
        // Each element gets a comma unless it is the last. For an empty list lastIndex is -1, so
        // the body never runs and the array is written as brackets on two lines.
        file.artboards.forEachIndexed { artboardIndex, artboard ->
            append(artboardJson(artboard, indent = "    "))
            appendLine(if (artboardIndex == file.artboards.lastIndex) "" else ",")
        }
        appendLine("  ],")
        appendLine("  \"embeddedAssets\": [")
        file.embeddedAssets.forEachIndexed { assetIndex, asset ->
            append(assetJson(asset, indent = "    "))
            appendLine(if (assetIndex == file.embeddedAssets.lastIndex) "" else ",")
        }
        appendLine("  ]")
        // The closing brace uses append, so the returned text has no trailing newline.
        append("}")
    }

    /**
     * Returns an artboard object whose first line starts with indent and whose closing brace has
     * no newline. Animations, events, nested artboards and view-model properties are written one
     * per line or inline, while state machines open their own multi-line blocks.
     */
    private fun artboardJson(artboard: Artboard, indent: String): String = buildString {
        appendLine("$indent{")
        appendLine("$indent  \"name\": \"${json(artboard.name)}\",")
        appendLine("$indent  \"width\": ${artboard.width},")
        appendLine("$indent  \"height\": ${artboard.height},")
        appendLine("$indent  \"default\": ${artboard.isDefault},")
        appendLine("$indent  \"animations\": [")
        artboard.animations.forEachIndexed { animationIndex, animation ->
            append("$indent    { \"name\": \"${json(animation.name)}\", \"durationSeconds\": ${animation.durationSeconds}, \"fps\": ${animation.fps}, \"loop\": \"${animation.loop}\" }")
            appendLine(if (animationIndex == artboard.animations.lastIndex) "" else ",")
        }
        appendLine("$indent  ],")
        appendLine("$indent  \"stateMachines\": [")
        artboard.stateMachines.forEachIndexed { stateMachineIndex, stateMachine ->
            appendLine("$indent    {")
            appendLine("$indent      \"name\": \"${json(stateMachine.name)}\",")
            appendLine("$indent      \"inputs\": [")
            stateMachine.inputs.forEachIndexed { inputIndex, input ->
                appendLine("$indent        ${inputJson(input)}${if (inputIndex == stateMachine.inputs.lastIndex) "" else ","}")
            }
            appendLine("$indent      ],")
            // joinToString uses its default ", " separator, so this array needs no last-index
            // check. The event type is quoted through its toString value without json() escaping.
            appendLine("$indent      \"events\": [${stateMachine.events.joinToString { "{ \"name\": \"${json(it.name)}\", \"type\": \"${it.type}\" }" }}]")
            appendLine("$indent    }${if (stateMachineIndex == artboard.stateMachines.lastIndex) "" else ","}")
        }
        appendLine("$indent  ],")
        appendLine("$indent  \"nestedArtboards\": [${artboard.nestedArtboards.joinToString { "{ \"name\": \"${json(it.name)}\", \"artboardName\": \"${json(it.artboardName)}\" }" }}],")
        val defaultViewModel = artboard.defaultViewModel
        // A missing default view model is written as JSON null rather than omitted, so the key is
        // always present.
        if (defaultViewModel == null) {
            appendLine("$indent  \"defaultViewModel\": null")
        } else {
            appendLine("$indent  \"defaultViewModel\": {")
            appendLine("$indent    \"name\": \"${json(defaultViewModel.name)}\",")
            appendLine("$indent    \"properties\": [${defaultViewModel.properties.joinToString { "{ \"name\": \"${json(it.name)}\", \"type\": \"${it.type}\" }" }}]")
            appendLine("$indent  }")
        }
        append("$indent}")
    }

    /**
     * Builds a one-line input object. Trigger has no default field, and Bool and Number defaults
     * are written unquoted.
     */
    private fun inputJson(input: StateMachineInput): String = when (input) {
        is StateMachineInput.Bool -> "{ \"name\": \"${json(input.name)}\", \"type\": \"Bool\", \"default\": ${input.default} }"
        is StateMachineInput.Number -> "{ \"name\": \"${json(input.name)}\", \"type\": \"Number\", \"default\": ${input.default} }"
        is StateMachineInput.Trigger -> "{ \"name\": \"${json(input.name)}\", \"type\": \"Trigger\" }"
    }

    private fun resourceReferencesJson(reference: ResourceReference, indent: String): String {
        // listOfNotNull drops the optional pairs whose value is null, so only present keys appear.
        // originalPath, fileName and harmonyRawfileResource are always included because their
        // pairs are built unconditionally.
        val fields = listOfNotNull(
            "originalPath" to reference.originalPath,
            "fileName" to reference.fileName,
            reference.harmonyResourcePath?.let { "harmonyResourcePath" to it },
            "harmonyRawfileResource" to reference.harmonyRawfileResource(),
            reference.androidResourceName?.let { "androidResourceName" to it },
            reference.iosBundleName?.let { "iosBundleName" to it },
            reference.flutterAssetPath?.let { "flutterAssetPath" to it },
        )
        return buildString {
            // The opening brace takes no indent because it follows the key on the caller's line.
            // The closing brace uses indent to line up with that key.
            appendLine("{")
            fields.forEachIndexed { index, (name, value) ->
                appendLine("$indent  \"${json(name)}\": \"${json(value)}\"${if (index == fields.lastIndex) "" else ","}")
            }
            append("$indent}")
        }
    }

    private fun assetJson(asset: EmbeddedAsset, indent: String): String {
        // The type label comes from the subclass, not from a stored field.
        val type = when (asset) {
            is EmbeddedAsset.Font -> "Font"
            is EmbeddedAsset.Image -> "Image"
            is EmbeddedAsset.Audio -> "Audio"
        }
        return buildString {
            appendLine("$indent{")
            appendLine("$indent  \"name\": \"${json(asset.name)}\",")
            appendLine("$indent  \"type\": \"$type\",")
            appendLine("$indent  \"sizeBytes\": ${asset.sizeBytes},")
            appendLine("$indent  \"cdnUuid\": \"${json(asset.cdnUuid)}\",")
            // This line is left open so that Image can add a comma before its width and height.
            // Other asset types just end the line.
            append("$indent  \"cdnUrl\": \"${json(asset.cdnUrl)}\"")
            if (asset is EmbeddedAsset.Image) {
                appendLine(",")
                appendLine("$indent  \"width\": ${asset.width},")
                appendLine("$indent  \"height\": ${asset.height}")
            } else {
                appendLine()
            }
            append("$indent}")
        }
    }

    /**
     * Backslashes are doubled first so that the ones inserted by later replacements are not
     * doubled again. For example, a"b becomes a\"b, whereas replacing quotes first would give
     * a\\"b.
     */
    private fun json(value: String): String = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
}
