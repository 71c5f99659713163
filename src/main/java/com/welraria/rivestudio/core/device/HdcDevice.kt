/*
 * Holds one listed device and its HDC status and type.
 */
package com.welraria.rivestudio.core.device

/**
 * HDC 列表中的最小设备信息。
 */
data class HdcDevice(
    val id: String,
    val status: HdcDeviceStatus,
    val type: HdcDeviceType,
    val rawLine: String,
    val name: String? = null,
) {
    /**
     * The selector considers only devices for which this is true.
     */
    val isUsable: Boolean
        get() = status == HdcDeviceStatus.ONLINE
}
