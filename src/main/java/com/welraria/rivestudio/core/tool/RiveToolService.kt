/*
 * Turns parsed Rive file info and detected project profiles into text payloads: JSON reports, code
 * snippets and project validation reports. Most snippet methods call a generator and pick one file
 * from its output by name, returning a failure when nothing matches. The JSON methods build their
 * text line by line with buildString. The private json and jsonJs helpers escape embedded strings,
 * and the profile serializers are nested into larger documents with prependIndent and trimStart.
 * The object keeps no state, so its calls can run in any order.
 */
package com.welraria.rivestudio.core.tool

import com.welraria.rivestudio.core.agent.RiveAgentSkillTemplate
import com.welraria.rivestudio.core.agent.RiveAgentSkillTemplateRequest
import com.welraria.rivestudio.core.codegen.CodeGenCommentLanguage
import com.welraria.rivestudio.core.codegen.CodeGenLanguage
import com.welraria.rivestudio.core.codegen.FlutterUsageReferenceGenerator
import com.welraria.rivestudio.core.codegen.RiveCodeGenRequest
import com.welraria.rivestudio.core.codegen.RiveCodeGenService
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.project.FlutterProjectProfile
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectProfile
import com.welraria.rivestudio.core.project.WebProjectValidation
import com.welraria.rivestudio.core.project.WebProjectValidator
import com.welraria.rivestudio.core.snippet.ArkTsRiveSnippetBuilder
import com.welraria.rivestudio.core.snippet.ArkTsRiveSnippetRequest
import com.welraria.rivestudio.core.webpreview.WebPreviewPageGenerator

import java.io.File
import java.nio.file.Files

/**
 * Rive tool facade.
 *
 * The methods return text/data structures instead of writing to
 * stdout/stderr; callers decide how to present the returned payload.
 */
object RiveToolService {
    /**
     * These first four methods return the renderer's string directly rather than a RiveToolOutput,
     * so they never report a failure through this facade.
     */
    fun inspectJson(fileInfo: RiveFileInfo): String = RiveInspectJson.render(fileInfo)

    fun runtimeParametersJson(fileInfo: RiveFileInfo): String = RiveRuntimeParameterReportJson.render(fileInfo)

    fun runtimeVisualChecklistMarkdown(fileInfo: RiveFileInfo): String =
        RiveRuntimeParameterReportJson.renderVisualChecklist(fileInfo)

    fun runtimeVisualChecklistJson(fileInfo: RiveFileInfo): String =
        RiveRuntimeParameterReportJson.renderVisualChecklistJson(fileInfo)

    /**
     * Runs code generation with only the "metadata" target selected, then extracts the generated
     * metadata file instead of returning the whole generation result.
     */
    fun metadataJson(fileInfo: RiveFileInfo): RiveToolOutput {
        val result = RiveCodeGenService.generate(
            RiveCodeGenRequest(
                fileInfo = fileInfo,
                language = CodeGenLanguage.ArkTS,
                selectedTargetIds = setOf("metadata"),
            )
        )
        // Matching is by file-name suffix, and the first match wins; if generation yields no such
        // file the caller gets a failure, not an empty payload.
        val metadata = result.files.firstOrNull { it.fileName.endsWith("RiveMetadata.json") }
            ?: return RiveToolOutput.failure("Metadata generation produced no metadata file.")
        return RiveToolOutput.success(metadata.content.trimEnd())
    }

    /**
     * Both project methods always succeed, because they only serialize a profile the caller
     * already built.
     */
    fun webProjectJson(profile: WebProjectProfile): RiveToolOutput =
        RiveToolOutput.success(webProjectProfileJson(profile))

    fun flutterProjectJson(profile: FlutterProjectProfile): RiveToolOutput =
        RiveToolOutput.success(flutterProjectProfileJson(profile))

