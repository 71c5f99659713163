/*
 * Margins and gaps that set node spacing for the graph layout.
 */
package com.welraria.rivestudio.core.graph

data class StateMachineGraphLayoutOptions(
    val marginX: Float = 48f,
    val marginY: Float = 48f,
    val columnGap: Float = 220f,
    val rowGap: Float = 96f,
    val layerGap: Float = 64f,
)
