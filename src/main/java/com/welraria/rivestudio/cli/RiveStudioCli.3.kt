package com.welraria.rivestudio.cli

import com.welraria.rivestudio.bridge.RiveSkeletonMotionExporter
import com.welraria.rivestudio.bridge.SkeletonMotionExportResult
import com.welraria.rivestudio.core.codegen.FlutterUsageReferenceGenerator
import com.welraria.rivestudio.core.motion.JoyousMotionValidator
import com.welraria.rivestudio.core.project.FlutterProjectDetector
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.copyTo
import kotlin.io.nameWithoutExtension
import kotlin.io.readText
import kotlin.io.writeText

object RiveStudioCli {
    private fun reference(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${referenceHelp()}")
        val target = options.value("--target") ?: "flutter"
        // Only Flutter output exists; the check ignores case, so "Flutter" is accepted.
        if (!target.equals("flutter", ignoreCase = true)) {
            return usageError("Unsupported reference target: $target. Use flutter.")
        }

        // Defaults to the working directory; the project must already exist, since it is only read
        // for detection.
        val projectDir = File(options.value("--project") ?: ".")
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
        val defaultOutput = File(projectDir, "rive-flutter-reference/${source.nameWithoutExtension}")
        val outputDir = File(options.value("--output-dir") ?: defaultOutput.path)
        return parseFile(filePath, parser) { fileInfo ->
            val profile = FlutterProjectDetector.detect(projectDir.toPath())
            val generatedFiles = FlutterUsageReferenceGenerator.generate(fileInfo, profile)
            val assetTarget = File(outputDir, "assets/${source.name}")

            try {
                outputDir.mkdirs()
                generatedFiles.forEach { generatedFile ->
                    val target = File(outputDir, generatedFile.fileName)
                    target.parentFile?.mkdirs()
                    target.writeText(generatedFile.content)
                }
                assetTarget.parentFile?.mkdirs()
                // The source .riv is copied next to the generated files so the asset path printed
                // below resolves within outputDir; an existing copy is replaced.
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

    private fun skeleton(args: List<String>, parser: RiveCliParser): CliResult {
        // With no subcommand, help is printed with exit code 0 rather than as a usage error.
        val subcommand = args.firstOrNull()
            ?: return CliResult(exitCode = 0, stdout = skeletonHelp())
        if (subcommand in setOf("-h", "--help", "help")) return CliResult(exitCode = 0, stdout = skeletonHelp())
        return when (subcommand) {
            "export" -> skeletonExport(args.drop(1), parser)
            "export-all" -> skeletonExportAll(args.drop(1), parser)
            else -> usageError("Unknown skeleton subcommand: $subcommand\n\n${skeletonHelp()}")
        }
    }

    private fun skeletonExport(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${skeletonHelp()}")
        // A missing or non-numeric value silently falls back to 30 fps and 1x speed rather than
        // raising a usage error.
        val fps = options.value("--fps")?.toFloatOrNull() ?: 30f
        val speed = options.value("--speed")?.toFloatOrNull() ?: 1f
        val artboardName = options.value("--artboard")
        val animationName = options.value("--animation")
        val outputPath = options.value("--output")
        // Version lookup order: the "rive.studio.version" system property, then the jar manifest's
        // implementation version, then a fixed fallback.
        val toolVersion = System.getProperty("rive.studio.version")
            ?: RiveStudioCli::class.java.`package`.implementationVersion
            ?: "0.0.9.2"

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
                    // With no output path the JSON goes to stdout bare; a file gets a trailing
                    // newline.
                    if (outputPath.isNullOrBlank()) {
                        CliResult(exitCode = 0, stdout = result.json)
                    } else {
                        try {
                            val target = Path.of(outputPath)
                            // parent is null for a bare file name, which is then written to the
                            // working directory.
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

    private fun skeletonExportAll(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${skeletonHelp()}")
        // Batch export needs a directory, unlike the single export, which can print to stdout.
        val outputDir = options.value("--output-dir")
            ?: return usageError("Missing --output-dir <dir> for export-all.\n\n${skeletonHelp()}")
        val fps = options.value("--fps")?.toFloatOrNull() ?: 30f
        val speed = options.value("--speed")?.toFloatOrNull() ?: 1f
        // The manifest name is resolved against the output directory.
        val manifestName = options.value("--manifest") ?: "motion-manifest.json"
        val toolVersion = System.getProperty("rive.studio.version")
            ?: RiveStudioCli::class.java.`package`.implementationVersion
            ?: "0.0.9.2"

        return parseFile(filePath, parser) { fileInfo ->
            val animations = fileInfo.artboards.flatMap { artboard ->
                artboard.animations.map { animation -> artboard to animation }
            }
            // Returns before any directory is created, so an empty file leaves no output behind.
            if (animations.isEmpty()) {
                return@parseFile CliResult(
                    exitCode = 1,
                    stderr = "No linear animations found in .riv file.",
                )
            }

            try {
                val root = Path.of(outputDir)
                Files.createDirectories(root)
                val manifestPath = root.resolve(manifestName)
                val entries = animations.map { (artboard, animation) ->
                    val fileName = buildString {
                        append(safeFileName(artboard.name))
                        append("__")
                        append(safeFileName(animation.name))
                        append(".joyous-motion.json")
                    }
                    val target = root.resolve(fileName)
                    when (val result = RiveSkeletonMotionExporter.export(
                        fileInfo = fileInfo,
                        artboardName = artboard.name,
                        animationName = animation.name,
                        sampleFps = fps,
                        playbackSpeed = speed,
                        toolVersion = toolVersion,
                    )) {
                        is SkeletonMotionExportResult.Success -> {
                            val report = JoyousMotionValidator.validate(result.json)
                            // A result is skipped, not written, unless validation passes and at
                            // least one bone is reported; a null bone count counts as zero.
                            if (report.status.jsonValue != "pass" || (report.boneCount ?: 0) <= 0) {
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

                // The manifest is written only after every animation has been handled, so it lists
                // all entries. An exception on any write jumps to the catch below and no manifest
                // is written.
                Files.writeString(
                    manifestPath,
                    renderMotionManifest(fileInfo, root, fps, speed, toolVersion, entries) + "\n",
                )

                val exported = entries.count { it.status == "exported" }
                val skipped = entries.count { it.status == "skipped" }
                val failed = entries.count { it.status == "failed" }
                // Exit code is 0 even when some entries were skipped or failed; the counts and the
                // manifest tell them apart.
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
                try {
                    // Read failures and validator exceptions both end up in the catch below as
                    // exit code 1.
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

}
