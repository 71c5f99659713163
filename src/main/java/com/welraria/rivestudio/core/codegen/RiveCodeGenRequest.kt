/*
 * Carries one generation run's inputs; a null target set keeps the analyzer's own selection.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.model.RiveFileInfo

data class RiveCodeGenRequest(
    val fileInfo: RiveFileInfo,
    val language: CodeGenLanguage = CodeGenLanguage.ArkTS,
    val selectedTargetIds: Set<String>? = null,
    val commentLanguage: CodeGenCommentLanguage = CodeGenCommentLanguage.English,
) {
    /**
     * Two- and three-argument forms fill the rest with the primary defaults.
     */
    constructor(fileInfo: RiveFileInfo, language: CodeGenLanguage) :
        this(fileInfo, language, null, CodeGenCommentLanguage.English)

    constructor(fileInfo: RiveFileInfo, language: CodeGenLanguage, selectedTargetIds: Set<String>?) :
        this(fileInfo, language, selectedTargetIds, CodeGenCommentLanguage.English)
}
