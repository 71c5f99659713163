/*
 * Pairs the chosen device with the selector rule that picked it.
 */
package com.welraria.rivestudio.core.device

data class DevicePreviewTarget(
    val device: HdcDevice,
    val reason: DevicePreviewTargetReason,
)
