package com.welraria.rivestudio.cli

import com.welraria.rivestudio.bridge.RiveBridge
import com.welraria.rivestudio.bridge.parser.RiveParser
import com.welraria.rivestudio.core.project.FlutterProjectDetector
import com.welraria.rivestudio.core.project.WebProjectDetector
import com.welraria.rivestudio.core.tool.RiveToolService
import java.io.File

object RiveStudioCli {
    private val defaultParser = RiveCliParser { filePath ->
        RiveParser.parse(filePath)
    }

    // Returns fileName if unused, otherwise inserts "-2", "-3", ... before the extension
    // until a free name is found; the chosen name is recorded in usedNames.
    internal fun uniqueMotionOutputFileName(fileName: String, usedNames: MutableSet<String>): String {
        if (usedNames.add(fileName)) {
            return fileName
        }
        // Names ending in this two-part suffix keep it whole, so "a.joyous-motion.json" becomes
        // "a-2.joyous-motion.json" rather than "a.joyous-motion-2.json".
        val knownSuffix = ".joyous-motion.json"
        val dot = fileName.lastIndexOf('.')
        val base = when {
            fileName.endsWith(knownSuffix) -> fileName.removeSuffix(knownSuffix)
            // The dot must come after the first character, so a name such as ".env" is treated as
            // having no extension and becomes ".env-2".
            dot > 0 -> fileName.substring(0, dot)
            else -> fileName
        }
        val extension = when {
            fileName.endsWith(knownSuffix) -> knownSuffix
            dot > 0 -> fileName.substring(dot)
            else -> ""
        }
        // Numbering starts at 2 because the unnumbered name counts as the first. Each candidate is
        // added to usedNames only when it is free, so later calls skip it.
        var index = 2
        while (true) {
            val candidate = "$base-$index$extension"
            if (usedNames.add(candidate)) {
                return candidate
            }
            index++
        }
    }

    fun run(args: List<String>, parser: RiveCliParser = defaultParser): CliResult {
        val globalOptions = GlobalOptions.parse(args)
        // Global options are removed before dispatch, so the commands never see them.
        val result = runCommand(globalOptions.args, parser)
        // The JSON error wrapper applies only to failing results; successful stdout and stderr are
        // returned unchanged.
        return if (globalOptions.errorFormatJson && result.exitCode != 0) {
            result.copy(stderr = CliErrorJson.render(result.exitCode, result.stderr))
        } else {
            result
        }
    }

    private fun runCommand(args: List<String>, parser: RiveCliParser): CliResult {
        val command = args.firstOrNull()
        // Running with no arguments prints the top-level help and exits with 0.
        if (command == null || command in setOf("-h", "--help", "help")) {
            return CliResult(0, stdout = topLevelHelp())
        }

        // For these commands, a help flag anywhere after the command wins over every other check,
        // including missing arguments. Unknown commands still fail with exit code 2.
        if (command in setOf("inspect", "deep-inspect", "metadata", "snippet", "reference", "skill", "validate", "skeleton", "motion", "runtime", "project") &&
            args.drop(1).any { it == "-h" || it == "--help" }
        ) {
            return CliResult(0, stdout = commandHelp(command))
        }

        return when (command) {
            "inspect" -> inspect(args.drop(1), parser)
            "deep-inspect" -> deepInspect(args.drop(1))
            "metadata" -> metadata(args.drop(1), parser)
            "snippet" -> snippet(args.drop(1), parser)
            "reference" -> reference(args.drop(1), parser)
            "skill" -> skill(args.drop(1))
            "validate" -> validate(args.drop(1), parser)
            "skeleton" -> skeleton(args.drop(1), parser)
            "motion" -> motion(args.drop(1))
            "runtime" -> runtime(args.drop(1), parser)
            "project" -> project(args.drop(1))
            else -> CliResult(2, stderr = "Unknown command: $command\n\n${topLevelHelp()}")
        }
    }

    private fun inspect(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${inspectHelp()}")

        if (!options.has("--json")) {
            return usageError("inspect requires --json in the MVP.\n\n${inspectHelp()}")
        }

        return parseFile(filePath, parser) { fileInfo ->
            CliResult(0, stdout = RiveToolService.inspectJson(fileInfo))
        }
    }

