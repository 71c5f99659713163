/*
 * Inspects a project directory, plus an optional selected file, to guess its web framework,
 * bundler, language, asset strategy and a confidence level. Signals come from three places:
 * dependency names pulled out of package.json, known config files at the root, and file extensions
 * found under the root and common source folders. detect gathers these signals once and passes
 * them to the detect helpers. detectBundler must run after detectFramework because it takes the
 * chosen framework. Every signal is also recorded as a short evidence string, and these strings
 * are returned alongside the guesses.
 */
package com.welraria.rivestudio.core.project

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension

object WebProjectDetector {
    /**
     * Only the filesystem is read, and only existence checks, one package.json read and bounded
     * directory walks are used. The selected file is inspected by extension only and is never
     * opened.
     */
    fun detect(projectDir: Path, selectedFile: Path? = null): WebProjectProfile {
        val evidence = mutableListOf<String>()
        val packageJson = projectDir.resolve("package.json")
        // package.json counts as evidence even when reading it fails. An unreadable file yields an
        // empty text, which gives no dependency names.
        val packageText = if (Files.exists(packageJson)) {
            evidence += "package.json"
            runCatching { Files.readString(packageJson) }.getOrDefault("")
        } else {
            ""
        }
        val dependencies = parsePackageNames(packageText)
        val configFiles = configFiles(projectDir)
        evidence += configFiles.map { it.name }
        val sourceHints = sourceHints(projectDir, selectedFile)
        evidence += sourceHints.evidence

        val framework = detectFramework(dependencies, configFiles, sourceHints)
        val bundler = detectBundler(dependencies, configFiles, framework)
        val language = detectLanguage(sourceHints, selectedFile)
        val assetStrategy = detectAssetStrategy(projectDir)
        // Confidence uses whether package.json exists, not whether any dependencies were parsed
        // from it.
        val confidence = detectConfidence(Files.exists(packageJson), framework, sourceHints)

        // Framework evidence is listed first and then the raw evidence. distinct drops repeats
        // such as "source:*.vue", which can come from both lists.
        return WebProjectProfile(
            framework = framework,
            bundler = bundler,
            language = language,
            assetStrategy = assetStrategy,
            confidence = confidence,
            evidence = (frameworkEvidence(framework, dependencies, configFiles, sourceHints) + evidence).distinct()
        )
    }

    // Collects dependency names from the package.json sections without a full JSON parse.
    private fun parsePackageNames(packageText: String): Set<String> {
        // Blank or unreadable package.json gives no names, so framework and bundler then rest on
        // config files and sources alone.
        if (packageText.isBlank()) return emptySet()
        val names = linkedSetOf<String>()
        val sections = listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")
        sections.forEach { section ->
            val sectionRegex = Regex("\"$section\"\\s*:\\s*\\{([^}]*)}", RegexOption.DOT_MATCHES_ALL)
            val body = sectionRegex.find(packageText)?.groupValues?.getOrNull(1) ?: ""
            // Only quoted strings followed by a colon are keys, so "react" is captured and the
            // version "^18" is not.
            Regex("\"([^\"]+)\"\\s*:").findAll(body).forEach { dep ->
                names += dep.groupValues[1]
            }
        }
        // The linked set keeps first-seen order and merges names repeated across sections.
        return names
    }

    private fun configFiles(projectDir: Path): List<Path> {
        val candidates = listOf(
            "next.config.js",
            "next.config.mjs",
            "next.config.ts",
            "nuxt.config.js",
            "nuxt.config.ts",
            "vite.config.js",
            "vite.config.ts",
            "webpack.config.js",
            "webpack.config.ts",
            "svelte.config.js"
        )
        // Only files that exist on disk are returned, in the candidate order above.
        return candidates.map { projectDir.resolve(it) }.filter { Files.exists(it) }
    }

