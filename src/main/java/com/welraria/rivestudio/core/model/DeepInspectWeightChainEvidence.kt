/*
 * Holds the weight-chain counters and samples as plain values and derives report figures from them
 * each time a getter is read; nothing is cached or shared. The renamed getters expose the same
 * counters under the metric names. The coverage getters pick the best count among several sources
 * and clamp it to 0..weightCount. The deform and boundary getters take the smaller of two
 * coverages. The missing getters subtract a coverage from a total with a floor of zero. The text
 * getters print covered/total, and closureClassificationText turns the vertex-chain residual into
 * a word.
 */
package com.welraria.rivestudio.core.model

/**
 * Rev weight-chain evidence derived by [weightChainEvidence]. The constructor holds what that
 * function computes; the members below it are the coverage, missing and text figures that the
 * relations and the deep-inspect compare report read, each derived from those values.
 */
data class DeepInspectWeightChainEvidence(
    val weightCount: Int,
    val vertexCount: Int,
    val skinnedVertexCount: Int,
    val itemCount: Int,
    val inferenceSourceCodes: List<String>,
    val meshlessSkinnedCandidateCount: Int,
    val meshlessSkinGroupCount: Int,
    val meshlessWeightsPerSkinGroup: Int,
    val meshlessSlotLessCandidateCount: Int,
    val meshlessItemizedCount: Int,
    val candidateWeightItemCount: Int,
    val candidateOwnerIdCount: Int,
    val candidateOwnerItemCount: Int,
    val candidateOwnerProbeCount: Int,
    val candidateOwnerResolvedCount: Int,
    val candidateOwnerLinkedCount: Int,
    val candidateEntryMeshBoundedCount: Int,
    val candidateEntryMeshLinkedCount: Int,
    val candidateMeshChainProbeCount: Int,
    val candidateMeshChainResolvedCount: Int,
    val candidateMeshChainLinkedCount: Int,
    val candidateAnyMeshChainProbeCount: Int,
    val candidateAnyMeshChainResolvedCount: Int,
    val candidateAnyMeshChainLinkedCount: Int,
    val candidateAnyMeshChainResidualCount: Int,
    val candidateVectorGeometryListCount: Int,
    val candidateVectorGeometryListSample: String,
    val vertexChainCandidateEntryCount: Int,
    val sharedMeshVertexChainCandidateEntryCount: Int,
    val ownerChainCandidateEntryCount: Int,
    val ownerChainBoneSlotCandidateEntryCount: Int,
    val candidateOwnerSamples: String,
    val candidateOwnerTagSamples: String,
    val candidateNestedOwnerListCount: Int,
    val candidateNestedOwnerItemCount: Int,
    val candidateNestedOwnerTagSamples: String,
    val candidateMeshChildListOwnerTagSamples: String,
    val candidateOwnerType109ListCount: Int,
    val candidateOwnerType109ListRefCount: Int,
    val candidateOwnerType109ListSamples: String,
    val unnamedMeshChildListCount: Int,
    val unnamedMeshChildListEntryIdCount: Int,
    val unnamedMeshChildListResolvedEntryIdCount: Int,
    val unnamedMeshChildListParentLinkedEntryIdCount: Int,
    val unnamedMeshChildListTagSamples: String,
    val unnamedMeshChildListSamples: String,
    val explicitWeightUnnamedOwnerCandidateEntryCount: Int,
    val explicitWeightShapeOwnerCandidateEntryCount: Int,
    val explicitWeightShapeOwnerTagSamples: String,
    val explicitWeightShapeOwnerSamples: String,
    val decodedWeightsPerVertexCandidate: Int,
    val decodedWeightValueFieldCount: Int,
    val decodedWeightIndexFieldCount: Int,
    val decodedShortWeightIndexFieldCount: Int,
    val decodedShortWeightIndexTwoFieldCount: Int,
    val parentGroupTopSkinCoverageCandidateEntryCount: Int,
    val rawWeightPairedFieldClusterCount: Int,
    val rawWeightComponentShellAllObjectCount: Int,
    val rawWeightComponentShellAllDefaultObjectCount: Int,
    val rawWeightComponentShellAllValueFieldCount: Int,
    val rawWeightComponentShellAllIndexFieldCount: Int,
    val rawWeightComponentShellAllBothFieldCount: Int,
    val rawWeightComponentShellAllInfluenceSlotCount: Int,
    val rawWeightComponentShellAllBoneCandidateItemCount: Int,
    val rawWeightComponentShellAllBoneCandidateSlotCount: Int,
    val rawWeightComponentShellAllBoneCandidateResolvedSlotCount: Int,
    val rawWeightComponentShellAllBoneCandidateUnresolvedSlotCount: Int,
    val rawWeightComponentShellAllBoneCandidateMaxSlotIndex: Int,
    val rawWeightComponentShellAllBoneCandidateSamples: String,
    val rawWeightComponentShellAllParentIdCount: Int,
    val rawWeightComponentShellAllResolvedParentCount: Int,
    val rawWeightComponentShellAllUniqueTypedParentCount: Int,
    val rawWeightComponentShellAllTypedParentOwnerListCount: Int,
    val rawWeightComponentShellAllTypedParentOwnerListCoveredParentCount: Int,
    val rawWeightComponentShellAllTypedParentOwnerListMissingParentCount: Int,
    val rawWeightComponentShellAllTypedParentOwnerListExtraRefCount: Int,
    val rawWeightComponentShellAllTypedParentTypes: String,
    val rawWeightComponentShellAllDefaultParentSamples: String,
    val rawWeightComponentShellObjectCount: Int,
    val rawWeightComponentShellParentIdCount: Int,
    val rawWeightComponentShellResolvedParentCount: Int,
    val rawWeightComponentShellComponentParentCount: Int,
    val rawWeightComponentShellAmbiguousParentIdCount: Int,
    val rawWeightComponentShellMaxParentHeaderHitCount: Int,
    val rawWeightComponentShellParentOwnerIdCount: Int,
    val rawWeightComponentShellDistinctParentOwnerIdCount: Int,
    val rawWeightComponentShellAmbiguousParentOwnerIdCount: Int,
    val rawWeightComponentShellMaxParentOwnerHeaderHitCount: Int,
    val rawWeightComponentShellUniqueTypedParentCount: Int,
    val rawWeightComponentShellTypedParentOwnerIdCount: Int,
    val rawWeightComponentShellDistinctTypedParentOwnerIdCount: Int,
    val rawWeightComponentShellTypedParentOwnerListCount: Int,
    val rawWeightComponentShellTypedParentOwnerListRefCount: Int,
    val rawWeightComponentShellTypedParentOwnerListCoveredParentCount: Int,
    val rawWeightComponentShellTypedParentOwnerListMissingParentCount: Int,
    val rawWeightComponentShellTypedParentOwnerListExtraRefCount: Int,
    val rawWeightComponentShellTypedParentOwnerListResolvedRefCount: Int,
    val rawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount: Int,
    val rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount: Int,
    val rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount: Int,
    val rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount: Int,
    val rawWeightComponentShellParentTypes: String,
    val rawWeightComponentShellParentOwnerTypes: String,
    val rawWeightComponentShellTypedParentTypes: String,
    val rawWeightComponentShellTypedParentOwnerListRefTypes: String,
    val rawWeightComponentShellTypedParentOwnerListCoveredParentTypes: String,
    val rawWeightComponentShellTypedParentOwnerListCoveredParentSamples: String,
    val rawWeightComponentShellTypedParentOwnerListCoveredParentRanges: String,
    val rawWeightComponentShellTypedParentOwnerListExtraRefTypes: String,
    val rawWeightComponentShellTypedParentOwnerListExtraRefSamples: String,
    val rawWeightComponentShellTypedParentOwnerListExtraRefRanges: String,
    val rawWeightComponentShellParentSamples: String,
    val rawWeightComponentLikeClusterCount: Int,
    val rawWeightComponentNonLegacyClusterCount: Int,
    val rawWeightComponentIndexOnlyClusterCount: Int,
    val rawWeightComponentBothFieldClusterCount: Int,
    val rawWeightComponentShellClusterCount: Int,
    val rawWeightPostRelationFieldClusterCount: Int,
    val rawWeightLegacyGeometryClusterCount: Int,
    val rawWeightLegacyGeometryXyPairClusterCount: Int,
    val rawWeightLegacyGeometryUvPairClusterCount: Int,
    val rawWeightLegacyGeometryXyuvPairClusterCount: Int,
    val rawWeightLegacyGeometryNamedComponentClusterCount: Int,
    val rawWeightLegacyGeometryStrictObjectCount: Int,
    val rawWeightLegacyGeometryStrictObjectTypes: String,
    val rawWeightLegacyGeometryStrictReferencedObjectCount: Int,
    val rawWeightLegacyGeometryStrictNoRefObjectCount: Int,
    val rawWeightLegacyGeometryStrictPathRefObjectCount: Int,
    val rawWeightLegacyGeometryStrictComponentRefObjectCount: Int,
    val rawWeightLegacyGeometryStrictMixedRefObjectCount: Int,
    val rawWeightLegacyGeometryStrictParentIdCount: Int,
    val rawWeightLegacyGeometryStrictResolvedParentCount: Int,
    val rawWeightLegacyGeometryStrictParentTypes: String,
    val rawWeightLegacyGeometryStrictParentSamples: String,
    val rawWeightLegacyGeometryStrictFieldRefCount: Int,
    val rawWeightLegacyGeometryStrictResolvedFieldRefCount: Int,
    val rawWeightLegacyGeometryStrictPathFieldRefCount: Int,
    val rawWeightLegacyGeometryStrictComponentFieldRefCount: Int,
    val rawWeightLegacyGeometryStrictFieldRefKeys: String,
    val rawWeightLegacyGeometryStrictFieldRefTypes: String,
    val rawWeightLegacyGeometryStrictFieldRefSamples: String,
    val rawWeightLegacyGeometryStrictObjectSignatures: String,
    val rawWeightLegacyGeometryStrictReferencedObjectSignatures: String,
    val rawWeightLegacyGeometryStrictNoRefObjectSignatures: String,
    val rawWeightLegacyGeometryStrictObjectSamples: String,
    val rawWeightLegacyGeometryStrictReferencedObjectSamples: String,
    val rawWeightLegacyGeometryStrictNoRefObjectSamples: String,
    val rawWeightClusterSamples: String,
    val tendonOrderGroupCount: Int,
    val tendonOrderGroupSamples: String,
    val tailAdjustedWeightCoverageCandidate: Int,
    val tailAdjustedWeightCoverageCandidateSource: String,
    val meshOwnerRefCount: Int,
    val skinOwnerRefCount: Int,
    val vertexOwnerRefCount: Int,
    val boneSlotOwnerRefCount: Int,
    val explicitWeightItemCount: Int,
    val defaultOnlyWeightItemCount: Int,
    val completeOwnerItemCount: Int,
    val completeDeformItemCount: Int,
    val weightValuePackItemCount: Int,
    val boneIndexPackItemCount: Int,
    val explicitModeItemCount: Int,
    val implicitModeItemCount: Int,
    val itemLimitHit: Boolean,
) {
    // Renamed views of the candidate counters, under the names of the compare report's metrics.
    val candidateMeshChildListOwnerIdCount: Int get() = candidateOwnerIdCount
    // Like the line above, this getter returns the owner-item counter unchanged; the entry names
    // that follow likewise read the owner and mesh-chain counters, so an entry figure and its
    // owner figure are always the same number.
    val candidateWeightOwnerItemCount: Int get() = candidateOwnerItemCount
    val candidateEntryProbeCount: Int get() = candidateOwnerProbeCount
    val candidateEntryResolvedCount: Int get() = candidateOwnerResolvedCount
    val candidateEntryLinkedCount: Int get() = candidateOwnerLinkedCount
    val candidateEntryMeshChainProbeCount: Int get() = candidateMeshChainProbeCount
    val candidateEntryMeshChainResolvedCount: Int get() = candidateMeshChainResolvedCount
    val candidateEntryMeshChainLinkedCount: Int get() = candidateMeshChainLinkedCount
    val candidateEntryAnyMeshChainProbeCount: Int get() = candidateAnyMeshChainProbeCount
    val candidateEntryAnyMeshChainResolvedCount: Int get() = candidateAnyMeshChainResolvedCount
    val candidateEntryAnyMeshChainLinkedCount: Int get() = candidateAnyMeshChainLinkedCount
    // The vector-geometry residual name reads the any-mesh-chain residual counter.
    val candidateVectorGeometryResidualCount: Int get() = candidateAnyMeshChainResidualCount
    val explicitWeightUnnamedOwnerChainCount: Int get() = explicitWeightUnnamedOwnerCandidateEntryCount
    val explicitWeightShapeOwnerChainCount: Int get() = explicitWeightShapeOwnerCandidateEntryCount
    // The safe and shared names return the candidate-entry counts unclamped. Clamping to
    // weightCount happens only when vertexChainCoverageCount combines them.
    val safeCandidateVertexChainCount: Int get() = vertexChainCandidateEntryCount
    val sharedMeshVertexChainCount: Int get() = sharedMeshVertexChainCandidateEntryCount
    val safeCandidateOwnerChainCount: Int get() = ownerChainCandidateEntryCount
    val parentGroupTopSkinCoverageCount: Int get() = parentGroupTopSkinCoverageCandidateEntryCount
    val tailAdjustedWeightCoverageCount: Int get() = tailAdjustedWeightCoverageCandidate
    // itemizedWeightCount is the total that the itemized owner and deform residuals below are
    // measured against, instead of weightCount.
    val itemizedWeightCount: Int get() = itemCount
    val itemizedOwnerChainCount: Int get() = completeOwnerItemCount
    val itemizedDeformChainCount: Int get() = completeDeformItemCount
    val itemizedPackedWeightCount: Int get() = weightValuePackItemCount
    val itemizedPackedBoneIndexCount: Int get() = boneIndexPackItemCount
    // Meshless itemized slots are compared with meshlessSkinnedCandidateCount in
    // missingMeshlessItemizedSlotChainCount.
    val meshlessItemizedSlotChainCount: Int get() = meshlessItemizedCount
    /** Bone slots taken from the runtime defaults when the owner chain covers every weight. */
    val safeDefaultBoneSlotChainCount: Int get() = ownerChainBoneSlotCandidateEntryCount

    /** A decoded per-vertex field count covers at most every weight. */
    val decodedFieldWeightCoverageCount: Int get() = decodedWeightsPerVertexCandidate.coerceIn(0, maxOf(weightCount, 0))

    /** A component shell whose objects match the weights one to one closes the vertex chain. */
    val componentShellAllVertexChainCount: Int
        get() = if (weightCount > 0 && rawWeightComponentShellAllObjectCount == weightCount) weightCount else 0

    /** Itemized chains, raised by the chains that the candidate lists infer. */
    val effectiveItemizedOwnerChainCount: Int get() = maxOf(itemizedOwnerChainCount, ownerChainCandidateEntryCount)
    // Raised by the same bone-slot candidate count that safeDefaultBoneSlotChainCount exposes.
    // With completeDeformItemCount 2 and ownerChainBoneSlotCandidateEntryCount 7 it gives 7.
    val effectiveItemizedDeformChainCount: Int get() = maxOf(itemizedDeformChainCount, ownerChainBoneSlotCandidateEntryCount)

    /** The best vertex-chain coverage any source gives, never above the weight count. */
    val vertexChainCoverageCount: Int
        get() = listOf(
            vertexOwnerRefCount,
            safeCandidateVertexChainCount,
            sharedMeshVertexChainCount,
            componentShellAllVertexChainCount,
            tailAdjustedWeightCoverageCount,
        ).max().coerceIn(0, maxOf(weightCount, 0))

    /** Weights that carry both a vertex chain and a bone slot. */
    val deformChainCount: Int
        get() = minOf(vertexChainCoverageCount, maxOf(boneSlotOwnerRefCount, effectiveItemizedDeformChainCount))

    /** Weights whose raw fields are bounded: explicit plus default-only items. */
    val rawFieldBoundaryCoverageCount: Int
        get() = (explicitWeightItemCount + defaultOnlyWeightItemCount).coerceIn(0, maxOf(weightCount, 0))

    /** Weights closed on both sides: a bounded raw field and a vertex chain. */
    val boundaryClosedWeightCount: Int get() = minOf(rawFieldBoundaryCoverageCount, vertexChainCoverageCount)

    // Take weightCount 10 with source counts 3, 6, 0, 0 and 12: the largest, 12, is clamped to 10,
    // so nothing is missing. With 3, 6, 0, 0 and 0 the coverage is 6 and 4 are missing.
    val missingVertexChainCount: Int get() = missing(weightCount, vertexChainCoverageCount)
    // Explicit 5 plus default-only 3 against 10 weights leaves 2 missing. A sum above the weight
    // count is clamped first, so the result never goes below zero.
    val missingRawFieldBoundaryCount: Int get() = missing(weightCount, rawFieldBoundaryCoverageCount)
    // boundaryClosedWeightCount is the smaller of the raw-field and vertex-chain coverages, so
    // this residual is at least as large as each of the two residuals above.
    val missingBoundaryClosedWeightCount: Int get() = missing(weightCount, boundaryClosedWeightCount)
    val missingItemizedWeightCount: Int get() = missing(weightCount, itemizedWeightCount)
    // Measured against itemCount. For example, itemCount 6, completeOwnerItemCount 2 and
    // ownerChainCandidateEntryCount 5 give an effective 5, so 1 is missing.
    val missingItemizedOwnerChainCount: Int get() = missing(itemizedWeightCount, effectiveItemizedOwnerChainCount)
    // The deform residual uses the same itemized total, with completeDeformItemCount raised by the
    // bone-slot candidate count.
    val missingItemizedDeformChainCount: Int get() = missing(itemizedWeightCount, effectiveItemizedDeformChainCount)
    // If more meshless items were itemized than meshless candidates found, missing() floors the
    // result at zero.
    val missingMeshlessItemizedSlotChainCount: Int get() = missing(meshlessSkinnedCandidateCount, meshlessItemizedCount)

    // Prints the clamped coverage over the raw weightCount, for example "7/10".
    val vertexChainText: String get() = "$vertexChainCoverageCount/$weightCount"
    val sharedMeshVertexText: String get() = "$sharedMeshVertexChainCount/$weightCount"
    // With coverage 7 of 10 this reads "3/10", so covered plus residual always adds up to the
    // total when weightCount is positive.
    val vertexResidualText: String get() = "$missingVertexChainCount/$weightCount"

    /** closed when every weight has a vertex chain, partial when some do, open when none do. */
    val closureClassificationText: String
        get() = when {
            // Requires at least one weight. With weightCount 0 the residual is 0, but the word is
            // not "closed".
            weightCount > 0 && missingVertexChainCount == 0 -> "closed"
            // When weightCount is zero or negative, the coverage is clamped into 0..0, so this
            // branch also fails and the result is "open".
            vertexChainCoverageCount > 0 -> "partial"
            else -> "open"
        }

    // Subtracts and floors at zero. Total 10 with covered 7 gives 3; total 5 with covered 8 gives
    // 0, not -3.
    private fun missing(total: Int, covered: Int): Int = (total - covered).coerceAtLeast(0)
}
