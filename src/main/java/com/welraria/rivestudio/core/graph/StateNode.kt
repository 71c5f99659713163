/*
 * Describes one state node by id, name, kind and an optional animation name.
 */
package com.welraria.rivestudio.core.graph

data class StateNode(
    val id: String,
    val name: String,
    val type: StateNodeType,
    val animationName: String? = null,
)
