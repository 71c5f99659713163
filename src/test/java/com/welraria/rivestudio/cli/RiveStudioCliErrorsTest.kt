/*
 * Drives RiveStudioCli.run with bad files and bad arguments and checks the exit codes and exact
 * stderr text. Each test writes its inputs into a fresh temporary directory, either with
 * RivFixtures or as raw bytes and text. Exit code 1 marks a failing command and 2 a usage error.
 */
package com.welraria.rivestudio.cli

import com.welraria.rivestudio.RivFixtures
import com.welraria.rivestudio.RivFixtures.RivObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The error paths and file rules that the `rivc` jobs rest on. */
class RiveStudioCliErrorsTest {
    @TempDir
    lateinit var dir: File

    /**
     * Calls the CLI in-process and returns its CliResult, so a failure shows up as an exit code
     * instead of ending the test JVM.
     */
    private fun run(vararg args: String): CliResult = RiveStudioCli.run(args.toList())

    @Test
    fun `a file that is not a Rive stream fails inspect and deep-inspect with the reason`() {
        val fake = File(dir, "fake.riv").apply { writeText("not a rive file") }
        val inspect = run("inspect", fake.path, "--json")
        assertEquals(1, inspect.exitCode)
        // inspect and deep-inspect report the same bad file differently: inspect with a fixed
        // prefix, deep-inspect with "Not a Rive file" somewhere in its message.
        assertTrue(inspect.stderr.startsWith("Failed to parse .riv file:"))
        val deep = run("deep-inspect", fake.path, "--json")
        assertEquals(1, deep.exitCode)
        assertTrue(deep.stderr.contains("Not a Rive file"))
        // A stream cut inside an object is malformed as well.
        val cut = File(dir, "cut.riv").apply { writeBytes(RivFixtures.sample().copyOf(60)) }
        assertEquals(1, run("inspect", cut.path, "--json").exitCode)
    }

    @Test
    fun `a wrong extension and a missing file are refused before the file is read`() {
        // The bytes are a valid Rive stream, so only the .txt extension can cause the refusal; the
        // message must match exactly.
        val text = File(dir, "notes.txt").apply { writeBytes(RivFixtures.sample()) }
        assertEquals("Expected a .riv file: ${text.path}", run("inspect", text.path, "--json").stderr)
        assertEquals("Expected a .riv file: ${text.path}", run("runtime", "render-frame", text.path, "--output", "x.png").stderr)
        // The missing file is checked only for exit code 1, not for its message.
        assertEquals(1, run("runtime", "pointer-debug", File(dir, "gone.riv").path, "--x", "1", "--y", "1").exitCode)
    }

    @Test
    fun `render frame names the available animations when the chosen one is unknown`() {
        val riv = RivFixtures.writeSample(dir)
        val result = run("runtime", "render-frame", riv.path, "--output", File(dir, "f.png").path, "--animation", "nope")
        // The list of available animations follows the fixture's order: idle, then wave.
        assertEquals("Render frame failed: animation not found: nope. Available: idle, wave", result.stderr)
    }

    @Test
    fun `a usage error is exit 2 and usage_error in the json error`() {
        val riv = RivFixtures.writeSample(dir)
        // --error-format comes before the command. Leaving out --x makes pointer-smoke a usage
        // error with exit 2, reported as JSON.
        val result = run("--error-format", "json", "runtime", "pointer-smoke", riv.path, "--y", "3")
        assertEquals(2, result.exitCode)
        assertTrue(result.stderr.contains("\"code\": \"usage_error\""))
        assertTrue(result.stderr.contains("\"message\": \"runtime pointer-smoke requires --x <artboard-x>.\""))
    }

    @Test
    fun `export-all keeps animations whose safe file names collide apart`() {
        // "Walk Cycle" and "Walk-Cycle" both turn into the file name part "Walk-Cycle". export-all
        // must therefore give the second one a numbered suffix.
        val riv = File(dir, "walk.riv").apply {
            writeBytes(
                RivFixtures.encode(
                    listOf(
                        RivObject(1, 4 to "Main", 7 to 100f, 8 to 100f),
                        RivObject(41, 4 to "hip", 5 to 0, 89 to 10f),
                        RivObject(31, 55 to "Walk Cycle", 56 to 10, 57 to 10, 59 to 1),
                        RivObject(31, 55 to "Walk-Cycle", 56 to 10, 57 to 20, 59 to 1),
                    ),
                ),
            )
        }
        val out = File(dir, "motions")
        assertTrue(run("skeleton", "export-all", riv.path, "--output-dir", out.path).stdout.contains("exported=2"))
        assertTrue(File(out, "Main__Walk-Cycle.joyous-motion.json").readText().contains("\"name\": \"Walk Cycle\""))
        // The suffixed file keeps the animation's real name inside its JSON.
        assertTrue(File(out, "Main__Walk-Cycle-2.joyous-motion.json").readText().contains("\"name\": \"Walk-Cycle\""))
    }
}
