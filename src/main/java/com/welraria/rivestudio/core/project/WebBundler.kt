/*
 * Lists the bundler values a web project profile records, including UNKNOWN.
 */
package com.welraria.rivestudio.core.project

enum class WebBundler {
    VITE,
    WEBPACK,
    NEXT,
    NUXT,
    UNKNOWN,
}
