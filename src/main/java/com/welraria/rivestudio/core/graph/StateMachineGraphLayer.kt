package com.welraria.rivestudio.core.graph

/** One layer of the machine with its own node/edge set. */
data class StateMachineGraphLayer(
    /** Id within the graph, e.g. "layer-0". */
    val id: String,
    val name: String,
    val nodes: List<StateNode>,
    val edges: List<TransitionEdge>,
)
