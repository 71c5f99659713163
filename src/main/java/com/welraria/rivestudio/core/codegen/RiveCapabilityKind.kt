/*
 * Lists the feature categories that the capability analyzer can report for a Rive file.
 */
package com.welraria.rivestudio.core.codegen

enum class RiveCapabilityKind {
    BaseFile,
    LinearAnimation,
    MultipleArtboards,
    StateMachine,
    BoolInput,
    NumberInput,
    TriggerInput,
    Event,
    ViewModel,
    NestedArtboard
}
