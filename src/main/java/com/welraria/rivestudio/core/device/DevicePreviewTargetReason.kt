/*
 * Selector rules that can pick a device, listed in the selector's priority order.
 */
package com.welraria.rivestudio.core.device

enum class DevicePreviewTargetReason {
    FIRST_PHYSICAL,
    FIRST_EMULATOR,
    FIRST_UNKNOWN_ONLINE,
}
