package com.welraria.rivestudio.core.snippet

import com.welraria.rivestudio.core.codegen.CodeGenCommentLanguage
import kotlin.math.roundToInt

object ArkTsRiveSnippetBuilder {
    fun build(request: ArkTsRiveSnippetRequest): String {
        val indent = request.indent
        val childIndent = indent + "  "
        val width = request.width.dimension()
        val height = request.height.dimension()
        val targetComment = request.targetComment()
        return buildString {
            if (request.includeLeadingBlankLine) {
                appendLine()
            }
            if (request.includeRawfileWarning) {
                appendLine("${indent}${request.rawfileWarningComment()}")
            }
            appendLine("${indent}RiveAnimationView({")
            appendLine("${childIndent}riveResource: '${request.rawfileResource.escapeTs()}',")
            appendLine("${childIndent}riveFit: 'contain',")
            appendLine("${childIndent}riveAutoPlay: true,")
            // The artboard and animation are only named in a comment, not passed as options; a
            // null or blank animation name drops the animation part.
            appendLine("${childIndent}$targetComment")
            appendLine("${indent}})")
            appendLine("${childIndent}.width($width)")
            appendLine("${childIndent}.height($height)")
        }
    }

    private fun ArkTsRiveSnippetRequest.targetComment(): String {
        val safeArtboard = artboardName.escapeComment()
        val safeAnimation = animationName?.takeIf { it.isNotBlank() }?.escapeComment()
        return if (commentLanguage == CodeGenCommentLanguage.Chinese) {
            if (safeAnimation == null) {
                "// TODO：当 @ohos/rive 确认支持后，在这里指定 artboard '$safeArtboard'。"
            } else {
                "// TODO：当 @ohos/rive 确认支持后，在这里指定 artboard '$safeArtboard' 和 animation '$safeAnimation'。"
            }
        } else {
            if (safeAnimation == null) {
                "// TODO: Set artboard '$safeArtboard' when @ohos/rive exposes the confirmed API."
            } else {
                "// TODO: Set artboard '$safeArtboard' and animation '$safeAnimation' when @ohos/rive exposes the confirmed API."
            }
        }
    }

    private fun ArkTsRiveSnippetRequest.rawfileWarningComment(): String {
        return if (commentLanguage == CodeGenCommentLanguage.Chinese) {
            "// TODO：当前 .riv 文件可能还未放入 rawfile，请确认资源路径可用。"
        } else {
            "// TODO: Confirm this .riv file is under rawfile before using the resource path."
        }
    }

    private fun Float.dimension(): String {
        // Rounds to the nearest integer and clamps to at least 1, so 0.4f gives 1 and 99.6f gives
        // 100.
        val value = roundToInt().coerceAtLeast(1)
        return if (value <= 0) "'100%'" else value.toString()
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
     * again.
     */
    private fun String.escapeTs(): String = replace("\\", "\\\\").replace("'", "\\'")

    private fun String.escapeComment(): String = replace("'", "\\'")
}
