/*
 * Lists the three asset strategies a web project profile can carry.
 */
package com.welraria.rivestudio.core.project

enum class WebAssetStrategy {
    PUBLIC_URL,
    RELATIVE_URL,
    INLINE_WARNING,
}
