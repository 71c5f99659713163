/*
 * Validation outcomes, each holding the lowercase string that the JSON report writes.
 */
package com.welraria.rivestudio.core.tool

enum class ValidationStatus(
    val jsonValue: String,
) {
    Pass("pass"),
    Warning("warning"),
    Fail("fail"),
}
