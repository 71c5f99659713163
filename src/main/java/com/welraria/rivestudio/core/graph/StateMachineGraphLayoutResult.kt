/*
 * Holds the positioned node list and positioned edge list together as one result value.
 */
package com.welraria.rivestudio.core.graph

data class StateMachineGraphLayoutResult(
    val nodes: List<PositionedStateNode>,
    val edges: List<PositionedTransitionEdge>,
)
