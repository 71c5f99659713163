/*
 * Parses installer arguments and returns an InstallerResult holding an exit code and text, and
 * main is what prints that result and sets the process exit status. An install must include
 * --no-path. It then builds an InstallPlan from the InstallerEnvironment: a versioned install
 * directory under the user home and a bin directory shared by all versions. With --dry-run it only
 * reports the plan. Otherwise installFiles copies the installer jar and writes two launcher
 * scripts. buildPlan only composes paths and checks the home path, so every disk write happens in
 * installFiles.
 */
package com.welraria.rivestudio.cli.install

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.system.exitProcess

/**
 * Minimal plugin-bundled installer for the Joyous Rive headless CLI.
 *
 * This class does not download code and does not mutate PATH by itself.
 */
object RiveStudioCliInstaller {
    /**
     * The command is the first argument, and null covers empty args, so running with no arguments
     * prints help and exits 0. An unknown command gets exit code 2, with the help text sent to
     * stderr.
     */
    fun run(args: List<String>, environment: InstallerEnvironment = InstallerEnvironment.current()): InstallerResult {
        return when (val command = args.firstOrNull()) {
            null, "-h", "--help", "help" -> InstallerResult(exitCode = 0, stdout = help())
            "install" -> install(args.drop(1), environment)
            else -> InstallerResult(exitCode = 2, stderr = "Unknown installer command: $command\n\n${help()}")
        }
    }

    private fun install(args: List<String>, environment: InstallerEnvironment): InstallerResult {
        // A help flag anywhere after "install" wins over every other flag, even when --no-path is
        // absent.
        if (args.any { it == "-h" || it == "--help" }) {
            return InstallerResult(exitCode = 0, stdout = installHelp())
        }

        // Flags are matched as whole arguments in any order, and arguments not tested here have no
        // effect.
        val noPath = "--no-path" in args
        val dryRun = "--dry-run" in args
        // Without --no-path this returns exit code 2 before any plan is built, so neither a dry
        // run nor an install happens.
        if (!noPath) {
            return InstallerResult(
                exitCode = 2,
                stderr = "Refusing to install without --no-path in the MVP. PATH modification must be explicit in a later installer version.",
            )
        }

        return try {
            val plan = buildPlan(environment = environment, modifiesPath = false)
            // This return leaves install directly with the dry-run report and writes nothing. A
            // failure in buildPlan, such as a relative user home, is still caught below.
            if (dryRun) {
                return InstallerResult(
                    exitCode = 0,
                    stdout = buildInstallPlanOutput(plan = plan, dryRun = true, installed = false),
                )
            }

            // A missing jar (through require) or an I/O error thrown here becomes exit code 1 in
            // the catch below.
            installFiles(environment = environment, plan = plan)

            InstallerResult(
                exitCode = 0,
                stdout = buildInstallPlanOutput(plan = plan, dryRun = false, installed = true),
            )
        } catch (error: Throwable) {
            // The message falls back to the exception class name when the Throwable has no
            // message.
            InstallerResult(exitCode = 1, stderr = "Failed to install Joyous Inspector for Rive CLI: ${error.message ?: error::class.java.name}")
        }
    }

    /**
     * The jar check runs before mkdirs, so a missing jar leaves no directories behind. mkdirs
     * results are not checked, so an uncreatable directory surfaces as a failure in the copy or
     * the write.
     */
    private fun installFiles(environment: InstallerEnvironment, plan: InstallPlan) {
        require(environment.installerJar.isFile) {
            "Installer jar not found: ${environment.installerJar.path}"
        }
        plan.libDir.mkdirs()
        plan.linkDir.mkdirs()
        // With REPLACE_EXISTING, reinstalling the same version overwrites the earlier jar instead
        // of throwing FileAlreadyExistsException.
        Files.copy(environment.installerJar.toPath(), plan.cliJar.toPath(), StandardCopyOption.REPLACE_EXISTING)

        // Both launchers get the same script, and writeText replaces any existing file.
        // setExecutable(true, false) grants execute permission to all users, not only the owner.
        plan.commandPath.writeText(startupScript(plan, environment.isWindows))
        if (!environment.isWindows) {
            plan.commandPath.setExecutable(true, false)
        }
        plan.shortCommandPath.writeText(startupScript(plan, environment.isWindows))
        if (!environment.isWindows) {
            plan.shortCommandPath.setExecutable(true, false)
        }
    }

    /**
     * The script runs the planned java with the copied jar as classpath and the CLI main class,
     * forwarding all arguments through %* or "$@". On sh, exec replaces the shell process.
     */
    private fun startupScript(plan: InstallPlan, isWindows: Boolean): String {
        return if (isWindows) {
            """
            @echo off
            "${plan.javaExecutable.path}" -cp "${plan.cliJar.path}" com.welraria.rivestudio.cli.JoyousRiveCliKt %*
            """.trimIndent()
        } else {
            """
            #!/usr/bin/env sh
            exec "${plan.javaExecutable.path}" -cp "${plan.cliJar.path}" com.welraria.rivestudio.cli.JoyousRiveCliKt "$@"
            """.trimIndent()
        } + if (isWindows) "\r\n" else "\n"
    }

