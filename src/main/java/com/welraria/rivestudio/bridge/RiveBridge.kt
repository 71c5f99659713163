/*
 * Declares the JNI entry points into rive_jni plus two guarded teardown wrappers. Most calls take
 * a file handle from loadFile or loadFileWithAssets, then narrow it by artboard index and an inner
 * index; a few take a file path instead of a handle. ensureLoaded() must run first, since calling
 * an external function before the library is bound throws UnsatisfiedLinkError.
 */
package com.welraria.rivestudio.bridge

import com.welraria.rivestudio.core.error.NativeLibraryException
import java.io.IOException

object RiveBridge {
    @Throws(NativeLibraryException::class, IOException::class)
    fun ensureLoaded() { LibraryLoader.load() }

    external fun getAnimationNames(rivPath: String): Array<String>
    /**
     * Callers treat a returned 0 as failure.
     */
    external fun createContext(): Long
    external fun loadFile(contextHandle: Long, rivPath: String): Long
    /**
     * The asset URLs and their bytes are passed as two separate arrays rather than as pairs.
     */
    external fun loadFileWithAssets(
        contextHandle: Long,
        rivPath: String,
        assetUrls: Array<String>,
        assetBytes: Array<ByteArray>,
    ): Long
    /**
     * The returned bytes can be null, so callers must check them before reading.
     */
    external fun renderFrame(contextHandle: Long, fileHandle: Long, width: Int, height: Int): ByteArray?
    external fun destroyFile(fileHandle: Long)
    external fun destroyContext(contextHandle: Long)

    /**
     * Does nothing for a zero handle, and also does nothing unless the JVM runs with
     * -Drive.studio.native.destroyFile.enabled=true, so by default closing a NativeFileHandle
     * leaves the native file allocated.
     */
    fun destroyFileSafely(fileHandle: Long) {
        if (fileHandle == 0L) return
        if (!java.lang.Boolean.getBoolean("rive.studio.native.destroyFile.enabled")) {
            return
        }
        destroyFile(fileHandle)
    }

    /**
     * Uses the same two guards with the destroyContext property; without that property the render
     * context is never torn down from here.
     */
    fun destroyContextSafely(contextHandle: Long) {
        if (contextHandle == 0L) return
        if (!java.lang.Boolean.getBoolean("rive.studio.native.destroyContext.enabled")) {
            return
        }
        destroyContext(contextHandle)
    }
    external fun getFileRuntimeVersion(fileHandle: Long): Int

    /**
     * Artboard queries take an index from 0 to getArtboardCount minus 1; the type codes from
     * getDefaultViewModelPropertyType are plain ints with no mapping here.
     */
    external fun getArtboardCount(fileHandle: Long): Int
    external fun getArtboardName(fileHandle: Long, index: Int): String
    external fun getArtboardWidth(fileHandle: Long, index: Int): Float
    external fun getArtboardHeight(fileHandle: Long, index: Int): Float
    external fun isDefaultArtboard(fileHandle: Long, index: Int): Boolean
    external fun getDefaultViewModelName(fileHandle: Long, artboardIndex: Int): String
    external fun getDefaultViewModelPropertyCount(fileHandle: Long, artboardIndex: Int): Int
    external fun getDefaultViewModelPropertyName(fileHandle: Long, artboardIndex: Int, propertyIndex: Int): String
    external fun getDefaultViewModelPropertyType(fileHandle: Long, artboardIndex: Int, propertyIndex: Int): Int

    /**
     * Each count bounds its matching name or detail query: for example, a getAnimationCount of 3
     * allows animIndex 0, 1 and 2.
     */
    external fun getAnimationCount(fileHandle: Long, artboardIndex: Int): Int
    external fun getAnimationName(fileHandle: Long, artboardIndex: Int, animIndex: Int): String
    external fun getAnimationDuration(fileHandle: Long, artboardIndex: Int, animIndex: Int): Float
    external fun getAnimationFPS(fileHandle: Long, artboardIndex: Int, animIndex: Int): Float
    external fun getAnimationLoop(fileHandle: Long, artboardIndex: Int, animIndex: Int): Int
    external fun getStateMachineCount(fileHandle: Long, artboardIndex: Int): Int
    external fun getStateMachineName(fileHandle: Long, artboardIndex: Int, smIndex: Int): String
    /**
     * Graph, skeleton and mesh data come back as JSON strings; the skeleton and mesh calls also
     * take a target frame width and height.
     */
    external fun getStateMachineGraphJson(fileHandle: Long, artboardIndex: Int, smIndex: Int): String
    external fun getSkeletonJson(fileHandle: Long, artboardIndex: Int, frameWidth: Int, frameHeight: Int): String
    external fun getMeshOverlayJson(fileHandle: Long, artboardIndex: Int, frameWidth: Int, frameHeight: Int): String
    /**
     * Works from a path rather than a file handle; RiveSkeletonMotionExporter passes it indices
     * found in its own RiveFileInfo lists.
     */
    external fun exportSkeletonMotionJson(
        rivPath: String,
        artboardIndex: Int,
        animationIndex: Int,
        sampleFps: Float,
        playbackSpeed: Float,
        toolVersion: String,
    ): String
    external fun buildRevPreviewJson(
        revPath: String,
        templatePath: String,
        outputPath: String,
        resourceSourcePath: String,
    ): String
    external fun getDeepInspectJson(path: String): String

