/*
 * Holds one artboard's size, default flag, animations, state machines, nested artboards and an
 * optional default view model.
 */
package com.welraria.rivestudio.core.model

data class Artboard(
    val name          : String,
    val width         : Float,
    val height        : Float,
    val isDefault     : Boolean,
    val animations    : List<RiveAnimation>,
    val stateMachines : List<StateMachine>,
    val nestedArtboards: List<NestedArtboard>,
    val defaultViewModel: ViewModelInfo? = null
)