    private fun sourceHints(projectDir: Path, selectedFile: Path?): SourceHints {
        // A .tsx selection sets both hasTs and hasTsx, and .jsx sets both hasJs and hasJsx. This
        // lets a selected file alone drive both language and framework detection.
        val selectedHints = selectedFile?.let { file ->
            val extension = file.extension.lowercase()
            SourceHints(
                hasTs = extension == "ts" || extension == "tsx",
                hasJs = extension == "js" || extension == "jsx",
                hasTsx = extension == "tsx",
                hasJsx = extension == "jsx",
                hasVue = extension == "vue",
                hasHtml = extension == "html",
                evidence = listOf("selected:${file.name}")
            )
        } ?: SourceHints()
        // Evidence strings such as "root:main.ts" end with the file name, so the endsWith checks
        // below read the extension from them.
        val rootHints = listOf("index.html", "main.js", "main.ts")
            .map { projectDir.resolve(it) }
            .filter { Files.exists(it) }
            .map { "root:${it.name}" }
            .let { evidence ->
                SourceHints(
                    hasTs = evidence.any { it.endsWith(".ts") },
                    hasJs = evidence.any { it.endsWith(".js") },
                    hasHtml = evidence.any { it.endsWith(".html") },
                    evidence = evidence
                )
            }

        val sourceDirs = listOf("src", "app", "pages")
            .map { projectDir.resolve(it) }
            .filter { Files.exists(it) && Files.isDirectory(it) }
        // With no src, app or pages directory, only the selected file and the root files give
        // hints.
        if (sourceDirs.isEmpty()) return selectedHints.plus(rootHints)

        val seenExtensions = linkedSetOf<String>()
        // Each root is walked at most five levels deep, and at most 300 regular files are taken
        // per root. use closes the walk stream even if iteration throws.
        sourceDirs.forEach { root ->
            Files.walk(root, 5).use { stream ->
                stream.filter { Files.isRegularFile(it) }
                    .limit(300)
                    .forEach { path ->
                        when (path.extension.lowercase()) {
                            "js" -> seenExtensions += "js"
                            "ts" -> seenExtensions += "ts"
                            "jsx" -> seenExtensions += "jsx"
                            "tsx" -> seenExtensions += "tsx"
                            "vue" -> seenExtensions += "vue"
                            "html" -> seenExtensions += "html"
                        }
                    }
            }
        }
        // Flags from the selected file are OR-ed with the scanned extensions. Evidence lists each
        // seen extension once, sorted, for example "source:*.ts".
        val sourceHints = SourceHints(
            hasTs = selectedHints.hasTs || "ts" in seenExtensions || "tsx" in seenExtensions,
            hasJs = selectedHints.hasJs || "js" in seenExtensions || "jsx" in seenExtensions,
            hasTsx = selectedHints.hasTsx || "tsx" in seenExtensions,
            hasJsx = selectedHints.hasJsx || "jsx" in seenExtensions,
            hasVue = selectedHints.hasVue || "vue" in seenExtensions,
            hasHtml = selectedHints.hasHtml || "html" in seenExtensions,
            evidence = selectedHints.evidence + seenExtensions.sorted().map { "source:*.$it" }
        )
        return sourceHints.plus(rootHints)
    }

    private fun detectFramework(
        dependencies: Set<String>,
        configFiles: List<Path>,
        sourceHints: SourceHints
    ): WebFramework {
        // The order of these checks sets priority: Next, Nuxt, Svelte, Vue, then React. For
        // example, a project with a vue dependency and .tsx files is VUE. nameWithoutExtension of
        // next.config.mjs is "next.config", so the startsWith check matches.
        if ("next" in dependencies || configFiles.any { it.nameWithoutExtension.startsWith("next.config") }) return WebFramework.NEXT
        if ("nuxt" in dependencies || configFiles.any { it.nameWithoutExtension.startsWith("nuxt.config") }) return WebFramework.NUXT
        // Only svelte.config.js counts as a Svelte config. Other Svelte config names are not
        // candidates in configFiles.
        if ("svelte" in dependencies || "@sveltejs/kit" in dependencies || configFiles.any { it.name == "svelte.config.js" }) return WebFramework.SVELTE
        if ("vue" in dependencies || "@vitejs/plugin-vue" in dependencies || sourceHints.hasVue) return WebFramework.VUE
        if ("react" in dependencies || "react-dom" in dependencies || sourceHints.hasTsx || sourceHints.hasJsx) return WebFramework.REACT
        return when {
            // Any html, js or ts hint without framework signals means PLAIN. With no hints at all
            // the result is UNKNOWN.
            sourceHints.hasHtml || sourceHints.hasJs || sourceHints.hasTs -> WebFramework.PLAIN
            else -> WebFramework.UNKNOWN
        }
    }

    private fun detectBundler(
        dependencies: Set<String>,
        configFiles: List<Path>,
        framework: WebFramework
    ): WebBundler {
        return when {
            // Next and Nuxt imply their own bundler even if vite or webpack is also listed. Other
            // frameworks fall through to the vite check and then the webpack check.
            framework == WebFramework.NEXT -> WebBundler.NEXT
            framework == WebFramework.NUXT -> WebBundler.NUXT
            "vite" in dependencies || configFiles.any { it.name.startsWith("vite.config") } -> WebBundler.VITE
            "webpack" in dependencies || configFiles.any { it.name.startsWith("webpack.config") } -> WebBundler.WEBPACK
            else -> WebBundler.UNKNOWN
        }
    }

