/*
 * Compares one named metric's riv and rev counts.
 */
package com.welraria.rivestudio.cli

import java.util.Locale

internal data class DeepInspectMetric(
    val name: String,
    val riv: Int,
    val rev: Int,
) {
    val delta: Int get() = rev - riv

    /**
     * Ratio as JSON text: riv 0 gives 1.0 or null; riv 4 with rev 3 gives 0.750000.
     */
    fun coverageJson(): String =
        if (riv == 0) {
            if (rev == 0) "1.0" else "null"
        } else {
            String.format(Locale.US, "%.6f", rev.toDouble() / riv.toDouble())
        }
}
