/*
 * Chooses one preview device from an HDC device list, preferring online physical devices, then
 * online emulators, then any other online device.
 */
package com.welraria.rivestudio.core.device

object DevicePreviewTargetSelector {
    fun select(devices: List<HdcDevice>): DevicePreviewSelection {
        if (devices.isEmpty()) {
            return DevicePreviewSelection(target = null, devices = devices, issue = DevicePreviewSelectionIssue.NO_DEVICES)
        }
        // Only online devices are candidates, but every result still returns the full input list.
        val usableDevices = devices.filter { it.isUsable }
        if (usableDevices.isEmpty()) {
            return DevicePreviewSelection(target = null, devices = devices, issue = DevicePreviewSelectionIssue.NO_USABLE_DEVICES)
        }

        // List order breaks ties: for [emulator A, physical B], both online, B wins.
        usableDevices.firstOrNull { it.type == HdcDeviceType.PHYSICAL }?.let { device ->
            return DevicePreviewSelection(
                target = DevicePreviewTarget(device, DevicePreviewTargetReason.FIRST_PHYSICAL),
                devices = devices,
            )
        }
        usableDevices.firstOrNull { it.type == HdcDeviceType.EMULATOR }?.let { device ->
            return DevicePreviewSelection(
                target = DevicePreviewTarget(device, DevicePreviewTargetReason.FIRST_EMULATOR),
                devices = devices,
            )
        }
        // Reached only when no online device is physical or emulator; the list is non-empty here,
        // so first() cannot throw.
        return DevicePreviewSelection(
            target = DevicePreviewTarget(usableDevices.first(), DevicePreviewTargetReason.FIRST_UNKNOWN_ONLINE),
            devices = devices,
        )
    }
}
