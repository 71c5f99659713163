/*
 * Holds one validation check result, with the id, status and message all free strings.
 */
package com.welraria.rivestudio.core.project

data class WebProjectValidationCheck(
    val id: String,
    val status: String,
    val message: String,
)
