/*
 * Owns one native file loaded for a given context: open() loads the library and turns a zero
 * handle into a RiveException naming the path, call() lends the handle while open, and close()
 * runs its teardown once.
 */
package com.welraria.rivestudio.bridge

import com.welraria.rivestudio.core.error.RiveException
import java.io.IOException

/** RAII-style file handle. Always close after use. */
class NativeFileHandle private constructor(
    private val contextHandle: Long,
    val handle: Long,
) : AutoCloseable {
    private var disposed = false

    fun <T> call(block: (Long) -> T): T {
        check(!disposed) { "NativeFileHandle already disposed" }
        return block(handle)
    }

    /**
     * After close, call() throws IllegalStateException; the native file is freed only if the
     * switch in destroyFileSafely is on.
     */
    override fun close() {
        if (!disposed) {
            disposed = true
            RiveBridge.destroyFileSafely(handle)
        }
    }

    companion object {
        @Throws(RiveException::class, IOException::class)
        fun open(contextHandle: Long, path: String): NativeFileHandle {
            RiveBridge.ensureLoaded()
            val handle = RiveBridge.loadFile(contextHandle, path)
            if (handle == 0L) {
                throw RiveException("Failed to load file: $path")
            }
            return NativeFileHandle(contextHandle, handle)
        }
    }
}