    /**
     * Summary counts are aggregated across all artboards: for example, two artboards each holding
     * one state machine with three inputs give "stateMachines": 2 and "inputs": 6.
     */
    fun flutterMetadataJson(fileInfo: RiveFileInfo, profile: FlutterProjectProfile): RiveToolOutput =
        RiveToolOutput.success(
            buildString {
                appendLine("{")
                appendLine("  \"schemaVersion\": \"joyous-rive.flutter-metadata.v0\",")
                appendLine("  \"kind\": \"joyous-rive.flutter.metadata\",")
                appendLine("  \"path\": \"${json(fileInfo.path)}\",")
                // The nested profile text has no trailing newline; prependIndent indents every
                // line by two spaces, and trimStart removes that indent from the first line,
                // because that line continues after the key on the same output line.
                appendLine("  \"project\": ${flutterProjectProfileJson(profile).prependIndent("  ").trimStart()},")
                appendLine("  \"summary\": {")
                appendLine("    \"artboards\": ${fileInfo.artboards.size},")
                appendLine("    \"animations\": ${fileInfo.artboards.sumOf { it.animations.size }},")
                appendLine("    \"stateMachines\": ${fileInfo.artboards.sumOf { it.stateMachines.size }},")
                appendLine("    \"inputs\": ${fileInfo.artboards.sumOf { board -> board.stateMachines.sumOf { it.inputs.size } }},")
                appendLine("    \"assets\": ${fileInfo.embeddedAssets.size}")
                appendLine("  },")
                appendLine("  \"usage\": {")
                // The asset path is built from the file name alone, so "/work/anim/hero.riv"
                // becomes "assets/hero.riv" whatever folder the file is in.
                appendLine("    \"assetPath\": \"${json(flutterAssetPath(fileInfo.path, File(fileInfo.path).name))}\",")
                appendLine("    \"referenceCommand\": \"rivc reference ${json(File(fileInfo.path).name)} --target flutter --project .\",")
                appendLine("    \"runtimePackage\": \"rive\"")
                appendLine("  }")
                appendLine("}")
            }
        )

    /**
     * Keeps only the first generated file that sits under lib/ and ends in .dart; any other
     * generated files are dropped.
     */
    fun flutterSnippet(fileInfo: RiveFileInfo, profile: FlutterProjectProfile): RiveToolOutput {
        val file = FlutterUsageReferenceGenerator.generate(fileInfo, profile)
            .firstOrNull { it.fileName.startsWith("lib/") && it.fileName.endsWith(".dart") }
            ?: return RiveToolOutput.failure("Flutter snippet generation produced no Dart reference file.")
        return RiveToolOutput.success(file.content.trimEnd())
    }

    /**
     * Has the same summary block as the Flutter metadata but no usage block; the summary's closing
     * brace takes no comma because it is the last member.
     */
    fun webMetadataJson(fileInfo: RiveFileInfo, profile: WebProjectProfile): RiveToolOutput {
        return RiveToolOutput.success(
            buildString {
                appendLine("{")
                appendLine("  \"schemaVersion\": \"rive-studio.web-metadata.v0\",")
                appendLine("  \"kind\": \"rive-studio.web.metadata\",")
                appendLine("  \"path\": \"${json(fileInfo.path)}\",")
                appendLine("  \"project\": ${webProjectProfileJson(profile).prependIndent("  ").trimStart()},")
                appendLine("  \"summary\": {")
                appendLine("    \"artboards\": ${fileInfo.artboards.size},")
                appendLine("    \"animations\": ${fileInfo.artboards.sumOf { it.animations.size }},")
                appendLine("    \"stateMachines\": ${fileInfo.artboards.sumOf { it.stateMachines.size }},")
                appendLine("    \"inputs\": ${fileInfo.artboards.sumOf { board -> board.stateMachines.sumOf { it.inputs.size } }},")
                appendLine("    \"assets\": ${fileInfo.embeddedAssets.size}")
                appendLine("  }")
                appendLine("}")
            }
        )
    }

    /**
     * PLAIN skips the preview generator and builds an inline module script. Every other framework
     * takes the first generated file whose name ends in "/Preview.vue" or "/Preview.js"; because
     * of the leading slash, a bare file name with no directory would not match.
     */
    fun webSnippet(
        fileInfo: RiveFileInfo,
        profile: WebProjectProfile,
        framework: WebFramework,
        rivUrl: String,
    ): RiveToolOutput {
        if (framework == WebFramework.PLAIN) {
            return RiveToolOutput.success(plainWebSnippet(fileInfo, rivUrl))
        }
        val generated = WebPreviewPageGenerator.generate(
            fileInfo,
            profile,
            framework,
            rivUrl,
        )
        val preview = generated.files.firstOrNull {
            it.fileName.endsWith("/Preview.vue") || it.fileName.endsWith("/Preview.js")
        } ?: return RiveToolOutput.failure("Web snippet generation produced no preview component.")
        return RiveToolOutput.success(preview.content.trimEnd())
    }

