/*
 * Bundles seven integer counts into one immutable value, each zero when not passed.
 */
package com.welraria.rivestudio.core.model

/**
 * As a data class, instances compare by value, and copy returns a new instance with selected
 * counts changed.
 */
data class DeepInspectRevSignalEvidence(
    val animationNameAnchorCount: Int = 0,
    val uniqueAnimationNameCount: Int = 0,
    val rawLinearAnimationBlockCount: Int = 0,
    val uniqueRawLinearAnimationNameCount: Int = 0,
    val stateMachineNameAnchorCount: Int = 0,
    val uniqueStateMachineNameCount: Int = 0,
    val artProbeRecordCount: Int = 0,
)
