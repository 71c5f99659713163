/*
 * Fit modes carried in RendererConfig to choose how content is sized.
 */
package com.welraria.rivestudio.core.render

enum class Fit {
    CONTAIN,
    COVER,
    FILL,
    FIT_WIDTH,
    FIT_HEIGHT,
    NONE,
    SCALE_DOWN
}
