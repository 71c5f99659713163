/*
 * Runs a fixed set of filesystem checks on a web project folder and a .riv file, then folds them
 * into one result with an overall status. validate builds each entry through check, which turns a
 * boolean into "pass" or "warning". canRead, hasRiveWebRuntime and hasSourceReference supply the
 * booleans for the checks that need more than a single file test. No check fails hard: a false
 * result or a caught I/O exception becomes a "warning".
 */
package com.welraria.rivestudio.core.project

import java.io.File

object WebProjectValidator {
    fun validate(
        projectDir: File,
        rivFile: File,
        profile: WebProjectProfile,
    ): WebProjectValidation {
        val checks = listOf(
            check(
                id = "project-dir",
                pass = projectDir.isDirectory,
                message = "Project directory exists: ${projectDir.path}",
            ),
            check(
                id = "package-json",
                pass = projectDir.resolve("package.json").isFile,
                message = "package.json exists",
            ),
            check(
                id = "framework-detection",
                pass = profile.framework != WebFramework.UNKNOWN,
                message = "Framework detected: ${profile.framework.name.lowercase()}",
            ),
            check(
                id = "riv-file",
                pass = rivFile.isFile,
                message = ".riv file exists: ${rivFile.path}",
            ),
            check(
                id = "riv-access",
                pass = canRead(rivFile),
                message = ".riv file is readable",
            ),
            check(
                id = "web-runtime",
                pass = hasRiveWebRuntime(projectDir),
                message = "Rive Web runtime dependency is declared or generated preview runtime can use CDN fallback",
            ),
            check(
                id = "source-reference",
                pass = hasSourceReference(projectDir, rivFile.name),
                message = "Source references the .riv file name or generated preview registry",
            ),
        )
        // The overall status is "pass" only when all seven checks pass. For example, a missing
        // package.json turns both package-json and web-runtime into warnings, so the result is
        // "warning".
        return WebProjectValidation(
            status = if (checks.all { it.status == "pass" }) "pass" else "warning",
            profile = profile,
            checks = checks,
        )
    }

    private fun check(id: String, pass: Boolean, message: String): WebProjectValidationCheck =
        WebProjectValidationCheck(id = id, status = if (pass) "pass" else "warning", message = message)

    private fun canRead(file: File): Boolean =
        runCatching { file.isFile && file.canRead() }.getOrDefault(false)

    private fun hasRiveWebRuntime(projectDir: File): Boolean {
        val packageJson = projectDir.resolve("package.json")
        if (!packageJson.isFile) return false
        // If package.json cannot be read, its text is treated as empty, so this check returns
        // false instead of throwing.
        val text = runCatching { packageJson.readText() }.getOrDefault("")
        // This is a plain substring match over the whole file, so the package name counts wherever
        // it appears, not only under dependencies.
        return text.contains("@rive-app/webgl") ||
            text.contains("@rive-app/webgl2") ||
            text.contains("@rive-app/canvas")
    }

    private fun hasSourceReference(projectDir: File, rivFileName: String): Boolean {
        val roots = listOf("src", "app", "pages", "public", "rive-web-preview")
            .map { projectDir.resolve(it) }
            .filter { it.exists() }
        // The scan stops at six levels below each existing root, skips files over 512 KiB, and
        // looks at no more than 500 qualifying files per root. A file that throws while being read
        // counts as no match.
        return roots.any { root ->
            root.walkTopDown()
                .maxDepth(6)
                .filter { it.isFile && it.length() <= 512 * 1024L }
                .take(500)
                .any { source ->
                    runCatching {
                        val text = source.readText()
                        text.contains(rivFileName) || text.contains("preview-registry")
                    }.getOrDefault(false)
                }
        }
    }
}
