/*
 * Entry point that runs the CLI, prints non-blank output to the matching stream and exits with the
 * result's code when it is non-zero.
 */
package com.welraria.rivestudio.cli

import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val result = RiveStudioCli.run(args.toList())
    if (result.stdout.isNotBlank()) {
        println(result.stdout)
    }
    if (result.stderr.isNotBlank()) {
        System.err.println(result.stderr)
    }
    if (result.exitCode != 0) {
        exitProcess(result.exitCode)
    }
}
