/*
 * Links fromNodeId to toNodeId under its conditions; duration and exitTime may be null, and
 * disabled defaults to false.
 */
package com.welraria.rivestudio.core.graph

data class TransitionEdge(
    val id: String,
    val fromNodeId: String,
    val toNodeId: String,
    val conditions: List<TransitionCondition>,
    val duration: Float? = null,
    val exitTime: Float? = null,
    val disabled: Boolean = false,
)
