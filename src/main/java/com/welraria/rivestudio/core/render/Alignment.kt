/*
 * Nine anchor positions forming a three-by-three grid of vertical and horizontal placement.
 */
package com.welraria.rivestudio.core.render

enum class Alignment {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
