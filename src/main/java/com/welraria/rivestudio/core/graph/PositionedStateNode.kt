package com.welraria.rivestudio.core.graph

/** A state node with the top-left position the layout gave it. */
data class PositionedStateNode(
    val node: StateNode,
    val x: Float,
    val y: Float,
)
