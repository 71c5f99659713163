package com.welraria.rivestudio.core.parser

import com.welraria.rivestudio.core.model.RiveFileInfo

/**
 * Result of parsing a Rive file.
 */
sealed class RiveParseResult {
    /**
     * Successfully parsed Rive file.
     */
    data class Success(val file: RiveFileInfo) : RiveParseResult()

    /**
     * Failed to parse Rive file.
     */
    data class Failure(val error: Throwable) : RiveParseResult()

    val isSuccess: Boolean get() = this is Success

    /**
     * Returns null for a Failure; errorOrNull gives the cause instead.
     */
    fun getOrNull(): RiveFileInfo? = (this as? Success)?.file

    fun errorOrNull(): Throwable? = (this as? Failure)?.error
}
