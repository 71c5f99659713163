package com.welraria.rivestudio.core.error

/**
 * A .riv file could not be read into a RiveFileInfo.
 */
class RiveParseException(message: String, cause: Throwable? = null) : RiveException(message, cause)
