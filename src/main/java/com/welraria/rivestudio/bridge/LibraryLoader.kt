/*
 * Binds the rive_jni native code at most once per class loader: load() double-checks a volatile
 * flag around a lock, and the flag is set only after doLoad() returns, so a failed attempt is
 * retried on the next call. doLoad() builds an OS-arch resource path, then either extracts a
 * bundled match to a temp file or falls back to a library name lookup.
 */
package com.welraria.rivestudio.bridge

import com.welraria.rivestudio.core.error.NativeLibraryException
import java.io.IOException
import java.nio.file.Files

/**
 * Loads rive_jni native library for your platform.
 *
 * Order: bundled JAR resources first, then java.library.path (-Djava.library.path=...).
 */
object LibraryLoader {
    private const val LIB_NAME = "rive_jni"

    @Volatile
    private var loaded = false

    @Throws(NativeLibraryException::class, IOException::class)
    fun load() {
        if (loaded) return
        synchronized(this) {
            if (loaded) return
            doLoad()
            loaded = true
        }
    }

    @Throws(NativeLibraryException::class, IOException::class)
    private fun doLoad() {
        val fileName = System.mapLibraryName(LIB_NAME)
        // On 64-bit Linux this is /linux-x86-64/librive_jni.so; on 64-bit Windows it is
        // /win32-x86-64/rive_jni.dll.
        val resourcePath = "/${platformDir()}/$fileName"
        val resource = LibraryLoader::class.java.getResourceAsStream(resourcePath)

        if (resource == null) {
            try {
                System.loadLibrary(LIB_NAME)
            } catch (e: UnsatisfiedLinkError) {
                throw NativeLibraryException(
                    "Native library not found at $resourcePath. Platform: ${osName()}-${archName()}. " +
                        "Supported: darwin-aarch64, darwin-x86-64, win32-x86-64, linux-x86-64",
                    e,
                )
            }
            return
        }

        // For librive_jni.so the extension is so, so the temp file keeps a .so suffix; a name with
        // no dot gives the temp file no suffix.
        val ext = fileName.substringAfterLast('.', "")
        val temp = Files.createTempFile("${LIB_NAME}_", if (ext.isNotEmpty()) ".$ext" else "")
            .toFile()
            .apply { deleteOnExit() }

        resource.use { input ->
            temp.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        // Both streams are closed by use above, so the file is fully written before it is
        // loaded.
        System.load(temp.absolutePath)
        // Logs only when the system property is the string true, ignoring case.
        if (java.lang.Boolean.getBoolean("rive.studio.native.log")) {
            println("RiveBridge: loaded from resources ($resourcePath)")
        }
    }

    fun platformDir(): String = "${osName()}-${archName()}"

    private fun osName(): String {
        val os = System.getProperty("os.name").lowercase()
        return when {
            // Any OS name without mac or windows in it is treated as linux.
            os.contains("mac") -> "darwin"
            os.contains("windows") -> "win32"
            else -> "linux"
        }
    }

    private fun archName(): String {
        return when (System.getProperty("os.arch")) {
            "aarch64" -> "aarch64"
            "x86_64", "amd64" -> "x86-64"
            else -> System.getProperty("os.arch")
        }
    }
}
