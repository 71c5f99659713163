/*
 * Runs each rivc job through RiveStudioCli.run on a hero.riv built by RivFixtures.sample and
 * asserts on fragments of its stdout, stderr, exit code or written files. Each test gets its own
 * temporary directory and a freshly written sample, so no test depends on another. The ok helper
 * fails a test on any non-zero exit and shows stderr. Many assertions match exact JSON text,
 * including spacing and newlines, so changing the CLI's output format breaks them even when the
 * values stay the same.
 */
package com.welraria.rivestudio.cli

import com.welraria.rivestudio.RivFixtures
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.imageio.ImageIO

/**
 * One test a `rivc` job (shared/jobs.md 1-25), each through RiveStudioCli.run as main calls it,
 * on a .riv written by RivFixtures and read by the native stand-in.
 */
class RiveStudioCliJobsTest {
    /**
     * JUnit gives every test a new empty directory, so the files one test creates never reach
     * another.
     */
    @TempDir
    lateinit var dir: File
    private lateinit var riv: File

    @BeforeEach
    fun writeSample() {
        // Rewritten before every test, under the name hero.riv, which the flutter reference test
        // relies on for its hero output folder.
        riv = RivFixtures.writeSample(dir, "hero.riv")
    }

    private fun run(vararg args: String): CliResult = RiveStudioCli.run(args.toList())

    /**
     * Asserts exit 0 and attaches stderr to the failure message, so a failing job shows its
     * reason.
     */
    private fun ok(vararg args: String): String {
        val result = run(*args)
        assertEquals(0, result.exitCode, "stderr: ${result.stderr}")
        return result.stdout
    }

    @Test
    fun `help for the tool and for a command, unknown command exits 2`() {
        // With no arguments at all the CLI prints the tool help, which contains the inspect usage
        // line.
        assertTrue(ok().contains("rivc inspect <file.riv> --json"))
        assertTrue(ok("metadata", "--help").startsWith("rivc metadata"))
        val unknown = run("frobnicate")
        assertEquals(2, unknown.exitCode)
        assertTrue(unknown.stderr.contains("Usage:"))
        // An unknown runtime subcommand is also a usage error, exit 2.
        assertEquals(2, run("runtime", "frobnicate").exitCode)
    }

    @Test
    fun `error format json wraps a failing command's stderr`() {
        // A missing file is a command error, exit 1, as opposed to usage_error, exit 2. Its stderr
        // is wrapped as JSON and still contains "File not found".
        val result = run("inspect", File(dir, "missing.riv").path, "--json", "--error-format", "json")
        assertEquals(1, result.exitCode)
        assertTrue(result.stderr.contains("\"code\": \"command_error\""))
        assertTrue(result.stderr.contains("File not found"))
    }

    @Test
    fun `inspect prints artboards, state machines, view model and assets from the file`() {
        val json = ok("inspect", riv.path, "--json")
        // The fixture gives idle 60 and 60, which the report shows as 60 fps and 1.0 second, that
        // is, 60 frames.
        assertTrue(json.contains("{ \"name\": \"idle\", \"durationSeconds\": 1.0, \"fps\": 60.0, \"loop\": \"LOOP\" }"))
        // 2.5 is the float the fixture writes for the level input.
        assertTrue(json.contains("{ \"name\": \"level\", \"type\": \"Number\", \"default\": 2.5 }"))
        assertTrue(json.contains("{ \"name\": \"openDocs\", \"type\": \"OPEN_URL\" }"))
        assertTrue(json.contains("{ \"name\": \"badge\", \"artboardName\": \"Badge\" }"))
        assertTrue(json.contains("\"name\": \"HeroViewModel\""))
        // The fixture's embedded asset payload is ten bytes long.
        assertTrue(json.contains("\"sizeBytes\": 10"))
    }

    @Test
    fun `deep inspect counts the object stream and names the file kind`() {
        val json = ok("deep-inspect", riv.path, "--json")
        assertTrue(json.contains("\"fileKind\": \"Rive\""))
        // The fixture writes four objects of type 30, matching the count of 4.
        assertTrue(json.contains("\"keyFrames\": 4"))
        assertTrue(json.contains("\"pngImages\": 1"))
        // The bytes are identical to hero.riv, so the different file kind can only come from the
        // .rev name.
        val rev = File(dir, "hero.rev").apply { writeBytes(riv.readBytes()) }
        assertTrue(ok("deep-inspect", rev.path, "--json").contains("\"fileKind\": \"Rev\""))
    }

    @Test
    fun `deep inspect compare aligns a riv with its rev copy`() {
        val rev = File(dir, "hero.rev").apply { writeBytes(riv.readBytes()) }
        // Comparing a file with a byte copy of itself leaves no differences. The major 7 matches
        // the first varuint that RivFixtures.encode writes after the RIVE tag.
        val json = ok("deep-inspect", "--compare", riv.path, rev.path, "--json")
        assertTrue(json.contains("\"remainingDiffs\": 0"))
        assertTrue(json.contains("\"targetRuntimeMajor\": 7"))
    }

