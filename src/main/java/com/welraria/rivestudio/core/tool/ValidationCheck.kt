/*
 * Holds one validation check result: an identifier, its status and a message.
 */
package com.welraria.rivestudio.core.tool

data class ValidationCheck(
    val id: String,
    val status: ValidationStatus,
    val message: String,
)