    private fun detectLanguage(sourceHints: SourceHints, selectedFile: Path?): WebLanguage {
        val selectedExtension = selectedFile?.extension?.lowercase()
        return when {
            // TypeScript wins whenever any TS hint exists. For example, selecting main.js in a
            // project with .ts files under src gives TYPESCRIPT.
            selectedExtension == "ts" || selectedExtension == "tsx" || sourceHints.hasTs -> WebLanguage.TYPESCRIPT
            selectedExtension == "js" || selectedExtension == "jsx" || sourceHints.hasJs -> WebLanguage.JAVASCRIPT
            else -> WebLanguage.UNKNOWN
        }
    }

    private fun detectAssetStrategy(projectDir: Path): WebAssetStrategy {
        return when {
            // A public entry is checked first, whether it is a file or a directory. src is used
            // only when public is absent.
            Files.exists(projectDir.resolve("public")) -> WebAssetStrategy.PUBLIC_URL
            Files.exists(projectDir.resolve("src")) -> WebAssetStrategy.RELATIVE_URL
            else -> WebAssetStrategy.INLINE_WARNING
        }
    }

    private fun detectConfidence(
        hasPackageJson: Boolean,
        framework: WebFramework,
        sourceHints: SourceHints
    ): WebProjectConfidence {
        return when {
            // HIGH needs both package.json and a named framework. For example, a vue dependency
            // gives HIGH, but a lone .vue file with no package.json gives MEDIUM.
            hasPackageJson && framework != WebFramework.UNKNOWN && framework != WebFramework.PLAIN -> WebProjectConfidence.HIGH
            framework == WebFramework.PLAIN && (hasPackageJson || sourceHints.hasHtml) -> WebProjectConfidence.MEDIUM
            // Every known framework not matched above, PLAIN included, ends here. So LOW occurs
            // only for UNKNOWN.
            framework != WebFramework.UNKNOWN -> WebProjectConfidence.MEDIUM
            else -> WebProjectConfidence.LOW
        }
    }

    /**
     * Lists the concrete signals behind the chosen framework. It uses the same tests that
     * detectFramework used to pick it.
     */
    private fun frameworkEvidence(
        framework: WebFramework,
        dependencies: Set<String>,
        configFiles: List<Path>,
        sourceHints: SourceHints
    ): List<String> = when (framework) {
        WebFramework.NEXT -> listOfNotNull(
            "package:next".takeIf { "next" in dependencies },
            configFiles.firstOrNull { it.name.startsWith("next.config") }?.let { "config:${it.name}" }
        )
        WebFramework.NUXT -> listOfNotNull(
            "package:nuxt".takeIf { "nuxt" in dependencies },
            configFiles.firstOrNull { it.name.startsWith("nuxt.config") }?.let { "config:${it.name}" }
        )
        WebFramework.VUE -> listOfNotNull(
            "package:vue".takeIf { "vue" in dependencies },
            "package:@vitejs/plugin-vue".takeIf { "@vitejs/plugin-vue" in dependencies },
            "source:*.vue".takeIf { sourceHints.hasVue }
        )
        WebFramework.REACT -> listOfNotNull(
            "package:react".takeIf { "react" in dependencies },
            "package:react-dom".takeIf { "react-dom" in dependencies },
            "source:*.tsx".takeIf { sourceHints.hasTsx },
            "source:*.jsx".takeIf { sourceHints.hasJsx }
        )
        WebFramework.SVELTE -> listOfNotNull(
            "package:svelte".takeIf { "svelte" in dependencies },
            "package:@sveltejs/kit".takeIf { "@sveltejs/kit" in dependencies },
            configFiles.firstOrNull { it.name == "svelte.config.js" }?.let { "config:${it.name}" }
        )
        WebFramework.PLAIN -> listOfNotNull(
            "source:*.html".takeIf { sourceHints.hasHtml },
            "source:*.js".takeIf { sourceHints.hasJs },
            "source:*.ts".takeIf { sourceHints.hasTs }
        )
        WebFramework.UNKNOWN -> emptyList()
    }

    /**
     * Holds extension flags and evidence strings from one source of hints. Several such values are
     * merged by plus.
     */
    private data class SourceHints(
        val hasTs: Boolean = false,
        val hasJs: Boolean = false,
        val hasTsx: Boolean = false,
        val hasJsx: Boolean = false,
        val hasVue: Boolean = false,
        val hasHtml: Boolean = false,
        val evidence: List<String> = emptyList()
    ) {
        /**
         * Flags are OR-ed, so a hint from either side is kept. Evidence is concatenated with this
         * value's entries first.
         */
        fun plus(other: SourceHints): SourceHints = SourceHints(
            hasTs = hasTs || other.hasTs,
            hasJs = hasJs || other.hasJs,
            hasTsx = hasTsx || other.hasTsx,
            hasJsx = hasJsx || other.hasJsx,
            hasVue = hasVue || other.hasVue,
            hasHtml = hasHtml || other.hasHtml,
            evidence = evidence + other.evidence
        )
    }
}
