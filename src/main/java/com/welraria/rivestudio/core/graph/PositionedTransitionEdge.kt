package com.welraria.rivestudio.core.graph

/** A transition edge in the layout; its ends follow the positioned nodes it names. */
data class PositionedTransitionEdge(
    val edge: TransitionEdge,
)
