/*
 * Turns a parsed Rive file description and a detected Flutter project profile into four reference
 * files: a README, a Dart widget with a controller class, a pubspec asset note and a JSON metadata
 * record. generate derives one base name and one asset path and passes them to each per-file
 * builder, so the paths the README lists match the files emitted. The builders share no state, and
 * each assembles its text with buildString or a raw template. Values are escaped with escapeDart
 * or json to suit the target syntax. Nothing is written to disk here; callers receive
 * GeneratedFile entries with relative names.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.project.FlutterProjectProfile
import java.io.File

object FlutterUsageReferenceGenerator {
    /**
     * Copied into the templateVersion field of FlutterMetadata.json, so readers of that file can
     * tell which layout of generated output they have.
     */
    const val TEMPLATE_VERSION: String = "flutter-reference-v1"

    /**
     * Returns the four files in a fixed order: README, Dart reference, pubspec note, metadata. The
     * Dart file sits under lib/ and is named from baseName; for example, a base name of Hero gives
     * lib/HeroReference.dart.
     */
    fun generate(
        fileInfo: RiveFileInfo,
        profile: FlutterProjectProfile,
    ): List<GeneratedFile> {
        val sourceFile = File(fileInfo.path)
        // JoyousRive is the fallback passed to ArkTsIdentifier.upperCamel; readme repeats this
        // exact call so the Dart path it lists matches the one generated here.
        val baseName = ArkTsIdentifier.upperCamel(sourceFile.nameWithoutExtension, "JoyousRive")
        val assetPath = flutterAssetPath(fileInfo.path, sourceFile.name)
        return listOf(
            GeneratedFile(
                fileName = "README.md",
                content = readme(fileInfo, profile, assetPath),
            ),
            GeneratedFile(
                fileName = "lib/${baseName}Reference.dart",
                content = dartReference(fileInfo, baseName, assetPath),
            ),
            GeneratedFile(
                fileName = "pubspec.assets.md",
                content = pubspecAssets(assetPath),
            ),
            GeneratedFile(
                fileName = "FlutterMetadata.json",
                content = metadataJson(fileInfo, profile, assetPath),
            ),
        )
    }

    private fun readme(
        fileInfo: RiveFileInfo,
        profile: FlutterProjectProfile,
        assetPath: String,
    ): String {
        // An empty evidence list still yields one bullet, so the Evidence section is never blank;
        // the JSON metadata writes an empty array in the same case.
        val evidence = profile.evidence.ifEmpty { listOf("no evidence") }
        return buildString {
            appendLine("# JoyousRive Flutter Usage Reference")
            appendLine()
            appendLine("Generated reference only. Review and adapt before using in production.")
            appendLine()
            appendLine("## Project")
            appendLine()
            appendLine("- projectKind: `${profile.projectKind.id}`")
            appendLine("- packageName: `${profile.packageName ?: "unknown"}`")
            appendLine("- assetStrategy: `${profile.assetStrategy.id}`")
            appendLine("- confidence: `${profile.confidence.id}`")
            appendLine("- supported: `${profile.supported}`")
            // With no preview routes, joinToString gives an empty string, which ifBlank replaces
            // with manual.
            appendLine("- previewRoutes: `${profile.previewRoutes.joinToString(", ") { it.id }.ifBlank { "manual" }}`")
            appendLine()
            appendLine("## Files")
            appendLine()
            appendLine("- `.riv`: `assets/${File(fileInfo.path).name}`")
            appendLine("- Flutter asset path: `$assetPath`")
            // Must repeat generate's baseName derivation exactly; changing one without the other
            // makes the README name a Dart file that is not emitted.
            appendLine("- Dart reference: `lib/${ArkTsIdentifier.upperCamel(File(fileInfo.path).nameWithoutExtension, "JoyousRive")}Reference.dart`")
            appendLine("- pubspec asset note: `pubspec.assets.md`")
            appendLine("- metadata: `FlutterMetadata.json`")
            appendLine()
            appendLine("## Runtime Package")
            appendLine()
            appendLine("Add the Flutter Rive runtime package yourself if the app does not already have it:")
            appendLine()
            appendLine("```yaml")
            appendLine("dependencies:")
            appendLine("  rive: <review latest compatible version>")
            appendLine("```")
            appendLine()
            appendLine("## Evidence")
            appendLine()
            evidence.forEach { item ->
                appendLine("- $item")
            }
            appendLine()
            appendLine("## Rive Summary")
            appendLine()
            // Counts cover every artboard, not only the one the Dart reference uses; for example,
            // two artboards with three and one animations report animations 4.
            appendLine("- artboards: `${fileInfo.artboards.size}`")
            appendLine("- animations: `${fileInfo.artboards.sumOf { it.animations.size }}`")
            appendLine("- stateMachines: `${fileInfo.artboards.sumOf { it.stateMachines.size }}`")
            appendLine("- inputs: `${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }}`")
            appendLine("- embeddedAssets: `${fileInfo.embeddedAssets.size}`")
        }.trimEnd()
    }

    /**
     * Targets one artboard (the default, else the first) and only its first animation and first
     * state machine; other artboards and machines appear only in the summary counts. Each optional
     * argument line is left out when its item or name is null, so the asset path, fit and onInit
     * are the only fixed arguments.
     */
    private fun dartReference(
        fileInfo: RiveFileInfo,
        baseName: String,
        assetPath: String,
    ): String {
        val artboard = fileInfo.defaultArtboard ?: fileInfo.artboards.firstOrNull()
        val animation = artboard?.animations?.firstOrNull()
        val stateMachine = artboard?.stateMachines?.firstOrNull()
        val controllerName = "${baseName}Controller"
        return buildString {
            appendLine("import 'package:flutter/material.dart';")
            appendLine("import 'package:rive/rive.dart';")
            appendLine()
            appendLine("class ${baseName}Reference extends StatefulWidget {")
            appendLine("  const ${baseName}Reference({super.key});")
            appendLine()
            appendLine("  @override")
            appendLine("  State<${baseName}Reference> createState() => _${baseName}ReferenceState();")
            appendLine("}")
            appendLine()
            appendLine("class _${baseName}ReferenceState extends State<${baseName}Reference> {")
            // The widget state owns one controller instance, and its onInit is handed to
            // RiveAnimation so inputs are bound when the artboard loads.
            appendLine("  final $controllerName controller = $controllerName();")
            appendLine()
            appendLine("  @override")
            appendLine("  Widget build(BuildContext context) {")
            appendLine("    return RiveAnimation.asset(")
            appendLine("      '${escapeDart(assetPath)}',")
            artboard?.name?.let { appendLine("      artboard: '${escapeDart(it)}',") }
            animation?.name?.let { appendLine("      animations: const ['${escapeDart(it)}'],") }
            stateMachine?.name?.let { appendLine("      stateMachines: const ['${escapeDart(it)}'],") }
            appendLine("      fit: BoxFit.contain,")
            appendLine("      onInit: controller.onInit,")
            appendLine("    );")
            appendLine("  }")
            appendLine("}")
            appendLine()
            appendLine("class $controllerName {")
            // One nullable field per input of the chosen state machine, named by dartIdentifier
            // with a type-specific fallback; the onInit assignments and the setters below must use
            // the same name and fallback to reach these fields.
            stateMachine?.inputs?.forEach { input ->
                when (input) {
                    is StateMachineInput.Bool -> appendLine("  SMIBool? ${dartIdentifier(input.name, "boolInput")};")
                    is StateMachineInput.Number -> appendLine("  SMINumber? ${dartIdentifier(input.name, "numberInput")};")
                    is StateMachineInput.Trigger -> appendLine("  SMITrigger? ${dartIdentifier(input.name, "triggerInput")};")
                }
            }
            appendLine()
            appendLine("  void onInit(Artboard artboard) {")
            if (stateMachine != null) {
                appendLine("    final controller = StateMachineController.fromArtboard(")
                appendLine("      artboard,")
                appendLine("      '${escapeDart(stateMachine.name)}',")
                appendLine("    );")
                // In the emitted Dart, a null controller returns before any input lookup, so the
                // fields stay null and the setters' ?. calls do nothing.
                appendLine("    if (controller == null) return;")
                appendLine("    artboard.addController(controller);")
                stateMachine.inputs.forEach { input ->
                    // Same fallback as the field declaration so the assignment targets a declared field.
                    val fallback = when (input) {
                        is StateMachineInput.Bool -> "boolInput"
                        is StateMachineInput.Number -> "numberInput"
                        is StateMachineInput.Trigger -> "triggerInput"
                    }
                    val field = dartIdentifier(input.name, fallback)
                    // The lookup uses the raw input name, escaped, while the field uses the
                    // sanitized identifier; for example, an input named is hover is looked up as
                    // 'is hover' and stored in isHover.
                    appendLine("    $field = controller.findInput('${escapeDart(input.name)}');")
                }
            } else {
                appendLine("    // No state machine found in this .riv file.")
            }
            appendLine("  }")
            // Bool inputs get a setter taking bool, Number inputs one taking double, and Trigger
            // inputs a fire method; the method suffix comes from ArkTsIdentifier.upperCamel with
            // Input as fallback, not from the field name.
            stateMachine?.inputs?.forEach { input ->
                when (input) {
                    is StateMachineInput.Bool -> {
                        val field = dartIdentifier(input.name, "boolInput")
                        appendLine()
                        appendLine("  void set${ArkTsIdentifier.upperCamel(input.name, "Input")}(bool value) {")
                        appendLine("    $field?.value = value;")
                        appendLine("  }")
                    }
                    is StateMachineInput.Number -> {
                        val field = dartIdentifier(input.name, "numberInput")
                        appendLine()
                        appendLine("  void set${ArkTsIdentifier.upperCamel(input.name, "Input")}(double value) {")
                        appendLine("    $field?.value = value;")
                        appendLine("  }")
                    }
                    is StateMachineInput.Trigger -> {
                        val field = dartIdentifier(input.name, "triggerInput")
                        appendLine()
                        appendLine("  void fire${ArkTsIdentifier.upperCamel(input.name, "Input")}() {")
                        appendLine("    $field?.fire();")
                        appendLine("  }")
                    }
                }
            }
            appendLine("}")
        }.trimEnd()
    }

    /**
     * trimIndent strips the common leading indentation and the blank first and last lines but
     * keeps the YAML nesting; for assets/hero.riv the list item ends up four spaces in, under
     * assets:.
     */
    private fun pubspecAssets(assetPath: String): String {
        return """
        # JoyousRive Flutter asset reference

        Add this asset entry to your app's `pubspec.yaml` after review. This file is a reference only.

        ```yaml
        flutter:
          assets:
            - $assetPath
        ```
        """.trimIndent()
    }

    private fun metadataJson(
        fileInfo: RiveFileInfo,
        profile: FlutterProjectProfile,
        assetPath: String,
    ): String {
        return buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.flutter-reference.v0\",")
            appendLine("  \"kind\": \"joyous-rive.flutter.reference\",")
            appendLine("  \"templateVersion\": \"$TEMPLATE_VERSION\",")
            appendLine("  \"sourceFile\": \"${json(File(fileInfo.path).name)}\",")
            appendLine("  \"assetPath\": \"${json(assetPath)}\",")
            appendLine("  \"project\": {")
            appendLine("    \"projectKind\": \"${profile.projectKind.id}\",")
            // A null package name is written as a bare JSON null, not a quoted string.
            appendLine("    \"packageName\": ${profile.packageName?.let { "\"${json(it)}\"" } ?: "null"},")
            appendLine("    \"assetStrategy\": \"${profile.assetStrategy.id}\",")
            // Route ids are quoted directly, without passing through json as the evidence entries
            // and package name do.
            appendLine("    \"previewRoutes\": [${profile.previewRoutes.joinToString(", ") { "\"${it.id}\"" }}],")
            appendLine("    \"confidence\": \"${profile.confidence.id}\",")
            appendLine("    \"supported\": ${profile.supported},")
            appendLine("    \"evidence\": [${profile.evidence.joinToString(", ") { "\"${json(it)}\"" }}]")
            appendLine("  },")
            appendLine("  \"summary\": {")
            appendLine("    \"artboards\": ${fileInfo.artboards.size},")
            appendLine("    \"animations\": ${fileInfo.artboards.sumOf { it.animations.size }},")
            appendLine("    \"stateMachines\": ${fileInfo.artboards.sumOf { it.stateMachines.size }},")
            appendLine("    \"inputs\": ${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }},")
            appendLine("    \"embeddedAssets\": ${fileInfo.embeddedAssets.size}")
            appendLine("  }")
            appendLine("}")
        }.trimEnd()
    }

    /**
     * Places the file directly under assets/, using just the file name; for example,
     * /work/anim/hero.riv with file name hero.riv gives assets/hero.riv.
     */
    private fun flutterAssetPath(
        sourcePath: String,
        fileName: String,
    ): String {
        return "assets/$fileName"
    }

    private fun dartIdentifier(
        value: String,
        fallback: String,
    ): String {
        // Splits on runs of any character outside ASCII letters and digits and drops blank pieces;
        // for example, is-hover ON becomes is, hover and ON.
        val words = value.split(Regex("[^A-Za-z0-9]+"))
            .filter { it.isNotBlank() }
        // The first word gets a lowercased first character and later words an uppercased one, with
        // the rest of each word unchanged; is, hover and ON join to isHoverON.
        val raw = words.mapIndexed { index, word ->
            if (word.isEmpty()) {
                word
            } else if (index == 0) {
                word.first().lowercase() + word.drop(1)
            } else {
                word.first().uppercase() + word.drop(1)
            }
        }.joinToString("")
            .ifBlank { fallback }
        // A name with no usable characters, such as ---, has already fallen back to the given
        // default. A leading digit gets an underscore, so 2nd state becomes _2ndState.
        return if (raw.firstOrNull()?.isDigit() == true) "_$raw" else raw
    }

    /**
     * Prepares text for a single-quoted Dart literal. Backslashes are doubled first; doing that
     * later would also double the backslashes just added for quotes and line breaks.
     */
    private fun escapeDart(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }

    /**
     * Uses the same order for JSON double-quoted strings: backslash first, then quote, newline and
     * carriage return.
     */
    private fun json(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
    }
}
