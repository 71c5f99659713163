/*
 * Signals an artboard problem, passing only its message to RiveException.
 */
package com.welraria.rivestudio.core.error

class ArtboardException(message: String) : RiveException(message)
