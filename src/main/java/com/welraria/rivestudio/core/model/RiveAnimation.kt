/*
 * Holds one animation's name, length in seconds, frame rate and loop mode.
 */
package com.welraria.rivestudio.core.model

data class RiveAnimation(
    val name: String,
    val durationSeconds: Float,
    val fps: Float,
    val loop: LoopMode,
)
