/*
 * Runs five checks on a Harmony project and a Rive file, then folds their statuses into one
 * overall result and renders both with ValidationJson. Each check builds a ValidationCheck with a
 * fixed id. The checks are built in a fixed order, and render receives them in that order. The two
 * source scans share safeWalk, which prunes tool and dependency folders, and each scan caps how
 * many files it collects. A file that cannot be read counts as not matching and does not fail the
 * run.
 */
package com.welraria.rivestudio.core.tool

import com.welraria.rivestudio.core.model.RiveFileInfo
import java.io.File
import java.nio.file.Path

object IntegrationValidationService {
    /**
     * Only the project directory check and the Rive file check can produce Fail. The other three
     * end in Pass or Warning, so a missing path is the only way the overall status becomes Fail.
     */
    fun validate(request: IntegrationValidationRequest): String {
        val checks = listOf(
            projectDirectoryCheck(request.projectDir),
            riveFileCheck(request.fileInfo),
            rawfileCheck(request.projectDir, request.fileInfo),
            ohosRiveDependencyCheck(request.projectDir),
            riveAnimationViewUsageCheck(request.projectDir, request.fileInfo)
        )
        // Overall status is the worst status among all checks.
        val status = when {
            // For example, Pass, Warning, Pass finds no Fail here and yields Warning on the next
            // test.
            checks.any { it.status == ValidationStatus.Fail } -> ValidationStatus.Fail
            checks.any { it.status == ValidationStatus.Warning } -> ValidationStatus.Warning
            else -> ValidationStatus.Pass
        }
        return ValidationJson.render(status, checks)
    }

    private fun projectDirectoryCheck(projectDir: File): ValidationCheck {
        // isDirectory is false both for a missing path and for a path that names a regular file,
        // so both cases fail.
        return if (projectDir.isDirectory) {
            ValidationCheck(
                id = "project.directory",
                status = ValidationStatus.Pass,
                message = "Project directory exists: ${projectDir.path}"
            )
        } else {
            ValidationCheck(
                id = "project.directory",
                status = ValidationStatus.Fail,
                message = "Project directory not found: ${projectDir.path}"
            )
        }
    }

    private fun riveFileCheck(fileInfo: RiveFileInfo): ValidationCheck {
        // A relative path resolves against the process working directory, not against projectDir.
        val file = File(fileInfo.path)
        return if (file.isFile) {
            ValidationCheck(
                id = "rive.file.exists",
                status = ValidationStatus.Pass,
                message = "Rive file exists: ${file.path}"
            )
        } else {
            ValidationCheck(
                id = "rive.file.exists",
                status = ValidationStatus.Fail,
                message = "Rive file not found: ${file.path}"
            )
        }
    }

    private fun rawfileCheck(projectDir: File, fileInfo: RiveFileInfo): ValidationCheck {
        // Both paths are made absolute and normalized before comparing, so "." and ".." segments
        // cannot break the prefix test.
        val file = File(fileInfo.path).absoluteFile
        val normalizedFilePath = normalizePath(file)
        val normalizedProjectPath = normalizePath(projectDir.absoluteFile)
        // The separator is appended so that a sibling folder does not count as inside the project.
        // For example, project /work/app and file /work/app2/a.riv do not match "/work/app/".
        val underProject = normalizedFilePath.startsWith(normalizedProjectPath + File.separator) ||
            normalizedFilePath == normalizedProjectPath
        // Backslashes become slashes so Windows paths match too. For example,
        // C:\p\entry\src\main\resources\rawfile\a.riv matches.
        val isInRawfile = normalizedFilePath.replace('\\', '/')
            .contains("/src/main/resources/rawfile/")

        return when {
            underProject && isInRawfile -> ValidationCheck(
                id = "harmony.rawfile",
                status = ValidationStatus.Pass,
                message = "Rive file is under a Harmony rawfile directory."
            )
            isInRawfile -> ValidationCheck(
                id = "harmony.rawfile",
                status = ValidationStatus.Warning,
                message = "Rive file is under rawfile, but not under the supplied project directory."
            )
            else -> ValidationCheck(
                id = "harmony.rawfile",
                status = ValidationStatus.Warning,
                message = "Rive file is not under src/main/resources/rawfile; @rawfile references may not work until it is moved."
            )
        }
    }