    /**
     * Uses the default artboard, or else the first one. Only one playback key is written, and an
     * animation wins over a state machine: an artboard with no animations and a state machine "SM"
     * yields stateMachines: 'SM'. With no artboard at all, neither the artboard key nor a playback
     * key appears.
     */
    private fun plainWebSnippet(fileInfo: RiveFileInfo, rivUrl: String): String {
        val artboard = fileInfo.defaultArtboard ?: fileInfo.artboards.firstOrNull()
        val animation = artboard?.animations?.firstOrNull()
        val stateMachine = artboard?.stateMachines?.firstOrNull()
        return buildString {
            appendLine("import { Rive, Fit } from 'https://cdn.jsdelivr.net/npm/@rive-app/webgl2/+esm'")
            appendLine()
            appendLine("const canvas = document.querySelector('#rive-canvas')")
            appendLine()
            appendLine("const rive = new Rive({")
            // The URL sits inside a single-quoted JavaScript literal, so it goes through jsonJs
            // and not json.
            appendLine("  src: '${jsonJs(rivUrl)}',")
            if (artboard?.name != null) {
                appendLine("  artboard: '${jsonJs(artboard.name)}',")
            }
            if (animation != null) {
                appendLine("  animations: '${jsonJs(animation.name)}',")
            } else if (stateMachine != null) {
                appendLine("  stateMachines: '${jsonJs(stateMachine.name)}',")
            }
            appendLine("  canvas,")
            appendLine("  autoplay: true,")
            appendLine("  fit: Fit.Contain,")
            appendLine("  onLoad: () => rive.resizeDrawingSurfaceToCanvas()")
            appendLine("})")
        }.trimEnd()
    }

    /**
     * Resolves the artboard in order: a given name must match exactly, and the return inside let
     * leaves the whole method with a failure. When no name is given, the default artboard is used,
     * and a failure follows if there is none. If a name is given and found, the later fallbacks
     * are never reached.
     */
    fun arkTsSnippet(
        fileInfo: RiveFileInfo,
        artboardName: String?,
        animationName: String?,
    ): RiveToolOutput {
        val artboard = artboardName
            ?.let { name -> fileInfo.artboards.firstOrNull { it.name == name } ?: return RiveToolOutput.failure("Artboard not found: $name") }
            ?: fileInfo.defaultArtboard
            ?: return RiveToolOutput.failure("No Artboard found in .riv file.")

        // The animation is checked only when a name is given; a null name passes through to the
        // builder unchanged.
        if (animationName != null && artboard.animations.none { it.name == animationName }) {
            return RiveToolOutput.failure("Animation not found under artboard '${artboard.name}': $animationName")
        }

        // The resource reference keeps only the file name, and the width and height come from the
        // resolved artboard, not from the request.
        val snippet = ArkTsRiveSnippetBuilder.build(
            ArkTsRiveSnippetRequest(
                rawfileResource = rawfileResource(fileInfo.path),
                artboardName = artboard.name,
                animationName = animationName,
                width = artboard.width,
                height = artboard.height,
                commentLanguage = CodeGenCommentLanguage.English,
            )
        )
        return RiveToolOutput.success(snippet.trimEnd())
    }

    /**
     * Always succeeds, and the CLI command name defaults to "rivc".
     */
    fun agentSkill(cliCommand: String = "rivc"): RiveToolOutput =
        RiveToolOutput.success(
            RiveAgentSkillTemplate.render(
                RiveAgentSkillTemplateRequest(cliCommand = cliCommand)
            )
        )

    /**
     * Wrapped as success whatever the validation finds; the verdict lives inside the returned
     * report rather than in the RiveToolOutput state.
     */
    fun validateIntegration(projectDir: File, fileInfo: RiveFileInfo): RiveToolOutput =
        RiveToolOutput.success(
            IntegrationValidationService.validate(
                IntegrationValidationRequest(
                    projectDir = projectDir,
                    fileInfo = fileInfo,
                )
            )
        )

    /**
     * As with the other validators, the outcome is carried in the JSON status field, and the
     * output itself is always a success.
     */
    fun validateWebIntegration(
        projectDir: File,
        rivFile: File,
        profile: WebProjectProfile,
    ): RiveToolOutput =
        RiveToolOutput.success(
            webValidationJson(
                WebProjectValidator.validate(
                    projectDir = projectDir,
                    rivFile = rivFile,
                    profile = profile,
                )
            )
        )

