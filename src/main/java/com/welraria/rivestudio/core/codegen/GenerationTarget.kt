/*
 * One possible output file, with its recommendation level, display text and whether it starts
 * selected.
 */
package com.welraria.rivestudio.core.codegen

data class GenerationTarget(
    val id: String,
    val level: RecommendationLevel,
    val fileName: String,
    val title: String,
    val detail: String,
    val defaultSelected: Boolean,
)
