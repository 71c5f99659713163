package com.welraria.rivestudio.core.device

/** Type of device as inferred from HDC output. */
enum class HdcDeviceType {
    /**
     * Set by keywords or an id of six or more serial characters.
     */
    PHYSICAL,
    EMULATOR,
    UNKNOWN
}
