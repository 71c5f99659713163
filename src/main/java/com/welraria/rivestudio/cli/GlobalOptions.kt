/*
 * Removes each "--error-format json" pair from the raw arguments before command parsing and
 * records whether one was seen.
 */
package com.welraria.rivestudio.cli

internal data class GlobalOptions(
    val args: List<String>,
    val errorFormatJson: Boolean,
) {
    companion object {
        fun parse(args: List<String>): GlobalOptions {
            val normalized = mutableListOf<String>()
            var errorFormatJson = false
            var index = 0
            while (index < args.size) {
                // Only the exact value json is consumed; "--error-format text" stays in the list
                // for later parsing.
                if (args[index] == "--error-format" && args.getOrNull(index + 1) == "json") {
                    errorFormatJson = true
                    index += 2
                    continue
                }
                normalized += args[index]
                index += 1
            }
            return GlobalOptions(normalized, errorFormatJson)
        }
    }
}
