/*
 * Groups the install directories, CLI jar, command files, Java executable and modifiesPath flag.
 */
package com.welraria.rivestudio.cli.install

import java.io.File

data class InstallPlan(
    val installDir: File,
    val libDir: File,
    val linkDir: File,
    val cliJar: File,
    val commandPath: File,
    val shortCommandPath: File,
    val javaExecutable: File,
    val modifiesPath: Boolean,
)
