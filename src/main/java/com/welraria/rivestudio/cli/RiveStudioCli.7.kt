package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.model.DeepInspectEvidence
import com.welraria.rivestudio.core.model.DeepInspectEvidenceParser
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.project.FlutterProjectDetector
import com.welraria.rivestudio.core.project.WebProjectDetector
import com.welraria.rivestudio.core.tool.RiveToolService
import java.io.File

object RiveStudioCli {
    private fun validate(args: List<String>, parser: RiveCliParser): CliResult {
        val options = CliOptions.parse(args)
        val projectPath = options.positionals.firstOrNull() ?: return usageError("Missing project directory path.\n\n${validateHelp()}")
        val rivPath = options.value("--riv") ?: return usageError("Missing --riv <file.riv>.\n\n${validateHelp()}")
        // With no --target the command validates an ArkTS project, so the arkts branch is the
        // fallback.
        val target = options.value("--target") ?: "arkts"
        val projectDir = File(projectPath)
        // The project directory is checked before the target is read, so a missing directory exits
        // with 1 for every target, even an unsupported one.
        if (!projectDir.exists()) return CliResult(1, stderr = "Project directory not found: $projectPath")
        if (!projectDir.isDirectory) return CliResult(1, stderr = "Project path is not a directory: $projectPath")
        // Target names match case-insensitively, so "Web" and "WEB" also land here. This branch
        // passes the raw .riv File rather than the parsed info, though the file still goes through
        // parseFile.
        if (target.equals("web", ignoreCase = true)) {
            val rivFile = File(rivPath)
            val profile = WebProjectDetector.detect(projectDir.toPath())
            return parseFile(rivPath, parser) {
                RiveToolService.validateWebIntegration(projectDir, rivFile, profile).toCliResult()
            }
        }
        if (target.equals("android", ignoreCase = true)) {
            val rivFile = File(rivPath)
            val profile = AndroidCliProjectDetector.detect(projectDir)
            return parseFile(rivPath, parser) {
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
        // Any name other than the four known targets is rejected here as a usage error.
        if (!target.equals("arkts", ignoreCase = true)) {
            return usageError("Unsupported validate target: $target. Use arkts, web, android, or flutter.")
        }
        // Only the arkts branch passes the parsed file info on to validation.
        return parseFile(rivPath, parser) { fileInfo ->
            RiveToolService.validateIntegration(projectDir, fileInfo).toCliResult()
        }
    }

    // Evidence is parsed against a minimal file description: path and size only, no parsed content.
    private fun deepInspectEvidenceFromJson(file: File, json: String): DeepInspectEvidence {
        val base = RiveFileInfo(file.absolutePath, file.length(), 0, emptyList(), emptyList())
        return DeepInspectEvidenceParser.parse(json, base)
    }
}
