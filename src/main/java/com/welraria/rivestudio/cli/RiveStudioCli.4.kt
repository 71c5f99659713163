package com.welraria.rivestudio.cli

import com.welraria.rivestudio.bridge.RiveBridge
import com.welraria.rivestudio.core.tool.RiveToolService
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

object RiveStudioCli {

    private fun runtime(args: List<String>, parser: RiveCliParser): CliResult {
        // With no subcommand, help is printed with exit code 0 rather than treated as a usage
        // error.
        val subcommand = args.firstOrNull()
            ?: return CliResult(0, output = runtimeHelp())
        if (subcommand in setOf("-h", "--help", "help")) {
            return CliResult(0, output = runtimeHelp())
        }
        // Unknown names are rejected here, before options are parsed. This keeps the later when
        // from seeing any other value.
        if (subcommand !in setOf("parameters", "checklist", "preview-preflight", "inspect-preflight", "render-frame", "pointer-smoke", "pointer-debug")) {
            return usageError("Unknown runtime subcommand: $subcommand\n\n${runtimeHelp()}")
        }

        val options = CliOptions.parse(args.drop(1))
        val filePath = options.positionals.firstOrNull()
            ?: return usageError("Missing .riv file path.\n\n${runtimeHelp()}")

        if (subcommand == "parameters" && !options.has("--json")) {
            return usageError("runtime parameters requires --json.\n\n${runtimeHelp()}")
        }
        if (subcommand == "checklist" && !options.has("--markdown") && !options.has("--json")) {
            return usageError("runtime checklist requires --markdown or --json.\n\n${runtimeHelp()}")
        }
        // These subcommands use the native bridge and skip the parser. inspect-preflight and the
        // ones below run through parseFile.
        if (subcommand == "preview-preflight") {
            return previewPreflight(filePath)
        }
        if (subcommand == "render-frame") {
            return renderFrame(filePath, options)
        }
        if (subcommand == "pointer-smoke") {
            return pointerSmoke(filePath, options)
        }
        if (subcommand == "pointer-debug") {
            return pointerDebug(filePath, options)
        }

        if (subcommand == "inspect-preflight") {
            return parseFile(filePath, parser) { _ ->
                CliResult(0, output = "Inspector preflight passed.")
            }
        }

        return parseFile(filePath, parser) { fileInfo ->
            when (subcommand) {
                "parameters" -> CliResult(0, output = RiveToolService.runtimeParametersJson(fileInfo))
                "checklist" -> {
                    // When both --json and --markdown are given, JSON wins.
                    val output = if (options.has("--json")) {
                        RiveToolService.runtimeVisualChecklistJson(fileInfo)
                    } else {
                        RiveToolService.runtimeVisualChecklistMarkdown(fileInfo)
                    }
                    CliResult(0, output = output)
                }
                else -> usageError("Unknown runtime subcommand: $subcommand\n\n${runtimeHelp()}")
            }
        }
    }

    private fun previewPreflight(filePath: String): CliResult {
        val file = File(filePath)
        when {
            !file.exists() -> return CliResult(1, error = "File not found: $filePath")
            !file.isFile -> return CliResult(1, error = "Path is not a file: $filePath")
            !file.extension.equals("riv", ignoreCase = true) -> return CliResult(1, error = "Expected a .riv file: $filePath")
        }

        var context = 0L
        var fileHandle = 0L
        return try {
            RiveBridge.ensureLoaded()
            context = RiveBridge.createContext()
            if (context == 0L) {
                return CliResult(1, error = "Preview preflight failed: native context unavailable.")
            }
            fileHandle = RiveBridge.loadFile(context, file.path)
            if (fileHandle == 0L) {
                return CliResult(1, error = "Preview preflight failed: native file load failed.")
            }
            // The pixels are discarded. The preflight passes if context creation, file load and
            // one 96x96 render finish without an exception.
            RiveBridge.renderFrame(context, fileHandle, 96, 96)
            CliResult(0, output = "Preview preflight passed.")
        } catch (error: Throwable) {
            CliResult(1, error = "Preview preflight failed: ${error.message ?: error.javaClass.name}")
        } finally {
            // Release runs file before context, each in its own runCatching so a failure freeing
            // the file still frees the context. The 0L start values skip handles never created,
            // and the early returns inside try also pass through here.
            runCatching {
                if (fileHandle != 0L) {
                    RiveBridge.destroyFileSafely(fileHandle)
                }
            }
            runCatching {
                if (context != 0L) {
                    RiveBridge.destroyContextSafely(context)
                }
            }
        }
    }

