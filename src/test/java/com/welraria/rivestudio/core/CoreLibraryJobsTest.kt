/*
 * Calls each core entry point with either a parsed sample .riv from RivFixtures or inline text,
 * and checks the shape of the result rather than every byte. sampleInfo writes and parses a fresh
 * fixture in the temp directory on each call, so tests share no parsed state. The shared
 * placeholder regex catches any template marker left unfilled in generated text. The last test
 * follows a native handle's lifecycle: a file opened inside a context answers calls, then refuses
 * them once closed.
 */
package com.welraria.rivestudio.core

import com.welraria.rivestudio.RivFixtures
import com.welraria.rivestudio.bridge.NativeContextHandle
import com.welraria.rivestudio.bridge.NativeFileHandle
import com.welraria.rivestudio.bridge.RiveBridge
import com.welraria.rivestudio.bridge.parser.RiveParser
import com.welraria.rivestudio.core.agent.AgentGuideTemplate
import com.welraria.rivestudio.core.agent.AgentGuideTemplateRequest
import com.welraria.rivestudio.core.codegen.RiveCodeGenRequest
import com.welraria.rivestudio.core.codegen.RiveCodeGenService
import com.welraria.rivestudio.core.device.DevicePreviewTargetReason
import com.welraria.rivestudio.core.device.DevicePreviewTargetResolver
import com.welraria.rivestudio.core.device.DevicePreviewTargetSelector
import com.welraria.rivestudio.core.device.HdcDeviceParser
import com.welraria.rivestudio.core.graph.StateMachineGraphJsonParser
import com.welraria.rivestudio.core.graph.StateMachineGraphLayout
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.parser.RiveParseResult
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectDetector
import com.welraria.rivestudio.core.webpreview.WebPreviewPageGenerator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The library calls of `core` that the IDE plugin makes (shared/jobs.md 27-32). */
class CoreLibraryJobsTest {
    @TempDir
    lateinit var dir: File

    private fun sampleInfo(): RiveFileInfo =
        (RiveParser.parse(RivFixtures.writeSample(dir, "hero.riv").path) as RiveParseResult.Success).file

    /**
     * Lazily matches a "{{...}}" marker, and any hit in generated output means a substitution was
     * missed.
     */
    private val placeholder = Regex("""\{\{.*?}}""")

    @Test
    fun `state machine graph is parsed and laid out in columns from the entry`() {
        val graph = StateMachineGraphJsonParser.parse(
            """{"artboardIndex":0,"stateMachineName":"SM","layers":[{"index":0,"name":"Base","nodes":[
              {"id":"a","name":"Entry","type":"Entry"},{"id":"b","name":"Idle","type":"Animation","animationName":"idle"},
              {"id":"c","name":"Exit","type":"Exit"}],"edges":[{"fromNodeId":"a","toNodeId":"b","duration":0.25},
              {"fromNodeId":"b","toNodeId":"c","conditions":[{"inputName":"go","type":"Trigger"}]}]}]}""",
        )
        val layout = StateMachineGraphLayout.layout(graph)
        // The JSON gives no artboard name, so one is built from the zero-based index 0 as
        // "Artboard #1".
        assertEquals("Artboard #1", graph.artboardName)
        // Entry→Idle→Exit form a chain, so each node lands one column further along. The columns
        // start at 48 and step by 220, giving 48, 268 and 488.
        assertEquals(listOf(48f, 268f, 488f), layout.nodes.map { it.x })
        assertEquals(2, layout.edges.size)
    }

