/*
 * Carries a motion validation result and writes it by hand as indented JSON text. toJson writes a
 * fixed header, then a motion object built from the nullable fields, then one object per check,
 * passing strings through the private json helper.
 */
package com.welraria.rivestudio.core.motion

data class JoyousMotionValidationReport(
    val status: JoyousMotionValidationStatus,
    val schemaVersion: String?,
    val kind: String?,
    val boneCount: Int?,
    val frameCount: Int?,
    val checks: List<JoyousMotionValidationCheck>,
) {
    /**
     * The top-level schemaVersion and kind are fixed literals; the constructor's schemaVersion and
     * kind appear only under motion. Null counts print as a bare null.
     */
    fun toJson(): String = buildString {
        appendLine("{")
        appendLine("  \"schemaVersion\": \"joyous-motion-validation-v1\",")
        appendLine("  \"kind\": \"joyous.motion.validation\",")
        appendLine("  \"status\": \"${status.jsonValue}\",")
        appendLine("  \"motion\": {")
        appendLine("    \"schemaVersion\": ${schemaVersion.jsonOrNull()},")
        appendLine("    \"kind\": ${kind.jsonOrNull()},")
        appendLine("    \"boneCount\": ${boneCount ?: "null"},")
        appendLine("    \"frameCount\": ${frameCount ?: "null"}")
        appendLine("  },")
        appendLine("  \"checks\": [")
        checks.forEachIndexed { index, check ->
            appendLine("    {")
            appendLine("      \"id\": \"${check.id.json()}\",")
            appendLine("      \"status\": \"${check.status.jsonValue}\",")
            appendLine("      \"message\": \"${check.message.json()}\"")
            append("    }")
            // Every check but the last gets a trailing comma, so an empty list yields an empty
            // array.
            if (index != checks.lastIndex) {
                append(",")
            }
            appendLine()
        }
        appendLine("  ]")
        append("}")
    }

    private fun String?.jsonOrNull(): String =
        this?.let { "\"${it.json()}\"" } ?: "null"

    /**
     * Escapes only backslash, quote, newline, carriage return and tab; every other character is
     * copied unchanged.
     */
    private fun String.json(): String = buildString {
        this@json.forEach { character ->
            when (character) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> append(character)
            }
        }
    }
}
