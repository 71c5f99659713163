package com.welraria.rivestudio.core.graph

/** A state machine's graph: its artboard, its name and its layers. */
data class StateMachineGraph(
    val artboardName: String,
    val stateMachineName: String,
    val layers: List<StateMachineGraphLayer>,
)
