/*
 * Picks a numeric range for a named value by matching lowercase substrings of the name against
 * fixed keyword groups, checked in order, and falls back to -100..100 when none match. If the
 * current value lies outside the chosen range, the range is widened around it with padding, while
 * the step and source stay unchanged.
 */
package com.welraria.rivestudio.core.runtime

import java.util.Locale
import kotlin.math.abs

object RuntimeNumberRangeResolver {
    fun resolve(name: String, value: Double): RuntimeNumberRange {
        val normalizedName = name.lowercase(Locale.ROOT)
        // Branches are tried top to bottom, so a name like "particleSpeed" matches "speed" before
        // "particle" and gets 0..5.
        val range = when {
            normalizedName.containsAny("progress", "opacity", "alpha", "percent") -> {
                RuntimeNumberRange(
                    min = 0.0,
                    max = 1.0,
                    step = 0.01,
                    source = RuntimeNumberRangeSource.Estimated,
                )
            }
            normalizedName.containsAny("speed", "velocity", "rate") -> {
                RuntimeNumberRange(
                    min = 0.0,
                    max = 5.0,
                    step = 0.01,
                    source = RuntimeNumberRangeSource.Estimated,
                )
            }
            normalizedName.containsAny("count", "amount", "total", "leaf", "leaves", "particle", "particles") -> {
                RuntimeNumberRange(
                    min = 0.0,
                    max = 1000.0,
                    step = 1.0,
                    source = RuntimeNumberRangeSource.PreviewLimit,
                )
            }
            else -> {
                RuntimeNumberRange(
                    min = -100.0,
                    max = 100.0,
                    step = 0.01,
                    source = RuntimeNumberRangeSource.Default,
                )
            }
        }
        if (value in range.min..range.max) return range

        // Widen the inferred range so the current value fits with some room around it.
        val padding = maxOf(1.0, abs(value) * 0.25)
        return range.copy(
            min = minOf(range.min, value - padding),
            max = maxOf(range.max, value + padding),
        )
    }
}

/**
 * This is a plain substring match, so "rate" also matches names such as "separate".
 */
private fun String.containsAny(vararg terms: String): Boolean = terms.any { contains(it) }
