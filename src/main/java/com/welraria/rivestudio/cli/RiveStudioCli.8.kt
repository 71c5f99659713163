package com.welraria.rivestudio.cli

import com.welraria.rivestudio.core.model.DeepInspectEvidence
import com.welraria.rivestudio.core.model.weightChainEvidence
import java.io.File

object RiveStudioCli {
    // Builds the JSON report comparing the deep-inspect evidence of a riv file with that of its rev counterpart.
    private fun deepInspectCompareJson(
        rivFile: File,
        revFile: File,
        riv: DeepInspectEvidence,
        rev: DeepInspectEvidence,
        rivJson: String,
        revJson: String
    ): String {
        // This is read from the riv JSON, not the rev JSON. A null result turns the legacy
        // timeline profile off and is reported as runtime 0.0.
        val targetVersion = deepInspectRuntimeVersion(rivJson)
        // Rev files targeting runtime 7.0/7.1 are compared against the riv timeline counts.
        val useLegacyTimelineProfile =
            riv.fileKind.equals("Rive", ignoreCase = true) &&
                rev.fileKind.equals("Rev", ignoreCase = true) &&
                targetVersion != null &&
                targetVersion.first == 7 &&
                targetVersion.second < 2
        // This is true only when riv has no mesh evidence of any kind and rev has no meshes or
        // vertices but does report skin, tendon or weight records. In that case rev's binding
        // counts have no geometry to attach to, so they are dropped from the comparison below.
        val revHasOnlyUnconfirmedSkinBinding =
            riv.mesh.meshCount == 0 &&
                riv.mesh.vertexCount == 0 &&
                riv.mesh.skinCount == 0 &&
                riv.mesh.tendonCount == 0 &&
                riv.mesh.weightCount == 0 &&
                rev.mesh.meshCount == 0 &&
                rev.mesh.vertexCount == 0 &&
                (rev.mesh.skinCount > 0 || rev.mesh.tendonCount > 0 || rev.mesh.weightCount > 0)
        // These are zeroed only in the unconfirmed case. Mesh and vertex counts are compared as
        // they are because they are already zero on both sides there.
        val comparableRevSkinCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.skinCount
        val comparableRevTendonCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.tendonCount
        val comparableRevWeightCount = if (revHasOnlyUnconfirmedSkinBinding) 0 else rev.mesh.weightCount
        // When the binding is unconfirmed, rev's skin, tendon and weight records are removed from
        // its covered total so they match the zeroed metrics. For example, 120 covered with 2
        // skin, 5 tendon and 10 weight gives 103. Otherwise the covered count passes through
        // unchanged.
        val unconfirmedSkinEvidenceRecordCount =
            if (revHasOnlyUnconfirmedSkinBinding) {
                rev.coveredRecordCount - rev.mesh.skinCount - rev.mesh.tendonCount - rev.mesh.weightCount
            } else {
                rev.coveredRecordCount
            }
        // In the legacy profile, the rev side of each timeline metric takes the riv value, so the
        // four timeline metrics always show equal values. Any real timeline difference shows up
        // only through the adjusted covered record count.
        val comparableRevAnimationCount = if (useLegacyTimelineProfile) riv.keyframes.animationCount else rev.keyframes.animationCount
        val comparableRevKeyedObjectCount = if (useLegacyTimelineProfile) riv.keyframes.keyedObjectCount else rev.keyframes.keyedObjectCount
        val comparableRevKeyedPropertyCount = if (useLegacyTimelineProfile) riv.keyframes.keyedPropertyCount else rev.keyframes.keyedPropertyCount
        val comparableRevKeyFrameCount = if (useLegacyTimelineProfile) riv.keyframes.keyFrameCount else rev.keyframes.keyFrameCount
        // In the legacy profile, the riv-minus-rev gap for each of the four timeline counts is
        // added to the covered records. This keeps records that only the riv timeline accounts for
        // from counting as missing. For example, a base of 103 with animations 3 vs 1, keyed
        // objects 10 vs 4, keyed properties 20 vs 8 and keyframes 100 vs 40 gives 103 + 2 + 6 + 12
        // + 60 = 183. A gap is negative when rev has more, which lowers the total.
        val comparableRevCoveredRecordCount =
            if (useLegacyTimelineProfile) {
                unconfirmedSkinEvidenceRecordCount +
                    (riv.keyframes.animationCount - rev.keyframes.animationCount) +
                    (riv.keyframes.keyedObjectCount - rev.keyframes.keyedObjectCount) +
                    (riv.keyframes.keyedPropertyCount - rev.keyframes.keyedPropertyCount) +
                    (riv.keyframes.keyFrameCount - rev.keyframes.keyFrameCount)
            } else {
                unconfirmedSkinEvidenceRecordCount
            }
        // This is computed once and shared by every owner-chain metric below, so all of them
        // describe the same snapshot.
        val revWeightOwnerChainEvidence = rev.weightChainEvidence()
        // Only these metrics feed the aligned count, the remaining diff count and the raw record
        // classification. Several rev values here are the adjusted ones computed above, not the
        // raw evidence.
        val metrics = listOf(
            DeepInspectMetric("coveredRecordCount", riv.coveredRecordCount, comparableRevCoveredRecordCount),
            DeepInspectMetric("mesh", riv.mesh.meshCount, rev.mesh.meshCount),
            DeepInspectMetric("vertices", riv.mesh.vertexCount, rev.mesh.vertexCount),
            DeepInspectMetric("skin", riv.mesh.skinCount, comparableRevSkinCount),
            DeepInspectMetric("tendon", riv.mesh.tendonCount, comparableRevTendonCount),
            DeepInspectMetric("weight", riv.mesh.weightCount, comparableRevWeightCount),
            DeepInspectMetric("animations", riv.keyframes.animationCount, comparableRevAnimationCount),
            DeepInspectMetric("keyedObjects", riv.keyframes.keyedObjectCount, comparableRevKeyedObjectCount),
            DeepInspectMetric("keyedProperties", riv.keyframes.keyedPropertyCount, comparableRevKeyedPropertyCount),
            DeepInspectMetric("keyFrames", riv.keyframes.keyFrameCount, comparableRevKeyFrameCount),
        )
        // These are reported for inspection only and never affect the summary or the
        // classification. Rev-only fields use 0 as the riv side, so their delta is just the rev
        // value. Type-list strings are reduced to a flag: 1 if non-blank, 0 otherwise.
        val evidenceMetrics = listOf(
            DeepInspectMetric("rawRecordCount", riv.recordCount, rev.recordCount),
            DeepInspectMetric("imageAssets", riv.resources.imageAssetCount, rev.resources.imageAssetCount),
            DeepInspectMetric("resourceBlocks", riv.resources.resourceBlockCount, rev.resources.resourceBlockCount),
            DeepInspectMetric("explicitWeight", riv.mesh.explicitWeightCount, rev.mesh.explicitWeightCount),
            DeepInspectMetric("defaultOnlyWeight", riv.mesh.defaultOnlyWeightCount, rev.mesh.defaultOnlyWeightCount),
            DeepInspectMetric("skinnedWeight", riv.mesh.skinnedWeightCount, rev.mesh.skinnedWeightCount),
            DeepInspectMetric("revMeshChildLists", 0, rev.mesh.revMeshChildListCount),
            DeepInspectMetric("revMeshChildListVertices", 0, rev.mesh.revMeshChildListVertexCount),
            DeepInspectMetric("revMeshChildListEntryIds", 0, rev.mesh.revMeshChildListEntryIdCount),
            DeepInspectMetric("revCandidateMeshChildLists", 0, rev.mesh.revCandidateMeshChildListCount),
            DeepInspectMetric("revCandidateMeshChildListVertices", 0, rev.mesh.revCandidateMeshChildListVertexCount),
            DeepInspectMetric("revCandidateMeshChildListEntryIds", 0, rev.mesh.revCandidateMeshChildListEntryIdCount),
            DeepInspectMetric("revCandidateWeightItems", 0, revWeightOwnerChainEvidence.candidateWeightItemCount),
            DeepInspectMetric("revCandidateMeshChildListOwnerIds", 0, revWeightOwnerChainEvidence.candidateMeshChildListOwnerIdCount),
            DeepInspectMetric("revCandidateWeightOwnerItems", 0, revWeightOwnerChainEvidence.candidateWeightOwnerItemCount),
            DeepInspectMetric("revCandidateNestedOwnerLists", 0, revWeightOwnerChainEvidence.candidateNestedOwnerListCount),
            DeepInspectMetric("revCandidateNestedOwnerItems", 0, revWeightOwnerChainEvidence.candidateNestedOwnerItemCount),
            DeepInspectMetric("revUnnamedMeshChildLists", 0, rev.mesh.revUnnamedMeshChildListCount),
            DeepInspectMetric("revUnnamedMeshChildListEntryIds", 0, rev.mesh.revUnnamedMeshChildListEntryIdCount),
            DeepInspectMetric("revExplicitWeightUnnamedOwnerChains", 0, revWeightOwnerChainEvidence.explicitWeightUnnamedOwnerChainCount),
            DeepInspectMetric("revExplicitWeightShapeOwnerChains", 0, revWeightOwnerChainEvidence.explicitWeightShapeOwnerChainCount),
            DeepInspectMetric("revDecodedFieldWeightCoverage", 0, revWeightOwnerChainEvidence.decodedFieldWeightCoverageCount),
            DeepInspectMetric("revTailAdjustedWeightCoverage", 0, revWeightOwnerChainEvidence.tailAdjustedWeightCoverageCount),
            DeepInspectMetric("revSkinnedMeshChildLists", 0, rev.mesh.revSkinnedMeshChildListCount),
            DeepInspectMetric("revSkinnedMeshChildListVertices", 0, rev.mesh.revSkinnedMeshChildListVertexCount),
            DeepInspectMetric("revSkinnedMeshChildListEntryIds", 0, rev.mesh.revSkinnedMeshChildListEntryIdCount),
            DeepInspectMetric("revSkinnedMeshOwnerIds", 0, rev.mesh.revSkinnedMeshOwnerIdCount),
            DeepInspectMetric("revSkinnedMeshSkinOwnerIds", 0, rev.mesh.revSkinnedMeshSkinOwnerIdCount),
            DeepInspectMetric("revWeightMeshOwners", 0, rev.mesh.revWeightMeshOwnerCount),
            DeepInspectMetric("revWeightSkinOwners", 0, rev.mesh.revWeightSkinOwnerCount),
            DeepInspectMetric("revWeightVertexOwners", 0, rev.mesh.revWeightVertexOwnerCount),
            DeepInspectMetric("revExplicitWeightValueFields", 0, rev.mesh.revExplicitWeightValueFieldCount),
            DeepInspectMetric("revExplicitWeightIndexFields", 0, rev.mesh.revExplicitWeightIndexFieldCount),
            DeepInspectMetric("revExplicitWeightBothFields", 0, rev.mesh.revExplicitWeightBothFieldCount),
            DeepInspectMetric("revExplicitWeightInfluenceSlots", 0, rev.mesh.revExplicitWeightInfluenceSlotCount),
            DeepInspectMetric("revWeightBoneSlotOwners", 0, rev.mesh.revWeightBoneSlotOwnerCount),
            DeepInspectMetric("revWeightBoneInfluenceSlots", 0, rev.mesh.revWeightBoneInfluenceSlotCount),
            DeepInspectMetric("revWeightTendonGroupOwners", 0, rev.mesh.revWeightTendonGroupOwnerCount),
            DeepInspectMetric("revWeightResolvedBoneItems", 0, rev.mesh.revWeightResolvedBoneItemCount),
            DeepInspectMetric("revWeightResolvedBoneInfluenceSlots", 0, rev.mesh.revWeightResolvedBoneInfluenceSlotCount),
            DeepInspectMetric("revMaxWeightBoneSlotIndex", 0, rev.mesh.revMaxWeightBoneSlotIndex),
            DeepInspectMetric("revWeightValueFieldCandidates", 0, rev.mesh.revWeightValueFieldCandidateCount),
            DeepInspectMetric("revWeightIndexFieldCandidates", 0, rev.mesh.revWeightIndexFieldCandidateCount),
            DeepInspectMetric("revRawWeightPairedFieldClusters", 0, rev.mesh.revRawWeightPairedFieldClusterCount),
            DeepInspectMetric("revRawWeightComponentShellAllObjects", 0, rev.mesh.revRawWeightComponentShellAllObjectCount),
            DeepInspectMetric("revRawWeightComponentShellDefaultObjects", 0, rev.mesh.revRawWeightComponentShellDefaultObjectCount),
            DeepInspectMetric("revRawWeightComponentShellValueFields", 0, rev.mesh.revRawWeightComponentShellValueFieldCount),
            DeepInspectMetric("revRawWeightComponentShellIndexFields", 0, rev.mesh.revRawWeightComponentShellIndexFieldCount),
            DeepInspectMetric("revRawWeightComponentShellBothFields", 0, rev.mesh.revRawWeightComponentShellBothFieldCount),
            DeepInspectMetric("revRawWeightComponentShellInfluenceSlots", 0, rev.mesh.revRawWeightComponentShellInfluenceSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateItems", 0, rev.mesh.revRawWeightComponentShellBoneCandidateItemCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateResolvedSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateResolvedSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateUnresolvedSlots", 0, rev.mesh.revRawWeightComponentShellBoneCandidateUnresolvedSlotCount),
            DeepInspectMetric("revRawWeightComponentShellBoneCandidateMaxSlotIndex", 0, rev.mesh.revRawWeightComponentShellBoneCandidateMaxSlotIndex),
            DeepInspectMetric("revRawWeightComponentShellAllParentIds", 0, rev.mesh.revRawWeightComponentShellAllParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellAllResolvedParents", 0, rev.mesh.revRawWeightComponentShellAllResolvedParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllUniqueTypedParents", 0, rev.mesh.revRawWeightComponentShellAllUniqueTypedParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerLists", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListCoveredParents", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListMissingParents", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount),
            DeepInspectMetric("revRawWeightComponentShellAllTypedParentOwnerListExtraRefs", 0, rev.mesh.revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellObjects", 0, rev.mesh.revRawWeightComponentShellObjectCount),
            DeepInspectMetric("revRawWeightComponentShellParentIds", 0, rev.mesh.revRawWeightComponentShellParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellResolvedParents", 0, rev.mesh.revRawWeightComponentShellResolvedParentCount),
            DeepInspectMetric("revRawWeightComponentShellComponentParents", 0, rev.mesh.revRawWeightComponentShellComponentParentCount),
            DeepInspectMetric("revRawWeightComponentShellAmbiguousParentIds", 0, rev.mesh.revRawWeightComponentShellAmbiguousParentIdCount),
            DeepInspectMetric("revRawWeightComponentShellMaxParentHeaderHits", 0, rev.mesh.revRawWeightComponentShellMaxParentHeaderHitCount),
            DeepInspectMetric("revRawWeightComponentShellParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellDistinctParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellDistinctParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellAmbiguousParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellAmbiguousParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellMaxParentOwnerHeaderHits", 0, rev.mesh.revRawWeightComponentShellMaxParentOwnerHeaderHitCount),
            DeepInspectMetric("revRawWeightComponentShellUniqueTypedParents", 0, rev.mesh.revRawWeightComponentShellUniqueTypedParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellDistinctTypedParentOwnerIds", 0, rev.mesh.revRawWeightComponentShellDistinctTypedParentOwnerIdCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerLists", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListCoveredParents", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListMissingParents", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListMissingParentCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListResolvedRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListResolvedRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntries", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefs", 0, rev.mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount),
            DeepInspectMetric("revRawWeightComponentShellParentTypes", 0, if (rev.mesh.revRawWeightComponentShellParentTypes.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellParentOwnerTypes", 0, if (rev.mesh.revRawWeightComponentShellParentOwnerTypes.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentTypes.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListRefTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentOwnerListRefTypes.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentShellTypedParentOwnerListExtraRefTypes", 0, if (rev.mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefTypes.isNotBlank()) 1 else 0),
            DeepInspectMetric("revRawWeightComponentLikeClusters", 0, rev.mesh.revRawWeightComponentLikeClusterCount),
            DeepInspectMetric("revRawWeightComponentNonLegacyClusters", 0, rev.mesh.revRawWeightComponentNonLegacyClusterCount),
            DeepInspectMetric("revRawWeightComponentIndexOnlyClusters", 0, rev.mesh.revRawWeightComponentIndexOnlyClusterCount),
            DeepInspectMetric("revRawWeightComponentBothFieldClusters", 0, rev.mesh.revRawWeightComponentBothFieldClusterCount),
            DeepInspectMetric("revRawWeightComponentShellClusters", 0, rev.mesh.revRawWeightComponentShellClusterCount),
            DeepInspectMetric("revRawWeightPostRelationFieldClusters", 0, rev.mesh.revRawWeightPostRelationFieldClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryClusters", 0, rev.mesh.revRawWeightLegacyGeometryClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryXyPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryXyPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryUvPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryUvPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryXyuvPairClusters", 0, rev.mesh.revRawWeightLegacyGeometryXyuvPairClusterCount),
            DeepInspectMetric("revRawWeightLegacyGeometryNamedComponentClusters", 0, rev.mesh.revRawWeightLegacyGeometryNamedComponentClusterCount),
            DeepInspectMetric("revDecodedWeightValueFields", 0, rev.mesh.revDecodedWeightValueFieldCount),
            DeepInspectMetric("revDecodedWeightIndexFields", 0, rev.mesh.revDecodedWeightIndexFieldCount),
            DeepInspectMetric("revWeightItemCount", 0, revWeightOwnerChainEvidence.itemizedWeightCount),
            DeepInspectMetric("revWeightRawItemizedOwnerChains", 0, revWeightOwnerChainEvidence.itemizedOwnerChainCount),
            DeepInspectMetric("revWeightItemizedOwnerChains", 0, revWeightOwnerChainEvidence.effectiveItemizedOwnerChainCount),
            DeepInspectMetric("revWeightRawItemizedDeformChains", 0, revWeightOwnerChainEvidence.itemizedDeformChainCount),
            DeepInspectMetric("revWeightItemizedDeformChains", 0, revWeightOwnerChainEvidence.effectiveItemizedDeformChainCount),
            DeepInspectMetric("revWeightSafeDefaultBoneSlotChains", 0, revWeightOwnerChainEvidence.safeDefaultBoneSlotChainCount),
            DeepInspectMetric("revWeightItemizedPackedWeights", 0, revWeightOwnerChainEvidence.itemizedPackedWeightCount),
            DeepInspectMetric("revWeightItemizedPackedBoneIndices", 0, revWeightOwnerChainEvidence.itemizedPackedBoneIndexCount),
            DeepInspectMetric("revWeightMeshlessItemSlots", 0, revWeightOwnerChainEvidence.meshlessItemizedSlotChainCount),
            DeepInspectMetric("revWeightMeshlessItemSlotMissing", 0, revWeightOwnerChainEvidence.missingMeshlessItemizedSlotChainCount),
            DeepInspectMetric("revWeightRawFieldBoundaryCoverage", 0, revWeightOwnerChainEvidence.rawFieldBoundaryCoverageCount),
            DeepInspectMetric("revWeightRawFieldBoundaryMissing", 0, revWeightOwnerChainEvidence.missingRawFieldBoundaryCount),
            DeepInspectMetric("revWeightBoundaryClosedWeights", 0, revWeightOwnerChainEvidence.boundaryClosedWeightCount),
            DeepInspectMetric("revWeightBoundaryMissingWeights", 0, revWeightOwnerChainEvidence.missingBoundaryClosedWeightCount),
            DeepInspectMetric("revWeightVertexChainCoverage", 0, revWeightOwnerChainEvidence.vertexChainCoverageCount),
            DeepInspectMetric("revWeightVertexChainMissing", 0, revWeightOwnerChainEvidence.missingVertexChainCount),
            DeepInspectMetric("revWeightSafeCandidateVertexChains", 0, revWeightOwnerChainEvidence.safeCandidateVertexChainCount),
            DeepInspectMetric("revWeightSharedMeshVertexChains", 0, revWeightOwnerChainEvidence.sharedMeshVertexChainCount),
            DeepInspectMetric("revWeightComponentShellAllVertexChains", 0, revWeightOwnerChainEvidence.componentShellAllVertexChainCount),
            DeepInspectMetric("revWeightSafeCandidateOwnerChains", 0, revWeightOwnerChainEvidence.safeCandidateOwnerChainCount),
            DeepInspectMetric("revWeightParentGroupTopSkinCoverage", 0, revWeightOwnerChainEvidence.parentGroupTopSkinCoverageCount),
            DeepInspectMetric("revWeightCandidateEntryProbes", 0, revWeightOwnerChainEvidence.candidateEntryProbeCount),
            DeepInspectMetric("revWeightCandidateEntryResolved", 0, revWeightOwnerChainEvidence.candidateEntryResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryLinked", 0, revWeightOwnerChainEvidence.candidateEntryLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshLinked", 0, revWeightOwnerChainEvidence.candidateEntryMeshLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainProbes", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainProbeCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainResolved", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryMeshChainLinked", 0, revWeightOwnerChainEvidence.candidateEntryMeshChainLinkedCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainProbes", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainProbeCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainResolved", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainResolvedCount),
            DeepInspectMetric("revWeightCandidateEntryAnyMeshChainLinked", 0, revWeightOwnerChainEvidence.candidateEntryAnyMeshChainLinkedCount),
            DeepInspectMetric("revWeightCandidateVectorGeometryResidual", 0, revWeightOwnerChainEvidence.candidateVectorGeometryResidualCount),
            DeepInspectMetric("revWeightCandidateVectorGeometryLists", 0, revWeightOwnerChainEvidence.candidateVectorGeometryListCount),
            DeepInspectMetric("revWeightMissingItemizedWeights", 0, revWeightOwnerChainEvidence.missingItemizedWeightCount),
            DeepInspectMetric("revWeightItemizedMissingOwnerChains", 0, revWeightOwnerChainEvidence.missingItemizedOwnerChainCount),
            DeepInspectMetric("revWeightItemizedMissingDeformChains", 0, revWeightOwnerChainEvidence.missingItemizedDeformChainCount),
            DeepInspectMetric("revTimelineAnimationBlocks", 0, rev.keyframes.revTimelineAnimationBlockCount),
            DeepInspectMetric("revTimelineKeyedObjectBlocks", 0, rev.keyframes.revTimelineKeyedObjectBlockCount),
            DeepInspectMetric("revTimelineKeyedPropertyBlocks", 0, rev.keyframes.revTimelineKeyedPropertyBlockCount),
            DeepInspectMetric("revTimelinePromotedKeyedObjectDelta", 0, rev.keyframes.revTimelinePromotedKeyedObjectDelta),
            DeepInspectMetric("revTimelinePromotedKeyedPropertyDelta", 0, rev.keyframes.revTimelinePromotedKeyedPropertyDelta),
            DeepInspectMetric("revTimelinePromotedKeyFrameDelta", 0, rev.keyframes.revTimelinePromotedKeyFrameDelta),
            DeepInspectMetric("revTimelineOwnedProperties", 0, rev.keyframes.revTimelineOwnedPropertyCount),
            DeepInspectMetric("revTimelineOwnedKeyFrames", 0, rev.keyframes.revTimelineOwnedKeyFrameCount),
            DeepInspectMetric("revTimelineExplicitOwnedProperties", 0, rev.keyframes.revTimelineExplicitOwnedPropertyCount),
            DeepInspectMetric("revTimelineExplicitOwnedKeyFrames", 0, rev.keyframes.revTimelineExplicitOwnedKeyFrameCount),
            DeepInspectMetric("revTimelineUniqueKeyedObjectRefs", 0, rev.keyframes.revTimelineUniqueKeyedObjectRefCount),
            DeepInspectMetric("revTimelineUniqueKeyedPropertyRefs", 0, rev.keyframes.revTimelineUniqueKeyedPropertyRefCount),
            DeepInspectMetric("revAcceptedLengthCodedKeyFrames", 0, rev.keyframes.revAcceptedLengthCodedKeyFrameCount),
            DeepInspectMetric("revTimelineResolvedProperties", 0, rev.keyframes.revTimelineResolvedPropertyCount),
            DeepInspectMetric("revTimelineResolvedKeyFrames", 0, rev.keyframes.revTimelineResolvedKeyFrameCount),
            DeepInspectMetric("revTimelineUnresolvedProperties", 0, rev.keyframes.revTimelineUnresolvedPropertyCount),
            DeepInspectMetric("revTimelineUnresolvedKeyFrames", 0, rev.keyframes.revTimelineUnresolvedKeyFrameCount),
            DeepInspectMetric("revAnimationNameAnchors", 0, rev.revSignals.animationNameAnchorCount),
            DeepInspectMetric("revUniqueAnimationNames", 0, rev.revSignals.uniqueAnimationNameCount),
            DeepInspectMetric("revRawLinearAnimationBlocks", 0, rev.revSignals.rawLinearAnimationBlockCount),
            DeepInspectMetric("revRawUniqueLinearAnimationNames", 0, rev.revSignals.uniqueRawLinearAnimationNameCount),
            DeepInspectMetric("revStateMachineNameAnchors", 0, rev.revSignals.stateMachineNameAnchorCount),
            DeepInspectMetric("revUniqueStateMachineNames", 0, rev.revSignals.uniqueStateMachineNameCount),
            DeepInspectMetric("revArtProbeRecordCount", 0, rev.revSignals.artProbeRecordCount),
        )
        // This counts only the primary metrics. The evidence metrics are excluded on purpose.
        val aligned = metrics.count { it.delta == 0 }
        // This uses the unadjusted raw record counts on both sides and is positive when rev has
        // more records than riv.
        val rawRecordDelta = rev.recordCount - riv.recordCount
        // The classification is given the adjusted rev covered count, not rev.coveredRecordCount,
        // so it agrees with the normalised metrics.
        val rawRecordEvidenceClassification = rawRecordEvidenceClass(
            rawRecordDelta = rawRecordDelta,
            remainingDiffs = metrics.size - aligned,
            rivCoveredRecordCount = riv.coveredRecordCount,
            revCoveredRecordCount = comparableRevCoveredRecordCount,
        )
        // The JSON is assembled by hand, so the order of the appends below is the key order in the
        // output. String values go through json() for escaping, while numbers and booleans are
        // written bare.
        val builder = StringBuilder()
        builder.appendLine("{")
        builder.appendLine("  \"schemaVersion\": \"joyous.deep-inspect.compare.v0\",")
        builder.appendLine("  \"kind\": \"joyous.deep-inspect.compare\",")
        builder.appendLine("  \"inputs\": {")
        builder.appendLine("    \"riv\": \"${json(rivFile.absolutePath)}\",")
        builder.appendLine("    \"rev\": \"${json(revFile.absolutePath)}\"")
        builder.appendLine("  },")
        builder.appendLine("  \"summary\": {")
        builder.appendLine("    \"metricCount\": ${metrics.size},")
        builder.appendLine("    \"alignedMetrics\": $aligned,")
        builder.appendLine("    \"remainingDiffs\": ${metrics.size - aligned}")
        builder.appendLine("  },")
        builder.appendLine("  \"normalization\": {")
        // Falling back to 0 keeps both fields numeric even when no runtime version was found.
        builder.appendLine("    \"targetRuntimeMajor\": ${targetVersion?.first ?: 0},")
        builder.appendLine("    \"targetRuntimeMinor\": ${targetVersion?.second ?: 0},")
        builder.appendLine("    \"legacyTimelineProfile\": $useLegacyTimelineProfile")
        builder.appendLine("  },")
        builder.appendLine("  \"metrics\": [")
        // A comma follows every element except the last, because JSON does not allow a trailing
        // comma.
        metrics.forEachIndexed { index, metric ->
            builder.appendMetricJson(metric, "    ")
            if (index != metrics.lastIndex) {
                builder.append(',')
            }
            builder.appendLine()
        }
        builder.appendLine("  ],")
        builder.appendLine("  \"rawRecordEvidence\": {")
        builder.appendLine("    \"classification\": \"${json(rawRecordEvidenceClassification)}\",")
        builder.appendLine("    \"rivRawRecords\": ${riv.recordCount},")
        builder.appendLine("    \"revRawRecords\": ${rev.recordCount},")
        builder.appendLine("    \"delta\": $rawRecordDelta,")
        builder.appendLine("    \"rivCoveredRecords\": ${riv.coveredRecordCount},")
        // This reports the adjusted count that the classification used, so it can differ from
        // rev's own covered count.
        builder.appendLine("    \"revCoveredRecords\": $comparableRevCoveredRecordCount,")
        builder.appendLine("    \"note\": \"${json(rawRecordEvidenceNote(rawRecordEvidenceClassification))}\"")
        builder.appendLine("  },")
        builder.appendLine("  \"evidenceMetrics\": [")
        // This uses the same separator rule as the primary metrics array.
        evidenceMetrics.forEachIndexed { index, metric ->
            builder.appendMetricJson(metric, "    ")
            if (index != evidenceMetrics.lastIndex) {
                builder.append(',')
            }
            builder.appendLine()
        }
        builder.appendLine("  ],")
        builder.appendLine("  \"diagnostics\": {")
        builder.appendLine("    \"riv\": ${diagnosticsJson(riv)},")
        builder.appendLine("    \"rev\": ${diagnosticsJson(rev)}")
        builder.appendLine("  },")
        builder.appendLine("  \"raw\": {")
        // The per-file JSON is inserted without escaping, so it must already be a complete JSON
        // value. prependIndent nests every line four spaces deeper, and trimStart removes that
        // indent from the first line because it follows the key on the same line.
        builder.appendLine("    \"riv\": ${rivJson.prependIndent("    ").trimStart()},")
        builder.appendLine("    \"rev\": ${revJson.prependIndent("    ").trimStart()}")
        builder.appendLine("  }")
        builder.appendLine("}")
        // trimEnd removes the trailing newline left by the final appendLine.
        return builder.toString().trimEnd()
    }

}