    private fun ohosRiveDependencyCheck(projectDir: File): ValidationCheck {
        // The sequence is lazy, so the walk stops once 16 matching names are collected.
        val packageFiles = safeWalk(projectDir)
            .filter { it.name == "oh-package.json5" }
            .take(16)
            .toList()
        // Unreadable package files count as not declaring the dependency.
        val found = packageFiles.firstOrNull { file ->
            runCatching { file.readText().contains("\"@ohos/rive\"") }.getOrDefault(false)
        }
        return when {
            found != null -> ValidationCheck(
                id = "ohos.rive.dependency",
                status = ValidationStatus.Pass,
                message = "@ohos/rive dependency found in ${projectDir.toPath().relativizeOrPath(found)}."
            )
            packageFiles.isNotEmpty() -> ValidationCheck(
                id = "ohos.rive.dependency",
                status = ValidationStatus.Warning,
                message = "Found oh-package.json5, but @ohos/rive dependency was not detected."
            )
            else -> ValidationCheck(
                id = "ohos.rive.dependency",
                status = ValidationStatus.Warning,
                message = "No oh-package.json5 found under the project directory."
            )
        }
    }

    private fun riveAnimationViewUsageCheck(projectDir: File, fileInfo: RiveFileInfo): ValidationCheck {
        // Only the bare name is used. For example, .../rawfile/anim/a.riv is looked up as
        // @rawfile/a.riv.
        val fileName = File(fileInfo.path).name
        val resource = "@rawfile/$fileName"
        // The walk stops after 500 matching sources, so usages in later files are not seen.
        val sourceFiles = safeWalk(projectDir)
            .filter { it.isFile && (it.extension == "ets" || it.extension == "arkts" || it.extension == "ts") }
            .take(500)
            .toList()
        val usage = sourceFiles.firstOrNull { file ->
            val text = runCatching { file.readText() }.getOrDefault("")
            // Both strings only need to appear somewhere in the same file, not in the same
            // statement.
            text.contains("RiveAnimationView") && text.contains(resource)
        }
        // This second pass rereads the files so the Warning message can tell "view without this
        // resource" apart from "no view at all".
        val viewOnly = sourceFiles.firstOrNull { file ->
            runCatching { file.readText().contains("RiveAnimationView") }.getOrDefault(false)
        }
        return when {
            usage != null -> ValidationCheck(
                id = "arkts.rive.view.usage",
                status = ValidationStatus.Pass,
                message = "RiveAnimationView usage found for $resource in ${projectDir.toPath().relativizeOrPath(usage)}."
            )
            viewOnly != null -> ValidationCheck(
                id = "arkts.rive.view.usage",
                status = ValidationStatus.Warning,
                message = "RiveAnimationView usage exists, but no reference to $resource was found."
            )
            else -> ValidationCheck(
                id = "arkts.rive.view.usage",
                status = ValidationStatus.Warning,
                message = "No ArkTS RiveAnimationView usage found for $resource."
            )
        }
    }

    // Walks the directory tree, skipping VCS, build and dependency directories.
    private fun safeWalk(dir: File): Sequence<File> {
        // A missing directory gives an empty scan, so the callers report "not found" instead of
        // throwing.
        if (!dir.isDirectory) return emptySequence()
        return dir.walkTopDown()
            .onEnter { it.name !in setOf(".git", ".gradle", ".hvigor", "build", "oh_modules", "node_modules") }
    }

    private fun normalizePath(file: File): String {
        // Normalization is lexical only, so symbolic links are not resolved.
        return file.toPath().normalize().toString()
    }

    // Falls back to the file's own path when it cannot be made relative to this path.
    private fun Path.relativizeOrPath(file: File): String {
        // relativize throws when the two paths have different roots, for example separate Windows
        // drives.
        return runCatching { this.relativize(file.toPath()).toString() }.getOrElse { file.path }
    }
}
