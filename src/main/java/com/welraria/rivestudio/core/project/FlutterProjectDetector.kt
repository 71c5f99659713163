/*
 * Classifies a directory as a kind of Flutter project by probing the file system for pubspec.yaml,
 * lib/, platform folders, an example package, module metadata and add-to-app hints. detect records
 * each finding as a readable evidence string, then derives kind, preview routes, confidence, asset
 * strategy and the supported flag from the same booleans. A missing root pubspec.yaml ends
 * detection early through nonFlutter. The object keeps no mutable state, and each call reads the
 * disk afresh.
 */
package com.welraria.rivestudio.core.project

import java.nio.file.Files
import kotlin.io.path.name
import kotlin.io.path.readText

object FlutterProjectDetector {
    /**
     * Any of these folders maps to the single desktop preview route.
     */
    private val desktopDirs = listOf("macos", "windows", "linux")
    private val platformDirs = listOf("android", "ios", "web") + desktopDirs

    fun detect(projectDir: java.nio.file.Path): FlutterProjectProfile {
        if (!Files.isDirectory(projectDir)) {
            return nonFlutter("project root is not a directory")
        }

        // A linked set keeps findings in discovery order and drops duplicates.
        val evidence = linkedSetOf<String>()
        val pubspec = projectDir.resolve("pubspec.yaml")
        val hasRootPubspec = Files.isRegularFile(pubspec)
        if (hasRootPubspec) evidence += "pubspec.yaml found"

        val hasKmpHints = hasDirectory(projectDir.resolve("src/commonMain")) ||
            hasDirectory(projectDir.resolve("src/iosMain")) ||
            hasDirectory(projectDir.resolve("src/desktopMain"))
        // KMP hints only change the reason text, since without pubspec.yaml the result is
        // non-Flutter either way.
        if (!hasRootPubspec && hasKmpHints) return nonFlutter("KMP source set found; outside Flutter route")
        if (!hasRootPubspec) return nonFlutter("pubspec.yaml not found")

        // The name is null when no name line matches or the file can't be read, and detection
        // still continues.
        val packageName = readPubspecName(pubspec)
        packageName?.let { evidence += "flutter package name=" + it }

        val hasLib = hasDirectory(projectDir.resolve("lib"))
        if (hasLib) evidence += "lib/ found"
        if (Files.isRegularFile(projectDir.resolve("lib/main.dart"))) evidence += "lib/main.dart found"

        val presentPlatforms = platformDirs.filter { hasDirectory(projectDir.resolve(it)) }
        presentPlatforms.forEach { evidence += "$it/ found" }

        val hasExample = Files.isRegularFile(projectDir.resolve("example/pubspec.yaml"))
        if (hasExample) evidence += "example/pubspec.yaml found"

        val metadata = projectDir.resolve(".metadata")
        // This is null when .metadata is absent, and an unreadable file gives empty text and so no
        // match.
        val metadataText = if (Files.isRegularFile(metadata)) readTextOrEmpty(metadata) else null
        // The multiline regex accepts a line such as "project_type: module", and hidden .android
        // or .ios folders also count as module evidence.
        val isModule = metadataText?.contains(Regex("(?m)^\\s*project_type:\\s*module\\s*$")) == true ||
            hasDirectory(projectDir.resolve(".android")) ||
            hasDirectory(projectDir.resolve(".ios"))
        if (isModule) evidence += "flutter module metadata found"

        val hasHostEvidence = hasAddToAppHostEvidence(projectDir)
        if (hasHostEvidence) evidence += "add-to-app host evidence found"

        // The first true branch wins, so a module that also has platform folders stays
        // FLUTTER_MODULE. The example branch gives the same kind as plain lib, and with no lib,
        // module or host evidence the kind is UNKNOWN_FLUTTER.
        val kind = when {
            isModule -> FlutterProjectKind.FLUTTER_MODULE
            hasHostEvidence -> FlutterProjectKind.FLUTTER_ADD_TO_APP
            hasLib && presentPlatforms.isNotEmpty() -> FlutterProjectKind.FLUTTER_APP
            hasLib && hasExample -> FlutterProjectKind.FLUTTER_PACKAGE
            hasLib -> FlutterProjectKind.FLUTTER_PACKAGE
            else -> FlutterProjectKind.UNKNOWN_FLUTTER
        }

        // Routes keep a fixed order, so android/ plus linux/ gives FLUTTER_ANDROID and then the
        // desktop route.
        val routes = buildList {
            if ("android" in presentPlatforms) add(FlutterPreviewRoute.FLUTTER_ANDROID)
            if ("web" in presentPlatforms) add(FlutterPreviewRoute.FLUTTER_WEB)
            if ("ios" in presentPlatforms) add(FlutterPreviewRoute.FLUTTER_IOS_INFO)
            if (desktopDirs.any { it in presentPlatforms }) add(FlutterPreviewRoute.FLUTTER_DESKTOP_0_0_9_10)
        }

        // HIGH needs lib/ plus one more signal, so lib/ alone gives a package at MEDIUM.
        val confidence = when {
            kind == FlutterProjectKind.UNKNOWN_FLUTTER -> FlutterProjectConfidence.LOW
            hasLib && (presentPlatforms.isNotEmpty() || hasExample || isModule || hasHostEvidence) -> FlutterProjectConfidence.HIGH
            else -> FlutterProjectConfidence.MEDIUM
        }

        // An unknown kind gets MANUAL assets and supported=false.
        return FlutterProjectProfile(
            projectKind = kind,
            packageName = packageName,
            assetStrategy = if (kind == FlutterProjectKind.UNKNOWN_FLUTTER) FlutterAssetStrategy.MANUAL else FlutterAssetStrategy.PUBSPEC_ASSETS,
            previewRoutes = routes,
            confidence = confidence,
            supported = kind != FlutterProjectKind.UNKNOWN_FLUTTER && kind != FlutterProjectKind.NON_FLUTTER,
            evidence = evidence.toList()
        )
    }

