/*
 * Classifies a directory tree as a pure Android project or not, and builds an
 * AndroidCliProjectProfile with its kind, language, asset strategy, confidence, package name and
 * app module. detect collects up to 6,000 files, skipping build, .gradle and .idea trees. It
 * returns early through unknown when it finds Flutter or KMP markers. Otherwise it derives each
 * field from substring checks on the combined Gradle text and on file names and extensions, adding
 * one evidence line per signal it finds.
 */
package com.welraria.rivestudio.cli

import java.io.File
import java.nio.file.Path

internal object AndroidCliProjectDetector {
    fun detect(projectDir: File): AndroidCliProjectProfile {
        if (!projectDir.isDirectory) return unknown(listOf("project root is not a directory"))

        val root = projectDir.toPath().normalize()
        // The walk still descends into ignored directories; only their files are dropped. take is
        // applied after filtering, so on a large tree which files are seen depends on walk order.
        val files = projectDir.walkTopDown()
            .filter { it.isFile }
            .filterNot { file -> isIgnored(root, file.toPath().normalize()) }
            .take(6_000)
            .toList()
        val names = files.map { it.name }.toSet()
        val evidence = mutableListOf<String>()

        if ("pubspec.yaml" in names) {
            return unknown(listOf("pubspec.yaml found; Flutter is outside the current Android-only scope"))
        }

        if (files.any { file ->
                // A leading slash lets a source set directly under the root's src match too.
                val relative = "/" + root.relativize(file.toPath().normalize()).toString().replace('\\', '/')
                relative.contains("/src/commonMain/") ||
                    relative.contains("/src/iosMain/") ||
                    relative.contains("/src/desktopMain/")
            }
        ) {
            return unknown(listOf("KMP source set found; non-pure Android project remains unknown"))
        }

        val gradleFiles = files.filter { it.name == "build.gradle" || it.name == "build.gradle.kts" }
        // An unreadable build file contributes an empty string, so a read failure only removes
        // that file's signals. All modules are joined into one text, so every later check matches
        // across the whole project.
        val gradleText = gradleFiles.joinToString("\n") { runCatching { it.readText() }.getOrDefault("") }
        val manifests = files.filter { it.name == "AndroidManifest.xml" }
        val hasAndroidPlugin = gradleText.contains("com.android.application") ||
            gradleText.contains("com.android.library") ||
            gradleText.contains("id(\"com.android.") ||
            gradleText.contains("id 'com.android.")
        val hasManifest = manifests.isNotEmpty()

        if (hasAndroidPlugin) evidence += "Android Gradle plugin found"
        if (hasManifest) evidence += "AndroidManifest.xml found"
        if (gradleText.contains("app.rive", ignoreCase = true) ||
            gradleText.contains("rive-android", ignoreCase = true)
        ) {
            evidence += "Rive Android runtime dependency signal found"
        }

        // && binds tighter than ||, so the second clause needs both buildFeatures and compose. The
        // last clause reads every .kt file again.
        val hasCompose = gradleText.contains("compose = true") ||
            gradleText.contains("buildFeatures") && gradleText.contains("compose") ||
            gradleText.contains("androidx.compose") ||
            files.any { it.extension == "kt" && runCatching { it.readText() }.getOrDefault("").let { text -> text.contains("androidx.compose") || text.contains("@Composable") } }
        if (hasCompose) evidence += "Compose signal found"

        val hasKotlin = gradleText.contains("kotlin-android") ||
            gradleText.contains("org.jetbrains.kotlin.android") ||
            files.any { it.extension == "kt" }
        val hasJava = files.any { it.extension == "java" }
        val language = when {
            hasKotlin && hasJava -> "mixed"
            hasKotlin -> "kotlin"
            hasJava -> "java"
            else -> "unknown"
        }
        if (language != "unknown") evidence += "language=$language"

        // For each file, this climbs its parents to the nearest directory named assets whose
        // parent is named main. For example, app/src/main/assets/anim/a.riv yields
        // app/src/main/assets, and distinctBy merges files that share that directory.
        val assetsDirs = files
            .mapNotNull { file ->
                generateSequence(file.parentFile) { it.parentFile }
                    .firstOrNull { it.name == "assets" && it.parentFile?.name == "main" }
            }
            .distinctBy { it.absolutePath }
        val resourceStrategy = if (assetsDirs.isNotEmpty()) {
            evidence += "src/main/assets found"
            "android-assets"
        } else {
            "manual"
        }

        // Compose is reported only together with the Gradle plugin. For example, a manifest plus
        // Compose code but no plugin string gives android-native.
        val projectKind = when {
            hasAndroidPlugin && hasCompose -> "android-compose"
            hasAndroidPlugin || hasManifest -> "android-native"
            else -> "unknown"
        }
        // High confidence needs both signals, and low means neither was seen.
        val confidence = when {
            hasAndroidPlugin && hasManifest -> "high"
            hasAndroidPlugin || hasManifest -> "medium"
            else -> "low"
        }
        // The first matching file in walk order wins, so with several application modules the
        // choice follows traversal order.
        val appFile = gradleFiles.firstOrNull { file ->
            val text = runCatching { file.readText() }.getOrDefault("")
            text.contains("com.android.application")
        }
        // Fallback: a manifest at <module>/src/main/AndroidManifest.xml points to its module directory.
        val appModule = appFile?.parentFile ?: manifests.firstOrNull()?.parentFile?.parentFile?.parentFile
        // A Gradle namespace takes precedence over a manifest package attribute. When neither is
        // found, the same default as unknown is used.
        val packageName = extractNamespaceOrPackage(gradleText, manifests) ?: "com.example.rive"
        val supported = projectKind == "android-native" || projectKind == "android-compose"

        return AndroidCliProjectProfile(
            projectKind = projectKind,
            language = language,
            resourceStrategy = resourceStrategy,
            previewRoute = if (supported) "android-device-shell" else "manual",
            confidence = confidence,
            packageName = packageName,
            appModulePath = appModule?.let { root.relativize(it.toPath().normalize()).toString().replace('\\', '/') },
            supported = supported,
            evidence = evidence.ifEmpty { listOf("no pure Android project signal found") },
        )
    }

