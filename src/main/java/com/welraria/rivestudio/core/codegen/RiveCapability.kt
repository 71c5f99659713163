/*
 * Describes one feature found in a Rive file, with a recommendation level and display text.
 */
package com.welraria.rivestudio.core.codegen

data class RiveCapability(
    val kind: RiveCapabilityKind,
    val level: RecommendationLevel,
    val title: String,
    val detail: String
)
