package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.model.DeepInspectEvidence
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.tool.RiveToolOutput
import java.io.File

object RiveStudioCli {
    /**
     * Branch order decides the label. Equal raw counts win even when decoded metrics differ, and a
     * metric gap is reported before a covered-record gap. The sign of the delta is consulted only
     * when both decoded checks agree. These labels are the keys matched in rawRecordEvidenceNote.
     */
    private fun rawRecordEvidenceClass(
        rawRecordDelta: Int,
        remainingDiffs: Int,
        rivCoveredRecordCount: Int,
        revCoveredRecordCount: Int,
    ): String =
        when {
            rawRecordDelta == 0 -> "aligned"
            remainingDiffs != 0 -> "decoded-metric-gap"
            rivCoveredRecordCount != revCoveredRecordCount -> "decoded-covered-record-gap"
            rawRecordDelta < 0 -> "riv-expanded-or-rev-compressed"
            else -> "rev-probe-surplus"
        }

    /**
     * Keys must match the labels produced by rawRecordEvidenceClass. Any other string gets the
     * generic note instead of failing.
     */
    private fun rawRecordEvidenceNote(classification: String): String =
        when (classification) {
            "aligned" -> "raw record counts are equal"
            "riv-expanded-or-rev-compressed" -> "raw record counts differ because .riv expands runtime objects or .rev stores a compact/probed source stream"
            "decoded-covered-record-gap" -> "covered runtime record counts still differ; inspect parser coverage first"
            "decoded-metric-gap" -> "formal decoded metrics still differ; raw records are secondary evidence"
            "rev-probe-surplus" -> "raw record counts differ because the .rev probe retains source/candidate records beyond comparable decoded runtime coverage"
            else -> "raw record counts are format evidence, not a formal decoded metric"
        }

    // Reads the runtime major/minor version from a report; null unless both are present.
    private fun deepInspectRuntimeVersion(json: String): Pair<Int, Int>? {
        // Takes the first "major" key anywhere in the text, not one scoped to a runtime object. A
        // quoted or non-numeric value does not match. A number too large for Int becomes null,
        // which makes the whole result null. For example, "major": 7 with "minor": 3 gives 7 to 3.
        val major =
            Regex("""\"major\"\s*:\s*(\d+)""")
                .find(json)
                ?.groupValues
                ?.getOrNull(1)
                ?.toIntOrNull()
        val minor =
            Regex("""\"minor\"\s*:\s*(\d+)""")
                .find(json)
                ?.groupValues
                ?.getOrNull(1)
                ?.toIntOrNull()

        return if (major != null && minor != null) {
            major to minor
        } else {
            null
        }
    }

    /**
     * Output is spliced in after a key at four-space depth. The opening bracket has no indent,
     * entries sit at six spaces, and the closing bracket has no trailing newline. With no
     * diagnostics this yields "[", a newline, then "    ]".
     */
    private fun diagnosticsJson(evidence: DeepInspectEvidence): String =
        buildString {
            appendLine("[")
            evidence.diagnostics.forEachIndexed { index, diagnostic ->
                appendLine("      {")
                appendLine("        \"severity\": \"${json(diagnostic.severity)}\",")
                appendLine("        \"code\": \"${json(diagnostic.code)}\",")
                appendLine("        \"message\": \"${json(diagnostic.message)}\"")
                append("      }")
                // Every entry but the last gets a comma so the array stays valid JSON.
                if (index != evidence.diagnostics.lastIndex) {
                    appendLine(",")
                } else {
                    appendLine()
                }
            }
            append("    ]")
        }

    /**
     * No trailing comma or newline, so the caller picks the separator.
     */
    private fun StringBuilder.appendMetricJson(
        metric: DeepInspectMetric,
        indent: String,
    ) {
        appendLine("$indent{")
        appendLine("$indent  \"name\": \"${json(metric.name)}\",")
        appendLine("$indent  \"riv\": ${metric.riv},")
        appendLine("$indent  \"rev\": ${metric.rev},")
        appendLine("$indent  \"delta\": ${metric.delta},")
        appendLine("$indent  \"coverage\": ${metric.coverageJson()}")
        append("$indent}")
    }

