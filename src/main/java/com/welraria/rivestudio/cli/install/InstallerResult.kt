/*
 * Exit code plus stdout and stderr text, which default to empty.
 */
package com.welraria.rivestudio.cli.install

data class InstallerResult(
    val exitCode: Int,
    val stdout: String = "",
    val stderr: String = "",
)
