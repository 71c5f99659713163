/*
 * Bundles a state machine's name with its lists of inputs and events.
 */
package com.welraria.rivestudio.core.model

data class StateMachine(
    val name: String,
    val inputs: List<StateMachineInput>,
    val events: List<RiveEvent>
)
