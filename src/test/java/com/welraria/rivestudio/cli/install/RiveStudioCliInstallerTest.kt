/*
 * Runs the CLI installer against a throwaway home directory and checks its exit codes, stdout and
 * the files it leaves on disk. Each test builds an InstallerEnvironment inside the JUnit temp
 * folder and passes argument lists to RiveStudioCliInstaller.run. The dry run goes before the real
 * install, so the missing .joyous tree shows that the dry run wrote nothing.
 */
package com.welraria.rivestudio.cli.install

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class RiveStudioCliInstallerTest {
    @TempDir
    lateinit var dir: File

    private fun environment(): InstallerEnvironment {
        // The jar holds known text so the installed copy can be compared with it, and "1.2.0"
        // reappears as a directory in the expected jar path.
        val jar = File(dir, "installer.jar").apply { writeText("jar bytes") }
        return InstallerEnvironment(File(dir, "home"), File(dir, "jdk"), "Linux", "1.2.0", jar)
    }

    @Test
    fun `install --no-path copies the jar and writes executable rivc launchers`() {
        val env = environment()
        assertEquals(0, RiveStudioCliInstaller.run(listOf("--help"), env).exitCode)
        val dryRun = RiveStudioCliInstaller.run(listOf("install", "--no-path", "--dry-run"), env)
        assertTrue(dryRun.stdout.contains("No files were written."))
        assertFalse(File(env.userHome, ".joyous").exists())

        assertEquals(0, RiveStudioCliInstaller.run(listOf("install", "--no-path"), env).exitCode)
        val jar = File(env.userHome, ".joyous/joyous-rive/cli/1.2.0/lib/joyous-rive-cli.jar")
        assertEquals("jar bytes", jar.readText())
        val rivc = File(env.userHome, ".joyous/bin/rivc")
        assertTrue(rivc.canExecute())
        // The launcher must put the installed jar on the classpath and forward every argument
        // through "$@". The backslash stops Kotlin from interpolating the dollar sign.
        assertTrue(rivc.readText().contains("-cp \"${jar.path}\" com.welraria.rivestudio.cli.JoyousRiveCliKt \"\$@\""))
    }

    @Test
    fun `install without --no-path is refused and writes nothing`() {
        val env = environment()
        val result = RiveStudioCliInstaller.run(listOf("install", "--dry-run"), env)
        // Exit code 2 marks a refused command, both here and for "upgrade". No .joyous directory
        // exists afterwards, so even a dry run that is refused writes nothing.
        assertEquals(2, result.exitCode)
        assertFalse(File(env.userHome, ".joyous").exists())
        assertEquals(2, RiveStudioCliInstaller.run(listOf("upgrade"), env).exitCode)
    }
}
