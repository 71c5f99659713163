/*
 * Levels that a GenerationTarget can carry, listed from Required down to Unsupported.
 */
package com.welraria.rivestudio.core.codegen

enum class RecommendationLevel {
    Required,
    Recommended,
    Optional,
    Unsupported,
}
