package com.welraria.rivestudio.cli

import com.welraria.rivestudio.bridge.RiveBridge
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// This file is an excerpt of the RiveStudioCli class. It holds the pointer smoke
// and pointer debug commands for runtime .riv files, plus a helper that writes
// RGBA pixels out as a PNG. Members declared in other parts that this excerpt uses:
//   private fun usageError(message: String): CliResult
//   private fun runtimeHelp(): String
class RiveStudioCli {

    private fun pointerSmoke(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        if (!file.exists()) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: file not found: $filePath",
            )
        }
        // Directories and files without a .riv extension in any letter case are rejected.
        if (!file.isFile || !file.extension.equals("riv", ignoreCase = true)) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: expected a .riv file: $filePath",
            )
        }

        val x = options.value("--x")?.toFloatOrNull()
            ?: return usageError("runtime pointer-smoke requires --x <artboard-x>.\n\n${runtimeHelp()}")
        val y = options.value("--y")?.toFloatOrNull()
            ?: return usageError("runtime pointer-smoke requires --y <artboard-y>.\n\n${runtimeHelp()}")
        // A non-numeric size silently falls back to its default. Zero or negative sizes are
        // rejected below.
        val width = options.value("--width")?.toIntOrNull() ?: 640
        val height = options.value("--height")?.toIntOrNull() ?: 480
        val artboardIndex = options.value("--artboard")?.toIntOrNull() ?: 0
        val stateMachineIndex = options.value("--state-machine")?.toIntOrNull() ?: 0
        val output = options.value("--output")?.let(::File)
        if (width <= 0 || height <= 0) {
            return usageError("runtime pointer-smoke width and height must be positive.\n\n${runtimeHelp()}")
        }

        var contextHandle = 0L
        var fileHandle = 0L
        // The early returns inside try still run the finally block, so handles created before a
        // failure are released.
        return try {
            RiveBridge.ensureLoaded()
            contextHandle = RiveBridge.createContext()
            if (contextHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native context unavailable.",
                )
            }
            fileHandle = RiveBridge.loadFile(contextHandle, file.path)
            if (fileHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native file load failed.",
                )
            }
            RiveBridge.setStateMachine(fileHandle, artboardIndex, stateMachineIndex)
            // The pixels from this first render are discarded. It runs before the pointer events
            // so they act on a file already drawn once at this width and height.
            RiveBridge.renderFrame(contextHandle, fileHandle, width, height)
            val downHit = RiveBridge.pointerDown(fileHandle, x, y)
            val upHit = RiveBridge.pointerUp(fileHandle, x, y)
            val pixels = RiveBridge.renderFrame(contextHandle, fileHandle, width, height)
                ?: return CliResult(
                    exitCode = 1,
                    stderr = "Pointer smoke failed: native renderer returned no pixels after pointer event.",
                )
            output?.let { writePng(it, pixels, width, height, "Pointer smoke") }
            // One nonzero hit from either event is enough to pass. A fail still exits 1, but any
            // PNG has already been written.
            val status = if (downHit != 0 || upHit != 0) "pass" else "fail"
            CliResult(
                exitCode = if (status == "pass") 0 else 1,
                stdout = "Pointer smoke $status: artboard=${artboardIndex} stateMachine=${stateMachineIndex} x=$x y=$y downHit=$downHit upHit=$upHit" +
                    (output?.let { " output=${it.toPath().toAbsolutePath().normalize()}" } ?: ""),
            )
        } catch (error: Throwable) {
            CliResult(
                exitCode = 1,
                stderr = "Pointer smoke failed: ${error.message ?: error.javaClass.name}",
            )
        } finally {
            // The file is destroyed before the context it was loaded into. A handle still at 0 was
            // never created and is skipped. runCatching keeps a cleanup failure from replacing the
            // result being returned.
            runCatching { if (fileHandle != 0L) RiveBridge.destroyFileSafely(fileHandle) }
            runCatching { if (contextHandle != 0L) RiveBridge.destroyContextSafely(contextHandle) }
        }
    }

    private fun pointerDebug(filePath: String, options: CliOptions): CliResult {
        val file = File(filePath)
        if (!file.exists()) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: file not found: $filePath",
            )
        }
        if (!file.isFile || !file.extension.equals("riv", ignoreCase = true)) {
            return CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: expected a .riv file: $filePath",
            )
        }

        val x = options.value("--x")?.toFloatOrNull()
            ?: return usageError("runtime pointer-debug requires --x <rive-x>.\n\n${runtimeHelp()}")
        val y = options.value("--y")?.toFloatOrNull()
            ?: return usageError("runtime pointer-debug requires --y <rive-y>.\n\n${runtimeHelp()}")
        val artboardIndex = options.value("--artboard")?.toIntOrNull() ?: 0
        val stateMachineIndex = options.value("--state-machine")?.toIntOrNull() ?: 0
        var contextHandle = 0L
        var fileHandle = 0L

        return try {
            RiveBridge.ensureLoaded()
            contextHandle = RiveBridge.createContext()
            if (contextHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer debug failed: native context unavailable.",
                )
            }
            fileHandle = RiveBridge.loadFile(contextHandle, file.path)
            if (fileHandle == 0L) {
                return CliResult(
                    exitCode = 1,
                    stderr = "Pointer debug failed: native file load failed.",
                )
            }

            // Exit code 0 means the JSON was produced, whether or not anything was hit.
            CliResult(
                exitCode = 0,
                stdout = RiveBridge.debugPointerHitJson(fileHandle, artboardIndex, stateMachineIndex, x, y),
            )
        } catch (error: Throwable) {
            CliResult(
                exitCode = 1,
                stderr = "Pointer debug failed: ${error.message ?: error.javaClass.name}",
            )
        } finally {
            runCatching { if (fileHandle != 0L) RiveBridge.destroyFileSafely(fileHandle) }
            runCatching { if (contextHandle != 0L) RiveBridge.destroyContextSafely(contextHandle) }
        }
    }

    private fun writePng(output: File, pixels: ByteArray, width: Int, height: Int, label: String) {
        // The buffer needs 4 bytes per pixel in R, G, B, A order. For example, 640x480 needs
        // 1,228,800 bytes, and extra bytes are ignored.
        check(pixels.size >= width * height * 4) { "$label failed: pixel buffer was too small." }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val argb = IntArray(width * height)
        for (i in argb.indices) {
            // The mask undoes Byte sign extension, so byte -1 becomes 255 instead of setting every
            // high bit of the packed int.
            val r = pixels[i * 4 + 0].toInt() and 0xff
            val g = pixels[i * 4 + 1].toInt() and 0xff
            val b = pixels[i * 4 + 2].toInt() and 0xff
            val a = pixels[i * 4 + 3].toInt() and 0xff
            argb[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }
        // The scan size equals the width, so the buffer is read as rows from top to bottom.
        image.setRGB(0, 0, width, height, argb, 0, width)
        // parentFile is null for a bare file name, which then writes to the working directory.
        output.parentFile?.mkdirs()
        // ImageIO.write returns false when no PNG writer exists. The check turns that into an
        // exception, which the callers' catch reports with exit code 1.
        check(ImageIO.write(image, "png", output)) { "$label failed: ImageIO could not write PNG." }
    }
}
