/*
 * Builds the integration-validation JSON report by writing fixed, indented lines into a string
 * builder. The schema version, kind and overall status come first, then one object per check in
 * list order. Check ids and messages go through the private escaper, while status strings are
 * taken straight from the enum's jsonValue.
 */
package com.welraria.rivestudio.core.tool

internal object ValidationJson {
    fun render(
        status: ValidationStatus,
        checks: List<ValidationCheck>,
    ): String = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": \"rive-studio.integration-validation.v0\",")
        appendLine("  \"kind\": \"rive-studio.integration-validation\",")
        appendLine("  \"status\": \"${status.jsonValue}\",")
        appendLine("  \"checks\": [")
        checks.forEachIndexed { index, check ->
            appendLine("    {")
            appendLine("      \"id\": \"${json(check.id)}\",")
            appendLine("      \"status\": \"${check.status.jsonValue}\",")
            appendLine("      \"message\": \"${json(check.message)}\"")
            append("    }")
            // Every object except the last gets a trailing comma, so the array stays valid JSON;
            // an empty check list gives an empty array.
            if (index != checks.lastIndex) appendLine(",") else appendLine()
        }
        appendLine("  ]")
        append("}")
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and line breaks are not
     * doubled. Other control characters become \u escapes.
     */
    private fun json(value: String): String = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace(Regex("[\\u0000-\\u001f]")) { "\\u%04x".format(it.value[0].code) }
}
