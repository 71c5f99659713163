package com.welraria.rivestudio.cli

import java.io.PrintStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Command-line front end. It writes all output to the two injected streams, never to System.out or
 * System.err directly, and every path through run ends in an exit code.
 */
class RiveStudioCli(
    private val stdout: PrintStream,
    private val stderr: PrintStream,
) {
    /**
     * Each collaborator is created once per CLI instance and shared by every command this instance
     * runs.
     */
    private val jsonSupport = RiveStudioJsonSupport()
    private val exitCodeResolver = RiveStudioCliExitCodeResolver()
    private val metadataInspector = JoyousRiveMetadataInspector()
    private val projectInspector = RiveStudioProjectInspector()
    private val integrationValidator = RiveStudioIntegrationValidator()
    private val skeletonExportService = RiveStudioSkeletonExportService()
    private val motionValidator = RiveStudioMotionValidationService()
    private val runtimeDiagnosticsService = RiveStudioRuntimeDiagnosticsService()
    private val agentSkillService = RiveStudioAgentSkillService()

    /**
     * Returns the process exit code. Usage errors and any other Throwable are caught here and
     * turned into printed diagnostics plus a code, so nothing propagates to the caller.
     */
    fun run(args: List<String>): Int {
        // Starts as plain text so that a failure inside parseInvocation itself is still reported.
        // It is only switched to the requested format after parsing succeeds.
        var errorFormat = ErrorFormat.PLAIN_TEXT
        return try {
            val invocation = parseInvocation(args)
            val commandArgs = invocation.commandArgs
            errorFormat = invocation.errorFormat
            // With help requested, commandArgs[0] is skipped and commandArgs[1] names the command
            // to describe. For example, [x, "metadata"] shows the metadata help. Too few arguments
            // gives the global help with a help flag and an unknown-command error for "" without
            // one. The return leaves run from inside the try, so the catch clauses still apply.
            val commandIndex = (if (invocation.showHelp) 1 else 0).takeIf { it < commandArgs.size }
                ?: return if (invocation.showHelp) {
                    runGlobalHelp(invocation.errorFormat)
                } else {
                    unknownCommand("", invocation.errorFormat)
                }
            val command = commandArgs[commandIndex]
            if (invocation.showHelp) {
                runHelpCommand(command, invocation.errorFormat)
            } else {
                when (command) {
                    "metadata" -> runMetadata(commandArgs, invocation.errorFormat)
                    "project" -> runProject(commandArgs, invocation.errorFormat)
                    "validate" -> runValidate(commandArgs, invocation.errorFormat)
                    "snippet" -> runSnippet(commandArgs, invocation.errorFormat)
                    "reference" -> runReference(commandArgs)
                    "skill" -> runSkill(commandArgs, invocation.errorFormat)
                    "skeleton" -> runSkeleton(commandArgs, invocation.errorFormat)
                    "motion" -> runMotion(commandArgs, invocation.errorFormat)
                    "runtime" -> runRuntime(commandArgs, invocation.errorFormat)
                    "--help", "-h", "help" -> runGlobalHelp(invocation.errorFormat)
                    else -> unknownCommand(command, invocation.errorFormat)
                }
            }
        } catch (error: CliUsageException) {
            // This clause must stay above the Throwable clause, otherwise usage errors would be
            // reported as runtime failures.
            printCliUsageException(error, errorFormat)
        } catch (error: Throwable) {
            // Catching Throwable, and not only Exception, keeps errors from the JSON layer or the
            // inspectors from escaping run. For example, .jsonObject on non-object metadata ends
            // up here.
            printCliRuntimeException(error, errorFormat)
        }
    }

    private fun runMetadata(args: List<String>, errorFormat: ErrorFormat): Int {
        // The help flag is checked before any option parsing, so "metadata --help" works without a
        // .riv path and ignores any unknown options that come with it.
        if (hasHelpFlag(args)) {
            stdout.println(metadataHelp())
            return 0
        }
        return runMetadataInspect(args, errorFormat)
    }

    private fun runMetadataInspect(args: List<String>, errorFormat: ErrorFormat): Int {
        val options = parseMetadataOptions(args)
        val inspection = metadataInspector.inspect(options.inputPath)
        // On a metadata error nothing goes to stdout and the exit code is 1, whatever target was
        // requested.
        if (inspection.metadataError != null) {
            printMetadataError(inspection, options.inputPath, errorFormat)
            return 1
        }
        // ARKTS is the default when no --target is given. The other targets also merge in a
        // project profile when --project is set.
        val payload = when (options.target) {
            OutputMetadataTarget.ARKTS -> RiveStudioMetadataExport.createPayload(
                inputPath = options.inputPath,
                metadataJson = inspection.json,
            )
            OutputMetadataTarget.WEB ->
                createWebMetadataPayload(
                    inputPath = options.inputPath,
                    metadataJson = inspection.json,
                    projectDir = options.projectDir,
                )
            OutputMetadataTarget.ANDROID ->
                createAndroidMetadataPayload(
                    inputPath = options.inputPath,
                    metadataJson = inspection.json,
                    projectDir = options.projectDir,
                )
            OutputMetadataTarget.FLUTTER ->
                createFlutterMetadataPayload(
                    inputPath = options.inputPath,
                    metadataJson = inspection.json,
                    projectDir = options.projectDir,
                )
        }
        // JSON prints the payload string as built. Plain text passes it through prettyPrint.
        when (options.errorFormat) {
            ErrorFormat.JSON -> stdout.println(payload)
            ErrorFormat.PLAIN_TEXT -> stdout.println(payload.prettyPrint())
        }
        return 0
    }

    /**
     * Expected layout: args[0] is the command word, args[1] is the .riv path, and options follow.
     * The path is positional and taken as is, even if it starts with "--".
     */
    private fun parseMetadataOptions(args: List<String>): CliMetadataOptions {
        var index = 1
        val inputPath = args.getOrNull(index)
        if (inputPath == null) {
            throw CliUsageException("Missing .riv file path", ErrorFormat.PLAIN_TEXT)
        }
        index += 1

        // Defaults when no option overrides them: ARKTS target and no project directory.
        var target = OutputMetadataTarget.ARKTS
        var projectDir: String? = null
        while (index < args.size) {
            val arg = args[index]
            when {
                // The two-token form is only taken when a value follows. A trailing "--target"
                // with nothing after it falls through to the unknown-option error. Repeated
                // options overwrite each other, so the last one wins.
                arg == "--target" && index + 1 < args.size -> {
                    target = parseMetadataTarget(args[index + 1], ErrorFormat.PLAIN_TEXT)
                    index += 2
                }
                arg.startsWith("--target=") -> {
                    // substringAfter splits at the first '=' only. "--target=" passes an empty
                    // value, which parseMetadataTarget rejects.
                    target = parseMetadataTarget(arg.substringAfter("="), ErrorFormat.PLAIN_TEXT)
                    index += 1
                }
                arg == "--project" && index + 1 < args.size -> {
                    projectDir = args[index + 1]
                    index += 2
                }
                arg.startsWith("--project=") -> {
                    // "--project=a=b" yields "a=b". "--project=" yields an empty string, not null,
                    // so a projectDir key is still emitted.
                    projectDir = arg.substringAfter("=")
                    index += 1
                }
                else -> throw CliUsageException("Unknown metadata option: $arg", ErrorFormat.PLAIN_TEXT)
            }
        }

        return CliMetadataOptions(
            inputPath = inputPath,
            target = target,
            projectDir = projectDir,
            errorFormat = ErrorFormat.PLAIN_TEXT,
        )
    }

    /**
     * Matching is exact and case-sensitive. "arkts" is accepted but "ArkTS" is rejected with a
     * usage error in the given format.
     */
    private fun parseMetadataTarget(value: String, errorFormat: ErrorFormat): OutputMetadataTarget =
        when (value) {
            "arkts", "harmony-arkts", "harmonyos-arkts" -> OutputMetadataTarget.ARKTS
            "web", "frontend" -> OutputMetadataTarget.WEB
            "android", "harmony-android", "harmonyos-android" -> OutputMetadataTarget.ANDROID
            "flutter", "dart", "flutter-dart" -> OutputMetadataTarget.FLUTTER
            else -> throw CliUsageException("Unsupported metadata target: $value", errorFormat)
        }

    /**
     * metadataJson must parse to a JSON object. A missing "artboards" key counts as zero
     * artboards, but a present non-array value throws.
     */
    private fun createWebMetadataPayload(inputPath: String, metadataJson: String, projectDir: String?): String {
        val inspection = inspectWebProject(projectDir)
        val metadata = jsonSupport.parseJson(metadataJson)
        val metadataObject = metadata.jsonObject
        val artboards = metadataObject["artboards"]?.jsonArray ?: emptyList()
        val payload = buildJsonObject {
            put("schemaVersion", JsonPrimitive("rive-studio.web-metadata.v0"))
            put("kind", JsonPrimitive("web-metadata"))
            put("input", JsonPrimitive(inputPath))
            put("language", JsonPrimitive("javascript"))
            // projectDir is left out of the payload entirely when absent, rather than written as
            // null.
            if (projectDir != null) put("projectDir", JsonPrimitive(projectDir))
            // Without a project inspection, both project and dependencyPresent still appear, as
            // JsonNull and false.
            put("project", inspection?.let { projectInspector.createWebProjectProfile(it) } ?: JsonNull)
            put(
                "runtime",
                buildJsonObject {
                    put("packageName", JsonPrimitive("@rive-app/canvas"))
                    // "== true" folds a null inspection into false.
                    put("dependencyPresent", JsonPrimitive(inspection?.hasRiveRuntimeDependency() == true))
                    // The any and count pairs use the same predicate. For example, 3 artboards
                    // with 2 vector-render ones give hasVectorRender true and
                    // vectorRenderArtboardCount 2.
                    put("hasVectorRender", JsonPrimitive(artboards.any { it.hasVectorRenderResource() }))
                    put("hasVectorRawText", JsonPrimitive(artboards.any { it.hasVectorRawTextResource() }))
                    put("vectorRenderArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRenderResource() }))
                    put("vectorRawTextArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRawTextResource() }))
                },
            )
            // The parsed metadata is embedded unchanged as the last key.
            put("metadata", metadata)
        }
        // The result is already pretty-printed here, independent of the format chosen in
        // runMetadataInspect.
        return payload.prettyPrint()
    }

    private fun createAndroidMetadataPayload(inputPath: String, metadataJson: String, projectDir: String?): String {
        // The project inspection also receives inputPath, which the Android profile builder uses
        // as well.
        val inspection = inspectAndroidProject(projectDir, inputPath)
        val metadata = jsonSupport.parseJson(metadataJson)
        val metadataObject = metadata.jsonObject
        val artboards = metadataObject["artboards"]?.jsonArray ?: emptyList()
        val payload = buildJsonObject {
            put("schemaVersion", JsonPrimitive("joyous-rive.android-metadata.v0"))
            put("kind", JsonPrimitive("android-metadata"))
            put("target", JsonPrimitive("android"))
            put("input", JsonPrimitive(inputPath))
            put("language", JsonPrimitive("kotlin"))
            if (projectDir != null) put("projectDir", JsonPrimitive(projectDir))
            put("project", inspection?.let { projectInspector.createAndroidProjectProfile(it, inputPath) } ?: JsonNull)
            put(
                "runtime",
                buildJsonObject {
                    put("packageName", JsonPrimitive("app.rive:rive-android"))
                    put("dependencyPresent", JsonPrimitive(inspection?.hasRiveAndroidDependency() == true))
                    put("hasVectorRender", JsonPrimitive(artboards.any { it.hasVectorRenderResource() }))
                    put("hasVectorRawText", JsonPrimitive(artboards.any { it.hasVectorRawTextResource() }))
                    put("vectorRenderArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRenderResource() }))
                    put("vectorRawTextArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRawTextResource() }))
                },
            )
            // The preview block is fixed text. It does not depend on the inspection or the .riv
            // contents.
            put("preview", buildJsonObject {
                put("route", JsonPrimitive("Android device via IDEA Android SDK"))
                put("scope", JsonPrimitive("Runs on an Android emulator or connected device selected inside this IDE."))
            })
            put("metadata", metadata)
        }
        return payload.prettyPrint()
    }

    private fun createFlutterMetadataPayload(inputPath: String, metadataJson: String, projectDir: String?): String {
        // Unlike the Web and Android paths, the profile is always present. The inspector returns
        // JSON even for a null projectDir, and that JSON must be an object for line 240 to read
        // it.
        val profileJson = projectInspector.inspectFlutterProjectJson(projectDir, inputPath)
        val profile = jsonSupport.parseJson(profileJson)
        val metadata = jsonSupport.parseJson(metadataJson)
        val metadataObject = metadata.jsonObject
        val artboards = metadataObject["artboards"]?.jsonArray ?: emptyList()
        val payload = buildJsonObject {
            put("schemaVersion", JsonPrimitive("joyous-rive.flutter-metadata.v0"))
            put("kind", JsonPrimitive("flutter-metadata"))
            put("target", JsonPrimitive("flutter"))
            put("input", JsonPrimitive(inputPath))
            put("language", JsonPrimitive("dart"))
            if (projectDir != null) put("projectDir", JsonPrimitive(projectDir))
            put("project", profile)
            put(
                "runtime",
                buildJsonObject {
                    put("packageName", JsonPrimitive("rive"))
                    // A missing, null or non-boolean "hasRiveDependency" all count as false. A
                    // non-primitive value makes jsonPrimitive throw.
                    put("dependencyPresent", JsonPrimitive(profile.jsonObject["hasRiveDependency"]?.jsonPrimitive?.booleanOrNull == true))
                    put("hasVectorRender", JsonPrimitive(artboards.any { it.hasVectorRenderResource() }))
                    put("hasVectorRawText", JsonPrimitive(artboards.any { it.hasVectorRawTextResource() }))
                    put("vectorRenderArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRenderResource() }))
                    put("vectorRawTextArtboardCount", JsonPrimitive(artboards.count { it.hasVectorRawTextResource() }))
                },
            )
            put("usage", buildJsonObject {
                // The reference command needs --project, so it is only offered when a project
                // directory was given.
                if (projectDir != null) {
                    // Inside the raw string, the double quotes around both paths are literal
                    // characters in the emitted command text.
                    put("command", JsonPrimitive("""rivc reference "${inputPath}" --target flutter --project "${projectDir}""""))
                }
                // These are literal path templates. The angle-bracket parts are not filled in with
                // the actual .riv name.
                put("referenceFiles", JsonArray(listOf(
                    JsonPrimitive("rive-flutter-reference/<rive-file-name>/README.md"),
                    JsonPrimitive("rive-flutter-reference/<rive-file-name>/lib/<RiveFileName>Reference.dart"),
                    JsonPrimitive("rive-flutter-reference/<rive-file-name>/pubspec.assets.md"),
                )))
            })
            put("metadata", metadata)
        }
        return payload.prettyPrint()
    }

    /**
     * Variant built from an existing inspection. It carries no metadata block, no projectDir and
     * no vector-resource counts, only the project profile, dependency flag and preview route.
     */
    private fun createAndroidMetadataPayload(inspection: RiveStudioProjectInspector.ProjectInspection?, inputPath: String): String =
        buildJsonObject {
            put("schemaVersion", JsonPrimitive("joyous-rive.android-metadata.v0"))
            put("kind", JsonPrimitive("android-metadata"))
            put("target", JsonPrimitive("android"))
            put("input", JsonPrimitive(inputPath))
            put("language", JsonPrimitive("kotlin"))
            put("project", inspection?.let { projectInspector.createAndroidProjectProfile(it, inputPath) } ?: JsonNull)
            put(
                "runtime",
                buildJsonObject {
                    put("packageName", JsonPrimitive("app.rive:rive-android"))
                    put("dependencyPresent", JsonPrimitive(inspection?.hasRiveAndroidDependency() == true))
                },
            )
            put("preview", buildJsonObject {
                put("route", JsonPrimitive("Android device via IDEA Android SDK"))
                put("scope", JsonPrimitive("Runs on an Android emulator or connected device selected inside this IDE."))
            })
        }.prettyPrint()

    /**
     * Variant built from an existing inspection. The profile and dependency flag come from the
     * inspection, not from parsed profile JSON, and usage lists the reference files without a
     * command.
     */
    private fun createFlutterMetadataPayload(inspection: RiveStudioProjectInspector.ProjectInspection?, inputPath: String): String =
        buildJsonObject {
            put("schemaVersion", JsonPrimitive("joyous-rive.flutter-metadata.v0"))
            put("kind", JsonPrimitive("flutter-metadata"))
            put("target", JsonPrimitive("flutter"))
            put("input", JsonPrimitive(inputPath))
            put("language", JsonPrimitive("dart"))
            put("project", inspection?.let { flutterProfileJson(it, inputPath) } ?: JsonNull)
            put(
                "runtime",
                buildJsonObject {
                    put("packageName", JsonPrimitive("rive"))
                    put("dependencyPresent", JsonPrimitive(inspection?.hasRiveFlutterDependency() == true))
                },
            )
            put(
                "usage",
                buildJsonObject {
                    put("referenceFiles", JsonArray(listOf(
                        JsonPrimitive("rive-flutter-reference/<rive-file-name>/README.md"),
                        JsonPrimitive("rive-flutter-reference/<rive-file-name>/lib/<RiveFileName>Reference.dart"),
                        JsonPrimitive("rive-flutter-reference/<rive-file-name>/pubspec.assets.md"),
                    )))
                },
            )
        }.prettyPrint()

    /**
     * Printed by runMetadata before any argument parsing. The target names listed here are a
     * subset of the aliases accepted by parseMetadataTarget.
     */
    private fun metadataHelp(): String =
        "rivc metadata\n\nPrint Joyous Inspector for Rive metadata JSON for a .riv file.\n\nUsage:\n  rivc metadata <file.riv> [--target arkts]\n  rivc metadata <file.riv> --target web [--project .]\n  rivc metadata <file.riv> --target android [--project .]\n  rivc metadata <file.riv> --target flutter [--project .]\n  rivc --error-format json metadata <file.riv>\n\nExample:\n  rivc metadata entry/src/main/resources/rawfile/example.riv\n\nOutput:\n  ArkTS output: JSON with schemaVersion, kind, language, resourceReferences,\n  capabilities, generationTargets, and artboards.\n  Web output: JSON with Web project profile and runtime summary.\n  Android output: JSON with Android project profile, Rive runtime summary,\n  asset path, and Android device preview route.\n  Flutter output: JSON with Flutter project profile, Rive runtime summary,\n  asset path, and Flutter usage reference command.\n  JSON is written to stdout.\n\nSafety:\n  Read-only. Does not write files, install dependencies, or launch devices."

    private fun snippetHelp(): String =
        "rivc snippet\n\nPrint a conservative ArkTS, Web, or Android snippet for a .riv Artboard.\n\nUsage:\n  rivc snippet <file.riv> [--artboard \"<name>\"] [--animation \"<name>\"] --target arkts\n  rivc snippet <file.riv> --target web --framework auto\n  rivc snippet <file.riv> --target web --framework react\n  rivc snippet <file.riv> --target web --framework vue\n  rivc snippet <file.riv> --target web --framework plain\n  rivc snippet <file.riv> --target android --framework auto\n  rivc snippet <file.riv> --target android --framework kotlin\n  rivc snippet <file.riv> --target android --framework java\n  rivc snippet <file.riv> --target android --framework compose\n  rivc snippet <file.riv> --target flutter [--project .]\n  rivc --error-format json snippet <file.riv> [--artboard \"<name>\"] --target arkts\n\nExamples:\n  rivc snippet entry/src/main/resources/rawfile/example.riv --target arkts\n  rivc snippet public/example.riv --target web --framework auto\n  rivc snippet app/src/main/assets/example.riv --target android --framework compose\n  rivc snippet assets/example.riv --target flutter --project .\n  rivc snippet entry/src/main/resources/rawfile/example.riv --artboard \"Access 2\" --target arkts\n  rivc snippet entry/src/main/resources/rawfile/example.riv --artboard \"Access 2\" --animation \"AccessIdle\" --target arkts\n\nOutput:\n  ArkTS code that uses RiveAnimationView with @ohos/rive and @rawfile.\n  Web target prints a React component, Vue component, or plain WebGL module snippet.\n  Android target prints Kotlin, Java, or Compose RiveAnimationView wiring.\n  Flutter target prints a Dart widget reference using the Flutter rive package.\n  If --artboard is omitted, the default Artboard is used.\n  Runtime playback, artboard selection, and state machine APIs remain TODOs\n  until the exact @ohos/rive API is confirmed.\n  Snippet text is written to stdout.\n\nSafety:\n  Read-only. Prints to stdout only. Does not modify ArkTS source files."

    private fun referenceHelp(): String =
        "rivc reference\n\nGenerate JoyousRive usage reference files. The Flutter target writes a reviewable\nreference directory and does not modify pubspec.yaml or app source files.\n\nUsage:\n  rivc reference <file.riv> --target flutter --project .\n  rivc reference <file.riv> --target flutter --project . --output-dir rive-flutter-reference/example\n\nOutput:\n  README.md, lib/*Reference.dart, pubspec.assets.md, FlutterMetadata.json,\n  and a copied assets/<file.riv>.\n\nSafety:\n  Writes only the reference output directory. Does not install dependencies,\n  edit pubspec.yaml, edit Dart source, launch devices, or upload .riv files."

    private fun skeletonHelp(): String =
        "rivc skeleton export / export-all\n\nExport selected linear animations as joyous-motion-v1 skeleton motion JSON.\n\nUsage:\n  rivc skeleton export <file.riv> [--artboard \"<name>\"] [--animation \"<name>\"] [--fps 30] [--speed 1.0] [--output motion.json]\n  rivc skeleton export-all <file.riv> --output-dir motions [--fps 30] [--speed 1.0] [--manifest motion-manifest.json]\n  rivc --error-format json skeleton export <file.riv> --animation \"Walk\" --output walk.joyous-motion.json\n\nExamples:\n  rivc skeleton export entry/src/main/resources/rawfile/character.riv --animation \"Walk\" --fps 30\n  rivc skeleton export character.riv --artboard \"Character\" --animation \"Run\" --output character-run.joyous-motion.json\n  rivc skeleton export-all character.riv --output-dir motions --fps 30\n\nOutput:\n  Single export writes JSON with schemaVersion joyous-motion-v1, source metadata, export parameters,\n  artboard metadata, animation metadata, static bone hierarchy, rest pose,\n  and sampled frame poses. JSON is written to stdout unless --output is provided.\n  Batch export writes one JSON file per valid skeleton animation and a\n  joyous-motion-manifest-v1 file. Animations without valid bones are skipped\n  and recorded in the manifest instead of failing the whole batch.\n\nScope:\n  The first version supports linear animations. State machine interaction\n  recording is reserved for a future command so exported motion stays deterministic.\n\nSafety:\n  Read-only for .riv files. Writes only paths under --output or --output-dir."

    private fun motionHelp(): String =
        "rivc motion validate\n\nValidate a joyous-motion-v1 skeleton motion JSON file.\n\nUsage:\n  rivc motion validate <file.joyous-motion.json>\n  rivc --error-format json motion validate <file.joyous-motion.json>\n\nOutput:\n  JSON with schemaVersion joyous-motion-validation-v1, status, motion summary,\n  and validation checks. Exit code is 0 for pass and 1 for fail.\n\nSafety:\n  Read-only. Does not modify the motion JSON file or the source .riv file."

    private fun runtimeHelp(): String =
        "      rivc runtime parameters / checklist / preview-preflight\n\n      Report runtime-editable StateMachine inputs and ViewModel properties for a .riv file.\n\n      Usage:\n        rivc runtime parameters <file.riv> --json\n        rivc runtime checklist <file.riv> --markdown\n        rivc runtime checklist <file.riv> --json\n        rivc runtime preview-preflight <file.riv>\nrivc runtime render-frame <file.riv> --output frame.png [--width 640] [--height 480] [--animation Staff] [--advance-frames 1] [--frame-delay-ms 16] [--speed 1.0]\n        rivc runtime pointer-smoke <file.riv> --x 44.6 --y 223.1 [--output clicked.png]\n        rivc runtime pointer-debug <file.riv> --x 44.6 --y 223.1\n        rivc runtime inspect-preflight <file.riv>\n        rivc --error-format json runtime parameters <file.riv> --json\n\n      Output:\n        parameters: JSON with schemaVersion rive-studio.runtime-parameters.v0,\n        summary counts, StateMachine inputs, ViewModel properties, and current\n        classification: live, unsupported, or unknown.\n\n        checklist: Markdown table or JSON plan for visual validation. Use result values:\n        pass, no-visible-change, needs-rebuild, unsupported, or blocked.\n\n        preview-preflight: creates a native preview context, loads the file, and renders\n        one tiny frame. The IDE runs this in a separate JVM before opening preview so a\n        native crash cannot bring down the IDE process.\n\nrender-frame: renders a native preview frame to a PNG for automated visual\nsmoke checks. Use --advance-frames to capture a later animation frame.\n\n        pointer-smoke: activates a state machine, sends pointerDown/pointerUp at\n        artboard coordinates, reports native hit/miss, and optionally renders the\n        clicked frame to a PNG.\n\n        pointer-debug: activates a state machine and prints listener target /\n        shape hit-test diagnostics for the supplied Rive coordinate.\n\n        inspect-preflight: parses inspector metadata in a separate JVM before the IDE\n        calls native inspector APIs, protecting the IDE from parser-side native crashes.\n\n      Scope:\n        Most commands are metadata-based and read-only. render-frame and pointer-smoke\n        write only the requested PNG and can provide automated visual smoke evidence.\n        Use checklist before and during manual IDE preview validation for interactive files.\n\n      Safety:\n        Read-only. Does not modify .riv files, install dependencies, launch devices, or upload files."

    private fun skillHelp(): String =
        "rivc skill\n\nPrint or write a generic Rive Agent Skill markdown file.\n\nThe skill teaches AI coding assistants how to use Joyous Inspector for Rive CLI safely:\ninspect real .riv metadata, generate conservative snippets, avoid guessing\nArtboard/Input names, and keep edits focused.\n\nUsage:\n  rivc skill\n  rivc skill --output .joyous/rive/SKILL.md\n  rivc skill --cli /Users/me/.joyous/bin/rivc --output .joyous/rive/SKILL.md\n\nOutput:\n  Without --output, markdown is written to stdout.\n  With --output, parent directories are created and the skill file is written.\n\nSafety:\n  Does not parse .riv files, install dependencies, modify PATH, upload files,\n  or launch devices. It writes only the path explicitly passed to --output."

    private fun validateHelp(): String =
        "rivc validate\n\nValidate a Harmony/ArkTS, Web, Android, or Flutter project integration for a .riv file.\n\nUsage:\n  rivc validate <project-dir> --riv <file.riv> [--target arkts]\n  rivc validate <project-dir> --target web --riv public/demo.riv\n  rivc validate <project-dir> --target android --riv app/src/main/assets/demo.riv\n  rivc validate <project-dir> --target flutter --riv assets/demo.riv\n  rivc --error-format json validate <project-dir> --riv <file.riv>\n\nExample:\n  rivc validate . --riv entry/src/main/resources/rawfile/example.riv\n\nOutput:\n  JSON with schemaVersion, kind, status, project profile, and checks.\n  ArkTS schema: rive-studio.integration-validation.v0.\n  Web schema: rive-studio.web-validation.v0.\n  Android schema: joyous-rive.android-validation.v0.\n  Flutter schema: joyous-rive.flutter-validation.v0.\n\nChecks:\n  - project directory exists\n  - .riv file exists\n  - .riv file is under src/main/resources/rawfile\n  - @ohos/rive dependency appears in oh-package.json5\n  - ArkTS source references RiveAnimationView and the expected @rawfile resource\n  - Web project detection, package.json, runtime dependency, and source reference hints\n  - Android project detection, src/main/assets placement, and Rive runtime dependency hints\n  - Flutter project detection, pubspec assets, rive package, and Dart source reference hints\n\nSafety:\n  Read-only. Does not modify project files, install dependencies, launch devices, or upload files."

    private fun projectHelp(): String =
        "rivc project detect\n\nDetect a Web, Android, or Flutter project profile.\n\nUsage:\n  rivc project detect <project-dir> --json\n  rivc project detect <project-dir> --json --target android\n  rivc project detect <project-dir> --json --target flutter\n\nOutput:\n  Web JSON uses schemaVersion rive-studio.web-project.v0 with framework,\n  bundler, language, assetStrategy, confidence, and evidence.\n  Android JSON uses schemaVersion joyous-rive.android-project.v0 with\n  projectKind, language, resourceStrategy, previewRoute, confidence, and evidence.\n  Flutter JSON uses schemaVersion joyous-rive.flutter-project.v0 with\n  projectKind, packageName, assetStrategy, previewRoutes, confidence, and evidence.\n\nSafety:\n  Read-only. Does not install dependencies or modify project files."

}
