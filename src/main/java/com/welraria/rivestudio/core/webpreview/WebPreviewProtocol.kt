/*
 * Holds the web preview protocol version string and the names of the event types it uses.
 */
package com.welraria.rivestudio.core.webpreview

object WebPreviewProtocol {
    const val VERSION = "rive-studio.web-preview-protocol.v0"

    val eventTypes: List<String> = listOf(
        "load",
        "select",
        "selectStateMachine",
        "setInput",
        "fireTrigger",
        "setViewModel",
        "snapshot",
        "error",
    )
}
