package com.welraria.rivestudio.core.error

/**
 * The native rive_jni library could not be found or loaded.
 */
class NativeLibraryException(message: String, cause: Throwable? = null) : RiveException(message, cause)
