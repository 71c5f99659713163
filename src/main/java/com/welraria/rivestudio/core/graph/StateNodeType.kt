/*
 * Lists the kinds that a StateNode's type field can take.
 */
package com.welraria.rivestudio.core.graph

enum class StateNodeType {
    Entry,
    Exit,
    Any,
    Animation,
    Blend,
    Unknown,
}
