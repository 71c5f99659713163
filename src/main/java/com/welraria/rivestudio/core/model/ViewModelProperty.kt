/*
 * Pairs a property name with its ViewModelPropertyType.
 */
package com.welraria.rivestudio.core.model

data class ViewModelProperty(
    val name: String,
    val type: ViewModelPropertyType
)