    @Test
    fun `metadata for arkts is the codegen metadata json`() {
        // No --target is given, so this is the default metadata; the test name calls it arkts.
        val json = ok("metadata", riv.path)
        assertTrue(json.contains("\"schemaVersion\": \"rive-studio.codegen.v0\""))
        assertTrue(json.contains("\"stateMachines\": [\"controller\"]"))
    }

    @Test
    fun `metadata for web, android and flutter targets`() {
        // The web target is given a --project directory, while android and flutter run without
        // one.
        assertTrue(ok("metadata", riv.path, "--target", "web", "--project", dir.path).contains("rive-studio.web-metadata.v0"))
        assertTrue(ok("metadata", riv.path, "--target", "android").contains("joyous-rive.android-metadata.v0"))
        assertTrue(ok("metadata", riv.path, "--target", "flutter").contains("joyous-rive.flutter-metadata.v0"))
    }

    @Test
    fun `arkts snippet picks the requested artboard and rejects an unknown one`() {
        // Without --artboard the snippet uses Main, which is 400 wide; Badge is 64 wide.
        assertTrue(ok("snippet", riv.path, "--target", "arkts").contains(".width(400)"))
        assertTrue(ok("snippet", riv.path, "--target", "arkts", "--artboard", "Badge").contains(".width(64)"))
        val unknown = run("snippet", riv.path, "--target", "arkts", "--artboard", "Nope")
        assertEquals(1, unknown.exitCode)
        assertEquals("Artboard not found: Nope", unknown.stderr)
    }

    @Test
    fun `web snippet prints the framework's preview component`() {
        assertTrue(ok("snippet", riv.path, "--target", "web", "--framework", "vue").contains("<script setup>"))
        // A package.json listing react lets --framework auto pick the React component.
        File(dir, "package.json").writeText("""{"dependencies":{"react":"^18.0.0"}}""")
        val auto = ok("snippet", riv.path, "--target", "web", "--framework", "auto", "--project", dir.path)
        assertTrue(auto.contains("from 'react'"))
        // The animation mode names the fixture's idle animation.
        assertTrue(auto.contains("animations: mode === 'animation' ? 'idle'"))
    }

    @Test
    fun `android snippet in compose`() {
        // --riv-path sets the path the snippet refers to.
        val snippet = ok("snippet", riv.path, "--target", "android", "--framework", "compose", "--riv-path", "hero.riv")
        assertTrue(snippet.contains("@Composable"))
        assertTrue(snippet.contains("idle"))
    }

    @Test
    fun `flutter snippet`() {
        assertTrue(ok("snippet", riv.path, "--target", "flutter").contains("package:rive/rive.dart"))
    }

    @Test
    fun `flutter reference writes its files and copies the riv`() {
        // A project with lib/ and a pubspec.yaml; output goes under rive-flutter-reference/hero,
        // named after the .riv file.
        val project = File(dir, "app").apply { File(this, "lib").mkdirs() }
        File(project, "pubspec.yaml").writeText("name: demo_app\ndependencies:\n  flutter:\n    sdk: flutter\n")
        ok("reference", riv.path, "--target", "flutter", "--project", project.path)
        val out = File(project, "rive-flutter-reference/hero")
        assertTrue(File(out, "lib/HeroReference.dart").isFile)
        // The .riv is copied into the reference assets byte for byte.
        assertTrue(File(out, "assets/hero.riv").readBytes().contentEquals(riv.readBytes()))
    }

    @Test
    fun `project detect reports an android project`() {
        val app = File(dir, "app").apply { mkdirs() }
        // An app module that applies the Android application plugin; its namespace becomes the
        // reported packageName.
        File(app, "build.gradle.kts").writeText("plugins { id(\"com.android.application\") }\nandroid { namespace = \"com.demo\" }\n")
        val json = ok("project", "detect", dir.path, "--json", "--target", "android")
        assertTrue(json.contains("\"packageName\": \"com.demo\""))
        // A multiplatform module at the root, its source sets right under src/, is not pure Android.
        File(dir, "src/commonMain").mkdirs()
        // Together with the existing app module, this source file at the root turns the detected
        // kind into unknown.
        File(dir, "src/commonMain/Shared.kt").writeText("fun shared() = 1\n")
        assertTrue(ok("project", "detect", dir.path, "--json", "--target", "android").contains("\"projectKind\": \"unknown\""))
    }

    @Test
    fun `validate checks an android project's asset placement`() {
        val assets = File(dir, "app/src/main/assets").apply { mkdirs() }
        File(dir, "app/build.gradle.kts").writeText("plugins { id(\"com.android.application\") }\n")
        val placed = File(assets, "hero.riv").apply { writeBytes(riv.readBytes()) }
        // The .riv sits under app/src/main/assets, which makes the android-assets check pass. The
        // assertion also fixes the exact JSON indentation.
        val json = ok("validate", dir.path, "--target", "android", "--riv", placed.path)
        assertTrue(json.contains("\"id\": \"android-assets\",\n      \"status\": \"pass\""))
    }

