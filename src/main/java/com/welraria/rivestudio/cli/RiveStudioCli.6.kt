package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.tool.RiveToolService
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

object RiveStudioCli {
    private fun renderMotionManifest(
        fileInfo: RiveFileInfo,
        outputDir: Path,
        sampleFps: Float,
        playbackSpeed: Float,
        toolVersion: String,
        entries: List<MotionManifestEntry>,
    ): String {
        val exported = entries.count { it.status == "exported" }
        val failed = entries.count { it.status == "failed" }
        // Any non-empty list of entries gets a status. An empty list reports "pass", because
        // exported equals size at 0. "empty" only means every entry was skipped. For example, 2
        // exported of 3 gives "partial", and 0 exported, 1 failed, 2 skipped gives "fail".
        val status = when {
            exported == entries.size -> "pass"
            exported == 0 && failed == 0 -> "empty"
            exported == 0 -> "fail"
            else -> "partial"
        }
        // The JSON is assembled by hand. Every string value goes through json(), and numbers and
        // null are written unquoted.
        return buildString {
            appendLine("{")
            appendLine("""  "schemaVersion": "joyous-motion-manifest-v1",""")
            appendLine("""  "kind": "joyous.motion.manifest",""")
            appendLine("""  "status": "$status",""")
            appendLine("""  "generator": {""")
            appendLine("""    "name": "Joyous Inspector for Rive",""")
            appendLine("""    "version": "${json(toolVersion)}"""")
            appendLine("""  },""")
            appendLine("""  "source": {""")
            appendLine("""    "type": "rive",""")
            appendLine("""    "path": "${json(fileInfo.path)}",""")
            appendLine("""    "fileName": "${json(File(fileInfo.path).name)}",""")
            appendLine("""    "sizeBytes": ${fileInfo.sizeBytes},""")
            appendLine("""    "runtimeVersion": ${fileInfo.runtimeVersion}""")
            appendLine("""  },""")
            appendLine("""  "export": {""")
            appendLine("""    "mode": "linearAnimationBatch",""")
            appendLine("""    "sampleFps": $sampleFps,""")
            appendLine("""    "playbackSpeed": $playbackSpeed,""")
            // The path is made absolute and normalized so the manifest does not depend on the
            // working directory it was produced from.
            appendLine("""    "outputDir": "${json(outputDir.toAbsolutePath().normalize().toString())}",""")
            appendLine("""    "totalAnimations": ${entries.size},""")
            appendLine("""    "exported": $exported,""")
            appendLine("""    "skipped": ${entries.count { it.status == "skipped" }},""")
            appendLine("""    "failed": $failed""")
            appendLine("""  },""")
            appendLine("""  "stateMachines": [""")
            fileInfo.artboards.forEachIndexed { artboardIndex, artboard ->
                appendLine("    {")
                appendLine("""      "artboard": "${json(artboard.name)}",""")
                appendLine("""      "count": ${artboard.stateMachines.size},""")
                appendLine("""      "items": [""")
                artboard.stateMachines.forEachIndexed { stateMachineIndex, stateMachine ->
                    appendLine("        {")
                    appendLine("""          "index": $stateMachineIndex,""")
                    appendLine("""          "name": "${json(stateMachine.name)}",""")
                    appendLine("""          "inputCount": ${stateMachine.inputs.size},""")
                    appendLine("""          "eventCount": ${stateMachine.events.size},""")
                    appendLine("""          "inputs": [""")
                    stateMachine.inputs.forEachIndexed { inputIndex, input ->
                        appendLine("""            {""")
                        appendLine("""              "index": $inputIndex,""")
                        appendLine("""              "name": "${json(input.name)}",""")
                        // This line ends without a newline so a default can be added after a
                        // comma. Trigger inputs have no default, and line 77 closes the line
                        // either way.
                        append("""              "type": "${json(stateMachineInputTypeName(input))}"""")
                        when (input) {
                            is StateMachineInput.Bool -> append(",\n              \"default\": ${input.default}")
                            is StateMachineInput.Number -> append(",\n              \"default\": ${input.default}")
                            is StateMachineInput.Trigger -> Unit
                        }
                        appendLine()
                        append("""            }""")
                        // A comma follows every element except the last, so the array stays valid
                        // JSON. The same pattern closes events, state machines, artboards and
                        // motions.
                        appendLine(if (inputIndex != stateMachine.inputs.lastIndex) "," else "")
                    }
                    appendLine("""          ],""")
                    appendLine("""          "events": [""")
                    stateMachine.events.forEachIndexed { eventIndex, event ->
                        appendLine("""            {""")
                        appendLine("""              "index": $eventIndex,""")
                        appendLine("""              "name": "${json(event.name)}",""")
                        appendLine("""              "type": "${json(event.type.name)}"""")
                        append("""            }""")
                        appendLine(if (eventIndex != stateMachine.events.lastIndex) "," else "")
                    }
                    appendLine("""          ]""")
                    append("""        }""")
                    appendLine(if (stateMachineIndex != artboard.stateMachines.lastIndex) "," else "")
                }
                appendLine("""      ]""")
                append("""    }""")
                appendLine(if (artboardIndex != fileInfo.artboards.lastIndex) "," else "")
            }
            appendLine("""  ],""")
            appendLine("""  "motions": [""")
            entries.forEachIndexed { index, entry ->
                appendLine("    {")
                appendLine("""      "artboard": "${json(entry.artboardName)}",""")
                appendLine("""      "animation": "${json(entry.animationName)}",""")
                appendLine("""      "status": "${json(entry.status)}",""")
                // A missing output file is written as the JSON literal null, not as a quoted
                // string.
                appendLine("""      "outputFile": ${entry.outputFile?.let { "\"${json(it)}\"" } ?: "null"},""")
                appendLine("""      "boneCount": ${entry.boneCount ?: "null"},""")
                appendLine("""      "frameCount": ${entry.frameCount ?: "null"},""")
                appendLine("""      "message": "${json(entry.message)}"""")
                append("    }")
                appendLine(if (index != entries.lastIndex) "," else "")
            }
            appendLine("  ]")
            append("}")
        }
    }

    /**
     * Runs of characters outside letters, digits, dot, dash and underscore collapse to one dash,
     * and those separators are stripped from both ends. For example, "  Walk Cycle!! " gives
     * "Walk-Cycle". Inputs like ".." end up empty and become "unnamed".
     */
    private fun safeFileName(value: String): String {
        val cleaned = value.trim()
            .replace(Regex("[^A-Za-z0-9._-]+"), "-")
            .trim('-', '.', '_')
        return cleaned.ifBlank { "unnamed" }
    }

    private fun stateMachineInputTypeName(input: StateMachineInput): String =
        when (input) {
            is StateMachineInput.Bool -> "Boolean"
            is StateMachineInput.Number -> "Number"
            is StateMachineInput.Trigger -> "Trigger"
        }

    /**
     * Backslashes must be escaped first; otherwise the backslashes added by the later replacements
     * would be doubled.
     */
    private fun json(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

    /**
     * This is the same as json() except that tabs are left unescaped.
     */
    private fun jsonJs(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Without --output, the skill text goes to stdout. With it, parent directories are created and
     * a trailing newline is appended. Any write failure becomes exit code 1, using the exception
     * message or, if there is none, its class name.
     */
    private fun skill(args: List<String>): CliResult {
        val options = CliOptions.parse(args)
        val cli = options.value("--cli") ?: "rivc"
        val content = RiveToolService.agentSkill(cli).content.orEmpty()
        val output = options.value("--output")
        return if (output.isNullOrBlank()) {
            CliResult(0, content)
        } else {
            try {
                val path = Path.of(output)
                path.parent?.let { Files.createDirectories(it) }
                Files.writeString(path, "$content\n")
                CliResult(0, "Rive Agent Skill written to ${path.toAbsolutePath().normalize()}")
            } catch (error: Exception) {
                CliResult(1, stderr = "Failed to write skill file: ${error.message ?: error.javaClass.name}")
            }
        }
    }
}
