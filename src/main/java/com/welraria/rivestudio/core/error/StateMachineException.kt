/*
 * Signals a state machine problem, passing only its message to RiveException.
 */
package com.welraria.rivestudio.core.error

class StateMachineException(message: String) : RiveException(message)
