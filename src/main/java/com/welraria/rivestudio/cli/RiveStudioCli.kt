/*
 * Implements the rivc command line. run splits off the global options, dispatches on the first
 * word to one handler per command, and rewrites stderr as JSON when that format was asked for and
 * the exit code is non-zero. Each handler returns a CliResult instead of printing: exit 0 for
 * success, 1 for missing files and for parse, native or write failures, and 2 for usage errors.
 * Metadata commands read the .riv through parseFile and the injectable RiveCliParser. Deep
 * inspection and the runtime preflight, render and pointer commands call RiveBridge directly. JSON
 * reports are assembled by hand with string builders and the json escaper.
 */
package com.welraria.rivestudio.cli

import com.welraria.rivestudio.bridge.RiveBridge
import com.welraria.rivestudio.bridge.RiveSkeletonMotionExporter
import com.welraria.rivestudio.bridge.SkeletonMotionExportResult
import com.welraria.rivestudio.bridge.parser.RiveParser
import com.welraria.rivestudio.core.codegen.FlutterUsageReferenceGenerator
import com.welraria.rivestudio.core.model.DeepInspectEvidence
import com.welraria.rivestudio.core.model.DeepInspectEvidenceParser
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.model.weightChainEvidence
import com.welraria.rivestudio.core.motion.JoyousMotionValidator
import com.welraria.rivestudio.core.parser.RiveParseResult
import com.welraria.rivestudio.core.project.FlutterProjectDetector
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectDetector
import com.welraria.rivestudio.core.project.WebProjectProfile
import com.welraria.rivestudio.core.tool.RiveToolOutput
import com.welraria.rivestudio.core.tool.RiveToolService
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO

/**
 * Process entry point, and the only code here that prints or sets an exit status. Output that is
 * empty or whitespace only is skipped, and println supplies the final newline that the trimmed
 * outputs lack. exitProcess is called only for a non-zero code, so a successful run returns
 * normally.
 */
fun legacyMain(args: Array<String>) {
    val result = RiveStudioCli.run(args.toList())
    if (result.stdout.isNotBlank()) println(result.stdout)
    if (result.stderr.isNotBlank()) System.err.println(result.stderr)
    if (result.exitCode != 0) kotlin.system.exitProcess(result.exitCode)
}

/**
 * Holds no state that changes after initialisation, so run can be called many times in one JVM,
 * each time with a different parser if needed.
 */
object RiveStudioCli {
    /**
     * Forwards straight to RiveParser.parse. A caller of run can pass another RiveCliParser, and
     * every command that goes through parseFile then uses it; deep-inspect and the native runtime
     * commands never touch it.
     */
    private val defaultParser = RiveCliParser { filePath ->
        RiveParser.parse(filePath)
    }

    // Returns fileName if unused, otherwise inserts "-2", "-3", ... before the extension
    // until a free name is found; the chosen name is recorded in usedNames.
    internal fun uniqueMotionOutputFileName(fileName: String, usedNames: MutableSet<String>): String {
        // Set.add returns false for a name already present, so this one call both tests and
        // reserves the name. The first request for any name always gets it back unchanged.
        if (usedNames.add(fileName)) {
            return fileName
        }
        // The double suffix is tested before the last dot so the counter lands in front of the
        // whole suffix. 'Main__Idle.joyous-motion.json' becomes 'Main__Idle-2.joyous-motion.json',
        // not 'Main__Idle.joyous-motion-2.json'.
        val knownSuffix = ".joyous-motion.json"
        val dot = fileName.lastIndexOf('.')
        val base = when {
            fileName.endsWith(knownSuffix) -> fileName.removeSuffix(knownSuffix)
            // dot > 0 rather than >= 0 keeps a leading dot as part of the base. So '.hidden' has
            // no extension and its next candidate is '.hidden-2', while 'notes.txt' becomes
            // 'notes-2.txt'.
            dot > 0 -> fileName.substring(0, dot)
            else -> fileName
        }
        val extension = when {
            fileName.endsWith(knownSuffix) -> knownSuffix
            dot > 0 -> fileName.substring(dot)
            else -> ""
        }
        // Numbering starts at 2 because the unnumbered name counts as the first. Every returned
        // candidate is reserved, so asking again for the same name gives -3, then -4, and so on.
        var index = 2
        while (true) {
            val candidate = "$base-$index$extension"
            if (usedNames.add(candidate)) {
                return candidate
            }
            index++
        }
    }

    /**
     * GlobalOptions.parse yields the error-format flag plus the arguments left for the command.
     * Only failing results, whether usage errors with exit 2 or runtime failures with exit 1, get
     * their stderr rendered through CliErrorJson.
     */
    fun run(args: List<String>, parser: RiveCliParser = defaultParser): CliResult {
        val globalOptions = GlobalOptions.parse(args)
        val result = runCommand(globalOptions.args, parser)
        // Both conditions are needed. With --error-format json and exit 0, any text on stderr
        // stays plain; a failure with exit 2 is wrapped exactly like one with exit 1.
        return if (globalOptions.errorFormatJson && result.exitCode != 0) {
            result.copy(stderr = CliErrorJson.render(result.exitCode, result.stderr))
        } else {
            result
        }
    }

