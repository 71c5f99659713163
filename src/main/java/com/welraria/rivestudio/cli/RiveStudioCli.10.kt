package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.parser.RiveParseResult
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectProfile
import com.welraria.rivestudio.core.tool.RiveToolOutput
import java.io.File

object RiveStudioCli {

    private fun androidValidationJson(
        projectDir: File,
        rivFile: File,
        profile: AndroidCliProjectProfile,
    ): String {
        // Both paths are normalized so "." and ".." segments don't decide containment. Backslashes
        // become slashes so Windows paths also match "/src/main/assets/". A .riv outside the
        // project or outside assets only warns, while a missing or non-.riv file fails.
        val checks = listOf(
            AndroidCliCheck(
                "android-project",
                if (profile.supported) "pass" else "blocked",
                if (profile.supported) "Pure Android or Compose project detected." else "Project is not pure Android/Compose.",
            ),
            AndroidCliCheck(
                "riv-file",
                if (rivFile.isFile && rivFile.extension.equals("riv", ignoreCase = true)) "pass" else "fail",
                "Rive file ${if (rivFile.isFile) "exists" else "is missing"}: ${rivFile.path}",
            ),
            AndroidCliCheck(
                "android-assets",
                if (rivFile.toPath().normalize().startsWith(projectDir.toPath().normalize()) && rivFile.path.replace('\\', '/').contains("/src/main/assets/")) "pass" else "warn",
                "Android runtime references should keep .riv files under src/main/assets.",
            ),
            AndroidCliCheck(
                "rive-runtime",
                if (profile.evidence.any { it.contains("rive", ignoreCase = true) }) "pass" else "warn",
                "Add app.rive:rive-android or the project's approved Rive Android runtime dependency before wiring source.",
            ),
        )
        // The most severe check status decides the overall status.
        val overall = when {
            // The order of these branches sets the severity rank: fail, then blocked, then warn.
            // So a missing .riv in an unsupported project reports "fail", not "blocked".
            checks.any { it.status == "fail" } -> "fail"
            checks.any { it.status == "blocked" } -> "blocked"
            checks.any { it.status == "warn" } -> "warn"
            else -> "pass"
        }
        // The trailing newline is trimmed, so the returned JSON ends at its closing brace.
        return buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.android-validation.v0\",")
            appendLine("  \"kind\": \"joyous-rive.android.validation\",")
            appendLine("  \"status\": \"$overall\",")
            // Indenting every line of the nested project object by two spaces lines it up under
            // "project", and trimStart drops that indent from the first line, which already
            // follows the key. This works only because androidProjectJson has no trailing newline,
            // so the comma lands right after its closing brace.
            appendLine("  \"project\": ${androidProjectJson(profile).prependIndent("  ").trimStart()},")
            appendLine("  \"checks\": [")
            checks.forEachIndexed { index, check ->
                appendLine("    {")
                appendLine("      \"id\": \"${check.id.json()}\",")
                appendLine("      \"status\": \"${check.status.json()}\",")
                appendLine("      \"message\": \"${check.message.json()}\"")
                // A comma goes after every element except the last, because JSON does not allow a
                // trailing comma.
                appendLine("    }${if (index == checks.lastIndex) "" else ","}")
            }
            appendLine("  ]")
            appendLine("}")
        }.trimEnd()
    }

    /**
     * This object is embedded inside androidValidationJson, so it is built without a trailing
     * newline.
     */
    private fun androidProjectJson(profile: AndroidCliProjectProfile): String = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": \"joyous-rive.android-project.v0\",")
        appendLine("  \"kind\": \"joyous-rive.android.project\",")
        appendLine("  \"platform\": \"android-studio\",")
        appendLine("  \"projectKind\": \"${profile.projectKind}\",")
        appendLine("  \"language\": \"${profile.language}\",")
        appendLine("  \"resourceStrategy\": \"${profile.resourceStrategy}\",")
        appendLine("  \"previewRoute\": \"${profile.previewRoute}\",")
        appendLine("  \"confidence\": \"${profile.confidence}\",")
        appendLine("  \"packageName\": \"${profile.packageName.json()}\",")
        // A missing module path is written as the JSON literal null, not as a quoted string.
        appendLine("  \"appModulePath\": ${profile.appModulePath?.let { "\"${it.json()}\"" } ?: "null"},")
        appendLine("  \"supported\": ${profile.supported},")
        // An empty evidence list gives "[]".
        appendLine("  \"evidence\": [${profile.evidence.joinToString(", ") { "\"${it.json()}\"" }}]")
        appendLine("}")
    }.trimEnd()

    /**
     * A missing value counts as "auto", which picks Kotlin. Matching ignores case, and an
     * unrecognised value returns null.
     */
    private fun resolveAndroidFramework(value: String?): AndroidCliFramework? =
        when (value?.lowercase() ?: "auto") {
            "auto", "kotlin" -> AndroidCliFramework.KOTLIN
            "java" -> AndroidCliFramework.JAVA
            "compose" -> AndroidCliFramework.COMPOSE
            else -> null
        }

    /**
     * "auto" maps meta-frameworks to the snippet flavour of their base: Next gives React and Nuxt
     * gives Vue. Svelte and unknown projects fall back to plain. The explicit values accept only
     * plain, react and vue, so anything else returns null.
     */
    private fun resolveWebFramework(value: String?, profile: WebProjectProfile): WebFramework? =
        when (value?.lowercase() ?: "auto") {
            // Meta-frameworks map to the snippet flavour of their base framework.
            "auto" -> when (profile.framework) {
                WebFramework.NEXT -> WebFramework.REACT
                WebFramework.NUXT -> WebFramework.VUE
                WebFramework.SVELTE, WebFramework.UNKNOWN -> WebFramework.PLAIN
                else -> profile.framework
            }
            "plain" -> WebFramework.PLAIN
            "react" -> WebFramework.REACT
            "vue" -> WebFramework.VUE
            else -> null
        }

    /**
     * Path checks run before parsing, in this order: existence, then regular file, then .riv
     * extension. Each failure returns exit code 1 with a message naming the path, and onSuccess
     * runs only on a parsed file.
     */
    private fun parseFile(
        path: String,
        parser: RiveCliParser,
        onSuccess: (RiveFileInfo) -> CliResult,
    ): CliResult {
        val file = File(path)
        if (!file.exists()) return CliResult(1, stderr = "File not found: $path")
        if (!file.isFile) return CliResult(1, stderr = "Path is not a file: $path")
        if (!file.extension.equals("riv", ignoreCase = true)) {
            return CliResult(1, stderr = "Expected a .riv file: $path")
        }
        // A parse failure with no exception message falls back to the exception class name, so
        // stderr is never left without a cause.
        return when (val result = parser.parse(file.path)) {
            is RiveParseResult.Success -> onSuccess(result.file)
            is RiveParseResult.Failure -> CliResult(
                1,
                stderr = "Failed to parse .riv file: ${result.error.message ?: result.error::class.java.name}",
            )
        }
    }

    /**
     * Exit code 2 marks usage errors, which keeps them apart from the exit code 1 used for file
     * and parse failures.
     */
    private fun usageError(message: String): CliResult = CliResult(2, stderr = message)

    /**
     * Null content or error text becomes an empty string, so stdout and stderr are never null.
     */
    private fun RiveToolOutput.toCliResult(): CliResult =
        if (isSuccess) CliResult(0, stdout = content.orEmpty()) else CliResult(1, stderr = error.orEmpty())

    /**
     * trimIndent strips the common leading indentation of the raw string, so the usage lines keep
     * only their own relative indent.
     */
    private fun topLevelHelp(): String = """
        Joyous Inspector for Rive CLI

        Read-only command line tools for inspecting .riv files and preparing safe integration context.

        Usage:
          rivc --help
          rivc --error-format json <command>
          rivc inspect <file.riv> --json
          rivc deep-inspect <file.riv|file.rev> --json
          rivc deep-inspect --compare <source.riv> <source.rev> --json
          rivc metadata <file.riv> [--target arkts|web|android|flutter]
          rivc snippet <file.riv> [--artboard "<name>"] [--animation "<name>"] --target arkts
          rivc snippet <file.riv> --target web --framework auto|react|vue|plain
          rivc snippet <file.riv> --target android --framework auto|kotlin|java|compose
          rivc snippet <file.riv> --target flutter [--project .]
          rivc reference <file.riv> --target flutter --project . [--output-dir rive-flutter-reference/example]
          rivc project detect <project-dir> --json [--target web|android|flutter]
          rivc skeleton export <file.riv> [--artboard "<name>"] [--animation "<name>"] [--fps 30] [--output motion.json]
          rivc skeleton export-all <file.riv> --output-dir motions [--fps 30] [--manifest motion-manifest.json]
          rivc runtime parameters <file.riv> --json
          rivc runtime checklist <file.riv> --markdown
          rivc motion validate <file.joyous-motion.json>
          rivc skill [--output .joyous/rive/SKILL.md]
          rivc validate <project-dir> --riv <file.riv> [--target arkts|web|android|flutter]

        Commands:
          inspect    Print structured .riv information as JSON. Read-only.
          deep-inspect
                     Print low-level Rive/Rev evidence or compare a .riv/.rev pair.
          metadata   Print Joyous Inspector for Rive metadata JSON. Read-only.
          snippet    Print a conservative ArkTS RiveAnimationView snippet. Read-only.
          reference  Generate usage reference files for supported targets.
          skeleton   Export selected linear-animation bones as joyous-motion-v1 JSON.
          runtime    Report runtime-editable parameters and current live/unsupported classification.
          project    Detect Web, Android, or Flutter project framework and integration profile.
          motion     Validate or inspect Joyous Motion JSON files. Read-only.
          skill      Print or write a generic Rive Agent Skill markdown file.
          validate   Validate Harmony/ArkTS, Web, or Android Rive integration. Read-only.

        Safety:
          Rive inspect/metadata/snippet/runtime commands are read-only. The reference,
          skill, and skeleton commands write only to explicit or documented output paths.
          The CLI does not install dependencies,
          change PATH, upload .riv files, or launch device preview apps.

        Machine-readable errors:
          Add --error-format json to print errors as JSON on stderr.

        Output contract:
          Successful command output is written to stdout. Runtime warnings may appear on stderr.

        Help:
          rivc inspect --help
          rivc deep-inspect --help
          rivc metadata --help
          rivc snippet --help
          rivc reference --help
          rivc skeleton --help
          rivc runtime --help
          rivc project --help
          rivc motion --help
          rivc skill --help
          rivc validate --help
    """.trimIndent()

    /**
     * Any unrecognised command name falls back to the top-level help instead of failing.
     */
    private fun commandHelp(command: String): String = when (command) {
        "inspect" -> inspectHelp()
        "runtime" -> runtimeHelp()
        "project" -> projectHelp()
        "metadata" -> metadataHelp()
        "snippet" -> snippetHelp()
        "reference" -> referenceHelp()
        "skill" -> skillHelp()
        "validate" -> validateHelp()
        "deep-inspect" -> deepInspectHelp()
        "skeleton" -> skeletonHelp()
        "motion" -> motionHelp()
        else -> topLevelHelp()
    }

    private fun inspectHelp(): String = """
        rivc inspect

        Inspect a .riv file and print structured JSON.

        Usage:
          rivc inspect <file.riv> --json
          rivc --error-format json inspect <file.riv> --json

        Example:
          rivc inspect entry/src/main/resources/rawfile/example.riv --json

        Output:
          JSON describing artboards, animations, state machines, inputs, events,
          view models, assets, and resource references.
          Schema: rive-studio.inspect.v0. JSON is written to stdout.

        Safety:
          Read-only. Does not write files, install dependencies, or launch devices.
    """.trimIndent()

    private fun deepInspectHelp(): String = """
        rivc deep-inspect

        Print low-level Rive/Rev inspection evidence or compare a generated .riv
        with its source .rev. This is intended for parser diagnostics and format
        research, not user-facing code generation.

        Usage:
          rivc deep-inspect <file.riv|file.rev> --json
          rivc deep-inspect --compare <source.riv> <source.rev> --json
          rivc --error-format json deep-inspect <file.rev> --json

        Output:
          Single-file mode prints schema joyous.deep-inspect.evidence.v0.
          Compare mode prints schema joyous.deep-inspect.compare.v0 with aligned
          metrics, normalization hints, evidence metrics, diagnostics, and raw
          native evidence JSON for both inputs.

        Safety:
          Read-only. Does not write files, install dependencies, launch devices,
          upload files, or mutate .riv/.rev inputs.
    """.trimIndent()
}