    private fun renderFrame(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        // Path checks run before any native code loads, so a bad path never touches the bridge.
        when {
            !file.exists() -> return CliResult(1, error = "File not found: $filePath")
            !file.isFile -> return CliResult(1, error = "Path is not a file: $filePath")
            !file.extension.equals("riv", ignoreCase = true) -> return CliResult(1, error = "Expected a .riv file: $filePath")
        }

        val outputPath = options.value("--output")
            ?: return usageError("runtime render-frame requires --output <frame.png>.\n\n${runtimeHelp()}")
        val output = File(outputPath)
        val animationName = options.value("--animation")
        // Values that do not parse fall back to the defaults with no error. Only parsed values are
        // range-checked below.
        val width = options.value("--width")?.toIntOrNull() ?: 640
        val height = options.value("--height")?.toIntOrNull() ?: 480
        val advanceFrames = options.value("--advance-frames")?.toIntOrNull() ?: 1
        val frameDelayMs = options.value("--frame-delay-ms")?.toLongOrNull() ?: 16L
        val speed = options.value("--speed")?.toFloatOrNull()
        if (width <= 0 || height <= 0) {
            return usageError("runtime render-frame width and height must be positive.\n\n${runtimeHelp()}")
        }
        if (advanceFrames <= 0) {
            return usageError("runtime render-frame --advance-frames must be positive.\n\n${runtimeHelp()}")
        }
        if (frameDelayMs < 0L) {
            return usageError("runtime render-frame --frame-delay-ms must be non-negative.\n\n${runtimeHelp()}")
        }

        var context = 0L
        var fileHandle = 0L
        return try {
            RiveBridge.ensureLoaded()
            context = RiveBridge.createContext()
            if (context == 0L) {
                return CliResult(1, error = "Render frame failed: native context unavailable.")
            }
            fileHandle = RiveBridge.loadFile(context, file.path)
            if (fileHandle == 0L) {
                return CliResult(1, error = "Render frame failed: native file load failed.")
            }
            animationName?.takeIf { it.isNotBlank() }?.let { selectedAnimation ->
                val names = RiveBridge.getAnimationNames(file.path)
                val index = names.indexOfFirst { it == selectedAnimation }
                if (index < 0) {
                    return CliResult(
                        1,
                        error = "Render frame failed: animation not found: $selectedAnimation. Available: ${names.joinToString(", ")}",
                    )
                }
                RiveBridge.setAnimation(fileHandle, 0, index)
            }
            speed?.let { RiveBridge.setAnimationSpeed(fileHandle, it) }
            var pixels: ByteArray? = null
            repeat(advanceFrames) { frameIndex ->
                if (frameIndex > 0 && frameDelayMs > 0L) {
                    Thread.sleep(frameDelayMs)
                }
                // Only the last render's pixels are kept. Earlier calls advance the animation, so
                // --advance-frames 3 with the default 16 ms gives two sleeps and one image.
                pixels = RiveBridge.renderFrame(context, fileHandle, width, height)
            }
            // Null can only mean the native call returned null, since advanceFrames is at least 1
            // and the loop always runs.
            val finalPixels = pixels ?: return CliResult(1, error = "Render frame failed: native renderer returned no pixels.")
            // Expects 4 bytes per pixel. At the 640x480 default, that is at least 1,228,800 bytes.
            // Extra bytes past that are ignored.
            if (finalPixels.size < width * height * 4) {
                return CliResult(1, error = "Render frame failed: pixel buffer was too small.")
            }
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
            // Native buffer is RGBA bytes; pack each pixel into an ARGB int.
            val packedPixels = IntArray(width * height)
            for (index in packedPixels.indices) {
                val r = finalPixels[index * 4 + 0].toInt() and 0xFF
                val g = finalPixels[index * 4 + 1].toInt() and 0xFF
                val b = finalPixels[index * 4 + 2].toInt() and 0xFF
                val a = finalPixels[index * 4 + 3].toInt() and 0xFF
                // Moves alpha to the top byte. RGBA bytes 0x11, 0x22, 0x33, 0xFF pack to
                // 0xFF112233.
                packedPixels[index] = (a shl 24) or (r shl 16) or (g shl 8) or b
            }
            image.setRGB(0, 0, width, height, packedPixels, 0, width)
            output.parentFile?.mkdirs()
            // ImageIO.write returns false when no PNG writer is available. It throws on I/O
            // failure, and the catch handles that case.
            if (!ImageIO.write(image, "png", output)) {
                CliResult(1, error = "Render frame failed: ImageIO could not write PNG.")
            } else {
                CliResult(0, output = "Rendered frame to ${output.toPath().toAbsolutePath().normalize()}")
            }
        } catch (error: Throwable) {
            CliResult(1, error = "Render frame failed: ${error.message ?: error.javaClass.name}")
        } finally {
            runCatching {
                if (fileHandle != 0L) {
                    RiveBridge.destroyFileSafely(fileHandle)
                }
            }
            runCatching {
                if (context != 0L) {
                    RiveBridge.destroyContextSafely(context)
                }
            }
        }
    }

}
