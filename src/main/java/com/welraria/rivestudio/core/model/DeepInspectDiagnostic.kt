/*
 * One diagnostic entry; severity and code are unchecked free strings.
 */
package com.welraria.rivestudio.core.model

data class DeepInspectDiagnostic(
    val severity: String,
    val code    : String,
    val message : String
)
