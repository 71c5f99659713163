/*
 * Holds fixed identifiers for the kind and version of the generated metadata format.
 */
package com.welraria.rivestudio.core.codegen

object RiveCodeGenMetadataSchema {
    const val KIND = "rive-studio.codegen.metadata"
    const val VERSION = "rive-studio.codegen.v0"
}
