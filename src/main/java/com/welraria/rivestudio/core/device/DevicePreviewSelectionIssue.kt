/*
 * Why no target was chosen: an empty list, or no device online.
 */
package com.welraria.rivestudio.core.device

enum class DevicePreviewSelectionIssue {
    NO_DEVICES,
    NO_USABLE_DEVICES,
}
