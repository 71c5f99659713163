/*
 * Outcome of one CLI run; both output streams default to empty strings.
 */
package com.welraria.rivestudio.cli

data class CliResult(
    val exitCode: Int,
    val stdout: String = "",
    val stderr: String = "",
)
