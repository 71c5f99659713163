/*
 * Converts free-form names into camel-case ArkTS identifiers and keeps them distinct. Both case
 * functions split the text into words, join them, and then guard against a leading non-letter or a
 * reserved word. The unique function adds number suffixes, checking against a set that the caller
 * owns and this function mutates.
 */
package com.welraria.rivestudio.core.codegen

internal object ArkTsIdentifier {
    fun lowerCamel(raw: String, fallback: String): String = ensureIdentifier(words(raw), fallback, capitalizeFirst = false)

    fun upperCamel(raw: String, fallback: String): String = ensureIdentifier(words(raw), fallback, capitalizeFirst = true)

    /**
     * The returned name is added to used, so repeated calls with one set yield idle, idle2, idle3.
     * Numbers start at 2 and are always appended to base.
     */
    fun unique(base: String, used: MutableSet<String>): String {
        var candidate = base
        var index = 2
        while (!used.add(candidate)) {
            candidate = "$base${index}"
            index += 1
        }
        return candidate
    }

    private fun ensureIdentifier(parts: List<String>, fallback: String, capitalizeFirst: Boolean): String {
        // A name made only of symbols or non-ASCII letters yields no words. In that case the
        // fallback's words are used, and if those are empty too, "value".
        val source = parts.ifEmpty { words(fallback) }.ifEmpty { listOf("value") }
        val joined = source.mapIndexed { index, part ->
            if (index == 0 && !capitalizeFirst) part.replaceFirstChar { it.lowercaseChar() } else part.replaceFirstChar { it.uppercaseChar() }
        }.joinToString("")
        // For example, "2D Idle" splits into 2, D and Idle, which join to "2DIdle"; because that
        // starts with a digit, it becomes "_2DIdle".
        val prefixed = if (joined.firstOrNull()?.isLetter() != true && !joined.startsWith("_")) "_$joined" else joined
        // The check is case-sensitive against lowercase words, so lowerCamel("type") gives
        // "typeValue" but upperCamel gives "Type".
        return if (prefixed in reservedWords) "${prefixed}Value" else prefixed
    }

    private fun words(raw: String): List<String> {
        // A lowercase letter or digit followed by an uppercase letter marks a word break, so
        // "accessIdle_2" becomes Access, Idle and 2.
        val normalized = raw
            .replace(Regex("([a-z0-9])([A-Z])"), "$1 $2")
            .replace(Regex("[^A-Za-z0-9_]+"), " ")
            .trim()
        return normalized.split(Regex("\\s+|_+"))
            .filter { it.isNotBlank() }
            .map { part -> part.filter { it.isLetterOrDigit() }.replaceFirstChar { it.uppercaseChar() } }
            .filter { it.isNotBlank() }
    }

    private val reservedWords = setOf(
        "abstract", "any", "as", "async", "await", "boolean", "break", "case", "catch", "class", "const", "constructor",
        "continue", "debugger", "declare", "default", "delete", "do", "else", "enum", "export", "extends", "false",
        "finally", "for", "from", "function", "get", "if", "implements", "import", "in", "infer", "instanceof",
        "interface", "is", "keyof", "let", "module", "namespace", "never", "new", "null", "number", "object", "of",
        "package", "private", "protected", "public", "readonly", "require", "return", "set", "static", "string",
        "super", "switch", "symbol", "this", "throw", "true", "try", "type", "typeof", "undefined", "unique",
        "unknown", "var", "void", "while", "with", "yield"
    )
}
