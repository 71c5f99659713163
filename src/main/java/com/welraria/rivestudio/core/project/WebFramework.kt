/*
 * Lists framework values for web profiles; NEXT and NUXT also exist in WebBundler.
 */
package com.welraria.rivestudio.core.project

enum class WebFramework {
    REACT,
    NEXT,
    VUE,
    NUXT,
    SVELTE,
    PLAIN,
    UNKNOWN,
}
