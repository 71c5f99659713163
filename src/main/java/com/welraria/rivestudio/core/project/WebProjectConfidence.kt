/*
 * Lists three confidence levels for web profiles; declaration order gives HIGH ordinal 0.
 */
package com.welraria.rivestudio.core.project

enum class WebProjectConfidence {
    HIGH,
    MEDIUM,
    LOW,
}
