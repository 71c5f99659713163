/*
 * Builds a RiveFileInfo from a file path. It opens a native file handle through RiveBridge, reads
 * counts, and then fetches each item by its index, building model objects from the bottom up. That
 * Long handle is shared by every builder. It is valid only between loadFileForInspector and
 * destroyFileSafely, so every query runs inside the try block in parseInternal. Numeric codes from
 * the bridge go through fromCode helpers on the model types, except input types, which are matched
 * inline here. Every Throwable reaches the caller as a Failure value, not as a thrown exception.
 */
package com.welraria.rivestudio.bridge.parser

import com.welraria.rivestudio.bridge.RiveBridge
import com.welraria.rivestudio.core.error.RiveParseException
import com.welraria.rivestudio.core.model.Artboard
import com.welraria.rivestudio.core.model.EmbeddedAsset
import com.welraria.rivestudio.core.model.LoopMode
import com.welraria.rivestudio.core.model.NestedArtboard
import com.welraria.rivestudio.core.model.RiveAnimation
import com.welraria.rivestudio.core.model.RiveEvent
import com.welraria.rivestudio.core.model.RiveEventType
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.model.StateMachine
import com.welraria.rivestudio.core.model.StateMachineInput
import com.welraria.rivestudio.core.model.ViewModelInfo
import com.welraria.rivestudio.core.model.ViewModelProperty
import com.welraria.rivestudio.core.model.ViewModelPropertyType
import com.welraria.rivestudio.core.parser.RiveParseResult
import java.io.File

/**
 * High-level Rive file parser.
 *
 * Overview:
 *  1. Load file                                  → loadFileForInspector()
 *  2. For each artboard:
 *     - metadata (name, width, height, default_status)
 *     - animations (name, duration, fps, loop_mode)
 *     - state machines + inputs + events (inside artboard)
 *     - nested artboards
 *     - default view model
 *  3. For each embedded asset                    → buildAsset()
 *  4. Release resources                          → destroyFileSafely()
 */
object RiveParser {

    /**
     * This method never throws. Errors from loading the native library or from parsing are caught
     * as Throwable and returned wrapped in Failure.
     */
    fun parse(rivPath: String): RiveParseResult {
        return try {
            // The native library must be loaded before any other bridge call. If loading fails,
            // the error is caught below and reported like any parse error.
            RiveBridge.ensureLoaded()
            RiveParseResult.Success(parseInternal(rivPath))
        } catch (e: Throwable) {
            RiveParseResult.Failure(e)
        }
    }

    private fun parseInternal(rivPath: String): RiveFileInfo {
        val fh = RiveBridge.loadFileForInspector(rivPath)
        // A handle of 0 means the file could not be opened. It becomes a RiveParseException, so
        // parse reports it as Failure with the path in the message.
        if (fh == 0L) {
            throw RiveParseException("loadFileForInspector failed: $rivPath")
        }
        // The finally block releases the native handle even if a builder throws partway through.
        // Nothing built here may keep fh after this call returns.
        try {
            return buildFileInfo(rivPath, fh)
        } finally {
            RiveBridge.destroyFileSafely(fh)
        }
    }

    // ── File-level info ─────────────────────────────────────────────────────

    private fun buildFileInfo(rivPath: String, fh: Long): RiveFileInfo {
        // File.length() returns 0 for a missing file without throwing. The catch only covers
        // exceptions raised while reading the size, and those also give 0.
        val fileSize = try { File(rivPath).length() } catch (_: Exception) { 0L }
        val runtimeVersion = RiveBridge.getFileRuntimeVersion(fh)

        // Artboards are addressed by position. A count of 0, or a negative count, gives an empty
        // range and so an empty list.
        val artboardCount = RiveBridge.getArtboardCount(fh)
        val artboards = (0 until artboardCount).map { abIdx ->
            buildArtboard(fh, abIdx)
        }

        // Assets are read at file level after all artboards, still through the same open handle.
        val assetCount = RiveBridge.getAssetCount(fh)
        val fileAssets = (0 until assetCount).map { ast ->
            buildAsset(fh, ast)
        }

        return RiveFileInfo(rivPath, fileSize, runtimeVersion, artboards, fileAssets)
    }

    // ── Artboard ─────────────────────────────────────────────────────────────────

    private fun buildArtboard(fh: Long, abIdx: Int): Artboard {
        // Each count is read once, and each child is then fetched by its index within this
        // artboard. For example, an animCount of 3 calls buildAnimation for indices 0, 1 and 2.
        val animCount = RiveBridge.getAnimationCount(fh, abIdx)
        val smCount = RiveBridge.getStateMachineCount(fh, abIdx)
        val nestedCount = RiveBridge.getNestedArtboardCount(fh, abIdx)

        return Artboard(
            name = RiveBridge.getArtboardName(fh, abIdx),
            width = RiveBridge.getArtboardWidth(fh, abIdx),
            height = RiveBridge.getArtboardHeight(fh, abIdx),
            isDefault = RiveBridge.isDefaultArtboard(fh, abIdx),
            animations = (0 until animCount).map { buildAnimation(fh, abIdx, it) },
            stateMachines = (0 until smCount).map { buildStateMachine(fh, abIdx, it) },
            nestedArtboards = (0 until nestedCount).map { buildNestedArtboard(fh, abIdx, it) },
            defaultViewModel = buildDefaultViewModel(fh, abIdx),
        )
    }

