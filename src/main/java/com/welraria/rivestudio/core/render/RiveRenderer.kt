/*
 * Renderer contract: draw one frame of a file handle at a given size and config, and call dispose
 * when finished.
 */
package com.welraria.rivestudio.core.render

interface RiveRenderer {
    fun renderFrame(
        fileHandle: Long,
        width: Int,
        height: Int,
        config: RendererConfig,
    )

    fun dispose()
}
