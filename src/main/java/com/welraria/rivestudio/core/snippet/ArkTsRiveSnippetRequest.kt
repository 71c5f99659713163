/*
 * Carries the snippet builder's inputs; only the resource, artboard and size are required, and
 * defaults give no indent, no extra lines and English comments.
 */
package com.welraria.rivestudio.core.snippet

import com.welraria.rivestudio.core.codegen.CodeGenCommentLanguage

data class ArkTsRiveSnippetRequest(
    val rawfileResource: String,
    val artboardName: String,
    val animationName: String? = null,
    val width: Float,
    val height: Float,
    val indent: String = "",
    val includeLeadingBlankLine: Boolean = false,
    val includeRawfileWarning: Boolean = false,
    val commentLanguage: CodeGenCommentLanguage = CodeGenCommentLanguage.English,
)
