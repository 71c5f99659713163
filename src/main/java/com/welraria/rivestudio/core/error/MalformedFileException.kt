/*
 * Reports an unreadable .riv file by path, keeping an optional underlying cause.
 */
package com.welraria.rivestudio.core.error

class MalformedFileException(path: String, cause: Throwable? = null) :
    RiveException("Malformed or unsupported .riv file: $path", cause)