    private fun runCommand(args: List<String>, parser: RiveCliParser): CliResult {
        // The first remaining argument names the command, and each handler gets only the words
        // after it, through args.drop(1).
        val command = args.firstOrNull()
        // No arguments at all prints the top-level help with exit 0, as do the three help
        // spellings, so a bare rivc is not treated as an error.
        if (command == null || command in setOf("-h", "--help", "help")) {
            return CliResult(0, stdout = topLevelHelp())
        }

        // Per-command help takes priority over running the command. A -h or --help anywhere after
        // a listed command prints that command's help with exit 0, without opening any file. This
        // holds even after a path, as in 'inspect a.riv --json --help'. The set holds the same
        // eleven names dispatched below.
        if (command in setOf("inspect", "deep-inspect", "metadata", "snippet", "reference", "skill", "validate", "skeleton", "motion", "runtime", "project") &&
            args.drop(1).any { it == "-h" || it == "--help" }
        ) {
            return CliResult(0, stdout = commandHelp(command))
        }

        // deep-inspect, skill, motion and project are not given the parser because none of them
        // reads metadata through parseFile. An unrecognised command is a usage error with exit 2,
        // and the full top-level help is appended to the message.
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

    /**
     * Needs both a path and --json. The path is checked first, so 'inspect --json' reports the
     * missing path rather than anything about the flag.
     */
    private fun inspect(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${inspectHelp()}")

        // Without --json nothing is parsed; the result is exit 2 even when the file exists and is
        // valid.
        if (!options.has("--json")) {
            return usageError("inspect requires --json in the MVP.\n\n${inspectHelp()}")
        }

        // parseFile returns exit 1 for missing, non-regular or unparsable files, so inspectJson
        // only ever sees parsed metadata.
        return parseFile(filePath, parser) { fileInfo ->
            CliResult(0, stdout = RiveToolService.inspectJson(fileInfo))
        }
    }

    /**
     * Works in two modes. Compare mode needs a .riv path and a .rev path and hands them to
     * deepInspectCompare. Single mode sends one file to the native deep-inspect call and prints
     * that JSON unchanged. Neither mode uses parseFile or the injected parser, so no .riv
     * extension check applies here.
     */
    private fun deepInspect(args: List<String>): CliResult {
        val options = CliOptions.parse(args)
        if (options.has("--compare")) {
            // Two shapes are accepted. If value("--compare") returns a path such as 'a.riv', that
            // is the .riv and positionals[0] is the .rev. If it returns null, positionals[0] is
            // the .riv and positionals[1] the .rev.
            val compareValue = options.value("--compare")
            val rivPath = compareValue ?: options.positionals.getOrNull(0)
                ?: return usageError("Missing source .riv path.\n\n${deepInspectHelp()}")
            val revPath = (if (compareValue != null) options.positionals.getOrNull(0) else options.positionals.getOrNull(1))
                ?: return usageError("Missing source .rev path.\n\n${deepInspectHelp()}")
            // --json is checked only after both paths have resolved, so a missing path is reported
            // before a missing flag.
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

        // Only regular-file existence is checked and any extension is allowed, since single mode
        // accepts both .riv and .rev inputs.
        val file = File(filePath)
        if (!file.isFile) {
            return CliResult(1, stderr = "File not found: $filePath")
        }

        // ensureLoaded sits inside the try, so a failure to load the native library becomes exit 1
        // with its message. Throwable is caught so Errors from the native layer, such as link
        // errors, are reported the same way as exceptions.
        return try {
            RiveBridge.ensureLoaded()
            // The native report is printed as is; single mode does no normalisation or comparison.
            CliResult(0, stdout = RiveBridge.getDeepInspectJson(file.absolutePath))
        } catch (error: Throwable) {
            CliResult(1, stderr = "Deep Inspect failed: ${error.message ?: error.javaClass.simpleName}")
        }
    }

    /**
     * Both files must exist as regular files. The .riv is checked first, so when both are missing
     * only the .riv error is shown. Each file is then inspected natively and parsed into
     * DeepInspectEvidence. Both the parsed evidence and the raw JSON go to deepInspectCompareJson.
     */
    private fun deepInspectCompare(rivPath: String, revPath: String): CliResult {
        val rivFile = File(rivPath)
        val revFile = File(revPath)
        if (!rivFile.isFile) {
            return CliResult(1, stderr = "Rive file not found: $rivPath")
        }
        if (!revFile.isFile) {
            return CliResult(1, stderr = "Rev file not found: $revPath")
        }

        return try {
            // The native library is loaded once for both reports. If either native call or either
            // evidence parse throws, nothing is printed on stdout and the whole compare exits 1.
            RiveBridge.ensureLoaded()
            // The raw strings are kept as well as the parsed evidence, because the compare report
            // embeds both verbatim and reads the runtime version from the .riv text.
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

    /**
     * Chooses a generator by --target, compared ignoring case, with arkts as the default. The web,
     * android and flutter branches detect a profile from --project, which defaults to the working
     * directory. Detection happens before parseFile, so it runs even when the .riv turns out to be
     * missing. The directory's existence is not checked first, unlike in reference, validate and
     * project detect.
     */
    private fun metadata(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${metadataHelp()}")
        // Matching uses equals with ignoreCase, so values such as WEB or Flutter select their
        // branches too.
        val target = options.value("--target") ?: "arkts"

        if (target.equals("web", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            val profile = WebProjectDetector.detect(projectDir.toPath())
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.webMetadataJson(fileInfo, profile).toCliResult()
            }
        }

        if (target.equals("android", ignoreCase = true)) {
            val projectDir = File(options.value("--project") ?: ".")
            // Android metadata is built locally by androidMetadataJson, which returns a plain
            // string. So this branch wraps it with exit 0 directly instead of going through
            // toCliResult.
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

        // Unlike snippet, validate and project detect, which reject an unknown target with exit 2,
        // metadata never reports a bad target.
        return parseFile(filePath, parser) { fileInfo ->
            RiveToolService.metadataJson(fileInfo).toCliResult()
        }
    }

    /**
     * Only the arkts and android branches use --artboard and --animation; web and flutter ignore
     * them. Framework options are resolved before the .riv is parsed, so a bad --framework fails
     * without reading the file. A target outside arkts, web, android and flutter is a usage error.
     */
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
            // An absent --framework counts as auto, and auto always resolves. So the elvis branch
            // is reached only for an explicit unrecognised value, which the message then echoes.
            val framework = resolveWebFramework(options.value("--framework"), profile)
                ?: return usageError(
                    "Unsupported web framework: ${options.value("--framework")}. Use auto, react, vue, or plain."
                )
            // By default the URL is the bare file name relative to the page:
            // 'public/assets/hero.riv' gives './hero.riv'. An explicit --riv-url is used verbatim.
            val rivUrl = options.value("--riv-url") ?: "./${File(filePath).name}"
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.webSnippet(
                    fileInfo = fileInfo,
                    profile = profile,
                    framework = framework,
                    rivUrl = rivUrl
                ).toCliResult()
            }
        }

        if (target.equals("android", ignoreCase = true)) {
            // As with web, an absent flag and auto both resolve (to Kotlin), so only an explicit
            // unknown value reaches the error.
            val framework = resolveAndroidFramework(options.value("--framework"))
                ?: return usageError(
                    "Unsupported Android framework: ${options.value("--framework")}. Use auto, kotlin, java, or compose."
                )
            // The default path always points into the standard assets folder: 'tmp/hero.riv' gives
            // 'src/main/assets/hero.riv', wherever the input actually lives.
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
            // Flutter detection reads --project just like web, and the snippet is produced from
            // the detected profile together with the parsed metadata.
            val projectDir = File(options.value("--project") ?: ".")
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            return parseFile(filePath, parser) { fileInfo ->
                RiveToolService.flutterSnippet(fileInfo, profile).toCliResult()
            }
        }

        // Every other supported target has already returned, so any value still here that is not
        // arkts is a usage error with exit 2.
        if (!target.equals("arkts", ignoreCase = true)) {
            return usageError("Unsupported snippet target: $target. Use arkts, web, android, or flutter.")
        }

        // ArkTS hands the raw artboard and animation names to RiveToolService. The lookup rules
        // live there, whereas the Android branch resolves names in androidSnippet in this file.
        return parseFile(filePath, parser) { fileInfo ->
            RiveToolService.arkTsSnippet(
                fileInfo,
                artboardName,
                animationName
            ).toCliResult()
        }
    }

    /**
     * Only the detect subcommand exists. Checks run in this order: subcommand, project path,
     * --json, the directory itself, then the target. An unsupported --target is therefore reported
     * only once the directory is known to exist. The default target is web.
     */
    private fun project(args: List<String>): CliResult {
        val subcommand = args.firstOrNull()
        // As at the top level, a missing subcommand or a help word prints help with exit 0.
        if (subcommand == null || subcommand in setOf("-h", "--help", "help")) {
            return CliResult(0, stdout = projectHelp())
        }

        if (subcommand != "detect") {
            return usageError("Unknown project subcommand: $subcommand\n\n${projectHelp()}")
        }

        val options = CliOptions.parse(args.drop(1))
        // Positionals are read after the subcommand is dropped, so in 'project detect app --json'
        // the directory is app.
        val projectPath = options.positionals.firstOrNull()
            ?: return usageError("Missing project directory path.\n\n${projectHelp()}")

        if (!options.has("--json")) {
            return usageError("project detect requires --json.\n\n${projectHelp()}")
        }
        val target = options.value("--target") ?: "web"

        val projectDir = File(projectPath)
        // exists and isDirectory are checked separately so that a path naming a plain file gets
        // its own message. Both exit 1, not 2, because the arguments themselves were well formed.
        if (!projectDir.exists()) {
            return CliResult(1, stderr = "Project directory not found: $projectPath")
        }
        if (!projectDir.isDirectory) {
            return CliResult(1, stderr = "Project path is not a directory: $projectPath")
        }

        // Android JSON comes from androidProjectJson and always exits 0. Web and flutter go
        // through RiveToolService and toCliResult, which can produce exit 1.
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

    /**
     * Generates a Flutter reference folder. The steps run in order: check the target and the
     * project directory, parse the .riv, detect the Flutter profile, write each generated file
     * plus a copy of the source .riv, then list what was written. flutter is both the default and
     * the only accepted target.
     */
    private fun reference(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${referenceHelp()}")
        val target = options.value("--target") ?: "flutter"
        if (!target.equals("flutter", ignoreCase = true)) {
            return usageError("Unsupported reference target: $target. Use flutter.")
        }

        val projectDir = File(options.value("--project") ?: ".")
        // The directory checks run before the .riv is parsed, so a missing directory is reported
        // even when the file itself is fine.
        if (!projectDir.exists()) {
            return CliResult(
                exitCode = 1,
                stderr = "Project directory not found: ${projectDir.path}",
            )
        }
        if (!projectDir.isDirectory) {
            return CliResult(
                exitCode = 1,
                stderr = "Project path is not a directory: ${projectDir.path}",
            )
        }

        val source = File(filePath)
        // The default output sits inside the project and is named after the .riv without its
        // extension. Project '.' with 'assets/hero.riv' gives './rive-flutter-reference/hero'. An
        // explicit --output-dir resolves against the working directory, not the project.
        val defaultOutput = File(projectDir, "rive-flutter-reference/${source.nameWithoutExtension}")
        val outputDir = File(options.value("--output-dir") ?: defaultOutput.path)
        return parseFile(filePath, parser) { fileInfo ->
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            // generate returns the file contents in memory; nothing reaches disk until the try
            // below.
            val generatedFiles = FlutterUsageReferenceGenerator.generate(fileInfo, profile)
            val assetTarget = File(outputDir, "assets/${source.name}")

            // An IO error during the writes below gives exit 1, but any files already written stay
            // in place.
            try {
                outputDir.mkdirs()
                // Each name is resolved against the output directory and its parent is created, so
                // names that contain folders land in nested directories. This local target shadows
                // the --target string inside the loop.
                generatedFiles.forEach { generatedFile ->
                    val target = File(outputDir, generatedFile.fileName)
                    target.parentFile?.mkdirs()
                    target.writeText(generatedFile.content)
                }
                assetTarget.parentFile?.mkdirs()
                // Without overwrite = true, copyTo fails when the asset already exists, so this
                // lets a rerun replace the copy; writeText likewise replaces the generated files.
                source.copyTo(assetTarget, overwrite = true)

                val output = buildString {
                    appendLine("Flutter usage reference generated.")
                    appendLine("Output: ${outputDir.toPath().toAbsolutePath().normalize()}")
                    appendLine("Project kind: ${profile.projectKind.id}")
                    appendLine("Asset path: assets/${source.name}")
                    appendLine("Files:")
                    (generatedFiles.map { it.fileName } + "assets/${source.name}").forEach {
                        appendLine("- $it")
                    }
                }.trimEnd()
                CliResult(exitCode = 0, stdout = output)
            } catch (e: Exception) {
                CliResult(
                    exitCode = 1,
                    stderr = "Failed to generate Flutter usage reference: ${e.message ?: e.javaClass.name}",
                )
            }
        }
    }

    /**
     * Routes to export or export-all. A bare skeleton prints help with exit 0, while an unknown
     * subcommand is a usage error.
     */
    private fun skeleton(args: List<String>, parser: RiveCliParser): CliResult {
        val subcommand = args.firstOrNull()
            ?: return CliResult(exitCode = 0, stdout = skeletonHelp())
        if (subcommand in setOf("-h", "--help", "help")) return CliResult(exitCode = 0, stdout = skeletonHelp())
        return when (subcommand) {
            "export" -> skeletonExport(args.drop(1), parser)
            "export-all" -> skeletonExportAll(args.drop(1), parser)
            else -> usageError("Unknown skeleton subcommand: $subcommand\n\n${skeletonHelp()}")
        }
    }

    /**
     * Exports one animation. --fps and --speed values that fail to parse fall back silently to 30
     * and 1, so '--fps abc' behaves like no flag. Artboard and animation names are passed through
     * as given, including null. An exporter Failure becomes exit 1 carrying its message.
     */
    private fun skeletonExport(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${skeletonHelp()}")
        val fps = options.value("--fps")?.toFloatOrNull() ?: 30f
        val speed = options.value("--speed")?.toFloatOrNull() ?: 1f
        val artboardName = options.value("--artboard")
        val animationName = options.value("--animation")
        val outputPath = options.value("--output")
        // Sets the version recorded in the output. A rive.studio.version system property wins,
        // then the jar manifest's Implementation-Version, then the built-in literal.
        val toolVersion = System.getProperty("rive.studio.version")
            ?: RiveStudioCli::class.java.`package`.implementationVersion
            ?: "0.0.9.2"

        // The confirmation message names result.artboardName and result.animationName, which come
        // from the exporter rather than from the options, so they are filled in even when no names
        // were given.
        return parseFile(filePath, parser) { fileInfo ->
            when (val result = RiveSkeletonMotionExporter.export(
                fileInfo = fileInfo,
                artboardName = artboardName,
                animationName = animationName,
                sampleFps = fps,
                playbackSpeed = speed,
                toolVersion = toolVersion,
            )) {
                is SkeletonMotionExportResult.Success -> {
                    // A blank --output counts as absent, and the motion JSON itself goes to
                    // stdout. Otherwise stdout carries only a confirmation with the absolute path.
                    if (outputPath.isNullOrBlank()) {
                        CliResult(exitCode = 0, stdout = result.json)
                    } else {
                        try {
                            val target = Path.of(outputPath)
                            // Missing parent directories are created first. A bare file name has
                            // no parent and is written in the working directory. writeString with
                            // default options replaces an existing file.
                            target.parent?.let(Files::createDirectories)
                            Files.writeString(target, "${result.json}\n")
                            CliResult(
                                exitCode = 0,
                                stdout = "Skeleton motion exported to ${target.toAbsolutePath().normalize()} " +
                                    "(${result.artboardName} / ${result.animationName})",
                            )
                        } catch (e: Exception) {
                            CliResult(
                                exitCode = 1,
                                stderr = "Failed to write skeleton motion file: ${e.message ?: e.javaClass.name}",
                            )
                        }
                    }
                }
                is SkeletonMotionExportResult.Failure -> CliResult(
                    exitCode = 1,
                    stderr = result.message,
                )
            }
        }
    }

    /**
     * Exports every linear animation on every artboard. Each pair is exported and checked by
     * JoyousMotionValidator. The JSON is written only when the check passes with at least one
     * bone, and an entry is recorded either way; the manifest is written after the loop.
     * Per-animation failures never stop the batch, and the command still exits 0. Only a thrown
     * exception, such as a write error, ends it with exit 1.
     */
    private fun skeletonExportAll(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${skeletonHelp()}")
        // --output-dir is required here, whereas single export can print to stdout, because a
        // batch writes many files.
        val outputDir = options.value("--output-dir")
            ?: return usageError("Missing --output-dir <dir> for export-all.\n\n${skeletonHelp()}")
        val fps = options.value("--fps")?.toFloatOrNull() ?: 30f
        val speed = options.value("--speed")?.toFloatOrNull() ?: 1f
        // The manifest name is resolved against the output directory, so by default the manifest
        // is <output-dir>/motion-manifest.json.
        val manifestName = options.value("--manifest") ?: "motion-manifest.json"
        val toolVersion = System.getProperty("rive.studio.version")
            ?: RiveStudioCli::class.java.`package`.implementationVersion
            ?: "0.0.9.2"

        return parseFile(filePath, parser) { fileInfo ->
            val animations = fileInfo.artboards.flatMap { artboard ->
                artboard.animations.map { animation -> artboard to animation }
            }
            // Returns before any directory is created, so a file with no linear animations leaves
            // no folder and no manifest behind, and exits 1.
            if (animations.isEmpty()) {
                return@parseFile CliResult(
                    exitCode = 1,
                    stderr = "No linear animations found in .riv file.",
                )
            }

            try {
                // createDirectories does not fail when the folder already exists, so a rerun into
                // the same folder overwrites files that have the same names.
                val root = Path.of(outputDir)
                Files.createDirectories(root)
                val manifestPath = root.resolve(manifestName)
                // Shared across the whole batch, so names that sanitise to the same string get -2,
                // -3 and so on instead of overwriting each other.
                val usedNames = mutableSetOf<String>()
                val entries = animations.map { (artboard, animation) ->
                    val fileName = uniqueMotionOutputFileName(buildString {
                        append(safeFileName(artboard.name))
                        append("__")
                        append(safeFileName(animation.name))
                        append(".joyous-motion.json")
                    }, usedNames)
                    val target = root.resolve(fileName)
                    // Every call asks for the exact names of the current pair, with the same fps,
                    // speed and version for the whole batch. A Failure entry therefore reports the
                    // pair's names and the exporter's message.
                    when (val result = RiveSkeletonMotionExporter.export(
                        fileInfo = fileInfo,
                        artboardName = artboard.name,
                        animationName = animation.name,
                        sampleFps = fps,
                        playbackSpeed = speed,
                        toolVersion = toolVersion,
                    )) {
                        is SkeletonMotionExportResult.Success -> {
                            // Validation runs on the exporter's own JSON string, so the counts in
                            // the manifest describe exactly the text that gets written.
                            val report = JoyousMotionValidator.validate(result.json)
                            // An export can succeed yet hold no usable skeleton. A report that
                            // does not pass, or a bone count that is null or zero, marks the
                            // animation skipped and nothing is written. The report's counts are
                            // still kept, and null counts stay null.
                            if (report.status.jsonValue != "pass" || (report.boneCount ?: 0) <= 0) {
                                // return@map ends only this pair's lambda with the skipped entry;
                                // the batch moves on to the next pair.
                                return@map MotionManifestEntry(
                                    artboardName = result.artboardName,
                                    animationName = result.animationName,
                                    status = "skipped",
                                    jsonPath = null,
                                    boneCount = report.boneCount,
                                    frameCount = report.frameCount,
                                    reason = "No valid skeleton motion was found for this animation.",
                                )
                            }
                            // Written with a trailing newline, as in single export. The manifest's
                            // outputFile is the path relative to root, which here is just the file
                            // name.
                            Files.writeString(target, "${result.json}\n")
                            MotionManifestEntry(
                                artboardName = result.artboardName,
                                animationName = result.animationName,
                                status = "exported",
                                jsonPath = root.relativize(target).toString(),
                                boneCount = report.boneCount,
                                frameCount = report.frameCount,
                                reason = "Exported.",
                            )
                        }
                        is SkeletonMotionExportResult.Failure -> MotionManifestEntry(
                            artboardName = artboard.name,
                            animationName = animation.name,
                            status = "failed",
                            jsonPath = null,
                            boneCount = null,
                            frameCount = null,
                            reason = result.message,
                        )
                    }
                }

                // The manifest is written only after every pair has been handled, so an exception
                // partway through leaves exported files on disk but no manifest.
                Files.writeString(
                    manifestPath,
                    renderMotionManifest(fileInfo, root, fps, speed, toolVersion, entries) + "\n",
                )

                // These counts feed only the summary line; renderMotionManifest recounts the
                // entries for the manifest's own export block.
                val exported = entries.count { it.status == "exported" }
                val skipped = entries.count { it.status == "skipped" }
                val failed = entries.count { it.status == "failed" }
                // Exit 0 even when every entry failed or was skipped; that shows only in the
                // counts and in the manifest status.
                CliResult(
                    exitCode = 0,
                    stdout = buildString {
                        appendLine("Skeleton motion batch export complete: exported=$exported, skipped=$skipped, failed=$failed")
                        append("Manifest: ${manifestPath.toAbsolutePath().normalize()}")
                    },
                )
            } catch (e: Exception) {
                CliResult(
                    exitCode = 1,
                    stderr = "Failed to export skeleton motion batch: ${e.message ?: e.javaClass.name}",
                )
            }
        }
    }

    /**
     * Only validate exists. It reads the whole file as UTF-8 text and runs JoyousMotionValidator.
     * The report JSON is printed on stdout for both pass and fail, and the exit code is 0 only for
     * status pass, so scripts can branch on it.
     */
    private fun motion(args: List<String>): CliResult {
        val subcommand = args.firstOrNull()
            ?: return CliResult(exitCode = 0, stdout = motionHelp())
        if (subcommand in setOf("-h", "--help", "help")) return CliResult(exitCode = 0, stdout = motionHelp())
        return when (subcommand) {
            "validate" -> {
                val options = CliOptions.parse(args.drop(1))
                val filePath = options.positionals.firstOrNull()
                    ?: return usageError("Missing joyous-motion JSON file path.\n\n${motionHelp()}")
                val file = File(filePath)
                if (!file.exists()) {
                    return CliResult(exitCode = 1, stderr = "File not found: $filePath")
                }
                if (!file.isFile) {
                    return CliResult(exitCode = 1, stderr = "Path is not a file: $filePath")
                }
                // Read or validation exceptions give exit 1 with the message on stderr, and no
                // report is printed.
                try {
                    val report = JoyousMotionValidator.validate(file.readText())
                    CliResult(
                        exitCode = if (report.status.jsonValue == "pass") 0 else 1,
                        stdout = report.toJson(),
                    )
                } catch (e: Exception) {
                    CliResult(
                        exitCode = 1,
                        stderr = "Failed to validate motion JSON: ${e.message ?: e.javaClass.simpleName}",
                    )
                }
            }
            else -> usageError("Unknown motion subcommand: $subcommand\n\n${motionHelp()}")
        }
    }

    /**
     * Checks the subcommand against a fixed list, parses options, enforces the output flags some
     * subcommands need, then dispatches. preview-preflight, render-frame and the two pointer
     * commands use the native bridge and skip parseFile. inspect-preflight, parameters and
     * checklist go through parseFile and the injected parser.
     */
    private fun runtime(args: List<String>, parser: RiveCliParser): CliResult {
        val subcommand = args.firstOrNull()
            ?: return CliResult(0, stdout = runtimeHelp())
        if (subcommand in setOf("-h", "--help", "help")) {
            return CliResult(0, stdout = runtimeHelp())
        }
        // An unknown subcommand is rejected before the file path is looked at.
        if (subcommand !in setOf("parameters", "checklist", "preview-preflight", "inspect-preflight", "render-frame", "pointer-smoke", "pointer-debug")) {
            return usageError("Unknown runtime subcommand: $subcommand\n\n${runtimeHelp()}")
        }

        val options = CliOptions.parse(args.drop(1))
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${runtimeHelp()}")

        // These flag checks run before dispatch but apply only to parameters and checklist; the
        // other subcommands accept any flags.
        if (subcommand == "parameters" && !options.has("--json")) {
            return usageError("runtime parameters requires --json.\n\n${runtimeHelp()}")
        }
        // Either flag satisfies checklist; when both are given, the JSON form wins below.
        if (subcommand == "checklist" && !options.has("--markdown") && !options.has("--json")) {
            return usageError("runtime checklist requires --markdown or --json.\n\n${runtimeHelp()}")
        }
        if (subcommand == "preview-preflight") {
            return previewPreflight(filePath)
        }
        if (subcommand == "render-frame") {
            return renderFrame(filePath, options)
        }
        if (subcommand == "pointer-smoke") {
            return pointerSmoke(filePath, options)
        }
        if (subcommand == "pointer-debug") {
            return pointerDebug(filePath, options)
        }

        if (subcommand == "inspect-preflight") {
            // Proves only that the metadata parser gets through the file; the parsed data is
            // discarded and a fixed message printed.
            return parseFile(filePath, parser) { _ ->
                CliResult(0, stdout = "Inspector preflight passed.")
            }
        }

        // Only parameters and checklist reach this point, because every other listed subcommand
        // returned above.
        return parseFile(filePath, parser) { fileInfo ->
            when (subcommand) {
                "parameters" -> CliResult(0, stdout = RiveToolService.runtimeParametersJson(fileInfo))
                "checklist" -> {
                    val output = if (options.has("--json")) {
                        RiveToolService.runtimeVisualChecklistJson(fileInfo)
                    } else {
                        RiveToolService.runtimeVisualChecklistMarkdown(fileInfo)
                    }
                    CliResult(0, stdout = output)
                }
                else -> usageError("Unknown runtime subcommand: $subcommand\n\n${runtimeHelp()}")
            }
        }
    }

    /**
     * Loads the native library, creates a context, loads the file and renders one 96 by 96 frame
     * whose pixels are ignored. Success means none of those steps returned a zero handle or threw.
     */
    private fun previewPreflight(filePath: String): CliResult {
        val file = File(filePath)
        when {
            !file.exists() -> return CliResult(1, stderr = "File not found: $filePath")
            !file.isFile -> return CliResult(1, stderr = "Path is not a file: $filePath")
            // The checks run in order, and only the first that fails is reported. The extension
            // test ignores case, so HERO.RIV passes.
            !file.extension.equals("riv", ignoreCase = true) -> return CliResult(1, stderr = "Expected a .riv file: $filePath")
        }

        // Handles start at 0 so the finally block can tell which of them were actually created.
        var context = 0L
        var fileHandle = 0L
        return try {
            RiveBridge.ensureLoaded()
            context = RiveBridge.createContext()
            // A zero handle is how the bridge signals failure. Returning inside the try still runs
            // the finally block, which skips any handle that is still zero.
            if (context == 0L) {
                return CliResult(1, stderr = "Preview preflight failed: native context unavailable.")
            }
            fileHandle = RiveBridge.loadFile(context, file.path)
            if (fileHandle == 0L) {
                return CliResult(1, stderr = "Preview preflight failed: native file load failed.")
            }
            // The returned pixels are dropped; only the absence of an exception counts.
            RiveBridge.renderFrame(context, fileHandle, 96, 96)
            CliResult(0, stdout = "Preview preflight passed.")
        } catch (error: Throwable) {
            CliResult(1, stderr = "Preview preflight failed: ${error.message ?: error.javaClass.name}")
        } finally {
            // The file is released before the context. Each release has its own runCatching, so an
            // exception releasing the file cannot stop the context from being released or replace
            // the result already built.
            runCatching {
                if (fileHandle != 0L) {
                    RiveBridge.destroyFileSafely(fileHandle)
                }
            }
            runCatching {
                if (context != 0L) {
                    RiveBridge.destroyContextSafely(context)
                }
            }
        }
    }

    /**
     * Renders advanceFrames frames in a row at the requested size and saves only the last one as a
     * PNG. Arguments are checked in order: the file, the required --output, then the numbers.
     * Unparsable numbers fall back to their defaults, so '--width abc' gives 640, while zero or
     * negative values are usage errors.
     */
    private fun renderFrame(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        when {
            !file.exists() -> return CliResult(1, stderr = "File not found: $filePath")
            !file.isFile -> return CliResult(1, stderr = "Path is not a file: $filePath")
            !file.extension.equals("riv", ignoreCase = true) -> return CliResult(1, stderr = "Expected a .riv file: $filePath")
        }

        // --output is checked after the file, so a bad input path is reported first.
        val outputPath = options.value("--output")
            ?: return usageError("runtime render-frame requires --output <frame.png>.\n\n${runtimeHelp()}")
        val output = File(outputPath)
        val animationName = options.value("--animation")
        val width = options.value("--width")?.toIntOrNull() ?: 640
        val height = options.value("--height")?.toIntOrNull() ?: 480
        // This is how many times renderFrame is called, not a frame index; the default 1 keeps the
        // first rendered frame.
        val advanceFrames = options.value("--advance-frames")?.toIntOrNull() ?: 1
        // The delay goes between renders, never before the first: three frames with 16 ms sleep
        // twice, about 32 ms in all, and 0 turns sleeping off.
        val frameDelayMs = options.value("--frame-delay-ms")?.toLongOrNull() ?: 16L
        // There is no default speed; the bridge's speed changes only when a parsable value is
        // given.
        val speed = options.value("--speed")?.toFloatOrNull()
        if (width <= 0 || height <= 0) {
            return usageError("runtime render-frame width and height must be positive.\n\n${runtimeHelp()}")
        }
        if (advanceFrames <= 0) {
            return usageError("runtime render-frame --advance-frames must be positive.\n\n${runtimeHelp()}")
        }
        if (frameDelayMs < 0L) {
            return usageError("runtime render-frame --frame-delay-ms must be non-negative.\n\n${runtimeHelp()}")
        }

        var context = 0L
        var fileHandle = 0L
        return try {
            RiveBridge.ensureLoaded()
            context = RiveBridge.createContext()
            if (context == 0L) {
                return CliResult(1, stderr = "Render frame failed: native context unavailable.")
            }
            fileHandle = RiveBridge.loadFile(context, file.path)
            if (fileHandle == 0L) {
                return CliResult(1, stderr = "Render frame failed: native file load failed.")
            }
            // A blank --animation counts as absent. Names are listed by file path, a separate call
            // from the loaded handle, and the first exact, case-sensitive match gives the index.
            // An unknown name fails with a list of the available names.
            animationName?.takeIf { it.isNotBlank() }?.let { selectedAnimation ->
                val names = RiveBridge.getAnimationNames(file.path)
                val index = names.indexOfFirst { it == selectedAnimation }
                if (index < 0) {
                    return CliResult(
                        1,
                        stderr = "Render frame failed: animation not found: $selectedAnimation. Available: ${names.joinToString(", ")}",
                    )
                }
                // Only the index found by name is chosen here; the middle argument is always 0.
                RiveBridge.setAnimation(fileHandle, 0, index)
            }
            // Speed is applied after the animation is selected and before any frame is rendered.
            speed?.let { RiveBridge.setAnimationSpeed(fileHandle, it) }
            // Each render overwrites this, so a null from an earlier frame does not matter; only a
            // null from the final frame fails.
            var pixels: ByteArray? = null
            // frameIndex starts at 0, so no sleep comes before the first render.
            repeat(advanceFrames) { frameIndex ->
                if (frameIndex > 0 && frameDelayMs > 0L) {
                    Thread.sleep(frameDelayMs)
                }
                pixels = RiveBridge.renderFrame(context, fileHandle, width, height)
            }
            val finalPixels = pixels ?: return CliResult(1, stderr = "Render frame failed: native renderer returned no pixels.")
            // RGBA takes four bytes per pixel, so 640 by 480 needs at least 1,228,800 bytes. A
            // larger buffer is accepted, and only its first width*height*4 bytes are read.
            if (finalPixels.size < width * height * 4) {
                return CliResult(1, stderr = "Render frame failed: pixel buffer was too small.")
            }
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            // Native buffer is RGBA bytes; pack each pixel into an ARGB int.
            val packedPixels = IntArray(width * height)
            for (index in packedPixels.indices) {
                // and 0xFF undoes the sign extension of Kotlin's signed Byte. Byte 0x80 is -128 as
                // an Int, which would set every high bit and wipe out the other channels when
                // ORed; masked, it is 128.
                val r = finalPixels[index * 4 + 0].toInt() and 0xFF
                val g = finalPixels[index * 4 + 1].toInt() and 0xFF
                val b = finalPixels[index * 4 + 2].toInt() and 0xFF
                val a = finalPixels[index * 4 + 3].toInt() and 0xFF
                // Example: R=0x12, G=0x34, B=0x56, A=0xFF packs to 0xFF123456, the int layout
                // TYPE_INT_ARGB expects.
                packedPixels[index] = (a shl 24) or (r shl 16) or (g shl 8) or b
            }
            // scansize equals width because packedPixels is row-major with no padding, so row y
            // starts at offset y*width.
            image.setRGB(0, 0, width, height, packedPixels, 0, width)
            // parentFile is null for a bare name such as frame.png, which is then written into the
            // working directory.
            output.parentFile?.mkdirs()
            // ImageIO.write returns false when no writer handles the format rather than throwing;
            // real IO errors still throw and land in the catch.
            if (!ImageIO.write(image, "png", output)) {
                CliResult(1, stderr = "Render frame failed: ImageIO could not write PNG.")
            } else {
                CliResult(0, stdout = "Rendered frame to ${output.toPath().toAbsolutePath().normalize()}")
            }
        } catch (error: Throwable) {
            CliResult(1, stderr = "Render frame failed: ${error.message ?: error.javaClass.name}")
        } finally {
            runCatching {
                if (fileHandle != 0L) {
                    RiveBridge.destroyFileSafely(fileHandle)
                }
            }
            runCatching {
                if (context != 0L) {
                    RiveBridge.destroyContextSafely(context)
                }
            }
        }
    }

    /**
     * Selects the chosen state machine, renders once, and sends a pointer down and up at the same
     * artboard point. It then renders again and can save that second frame. The result is pass
     * with exit 0 when either pointer call reports a non-zero hit, otherwise fail with exit 1.
     * Either way the details go to stdout.
     */
    private fun pointerSmoke(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        if (!file.exists()) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: file not found: $filePath",
            )
        }
        // A directory and a wrong extension share one message here, whereas renderFrame reports
        // them separately.
        if (!file.isFile || !file.extension.equals("riv", ignoreCase = true)) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: expected a .riv file: $filePath",
            )
        }

