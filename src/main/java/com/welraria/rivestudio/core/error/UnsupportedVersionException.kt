/*
 * Rejects a file runtime version, putting it and the minimum into the message.
 */
package com.welraria.rivestudio.core.error

class UnsupportedVersionException(fileVersion: Int, minVersion: Int) :
    RiveException("File runtime version $fileVersion is not supported (minimum: $minVersion)")