    /**
     * This is the shared result for every early rejection. Only evidence varies, and supported is
     * false, so the preview route stays manual.
     */
    private fun unknown(evidence: List<String>): AndroidCliProjectProfile =
        AndroidCliProjectProfile(
            projectKind = "unknown",
            language = "unknown",
            resourceStrategy = "manual",
            previewRoute = "manual",
            confidence = "low",
            packageName = "com.example.rive",
            appModulePath = null,
            supported = false,
            evidence = evidence,
        )

    /**
     * Each directory name must match exactly at the root or at any depth, so a directory such as
     * mybuild is not skipped.
     */
    private fun isIgnored(root: Path, path: Path): Boolean {
        val relative = root.relativize(path).toString().replace('\\', '/')
        return relative.startsWith("build/") ||
            relative.contains("/build/") ||
            relative.startsWith(".gradle/") ||
            relative.contains("/.gradle/") ||
            relative.startsWith(".idea/") ||
            relative.contains("/.idea/")
    }

    private fun extractNamespaceOrPackage(gradleText: String, manifests: List<File>): String? {
        // The first pattern takes the assignment form with either quote style, and the second
        // takes the Groovy form without an equals sign. The first match in the joined Gradle text
        // wins.
        Regex("""namespace\s*=\s*["']([^"']+)["']""").find(gradleText)?.let { return it.groupValues[1] }
        Regex("""namespace\s+["']([^"']+)["']""").find(gradleText)?.let { return it.groupValues[1] }
        // Manifests are tried in walk order, and the first package attribute found is returned.
        manifests.forEach { manifest ->
            val text = runCatching { manifest.readText() }.getOrDefault("")
            Regex("""package\s*=\s*["']([^"']+)["']""").find(text)?.let { return it.groupValues[1] }
        }
        return null
    }
}
