package com.welraria.rivestudio.core.device

/** Connection status as reported by HDC. */
enum class HdcDeviceStatus {
    /**
     * Also assigned when a line has an id but no status.
     */
    ONLINE,
    /** HDC reports the device as unauthorized or lacking permissions. */
    UNAUTHORIZED,
    OFFLINE,
    /** Could not determine status from HDC output. */
    UNKNOWN
}
