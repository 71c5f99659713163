/*
 * Turns a parsed Rive file description into three hand-built text reports: a JSON listing of every
 * state machine input and default ViewModel property with its classification, editor control and
 * numeric range; a Markdown checklist table for manual preview testing; and a JSON form of that
 * checklist. All three walk artboards in order, listing each artboard's state machine inputs
 * before its ViewModel properties. They share one set of private helpers for classification,
 * control names, range lookup through RuntimeNumberRangeResolver, and string escaping. The object
 * holds no state, so its methods can be called in any order.
 */
package com.welraria.rivestudio.core.tool

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.model.ViewModelPropertyType
import com.welraria.rivestudio.core.runtime.RuntimeNumberRange
import com.welraria.rivestudio.core.runtime.RuntimeNumberRangeResolver

/**
 * Stateless singleton. Every render method rebuilds its output from the given RiveFileInfo on each
 * call.
 */
internal object RiveRuntimeParameterReportJson {
    /**
     * Builds the JSON with string appends rather than a serializer. Every free-text value goes
     * through json() and each array element gets a trailing comma unless it is the last. For
     * example, properties [Number, List, Unknown] plus two inputs give live 3, unsupported 1,
     * unknown 1.
     */
    fun render(file: RiveFileInfo): String {
        // Only the classifications are used here, for the summary counts.
        val entries = file.artboards.flatMap { artboard ->
            artboard.stateMachines.flatMap { stateMachine ->
                stateMachine.inputs.map {
                    // State machine inputs are always counted as live. Control and reason stay
                    // null because the counts read only the classification.
                    RuntimeParameterClassification(
                        classification = "live",
                        applyMode = "live",
                        uiControl = null,
                        reason = null,
                    )
                }
            } + (artboard.defaultViewModel?.properties.orEmpty()).map {
                // Uses the same classifier as the per-property output below, so the summary counts
                // match the listed entries.
                classifyViewModelProperty(it.type)
            }
        }

        return buildString {
            appendLine("{")
            // Schema and kind are fixed strings that readers of this report can match on.
            appendLine("  \"schemaVersion\": \"rive-studio.runtime-parameters.v0\",")
            appendLine("  \"kind\": \"rive-studio.runtime.parameters\",")
            appendLine("  \"path\": \"${json(file.path)}\",")
            appendLine("  \"summary\": {")
            appendLine("    \"artboards\": ${file.artboards.size},")
            // Counts inputs directly from the model, so this equals the number of input entries in
            // the classification list above.
            appendLine("    \"stateMachineInputs\": ${file.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }},")
            appendLine("    \"viewModelProperties\": ${file.artboards.sumOf { it.defaultViewModel?.properties?.size ?: 0 }},")
            appendLine("    \"live\": ${entries.count { it.classification == "live" }},")
            appendLine("    \"unsupported\": ${entries.count { it.classification == "unsupported" }},")
            appendLine("    \"unknown\": ${entries.count { it.classification == "unknown" }}")
            appendLine("  },")
            appendLine("  \"artboards\": [")
            // Artboard index is the position in file.artboards and is emitted as each artboard's
            // "index".
            file.artboards.forEachIndexed { artboardIndex, artboard ->
                appendLine("    {")
                appendLine("      \"index\": $artboardIndex,")
                appendLine("      \"name\": \"${json(artboard.name)}\",")
                appendLine("      \"stateMachines\": [")
                artboard.stateMachines.forEachIndexed { stateMachineIndex, stateMachine ->
                    appendLine("        {")
                    appendLine("          \"index\": $stateMachineIndex,")
                    appendLine("          \"name\": \"${json(stateMachine.name)}\",")
                    appendLine("          \"inputs\": [")
                    stateMachine.inputs.forEachIndexed { inputIndex, input ->
                        appendLine("            {")
                        appendLine("              \"index\": $inputIndex,")
                        appendLine("              \"name\": \"${json(input.name)}\",")
                        appendLine("              \"type\": \"${json(stateMachineInputTypeName(input))}\",")
                        // Inputs use the same fixed values as the summary list, so they stay
                        // consistent with the "live" count.
                        appendLine("              \"classification\": \"live\",")
                        appendLine("              \"applyMode\": \"live\",")
                        // Every input type maps to a control name, so this value is always a
                        // quoted string, never null.
                        appendLine("              \"uiControl\": \"${json(stateMachineInputControl(input))}\",")
                        // Only Number inputs get a range object. Bool and Trigger inputs print the
                        // bare literal null.
                        appendLine("              \"range\": ${rangeJson(input)},")
                        appendLine("              \"reason\": null")
                        append("            }")
                        // Separator rule: with three inputs, lastIndex is 2, so commas follow
                        // index 0 and 1 only, keeping the JSON array valid.
                        if (inputIndex != stateMachine.inputs.lastIndex) append(",")
                        appendLine()
                    }
                    appendLine("          ]")
                    append("        }")
                    if (stateMachineIndex != artboard.stateMachines.lastIndex) append(",")
                    appendLine()
                }
                appendLine("      ],")
                val viewModel = artboard.defaultViewModel
                // An artboard with no default ViewModel still gets the key, set to null. It needs
                // no trailing comma because it is the object's last field.
                if (viewModel == null) {
                    appendLine("      \"defaultViewModel\": null")
                } else {
                    appendLine("      \"defaultViewModel\": {")
                    appendLine("        \"name\": \"${json(viewModel.name)}\",")
                    appendLine("        \"properties\": [")
                    viewModel.properties.forEachIndexed { propertyIndex, property ->
                        val classification = classifyViewModelProperty(property.type)
                        appendLine("          {")
                        appendLine("            \"index\": $propertyIndex,")
                        appendLine("            \"name\": \"${json(property.name)}\",")
                        appendLine("            \"type\": \"${json(property.type.name)}\",")
                        // Classification and applyMode come from the fixed strings in
                        // classifyViewModelProperty, so they are written without escaping.
                        appendLine("            \"classification\": \"${classification.classification}\",")
                        appendLine("            \"applyMode\": \"${classification.applyMode}\",")
                        // A null control becomes the unquoted JSON null. Any other value is
                        // escaped and quoted.
                        appendLine("            \"uiControl\": ${classification.uiControl?.let { "\"${json(it)}\"" } ?: "null"},")
                        appendLine("            \"range\": ${rangeJson(property.name, property.type)},")
                        // Only unsupported and unknown types carry a reason. Live types print null
                        // here.
                        appendLine("            \"reason\": ${classification.reason?.let { "\"${json(it)}\"" } ?: "null"}")
                        append("          }")
                        if (propertyIndex != viewModel.properties.lastIndex) append(",")
                        appendLine()
                    }
                    appendLine("        ]")
                    appendLine("      }")
                }
                append("    }")
                if (artboardIndex != file.artboards.lastIndex) append(",")
                appendLine()
            }
            appendLine("  ]")
            // The closing brace is appended with no newline, so the output ends exactly at "}".
            append("}")
        }
    }

    /**
     * Writes a Markdown table with one unchecked row per input and property. Cell text is passed
     * through md() so names cannot break the table layout.
     */
    fun renderVisualChecklist(file: RiveFileInfo): String = buildString {
        appendLine("# Rive Runtime Visual Checklist")
        appendLine()
        appendLine("- Source: `${file.path}`")
        appendLine("- Purpose: manually verify whether each runtime parameter visibly affects preview.")
        appendLine("- Result values: `pass`, `no-visible-change`, `needs-rebuild`, `unsupported`, `blocked`.")
        appendLine()
        appendLine("## Summary")
        appendLine()
        appendLine("| Metric | Count |")
        appendLine("|---|---:|")
        appendLine("| Artboards | ${file.artboards.size} |")
        // These summary counts use the same expressions as the JSON report, so both formats agree.
        appendLine("| StateMachine inputs | ${file.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }} |")
        appendLine("| ViewModel properties | ${file.artboards.sumOf { it.defaultViewModel?.properties?.size ?: 0 }} |")
        appendLine()
        appendLine("## Checklist")
        appendLine()
        appendLine("| Done | Location | Parameter | Type | Control | Range | Expected | Result | Notes |")
        appendLine("|---|---|---|---|---|---|---|---|---|")
        // The artboard index is unused here; rows are located by artboard name instead.
        file.artboards.forEachIndexed { _, artboard ->
            artboard.stateMachines.forEachIndexed { stateMachineIndex, stateMachine ->
                stateMachine.inputs.forEach { input ->
                    appendLine(
                        "| [ ] | ${md(artboard.name)} / SM $stateMachineIndex: ${md(stateMachine.name)} | `${md(input.name)}` | ${stateMachineInputTypeName(input)} | ${stateMachineInputControl(input)} | ${rangeMarkdown(input)} | Edit and confirm preview changes without restart |  |  |",
                    )
                }
            }
            // Artboards without a default ViewModel add no ViewModel rows.
            artboard.defaultViewModel?.let { viewModel ->
                viewModel.properties.forEach { property ->
                    val classification = classifyViewModelProperty(property.type)
                    // Picks what the tester should look for: live types should change the preview,
                    // unsupported types should appear disabled, and all other types should not be
                    // editable.
                    val expected = when (classification.classification) {
                        "live" -> "Edit and confirm preview changes without restart"
                        "unsupported" -> "Confirm control is disabled/unsupported"
                        else -> "Confirm unknown type is not exposed as editable"
                    }
                    // Type names and controls come from code constants and are not escaped. The
                    // notes cell escapes the reason, or is empty when there is none.
                    appendLine(
                        "| [ ] | ${md(artboard.name)} / VM: ${md(viewModel.name)} | `${md(property.name)}` | ${property.type.name} | ${classification.uiControl ?: "-"} | ${rangeMarkdown(property.name, property.type)} | $expected |  | ${md(classification.reason ?: "")} |",
                    )
                }
            }
        }
    }.trimEnd()

    /**
     * JSON counterpart of the Markdown checklist, built from the same entry list. Each "result" is
     * written as null for a tester to fill with one of resultOptions.
     */
    fun renderVisualChecklistJson(file: RiveFileInfo): String {
        val entries = visualChecklistEntries(file)
        return buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"rive-studio.runtime-visual-checklist.v0\",")
            appendLine("  \"kind\": \"rive-studio.runtime.visual-checklist\",")
            appendLine("  \"path\": \"${json(file.path)}\",")
            // Lists the same result values that the Markdown header names.
            appendLine("  \"resultOptions\": [\"pass\", \"no-visible-change\", \"needs-rebuild\", \"unsupported\", \"blocked\"],")
            appendLine("  \"summary\": {")
            appendLine("    \"artboards\": ${file.artboards.size},")
            // Total entries equals state machine inputs plus ViewModel properties across all
            // artboards.
            appendLine("    \"entries\": ${entries.size},")
            appendLine("    \"live\": ${entries.count { it.classification == "live" }},")
            appendLine("    \"unsupported\": ${entries.count { it.classification == "unsupported" }},")
            appendLine("    \"unknown\": ${entries.count { it.classification == "unknown" }}")
            appendLine("  },")
            appendLine("  \"entries\": [")
            entries.forEachIndexed { index, entry ->
                appendLine("    {")
                // The id is escaped only here. visualChecklistEntries stores it raw.
                appendLine("      \"id\": \"${json(entry.id)}\",")
                appendLine("      \"location\": \"${json(entry.location)}\",")
                appendLine("      \"parameter\": \"${json(entry.parameter)}\",")
                appendLine("      \"type\": \"${json(entry.type)}\",")
                appendLine("      \"control\": ${entry.control?.let { "\"${json(it)}\"" } ?: "null"},")
                // rangeJson already holds a complete JSON fragment or the literal null, so it is
                // inserted without quoting.
                appendLine("      \"range\": ${entry.rangeJson},")
                appendLine("      \"classification\": \"${entry.classification}\",")
                appendLine("      \"expected\": \"${json(entry.expected)}\",")
                appendLine("      \"result\": null,")
                appendLine("      \"notes\": \"${json(entry.notes)}\"")
                append("    }")
                if (index != entries.lastIndex) append(",")
                appendLine()
            }
            appendLine("  ]")
            append("}")
        }
    }

    /**
     * Flattens the file into checklist entries in document order, each artboard's inputs first and
     * then its ViewModel properties. This matches the Markdown row order.
     */
    private fun visualChecklistEntries(file: RiveFileInfo): List<VisualChecklistEntry> {
        // Input ids combine the artboard and state machine indices with the input's name, not its
        // position, for example artboard[0].stateMachine[1].input[speed].
        return file.artboards.flatMapIndexed { artboardIndex, artboard ->
            val stateMachineEntries = artboard.stateMachines.flatMapIndexed { stateMachineIndex, stateMachine ->
                stateMachine.inputs.map { input ->
                    VisualChecklistEntry(
                        id = "artboard[$artboardIndex].stateMachine[$stateMachineIndex].input[${input.name}]",
                        location = "${artboard.name} / SM $stateMachineIndex: ${stateMachine.name}",
                        parameter = input.name,
                        type = stateMachineInputTypeName(input),
                        control = stateMachineInputControl(input),
                        rangeJson = rangeJson(input),
                        classification = "live",
                        expected = "Edit and confirm preview changes without restart",
                        notes = "",
                    )
                }
            }
            // ViewModel entries are keyed by ViewModel and property name. A missing ViewModel
            // yields an empty list through orEmpty().
            val viewModelEntries = artboard.defaultViewModel?.let { viewModel ->
                viewModel.properties.map { property ->
                    val classification = classifyViewModelProperty(property.type)
                    VisualChecklistEntry(
                        id = "artboard[$artboardIndex].viewModel[${viewModel.name}].property[${property.name}]",
                        location = "${artboard.name} / VM: ${viewModel.name}",
                        parameter = property.name,
                        type = property.type.name,
                        control = classification.uiControl,
                        rangeJson = rangeJson(property.name, property.type),
                        classification = classification.classification,
                        expected = when (classification.classification) {
                            "live" -> "Edit and confirm preview changes without restart"
                            "unsupported" -> "Confirm control is disabled/unsupported"
                            else -> "Confirm unknown type is not exposed as editable"
                        },
                        notes = classification.reason ?: "",
                    )
                }
            }.orEmpty()
            // The plus operator keeps inputs before properties within each artboard.
            stateMachineEntries + viewModelEntries
        }
    }

    /**
     * The when has no else branch, so adding a ViewModelPropertyType value fails compilation until
     * it is classified here.
     */
    private fun classifyViewModelProperty(type: ViewModelPropertyType): RuntimeParameterClassification {
        return when (type) {
            // These seven types are editable live. Their control name comes from viewModelControl.
            ViewModelPropertyType.Boolean,
            ViewModelPropertyType.Number,
            ViewModelPropertyType.Integer,
            ViewModelPropertyType.String,
            ViewModelPropertyType.Color,
            ViewModelPropertyType.Enum,
            ViewModelPropertyType.Trigger,
            -> RuntimeParameterClassification("live", "live", viewModelControl(type), null)
            // Each unsupported type gets no control and a reason, which appears as the checklist
            // note.
            ViewModelPropertyType.List -> RuntimeParameterClassification("unsupported", "unsupported", null, "List editing requires a dedicated list editor")
            ViewModelPropertyType.ViewModel -> RuntimeParameterClassification("unsupported", "unsupported", null, "Nested ViewModel editing requires a path-aware editor")
            ViewModelPropertyType.SymbolListIndex -> RuntimeParameterClassification("unsupported", "unsupported", null, "Symbol list index editing is not supported yet")
            ViewModelPropertyType.AssetImage -> RuntimeParameterClassification("unsupported", "unsupported", null, "Asset image editing is not supported yet")
            ViewModelPropertyType.Artboard -> RuntimeParameterClassification("unsupported", "unsupported", null, "Artboard reference editing is not supported yet")
            ViewModelPropertyType.Input -> RuntimeParameterClassification("unsupported", "unsupported", null, "Input proxy editing is not supported yet")
            // None, Any and Unknown are grouped as "unknown", which the checklists treat as
            // must-not-be-editable.
            ViewModelPropertyType.None,
            ViewModelPropertyType.Any,
            ViewModelPropertyType.Unknown,
            -> RuntimeParameterClassification("unknown", "unknown", null, "Unknown ViewModel property type")
        }
    }

    /**
     * Exhaustive over the three input kinds, so a new kind must be named here and in the control
     * and range helpers.
     */
    private fun stateMachineInputTypeName(input: StateMachineInput): String = when (input) {
        is StateMachineInput.Bool -> "Boolean"
        is StateMachineInput.Number -> "Number"
        is StateMachineInput.Trigger -> "Trigger"
    }

    private fun stateMachineInputControl(input: StateMachineInput): String = when (input) {
        is StateMachineInput.Bool -> "toggle"
        is StateMachineInput.Number -> "numberSlider"
        is StateMachineInput.Trigger -> "triggerButton"
    }

    /**
     * Called only for the live types, which all have a branch. The else branch covers the
     * remaining types.
     */
    private fun viewModelControl(type: ViewModelPropertyType): String? = when (type) {
        ViewModelPropertyType.Boolean -> "toggle"
        ViewModelPropertyType.Number,
        ViewModelPropertyType.Integer,
        -> "numberSlider"
        ViewModelPropertyType.String -> "textField"
        ViewModelPropertyType.Color -> "colorHexField"
        // Enum values are edited as plain text, the same control as String.
        ViewModelPropertyType.Enum -> "textField"
        ViewModelPropertyType.Trigger -> "triggerButton"
        else -> null
    }

    /**
     * Number inputs pass their default as a Double to the resolver. Other kinds have no range.
     */
    private fun rangeJson(input: StateMachineInput): String {
        return when (input) {
            is StateMachineInput.Number -> rangeJson(RuntimeNumberRangeResolver.resolve(input.name, input.default.toDouble()))
            is StateMachineInput.Bool,
            is StateMachineInput.Trigger,
            -> "null"
        }
    }

    /**
     * ViewModel Number and Integer properties pass 0.0 to the resolver, since no default value is
     * read here.
     */
    private fun rangeJson(name: String, type: ViewModelPropertyType): String {
        return when (type) {
            ViewModelPropertyType.Number,
            ViewModelPropertyType.Integer,
            -> rangeJson(RuntimeNumberRangeResolver.resolve(name, 0.0))
            else -> "null"
        }
    }

    /**
     * Numbers are written with Kotlin's Double formatting, so a max of 1 appears as 1.0. The
     * source label is escaped.
     */
    private fun rangeJson(range: RuntimeNumberRange): String {
        return "{ \"min\": ${range.min}, \"max\": ${range.max}, \"step\": ${range.step}, \"source\": \"${json(range.source.jsonValue)}\" }"
    }

    /**
     * Markdown counterpart of rangeJson(input), using "-" as the placeholder for no range.
     */
    private fun rangeMarkdown(input: StateMachineInput): String {
        return when (input) {
            is StateMachineInput.Number -> rangeMarkdown(RuntimeNumberRangeResolver.resolve(input.name, input.default.toDouble()))
            is StateMachineInput.Bool,
            is StateMachineInput.Trigger,
            -> "-"
        }
    }

    /**
     * Resolves ViewModel property ranges the same way as rangeJson(name, type), so both checklist
     * formats show the same numbers.
     */
    private fun rangeMarkdown(name: String, type: ViewModelPropertyType): String {
        return when (type) {
            ViewModelPropertyType.Number,
            ViewModelPropertyType.Integer,
            -> rangeMarkdown(RuntimeNumberRangeResolver.resolve(name, 0.0))
            else -> "-"
        }
    }

    /**
     * Formats a range as, for example, "0.0..1.0 step 0.1 (source)".
     */
    private fun rangeMarkdown(range: RuntimeNumberRange): String {
        return "${range.min}..${range.max} step ${range.step} (${range.source.jsonValue})"
    }

    /**
     * Backslash is escaped first so that the backslashes added for pipes are not doubled. Line
     * breaks become spaces so each row stays on one table line. For example, "a|b" becomes "a\|b".
     */
    private fun md(value: String): String = value.replace("\\", "\\\\").replace("|", "\\|").replace("\n", " ").replace("\r", " ")

    /**
     * Backslash must be replaced first; otherwise the backslashes added for quotes and control
     * characters would be escaped again. For example, say "hi" becomes say \"hi\".
     */
    private fun json(value: String): String = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")

    /**
     * Every construction in this object passes the same string for classification and applyMode.
     * uiControl is set only for live types, and reason only for the others.
     */
    private data class RuntimeParameterClassification(
        val classification: String,
        val applyMode: String,
        val uiControl: String?,
        val reason: String?,
    )

    /**
     * Holds fields already formatted for output. Only rangeJson is preformatted JSON; the other
     * strings are escaped when rendered.
     */
    private data class VisualChecklistEntry(
        val id: String,
        val location: String,
        val parameter: String,
        val type: String,
        val control: String?,
        val rangeJson: String,
        val classification: String,
        val expected: String,
        val notes: String,
    )
}
