/*
 * Turns a Rive code-generation model into ArkTS integration files for HarmonyOS: a bindings module
 * of string constants, a controller with typed input methods, an example page, a setup guide and a
 * metadata JSON file. generate keeps the selected targets of a plan and dispatches each by id to a
 * builder. Each builder builds text fragments with StringBuilder helpers and passes them as named
 * placeholder values to renderTemplate, which merges them with shared header and comment values
 * before CodeTemplateRenderer fills a template under codegen/arkts. The namespace names that
 * bindingsSections exports come from the same inputNamespace and upperCamel calls that
 * controllerMethods uses, so the two generated files reference each other consistently. Generated
 * comments are chosen in English or Chinese from the model's comment language.
 */
package com.welraria.rivestudio.core.codegen

/**
 * Stateless singleton: it holds only constants, so one instance serves every plan, and each call
 * depends only on its argument.
 */
object ArkTsCodeGenerator : LanguageCodeGenerator {
    /**
     * renderTemplate joins this root with the template name plus ".tpl"; for example,
     * "bindings.ets" resolves to "codegen/arkts/bindings.ets.tpl".
     */
    private const val TEMPLATE_ROOT = "codegen/arkts"
    override val language: CodeGenLanguage = CodeGenLanguage.ArkTS
    override fun generate(plan: GenerationPlan): List<GeneratedFile> {
        // Precondition: the plan must target ArkTS. Any other language makes require throw
        // IllegalArgumentException with both display names, instead of rendering the wrong output.
        require(plan.language == language) { "ArkTsCodeGenerator can only render ${language.displayName}, got ${plan.language.displayName}" }
        // Only targets with defaultSelected are rendered, and they keep plan order. An id with no
        // branch below maps to null and is silently dropped by mapNotNull, so a new target needs
        // both a plan entry and a branch here.
        return plan.targets.filter { it.defaultSelected }.mapNotNull { target: GenerationTarget ->
            when (target.id) {
                "example" -> GeneratedFile(target.fileName, generateExample(plan.model))
                "metadata" -> GeneratedFile(target.fileName, generateMetadata(plan))
                "setup" -> GeneratedFile(target.fileName, generateSetup(plan.model))
                "controller" -> GeneratedFile(target.fileName, generateController(plan.model))
                "bindings" -> GeneratedFile(target.fileName, generateBindings(plan.model))
                else -> null
            }
        }
    }
    /**
     * The bindings template receives the base values plus one extra placeholder, bindingsSections,
     * which holds the whole namespace body.
     */
    private fun generateBindings(model: CodeGenModel): String = renderTemplate(
        name = "bindings.ets",
        model = model,
        "bindingsSections" to bindingsSections(model)
    )
    /**
     * Emits nested namespaces at two-space indent. The Artboards namespace always comes first,
     * even with no artboards. Then, for each artboard, come animations, state machines,
     * per-machine inputs and events, and the view model. Any empty group is skipped rather than
     * emitted as an empty namespace. The result is trimmed of trailing blank lines and ends in
     * exactly one newline.
     */
    private fun bindingsSections(model: CodeGenModel): String = buildString {
        // appendComment picks the English or Chinese text per line, so each call carries both
        // translations.
        appendComment(model, 2, "Artboard names available in this .riv file.", "当前 .riv 文件中的 Artboard 名称。")
        appendComment(model, 2, "Use an Artboard constant when you need to target a specific visual root.", "需要指定某个视觉根节点时，优先使用这里的 Artboard 常量。")
        appendLine("  export namespace Artboards {")
        // The identifier becomes the TS constant name and the original name its single-quoted
        // value. escapeTs keeps quotes intact; for example, It's is written as 'It\'s'.
        model.artboards.forEach { artboard -> appendLine("    export const ${artboard.identifier} = '${escapeTs(artboard.originalName)}'") }
        appendLine("  }")
        appendLine()

        // Artboards are visited in model order, and all of an artboard's sections are written
        // before moving to the next one.
        model.artboards.forEach { artboard ->
            if (artboard.animations.isNotEmpty()) {
                appendComment(model, 2, "Linear animations defined under Artboard '${escapeTs(artboard.originalName)}'.", "Artboard '${escapeTs(artboard.originalName)}' 下定义的线性动画。")
                appendComment(model, 2, "Use these with playback APIs or generated controller methods.", "可配合播放 API 或生成的 controller 方法使用。")
                // The namespace prefix comes from upperCamel of the artboard identifier with
                // "Artboard" as its second argument. The same pattern is used for state machines
                // and the view model here, and in inputNamespace and eventNamespace.
                appendLine("  export namespace ${ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard")}Animations {")
                artboard.animations.forEach { animation ->
                    appendLine("    export const ${animation.identifier} = '${escapeTs(animation.originalName)}'")
                }
                appendLine("  }")
                appendLine()
            }

            // This lists only machine names; inputs and events get their own namespaces below, one
            // per state machine.
            if (artboard.stateMachines.isNotEmpty()) {
                appendComment(model, 2, "State machines defined under Artboard '${escapeTs(artboard.originalName)}'.", "Artboard '${escapeTs(artboard.originalName)}' 下定义的状态机。")
                appendComment(model, 2, "Use these when wiring interactive Rive behavior.", "接入 Rive 交互行为时使用这些状态机名称。")
                appendLine("  export namespace ${ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard")}StateMachines {")
                artboard.stateMachines.forEach { stateMachine ->
                    appendLine("    export const ${stateMachine.identifier} = '${escapeTs(stateMachine.originalName)}'")
                }
                appendLine("  }")
                appendLine()
            }

            // Inputs and events use inputNamespace/eventNamespace. The controller builds its
            // qualified references with the same function, so these names must not be built any
            // other way here.
            artboard.stateMachines.forEach { stateMachine ->
                if (stateMachine.inputs.isNotEmpty()) {
                    // Both the artboard name and the machine name are escaped, because
                    // user-defined names are embedded inside single-quoted text in the comment.
                    appendComment(model, 2, "Inputs for StateMachine '${escapeTs(stateMachine.originalName)}' on Artboard '${escapeTs(artboard.originalName)}'.", "Artboard '${escapeTs(artboard.originalName)}' 中 StateMachine '${escapeTs(stateMachine.originalName)}' 的输入。")
                    appendComment(model, 2, "Bool inputs map to switches/toggles, Number inputs map to sliders, Trigger inputs map to click/tap actions.", "Bool 适合开关/切换，Number 适合滑块/进度，Trigger 适合点击/触发一次的动作。")
                    appendLine("  export namespace ${inputNamespace(artboard, stateMachine)} {")
                    stateMachine.inputs.forEach { input ->
                        appendLine("    export const ${input.identifier} = '${escapeTs(input.originalName)}'")
                    }
                    appendLine("  }")
                    appendLine()
                }
                if (stateMachine.events.isNotEmpty()) {
                    appendComment(model, 2, "Events emitted by StateMachine '${escapeTs(stateMachine.originalName)}' on Artboard '${escapeTs(artboard.originalName)}'.", "Artboard '${escapeTs(artboard.originalName)}' 中 StateMachine '${escapeTs(stateMachine.originalName)}' 可能发出的事件。")
                    appendComment(model, 2, "Use these names when adding event listener logic.", "添加事件监听逻辑时使用这些事件名称。")
                    appendLine("  export namespace ${eventNamespace(artboard, stateMachine)} {")
                    stateMachine.events.forEach { event ->
                        appendLine("    export const ${event.identifier} = '${escapeTs(event.originalName)}'")
                    }
                    appendLine("  }")
                    appendLine()
                }
            }
            // A null viewModel skips the namespace entirely. When present, a fixed constant name
            // holds the view model's own name, and each property carries a trailing comment with
            // its typeName.
            artboard.viewModel?.let { viewModel ->
                appendComment(model, 2, "ViewModel/Data Binding properties linked to Artboard '${escapeTs(artboard.originalName)}'.", "Artboard '${escapeTs(artboard.originalName)}' 绑定的 ViewModel/Data Binding 属性。")
                appendComment(model, 2, "Use these names when wiring data-bound text, image, color, enum, or numeric values.", "接入文本、图片、颜色、枚举或数值绑定时使用这些属性名称。")
                appendLine("  export namespace ${ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard")}ViewModel {")
                appendLine("    export const name = '${escapeTs(viewModel.originalName)}'")
                viewModel.properties.forEach { property ->
                    appendLine("    export const ${property.identifier} = '${escapeTs(property.originalName)}' // ${property.typeName}")
                }
                appendLine("  }")
                appendLine()
            }
        }
    }.trimEnd() + "\n"
    /**
     * The controller template receives the base values plus the generated method list as
     * controllerMethods.
     */
    private fun generateController(model: CodeGenModel): String = renderTemplate(
        name = "controller.ets",
        model = model,
        "controllerMethods" to controllerMethods(model)
    )
    /**
     * Emits one method per state machine input across all artboards. The method name concatenates
     * the upperCamel forms of the artboard, machine and input identifiers; if these yield Main,
     * Hover and Pressed, a Bool input becomes setMainHoverPressed.
     */
    private fun controllerMethods(model: CodeGenModel): String = buildString {
        model.artboards.forEach { artboard ->
            artboard.stateMachines.forEach { stateMachine ->
                stateMachine.inputs.forEach { input ->
                    val itemMethodName = ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard") +
                        ArkTsIdentifier.upperCamel(stateMachine.identifier, "StateMachine") +
                        ArkTsIdentifier.upperCamel(input.identifier, "Input")
                    // Bool and Number inputs produce setters with a typed value parameter. A
                    // Trigger produces a parameterless fire method. Each delegates to a helper
                    // (setBoolInput, setNumberInput or fireTrigger) that the controller template
                    // must define.
                    when (input.type) {
                        CodeGenInputType.Bool -> {
                            appendLine("  set$itemMethodName(value: boolean): void {")
                            // The argument is fully qualified as namespaceName, then the inputs
                            // namespace, then the identifier. It resolves only if the bindings
                            // file exports that namespace with identical names.
                            appendLine("    this.setBoolInput(${model.namespaceName}.${inputNamespace(artboard, stateMachine)}.${input.identifier}, value)")
                            appendLine("  }")
                        }
                        CodeGenInputType.Number -> {
                            appendLine("  set$itemMethodName(value: number): void {")
                            appendLine("    this.setNumberInput(${model.namespaceName}.${inputNamespace(artboard, stateMachine)}.${input.identifier}, value)")
                            appendLine("  }")
                        }
                        CodeGenInputType.Trigger -> {
                            appendLine("  fire$itemMethodName(): void {")
                            appendLine("    this.fireTrigger(${model.namespaceName}.${inputNamespace(artboard, stateMachine)}.${input.identifier})")
                            appendLine("  }")
                        }
                    }
                    // A blank line follows each method and is not trimmed, so a non-empty fragment
                    // ends with an empty line.
                    appendLine()
                }
            }
        }
    }
    /**
     * The example page gets four extra placeholders. The controller-related ones are empty strings
     * when the model has nothing to control.
     */
    private fun generateExample(model: CodeGenModel): String = renderTemplate(
        name = "example.ets",
        model = model,
        "controllerImport" to controllerImport(model),
        "controllerState" to controllerState(model),
        "controllerInit" to controllerInit(model),
        "runtimeNotes" to runtimeNotes(model)
    )
    /**
     * The setup guide needs no extra values; it uses only the shared base and comment
     * placeholders.
     */
    private fun generateSetup(model: CodeGenModel): String = renderTemplate(
        name = "setup.md",
        model = model
    )
    /**
     * Schema version and kind come from RiveCodeGenMetadataSchema. Each JSON fragment below is
     * pre-indented by four spaces and comma-separated, while the template supplies the surrounding
     * brackets and keys.
     */
    private fun generateMetadata(plan: GenerationPlan): String {
        val model = plan.model
        return renderTemplate(
            name = "metadata.json",
            model = model,
            "metadataSchemaVersion" to RiveCodeGenMetadataSchema.VERSION,
            "metadataKind" to RiveCodeGenMetadataSchema.KIND,
            "resourceReferencesJson" to resourceReferencesJson(plan.model),
            "capabilitiesJson" to capabilitiesJson(plan),
            "generationTargetsJson" to generationTargetsJson(plan),
            "artboardsJson" to artboardsJson(plan.model)
        )
    }
    /**
     * controllerImport, controllerState and controllerInit share the condition hasStateMachines ||
     * hasAnimations and must stay in step. Otherwise the page would declare or construct a
     * controller it never imports. View models alone do not trigger them.
     */
    private fun controllerImport(model: CodeGenModel): String = if (model.hasStateMachines || model.hasAnimations) {
        "import { ${model.fileBaseName}RiveController } from './${model.fileBaseName}RiveController'\n"
    } else ""
    private fun controllerState(model: CodeGenModel): String = if (model.hasStateMachines || model.hasAnimations) {
        "  private controller: ${model.fileBaseName}RiveController | null = null;\n"
    } else ""
    /**
     * The ten-space indent and the bare identifier view assume the placeholder sits inside the
     * template's onReady callback, where that name is in scope.
     */
    private fun controllerInit(model: CodeGenModel): String = if (model.hasStateMachines || model.hasAnimations) {
        "          this.controller = new ${model.fileBaseName}RiveController(view);\n"
    } else ""
    /**
     * Returns an empty string when there is nothing to note. Otherwise it returns a leading blank
     * line followed by six-space-indented comments, one per feature present.
     */
    private fun runtimeNotes(model: CodeGenModel): String {
        if (!model.hasAnimations && !model.hasStateMachines && !model.hasViewModels) return ""
        return buildString {
            appendLine()
            appendComment(model, 6, "Runtime control notes:", "运行时控制说明：")
            if (model.hasAnimations) {
                appendComment(
                    model,
                    6,
                    "This .riv file defines linear animations. Their names are exported in ${model.namespaceName}.*Animations.",
                    "当前 .riv 文件包含线性动画，动画名称已导出到 ${model.namespaceName}.*Animations。"
                )
            }
            if (model.hasStateMachines) {
                appendComment(
                    model,
                    6,
                    "This .riv file defines StateMachines. Their names and inputs are exported in bindings.",
                    "当前 .riv 文件包含 StateMachine，状态机名称和输入已导出到 bindings。"
                )
            }
            if (model.hasViewModels) {
                appendComment(
                    model,
                    6,
                    "This .riv file has ViewModel/Data Binding metadata. See bindings and metadata JSON for property names.",
                    "当前 .riv 文件包含 ViewModel/Data Binding 元数据，属性名称请查看 bindings 和 metadata JSON。"
                )
            }
            // This closing note is always appended once any note applies.
            appendComment(
                model,
                6,
                "Keep runtime playback/input code behind TODOs until the exact @ohos/rive API is confirmed for your SDK version.",
                "在确认当前 SDK 版本真实可用的 @ohos/rive API 前，请将播放/input 代码保持为 TODO 或自行适配。"
            )
        }
    }
    /**
     * Each capability becomes one JSON object per line, with a comma after every entry except the
     * last. Title and detail are JSON-escaped. An empty list yields an empty string.
     */
    private fun capabilitiesJson(plan: GenerationPlan): String = buildString {
        plan.capabilities.forEachIndexed { index, capability ->
            appendLine("    { \"kind\": \"${capability.kind}\", \"level\": \"${capability.level}\", \"title\": \"${escapeJson(capability.title)}\", \"detail\": \"${escapeJson(capability.detail)}\" }" + if (index == plan.capabilities.lastIndex) "" else ",")
        }
    }
    /**
     * The same layout as capabilitiesJson. defaultSelected is written as a bare JSON boolean,
     * while every other field is quoted.
     */
    private fun generationTargetsJson(plan: GenerationPlan): String = buildString {
        plan.targets.forEachIndexed { index, target ->
            appendLine("    { \"id\": \"${escapeJson(target.id)}\", \"level\": \"${target.level}\", \"fileName\": \"${escapeJson(target.fileName)}\", \"title\": \"${escapeJson(target.title)}\", \"detail\": \"${escapeJson(target.detail)}\", \"defaultSelected\": ${target.defaultSelected} }" + if (index == plan.targets.lastIndex) "" else ",")
        }
    }
    /**
     * listOfNotNull drops the optional platform entries whose value is null, so absent paths are
     * omitted instead of written as null. originalPath, fileName and harmonyRawfileResource are
     * always present. joinToString leaves no trailing comma or trailing newline.
     */
    private fun resourceReferencesJson(model: CodeGenModel): String {
        val resourceReference = model.context.resourceReference
        return listOfNotNull(
            "originalPath" to resourceReference.originalPath,
            "fileName" to resourceReference.fileName,
            resourceReference.harmonyResourcePath?.let { "harmonyResourcePath" to it },
            "harmonyRawfileResource" to resourceReference.harmonyRawfileResource(),
            resourceReference.androidResourceName?.let { "androidResourceName" to it },
            resourceReference.iosBundleName?.let { "iosBundleName" to it },
            resourceReference.flutterAssetPath?.let { "flutterAssetPath" to it }
        ).joinToString(",\n") { (key, value) ->
            "    \"${escapeJson(key)}\": \"${escapeJson(value)}\""
        }
    }
    /**
     * Each artboard becomes a multi-line object. Animations and state machines are joined with the
     * default ", " separator, and an absent view model becomes the JSON literal null.
     */
    private fun artboardsJson(model: CodeGenModel): String = buildString {
        model.artboards.forEachIndexed { artboardIndex, artboard ->
            appendLine("    {")
            // Only original names go into the JSON; the generated identifiers are not recorded
            // here.
            appendLine("      \"name\": \"${escapeJson(artboard.originalName)}\",")
            appendLine("      \"animations\": [${artboard.animations.joinToString { "\"${escapeJson(it.originalName)}\"" }}],")
            appendLine("      \"stateMachines\": [${artboard.stateMachines.joinToString { "\"${escapeJson(it.originalName)}\"" }}],")
            val viewModelJson = artboard.viewModel?.let { "\"${escapeJson(it.originalName)}\"" } ?: "null"
            appendLine("      \"viewModel\": $viewModelJson")
            append("    }")
            // The comma is added before the newline and skipped for the last artboard, so the
            // array stays valid JSON.
            if (artboardIndex != model.artboards.lastIndex) append(',')
            appendLine()
        }
    }
    // Base values first, then comment blocks, then template-specific values (later entries win).
    private fun renderTemplate(name: String, model: CodeGenModel, vararg extraValues: Pair<String, String>): String {
        // putAll(commentValues) runs after the base entries, and extraValues are added with Map
        // plus, which replaces existing keys. A template-specific pair with a base key's name
        // therefore overrides it.
        val values = buildMap<String, String> {
            put("header", generatedHeader(model))
            put("markdownHeader", generatedMarkdownHeader(model))
            put("copyrightNotice", COPYRIGHT_NOTICE)
            put("generatedNotice", GENERATED_NOTICE)
            put("language", model.context.language.name)
            put("namespaceName", model.namespaceName)
            put("fileBaseName", model.fileBaseName)
            // Only these two resource values are escaped for single-quoted TS literals; the header
            // and notice values are inserted as built.
            put("resourcePath", escapeTs(model.resourcePath))
            put("rawfileResource", escapeTs(rawfileResource(model)))
            putAll(commentValues(model))
        } + extraValues
        // Template loading and placeholder substitution happen inside CodeTemplateRenderer; this
        // object only supplies the path and the value map.
        return CodeTemplateRenderer.renderResource("$TEMPLATE_ROOT/$name.tpl", values)
    }
    /**
     * Delegates to the resource reference, so bindings, example and metadata all share one rawfile
     * string.
     */
    private fun rawfileResource(model: CodeGenModel): String = model.context.resourceReference.harmonyRawfileResource()
    private fun generatedHeader(model: CodeGenModel): String = buildString {
        appendLine("// $COPYRIGHT_NOTICE")
        if (model.isChineseComments) {
            appendLine("// 由 Joyous Inspector for Rive 生成。请在用于生产前完成审查和适配。")
            appendLine("// 来源：${model.source.path}")
        } else {
            appendLine("// $GENERATED_NOTICE")
            appendLine("// Source: ${model.source.path}")
        }
        appendLine()
    }
    /**
     * The same content as generatedHeader, wrapped in an HTML comment so it stays hidden in
     * rendered Markdown.
     */
    private fun generatedMarkdownHeader(model: CodeGenModel): String = buildString {
        appendLine("<!--")
        appendLine(COPYRIGHT_NOTICE)
        if (model.isChineseComments) {
            appendLine("由 Joyous Inspector for Rive 生成。请在用于生产前完成审查和适配。")
            appendLine("来源：${model.source.path}")
        } else {
            appendLine(GENERATED_NOTICE)
            appendLine("Source: ${model.source.path}")
        }
        appendLine("-->")
        appendLine()
    }
    /**
     * Only the Chinese comment language selects Chinese; every other value falls back to English.
     */
    private val CodeGenModel.isChineseComments: Boolean get() = context.commentLanguage == CodeGenCommentLanguage.Chinese
    private fun commentValues(model: CodeGenModel): Map<String, String> {
        val zh = model.isChineseComments
        return mapOf(
            "comment.bindings.filePath" to commentBlock(
                zh,
                2,
                "Original .riv file path captured during generation." to "生成时记录的原始 .riv 文件路径。",
                "Use this for debugging, metadata, or when you need to locate the source asset." to "可用于调试、元数据记录，或定位源资源文件。"
            ),
            "comment.bindings.rawfileResource" to commentBlock(
                zh,
                2,
                "Harmony rawfile resource reference used by @ohos/rive." to "@ohos/rive 使用的 Harmony rawfile 资源引用。",
                "Pass this value to RiveAnimationView.riveResource." to "将这个值传给 RiveAnimationView.riveResource。"
            ),
            "comment.bindings.sections" to commentBlock(
                zh,
                2,
                "The sections below mirror the names defined inside the .riv file." to "下面的分组对应 .riv 文件内部定义的名称。",
                "Use these constants instead of typing string names by hand in page code," to "在页面代码、controller、snippet 或测试中，优先使用这些常量，",
                "controllers, snippets, or tests." to "避免手写字符串造成拼写错误。"
            ),
            "comment.controller.intro" to commentBlock(
                zh,
                0,
                "Usage reference controller for this .riv file." to "当前 .riv 文件的使用参考 controller。",
                "" to "",
                "What this file is for:" to "这个文件用于：",
                "1. Shows the typed methods Joyous Inspector for Rive can derive from StateMachine inputs." to "1. 展示 Joyous Inspector for Rive 可从 StateMachine 输入推导出的类型化方法。",
                "2. Keeps all raw Rive string names in ${model.fileBaseName}RiveBindings." to "2. 将所有 Rive 原始字符串名称集中放在 ${model.fileBaseName}RiveBindings 中。",
                "3. Gives you one place to replace TODO blocks with the exact @ohos/rive" to "3. 提供一个集中位置，用当前 SDK 版本真实可用的 @ohos/rive",
                "   playback and StateMachine APIs used by your SDK version." to "   播放和 StateMachine API 替换 TODO 代码。",
                "" to "",
                "What this file is not:" to "这个文件不负责：",
                "- It is not intended to own your business state." to "- 不负责承载你的业务状态。",
                "- It should stay small and be adapted or copied into your own UI logic." to "- 建议保持轻量，并按需复制或改造成你的 UI 逻辑。"
            ),
            "comment.controller.riveView" to commentBlock(
                zh,
                2,
                "The view instance is provided by RiveAnimationView.onReady in the example page." to "view 实例由示例页面中的 RiveAnimationView.onReady 提供。"
            ),
            "comment.controller.placeholderState" to commentBlock(
                zh,
                2,
                "These fields keep ArkTSCheck happy while the exact @ohos/rive imperative" to "这些字段用于在 @ohos/rive 的命令式播放/输入 API 确认前保持 ArkTSCheck 通过。",
                "playback/input APIs are confirmed. Replace them with real SDK calls when ready." to "确认真实 SDK API 后，请用实际调用替换它们。"
            ),
            "comment.controller.playAnimation" to commentBlock(
                zh,
                4,
                "Call this from UI events when you want to play a named linear animation." to "需要播放指定线性动画时，可从 UI 事件中调用这个方法。",
                "Example:" to "示例：",
                "this.controller?.playAnimation(${model.namespaceName}.SomeArtboardAnimations.idle)" to "this.controller?.playAnimation(${model.namespaceName}.SomeArtboardAnimations.idle)",
                "" to "",
                "TODO: Replace with the actual Huawei/DevEco Rive playback API used by this project." to "TODO：替换为当前项目实际使用的华为/DevEco Rive 播放 API。",
                "Dependency: \"@ohos/rive\": \"^1.0.2\" in oh-package.json5." to "依赖：oh-package.json5 中需要 \"@ohos/rive\": \"^1.0.2\"。"
            ),
            "comment.controller.pause" to commentBlock(
                zh,
                4,
                "Replace this with the SDK pause/stop API once the concrete runtime API is confirmed." to "确认具体运行时 API 后，请替换为 SDK 的 pause/stop 调用。"
            ),
            "comment.controller.boolInput" to commentBlock(
                zh,
                4,
                "Boolean StateMachine input helper." to "Boolean 类型 StateMachine input 辅助方法。",
                "Use it for hover/active/toggle style interaction states." to "适合 hover、active、toggle 等交互状态。",
                "TODO: Replace with the actual state machine bool input API." to "TODO：替换为真实的状态机 bool input API。"
            ),
            "comment.controller.numberInput" to commentBlock(
                zh,
                4,
                "Number StateMachine input helper." to "Number 类型 StateMachine input 辅助方法。",
                "Use it for sliders, progress, angles, percentages, and other continuous values." to "适合滑块、进度、角度、百分比等连续数值。",
                "TODO: Replace with the actual state machine number input API." to "TODO：替换为真实的状态机 number input API。"
            ),
            "comment.controller.triggerInput" to commentBlock(
                zh,
                4,
                "Trigger StateMachine input helper." to "Trigger 类型 StateMachine input 辅助方法。",
                "Use it for click/tap/fire-once interactions." to "适合点击、点按、一次性触发等交互。",
                "TODO: Replace with the actual state machine trigger API." to "TODO：替换为真实的状态机 trigger API。"
            ),
            "comment.example.intro" to commentBlock(
                zh,
                0,
                "Animation usage reference for @ohos/rive." to "@ohos/rive 动画使用参考。",
                "" to "",
                "How to use this file:" to "如何使用这个文件：",
                "1. Keep it as a readable reference for integrating this .riv animation." to "1. 把它作为集成当前 .riv 动画的可读参考。",
                "2. Copy only the RiveAnimationView block into your real page when needed." to "2. 真正接入页面时，通常只需要复制 RiveAnimationView 代码块。",
                "3. Use ${model.fileBaseName}RiveBindings constants instead of hard-coded Rive names." to "3. 使用 ${model.fileBaseName}RiveBindings 常量，避免硬编码 Rive 名称。",
                "4. Replace TODO comments after confirming the exact @ohos/rive API available" to "4. 确认当前 DevEco/Harmony SDK 可用的 @ohos/rive API 后，",
                "   in your DevEco/Harmony SDK version." to "   再替换 TODO 标注的位置。"
            ),
            "comment.example.riveViewState" to commentBlock(
                zh,
                2,
                "RiveAnimationView instance captured from onReady." to "从 onReady 中拿到的 RiveAnimationView 实例。",
                "Store it only if you need imperative playback or StateMachine operations." to "只有需要命令式播放或操作 StateMachine 时才需要保存它。"
            ),
            "comment.example.container" to commentBlock(
                zh,
                4,
                "Demo container. In a real page, paste the RiveAnimationView block into" to "演示容器。真实页面里，请把 RiveAnimationView 代码块放入你已有的",
                "your existing Column/Row/Stack/Flex/Grid/List layout." to "Column/Row/Stack/Flex/Grid/List 等布局容器中。"
            ),
            "comment.example.mainView" to commentBlock(
                zh,
                6,
                "Main Rive view." to "主 Rive 视图。",
                "" to "",
                "riveResource:" to "riveResource：",
                "  Points to the .riv file under entry/src/main/resources/rawfile." to "  指向 entry/src/main/resources/rawfile 下的 .riv 文件。",
                "" to "",
                "riveFit:" to "riveFit：",
                "  'contain' keeps the whole artboard visible without cropping." to "  'contain' 会完整显示 artboard，避免裁剪。",
                "" to "",
                "riveAutoPlay:" to "riveAutoPlay：",
                "  Starts the default animation automatically when the view is ready." to "  view 就绪后自动播放默认动画。",
                "" to "",
                "onReady:" to "onReady：",
                "  Called when @ohos/rive has created the runtime view instance." to "  @ohos/rive 创建运行时 view 实例后回调。",
                "  Use it to store the view or create a small controller wrapper." to "  可在这里保存 view，或创建轻量 controller 封装。"
            ),
            "comment.example.size" to commentBlock(
                zh,
                8,
                "Replace these with the size needed by your layout." to "请按你的布局需要替换这里的尺寸。",
                "For icon-like artboards, fixed vp values often work well." to "图标类 artboard 通常适合固定 vp 尺寸。",
                "For full-page animations, keep percent sizes and let the parent layout decide." to "全页面动画可以保留百分比尺寸，由父布局决定大小。"
            )
        )
    }
    // Each pair is (english, chinese); one indented line comment per pair.
    private fun commentBlock(isChinese: Boolean, indent: Int, vararg lines: Pair<String, String>): String {
        // An indent of 0 gives no prefix. Each pair becomes one line, and an empty pair yields "//
        // " with nothing after it, producing a blank comment line. The joined block has no
        // trailing newline, so the template controls the line break after it.
        val prefix = " ".repeat(indent)
        return lines.joinToString("\n") { (english, chinese) ->
            "$prefix// ${if (isChinese) chinese else english}"
        }
    }
    /**
     * This is the single-line counterpart of commentBlock for use inside buildString. Unlike
     * commentBlock, it appends its own newline.
     */
    private fun StringBuilder.appendComment(model: CodeGenModel, indent: Int, english: String, chinese: String) {
        val prefix = " ".repeat(indent)
        appendLine("$prefix// ${if (model.isChineseComments) chinese else english}")
    }
    /**
     * Shared by bindingsSections and controllerMethods, this appends "Inputs" to the artboard and
     * machine parts. Changing it renames both the exported namespace and every controller
     * reference together.
     */
    private fun inputNamespace(artboard: CodeGenArtboard, stateMachine: CodeGenStateMachine): String =
        ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard") +
            ArkTsIdentifier.upperCamel(stateMachine.identifier, "StateMachine") + "Inputs"
    /**
     * The events counterpart of inputNamespace, with the suffix "Events"; only bindingsSections
     * uses it.
     */
    private fun eventNamespace(artboard: CodeGenArtboard, stateMachine: CodeGenStateMachine): String =
        ArkTsIdentifier.upperCamel(artboard.identifier, "Artboard") +
            ArkTsIdentifier.upperCamel(stateMachine.identifier, "StateMachine") + "Events"
    /**
     * Backslashes are escaped before quotes. In the reverse order, the backslash added for a quote
     * would itself be doubled: It's would become It\\'s and end the literal early.
     */
    private fun escapeTs(value: String): String = value.replace("\\", "\\\\").replace("'", "\\'")
    /**
     * This follows the same order rule as escapeTs, but escapes double quotes for JSON string
     * values.
     */
    private fun escapeJson(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")
    private const val COPYRIGHT_NOTICE = "Generated by Joyous Inspector for Rive. You may use and modify this generated file in your project."
    /**
     * Only English headers use this; Chinese headers write their own translated line instead.
     */
    private const val GENERATED_NOTICE = "Review generated code before using it in production."
}
