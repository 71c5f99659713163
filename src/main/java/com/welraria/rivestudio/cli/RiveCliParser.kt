/*
 * Turns a .riv path into a RiveParseResult; being a fun interface, it can be written as a lambda.
 */
package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.parser.RiveParseResult

fun interface RiveCliParser {
    fun parse(path: String): RiveParseResult
}
