package com.welraria.rivestudio.core.error

/**
 * Base of the Rive errors; the cause is optional.
 */
open class RiveException(message: String, cause: Throwable? = null) : Exception(message, cause)
