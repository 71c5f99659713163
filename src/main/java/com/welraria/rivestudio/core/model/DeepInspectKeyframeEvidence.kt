/*
 * Turns keyframe evidence counts from a deep inspection into display strings. Private coverage
 * properties clamp resolved counts to the keyed totals and add only positive promotion deltas.
 * timelineOwnershipText sorts the result into one of five states, which visualizationBoundaryText
 * and nextActionText map to guidance text. Other properties format counts as "covered/total"
 * ratios, signed deltas or a comma-joined source breakdown. Each value is recomputed on every read
 * from the immutable constructor fields, so call order does not matter.
 */
package com.welraria.rivestudio.core.model

/**
 * Every count defaults to zero, so an instance built with no arguments is classified as having no
 * keyframes.
 */
data class DeepInspectKeyframeEvidence(
    val animationCount: Int = 0,
    val keyedObjectCount: Int = 0,
    val keyedPropertyCount: Int = 0,
    val keyFrameCount: Int = 0,
    val revTimelineAnimationBlockCount: Int = 0,
    val revTimelineKeyedObjectBlockCount: Int = 0,
    val revTimelineKeyedPropertyBlockCount: Int = 0,
    val revTimelinePromotedKeyedObjectDelta: Int = 0,
    val revTimelinePromotedKeyedPropertyDelta: Int = 0,
    val revTimelinePromotedKeyFrameDelta: Int = 0,
    val revTimelineOwnedPropertyCount: Int = 0,
    val revTimelineOwnedKeyFrameCount: Int = 0,
    val revTimelineExplicitOwnedPropertyCount: Int = 0,
    val revTimelineExplicitOwnedKeyFrameCount: Int = 0,
    val revTimelineUniqueKeyedObjectRefCount: Int = 0,
    val revTimelineUniqueKeyedPropertyRefCount: Int = 0,
    val revTimelineResolvedPropertyCount: Int = 0,
    val revTimelineResolvedKeyFrameCount: Int = 0,
    val revTimelineUnresolvedPropertyCount: Int = 0,
    val revTimelineUnresolvedKeyFrameCount: Int = 0,
    val revAcceptedLengthCodedKeyFrameCount: Int = 0,
    val revAcceptedExplicitValueKeyFrameCount: Int = 0,
    val revPairedShortExplicitValueKeyFrameCount: Int = 0,
    val revClosedShortExplicitValueKeyFrameCount: Int = 0,
    val revClosedNonstandardExplicitValueKeyFrameCount: Int = 0,
    val revDefaultValueKeyFrameCount: Int = 0,
    val revClosedShortDefaultValueKeyFrameCount: Int = 0,
    val revStandardDefaultBoolKeyFrameCount: Int = 0,
    val revClosedNonstandardDefaultValueKeyFrameCount: Int = 0,
    val revClosedNonstandardDefaultBoolKeyFrameCount: Int = 0,
    val revClosedNonstandardDefaultIdKeyFrameCount: Int = 0,
    val revClosedNonstandardSingleFieldDefaultBoolKeyFrameCount: Int = 0,
    val revDiscardedUnownedKeyFrameCount: Int = 0
) {
    // Branches are checked in order and the first match wins. Full coverage with residuals is
    // tested before plain closed, so a fully covered timeline that still has leftovers reports the
    // residual state. Example: 4 keyed properties with 6 resolved and 10 of 10 keyframes resolved
    // gives normalized 4/4 and 10/10 and a residual of 0 + (6 - 4) = 2, so the state is "closed
    // with residual candidates".
    val timelineOwnershipText: String
        get() = when {
            // All three counts must be zero or less; a negative count is treated like an empty
            // one.
            keyFrameCount <= 0 && keyedPropertyCount <= 0 && keyedObjectCount <= 0 -> NO_KEYFRAMES
            normalizedPropertyCoverageCount == keyedPropertyCount &&
                normalizedKeyFrameCoverageCount == keyFrameCount &&
                residualCandidateCount > 0 -> CLOSED_WITH_RESIDUAL_CANDIDATES
            normalizedPropertyCoverageCount == keyedPropertyCount &&
                normalizedKeyFrameCoverageCount == keyFrameCount -> CLOSED
            // Both normalized coverages must be zero or less. For example, properties 0/3 with
            // keyframes 2/5 falls through to partial.
            normalizedPropertyCoverageCount <= 0 && normalizedKeyFrameCoverageCount <= 0 -> UNRESOLVED
            else -> PARTIAL
        }

    // The else branch is reached only for the unresolved state.
    val visualizationBoundaryText: String
        get() = when (timelineOwnershipText) {
            CLOSED -> "safe to inspect keyframe ownership"
            PARTIAL -> "partial timeline ownership only; keep diagnostics visible"
            CLOSED_WITH_RESIDUAL_CANDIDATES -> "closed timeline with residual candidate diagnostics"
            NO_KEYFRAMES -> "keyframe overlay unavailable"
            else -> "evidence only; do not drive keyframe overlay"
        }

    // As with the boundary text, the else branch is the unresolved state.
    val nextActionText: String
        get() = when (timelineOwnershipText) {
            CLOSED -> "closed"
            PARTIAL -> "show partial timeline evidence only"
            CLOSED_WITH_RESIDUAL_CANDIDATES -> "review residual candidates before promotion"
            NO_KEYFRAMES -> "no keyframe action"
            else -> "continue ownership-chain investigation"
        }

    // Uses the normalized counts, which are capped at their totals, so each numerator never
    // exceeds its denominator.
    val resolvedText: String
        get() = "properties $normalizedPropertyCoverageCount/$keyedPropertyCount, keyframes $normalizedKeyFrameCoverageCount/$keyFrameCount"

    // Raw explicit-owner counts are not clamped, so a numerator here can exceed its total.
    val explicitOwnerText: String
        get() = "properties $revTimelineExplicitOwnedPropertyCount/$keyedPropertyCount, keyframes $revTimelineExplicitOwnedKeyFrameCount/$keyFrameCount"

    val orderedFallbackText: String
        get() = "properties $revTimelineOwnedPropertyCount/$keyedPropertyCount, keyframes $revTimelineOwnedKeyFrameCount/$keyFrameCount"

    // Positive deltas get a leading plus, while zero and negative deltas print unchanged.
    val normalizationDeltaText: String
        get() = "objects ${signed(revTimelinePromotedKeyedObjectDelta)}, properties ${signed(revTimelinePromotedKeyedPropertyDelta)}, keyframes ${signed(revTimelinePromotedKeyFrameDelta)}"

    val uniqueReferenceText: String
        get() = "objects $revTimelineUniqueKeyedObjectRefCount, properties $revTimelineUniqueKeyedPropertyRefCount"

    // These are the same residual counts that steer timelineOwnershipText toward the residual
    // state.
    val residualCandidateText: String
        get() = "properties $residualPropertyCandidateCount, keyframes $residualKeyFrameCandidateCount"

    // Labels appear in a fixed order, one entry per source counter, even when a count is zero.
    val keyFrameSourceText: String
        get() = listOf(
            "accepted=$revAcceptedLengthCodedKeyFrameCount",
            "explicit=$revAcceptedExplicitValueKeyFrameCount",
            "pairedShort=$revPairedShortExplicitValueKeyFrameCount",
            "closedShort=$revClosedShortExplicitValueKeyFrameCount",
            "closedNonstandard=$revClosedNonstandardExplicitValueKeyFrameCount",
            "default=$revDefaultValueKeyFrameCount",
            "closedDefault=$revClosedShortDefaultValueKeyFrameCount",
            "boolDefault=$revStandardDefaultBoolKeyFrameCount",
            "nonstandardDefault=$revClosedNonstandardDefaultValueKeyFrameCount",
            "nonstandardBool=$revClosedNonstandardDefaultBoolKeyFrameCount",
            "nonstandardId=$revClosedNonstandardDefaultIdKeyFrameCount",
            "singleFieldBool=$revClosedNonstandardSingleFieldDefaultBoolKeyFrameCount"
        ).joinToString(", ")

    val discardedUnownedText: String
        get() = revDiscardedUnownedKeyFrameCount.toString()

    private val resolvedPropertyCoverageCount: Int
        get() = revTimelineResolvedPropertyCount.coerceAtMost(keyedPropertyCount)

    // Takes the larger of the resolved and accepted length-coded keyframe counts before capping.
    // Example: resolved 3, accepted 7 and 5 keyframes gives min(7, 5) = 5.
    private val resolvedKeyFrameCoverageCount: Int
        get() = maxOf(revTimelineResolvedKeyFrameCount, revAcceptedLengthCodedKeyFrameCount)
            .coerceAtMost(keyFrameCount)

    // A negative promotion delta is ignored rather than subtracted. Example: resolved 2, delta +3
    // and 4 keyed properties gives min(5, 4) = 4.
    private val normalizedPropertyCoverageCount: Int
        get() = (resolvedPropertyCoverageCount + revTimelinePromotedKeyedPropertyDelta.coerceAtLeast(0))
            .coerceAtMost(keyedPropertyCount)

    private val normalizedKeyFrameCoverageCount: Int
        get() = (resolvedKeyFrameCoverageCount + revTimelinePromotedKeyFrameDelta.coerceAtLeast(0))
            .coerceAtMost(keyFrameCount)

    // Resolved counts beyond the keyed total are added to the unresolved count as leftovers.
    // Example: unresolved 1, resolved 6 and keyed 4 gives 1 + 2 = 3.
    private val residualPropertyCandidateCount: Int
        get() = revTimelineUnresolvedPropertyCount +
            (revTimelineResolvedPropertyCount - keyedPropertyCount).coerceAtLeast(0)

    // This mirrors the property residual: unresolved keyframes plus any resolved keyframes beyond
    // keyFrameCount.
    private val residualKeyFrameCandidateCount: Int
        get() = revTimelineUnresolvedKeyFrameCount +
            (revTimelineResolvedKeyFrameCount - keyFrameCount).coerceAtLeast(0)

    private val residualCandidateCount: Int
        get() = residualPropertyCandidateCount + residualKeyFrameCandidateCount

    // Only strictly positive values gain a plus sign, and negatives keep their own minus.
    private fun signed(value: Int): String = if (value > 0) "+$value" else value.toString()

    // Each constant is both the displayed state text and the when subject in the mapping
    // properties, so renaming a value changes both the output and the matching.
    private companion object {
        const val CLOSED = "closed"
        const val PARTIAL = "partial"
        const val CLOSED_WITH_RESIDUAL_CANDIDATES = "closed with residual candidates"
        const val NO_KEYFRAMES = "no keyframes"
        const val UNRESOLVED = "unresolved"
    }
}
