package com.welraria.rivestudio.cli

fun legacyMain(args: Array<String>) {
    val result = RiveStudioCli.run(args.toList())
    if (result.stdout.isNotBlank()) println(result.stdout)
    if (result.stderr.isNotBlank()) System.err.println(result.stderr)
    // Exits only on a nonzero code; a zero result returns normally.
    if (result.exitCode != 0) kotlin.system.exitProcess(result.exitCode)
}