    /**
     * Runs five independent checks against the project and rolls them up into one overall status.
     * For example, a supported project whose pubspec lists the asset but has no rive dependency
     * yields warn on "rive-runtime" and warn overall.
     */
    fun validateFlutterIntegration(
        projectDir: File,
        rivFile: File,
        profile: FlutterProjectProfile,
    ): RiveToolOutput {
        val pubspecFile = File(projectDir, "pubspec.yaml")
        // A missing or unreadable pubspec becomes empty text, so the content-based checks degrade
        // to warn instead of throwing; "pubspec-assets" reports the missing file itself through
        // isFile.
        val pubspec = runCatching { pubspecFile.readText() }.getOrDefault("")
        val projectPath = projectDir.toPath().toAbsolutePath().normalize()
        val rivPath = rivFile.toPath().toAbsolutePath().normalize()
        val assetPath = flutterAssetPath(rivFile.path, rivFile.name)

        val checks = listOf(
            FlutterCliCheck(
                id = "flutter-project",
                status = if (profile.supported) "pass" else "blocked",
                message = if (profile.supported) "Flutter project detected." else "Project is not a supported Flutter app/package/module.",
            ),
            FlutterCliCheck(
                id = "riv-file",
                status = if (rivFile.isFile && rivFile.extension.equals("riv", ignoreCase = true)) "pass" else "fail",
                message = "Rive file ${if (rivFile.isFile) "exists" else "is missing"}: ${rivFile.path}",
            ),
            FlutterCliCheck(
                id = "pubspec-assets",
                status = when {
                    !pubspecFile.isFile -> "fail"
                    // This is a plain substring test on the whole pubspec text, not a YAML lookup,
                    // so a mention of the bare file name anywhere in it counts as a pass.
                    pubspec.contains(assetPath) || pubspec.contains(rivFile.name) -> "pass"
                    rivPath.startsWith(projectPath) -> "warn"
                    else -> "warn"
                },
                message = "Add `$assetPath` under flutter/assets in pubspec.yaml before using the generated snippet.",
            ),
            FlutterCliCheck(
                id = "rive-runtime",
                status = if (pubspec.contains(Regex("(?m)^\\s*rive\\s*:"))) "pass" else "warn",
                message = "Add the Flutter `rive` package if the app does not already depend on it.",
            ),
            FlutterCliCheck(
                id = "source-reference",
                status = if (flutterProjectReferences(projectDir, rivFile.name, assetPath)) "pass" else "warn",
                message = "Reference the .riv asset from Dart source or use `rivc reference --target flutter` first.",
            ),
        )
        // Precedence is fail over blocked over warn over pass, so a single failed check decides
        // the overall status even when the others pass or are blocked.
        val status = when {
            checks.any { it.status == "fail" } -> "fail"
            checks.any { it.status == "blocked" } -> "blocked"
            checks.any { it.status == "warn" } -> "warn"
            else -> "pass"
        }
        return RiveToolOutput.success(
            buildString {
                appendLine("{")
                appendLine("  \"schemaVersion\": \"joyous-rive.flutter-validation.v0\",")
                appendLine("  \"kind\": \"joyous-rive.flutter.validation\",")
                appendLine("  \"status\": \"$status\",")
                appendLine("  \"project\": ${flutterProjectProfileJson(profile).prependIndent("  ").trimStart()},")
                appendLine("  \"checks\": [")
                // A comma follows every element except the last, which keeps the array valid JSON.
                checks.forEachIndexed { index, check ->
                    appendLine("    {")
                    appendLine("      \"id\": \"${json(check.id)}\",")
                    appendLine("      \"status\": \"${json(check.status)}\",")
                    appendLine("      \"message\": \"${json(check.message)}\"")
                    appendLine("    }${if (index == checks.lastIndex) "" else ","}")
                }
                appendLine("  ]")
                appendLine("}")
            }
        )
    }

    private fun rawfileResource(path: String): String = "@rawfile/${File(path).name}"

    private fun flutterAssetPath(sourcePath: String, fileName: String): String {
        return "assets/$fileName"
    }

