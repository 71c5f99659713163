/*
 * Holds one named check's outcome and message within a validation report.
 */
package com.welraria.rivestudio.core.motion

data class JoyousMotionValidationCheck(
    val id: String,
    val status: JoyousMotionValidationStatus,
    val message: String,
)
