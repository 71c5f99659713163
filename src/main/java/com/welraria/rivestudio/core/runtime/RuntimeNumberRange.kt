/*
 * Holds the bounds, step size and origin of a numeric range for one value.
 */
package com.welraria.rivestudio.core.runtime

data class RuntimeNumberRange(
    val min: Double,
    val max: Double,
    val step: Double,
    val source: RuntimeNumberRangeSource,
)
