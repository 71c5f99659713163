/*
 * Lists the comparison operators that a TransitionCondition may hold as its optional operator.
 */
package com.welraria.rivestudio.core.graph

enum class TransitionConditionOperator {
    Equal,
    NotEqual,
    LessThanOrEqual,
    GreaterThanOrEqual,
    LessThan,
    GreaterThan,
}
