/*
 * Lists source language values a web profile records: TypeScript, JavaScript or UNKNOWN.
 */
package com.welraria.rivestudio.core.project

enum class WebLanguage {
    TYPESCRIPT,
    JAVASCRIPT,
    UNKNOWN,
}