    private fun deepInspect(args: List<String>): CliResult {
        val options = CliOptions.parse(args)
        if (options.has("--compare")) {
            val compareValue = options.value("--compare")
            // With a value, --compare supplies the .riv path and the first positional is the .rev
            // path. Without a value, the two positionals are taken in order (.riv, then .rev).
            val rivPath = compareValue ?: options.positionals.getOrNull(0)
                ?: return usageError("Missing source .riv path.\n\n${deepInspectHelp()}")
            val revPath = (if (compareValue != null) options.positionals.getOrNull(0) else options.positionals.getOrNull(1))
                ?: return usageError("Missing source .rev path.\n\n${deepInspectHelp()}")
            // Missing paths are reported before a missing --json flag.
            if (!options.has("--json")) {
                return usageError("deep-inspect --compare requires --json.\n\n${deepInspectHelp()}")
            }
            return deepInspectCompare(rivPath, revPath)
        }

        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv/.rev file path.\n\n${deepInspectHelp()}")

        if (!options.has("--json")) {
            return usageError("deep-inspect requires --json.\n\n${deepInspectHelp()}")
        }

        val file = File(filePath)
        // isFile is false for directories as well as missing paths, so both get this message.
        if (!file.isFile) {
            return CliResult(1, stderr = "File not found: $filePath")
        }

        return try {
            RiveBridge.ensureLoaded()
            CliResult(0, stdout = RiveBridge.getDeepInspectJson(file.absolutePath))
        } catch (error: Throwable) {
            CliResult(1, stderr = "Deep Inspect failed: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    private fun deepInspectCompare(rivPath: String, revPath: String): CliResult {
        val rivFile = File(rivPath)
        val revFile = File(revPath)
        // Both files are checked before the bridge is loaded. If either file fails to inspect, the
        // whole comparison fails with no partial output.
        if (!rivFile.isFile) {
            return CliResult(1, stderr = "Rive file not found: $rivPath")
        }
        if (!revFile.isFile) {
            return CliResult(1, stderr = "Rev file not found: $revPath")
        }

        return try {
            RiveBridge.ensureLoaded()
            val rivJson = RiveBridge.getDeepInspectJson(rivFile.absolutePath)
            val revJson = RiveBridge.getDeepInspectJson(revFile.absolutePath)
            val rivEvidence = deepInspectEvidenceFromJson(rivFile, rivJson)
            val revEvidence = deepInspectEvidenceFromJson(revFile, revJson)
            CliResult(
                0,
                stdout = deepInspectCompareJson(
                    rivFile = rivFile,
                    revFile = revFile,
                    riv = rivEvidence,
                    rev = revEvidence,
                    rivJson = rivJson,
                    revJson = revJson
                )
            )
        } catch (error: Throwable) {
            CliResult(1, stderr = "Deep Inspect compare failed: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    private fun metadata(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${metadataHelp()}")
        // Targets are matched case-insensitively. Any target other than web, android or flutter,
        // including an unrecognized one, falls through to the generic metadata below rather than
        // failing.
        val target = options.value("--target") ?: "arkts"

        if (target.equals("web", ignoreCase = true)) {
            // Without --project, detection runs against the current working directory.
            val projectDir = File(options.value("--project") ?: ".")
            val profile = WebProjectDetector.detect(projectDir.toPath())
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.webMetadataJson(fileInfo, profile).toCliResult()
            }
        }

        if (target.equals("android", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            val profile = AndroidCliProjectDetector.detect(projectDir)
            return parseFile(filePath, parser) { fileInfo ->
                CliResult(0, stdout = androidMetadataJson(fileInfo, profile))
            }
        }

        if (target.equals("flutter", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.flutterMetadataJson(fileInfo, profile).toCliResult()
            }
        }

        return parseFile(filePath, parser) { fileInfo ->
            RiveToolService.metadataJson(fileInfo).toCliResult()
        }
    }

    private fun snippet(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${snippetHelp()}")
        val target = options.value("--target") ?: "arkts"
        val artboardName = options.value("--artboard")
        val animationName = options.value("--animation")

        if (target.equals("web", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            val profile = WebProjectDetector.detect(projectDir.toPath())
            // The framework is resolved before the .riv is parsed, so a bad --framework value
            // fails without reading the file.
            val framework = resolveWebFramework(options.value("--framework"), profile)
                ?: return usageError(
                    "Unsupported web framework: ${options.value("--framework")}. Use auto, react, vue, or plain."
                )
            // The default URL is the .riv file name relative to the page, e.g. "/x/anim.riv" gives
            // "./anim.riv".
            val rivUrl = options.value("--riv-url") ?: "./${File(filePath).name}"
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.webSnippet(
                    riveFile = fileInfo,
                    profile = profile,
                    framework = framework,
                    riveUrl = rivUrl
                ).toCliResult()
            }
        }

        if (target.equals("android", ignoreCase = true)) {
            val framework = resolveAndroidFramework(options.value("--framework"))
                ?: return usageError(
                    "Unsupported Android framework: ${options.value("--framework")}. Use auto, kotlin, java, or compose."
                )
            // The default path places the file name under the module's assets folder, e.g.
            // "src/main/assets/anim.riv".
            val rivPath = options.value("--riv-path") ?: "src/main/assets/${File(filePath).name}"
            return parseFile(filePath, parser) { fileInfo ->
                androidSnippet(
                    fileInfo,
                    framework,
                    rivPath,
                    artboardName,
                    animationName
                ).toCliResult()
            }
        }

        if (target.equals("flutter", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.flutterSnippet(fileInfo, profile).toCliResult()
            }
        }

        // Unlike metadata, snippet rejects unknown targets; only arkts remains at this point.
        if (!target.equals("arkts", ignoreCase = true)) {
            return usageError("Unsupported snippet target: $target. Use arkts, web, android, or flutter.")
        }

        return parseFile(filePath, parser) { fileInfo ->
            RiveToolService.arkTsSnippet(
                fileInfo,
                artboardName,
                animationName
            ).toCliResult()
        }
    }

    private fun project(args: List<String>): CliResult {
        val subcommand = args.firstOrNull()
        // A missing subcommand prints the project help with exit code 0.
        if (subcommand == null || subcommand in setOf("-h", "--help", "help")) {
            return CliResult(0, stdout = projectHelp())
        }

        if (subcommand != "detect") {
            return usageError("Unknown project subcommand: $subcommand\n\n${projectHelp()}")
        }

        // Options are parsed only after the subcommand, so "detect" is never taken as the
        // directory path.
        val options = CliOptions.parse(args.drop(1))
        val projectPath = options.positionals.firstOrNull()
            ?: return usageError("Missing project directory path.\n\n${projectHelp()}")

        // The --json check comes before any filesystem check.
        if (!options.has("--json")) {
            return usageError("project detect requires --json.\n\n${projectHelp()}")
        }
        // Unlike metadata and snippet, the default target here is web.
        val target = options.value("--target") ?: "web"

        val projectDir = File(projectPath)
        // Existence is checked separately from isDirectory so that a missing path and a regular
        // file get different messages.
        if (!projectDir.exists()) {
            return CliResult(1, stderr = "Project directory not found: $projectPath")
        }
        if (!projectDir.isDirectory) {
            return CliResult(1, stderr = "Project path is not a directory: $projectPath")
        }

        if (target.equals("android", ignoreCase = true)) {
            val profile = AndroidCliProjectDetector.detect(projectDir)
            return CliResult(0, stdout = androidProjectJson(profile))
        }

        if (target.equals("flutter", ignoreCase = true)) {
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            return RiveToolService.flutterProjectJson(profile).toCliResult()
        }

        if (!target.equals("web", ignoreCase = true)) {
            return usageError("Unsupported project detect target: $target. Use web, android, or flutter.")
        }

        val profile = WebProjectDetector.detect(projectDir.toPath())
        return RiveToolService.webProjectJson(profile).toCliResult()
    }

}
