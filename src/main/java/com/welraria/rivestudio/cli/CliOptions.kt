/*
 * Splits an argument list into positionals, --name value pairs and bare --flags, keeping
 * first-seen order, and answers lookups against the result.
 */
package com.welraria.rivestudio.cli

internal data class CliOptions(
    val positionals: List<String>,
    val values: Map<String, String>,
    val flags: Set<String>,
) {
    fun value(name: String): String? = values[name]

    /**
     * True whether the option appeared bare or with a value.
     */
    fun has(name: String): Boolean = name in flags || values.containsKey(name)

    companion object {
        fun parse(args: List<String>): CliOptions {
            val positionals = mutableListOf<String>()
            val values = linkedMapOf<String, String>()
            val flags = linkedSetOf<String>()
            var index = 0
            while (index < args.size) {
                val arg = args[index]
                if (!arg.startsWith("--")) {
                    positionals += arg
                    index += 1
                    continue
                }
                val next = args.getOrNull(index + 1)
                // A following token without the -- prefix is consumed as the value, so "--out a b"
                // gives value a and positional b; a repeated name keeps its last value.
                if (next != null && !next.startsWith("--")) {
                    values[arg] = next
                    index += 2
                } else {
                    flags += arg
                    index += 1
                }
            }
            return CliOptions(positionals, values, flags)
        }
    }
}