    /**
     * This is the shared profile for every early exit, and the reason becomes its only evidence
     * entry.
     */
    private fun nonFlutter(reason: String): FlutterProjectProfile {
        return FlutterProjectProfile(
            projectKind = FlutterProjectKind.NON_FLUTTER,
            packageName = null,
            assetStrategy = FlutterAssetStrategy.MANUAL,
            previewRoutes = emptyList(),
            confidence = FlutterProjectConfidence.LOW,
            supported = false,
            evidence = listOf(reason)
        )
    }

    private fun hasDirectory(path: java.nio.file.Path): Boolean = Files.exists(path) && Files.isDirectory(path)

    /**
     * Read failures become empty text, so callers see no match instead of an exception.
     */
    private fun readTextOrEmpty(path: java.nio.file.Path): String =
        runCatching { path.readText() }.getOrDefault("")

    private fun readPubspecName(pubspec: java.nio.file.Path): String? {
        for (line in readTextOrEmpty(pubspec).lineSequence()) {
            val trimmed = line.trim()
            if (trimmed.startsWith("#")) continue
            // Returns the first uncommented line like name: my_app, optionally quoted, with
            // letters, digits and underscores only; trimming lets indented name lines match too.
            val match = Regex("^name:\\s*['\"]?([A-Za-z0-9_]+)['\"]?\\s*$").find(trimmed)
            match?.groupValues?.getOrNull(1)?.let { return it }
        }
        return null
    }

    private fun hasAddToAppHostEvidence(projectDir: java.nio.file.Path): Boolean {
        val hostRoots = listOf("host", "host_app", "native_host", "android_host", "ios_host", "add_to_app", "add-to-app")
        // Known host folder names return early, before the directory walk.
        if (hostRoots.any { hasDirectory(projectDir.resolve(it)) }) return true
        // Walks up to three levels deep for a README mentioning add-to-app or add_to_app in any
        // case, and use closes the stream.
        return Files.walk(projectDir, 3).use { stream ->
            stream.anyMatch { path ->
                Files.isRegularFile(path) &&
                    path.name in setOf("README.md", "readme.md") &&
                    (readTextOrEmpty(path).contains("add-to-app", ignoreCase = true) ||
                        readTextOrEmpty(path).contains("add_to_app", ignoreCase = true))
            }
        }
    }
}
