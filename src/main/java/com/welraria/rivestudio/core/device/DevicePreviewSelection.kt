/*
 * The selector sets issue only when target is null.
 */
package com.welraria.rivestudio.core.device

data class DevicePreviewSelection(
    val target: DevicePreviewTarget?,
    val devices: List<HdcDevice>,
    val issue: DevicePreviewSelectionIssue? = null,
)
