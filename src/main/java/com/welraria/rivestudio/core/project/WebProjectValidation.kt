/*
 * Wraps one web validation run: default schema version and kind tags, a plain-string status, the
 * profile that was checked and its individual check results.
 */
package com.welraria.rivestudio.core.project

data class WebProjectValidation(
    val schemaVersion: String = "rive-studio.web-validation.v0",
    val kind: String = "rive-studio.web.validation",
    val status: String,
    val profile: WebProjectProfile,
    val checks: List<WebProjectValidationCheck>,
)