    private fun androidMetadataJson(
        fileInfo: RiveFileInfo,
        profile: AndroidCliProjectProfile,
    ): String =
        buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.android-metadata.v0\",")
            appendLine("  \"kind\": \"joyous-rive.android.metadata\",")
            appendLine("  \"path\": \"${json(fileInfo.path)}\",")
            // The nested object is indented two spaces, then its first line's indent is dropped
            // because it follows the key on the same line.
            appendLine("  \"project\": ${androidProjectJson(profile).prependIndent("  ").trimStart()},")
            appendLine("  \"summary\": {")
            appendLine("    \"artboards\": ${fileInfo.artboards.size},")
            appendLine("    \"animations\": ${fileInfo.artboards.sumOf { artboard -> artboard.animations.size }},")
            appendLine("    \"stateMachines\": ${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.size }},")
            appendLine("    \"inputs\": ${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }},")
            appendLine("    \"assets\": ${fileInfo.embeddedAssets.size}")
            appendLine("  },")
            appendLine("  \"usage\": {")
            // Only the file name is kept, so "/tmp/a/hero.riv" becomes "src/main/assets/hero.riv".
            appendLine("    \"assetPath\": \"src/main/assets/${json(File(fileInfo.path).name)}\",")
            appendLine("    \"maxDevicePreviewInstances\": 16,")
            appendLine("    \"devicePreviewRoute\": \"android-device-shell\"")
            appendLine("  }")
            appendLine("}")
        }.trimEnd()

    private fun androidSnippet(
        fileInfo: RiveFileInfo,
        framework: AndroidCliFramework,
        rivPath: String,
        artboardName: String?,
        animationName: String?,
    ): RiveToolOutput {
        // A requested artboard must match by exact name. Without one, the default artboard is
        // tried, then the first artboard.
        val artboard =
            if (artboardName != null) {
                fileInfo.artboards.firstOrNull { it.name == artboardName }
                    ?: return RiveToolOutput.failure("Artboard not found: $artboardName")
            } else {
                fileInfo.defaultArtboard
                    ?: fileInfo.artboards.firstOrNull()
                    ?: return RiveToolOutput.failure("No Artboard found in .riv file.")
            }
        // takeIf keeps the requested name only if it exists under the chosen artboard. Otherwise
        // the let returns failure from androidSnippet. With no request, the artboard's first
        // animation is used, or null when it has none.
        val animation =
            animationName?.takeIf { requestedName ->
                artboard.animations.any { it.name == requestedName }
            } ?: animationName?.let { requestedName ->
                return RiveToolOutput.failure("Animation not found under artboard '${artboard.name}': $requestedName")
            } ?: artboard.animations.firstOrNull()?.name

        return when (framework) {
            AndroidCliFramework.KOTLIN -> androidKotlinSnippet(rivPath, artboard.name, animation)
            AndroidCliFramework.JAVA -> androidJavaSnippet(rivPath, artboard.name, animation)
            AndroidCliFramework.COMPOSE -> androidComposeSnippet(rivPath, artboard.name, animation)
        }.let { snippet ->
            RiveToolOutput.success(snippet)
        }
    }

    private fun androidKotlinSnippet(
        rivPath: String,
        artboard: String,
        animation: String?,
    ): String =
        buildString {
            appendLine("import app.rive.runtime.kotlin.RiveAnimationView")
            appendLine()
            appendLine("val riveView = RiveAnimationView(context)")
            appendLine("riveView.setRiveResource(\"${jsonJs(rivPath)}\")")
            appendLine("riveView.setArtboardName(\"${jsonJs(artboard)}\")")
            // The call is left out entirely when no animation was resolved.
            if (animation != null) {
                appendLine("riveView.setAnimationName(\"${jsonJs(animation)}\")")
            }
            appendLine("riveView.play()")
        }.trimEnd()

    private fun androidJavaSnippet(
        rivPath: String,
        artboard: String,
        animation: String?,
    ): String =
        buildString {
            appendLine("import app.rive.runtime.kotlin.RiveAnimationView;")
            appendLine()
            appendLine("RiveAnimationView riveView = new RiveAnimationView(context);")
            appendLine("riveView.setRiveResource(\"${jsonJs(rivPath)}\");")
            appendLine("riveView.setArtboardName(\"${jsonJs(artboard)}\");")
            if (animation != null) {
                appendLine("riveView.setAnimationName(\"${jsonJs(animation)}\");")
            }
            appendLine("riveView.play();")
        }.trimEnd()

    private fun androidComposeSnippet(
        rivPath: String,
        artboard: String,
        animation: String?,
    ): String =
        buildString {
            appendLine("import androidx.compose.runtime.Composable")
            appendLine("import androidx.compose.ui.viewinterop.AndroidView")
            appendLine("import app.rive.runtime.kotlin.RiveAnimationView")
            appendLine()
            appendLine("@Composable")
            appendLine("fun JoyousRivePreview() {")
            appendLine("    AndroidView(factory = { context ->")
            appendLine("        RiveAnimationView(context).apply {")
            appendLine("            setRiveResource(\"${jsonJs(rivPath)}\")")
            appendLine("            setArtboardName(\"${jsonJs(artboard)}\")")
            if (animation != null) {
                appendLine("            setAnimationName(\"${jsonJs(animation)}\")")
            }
            appendLine("            play()")
            appendLine("        }")
            appendLine("    })")
            // Unlike the other snippets this is not trimmed, so it ends without a trailing newline
            // only because of append.
            append("}")
        }
}
