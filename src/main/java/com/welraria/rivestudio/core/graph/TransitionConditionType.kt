/*
 * Lists the kinds of condition that a TransitionCondition's type field can name.
 */
package com.welraria.rivestudio.core.graph

enum class TransitionConditionType {
    Boolean,
    Number,
    Trigger,
    ViewModel,
    Scripted,
    Unknown,
}