    // ── Default ViewModel ─────────────────────────────────────────

    /**
     * Reads the default ViewModel of the given artboard.
     * Returns null if its name is blank.
     */
    private fun buildDefaultViewModel(fh: Long, abIdx: Int): ViewModelInfo? {
        val vmName = RiveBridge.getDefaultViewModelName(fh, abIdx)
        if (vmName.isBlank()) return null
        // The property count and entries are queried only after a non-blank name is found. A name
        // made only of whitespace also skips these lookups.
        val propCount = RiveBridge.getDefaultViewModelPropertyCount(fh, abIdx)
        val properties = (0 until propCount).map { pIdx ->
            ViewModelProperty(
                name = RiveBridge.getDefaultViewModelPropertyName(fh, abIdx, pIdx),
                type = ViewModelPropertyType.fromCode(
                    RiveBridge.getDefaultViewModelPropertyType(fh, abIdx, pIdx)
                ),
            )
        }
        return ViewModelInfo(name = vmName, properties = properties)
    }

    // ── Animation ─────────────────────────────────────────────────────────────

    private fun buildAnimation(fh: Long, abIdx: Int, animIdx: Int): RiveAnimation =
        RiveAnimation(
            name = RiveBridge.getAnimationName(fh, abIdx, animIdx),
            durationSeconds = RiveBridge.getAnimationDuration(fh, abIdx, animIdx),
            fps = RiveBridge.getAnimationFPS(fh, abIdx, animIdx),
            loop = LoopMode.fromCode(RiveBridge.getAnimationLoop(fh, abIdx, animIdx)),
        )

    // ── State Machine ─────────────────────────────────

    private fun buildStateMachine(fh: Long, abIdx: Int, smIdx: Int): StateMachine {
        // Input and event indices are local to one state machine, so every query passes the full
        // path: file handle, artboard index and state machine index.
        val inputCount = RiveBridge.getSMInputCount(fh, abIdx, smIdx)
        val eventCount = RiveBridge.getEventCount(fh, abIdx, smIdx)
        return StateMachine(
            name = RiveBridge.getStateMachineName(fh, abIdx, smIdx),
            inputs = (0 until inputCount).map { buildInput(fh, abIdx, smIdx, it) },
            events = (0 until eventCount).map { buildEvent(fh, abIdx, smIdx, it) },
        )
    }

    private fun buildInput(fh: Long, abIdx: Int, smIdx: Int, inputIdx: Int): StateMachineInput {
        val name = RiveBridge.getSMInputName(fh, abIdx, smIdx, inputIdx)
        // Only the Bool and Number branches read a default value, each through its own typed
        // getter. A trigger carries just its name.
        return when (RiveBridge.getSMInputType(fh, abIdx, smIdx, inputIdx)) {
            0 ->
                StateMachineInput.Bool(
                    name, RiveBridge.getSMInputDefaultBool(fh, abIdx, smIdx, inputIdx)
                )

            1 ->
                StateMachineInput.Number(
                    name, RiveBridge.getSMInputDefaultNumber(fh, abIdx, smIdx, inputIdx)
                )

            // Any other type code is treated as a trigger
            else ->
                StateMachineInput.Trigger(name)
        }
    }

    /**
     * The event type code is not checked here; its mapping is left to RiveEventType.fromCode.
     */
    private fun buildEvent(fh: Long, abIdx: Int, smIdx: Int, eventIdx: Int): RiveEvent =
        RiveEvent(
            name = RiveBridge.getEventName(fh, abIdx, smIdx, eventIdx),
            type = RiveEventType.fromCode(RiveBridge.getEventType(fh, abIdx, smIdx, eventIdx)),
        )

    // ── Nested Artboard ─────────────────────────────────────────────────────────────

    private fun buildNestedArtboard(
        fh: Long, abIdx: Int, nestedIdx: Int
    ): NestedArtboard = NestedArtboard(
        name = RiveBridge.getNestedArtboardName(fh, abIdx, nestedIdx),
        artboardName = RiveBridge.getNestedArtboardSourceName(fh, abIdx, nestedIdx)
    )

    // ── File Asset ─────────────────────────────────────────────────────────────────

    private fun buildAsset(fh: Long, idx: Int): EmbeddedAsset {
        val name = RiveBridge.getAssetName(fh, idx)
        // The type code is passed through unchanged; EmbeddedAsset.fromCode does the mapping.
        val typeCode = RiveBridge.getAssetType(fh, idx)
        val sizeBytes = RiveBridge.getAssetSizeBytes(fh, idx)
        // Catch Throwable, not Exception, so errors such as
        // UnsatisfiedLinkError also fall back to an empty string.
        val cdnUuid = try { RiveBridge.getAssetCdnUuid(fh, idx) } catch (_: Throwable) { "" }
        // This uses the same fallback as the UUID, so an asset whose CDN lookups fail is still
        // built, with empty strings.
        val cdnUrl = try { RiveBridge.getAssetCdnUrl(fh, idx) } catch (_: Throwable) { "" }
        return EmbeddedAsset.fromCode(
            code = typeCode,
            name = name,
            sizeBytes = sizeBytes,
            cdnUuid = cdnUuid,
            cdnUrl = cdnUrl,
        )
    }
}
