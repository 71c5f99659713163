/*
 * Turns JSON text into JsonValue trees by recursive descent over one cursor, pos, which every
 * reader moves past what it has consumed. readValue skips blanks, looks at the next character and
 * hands off to the object, array, string, literal or number reader. The object and array readers
 * call readValue again for each member. Every error goes through fail, which adds the current pos,
 * so the cursor has to sit at the fault when fail runs. An instance keeps its cursor, so each text
 * needs a new parser.
 */
package com.welraria.rivestudio.core.graph

/**
 * A small JSON parser into [JsonValue]. Malformed input throws IllegalArgumentException with the
 * position of the fault.
 */
internal class MiniJsonParser(private val text: String) {
    /**
     * Index of the next unread character. It only moves forward, except where readNumber rewinds
     * it to report an error.
     */
    private var pos = 0

    /** Parses the whole text, which must be one JSON object. */
    fun parseObject(): Map<String, JsonValue> {
        val value = parse()
        // A valid non-object such as "[1]" fails here at position 3, because parse has already
        // consumed the whole text.
        return (value as? JsonValue.Obj)?.value ?: fail("Expected a JSON object")
    }

    /** Parses the whole text as one JSON value; only white space may follow it. */
    fun parse(): JsonValue {
        val value = readValue()
        skipWhitespace()
        // For "{} x" the value ends at index 2 and the blank is skipped, so the error reads "at
        // position 3".
        if (pos != text.length) fail("Unexpected trailing content")
        return value
    }

    private fun readValue(): JsonValue {
        skipWhitespace()
        if (pos >= text.length) fail("Unexpected end of input")
        return when (text[pos]) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> JsonValue.Str(readString())
            't' -> literal("true", JsonValue.Bool(true))
            'f' -> literal("false", JsonValue.Bool(false))
            'n' -> literal("null", JsonValue.Null)
            else -> readNumber()
        }
    }

    private fun readObject(): JsonValue {
        // Skips the '{' that readValue saw. An empty object returns at once. Inside the loop, a
        // trailing comma, as in {"a":1,}, fails with "Expected a string key" because '}' stands
        // where a key must.
        pos++
        val values = linkedMapOf<String, JsonValue>()
        skipWhitespace()
        if (peek() == '}') {
            pos++
            return JsonValue.Obj(values)
        }
        while (true) {
            skipWhitespace()
            if (peek() != '"') fail("Expected a string key")
            val key = readString()
            skipWhitespace()
            expect(':')
            // A repeated key overwrites the earlier value, and the linked map keeps the key at its
            // first position.
            values[key] = readValue()
            skipWhitespace()
            when (peek()) {
                ',' -> pos++
                '}' -> { pos++; return JsonValue.Obj(values) }
                else -> fail("Expected ',' or '}'")
            }
        }
    }

    private fun readArray(): JsonValue {
        // Skips the '['. A trailing comma as in [1,] fails inside readValue: ']' falls through to
        // readNumber, which reports an unexpected character.
        pos++
        val values = mutableListOf<JsonValue>()
        skipWhitespace()
        if (peek() == ']') {
            pos++
            return JsonValue.Arr(values)
        }
        while (true) {
            values += readValue()
            skipWhitespace()
            when (peek()) {
                ',' -> pos++
                ']' -> { pos++; return JsonValue.Arr(values) }
                else -> fail("Expected ',' or ']'")
            }
        }
    }

    private fun readString(): String {
        expect('"')
        val builder = StringBuilder()
        while (true) {
            if (pos >= text.length) fail("Unterminated string")
            val ch = text[pos++]
            when (ch) {
                '"' -> return builder.toString()
                '\\' -> {
                    if (pos >= text.length) fail("Unterminated escape")
                    when (val escaped = text[pos++]) {
                        '"', '\\', '/' -> builder.append(escaped)
                        'b' -> builder.append('\b')
                        'f' -> builder.append('\u000C')
                        'n' -> builder.append('\n')
                        'r' -> builder.append('\r')
                        't' -> builder.append('\t')
                        'u' -> {
                            if (pos + 4 > text.length) fail("Bad unicode escape")
                            val code = text.substring(pos, pos + 4).toIntOrNull(16) ?: fail("Bad unicode escape")
                            builder.append(code.toChar())
                            pos += 4
                        }
                        else -> fail("Bad escape '\\$escaped'")
                    }
                }
                else -> builder.append(ch)
            }
        }
    }

    private fun readNumber(): JsonValue {
        val start = pos
        while (pos < text.length && text[pos] in "+-0123456789.eE") pos++
        val number = text.substring(start, pos).toDoubleOrNull()
        if (start == pos || number == null) {
            // Rewinds so that both the error position and the quoted character point at the start
            // of the bad token.
            pos = start
            fail("Unexpected character '${text[start]}'")
        }
        return JsonValue.Num(number)
    }

    private fun literal(word: String, value: JsonValue): JsonValue {
        if (!text.startsWith(word, pos)) fail("Unexpected token")
        pos += word.length
        return value
    }

    private fun expect(ch: Char) {
        if (peek() != ch) fail("Expected '$ch'")
        pos++
    }

    /**
     * Returns null past the end of the text, so the when branches above reach their fail messages
     * instead of throwing an index error.
     */
    private fun peek(): Char? = text.getOrNull(pos)

    private fun skipWhitespace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    /**
     * Typed Nothing so it can end an elvis expression, as in parseObject and in the unicode
     * escape.
     */
    private fun fail(message: String): Nothing =
        throw IllegalArgumentException("$message at position $pos")
}
