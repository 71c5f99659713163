/*
 * Owns one native render context: create() loads the library and turns a zero handle into a
 * RiveException, and call() lends the handle until close() marks it disposed.
 */
package com.welraria.rivestudio.bridge

import com.welraria.rivestudio.core.error.RiveException
import java.io.IOException

/** RAII-style render context handle. */
class NativeContextHandle private constructor(val handle: Long) : AutoCloseable {
    private var disposed = false

    fun <T> call(block: (Long) -> T): T {
        check(!disposed) { "NativeContextHandle already disposed" }
        return block(handle)
    }

    /**
     * Repeated close calls do nothing; whether the native context is freed depends on the switch
     * checked in destroyContextSafely.
     */
    override fun close() {
        if (!disposed) {
            disposed = true
            RiveBridge.destroyContextSafely(handle)
        }
    }

    companion object {
        @Throws(RiveException::class, IOException::class)
        fun create(): NativeContextHandle {
            RiveBridge.ensureLoaded()
            val handle = RiveBridge.createContext()
            if (handle == 0L) {
                throw RiveException("Failed to create render context")
            }
            return NativeContextHandle(handle)
        }
    }
}