    @Test
    fun `arkts code generation fills every file kind`() {
        val files = RiveCodeGenService.generate(RiveCodeGenRequest(sampleInfo())).files
        assertEquals(
            listOf("HeroRiveBindings.ets", "HeroRiveController.ets", "HeroRiveExample.ets", "HeroRiveMetadata.json", "HeroRiveSetup.md"),
            files.map { it.fileName }.sorted(),
        )
        files.forEach { assertFalse(placeholder.containsMatchIn(it.content), it.fileName) }
        val controller = files.first { it.fileName.endsWith("Controller.ets") }.content
        assertTrue(controller.contains("fireMainControllerFire(): void"))

        // A view model property called "name" must not repeat the view model name constant.
        val riv = File(dir, "named.riv").apply {
            // Encodes three raw records so the parsed file has a view model property named "name",
            // the clash the comment above describes.
            writeBytes(
                RivFixtures.encode(
                    listOf(
                        RivFixtures.RivObject(435, 557 to "Card"),
                        RivFixtures.RivObject(431, 557 to "name"),
                        RivFixtures.RivObject(1, 4 to "Main", 7 to 10f, 8 to 10f, 583 to 0),
                    ),
                ),
            )
        }
        val info = (RiveParser.parse(riv.path) as RiveParseResult.Success).file
        val bindings = RiveCodeGenService.generate(RiveCodeGenRequest(info)).files.first { it.fileName.endsWith("Bindings.ets") }.content
        // Exactly one "export const name " may remain, so the property's constant becomes name2
        // while its string value stays 'name'.
        assertEquals(1, Regex("export const name ").findAll(bindings).count(), bindings)
        assertTrue(bindings.contains("export const name2 = 'name'"))
    }

    @Test
    fun `web preview project is generated for react and vue`() {
        // Detection runs before sampleInfo writes the fixture, so it sees an empty directory.
        val profile = WebProjectDetector.detect(dir.toPath())
        val info = sampleInfo()
        for ((framework, component) in listOf(WebFramework.REACT to "Preview.js", WebFramework.VUE to "Preview.vue")) {
            val generation = WebPreviewPageGenerator.generate(info, profile, framework, "/hero.riv")
            // Both frameworks yield 15 files, and only the component file name differs, placed
            // under the generated preview directory.
            assertEquals(15, generation.files.size)
            generation.files.forEach { assertFalse(placeholder.containsMatchIn(it.content), it.fileName) }
            assertTrue(generation.files.any { it.fileName == "previews/${generation.previewDir}/$component" })
            val registry = generation.files.first { it.fileName == "src/preview-registry.js" }.content
            assertTrue(registry.contains("import preview0 from '../previews/hero-main/preview.config.js'"))
        }
    }

    @Test
    fun `agent guide is rendered with the given paths`() {
        val guide = AgentGuideTemplate.render(AgentGuideTemplateRequest("/opt/rivc", "/opt/installer.jar", "/opt/java"))
        // The guide quotes the java and jar paths into an install command with --no-path, the only
        // install form the installer test shows being accepted.
        assertTrue(guide.contains("\"/opt/java\" -jar \"/opt/installer.jar\" install --no-path"))
        assertFalse(placeholder.containsMatchIn(guide))
    }

    @Test
    fun `device preview selects the first physical device and resolves the default artboard`() {
        val devices = HdcDeviceParser.parseListTargets(
            "List of targets\n127.0.0.1:5555 device\nOFF123 offline\nABC123456 device My Phone\n",
        )
        val selection = DevicePreviewTargetSelector.select(devices)
        assertEquals("ABC123456", selection.target?.device?.id)
        assertEquals(DevicePreviewTargetReason.FIRST_PHYSICAL, selection.target?.reason)
        val target = DevicePreviewTargetResolver.resolve(sampleInfo())
        assertEquals("Main" to "idle", target.artboardName to target.animationName)
    }

    @Test
    fun `native handles open a file, are used and close`() {
        val riv = RivFixtures.writeSample(dir)
        // The context is closed when its use block ends. The file handle is opened from the raw
        // context handle and is closed first, by its own use.
        NativeContextHandle.create().use { context ->
            val file = NativeFileHandle.open(context.handle, riv.path)
            file.use { assertEquals(2, it.call { handle -> RiveBridge.getArtboardCount(handle) }) }
            // Once file.use has closed the handle, call throws IllegalStateException.
            assertThrows(IllegalStateException::class.java) { file.call { it } }
        }
    }
}
