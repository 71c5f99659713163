/*
 * Carries a tool call's result: content on success, or an error message on failure.
 */
package com.welraria.rivestudio.core.tool

data class RiveToolOutput(
    val content: String? = null,
    val error: String? = null,
) {
    /**
     * Any null error counts as success, even when content is also null.
     */
    val isSuccess: Boolean
        get() = error == null

    companion object {
        fun success(content: String): RiveToolOutput = RiveToolOutput(content = content)
        fun failure(message: String): RiveToolOutput = RiveToolOutput(error = message)
    }
}
