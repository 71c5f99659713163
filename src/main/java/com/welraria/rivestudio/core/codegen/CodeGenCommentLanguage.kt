package com.welraria.rivestudio.core.codegen

/**
 * User-facing comment style for generated code.
 *
 * This is independent from the generated code target language. For example, ArkTS and TypeScript
 * should both be able to emit English or Chinese comments.
 */
enum class CodeGenCommentLanguage {
    /**
     * CodeGenContext uses English when no comment language is given.
     */
    English, Chinese
}