        // x and y are required and must parse as floats. Unlike width and height they have no
        // default, so a bad value is a usage error.
        val x = options.value("--x")?.toFloatOrNull()
            ?: return usageError("runtime pointer-smoke requires --x <artboard-x>.\n\n${runtimeHelp()}")
        val y = options.value("--y")?.toFloatOrNull()
            ?: return usageError("runtime pointer-smoke requires --y <artboard-y>.\n\n${runtimeHelp()}")
        // Size used for both renders; an unparsable value falls back to 640 by 480, while zero or
        // negative is a usage error.
        val width = options.value("--width")?.toIntOrNull() ?: 640
        val height = options.value("--height")?.toIntOrNull() ?: 480
        // --artboard and --state-machine are numeric indices here, not names; an unparsable value
        // falls back to index 0.
        val artboardIndex = options.value("--artboard")?.toIntOrNull() ?: 0
        val stateMachineIndex = options.value("--state-machine")?.toIntOrNull() ?: 0
        // Optional; without it the second frame is still rendered but then discarded.
        val output = options.value("--output")?.let(::File)
        if (width <= 0 || height <= 0) {
            return usageError("runtime pointer-smoke width and height must be positive.\n\n${runtimeHelp()}")
        }

        var contextHandle = 0L
        var fileHandle = 0L
        return try {
            RiveBridge.ensureLoaded()
            contextHandle = RiveBridge.createContext()
            if (contextHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native context unavailable.",
                )
            }
            fileHandle = RiveBridge.loadFile(contextHandle, file.path)
            if (fileHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native file load failed.",
                )
            }
            // The steps run in a fixed order: select the state machine, render a first frame,
            // press and release, then render the frame that is checked and possibly saved.
            RiveBridge.setStateMachine(fileHandle, artboardIndex, stateMachineIndex)
            RiveBridge.renderFrame(contextHandle, fileHandle, width, height)
            // Down and up go to the same point. Each returns an Int, and both values appear in the
            // output as downHit and upHit.
            val downHit = RiveBridge.pointerDown(fileHandle, x, y)
            val upHit = RiveBridge.pointerUp(fileHandle, x, y)
            // A null buffer after the events fails the command whatever the hit values were.
            val pixels = RiveBridge.renderFrame(contextHandle, fileHandle, width, height)
                ?: return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native renderer returned no pixels after pointer event.",
                )
            // writePng throws IllegalStateException for a short buffer or a format with no writer.
            // The catch below turns that into exit 1, and the hit values are lost.
            output?.let { writePng(it, pixels, width, height, "Pointer smoke") }
            // Either event counts: downHit 0 with upHit 1 is a pass; both 0 is a fail.
            val status = if (downHit != 0 || upHit != 0) "pass" else "fail"
            // The summary goes to stdout even on fail, so the hit values stay visible next to exit
            // 1.
            CliResult(
                exitCode = if (status == "pass") 0 else 1,
                stdout = "Pointer smoke $status: artboard=${artboardIndex} stateMachine=${stateMachineIndex} x=$x y=$y downHit=$downHit upHit=$upHit" +
                    (output?.let { " output=${it.toPath().toAbsolutePath().normalize()}" } ?: ""),
            )
        } catch (error: Throwable) {
            CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: ${error.message ?: error.javaClass.name}",
            )
        } finally {
            runCatching { if (fileHandle != 0L) RiveBridge.destroyFileSafely(fileHandle) }
            runCatching { if (contextHandle != 0L) RiveBridge.destroyContextSafely(contextHandle) }
        }
    }

    /**
     * Loads the file and asks the bridge for hit-test diagnostics JSON at one coordinate, for the
     * given artboard and state-machine indices. Nothing is rendered, so there are no size options.
     * Exit is 0 whenever the bridge call returns, whatever the JSON says.
     */
    private fun pointerDebug(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        if (!file.exists()) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: file not found: $filePath",
            )
        }
        if (!file.isFile || !file.extension.equals("riv", ignoreCase = true)) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: expected a .riv file: $filePath",
            )
        }

        val x = options.value("--x")?.toFloatOrNull()
            ?: return usageError("runtime pointer-debug requires --x <rive-x>.\n\n${runtimeHelp()}")
        val y = options.value("--y")?.toFloatOrNull()
            ?: return usageError("runtime pointer-debug requires --y <rive-y>.\n\n${runtimeHelp()}")
        val artboardIndex = options.value("--artboard")?.toIntOrNull() ?: 0
        val stateMachineIndex = options.value("--state-machine")?.toIntOrNull() ?: 0
        var contextHandle = 0L
        var fileHandle = 0L

        return try {
            RiveBridge.ensureLoaded()
            contextHandle = RiveBridge.createContext()
            if (contextHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer debug failed: native context unavailable.",
                )
            }
            fileHandle = RiveBridge.loadFile(contextHandle, file.path)
            if (fileHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer debug failed: native file load failed.",
                )
            }

            // The bridge's JSON is passed through without any parsing or checks here.
            CliResult(
                exitCode = 0,
                stdout = RiveBridge.debugPointerHitJson(fileHandle, artboardIndex, stateMachineIndex, x, y),
            )
        } catch (error: Throwable) {
            CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: ${error.message ?: error.javaClass.name}",
            )
        } finally {
            runCatching { if (fileHandle != 0L) RiveBridge.destroyFileSafely(fileHandle) }
            runCatching { if (contextHandle != 0L) RiveBridge.destroyContextSafely(contextHandle) }
        }
    }

    /**
     * Uses the same RGBA-to-ARGB packing as renderFrame. Instead of returning a CliResult, it
     * throws through check with messages that start with the label.
     */
    private fun writePng(output: File, pixels: ByteArray, width: Int, height: Int, label: String) {
        // check throws IllegalStateException with the labelled message, which the caller's catch
        // turns into exit 1.
        check(pixels.size >= width * height * 4) { "$label failed: pixel buffer was too small." }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val argb = IntArray(width * height)
        for (i in argb.indices) {
            val r = pixels[i * 4 + 0].toInt() and 0xff
            val g = pixels[i * 4 + 1].toInt() and 0xff
            val b = pixels[i * 4 + 2].toInt() and 0xff
            val a = pixels[i * 4 + 3].toInt() and 0xff
            argb[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        image.setRGB(0, 0, width, height, argb, 0, width)
        output.parentFile?.mkdirs()
        check(ImageIO.write(image, "png", output)) { "$label failed: ImageIO could not write PNG." }
    }

    /**
     * Writes the manifest JSON by hand. It holds a status, generator and source blocks, export
     * settings with counts, every artboard's state machines with their inputs and events, and one
     * motions entry per batch entry in batch order. Strings pass through json. Numbers and
     * booleans use Kotlin's toString, so a sample rate of 30f appears as 30.0.
     */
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
        // Status examples: 3 of 3 exported is pass; 0 exported with only skips is empty; 0
        // exported with any failure is fail. Any mix with at least one export, such as 2 exported
        // and 1 skipped, is partial. An empty list would also give pass, but export-all never
        // passes one.
        val status = when {
            exported == entries.size -> "pass"
            exported == 0 && failed == 0 -> "empty"
            exported == 0 -> "fail"
            else -> "partial"
        }
        return buildString {
            appendLine("{")
            appendLine("""  "schemaVersion": "joyous-motion-manifest-v1",""")
            appendLine("""  "kind": "joyous.motion.manifest",""")
            appendLine("""  "status": "$status",""")
            appendLine("""  "generator": {""")
            appendLine("""    "name": "Joyous Inspector for Rive",""")
            // Escaped because the version can come from a system property.
            appendLine("""    "version": "${json(toolVersion)}"""")
            appendLine("""  },""")
            appendLine("""  "source": {""")
            appendLine("""    "type": "rive",""")
            appendLine("""    "path": "${json(fileInfo.path)}",""")
            appendLine("""    "fileName": "${json(File(fileInfo.path).name)}",""")
            appendLine("""    "sizeBytes": ${fileInfo.sizeBytes},""")
            // Printed as the raw value, unquoted.
            appendLine("""    "runtimeVersion": ${fileInfo.runtimeVersion}""")
            appendLine("""  },""")
            appendLine("""  "export": {""")
            appendLine("""    "mode": "linearAnimationBatch",""")
            appendLine("""    "sampleFps": $sampleFps,""")
            appendLine("""    "playbackSpeed": $playbackSpeed,""")
            appendLine("""    "outputDir": "${json(outputDir.toAbsolutePath().normalize().toString())}",""")
            appendLine("""    "totalAnimations": ${entries.size},""")
            appendLine("""    "exported": $exported,""")
            appendLine("""    "skipped": ${entries.count { it.status == "skipped" }},""")
            appendLine("""    "failed": $failed""")
            appendLine("""  },""")
            appendLine("""  "stateMachines": [""")
            // Lists state machines for every artboard, including artboards without animations,
            // whatever motions were exported.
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
                        // comma. Trigger inputs have no default, and the appendLine after the
                        // when closes the line either way.
                        append("""              "type": "${json(stateMachineInputTypeName(input))}"""")
                        when (input) {
                            is StateMachineInput.Bool -> append(",\n              \"default\": ${input.default}")
                            is StateMachineInput.Number -> append(",\n              \"default\": ${input.default}")
                            is StateMachineInput.Trigger -> Unit
                        }
                        appendLine()
                        append("""            }""")
                        // A comma follows every element but the last, decided by comparing the
                        // index with lastIndex. Events, state machines, artboards and motions
                        // close the same way, and an empty list yields just its brackets.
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
                // outputFile is the quoted relative path, or a bare null for skipped and failed
                // entries; boneCount and frameCount become null the same way.
                appendLine("""      "outputFile": ${entry.jsonPath?.let { "\"${json(it)}\"" } ?: "null"},""")
                appendLine("""      "boneCount": ${entry.boneCount ?: "null"},""")
                appendLine("""      "frameCount": ${entry.frameCount ?: "null"},""")
                appendLine("""      "message": "${json(entry.reason)}"""")
                append("    }")
                appendLine(if (index != entries.lastIndex) "," else "")
            }
            appendLine("  ]")
            append("}")
        }
    }

    /**
     * Each run of characters other than ASCII letters, digits, dot, underscore and hyphen becomes
     * one hyphen. Those three marks are then stripped from both ends. 'Walk Cycle!' gives
     * 'Walk-Cycle'. A name made only of spaces, symbols or non-ASCII letters ends up empty, so it
     * becomes 'unnamed'. 'A B' and 'A/B' both give 'A-B', and uniqueMotionOutputFileName numbers
     * such clashes.
     */
    private fun safeFileName(value: String): String {
        val cleaned = value.trim()
            .replace(Regex("[^A-Za-z0-9._-]+"), "-")
            .trim('-', '.', '_')
        return cleaned.ifBlank { "unnamed" }
    }

    /**
     * The when is used as an expression with no else branch, so it compiles only while it covers
     * every StateMachineInput subtype; a new subtype breaks the build here until a name is added.
     */
    private fun stateMachineInputTypeName(input: StateMachineInput): String =
        when (input) {
            is StateMachineInput.Bool -> "Boolean"
            is StateMachineInput.Number -> "Number"
            is StateMachineInput.Trigger -> "Trigger"
        }

    /**
     * Escapes text for a double-quoted JSON string, and only these five characters. Backslash has
     * to be replaced first, or the backslashes added for quotes and control characters would be
     * doubled. Example: 'say "hi"' becomes 'say \"hi\"'.
     */
    private fun json(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

    /**
     * The same escaping as json but without tab. It is used for the string literals placed in the
     * Kotlin, Java and Compose snippets.
     */
    private fun jsonJs(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

    /**
     * Needs no .riv file. The --cli value, rivc by default, is passed to
     * RiveToolService.agentSkill, and null content becomes empty text. With --output absent or
     * blank, the text goes to stdout with exit 0. Otherwise parent folders are created and the
     * file is written with a trailing newline, replacing any existing file.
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

    /**
     * The project path, --riv and the directory are checked before the target, so an unsupported
     * target (exit 2) is reported only for an existing directory. For web, android and flutter,
     * parseFile acts only as a gate; the validators get the .riv File itself. Only arkts passes
     * the parsed metadata on.
     */
    private fun validate(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val projectPath = options.positionals.firstOrNull() ?: return usageError("Missing project directory path.\n\n${validateHelp()}")
        val rivPath = options.value("--riv") ?: return usageError("Missing --riv <file.riv>.\n\n${validateHelp()}")
        val target = options.value("--target") ?: "arkts"
        val projectDir = File(projectPath)
        if (!projectDir.exists()) return CliResult(1, stderr = "Project directory not found: $projectPath")
        if (!projectDir.isDirectory) return CliResult(1, stderr = "Project path is not a directory: $projectPath")
        if (target.equals("web", ignoreCase = true)) {
            val rivFile = File(rivPath)
            val profile = WebProjectDetector.detect(projectDir.toPath())
            // The lambda ignores the parsed metadata; the web validator runs only after the .riv
            // exists and parses.
            return parseFile(rivPath, parser) {
                RiveToolService.validateWebIntegration(projectDir, rivFile, profile).toCliResult()
            }
        }
        if (target.equals("android", ignoreCase = true)) {
            val rivFile = File(rivPath)
            val profile = AndroidCliProjectDetector.detect(projectDir)
            return parseFile(rivPath, parser) {
                // Android validation exits 0 even when its overall status is fail, blocked or
                // warn; that status appears only in the JSON.
                CliResult(0, androidValidationJson(projectDir, rivFile, profile))
            }
        }
        if (target.equals("flutter", ignoreCase = true)) {
            val rivFile = File(rivPath)
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            return parseFile(rivPath, parser) {
                RiveToolService.validateFlutterIntegration(projectDir, rivFile, profile).toCliResult()
            }
        }
        if (!target.equals("arkts", ignoreCase = true)) {
            return usageError("Unsupported validate target: $target. Use arkts, web, android, or flutter.")
        }
        return parseFile(rivPath, parser) { fileInfo ->
            RiveToolService.validateIntegration(projectDir, fileInfo).toCliResult()
        }
    }

    // Evidence is parsed against a minimal file description: path and size only, no parsed content.
    private fun deepInspectEvidenceFromJson(file: File, json: String): DeepInspectEvidence {
        val base = RiveFileInfo(file.absolutePath, file.length(), 0, emptyList(), emptyList())
        return DeepInspectEvidenceParser.parse(json, base)
    }

    // Builds the JSON report comparing the deep-inspect evidence of a riv file with that of its rev counterpart.
    private fun deepInspectCompareJson(
        rivFile: File,
        revFile: File,
        riv: DeepInspectEvidence,
        rev: DeepInspectEvidence,
        rivJson: String,
        revJson: String
    ): String {
        // The target runtime version is read from the .riv report alone; the .rev report's version
        // is never consulted.
        val targetVersion = deepInspectRuntimeVersion(rivJson)
        // Rev files targeting runtime 7.0/7.1 are compared against the riv timeline counts.
        val useLegacyTimelineProfile =
            riv.fileKind.equals("Rive", ignoreCase = true) &&
                rev.fileKind.equals("Rev", ignoreCase = true) &&
                targetVersion != null &&
                targetVersion.first == 7 &&
                targetVersion.second < 2
        // True when the .rev reports skin, tendon or weight records while neither side has any
        // mesh or vertex and the .riv has no binding data at all.
        val revHasOnlyUnconfirmedSkinBinding =
            riv.mesh.meshCount == 0 &&
                riv.mesh.vertexCount == 0 &&
                riv.mesh.skinCount == 0 &&
                riv.mesh.tendonCount == 0 &&
                riv.mesh.weightCount == 0 &&
                rev.mesh.meshCount == 0 &&
                rev.mesh.vertexCount == 0 &&
                (rev.mesh.skinCount > 0 || rev.mesh.tendonCount > 0 || rev.mesh.weightCount > 0)
        // With the flag set, skin, tendon and weight compare as 0 against the .riv's zeros. Mesh
        // and vertex need no replacement, since both sides are already 0.
        val comparableRevSkinCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.skinCount
        val comparableRevTendonCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.tendonCount
        val comparableRevWeightCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.weightCount
        // This is the .rev covered count used for comparison. With the flag set it is covered
        // minus the three binding counts: 120 - 2 - 3 - 5 = 110. Without the flag it is the raw
        // covered count.
        val unconfirmedSkinEvidenceRecordCount =
            if (revHasOnlyUnconfirmedSkinBinding) {
                rev.coveredRecordCount - rev.mesh.skinCount - rev.mesh.tendonCount - rev.mesh.weightCount
            } else {
                rev.coveredRecordCount
            }
        // Under the legacy profile the .rev's four timeline counts are replaced by the .riv's own,
        // so those four metrics always align.
        val comparableRevAnimationCount = if (useLegacyTimelineProfile) riv.keyframes.animationCount else rev.keyframes.animationCount
        val comparableRevKeyedObjectCount = if (useLegacyTimelineProfile) riv.keyframes.keyedObjectCount else rev.keyframes.keyedObjectCount
        val comparableRevKeyedPropertyCount = if (useLegacyTimelineProfile) riv.keyframes.keyedPropertyCount else rev.keyframes.keyedPropertyCount
        val comparableRevKeyFrameCount = if (useLegacyTimelineProfile) riv.keyframes.keyFrameCount else rev.keyframes.keyFrameCount
        // Under the legacy profile the covered count also gains whatever the .rev timeline lacks.
        // Take .riv counts of 4 animations, 10 keyed objects, 12 properties and 50 keyframes
        // against .rev counts of 3, 8, 12 and 45. That adds 1 + 2 + 0 + 5 = 8, so 110 becomes 118;
        // a negative gap subtracts instead.
        val comparableRevCoveredRecordCount =
            if (useLegacyTimelineProfile) {
                unconfirmedSkinEvidenceRecordCount +
                    (riv.keyframes.animationCount - rev.keyframes.animationCount) +
                    (riv.keyframes.keyedObjectCount - rev.keyframes.keyedObjectCount) +
                    (riv.keyframes.keyedPropertyCount - rev.keyframes.keyedPropertyCount) +
                    (riv.keyframes.keyFrameCount - rev.keyframes.keyFrameCount)
            } else {
                unconfirmedSkinEvidenceRecordCount
            }
        // Computed once and read by many of the evidence metrics below.
        val revWeightOwnerChainEvidence = rev.weightChainEvidence()
        // The ten formal metrics. Only these feed alignedMetrics, remainingDiffs and the
        // raw-record classification. Mesh and vertices use the raw .rev values, and the other
        // eight use the normalised ones.
        val metrics = listOf(
            DeepInspectMetric("coveredRecordCount", riv.coveredRecordCount, comparableRevCoveredRecordCount),
            DeepInspectMetric("mesh", riv.mesh.meshCount, rev.mesh.meshCount),
            DeepInspectMetric("vertices", riv.mesh.vertexCount, rev.mesh.vertexCount),
            DeepInspectMetric("skin", riv.mesh.skinCount, comparableRevSkinCount),
            DeepInspectMetric("tendon", riv.mesh.tendonCount, comparableRevTendonCount),
            DeepInspectMetric("weight", riv.mesh.weightCount, comparableRevWeightCount),
            DeepInspectMetric("animations", riv.keyframes.animationCount, comparableRevAnimationCount),
            DeepInspectMetric("keyedObjects", riv.keyframes.keyedObjectCount, comparableRevKeyedObjectCount),
            DeepInspectMetric("keyedProperties", riv.keyframes.keyedPropertyCount, comparableRevKeyedPropertyCount),
            DeepInspectMetric("keyFrames", riv.keyframes.keyFrameCount, comparableRevKeyFrameCount),
        )
        // Evidence metrics are printed but never affect the summary or the classification. Rows
        // with no .riv counterpart use 0 for the .riv side, so their rev value is the whole
        // reading. Histogram strings count as 1 when non-blank and 0 otherwise.
        val evidenceMetrics = listOf(
            DeepInspectMetric("rawRecordCount", riv.recordCount, rev.recordCount),
            DeepInspectMetric("imageAssets", riv.resources.imageAssetCount, rev.resources.imageAssetCount),
            DeepInspectMetric("resourceBlocks", riv.resources.resourceBlockCount, rev.resources.resourceBlockCount),
            DeepInspectMetric("explicitWeight", riv.mesh.explicitWeightCount, rev.mesh.explicitWeightCount),
            DeepInspectMetric("defaultOnlyWeight", riv.mesh.defaultOnlyWeightCount, rev.mesh.defaultOnlyWeightCount),
            DeepInspectMetric("skinnedWeight", riv.mesh.skinnedWeightCount, rev.mesh.skinnedWeightCount),
            DeepInspectMetric("revMeshChildLists", 0, rev.mesh.revMeshChildListCount),
            DeepInspectMetric("revMeshChildListVertices", 0, rev.mesh.revMeshChildListVertexCount),
            DeepInspectMetric("revMeshChildListEntryIds", 0, rev.mesh.revMeshChildListEntryIdCount),
            DeepInspectMetric("revCandidateMeshChildLists", 0, rev.mesh.revCandidateMeshChildListCount),
            DeepInspectMetric("revCandidateMeshChildListVertices", 0, rev.mesh.revCandidateMeshChildListVertexCount),
            DeepInspectMetric("revCandidateMeshChildListEntryIds", 0, rev.mesh.revCandidateMeshChildListEntryIdCount),
            DeepInspectMetric("revCandidateWeightItems", 0, revWeightOwnerChainEvidence.candidateWeightItemCount),
            DeepInspectMetric("revCandidateMeshChildListOwnerIds", 0, revWeightOwnerChainEvidence.candidateMeshChildListOwnerIdCount),
            DeepInspectMetric("revCandidateWeightOwnerItems", 0, revWeightOwnerChainEvidence.candidateWeightOwnerItemCount),
            DeepInspectMetric("revCandidateNestedOwnerLists", 0, revWeightOwnerChainEvidence.candidateNestedOwnerListCount),
            DeepInspectMetric("revCandidateNestedOwnerItems", 0, revWeightOwnerChainEvidence.candidateNestedOwnerItemCount),
            DeepInspectMetric("revUnnamedMeshChildLists", 0, rev.mesh.revUnnamedMeshChildListCount),
            DeepInspectMetric("revUnnamedMeshChildListEntryIds", 0, rev.mesh.revUnnamedMeshChildListEntryIdCount),
            DeepInspectMetric("revExplicitWeightUnnamedOwnerChains", 0, revWeightOwnerChainEvidence.explicitWeightUnnamedOwnerChainCount),
            DeepInspectMetric("revExplicitWeightShapeOwnerChains", 0, revWeightOwnerChainEvidence.explicitWeightShapeOwnerChainCount),
            DeepInspectMetric("revDecodedFieldWeightCoverage", 0, revWeightOwnerChainEvidence.decodedFieldWeightCoverageCount),
            DeepInspectMetric("revTailAdjustedWeightCoverage", 0, revWeightOwnerChainEvidence.tailAdjustedWeightCoverageCount),
            DeepInspectMetric("revSkinnedMeshChildLists", 0, rev.mesh.revSkinnedMeshChildListCount),
            DeepInspectMetric("revSkinnedMeshChildListVertices", 0, rev.mesh.revSkinnedMeshChildListVertexCount),
            DeepInspectMetric("revSkinnedMeshChildListEntryIds", 0, rev.mesh.revSkinnedMeshChildListEntryIdCount),
            DeepInspectMetric("revSkinnedMeshOwnerIds", 0, rev.mesh.revSkinnedMeshOwnerIdCount),
            DeepInspectMetric("revSkinnedMeshSkinOwnerIds", 0, rev.mesh.revSkinnedMeshSkinOwnerIdCount),
            DeepInspectMetric("revWeightMeshOwners", 0, rev.mesh.revWeightMeshOwnerCount),
            DeepInspectMetric("revWeightSkinOwners", 0, rev.mesh.revWeightSkinOwnerCount),
            DeepInspectMetric("revWeightVertexOwners", 0, rev.mesh.revWeightVertexOwnerCount),
            DeepInspectMetric("revExplicitWeightValueFields", 0, rev.mesh.revExplicitWeightValueFieldCount),
            DeepInspectMetric("revExplicitWeightIndexFields", 0, rev.mesh.revExplicitWeightIndexFieldCount),
            DeepInspectMetric("revExplicitWeightBothFields", 0, rev.mesh.revExplicitWeightBothFieldCount),
            DeepInspectMetric("revExplicitWeightInfluenceSlots", 0, rev.mesh.revExplicitWeightInfluenceSlotCount),
            DeepInspectMetric("revWeightBoneSlotOwners", 0, rev.mesh.revWeightBoneSlotOwnerCount),
            DeepInspectMetric("revWeightBoneInfluenceSlots", 0, rev.mesh.revWeightBoneInfluenceSlotCount),
            DeepInspectMetric("revWeightTendonGroupOwners", 0, rev.mesh.revWeightTendonGroupOwnerCount),
            DeepInspectMetric("revWeightResolvedBoneItems", 0, rev.mesh.revWeightResolvedBoneItemCount),
            DeepInspectMetric("revWeightResolvedBoneInfluenceSlots", 0, rev.mesh.revWeightResolvedBoneInfluenceSlotCount),
            DeepInspectMetric("revMaxWeightBoneSlotIndex", 0, rev.mesh.revMaxWeightBoneSlotIndex),
            DeepInspectMetric("revWeightValueFieldCandidates", 0, rev.mesh.revWeightValueFieldCandidateCount),
            DeepInspectMetric("revWeightIndexFieldCandidates", 0, rev.mesh.revWeightIndexFieldCandidateCount),
            DeepInspectMetric("revRawWeightPairedFieldClusters", 0, rev.mesh.revRawWeightPairedFieldClusterCount),
            DeepInspectMetric("revRawWeightComponentShellAllObjects", 0, rev.mesh.revRawWeightComponentShellAllObjectCount),
            DeepInspectMetric("revRawWeightComponentShellDefaultObjects", 0, rev.mesh.revRawWeightComponentShellDefaultObjectCount),
            DeepInspectMetric("revRawWeightComponentShellValueFields", 0, rev.mesh.revRawWeightComponentShellValueFieldCount),
            DeepInspectMetric("revRawWeightComponentShellIndexFields", 0, rev.mesh.revRawWeightComponentShellIndexFieldCount),
            DeepInspectMetric("revRawWeightComponentShellBothFields", 0, rev.mesh.revRawWeightComponentShellBothFieldCount),
            DeepInspectMetric("revRawWeightComponentShellInfluenceSlots", 0, rev.mesh.revRawWeightComponentShellInfluenceSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateItems", 0, rev.mesh.revRawWeightComponentShellBoneCandidateItemCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateResolvedSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateResolvedSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateUnresolvedSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateUnresolvedSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateMaxSlotIndex", 0, rev.mesh.revRawWeightComponentShellBoneCandidateMaxSlotIndex),
            DeepInspectMetric("revRawWeightComponentShellAllParentIds", 0, rev.mesh.revRawWeightComponentShellAllParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellAllResolvedParents", 0, rev.mesh.revRawWeightComponentShellAllResolvedParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllUniqueTypedParents", 0, rev.mesh.revRawWeightComponentShellAllUniqueTypedParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerLists", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListCoveredParents", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListMissingParents", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListExtraRefs", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellObjects", 0, rev.mesh.revRawWeightComponentShellObjectCount),
            DeepInspectMetric("revRawWeightComponentShellParentIds", 0, rev.mesh.revRawWeightComponentShellParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellResolvedParents", 0, rev.mesh.revRawWeightComponentShellResolvedParentCount),
            DeepInspectMetric("revRawWeightComponentShellComponentParents", 0, rev.mesh.revRawWeightComponentShellComponentParentCount),
            DeepInspectMetric("revRawWeightComponentShellAmbiguousParentIds", 0, rev.mesh.revRawWeightComponentShellAmbiguousParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellMaxParentHeaderHits", 0, rev.mesh.revRawWeightComponentShellMaxParentHeaderHitCount),
            DeepInspectMetric("revRawWeightComponentShellParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellDistinctParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellDistinctParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellAmbiguousParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellAmbiguousParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellMaxParentOwnerHeaderHits", 0, rev.mesh.revRawWeightComponentShellMaxParentOwnerHeaderHitCount),
            DeepInspectMetric("revRawWeightComponentShellUniqueTypedParents", 0, rev.mesh.revRawWeightComponentShellUniqueTypedParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellDistinctTypedParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellDistinctTypedParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerLists", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListCoveredParents", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListMissingParents", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListMissingParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListResolvedRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListResolvedRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntries", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellParentTypes", 0, if (rev.mesh.revRawWeightComponentShellParentTypeHistogram.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellParentOwnerTypes", 0, if (rev.mesh.revRawWeightComponentShellParentOwnerTypeHistogram.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentTypeHistogram.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListRefTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentOwnerListRefTypeHistogram.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListExtraRefTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefTypeHistogram.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentLikeClusters", 0, rev.mesh.revRawWeightComponentLikeClusterCount),
            DeepInspectMetric("revRawWeightComponentNonLegacyClusters", 0, rev.mesh.revRawWeightComponentNonLegacyClusterCount),
            DeepInspectMetric("revRawWeightComponentIndexOnlyClusters", 0, rev.mesh.revRawWeightComponentIndexOnlyClusterCount),
            DeepInspectMetric("revRawWeightComponentBothFieldClusters", 0, rev.mesh.revRawWeightComponentBothFieldClusterCount),
            DeepInspectMetric("revRawWeightComponentShellClusters", 0, rev.mesh.revRawWeightComponentShellClusterCount),
            DeepInspectMetric("revRawWeightPostRelationFieldClusters", 0, rev.mesh.revRawWeightPostRelationFieldClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryClusters", 0, rev.mesh.revRawWeightLegacyGeometryClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryXyPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryXyPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryUvPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryUvPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryXyuvPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryXyuvPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryNamedComponentClusters", 0, rev.mesh.revRawWeightLegacyGeometryNamedComponentClusterCount),
            DeepInspectMetric("revDecodedWeightValueFields", 0, rev.mesh.revDecodedWeightValueFieldCount),
            DeepInspectMetric("revDecodedWeightIndexFields", 0, rev.mesh.revDecodedWeightIndexFieldCount),
            DeepInspectMetric("revWeightItemCount", 0, revWeightOwnerChainEvidence.itemizedWeightCount),
            DeepInspectMetric("revWeightRawItemizedOwnerChains", 0, revWeightOwnerChainEvidence.itemizedOwnerChainCount),
            DeepInspectMetric("revWeightItemizedOwnerChains", 0, revWeightOwnerChainEvidence.effectiveItemizedOwnerChainCount),
            DeepInspectMetric("revWeightRawItemizedDeformChains", 0, revWeightOwnerChainEvidence.itemizedDeformChainCount),
            DeepInspectMetric("revWeightItemizedDeformChains", 0, revWeightOwnerChainEvidence.effectiveItemizedDeformChainCount),
            DeepInspectMetric("revWeightSafeDefaultBoneSlotChains", 0, revWeightOwnerChainEvidence.safeDefaultBoneSlotChainCount),
            DeepInspectMetric("revWeightItemizedPackedWeights", 0, revWeightOwnerChainEvidence.itemizedPackedWeightCount),
            DeepInspectMetric("revWeightItemizedPackedBoneIndices", 0, revWeightOwnerChainEvidence.itemizedPackedBoneIndexCount),
            DeepInspectMetric("revWeightMeshlessItemSlots", 0, revWeightOwnerChainEvidence.meshlessItemizedSlotChainCount),
            DeepInspectMetric("revWeightMeshlessItemSlotMissing", 0, revWeightOwnerChainEvidence.missingMeshlessItemizedSlotChainCount),
            DeepInspectMetric("revWeightRawFieldBoundaryCoverage", 0, revWeightOwnerChainEvidence.rawFieldBoundaryCoverageCount),
            DeepInspectMetric("revWeightRawFieldBoundaryMissing", 0, revWeightOwnerChainEvidence.missingRawFieldBoundaryCount),
            DeepInspectMetric("revWeightBoundaryClosedWeights", 0, revWeightOwnerChainEvidence.boundaryClosedWeightCount),
            DeepInspectMetric("revWeightBoundaryMissingWeights", 0, revWeightOwnerChainEvidence.missingBoundaryClosedWeightCount),
            DeepInspectMetric("revWeightVertexChainCoverage", 0, revWeightOwnerChainEvidence.vertexChainCoverageCount),
            DeepInspectMetric("revWeightVertexChainMissing", 0, revWeightOwnerChainEvidence.missingVertexChainCount),
            DeepInspectMetric("revWeightSafeCandidateVertexChains", 0, revWeightOwnerChainEvidence.safeCandidateVertexChainCount),
            DeepInspectMetric("revWeightSharedMeshVertexChains", 0, revWeightOwnerChainEvidence.sharedMeshVertexChainCount),
            DeepInspectMetric("revWeightComponentShellAllVertexChains", 0, revWeightOwnerChainEvidence.componentShellAllVertexChainCount),
            DeepInspectMetric("revWeightSafeCandidateOwnerChains", 0, revWeightOwnerChainEvidence.safeCandidateOwnerChainCount),
            DeepInspectMetric("revWeightParentGroupTopSkinCoverage", 0, revWeightOwnerChainEvidence.parentGroupTopSkinCoverageCount),
            DeepInspectMetric("revWeightCandidateEntryProbes", 0, revWeightOwnerChainEvidence.candidateEntryProbeCount),
            DeepInspectMetric("revWeightCandidateEntryResolved", 0, revWeightOwnerChainEvidence.candidateEntryResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryLinked", 0, revWeightOwnerChainEvidence.candidateEntryLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshLinked", 0, revWeightOwnerChainEvidence.candidateEntryMeshLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainProbes", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainProbeCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainResolved", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainLinked", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainProbes", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainProbeCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainResolved", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainLinked", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainLinkedCount),
            DeepInspectMetric("revWeightCandidateVectorGeometryResidual", 0, revWeightOwnerChainEvidence.candidateVectorGeometryResidualCount),
            DeepInspectMetric("revWeightCandidateVectorGeometryLists", 0, revWeightOwnerChainEvidence.candidateVectorGeometryListCount),
            DeepInspectMetric("revWeightMissingItemizedWeights", 0, revWeightOwnerChainEvidence.missingItemizedWeightCount),
            DeepInspectMetric("revWeightItemizedMissingOwnerChains", 0, revWeightOwnerChainEvidence.missingItemizedOwnerChainCount),
            DeepInspectMetric("revWeightItemizedMissingDeformChains", 0, revWeightOwnerChainEvidence.missingItemizedDeformChainCount),
            DeepInspectMetric("revTimelineAnimationBlocks", 0, rev.keyframes.revTimelineAnimationBlockCount),
            DeepInspectMetric("revTimelineKeyedObjectBlocks", 0, rev.keyframes.revTimelineKeyedObjectBlockCount),
            DeepInspectMetric("revTimelineKeyedPropertyBlocks", 0, rev.keyframes.revTimelineKeyedPropertyBlockCount),
            DeepInspectMetric("revTimelinePromotedKeyedObjectDelta", 0, rev.keyframes.revTimelinePromotedKeyedObjectDelta),
            DeepInspectMetric("revTimelinePromotedKeyedPropertyDelta", 0, rev.keyframes.revTimelinePromotedKeyedPropertyDelta),
            DeepInspectMetric("revTimelinePromotedKeyFrameDelta", 0, rev.keyframes.revTimelinePromotedKeyFrameDelta),
            DeepInspectMetric("revTimelineOwnedProperties", 0, rev.keyframes.revTimelineOwnedPropertyCount),
            DeepInspectMetric("revTimelineOwnedKeyFrames", 0, rev.keyframes.revTimelineOwnedKeyFrameCount),
            DeepInspectMetric("revTimelineExplicitOwnedProperties", 0, rev.keyframes.revTimelineExplicitOwnedPropertyCount),
            DeepInspectMetric("revTimelineExplicitOwnedKeyFrames", 0, rev.keyframes.revTimelineExplicitOwnedKeyFrameCount),
            DeepInspectMetric("revTimelineUniqueKeyedObjectRefs", 0, rev.keyframes.revTimelineUniqueKeyedObjectRefCount),
            DeepInspectMetric("revTimelineUniqueKeyedPropertyRefs", 0, rev.keyframes.revTimelineUniqueKeyedPropertyRefCount),
            DeepInspectMetric("revAcceptedLengthCodedKeyFrames", 0, rev.keyframes.revAcceptedLengthCodedKeyFrameCount),
            DeepInspectMetric("revTimelineResolvedProperties", 0, rev.keyframes.revTimelineResolvedPropertyCount),
            DeepInspectMetric("revTimelineResolvedKeyFrames", 0, rev.keyframes.revTimelineResolvedKeyFrameCount),
            DeepInspectMetric("revTimelineUnresolvedProperties", 0, rev.keyframes.revTimelineUnresolvedPropertyCount),
            DeepInspectMetric("revTimelineUnresolvedKeyFrames", 0, rev.keyframes.revTimelineUnresolvedKeyFrameCount),
            DeepInspectMetric("revAnimationNameAnchors", 0, rev.revSignals.animationNameAnchorCount),
            DeepInspectMetric("revUniqueAnimationNames", 0, rev.revSignals.uniqueAnimationNameCount),
            DeepInspectMetric("revRawLinearAnimationBlocks", 0, rev.revSignals.rawLinearAnimationBlockCount),
            DeepInspectMetric("revRawUniqueLinearAnimationNames", 0, rev.revSignals.uniqueRawLinearAnimationNameCount),
            DeepInspectMetric("revStateMachineNameAnchors", 0, rev.revSignals.stateMachineNameAnchorCount),
            DeepInspectMetric("revUniqueStateMachineNames", 0, rev.revSignals.uniqueStateMachineNameCount),
            DeepInspectMetric("revArtProbeRecordCount", 0, rev.revSignals.artProbeRecordCount),
        )
        // A metric counts as aligned only when its delta is exactly 0.
        val aligned = metrics.count { it.delta == 0 }
        // Positive when the .rev holds more raw records: .riv 200 and .rev 230 give 30.
        val rawRecordDelta = rev.recordCount - riv.recordCount
        // The classification uses the normalised .rev covered count, not the raw one.
        val rawRecordEvidenceClassification = rawRecordEvidenceClass(
            rawRecordDelta = rawRecordDelta,
            remainingDiffs = metrics.size - aligned,
            rivCoveredRecordCount = riv.coveredRecordCount,
            revCoveredRecordCount = comparableRevCoveredRecordCount,
        )
        val builder = StringBuilder()
        // Top-level keys are written in a fixed order: inputs, summary, normalization, metrics,
        // rawRecordEvidence, evidenceMetrics, diagnostics, raw.
        builder.appendLine("{")
        builder.appendLine("  \"schemaVersion\": \"joyous.deep-inspect.compare.v0\",")
        builder.appendLine("  \"kind\": \"joyous.deep-inspect.compare\",")
        builder.appendLine("  \"inputs\": {")
        builder.appendLine("    \"riv\": \"${json(rivFile.absolutePath)}\",")
        builder.appendLine("    \"rev\": \"${json(revFile.absolutePath)}\"")
        builder.appendLine("  },")
        builder.appendLine("  \"summary\": {")
        builder.appendLine("    \"metricCount\": ${metrics.size},")
        builder.appendLine("    \"alignedMetrics\": $aligned,")
        builder.appendLine("    \"remainingDiffs\": ${metrics.size - aligned}")
        builder.appendLine("  },")
        builder.appendLine("  \"normalization\": {")
        // A missing version prints 0 and 0 rather than null, and the legacy profile is then always
        // false.
        builder.appendLine("    \"targetRuntimeMajor\": ${targetVersion?.first ?: 0},")
        builder.appendLine("    \"targetRuntimeMinor\": ${targetVersion?.second ?: 0},")
        builder.appendLine("    \"legacyTimelineProfile\": $useLegacyTimelineProfile")
        builder.appendLine("  },")
        builder.appendLine("  \"metrics\": [")
        // appendMetricJson stops right after the closing brace, so the comma can go directly after
        // it; the newline is added separately after every element.
        metrics.forEachIndexed { index, metric ->
            builder.appendMetricJson(metric, "    ")
            if (index != metrics.lastIndex) {
                builder.append(',')
            }
            builder.appendLine()
        }
        builder.appendLine("  ],")
        builder.appendLine("  \"rawRecordEvidence\": {")
        builder.appendLine("    \"classification\": \"${json(rawRecordEvidenceClassification)}\",")
        builder.appendLine("    \"rivRawRecords\": ${riv.recordCount},")
        builder.appendLine("    \"revRawRecords\": ${rev.recordCount},")
        builder.appendLine("    \"delta\": $rawRecordDelta,")
        builder.appendLine("    \"rivCoveredRecords\": ${riv.coveredRecordCount},")
        builder.appendLine("    \"revCoveredRecords\": $comparableRevCoveredRecordCount,")
        builder.appendLine("    \"note\": \"${json(rawRecordEvidenceNote(rawRecordEvidenceClassification))}\"")
        builder.appendLine("  },")
        builder.appendLine("  \"evidenceMetrics\": [")
        evidenceMetrics.forEachIndexed { index, metric ->
            builder.appendMetricJson(metric, "    ")
            if (index != evidenceMetrics.lastIndex) {
                builder.append(',')
            }
            builder.appendLine()
        }
        builder.appendLine("  ],")
        builder.appendLine("  \"diagnostics\": {")
        builder.appendLine("    \"riv\": ${diagnosticsJson(riv)},")
        builder.appendLine("    \"rev\": ${diagnosticsJson(rev)}")
        builder.appendLine("  },")
        builder.appendLine("  \"raw\": {")
        // The native JSON is inserted without escaping or validation, so the output is valid only
        // if the report is. prependIndent indents every line by four spaces, and trimStart removes
        // the indent from the first line so it follows the key.
        builder.appendLine("    \"riv\": ${rivJson.prependIndent("    ").trimStart()},")
        builder.appendLine("    \"rev\": ${revJson.prependIndent("    ").trimStart()}")
        builder.appendLine("  }")
        builder.appendLine("}")
        // trimEnd drops the final newline, so the output ends at the closing brace.
        return builder.toString().trimEnd()
    }

    /**
     * Branches are tested top to bottom, so equal raw counts give aligned even when formal metrics
     * still differ. Delta 30 with 2 remaining diffs is decoded-metric-gap. Delta -12 with no diffs
     * and equal covered counts is riv-expanded-or-rev-compressed. Delta 30 under the same
     * conditions is rev-probe-surplus.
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
     * Gives each classification a fixed note; the else covers any string other than the five that
     * rawRecordEvidenceClass returns.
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
        // A regex search over raw text, not a JSON parse. The first 'major' and the first 'minor'
        // key followed by digits are taken from anywhere in the report, whatever object holds
        // them. '"major": 7, "minor": 1' gives the pair 7 and 1. A quoted or negative value does
        // not match, and digits too large for Int give null.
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
     * Indentation is fixed for placement under diagnostics.riv and diagnostics.rev. Items sit at
     * six spaces and the closing bracket at four. The opening bracket has no indent because it
     * follows the key. An empty list renders as an opening bracket, a newline and the indented
     * closing bracket.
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
                if (index != evidence.diagnostics.lastIndex) {
                    appendLine(",")
                } else {
                    appendLine()
                }
            }
            append("    ]")
        }

    /**
     * Writes one metric object with no trailing newline or comma, leaving both to the caller. The
     * name is escaped, riv, rev and delta are printed as numbers, and coverage is inserted as
     * whatever coverageJson returns.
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

    /**
     * Summary counts are totals over all artboards; inputs adds up every state machine's inputs.
     * assetPath always points into src/main/assets with the file's name, wherever the input lives.
     * The project block nests androidProjectJson, re-indented.
     */
    private fun androidMetadataJson(
        fileInfo: RiveFileInfo,
        profile: AndroidCliProjectProfile,
    ): String =
        buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.android-metadata.v0\",")
            appendLine("  \"kind\": \"joyous-rive.android.metadata\",")
            appendLine("  \"path\": \"${json(fileInfo.path)}\",")
            appendLine("  \"project\": ${androidProjectJson(profile).prependIndent("  ").trimStart()},")
            appendLine("  \"summary\": {")
            appendLine("    \"artboards\": ${fileInfo.artboards.size},")
            appendLine("    \"animations\": ${fileInfo.artboards.sumOf { artboard -> artboard.animations.size }},")
            appendLine("    \"stateMachines\": ${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.size }},")
            appendLine("    \"inputs\": ${fileInfo.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }},")
            appendLine("    \"assets\": ${fileInfo.embeddedAssets.size}")
            appendLine("  },")
            appendLine("  \"usage\": {")
            appendLine("    \"assetPath\": \"src/main/assets/${json(File(fileInfo.path).name)}\",")
            appendLine("    \"maxDevicePreviewInstances\": 16,")
            appendLine("    \"devicePreviewRoute\": \"android-device-shell\"")
            appendLine("  }")
            appendLine("}")
        }.trimEnd()

    /**
     * Resolves an artboard and an optional animation, then renders the snippet for the chosen
     * framework. A failed lookup returns a failure output instead of a snippet.
     */
    private fun androidSnippet(
        fileInfo: RiveFileInfo,
        framework: AndroidCliFramework,
        rivPath: String,
        artboardName: String?,
        animationName: String?,
    ): RiveToolOutput {
        // A named artboard must match exactly. Without a name, the default artboard is used, then
        // the first artboard, and a file with neither is a failure.
        val artboard =
            if (artboardName != null) {
                fileInfo.artboards.firstOrNull { it.name == artboardName }
                    ?: return RiveToolOutput.failure("Artboard not found: $artboardName")
            } else {
                fileInfo.defaultArtboard
                    ?: fileInfo.artboards.firstOrNull()
                    ?: return RiveToolOutput.failure("No Artboard found in .riv file.")
            }
        // The elvis chain has three outcomes. A requested name that exists on the artboard is
        // kept. A requested name that does not exist makes the let run a non-local return with a
        // failure. With no request, the artboard's first animation is used, or null when it has
        // none, and the setAnimationName line is then left out.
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

    /**
     * Emits only the view wiring lines. The snippet uses an identifier named context that it does
     * not define itself.
     */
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
            if (animation != null) {
                appendLine("riveView.setAnimationName(\"${jsonJs(animation)}\")")
            }
            appendLine("riveView.play()")
        }.trimEnd()

    /**
     * The same lines as the Kotlin form, written with Java declaration syntax and semicolons;
     * strings are escaped the same way.
     */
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

    /**
     * Wraps the same view setup in a composable through AndroidView's factory. It ends with
     * append, not appendLine, so like the other two snippets it has no trailing newline.
     */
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
            append("}")
        }

    /**
     * Builds four checks and an overall status from them. riv-file passes only for an existing
     * file whose extension is riv in any case. android-project follows profile.supported.
     * rive-runtime passes when any evidence string contains 'rive' in any case.
     */
    private fun androidValidationJson(
        projectDir: File,
        rivFile: File,
        profile: AndroidCliProjectProfile,
    ): String {
        // android-assets passes only when both of two tests hold. First, the .riv path, normalised
        // but not made absolute, must start with the normalised project path. Second, its text
        // with backslashes turned to slashes must contain '/src/main/assets/'. Otherwise the check
        // warns.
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
            // For example, a warn together with a blocked gives blocked, and a single fail
            // outranks everything else.
            checks.any { it.status == "fail" } -> "fail"
            checks.any { it.status == "blocked" } -> "blocked"
            checks.any { it.status == "warn" } -> "warn"
            else -> "pass"
        }
        return buildString {
            appendLine("{")
            appendLine("  \"schemaVersion\": \"joyous-rive.android-validation.v0\",")
            appendLine("  \"kind\": \"joyous-rive.android.validation\",")
            appendLine("  \"status\": \"$overall\",")
            appendLine("  \"project\": ${androidProjectJson(profile).prependIndent("  ").trimStart()},")
            appendLine("  \"checks\": [")
            checks.forEachIndexed { index, check ->
                appendLine("    {")
                appendLine("      \"id\": \"${json(check.id)}\",")
                appendLine("      \"status\": \"${json(check.status)}\",")
                appendLine("      \"message\": \"${json(check.message)}\"")
                // The separator is built into the closing line: every check but the last gets a
                // comma.
                appendLine("    }${if (index == checks.lastIndex) "" else ","}")
            }
            appendLine("  ]")
            appendLine("}")
        }.trimEnd()
    }

    /**
     * projectKind, language, resourceStrategy, previewRoute and confidence are inserted via
     * toString with no escaping. packageName, appModulePath and the evidence entries go through
     * json. A null appModulePath becomes JSON null, and evidence is a one-line array. This text is
     * also nested inside the Android metadata and validation reports.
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
        appendLine("  \"packageName\": \"${json(profile.packageName)}\",")
        appendLine("  \"appModulePath\": ${profile.appModulePath?.let { "\"${json(it)}\"" } ?: "null"},")
        appendLine("  \"supported\": ${profile.supported},")
        appendLine("  \"evidence\": [${profile.evidence.joinToString(", ") { "\"${json(it)}\"" }}]")
        appendLine("}")
    }.trimEnd()

    /**
     * Matching ignores case. An absent flag counts as auto, which means Kotlin. Any other value
     * returns null, which snippet reports as a usage error.
     */
    private fun resolveAndroidFramework(value: String?): AndroidCliFramework? =
        when (value?.lowercase() ?: "auto") {
            "auto", "kotlin" -> AndroidCliFramework.KOTLIN
            "java" -> AndroidCliFramework.JAVA
            "compose" -> AndroidCliFramework.COMPOSE
            else -> null
        }

    /**
     * Explicit plain, react or vue ignore the detected profile. For auto, frameworks not named in
     * the inner when pass through unchanged; unknown values return null.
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
     * Shared gate for every command that reads .riv metadata. Existence, regular file and a .riv
     * extension (ignoring case) are checked in that order, each failing with exit 1. 'hero.RIV'
     * passes but 'hero.riv.bak' does not. onSuccess runs only for a Success, and its CliResult is
     * returned unchanged.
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
        // The parser gets file.path, the path as given rather than an absolute one. A Failure
        // prints the error's message, or its class name when the message is null.
        return when (val result = parser.parse(file.path)) {
            is RiveParseResult.Success -> onSuccess(result.file)
            is RiveParseResult.Failure -> CliResult(
                1,
                stderr = "Failed to parse .riv file: ${result.error.message ?: result.error::class.java.name}",
            )
        }
    }

    /**
     * Exit 2 marks bad arguments, as opposed to the exit 1 used for missing files and runtime
     * failures.
     */
    private fun usageError(message: String): CliResult = CliResult(2, stderr = message)

    /**
     * Success puts content on stdout with exit 0, failure puts error on stderr with exit 1, and
     * either one when null becomes an empty string.
     */
    private fun RiveToolOutput.toCliResult(): CliResult =
        if (isSuccess) CliResult(0, stdout = content.orEmpty()) else CliResult(1, stderr = error.orEmpty())

    /**
     * trimIndent strips the common leading whitespace so the text prints flush left; the same text
     * is appended to the unknown-command error.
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
     * Maps each name in runCommand's help set to its own text.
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

    /**
     * Printed for metadata --help and with a missing path. Targets other than the ones listed here
     * fall back to the ArkTS metadata.
     */
    private fun metadataHelp(): String = """
        rivc metadata

        Print Joyous Inspector for Rive metadata JSON for a .riv file.

        Usage:
          rivc metadata <file.riv> [--target arkts]
          rivc metadata <file.riv> --target web [--project .]
          rivc metadata <file.riv> --target android [--project .]
          rivc metadata <file.riv> --target flutter [--project .]
          rivc --error-format json metadata <file.riv>

        Example:
          rivc metadata entry/src/main/resources/rawfile/example.riv

        Output:
          ArkTS output: JSON with schemaVersion, kind, language, resourceReferences,
          capabilities, generationTargets, and artboards.
          Web output: JSON with Web project profile and runtime summary.
          Android output: JSON with Android project profile, Rive runtime summary,
          asset path, and Android device preview route.
          Flutter output: JSON with Flutter project profile, Rive runtime summary,
          asset path, and Flutter usage reference command.
          JSON is written to stdout.

        Safety:
          Read-only. Does not write files, install dependencies, or launch devices.
    """.trimIndent()

    private fun snippetHelp(): String = """
        rivc snippet

        Print a conservative ArkTS, Web, or Android snippet for a .riv Artboard.

        Usage:
          rivc snippet <file.riv> [--artboard "<name>"] [--animation "<name>"] --target arkts
          rivc snippet <file.riv> --target web --framework auto
          rivc snippet <file.riv> --target web --framework react
          rivc snippet <file.riv> --target web --framework vue
          rivc snippet <file.riv> --target web --framework plain
          rivc snippet <file.riv> --target android --framework auto
          rivc snippet <file.riv> --target android --framework kotlin
          rivc snippet <file.riv> --target android --framework java
          rivc snippet <file.riv> --target android --framework compose
          rivc snippet <file.riv> --target flutter [--project .]
          rivc --error-format json snippet <file.riv> [--artboard "<name>"] --target arkts

        Examples:
          rivc snippet entry/src/main/resources/rawfile/example.riv --target arkts
          rivc snippet public/example.riv --target web --framework auto
          rivc snippet app/src/main/assets/example.riv --target android --framework compose
          rivc snippet assets/example.riv --target flutter --project .
          rivc snippet entry/src/main/resources/rawfile/example.riv --artboard "Access 2" --target arkts
          rivc snippet entry/src/main/resources/rawfile/example.riv --artboard "Access 2" --animation "AccessIdle" --target arkts

        Output:
          ArkTS code that uses RiveAnimationView with @ohos/rive and @rawfile.
          Web target prints a React component, Vue component, or plain WebGL module snippet.
          Android target prints Kotlin, Java, or Compose RiveAnimationView wiring.
          Flutter target prints a Dart widget reference using the Flutter rive package.
          If --artboard is omitted, the default Artboard is used.
          Runtime playback, artboard selection, and state machine APIs remain TODOs
          until the exact @ohos/rive API is confirmed.
          Snippet text is written to stdout.

        Safety:
          Read-only. Prints to stdout only. Does not modify ArkTS source files.
    """.trimIndent()

    private fun referenceHelp(): String = """
        rivc reference

        Generate JoyousRive usage reference files. The Flutter target writes a reviewable
        reference directory and does not modify pubspec.yaml or app source files.

        Usage:
          rivc reference <file.riv> --target flutter --project .
          rivc reference <file.riv> --target flutter --project . --output-dir rive-flutter-reference/example

        Output:
          README.md, lib/*Reference.dart, pubspec.assets.md, FlutterMetadata.json,
          and a copied assets/<file.riv>.

        Safety:
          Writes only the reference output directory. Does not install dependencies,
          edit pubspec.yaml, edit Dart source, launch devices, or upload .riv files.
    """.trimIndent()

    private fun skeletonHelp(): String = """
        rivc skeleton export / export-all

        Export selected linear animations as joyous-motion-v1 skeleton motion JSON.

        Usage:
          rivc skeleton export <file.riv> [--artboard "<name>"] [--animation "<name>"] [--fps 30] [--speed 1.0] [--output motion.json]
          rivc skeleton export-all <file.riv> --output-dir motions [--fps 30] [--speed 1.0] [--manifest motion-manifest.json]
          rivc --error-format json skeleton export <file.riv> --animation "Walk" --output walk.joyous-motion.json

        Examples:
          rivc skeleton export entry/src/main/resources/rawfile/character.riv --animation "Walk" --fps 30
          rivc skeleton export character.riv --artboard "Character" --animation "Run" --output character-run.joyous-motion.json
          rivc skeleton export-all character.riv --output-dir motions --fps 30

        Output:
          Single export writes JSON with schemaVersion joyous-motion-v1, source metadata, export parameters,
          artboard metadata, animation metadata, static bone hierarchy, rest pose,
          and sampled frame poses. JSON is written to stdout unless --output is provided.
          Batch export writes one JSON file per valid skeleton animation and a
          joyous-motion-manifest-v1 file. Animations without valid bones are skipped
          and recorded in the manifest instead of failing the whole batch.

        Scope:
          The first version supports linear animations. State machine interaction
          recording is reserved for a future command so exported motion stays deterministic.

        Safety:
          Read-only for .riv files. Writes only paths under --output or --output-dir.
    """.trimIndent()

    private fun motionHelp(): String = """
        rivc motion validate

        Validate a joyous-motion-v1 skeleton motion JSON file.

        Usage:
          rivc motion validate <file.joyous-motion.json>
          rivc --error-format json motion validate <file.joyous-motion.json>

        Output:
          JSON with schemaVersion joyous-motion-validation-v1, status, motion summary,
          and validation checks. Exit code is 0 for pass and 1 for fail.

        Safety:
          Read-only. Does not modify the motion JSON file or the source .riv file.
    """.trimIndent()

    /**
     * A single escaped string literal with no trimIndent, so its leading spaces and line breaks
     * print exactly as written.
     */
    private fun runtimeHelp(): String =
        "      rivc runtime parameters / checklist / preview-preflight\n\n      Report runtime-editable StateMachine inputs and ViewModel properties for a .riv file.\n\n      Usage:\n        rivc runtime parameters <file.riv> --json\n        rivc runtime checklist <file.riv> --markdown\n        rivc runtime checklist <file.riv> --json\n        rivc runtime preview-preflight <file.riv>\nrivc runtime render-frame <file.riv> --output frame.png [--width 640] [--height 480] [--animation Staff] [--advance-frames 1] [--frame-delay-ms 16] [--speed 1.0]\n        rivc runtime pointer-smoke <file.riv> --x 44.6 --y 223.1 [--output clicked.png]\n        rivc runtime pointer-debug <file.riv> --x 44.6 --y 223.1\n        rivc runtime inspect-preflight <file.riv>\n        rivc --error-format json runtime parameters <file.riv> --json\n\n      Output:\n        parameters: JSON with schemaVersion rive-studio.runtime-parameters.v0,\n        summary counts, StateMachine inputs, ViewModel properties, and current\n        classification: live, unsupported, or unknown.\n\n        checklist: Markdown table or JSON plan for visual validation. Use result values:\n        pass, no-visible-change, needs-rebuild, unsupported, or blocked.\n\n        preview-preflight: creates a native preview context, loads the file, and renders\n        one tiny frame. The IDE runs this in a separate JVM before opening preview so a\n        native crash cannot bring down the IDE process.\n\nrender-frame: renders a native preview frame to a PNG for automated visual\nsmoke checks. Use --advance-frames to capture a later animation frame.\n\n        pointer-smoke: activates a state machine, sends pointerDown/pointerUp at\n        artboard coordinates, reports native hit/miss, and optionally renders the\n        clicked frame to a PNG.\n\n        pointer-debug: activates a state machine and prints listener target /\n        shape hit-test diagnostics for the supplied Rive coordinate.\n\n        inspect-preflight: parses inspector metadata in a separate JVM before the IDE\n        calls native inspector APIs, protecting the IDE from parser-side native crashes.\n\n      Scope:\n        Most commands are metadata-based and read-only. render-frame and pointer-smoke\n        write only the requested PNG and can provide automated visual smoke evidence.\n        Use checklist before and during manual IDE preview validation for interactive files.\n\n      Safety:\n        Read-only. Does not modify .riv files, install dependencies, launch devices, or upload files."

    private fun skillHelp(): String = """
        rivc skill

        Print or write a generic Rive Agent Skill markdown file.

        The skill teaches AI coding assistants how to use Joyous Inspector for Rive CLI safely:
        inspect real .riv metadata, generate conservative snippets, avoid guessing
        Artboard/Input names, and keep edits focused.

        Usage:
          rivc skill
          rivc skill --output .joyous/rive/SKILL.md
          rivc skill --cli /Users/me/.joyous/bin/rivc --output .joyous/rive/SKILL.md

        Output:
          Without --output, markdown is written to stdout.
          With --output, parent directories are created and the skill file is written.

        Safety:
          Does not parse .riv files, install dependencies, modify PATH, upload files,
          or launch devices. It writes only the path explicitly passed to --output.
    """.trimIndent()

    private fun validateHelp(): String = """
        rivc validate

        Validate a Harmony/ArkTS, Web, Android, or Flutter project integration for a .riv file.

        Usage:
          rivc validate <project-dir> --riv <file.riv> [--target arkts]
          rivc validate <project-dir> --target web --riv public/demo.riv
          rivc validate <project-dir> --target android --riv app/src/main/assets/demo.riv
          rivc validate <project-dir> --target flutter --riv assets/demo.riv
          rivc --error-format json validate <project-dir> --riv <file.riv>

        Example:
          rivc validate . --riv entry/src/main/resources/rawfile/example.riv

        Output:
          JSON with schemaVersion, kind, status, project profile, and checks.
          ArkTS schema: rive-studio.integration-validation.v0.
          Web schema: rive-studio.web-validation.v0.
          Android schema: joyous-rive.android-validation.v0.
          Flutter schema: joyous-rive.flutter-validation.v0.

        Checks:
          - project directory exists
          - .riv file exists
          - .riv file is under src/main/resources/rawfile
          - @ohos/rive dependency appears in oh-package.json5
          - ArkTS source references RiveAnimationView and the expected @rawfile resource
          - Web project detection, package.json, runtime dependency, and source reference hints
          - Android project detection, src/main/assets placement, and Rive runtime dependency hints
          - Flutter project detection, pubspec assets, rive package, and Dart source reference hints

        Safety:
          Read-only. Does not modify project files, install dependencies, launch devices, or upload files.
    """.trimIndent()

    private fun projectHelp(): String = """
        rivc project detect

        Detect a Web, Android, or Flutter project profile.

        Usage:
          rivc project detect <project-dir> --json
          rivc project detect <project-dir> --json --target android
          rivc project detect <project-dir> --json --target flutter

        Output:
          Web JSON uses schemaVersion rive-studio.web-project.v0 with framework,
          bundler, language, assetStrategy, confidence, and evidence.
          Android JSON uses schemaVersion joyous-rive.android-project.v0 with
          projectKind, language, resourceStrategy, previewRoute, confidence, and evidence.
          Flutter JSON uses schemaVersion joyous-rive.flutter-project.v0 with
          projectKind, packageName, assetStrategy, previewRoutes, confidence, and evidence.

        Safety:
          Read-only. Does not install dependencies or modify project files.
    """.trimIndent()
}