    /**
     * For example, with home /home/u and version 1.2, the jar goes to
     * /home/u/.joyous/joyous-rive/cli/1.2/lib/joyous-rive-cli.jar. Both launchers go in
     * /home/u/.joyous/bin, which every version shares, so the latest install decides which jar the
     * commands run.
     */
    fun buildPlan(environment: InstallerEnvironment, modifiesPath: Boolean): InstallPlan {
        require(environment.userHome.isAbsolutePath(environment.isWindows)) {
            "User home must be an absolute path: ${environment.userHome.path}"
        }
        val installDir = environment.userHome
            .resolve(".joyous")
            .resolve("joyous-rive")
            .resolve("cli")
            .resolve(environment.version)
        val libDir = installDir.resolve("lib")
        val linkDir = environment.userHome.resolve(".joyous").resolve("bin")
        val commandName = if (environment.isWindows) "joyous-rive.bat" else "joyous-rive"
        val shortCommandName = if (environment.isWindows) "rivc.bat" else "rivc"
        val javaName = if (environment.isWindows) "java.exe" else "java"

        return InstallPlan(
            installDir = installDir,
            libDir = libDir,
            linkDir = linkDir,
            cliJar = libDir.resolve("joyous-rive-cli.jar"),
            commandPath = linkDir.resolve(commandName),
            shortCommandPath = linkDir.resolve(shortCommandName),
            javaExecutable = environment.javaHome.resolve("bin").resolve(javaName),
            modifiesPath = modifiesPath,
        )
    }

    private fun File.isAbsolutePath(isWindows: Boolean): Boolean {
        if (isAbsolute) {
            return true
        }
        if (!isWindows) {
            return false
        }
        val normalized = path.replace('\\', '/')
        return normalized.matches(Regex("^[A-Za-z]:/.*")) || normalized.startsWith("//")
    }

    /**
     * Dry runs and installs print the same plan paths. Only the mode line and the status line
     * change with the flags.
     */
    private fun buildInstallPlanOutput(plan: InstallPlan, dryRun: Boolean, installed: Boolean): String = """
        Joyous Inspector for Rive CLI installer

        Mode:
          ${if (dryRun) "dry-run" else "install"}

        Install directory:
          ${plan.installDir.path}

        CLI jar:
          ${plan.cliJar.path}

        Command path:
          ${plan.commandPath.path}

        Short command path:
          ${plan.shortCommandPath.path}

        Java runtime:
          ${plan.javaExecutable.path}

        PATH modification:
          ${if (plan.modifiesPath) "yes" else "no"}

        Safety:
          This installer MVP does not modify PATH.
          This installer MVP does not write project files.
          This installer MVP does not install system packages.

        Status:
          ${if (installed) "Installed. Run `${plan.shortCommandPath.path} --help` to verify." else "No files were written."}

        Current shell shortcut:
          ${temporaryPathCommand(plan)}
          rivc --help
    """.trimIndent()

    /**
     * The shell syntax is chosen from the command file's .bat suffix, and the linkDir prefix
     * affects only the current shell session.
     */
    private fun temporaryPathCommand(plan: InstallPlan): String {
        return if (plan.commandPath.name.endsWith(".bat", ignoreCase = true)) {
            "set PATH=${plan.linkDir.path};%PATH%"
        } else {
            "export PATH=\"${plan.linkDir.path}:\$PATH\""
        }
    }

    private fun help(): String = """
        Joyous Inspector for Rive CLI Installer

        Installs the bundled Joyous Inspector for Rive CLI from the IDE plugin into a user-local directory.

        Usage:
          java -jar joyous-rive-cli-installer.jar --help
          java -jar joyous-rive-cli-installer.jar install --no-path
          java -jar joyous-rive-cli-installer.jar install --no-path --dry-run

        Safety:
          The MVP installer requires --no-path and does not modify shell startup files,
          project files, system directories, or PATH.
    """.trimIndent()

    private fun installHelp(): String = """
        install

        Prepare a user-local Joyous Inspector for Rive CLI installation.

        Usage:
          java -jar joyous-rive-cli-installer.jar install --no-path
          java -jar joyous-rive-cli-installer.jar install --no-path --dry-run

        Runtime:
          The installer records the Java runtime that executes this jar. When launched
          from the IDE plugin, that runtime is the IDE/JBR Java, not the user's system java.

        Safety:
          --no-path is required in the MVP. PATH modification will remain opt-in.
    """.trimIndent()
}

/**
 * Blank output streams are not printed, and exitProcess is called only for a nonzero code, so
 * success returns normally from main.
 */
fun main(args: Array<String>) {
    val result = RiveStudioCliInstaller.run(args.toList(), InstallerEnvironment.current())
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
