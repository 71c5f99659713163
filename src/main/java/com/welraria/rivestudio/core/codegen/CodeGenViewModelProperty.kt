/*
 * One view model property, with its original name, identifier and type name as text.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenViewModelProperty(
    val originalName: String,
    val identifier: String,
    val typeName: String,
)
