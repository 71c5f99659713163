package com.welraria.rivestudio.core.model

/** A node in the artboard tree. Hierarchy comes from structure, not from
 *  parsing any name. */
data class NestedArtboard(
    val name: String,
    val artboardName: String,
    val children: List<NestedArtboard> = emptyList(),
)