    /**
     * Walks lib at most eight levels deep and stops at the first .dart file whose text contains
     * the file name or the asset path. A missing lib directory, an error during the walk or an
     * unreadable file all count as no reference. The use block closes the path stream.
     */
    private fun flutterProjectReferences(projectDir: File, fileName: String, assetPath: String): Boolean {
        val lib = File(projectDir, "lib").takeIf { it.isDirectory } ?: return false
        return runCatching {
            Files.walk(lib.toPath(), 8).use { paths ->
                paths.anyMatch { path ->
                    path.toFile().isFile &&
                        path.fileName.toString().endsWith(".dart") &&
                        runCatching {
                            val text = path.toFile().readText()
                            text.contains(fileName) || text.contains(assetPath)
                        }.getOrDefault(false)
                }
            }
        }.getOrDefault(false)
    }

    /**
     * Escapes for a single-quoted JavaScript string. Backslashes are handled first so that the
     * backslashes added by the later replacements are not doubled again: it's becomes it\'s.
     */
    private fun jsonJs(value: String): String =
        value.replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Escapes for a double-quoted JSON string, backslash first for the same reason as in jsonJs:
     * a"b\c becomes a\"b\\c.
     */
    private fun json(value: String): String =
        value.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

    /**
     * The schema version, kind and status are copied straight from the validation result, while
     * the check fields go through json.
     */
    private fun webValidationJson(validation: WebProjectValidation): String =
        buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"${validation.schemaVersion}\",")
            appendLine("  \"kind\": \"${validation.kind}\",")
            appendLine("  \"status\": \"${validation.status}\",")
            appendLine("  \"project\": ${webProjectProfileJson(validation.profile).prependIndent("  ").trimStart()},")
            appendLine("  \"checks\": [")
            validation.checks.forEachIndexed { index, check ->
                appendLine("    {")
                appendLine("      \"id\": \"${json(check.id)}\",")
                appendLine("      \"status\": \"${json(check.status)}\",")
                appendLine("      \"message\": \"${json(check.message)}\"")
                appendLine("    }${if (index == validation.checks.lastIndex) "" else ","}")
            }
            appendLine("  ]")
            appendLine("}")
        }

    /**
     * Enum values are written as their lowercased constant names, so WebFramework.PLAIN becomes
     * "plain". The trailing newline is trimmed so that callers can put a comma right after the
     * nested object.
     */
    private fun webProjectProfileJson(profile: WebProjectProfile): String =
        buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"rive-studio.web-project.v0\",")
            appendLine("  \"kind\": \"rive-studio.web.project\",")
            appendLine("  \"platform\": \"${json(profile.platform)}\",")
            appendLine("  \"framework\": \"${profile.framework.name.lowercase()}\",")
            appendLine("  \"bundler\": \"${profile.bundler.name.lowercase()}\",")
            appendLine("  \"language\": \"${profile.language.name.lowercase()}\",")
            appendLine("  \"assetStrategy\": \"${profile.assetStrategy.name.lowercase()}\",")
            appendLine("  \"confidence\": \"${profile.confidence.name.lowercase()}\",")
            appendLine("  \"evidence\": [${profile.evidence.joinToString(", ") { "\"${json(it)}\"" }}]")
            appendLine("}")
        }.trimEnd()

    /**
     * Unlike the web profile, enum-like fields use their id values. A null packageName becomes an
     * unquoted JSON null, and a present one is quoted and escaped.
     */
    private fun flutterProjectProfileJson(profile: FlutterProjectProfile): String =
        buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.flutter-project.v0\",")
            appendLine("  \"kind\": \"joyous-rive.flutter.project\",")
            appendLine("  \"platform\": \"${json(profile.platform)}\",")
            appendLine("  \"projectKind\": \"${profile.projectKind.id}\",")
            appendLine("  \"packageName\": ${profile.packageName?.let { "\"${json(it)}\"" } ?: "null"},")
            appendLine("  \"assetStrategy\": \"${profile.assetStrategy.id}\",")
            appendLine("  \"previewRoutes\": [${profile.previewRoutes.joinToString(", ") { "\"${it.id}\"" }}],")
            appendLine("  \"confidence\": \"${profile.confidence.id}\",")
            appendLine("  \"supported\": ${profile.supported},")
            appendLine("  \"evidence\": [${profile.evidence.joinToString(", ") { "\"${json(it)}\"" }}]")
            appendLine("}")
        }.trimEnd()
}
