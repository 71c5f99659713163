/*
 * Describes a view model for code generation by its names and its typed properties.
 */
package com.welraria.rivestudio.core.codegen

data class CodeGenViewModel(
    val originalName: String,
    val identifier: String,
    val properties: List<CodeGenViewModelProperty>,
)
