/*
 * Turns a failed command's exit code and stderr text into a small JSON error object built by
 * string templating.
 */
package com.welraria.rivestudio.cli

internal object CliErrorJson {
    fun render(exitCode: Int, stderr: String): String {
        // Only the first non-blank stderr line becomes the message; blank or empty stderr falls
        // back to a fixed text.
        val message = stderr.lineSequence().firstOrNull { it.isNotBlank() } ?: "Command failed."
        // Exit code 2 maps to usage_error; every other code, zero included, maps to command_error.
        val code = if (exitCode == 2) "usage_error" else "command_error"
        return """
        {
          "schemaVersion": "joyous-rive.cli.error.v0",
          "kind": "joyous-rive.cli.error",
          "exitCode": $exitCode,
          "code": "$code",
          "message": "${json(message)}"
        }
        """.trimIndent()
    }

    /**
     * Backslashes are escaped first so the backslashes added by later replacements are not
     * doubled.
     */
    private fun json(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
}