    @Test
    fun `skeleton export writes a motion file that passes validation`() {
        val out = File(dir, "idle.json")
        ok("skeleton", "export", riv.path, "--animation", "idle", "--output", out.path)
        val motion = out.readText()
        assertTrue(motion.contains("\"boneCount\": 2"))
        // The exported file is then fed to motion validate, which must pass it.
        assertTrue(ok("motion", "validate", out.path).contains("\"status\": \"pass\""))
    }

    @Test
    fun `skeleton export-all writes every animation and a manifest`() {
        val out = File(dir, "motions")
        // Exports both fixture animations, idle and wave. The manifest name is relative and lands
        // inside the output directory. Files are named Artboard__animation.joyous-motion.json.
        assertTrue(ok("skeleton", "export-all", riv.path, "--output-dir", out.path, "--manifest", "m.json").contains("exported=2"))
        assertTrue(File(out, "Main__wave.joyous-motion.json").isFile)
        assertTrue(File(out, "m.json").readText().contains("\"outputFile\": \"Main__idle.joyous-motion.json\""))
    }

    @Test
    fun `motion validate fails a broken file and lists the failing checks`() {
        // A correct schemaVersion but no skeleton, and stateMachines as a string instead of a
        // list, so two checks fail.
        val bad = File(dir, "bad.json").apply { writeText("""{"schemaVersion":"joyous-motion-v1","stateMachines":"none"}""") }
        val result = run("motion", "validate", bad.path)
        // Validation failure is exit 1, yet the report is still printed to stdout.
        assertEquals(1, result.exitCode)
        assertTrue(result.stdout.contains("\"id\": \"skeleton.bones\",\n      \"status\": \"fail\""))
        assertTrue(result.stdout.contains("\"id\": \"stateMachines\",\n      \"status\": \"fail\""))
    }

    @Test
    fun `runtime parameters lists inputs and view model properties`() {
        val json = ok("runtime", "parameters", riv.path, "--json")
        // The fixture's bool, number and trigger inputs make three, and HeroViewModel has the two
        // properties energy and visible.
        assertTrue(json.contains("\"stateMachineInputs\": 3"))
        assertTrue(json.contains("\"viewModelProperties\": 2"))
    }

    @Test
    fun `runtime checklist in markdown and json`() {
        assertTrue(ok("runtime", "checklist", riv.path, "--markdown").startsWith("# Rive Runtime Visual Checklist"))
        assertTrue(ok("runtime", "checklist", riv.path, "--json").contains("rive-studio.runtime-visual-checklist.v0"))
    }

    @Test
    fun `runtime preview and inspect preflights pass`() {
        // Each preflight prints exactly one line on success.
        assertEquals("Preview preflight passed.", ok("runtime", "preview-preflight", riv.path))
        assertEquals("Inspector preflight passed.", ok("runtime", "inspect-preflight", riv.path))
    }

    @Test
    fun `render frame paints the artboard on the background and advances`() {
        val first = File(dir, "first.png")
        val later = File(dir, "later.png")
        // Both renders use the same 200x100 size, so only the frame advance differs between them.
        ok("runtime", "render-frame", riv.path, "--output", first.path, "--width", "200", "--height", "100")
        ok("runtime", "render-frame", riv.path, "--output", later.path, "--width", "200", "--height", "100",
            "--advance-frames", "20", "--frame-delay-ms", "0")
        val image = ImageIO.read(first)
        // 400x300 fitted into 200x100 is 133x100, centred: the edges show the background.
        assertEquals(0xFF22262E.toInt(), image.getRGB(5, 50))
        assertEquals(0xFFE8EEF5.toInt(), image.getRGB(100, 5))
        // Advancing 20 frames with no delay must change the rendered bytes.
        assertTrue(!first.readBytes().contentEquals(later.readBytes()))
    }

    @Test
    fun `pointer smoke hits inside the artboard and misses outside`() {
        // (10, 10) lies inside the 400x300 artboard. x = 500 is past its width, so the pointer
        // misses and the job exits 1.
        assertTrue(ok("runtime", "pointer-smoke", riv.path, "--x", "10", "--y", "10").startsWith("Pointer smoke pass"))
        assertEquals(1, run("runtime", "pointer-smoke", riv.path, "--x", "500", "--y", "10").exitCode)
    }

    @Test
    fun `pointer debug reports the hit`() {
        val json = ok("runtime", "pointer-debug", riv.path, "--x", "10", "--y", "10")
        // The fixture writes one listener.
        assertTrue(json.contains("\"listenerCount\": 1"))
        assertTrue(json.contains("\"hit\": true"))
    }

    @Test
    fun `skill prints and writes the agent skill`() {
        assertTrue(ok("skill").startsWith("# Joyous Inspector for Rive Agent Skill"))
        val out = File(dir, "skill/SKILL.md")
        // The skill/ folder does not exist beforehand, so writing the file must create it.
        ok("skill", "--output", out.path)
        assertTrue(out.readText().contains("inspect"))
    }
}
