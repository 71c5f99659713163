/*
 * Pairs a view model name with its list of typed properties.
 */
package com.welraria.rivestudio.core.model

data class ViewModelInfo(
    val name: String,
    val properties: List<ViewModelProperty>
)
