package com.welraria.rivestudio.core.device

import java.util.Locale

/**
 * Pure parsing logic for `hdc list targets` output.
 * No I/O, no process calls — only string parsing.
 */
internal object HdcDeviceParser {

    /**
     * Parse the full stdout of `hdc list targets` into a list of [HdcDevice].
     *
     * Rules:
     * - Empty lines and lines starting with "List of" are ignored.
     * - Lines equal to "Empty" or "[Empty]" are ignored.
     * - Lines without an id are dropped; a missing status is treated as empty.
     */
    fun parseListTargets(output: String): List<HdcDevice> =
        output.lineSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .filterNot { it.startsWith("List of", ignoreCase = true) }
            .filterNot { it.equals("Empty", ignoreCase = true) || it.equals("[Empty]", ignoreCase = true) }
            .mapNotNull(::parseLine)
            .toList()

    /**
     * Parse a single non-blank trimmed line into an [HdcDevice].
     * Returns null if the line cannot be interpreted.
     */
    internal fun parseLine(line: String): HdcDevice? {
        // Collapsing whitespace runs, tabs included, makes split(' ') yield no empty tokens, so
        // index 1 is always the status column.
        val normalized = line.replace(Regex("\\s+"), " ").trim()
        if (normalized.isBlank()) return null

        val parts = normalized.split(' ')
        val id = parts.firstOrNull()?.takeIf { it.isNotBlank() } ?: return null
        // A line with only an id gets status "", which parseStatus maps to ONLINE.
        val statusText = parts.getOrElse(1) { "" }

        return HdcDevice(
            id = id,
            status = parseStatus(statusText, normalized),
            type = parseType(id, normalized),
            rawLine = line,
            name = parseName(parts)
        )
    }

    private fun parseStatus(statusText: String, line: String): HdcDeviceStatus {
        val lower = line.lowercase(Locale.ROOT)
        val statusLower = statusText.lowercase(Locale.ROOT)
        return when {
            // This checks the whole line before the status token, so "unauthorized" anywhere beats
            // offline or online.
            lower.contains("unauthor") || lower.contains("no permissions") ->
                HdcDeviceStatus.UNAUTHORIZED
            statusLower.contains("offline") || lower.contains("disconnected") ->
                HdcDeviceStatus.OFFLINE
            statusLower.contains("device") || statusLower.contains("online") ||
                statusText.isBlank() ->
                HdcDeviceStatus.ONLINE
            else ->
                HdcDeviceStatus.UNKNOWN
        }
    }

    private fun parseType(id: String, line: String): HdcDeviceType {
        val lower = "$id $line".lowercase(Locale.ROOT)
        return when {
            lower.contains("emulator") || lower.contains("simulator") ||
                lower.contains("127.0.0.1") || lower.contains("localhost") ->
                HdcDeviceType.EMULATOR
            lower.contains("physical") || lower.contains("phone") || lower.contains("tablet") ->
                HdcDeviceType.PHYSICAL
            id.contains('.') && id.contains(':') ->          // IPv4:port pattern (emulator)
                HdcDeviceType.EMULATOR
            id.startsWith("emulator-", ignoreCase = true) ->
                HdcDeviceType.EMULATOR
            // For example, "ABC123" (six characters) is PHYSICAL, while "ab-1" falls to UNKNOWN.
            id.matches(Regex("[A-Za-z0-9_-]{6,}")) ->        // alphanumeric serial → physical
                HdcDeviceType.PHYSICAL
            else ->
                HdcDeviceType.UNKNOWN
        }
    }

    private fun parseName(parts: List<String>): String? {
        // Tokens from the third onward form the name, so "X1 device My Tab" gives "My Tab".
        if (parts.size <= 2) return null
        return parts.drop(2).joinToString(" ").takeIf { it.isNotBlank() }
    }
}
