/*
 * Bundles the target language, resource reference and comment language; comment language defaults
 * to English.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenContext(
    val language: CodeGenLanguage,
    val resourceReference: ResourceReference,
    val commentLanguage: CodeGenCommentLanguage = CodeGenCommentLanguage.English,
)