    /**
     * State machine inputs and events are addressed by artboard, state machine and item index; the
     * default-value getters are split by value type, bool or number.
     */
    external fun getSMInputCount(fileHandle: Long, artboardIndex: Int, smIndex: Int): Int
    external fun getSMInputName(fileHandle: Long, artboardIndex: Int, smIndex: Int, inputIndex: Int): String
    external fun getSMInputType(fileHandle: Long, artboardIndex: Int, smIndex: Int, inputIndex: Int): Int
    external fun getSMInputDefaultBool(fileHandle: Long, artboardIndex: Int, smIndex: Int, inputIndex: Int): Boolean
    external fun getSMInputDefaultNumber(fileHandle: Long, artboardIndex: Int, smIndex: Int, inputIndex: Int): Float
    external fun getEventCount(fileHandle: Long, artboardIndex: Int, smIndex: Int): Int
    external fun getEventName(fileHandle: Long, artboardIndex: Int, smIndex: Int, eventIndex: Int): String
    external fun getEventType(fileHandle: Long, artboardIndex: Int, smIndex: Int, eventIndex: Int): Int
    external fun getNestedArtboardCount(fileHandle: Long, artboardIndex: Int): Int
    external fun getNestedArtboardName(fileHandle: Long, artboardIndex: Int, nestedIndex: Int): String
    external fun getNestedArtboardSourceName(fileHandle: Long, artboardIndex: Int, nestedIndex: Int): String

    /**
     * Asset queries use a file-wide index, not an artboard index; getAssetBytes can return null.
     */
    external fun getAssetCount(fileHandle: Long): Int
    external fun getAssetName(fileHandle: Long, index: Int): String
    external fun getAssetType(fileHandle: Long, index: Int): Int
    external fun getAssetSizeBytes(fileHandle: Long, index: Int): Long
    external fun getAssetCdnUuid(fileHandle: Long, index: Int): String
    external fun getAssetCdnUrl(fileHandle: Long, index: Int): String
    external fun getAssetBytes(fileHandle: Long, index: Int): ByteArray?

    external fun loadFileForInspector(rivPath: String): Long
    /**
     * Inputs are addressed by name rather than by index, and the state machine index is given
     * without an artboard index.
     */
    external fun setSMInputBool(fileHandle: Long, smIndex: Int, inputName: String, value: Boolean)
    external fun setSMInputNumber(fileHandle: Long, smIndex: Int, inputName: String, value: Float)
    external fun fireSMTrigger(fileHandle: Long, smIndex: Int, inputName: String)
    /**
     * View-model setters address a property by path and report success as a Boolean;
     * getLastViewModelApplyError takes only the file handle.
     */
    external fun setViewModelBool(fileHandle: Long, propertyPath: String, value: Boolean): Boolean
    external fun setViewModelNumber(fileHandle: Long, propertyPath: String, value: Float): Boolean
    external fun setViewModelString(fileHandle: Long, propertyPath: String, value: String): Boolean
    external fun setViewModelColor(fileHandle: Long, propertyPath: String, argb: Int): Boolean
    external fun setViewModelEnum(fileHandle: Long, propertyPath: String, value: String): Boolean
    external fun fireViewModelTrigger(fileHandle: Long, propertyPath: String): Boolean
    external fun getLastViewModelApplyError(fileHandle: Long): String
    external fun debugPointerHitJson(
        fileHandle: Long,
        artboardIndex: Int,
        smIndex: Int,
        x: Float,
        y: Float,
    ): String
    /**
     * Pointer calls take coordinates only and return an int that is not interpreted here.
     */
    external fun pointerDown(fileHandle: Long, x: Float, y: Float): Int
    external fun pointerMove(fileHandle: Long, x: Float, y: Float): Int
    external fun pointerUp(fileHandle: Long, x: Float, y: Float): Int
    /**
     * Playback control acts on the file handle; pause, resume and speed take no artboard or
     * animation index.
     */
    external fun setAnimation(fileHandle: Long, artboardIndex: Int, animIndex: Int)
    external fun setStateMachine(fileHandle: Long, artboardIndex: Int, smIndex: Int)
    external fun pauseAnimation(fileHandle: Long)
    external fun resumeAnimation(fileHandle: Long)
    external fun setAnimationSpeed(fileHandle: Long, speed: Float)
}
