/*
 * Pairs an output file name with the generated text it should contain.
 */
package com.welraria.rivestudio.core.codegen

data class GeneratedFile(
    val fileName: String,
    val content: String,
)
