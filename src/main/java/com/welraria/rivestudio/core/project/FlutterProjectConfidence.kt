/*
 * The detector sets LOW for unknown or non-Flutter projects, and HIGH or MEDIUM otherwise.
 */
package com.welraria.rivestudio.core.project

enum class FlutterProjectConfidence(val id: String) {
    HIGH("high"),
    MEDIUM("medium"),
    LOW("low")
}
