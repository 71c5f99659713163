/*
 * Models the three kinds of state machine input as a sealed hierarchy, so a when over them can be
 * exhaustive.
 */
package com.welraria.rivestudio.core.model

sealed class StateMachineInput {
    abstract val name: String

    data class Bool(
        override val name: String,
        val default: Boolean = false
    ) : StateMachineInput()

    data class Number(
        override val name: String,
        val default: Float = 0f
    ) : StateMachineInput()

    /**
     * Has no default value, unlike Bool and Number, which start at false and 0f.
     */
    data class Trigger(
        override val name: String
    ) : StateMachineInput()
}
