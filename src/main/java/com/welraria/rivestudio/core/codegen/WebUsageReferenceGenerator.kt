/*
 * Builds the file set for a web preview project for one Rive file by rendering text templates from
 * resources. generate turns the file info into a TypeScript code-generation model and picks one
 * preview target: an artboard plus either an animation or a state machine. It then builds a single
 * map of placeholder values. That map is rendered into shared runtime files, a registry that
 * imports every preview directory, and the files under previews/<dirName>. Most values are escaped
 * for the context they land in (a single-quoted JS string or HTML) before any template sees them.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectProfile
import java.io.File

object WebUsageReferenceGenerator {
    const val TEMPLATE_ROOT = "codegen/web-preview"
    /**
     * Passed unchanged to the templates as runtime.version.
     */
    const val RUNTIME_TEMPLATE_VERSION = "0.0.9.4-web-preview-20260712-17"

    /**
     * The caller gets the rendered files plus the chosen preview directory and asset file name.
     * existingPreviewDirs only needs the earlier directories, because this preview's own directory
     * is always added.
     */
    fun generate(
        fileInfo: RiveFileInfo,
        profile: WebProjectProfile,
        framework: WebFramework,
        rivUrl: String,
        existingPreviewDirs: List<String> = emptyList(),
    ): WebPreviewGeneration {
        // preview.framework is later read from this template target rather than from the framework
        // argument.
        val templateTarget = WebPreviewTemplateTarget.from(framework)
        val model = CodeGenModelBuilder.from(fileInfo, CodeGenLanguage.TypeScript)
        val preview = PreviewTarget.from(model, fileInfo, rivUrl)
        // distinct keeps a regenerated preview from being listed twice, and sorting fixes the
        // registry order. For example, existing ["logo", "hero"] plus new "hero" gives ["hero",
        // "logo"].
        val previewDirs = (existingPreviewDirs + preview.dirName).distinct().sorted()
        val values = values(
            fileInfo = fileInfo,
            projectProfile = profile,
            framework = templateTarget.framework,
            model = model,
            preview = preview,
        )
        // Runtime files come first, then the registry, then the per-preview files. The runtime and
        // preview groups share one values map, while the registry is rendered with its own two
        // keys.
        val files = runtimeFiles(templateTarget, values) +
            registryFile(templateTarget, previewDirs) +
            previewFiles(templateTarget, values, preview)
        return WebPreviewGeneration(
            files = files,
            previewDir = preview.dirName,
            assetFileName = preview.assetFileName,
        )
    }

    /**
     * These paths do not depend on the preview, so every generation rewrites the same runtime
     * files. Only the main file name and the component extension vary with the framework target.
     */
    private fun runtimeFiles(
        target: WebPreviewTemplateTarget,
        values: Map<String, String>,
    ): List<GeneratedFile> {
        return listOf(
            template(target, "package.json", "package.json.tpl", values),
            template(target, "index.html", "index.html.tpl", values),
            template(target, "README.md", "README.md.tpl", values),
            template(target, ".rive-studio-preview-runtime.json", "runtime-marker.json.tpl", values),
            template(target, target.mainFileName, target.mainTemplateName, values),
            template(target, "src/styles.css", "src/styles.css.tpl", values),
            template(
                target,
                "src/components/PreviewShell.${target.componentExtension}",
                "src/components/PreviewShell.${target.componentExtension}.tpl",
                values,
            ),
            template(
                target,
                "src/components/RiveCanvas.${target.componentExtension}",
                "src/components/RiveCanvas.${target.componentExtension}.tpl",
                values,
            ),
            template(
                target,
                "src/components/StatsPanel.${target.componentExtension}",
                "src/components/StatsPanel.${target.componentExtension}.tpl",
                values,
            ),
            template(
                target,
                "src/components/AssetSelector.${target.componentExtension}",
                "src/components/AssetSelector.${target.componentExtension}.tpl",
                values,
            ),
        )
    }

    private fun registryFile(
        target: WebPreviewTemplateTarget,
        previewDirs: List<String>,
    ): GeneratedFile {
        // Each import name comes from the directory's position in the sorted list. For
        // ["hero-main", "logo"] this gives preview0 and preview1, so adding a directory that sorts
        // earlier renumbers the later ones.
        val artboardImports = previewDirs.mapIndexed { index, previewDir ->
            "import preview$index from '../previews/${previewDir.escapeJs()}/preview.config.js'"
        }.joinToString("\n")
        val previewItems = previewDirs.indices.joinToString(", ") { index -> "preview$index" }
        // The path is built here instead of through template() because this render uses its own
        // values map rather than the shared one.
        val template = "${target.templateRoot}/src/preview-registry.js.tpl"
        return GeneratedFile(
            fileName = "src/preview-registry.js",
            content = CodeTemplateRenderer.renderResource(
                path = template,
                values = mapOf(
                    "registry.imports" to artboardImports,
                    "registry.items" to previewItems,
                ),
            ),
        )
    }

    /**
     * Template names are the same for every preview; only the output folder differs, so one
     * generation never writes into another preview's directory.
     */
    private fun previewFiles(
        target: WebPreviewTemplateTarget,
        values: Map<String, String>,
        preview: PreviewTarget,
    ): List<GeneratedFile> {
        return listOf(
            template(
                target,
                "previews/${preview.dirName}/preview.config.js",
                "previews/preview.config.js.tpl",
                values,
            ),
            template(
                target,
                "previews/${preview.dirName}/${target.previewComponentFileName}",
                "previews/${target.previewComponentTemplateName}",
                values,
            ),
            template(
                target,
                "previews/${preview.dirName}/open-preview.html",
                "previews/open-preview.html.tpl",
                values,
            ),
            template(
                target,
                "previews/${preview.dirName}/README.md",
                "previews/README.md.tpl",
                values,
            ),
        )
    }

    /**
     * The template is looked up under the target's templateRoot, while the output path stays
     * relative to the generated project root.
     */
    private fun template(
        target: WebPreviewTemplateTarget,
        path: String,
        templateName: String,
        values: Map<String, String>,
    ): GeneratedFile {
        return GeneratedFile(
            fileName = path,
            content = CodeTemplateRenderer.renderResource(
                path = "${target.templateRoot}/$templateName",
                values = values,
            ),
        )
    }

    private fun values(
        fileInfo: RiveFileInfo,
        projectProfile: WebProjectProfile,
        framework: WebFramework,
        model: CodeGenModel,
        preview: PreviewTarget,
    ): Map<String, String> {
        // Each evidence entry is JS-escaped and then joined with a literal backslash-n, so the
        // lines stay inside one JS string literal. An empty list renders as none.
        val evidence = projectProfile.evidence
            .takeIf { it.isNotEmpty() }
            ?.joinToString("\\n") { it.escapeJs() }
            ?: "none"
        // preview.name and preview.title come from the same text, escaped for JS and for HTML
        // respectively. preview.mode is stateMachine only when PreviewTarget picked a state
        // machine, which happens only if the chosen artboard has no animations.
        return mapOf(
            "preview.name" to preview.name.escapeJs(),
            "preview.title" to preview.name.escapeHtml(),
            "preview.dir" to preview.dirName.escapeJs(),
            "preview.assetFile" to preview.assetFileName.escapeJs(),
            "preview.assetUrl" to preview.assetUrl.escapeJs(),
            "preview.artboard" to preview.artboardName.orEmpty().escapeJs(),
            "preview.animation" to preview.animationName.orEmpty().escapeJs(),
            "preview.stateMachine" to preview.stateMachineName.orEmpty().escapeJs(),
            "preview.mode" to if (preview.stateMachineName != null) "stateMachine" else "animation",
            "preview.playbackItems" to playbackItems(model),
            "preview.framework" to framework.name.lowercase(),
            "runtime.version" to RUNTIME_TEMPLATE_VERSION,
            "source.fileName" to File(fileInfo.path).name.escapeJs(),
            "project.detected.framework" to projectProfile.framework.name.lowercase(),
            "project.detected.bundler" to projectProfile.bundler.name.lowercase(),
            "project.detected.language" to projectProfile.language.name.lowercase(),
            "project.detected.assetStrategy" to projectProfile.assetStrategy.name.lowercase(),
            "project.detected.confidence" to projectProfile.confidence.name.lowercase(),
            "project.evidence" to evidence,
            "stats.artboards" to fileInfo.artboards.size.toString(),
            "stats.animations" to model.artboards.sumOf { it.animations.size }.toString(),
            "stats.stateMachines" to model.artboards.sumOf { it.stateMachines.size }.toString(),
            "stats.inputs" to
                model.artboards.sumOf { artboard -> artboard.stateMachines.sumOf { it.inputs.size } }.toString(),
            "stats.assets" to fileInfo.embeddedAssets.size.toString(),
        )
    }

    private fun playbackItems(model: CodeGenModel): String {
        // State machines come before animations for each artboard; an artboard with neither
        // falls back to a bare entry for the first artboard.
        val artboardItems = model.artboards.flatMap { artboard ->
            val animationItems = artboard.animations.map { animation ->
                PlaybackTemplateItem(
                    id = slug(artboard.originalName + "-" + animation.originalName),
                    label = artboard.originalName + " / " + animation.originalName,
                    artboard = artboard.originalName,
                    animation = animation.originalName,
                    stateMachine = "",
                    isStateMachine = false,
                    inputs = emptyList(),
                )
            }
            val stateMachineItems = artboard.stateMachines.map { sm ->
                PlaybackTemplateItem(
                    id = slug(artboard.originalName + "-" + sm.originalName),
                    label = artboard.originalName + " / " + sm.originalName,
                    artboard = artboard.originalName,
                    animation = "",
                    stateMachine = sm.originalName,
                    isStateMachine = true,
                    inputs = sm.inputs,
                )
            }
            // With no artboards at all, both branches yield null, orEmpty leaves an empty list,
            // and the playback string is empty.
            stateMachineItems + animationItems
        }.takeIf { it.isNotEmpty() } ?: model.artboards.firstOrNull()?.let { artboard ->
            listOf(
                PlaybackTemplateItem(
                    id = slug(artboard.originalName),
                    label = artboard.originalName,
                    artboard = artboard.originalName,
                    animation = "",
                    stateMachine = "",
                    isStateMachine = false,
                    inputs = emptyList(),
                ),
            )
        }.orEmpty()
        // Each item becomes one four-space-indented JS object literal, joined by ",\n" with no
        // trailing comma. isStateMachine is written unquoted as true or false.
        return artboardItems.joinToString(",\n") { item ->
            "    { id: '${item.id.escapeJs()}', label: '${item.label.escapeJs()}', " +
                "artboard: '${item.artboard.escapeJs()}', animation: '${item.animation.escapeJs()}', " +
                "stateMachine: '${item.stateMachine.escapeJs()}', isStateMachine: ${item.isStateMachine}, " +
                "inputs: ${stateMachineInputs(item.inputs)} }"
        }
    }

    /**
     * An empty input list renders as []. Bool and Number defaults are written as bare literals
     * through toString, and triggers carry null because they have no stored value.
     */
    private fun stateMachineInputs(inputs: List<CodeGenInput>): String {
        return inputs.joinToString(prefix = "[", postfix = "]") { input ->
            val type = input.type.name.lowercase()
            val defaultValue = when (val source = input.source) {
                is StateMachineInput.Bool -> source.default.toString()
                is StateMachineInput.Number -> source.default.toString()
                is StateMachineInput.Trigger -> "null"
            }
            "{ name: '${input.originalName.escapeJs()}', type: '$type', defaultValue: $defaultValue }"
        }
    }

    /**
     * The one artboard, and its animation or state machine, that this generation's preview files
     * and asset path describe.
     */
    private data class PreviewTarget(
        val name: String,
        val dirName: String,
        val assetFileName: String,
        val assetUrl: String,
        val artboardName: String?,
        val animationName: String?,
        val stateMachineName: String?,
    ) {
        companion object {
            fun from(model: CodeGenModel, fileInfo: RiveFileInfo, rivUrl: String): PreviewTarget {
                // Animations win over state machines. If artboard A has only a state machine and
                // artboard B has an animation, B is chosen. With no artboards, every derived name
                // below is null.
                val artboard = model.artboards.firstOrNull { it.animations.isNotEmpty() }
                    ?: model.artboards.firstOrNull { it.stateMachines.isNotEmpty() }
                    ?: model.artboards.firstOrNull()
                val animationName = artboard?.animations?.firstOrNull()?.originalName
                // At most one of animationName and stateMachineName is set. Both are null when the
                // chosen artboard has neither.
                val stateMachineName = if (animationName == null) {
                    artboard?.stateMachines?.firstOrNull()?.originalName
                } else {
                    null
                }
                val sourceFile = File(fileInfo.path)
                // The base name falls back from the source file name without its extension, to the
                // last URL segment without its extension, to rive-preview. A URL ending in
                // /assets/hero.riv gives hero.
                val fileBase = sourceFile.nameWithoutExtension
                    .ifBlank { rivUrl.substringAfterLast('/').substringBeforeLast('.') }
                    .ifBlank { "rive-preview" }
                // A blank artboard name is dropped from the display name and directory, but the
                // artboardName field below still keeps the raw value.
                val artboardName = artboard?.originalName?.takeIf { it.isNotBlank() }
                val previewName = listOfNotNull(fileBase, artboardName).joinToString(" / ")
                // A file base of Hero Banner and artboard Main give "hero banner-main", which
                // slugs to hero-banner-main.
                val dirName = slug(listOfNotNull(fileBase, artboardName).joinToString("-"))
                val assetFileName = sourceFile.name.ifBlank { "asset.riv" }
                // A non-blank rivUrl is used as given. Otherwise the asset is expected inside the
                // preview's own directory, for example ./previews/hero-main/hero.riv.
                return PreviewTarget(
                    name = previewName,
                    dirName = dirName,
                    assetFileName = assetFileName,
                    assetUrl = rivUrl.ifBlank { "./previews/$dirName/$assetFileName" },
                    artboardName = artboard?.originalName,
                    animationName = animationName,
                    stateMachineName = stateMachineName,
                )
            }
        }
    }

    /**
     * Lowercases the text, then replaces each run of characters outside a-z, 0-9, '.', '_' and '-'
     * with one dash and trims edge punctuation. "My Anim!!" gives my-anim, and "Écran" gives cran,
     * because é is outside a-z.
     */
    private fun slug(value: String): String {
        return value.lowercase()
            .replace(Regex("[^a-z0-9._-]+"), "-")
            .trim('-', '.', '_')
            .ifBlank { "rive-preview" }
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and newlines are not
     * doubled again. Only single quotes are escaped, matching the single-quoted literals the
     * generator writes; for example it's becomes it\'s.
     */
    private fun String.escapeJs(): String =
        replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "")

    /**
     * & is replaced first so the entities added for < and > are not escaped again. For example,
     * a<b&c becomes a&lt;b&amp;c.
     */
    private fun String.escapeHtml(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * An empty string in animation or stateMachine marks the slot this entry does not use. inputs
     * is non-empty only for state-machine entries.
     */
    private data class PlaybackTemplateItem(
        val id: String,
        val label: String,
        val artboard: String,
        val animation: String,
        val stateMachine: String,
        val isStateMachine: Boolean,
        val inputs: List<CodeGenInput>,
    )
}
