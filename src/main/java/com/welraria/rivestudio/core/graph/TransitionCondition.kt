/*
 * Describes one transition condition, whose inputName, operator and value may each be null.
 */
package com.welraria.rivestudio.core.graph

data class TransitionCondition(
    val inputName: String?,
    val type: TransitionConditionType,
    val operator: TransitionConditionOperator? = null,
    val value: String? = null,
)
