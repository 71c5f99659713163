/*
 * Parses compact tag histogram strings and turns a DeepInspectEvidence record into derived weight
 * and skin summaries. weightChainEvidence is the main path: it narrows the mesh evidence through
 * skinWeightBoundaryEvidence, then combines mesh counters, per-item weight evidence, candidate
 * weight lists and diagnostic codes into one DeepInspectWeightChainEvidence. Several coverage
 * candidates are all-or-nothing: they return the full weight count, or a sum that fits within it,
 * and 0 otherwise. The tail-adjusted candidate and its formula text are built by separate
 * functions from the same source-code list with the same arithmetic, so the two must change
 * together. The remaining helpers read tokens out of semicolon- and comma-separated sample
 * strings.
 */
package com.welraria.rivestudio.core.model

/**
 * Matches a hex tag, a colon, an ignored number, a slash and a count, as in "0xA1:3/5"; group 1 is
 * the tag and group 2 is the count.
 */
private val tagEntryPattern = Regex("""(0x[0-9a-fA-F]+):\d+/(\d+)""")
/**
 * Same shape as tagEntryPattern with a "/flag" part after the tag, as in "0x1F/flag-2:4/9"; only
 * the bare tag is captured, so all flags of one tag fall under a single key.
 */
private val tagFlagEntryPattern = Regex("""(0x[0-9a-fA-F]+)/flag-?\d+:\d+/(\d+)""")
/**
 * Captures the tag together with its flag suffix, so "0x1F/flag-2:4/9" yields the key
 * "0x1F/flag-2" and the count 9.
 */
private val tagFlagEntryItemPattern = Regex("""(0x[0-9a-fA-F]+/flag-?\d+):\d+/(\d+)""")

/**
 * Sums the counts per lowercased tag; for example "0xA1:3/5, 0xa1:2/7" gives {"0xa1": 12}.
 */
internal fun parseTagEntryHistogram(text: String): Map<String, Int> = parseTagHistogram(text, tagEntryPattern)

/**
 * Sums across flags: "0x1f/flag1:1/4, 0x1F/flag2:1/6" gives {"0x1f": 10}.
 */
internal fun parseTagFlagEntryHistogram(text: String): Map<String, Int> =
  parseTagHistogram(text, tagFlagEntryPattern)

/**
 * Unlike the histogram parsers, this keeps every match as its own pair in text order with no
 * merging, so a repeated tag and flag appears more than once.
 */
internal fun parseTagFlagEntryItems(text: String): List<Pair<String, Int>> {
  if (text.isBlank()) return emptyList()
  return tagFlagEntryItemPattern.findAll(text).mapNotNull { match ->
    val entries = match.groupValues[2].toIntOrNull() ?: return@mapNotNull null
    // The key is lowercased, so "0x1F/Flag-2" and "0x1f/flag-2" give the same string.
    match.groupValues[1].lowercase() to entries
  }.toList()
}

/**
 * Shared by both histogram parsers; blank input returns an empty map without running the regex.
 */
private fun parseTagHistogram(text: String, pattern: Regex): Map<String, Int> {
  if (text.isBlank()) return emptyMap()
  return buildMap<String, Int> {
    // Counts are gathered in a LinkedHashMap so keys keep the order of their first match, and
    // buildMap preserves that insertion order in the result.
    val values = LinkedHashMap<String, MutableList<Int>>()
    pattern.findAll(text).forEach { match ->
      values.getOrPut(match.groupValues[1].lowercase()) { mutableListOf() }
        .add(match.groupValues[2].toIntOrNull() ?: 0)
    }
    // Each key's counts are summed only after all matches are read; with "0xb:1/2, 0xB:9/3" the
    // result is {"0xb": 5}.
    values.forEach { (key, counts) ->
      this[key] = counts.sum()
    }
  }
}

/**
 * Deep-inspect evidence for one .riv or .rev file, as DeepInspectEvidenceParser builds it from the
 * native evidence JSON.
 */
data class DeepInspectEvidence(
  val schemaVersion: String,
  val fileKind: String,
  val recordCount: Int,
  val coveredRecordCount: Int,
  val revSignals: DeepInspectRevSignalEvidence,
  val resources: DeepInspectResourceEvidence,
  val mesh: DeepInspectMeshEvidence,
  val keyframes: DeepInspectKeyframeEvidence,
  val candidateWeightLists: List<DeepInspectCandidateWeightListEvidence>,
  val weightItems: List<DeepInspectWeightItemEvidence>,
  val relations: List<DeepInspectRelationEvidence>,
  val diagnostics: List<DeepInspectDiagnostic>,
)

/**
 * Copies a fixed subset of mesh counters into a narrower record, dropping the "rev" prefix from
 * most names (revWeightMeshOwnerCount becomes meshOwnerCount, for example); it computes nothing
 * new.
 */
fun DeepInspectEvidence.skinWeightBoundaryEvidence(): DeepInspectSkinWeightBoundaryEvidence {
  return DeepInspectSkinWeightBoundaryEvidence(
    skinCount = mesh.skinCount,
    weightCount = mesh.weightCount,
    skinnedWeightCount = mesh.skinnedWeightCount,
    explicitWeightCount = mesh.explicitWeightCount,
    defaultOnlyWeightCount = mesh.defaultOnlyWeightCount,
    meshOwnerCount = mesh.revWeightMeshOwnerCount,
    skinOwnerCount = mesh.revWeightSkinOwnerCount,
    vertexOwnerCount = mesh.revWeightVertexOwnerCount,
    boneSlotOwnerCount = mesh.revWeightBoneSlotOwnerCount,
    boneInfluenceSlotCount = mesh.revWeightBoneInfluenceSlotCount,
    maxBoneSlotIndex = mesh.revMaxWeightBoneSlotIndex,
    meshChildListCount = mesh.revMeshChildListCount,
    meshChildListVertexCount = mesh.revMeshChildListVertexCount,
    skinnedMeshChildListCount = mesh.revSkinnedMeshChildListCount,
    skinnedMeshOwnerIdCount = mesh.revSkinnedMeshOwnerIdCount,
    skinTranslationPairClusterCount = mesh.revSkinTranslationPairClusterCount,
    decodedWeightValueFieldCount = mesh.revDecodedWeightValueFieldCount,
    decodedWeightIndexFieldCount = mesh.revDecodedWeightIndexFieldCount,
    decodedShortWeightIndexFieldCount = mesh.revDecodedShortWeightIndexFieldCount,
    decodedShortWeightIndexTwoFieldCount = mesh.revDecodedShortWeightIndexTwoFieldCount,
    runtimeLikeSkinRecordCount = mesh.revRuntimeLikeSkinRecordCount,
    runtimeLikeTendonRecordCount = mesh.revRuntimeLikeTendonRecordCount,
  )
}

fun DeepInspectEvidence.weightChainEvidence(): DeepInspectWeightChainEvidence {
  // The boundary record supplies the skin, weight and owner counts used below, so every derived
  // value reads the same numbers.
  val boundary = skinWeightBoundaryEvidence()
  val weightCount = boundary.weightCount
  // A positive native item counter is preferred; when it is 0 or negative, the number of parsed
  // weightItems stands in for it.
  val itemCount = if (mesh.revWeightItemCount > 0) mesh.revWeightItemCount else weightItems.size
  // Holds when there are skins and weights but neither meshes nor vertices; for example meshCount
  // 0, vertexCount 0, skinCount 3 and weightCount 12 qualify.
  val meshlessShellCandidate = mesh.meshCount == 0 &&
    mesh.vertexCount == 0 &&
    boundary.skinCount > 0 &&
    weightCount > 0
  // Adds the need for an even split of weights over skins: 12 weights over 3 skins passes, while
  // 13 over 3 fails and leaves the per-skin count, group count and slot count at 0.
  val meshlessSlotCandidate = meshlessShellCandidate &&
    weightCount % boundary.skinCount == 0
  // With 12 weights over 3 skins this gives 4 weights per skin, 3 slot groups and a slot count of
  // 12.
  val meshlessWeightsPerSkin = if (meshlessSlotCandidate) {
    weightCount / boundary.skinCount
  } else {
    0
  }
  // Whenever the slot candidate holds, meshlessWeightsPerSkin is at least 1 and the slot count equals
  // weightCount.
  val meshlessSlotGroups = if (meshlessWeightsPerSkin > 0) boundary.skinCount else 0
  val meshlessSlotCount = meshlessSlotGroups * meshlessWeightsPerSkin
  // Counted only in the meshless case; an item counts when its bone slot index or packed bone
  // indices is non-negative, since negative values mark these fields as absent.
  val meshlessItemizedSlotCount = if (meshlessShellCandidate) {
    weightItems.count { it.boneSlotIndex >= 0 || it.packedBoneIndices >= 0 }
  } else {
    0
  }
  // An item has a complete owner chain only when its mesh, skin and vertex owner ids are all
  // non-negative.
  val itemizedOwnerCount = weightItems.count {
    it.meshOwnerId >= 0 && it.skinOwnerId >= 0 && it.vertexOwnerId >= 0
  }
  // This adds a non-negative bone slot index to the owner test above, so this count can never
  // exceed itemizedOwnerCount.
  val completeItemizedCount = weightItems.count {
    it.meshOwnerId >= 0 && it.skinOwnerId >= 0 && it.vertexOwnerId >= 0 && it.boneSlotIndex >= 0
  }
  // The source codes decide which tail-adjusted formulas apply below and are also returned as
  // inferenceSourceCodes.
  val sources = weightInferenceSourceCodes()
  // The raw parent-group candidate uses all qualifying lists; the owner-chain candidate below
  // applies the stricter list filters first.
  val distributionCandidateEntryCount =
    parentGroupTopSkinCoverageCandidate(boundary.skinCount, weightCount)
  val ownerChainCandidateEntryCount =
    safeCandidateOwnerChainCoverageCandidate(boundary.skinCount, weightCount)
  // Returns either the summed entries of the fully linked lists, if that sum fits the weight
  // count, or 0.
  val vertexChainCandidateEntryCount =
    safeCandidateVertexChainCoverageCandidate(weightCount)
  // All-or-nothing inference: the whole weight count is reported only when the owner chain covers
  // every weight and no bone slot owners or explicit weight value or index fields exist; otherwise
  // 0.
  val ownerChainBoneSlotInferredEntryCount =
    if (
      ownerChainCandidateEntryCount == weightCount &&
      weightCount > 0 &&
      boundary.boneSlotOwnerCount == 0 &&
      mesh.revExplicitWeightValueFieldCount == 0 &&
      mesh.revExplicitWeightIndexFieldCount == 0
    ) {
      weightCount
    } else {
      0
    }
  // Each per-list counter is summed across every candidate weight list, whether or not that list
  // passed the safety filters.
  val candidateOwnerProbeCount = candidateWeightLists.sumOf { it.entryOwnerProbeCount }
  val candidateOwnerResolvedCount = candidateWeightLists.sumOf { it.entryOwnerResolvedCount }
  val candidateOwnerLinkedCount = candidateWeightLists.sumOf { it.entryOwnerLinkedCount }
  val candidateEntryMeshBoundedCount = candidateWeightLists.sumOf { it.entryMeshBoundedCount }
  val candidateEntryMeshLinkedCount = candidateWeightLists.sumOf { it.entryMeshLinkedCount }
  val candidateMeshChainProbeCount = candidateWeightLists.sumOf { it.entryMeshChainProbeCount }
  val candidateMeshChainResolvedCount = candidateWeightLists.sumOf { it.entryMeshChainResolvedCount }
  val candidateMeshChainLinkedCount = candidateWeightLists.sumOf { it.entryMeshChainLinkedCount }
  val candidateAnyMeshChainProbeCount = candidateWeightLists.sumOf { it.entryAnyMeshChainProbeCount }
  val candidateAnyMeshChainResolvedCount =
    candidateWeightLists.sumOf { it.entryAnyMeshChainResolvedCount }
  val candidateAnyMeshChainLinkedCount = candidateWeightLists.sumOf { it.entryAnyMeshChainLinkedCount }
  // Counts only entries of path or stroke-like lists that are not linked to any mesh.
  val candidateAnyMeshChainResidualCount = candidateVectorGeometryResidualCount()
  val candidateVectorGeometryListCount = candidateVectorGeometryListCount()
  val candidateVectorGeometryListSample = candidateVectorGeometrySampleText()
  // Blank sample strings become "-" so the output always holds a visible placeholder.
  val unnamedMeshChildListSample = mesh.revUnnamedMeshChildListSample.ifBlank { "-" }
  val explicitUnnamedOwnerChainCount = mesh.revExplicitWeightUnnamedOwnerChainCount
  val explicitShapeOwnerChainCount = mesh.revExplicitWeightShapeOwnerChainCount
  val explicitShapeOwnerSample = shapeOwnerSampleText()
  // Prefers the largest decoded field count between 1 and weightCount; with field counts 40, 0,
  // 12, 80 and weightCount 50 it picks 40, and with weightCount 10 none fit, so the fallback picks
  // 80.
  val decodedWeightsPerVertexCandidate = listOf(
    mesh.revDecodedWeightValueFieldCount,
    mesh.revDecodedWeightIndexFieldCount,
    mesh.revDecodedShortWeightIndexFieldCount,
    mesh.revDecodedShortWeightIndexTwoFieldCount,
  )
    .filter { it in 1..weightCount }
    .maxOrNull()
    ?: maxOf(
      mesh.revDecodedWeightValueFieldCount,
      mesh.revDecodedWeightIndexFieldCount,
      mesh.revDecodedShortWeightIndexFieldCount,
      mesh.revDecodedShortWeightIndexTwoFieldCount,
    )
  // Candidate and formula text rely on the same sources list, so a formula string is shown only
  // for codes that can also feed the candidate.
  val tailAdjustedWeightCoverageCandidate =
    tailAdjustedWeightCoverageCandidate(weightCount, sources)
  val tailAdjustedWeightCoverageFormula =
    tailAdjustedWeightFormulaText(sources)
  val tendonOrderSample = mesh.revTendonOrderGroups.ifBlank { "-" }
  // Negative packed values mark a missing pack; the explicit and implicit counts below split
  // weightItems into two parts whose total is weightItems.size.
  val weightValuePackedCount = weightItems.count { it.packedWeightValues >= 0L }
  val boneIndexPackedCount = weightItems.count { it.packedBoneIndices >= 0L }
  val explicitWeightCount = weightItems.count { it.explicitWeight }
  val implicitWeightCount = weightItems.count { !it.explicitWeight }
  // Most fields are copied straight from mesh or boundary; only the values computed above and the
  // shared-mesh check inside the call are derived here.
  return DeepInspectWeightChainEvidence(
    weightCount = weightCount,
    vertexCount = mesh.vertexCount,
    skinnedVertexCount = boundary.skinnedWeightCount,
    itemCount = itemCount,
    inferenceSourceCodes = sources,
    meshlessSkinnedCandidateCount = if (meshlessShellCandidate) weightCount else 0,
    meshlessSkinGroupCount = meshlessSlotGroups,
    meshlessWeightsPerSkinGroup = meshlessWeightsPerSkin,
    meshlessSlotLessCandidateCount = meshlessSlotCount,
    meshlessItemizedCount = meshlessItemizedSlotCount,
    candidateWeightItemCount = mesh.revCandidateWeightItemCount,
    candidateOwnerIdCount = mesh.revCandidateMeshChildListOwnerIdCount,
    candidateOwnerItemCount = mesh.revCandidateWeightOwnerItemCount,
    candidateOwnerProbeCount = candidateOwnerProbeCount,
    candidateOwnerResolvedCount = candidateOwnerResolvedCount,
    candidateOwnerLinkedCount = candidateOwnerLinkedCount,
    candidateEntryMeshBoundedCount = candidateEntryMeshBoundedCount,
    candidateEntryMeshLinkedCount = candidateEntryMeshLinkedCount,
    candidateMeshChainProbeCount = candidateMeshChainProbeCount,
    candidateMeshChainResolvedCount = candidateMeshChainResolvedCount,
    candidateMeshChainLinkedCount = candidateMeshChainLinkedCount,
    candidateAnyMeshChainProbeCount = candidateAnyMeshChainProbeCount,
    candidateAnyMeshChainResolvedCount = candidateAnyMeshChainResolvedCount,
    candidateAnyMeshChainLinkedCount = candidateAnyMeshChainLinkedCount,
    candidateAnyMeshChainResidualCount = candidateAnyMeshChainResidualCount,
    candidateVectorGeometryListCount = candidateVectorGeometryListCount,
    candidateVectorGeometryListSample = candidateVectorGeometryListSample,
    vertexChainCandidateEntryCount = vertexChainCandidateEntryCount,
    sharedMeshVertexChainCandidateEntryCount =
      if (
        weightCount > 0 &&
        candidateWeightLists.sumOf { it.entryAnyMeshChainProbeCount } == weightCount &&
        candidateWeightLists.sumOf { it.entryAnyMeshChainResolvedCount } == weightCount &&
        candidateWeightLists.sumOf { it.entryAnyMeshChainLinkedCount } == weightCount &&
        candidateWeightLists.none { it.entryAnyMeshChainLimitHit }
      ) {
        // Reported only for full coverage: the any-mesh probe, resolved and linked sums across
        // lists must each equal weightCount, and no list may have hit its any-mesh limit; any
        // shortfall gives 0.
        weightCount
      } else {
        0
      },
    ownerChainCandidateEntryCount = ownerChainCandidateEntryCount,
    ownerChainBoneSlotCandidateEntryCount = ownerChainBoneSlotInferredEntryCount,
    candidateOwnerSamples = mesh.revCandidateOwnerFlagHistogram,
    candidateOwnerTagSamples = mesh.revCandidateOwnerTagHistogram,
    candidateNestedOwnerListCount = mesh.revCandidateNestedOwnerListCount,
    candidateNestedOwnerItemCount = mesh.revCandidateNestedOwnerItemCount,
    candidateNestedOwnerTagSamples = mesh.revCandidateNestedOwnerTagHistogram,
    candidateMeshChildListOwnerTagSamples = mesh.revCandidateMeshChildListTagHistogram,
    candidateOwnerType109ListCount = mesh.revCandidateOwnerType109ListCount,
    candidateOwnerType109ListRefCount = mesh.revCandidateOwnerType109ListRefCount,
    candidateOwnerType109ListSamples = mesh.revCandidateOwnerType109ListSample,
    unnamedMeshChildListCount = mesh.revUnnamedMeshChildListCount,
    unnamedMeshChildListEntryIdCount = mesh.revUnnamedMeshChildListEntryIdCount,
    unnamedMeshChildListResolvedEntryIdCount = mesh.revUnnamedMeshChildListResolvedEntryIdCount,
    unnamedMeshChildListParentLinkedEntryIdCount = mesh.revUnnamedMeshChildListParentLinkedEntryIdCount,
    unnamedMeshChildListTagSamples = mesh.revUnnamedMeshChildListTagHistogram,
    unnamedMeshChildListSamples = unnamedMeshChildListSample,
    explicitWeightUnnamedOwnerCandidateEntryCount = explicitUnnamedOwnerChainCount,
    explicitWeightShapeOwnerCandidateEntryCount = explicitShapeOwnerChainCount,
    explicitWeightShapeOwnerTagSamples = mesh.revExplicitWeightShapeOwnerTagHistogram,
    explicitWeightShapeOwnerSamples = explicitShapeOwnerSample,
    decodedWeightsPerVertexCandidate = decodedWeightsPerVertexCandidate,
    decodedWeightValueFieldCount = mesh.revDecodedWeightValueFieldCount,
    decodedWeightIndexFieldCount = mesh.revDecodedWeightIndexFieldCount,
    decodedShortWeightIndexFieldCount = mesh.revDecodedShortWeightIndexFieldCount,
    decodedShortWeightIndexTwoFieldCount = mesh.revDecodedShortWeightIndexTwoFieldCount,
    parentGroupTopSkinCoverageCandidateEntryCount =
      distributionCandidateEntryCount,
    rawWeightPairedFieldClusterCount = mesh.revRawWeightPairedFieldClusterCount,
    rawWeightComponentShellAllObjectCount = mesh.revRawWeightComponentShellAllObjectCount,
    rawWeightComponentShellAllDefaultObjectCount =
      mesh.revRawWeightComponentShellDefaultObjectCount,
    rawWeightComponentShellAllValueFieldCount = mesh.revRawWeightComponentShellValueFieldCount,
    rawWeightComponentShellAllIndexFieldCount = mesh.revRawWeightComponentShellIndexFieldCount,
    rawWeightComponentShellAllBothFieldCount = mesh.revRawWeightComponentShellBothFieldCount,
    rawWeightComponentShellAllInfluenceSlotCount =
      mesh.revRawWeightComponentShellInfluenceSlotCount,
    rawWeightComponentShellAllBoneCandidateItemCount =
      mesh.revRawWeightComponentShellBoneCandidateItemCount,
    rawWeightComponentShellAllBoneCandidateSlotCount =
      mesh.revRawWeightComponentShellBoneCandidateSlotCount,
    rawWeightComponentShellAllBoneCandidateResolvedSlotCount =
      mesh.revRawWeightComponentShellBoneCandidateResolvedSlotCount,
    rawWeightComponentShellAllBoneCandidateUnresolvedSlotCount =
      mesh.revRawWeightComponentShellBoneCandidateUnresolvedSlotCount,
    rawWeightComponentShellAllBoneCandidateMaxSlotIndex =
      mesh.revRawWeightComponentShellBoneCandidateMaxSlotIndex,
    rawWeightComponentShellAllBoneCandidateSamples =
      mesh.revRawWeightComponentShellBoneCandidateSample,
    rawWeightComponentShellAllParentIdCount = mesh.revRawWeightComponentShellAllParentIdCount,
    rawWeightComponentShellAllResolvedParentCount = mesh.revRawWeightComponentShellAllResolvedParentCount,
    rawWeightComponentShellAllUniqueTypedParentCount =
      mesh.revRawWeightComponentShellAllUniqueTypedParentCount,
    rawWeightComponentShellAllTypedParentOwnerListCount =
      mesh.revRawWeightComponentShellAllTypedParentOwnerListCount,
    rawWeightComponentShellAllTypedParentOwnerListCoveredParentCount =
      mesh.revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount,
    rawWeightComponentShellAllTypedParentOwnerListMissingParentCount =
      mesh.revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount,
    rawWeightComponentShellAllTypedParentOwnerListExtraRefCount =
      mesh.revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount,
    rawWeightComponentShellAllTypedParentTypes =
      mesh.revRawWeightComponentShellAllTypedParentTypeHistogram,
    rawWeightComponentShellAllDefaultParentSamples =
      mesh.revRawWeightComponentShellDefaultParentSample,
    rawWeightComponentShellObjectCount = mesh.revRawWeightComponentShellObjectCount,
    rawWeightComponentShellParentIdCount = mesh.revRawWeightComponentShellParentIdCount,
    rawWeightComponentShellResolvedParentCount = mesh.revRawWeightComponentShellResolvedParentCount,
    rawWeightComponentShellComponentParentCount = mesh.revRawWeightComponentShellComponentParentCount,
    rawWeightComponentShellAmbiguousParentIdCount =
      mesh.revRawWeightComponentShellAmbiguousParentIdCount,
    rawWeightComponentShellMaxParentHeaderHitCount =
      mesh.revRawWeightComponentShellMaxParentHeaderHitCount,
    rawWeightComponentShellParentOwnerIdCount = mesh.revRawWeightComponentShellParentOwnerIdCount,
    rawWeightComponentShellDistinctParentOwnerIdCount =
      mesh.revRawWeightComponentShellDistinctParentOwnerIdCount,
    rawWeightComponentShellAmbiguousParentOwnerIdCount =
      mesh.revRawWeightComponentShellAmbiguousParentOwnerIdCount,
    rawWeightComponentShellMaxParentOwnerHeaderHitCount =
      mesh.revRawWeightComponentShellMaxParentOwnerHeaderHitCount,
    rawWeightComponentShellUniqueTypedParentCount = mesh.revRawWeightComponentShellUniqueTypedParentCount,
    rawWeightComponentShellTypedParentOwnerIdCount = mesh.revRawWeightComponentShellTypedParentOwnerIdCount,
    rawWeightComponentShellDistinctTypedParentOwnerIdCount =
      mesh.revRawWeightComponentShellDistinctTypedParentOwnerIdCount,
    rawWeightComponentShellTypedParentOwnerListCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListCount,
    rawWeightComponentShellTypedParentOwnerListRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListRefCount,
    rawWeightComponentShellTypedParentOwnerListCoveredParentCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentCount,
    rawWeightComponentShellTypedParentOwnerListMissingParentCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListMissingParentCount,
    rawWeightComponentShellTypedParentOwnerListExtraRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefCount,
    rawWeightComponentShellTypedParentOwnerListResolvedRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListResolvedRefCount,
    rawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount,
    rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount,
    rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount,
    rawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount =
      mesh.revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount,
    rawWeightComponentShellParentTypes = mesh.revRawWeightComponentShellParentTypeHistogram,
    rawWeightComponentShellParentOwnerTypes = mesh.revRawWeightComponentShellParentOwnerTypeHistogram,
    rawWeightComponentShellTypedParentTypes = mesh.revRawWeightComponentShellTypedParentTypeHistogram,
    rawWeightComponentShellTypedParentOwnerListRefTypes =
      mesh.revRawWeightComponentShellTypedParentOwnerListRefTypeHistogram,
    rawWeightComponentShellTypedParentOwnerListCoveredParentTypes =
      mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentTypeHistogram,
    rawWeightComponentShellTypedParentOwnerListCoveredParentSamples =
      mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentSample,
    rawWeightComponentShellTypedParentOwnerListCoveredParentRanges =
      mesh.revRawWeightComponentShellTypedParentOwnerListCoveredParentRanges,
    rawWeightComponentShellTypedParentOwnerListExtraRefTypes =
      mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefTypeHistogram,
    rawWeightComponentShellTypedParentOwnerListExtraRefSamples =
      mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefSample,
    rawWeightComponentShellTypedParentOwnerListExtraRefRanges =
      mesh.revRawWeightComponentShellTypedParentOwnerListExtraRefRanges,
    rawWeightComponentShellParentSamples = mesh.revRawWeightComponentShellParentSample,
    rawWeightComponentLikeClusterCount = mesh.revRawWeightComponentLikeClusterCount,
    rawWeightComponentNonLegacyClusterCount = mesh.revRawWeightComponentNonLegacyClusterCount,
    rawWeightComponentIndexOnlyClusterCount = mesh.revRawWeightComponentIndexOnlyClusterCount,
    rawWeightComponentBothFieldClusterCount = mesh.revRawWeightComponentBothFieldClusterCount,
    rawWeightComponentShellClusterCount = mesh.revRawWeightComponentShellClusterCount,
    rawWeightPostRelationFieldClusterCount = mesh.revRawWeightPostRelationFieldClusterCount,
    rawWeightLegacyGeometryClusterCount = mesh.revRawWeightLegacyGeometryClusterCount,
    rawWeightLegacyGeometryXyPairClusterCount = mesh.revRawWeightLegacyGeometryXyPairClusterCount,
    rawWeightLegacyGeometryUvPairClusterCount = mesh.revRawWeightLegacyGeometryUvPairClusterCount,
    rawWeightLegacyGeometryXyuvPairClusterCount = mesh.revRawWeightLegacyGeometryXyuvPairClusterCount,
    rawWeightLegacyGeometryNamedComponentClusterCount =
      mesh.revRawWeightLegacyGeometryNamedComponentClusterCount,
    rawWeightLegacyGeometryStrictObjectCount = mesh.revRawWeightLegacyGeometryStrictObjectCount,
    rawWeightLegacyGeometryStrictObjectTypes = mesh.revRawWeightLegacyGeometryStrictObjectTypeHistogram,
    rawWeightLegacyGeometryStrictReferencedObjectCount =
      mesh.revRawWeightLegacyGeometryStrictReferencedObjectCount,
    rawWeightLegacyGeometryStrictNoRefObjectCount =
      mesh.revRawWeightLegacyGeometryStrictNoRefObjectCount,
    rawWeightLegacyGeometryStrictPathRefObjectCount =
      mesh.revRawWeightLegacyGeometryStrictPathRefObjectCount,
    rawWeightLegacyGeometryStrictComponentRefObjectCount =
      mesh.revRawWeightLegacyGeometryStrictComponentRefObjectCount,
    rawWeightLegacyGeometryStrictMixedRefObjectCount =
      mesh.revRawWeightLegacyGeometryStrictMixedRefObjectCount,
    rawWeightLegacyGeometryStrictParentIdCount = mesh.revRawWeightLegacyGeometryStrictParentIdCount,
    rawWeightLegacyGeometryStrictResolvedParentCount =
      mesh.revRawWeightLegacyGeometryStrictResolvedParentCount,
    rawWeightLegacyGeometryStrictParentTypes = mesh.revRawWeightLegacyGeometryStrictParentTypeHistogram,
    rawWeightLegacyGeometryStrictParentSamples = mesh.revRawWeightLegacyGeometryStrictParentSample,
    rawWeightLegacyGeometryStrictFieldRefCount = mesh.revRawWeightLegacyGeometryStrictFieldRefCount,
    rawWeightLegacyGeometryStrictResolvedFieldRefCount =
      mesh.revRawWeightLegacyGeometryStrictResolvedFieldRefCount,
    rawWeightLegacyGeometryStrictPathFieldRefCount =
      mesh.revRawWeightLegacyGeometryStrictPathFieldRefCount,
    rawWeightLegacyGeometryStrictComponentFieldRefCount =
      mesh.revRawWeightLegacyGeometryStrictComponentFieldRefCount,
    rawWeightLegacyGeometryStrictFieldRefKeys = mesh.revRawWeightLegacyGeometryStrictFieldRefKeyHistogram,
    rawWeightLegacyGeometryStrictFieldRefTypes = mesh.revRawWeightLegacyGeometryStrictFieldRefTypeHistogram,
    rawWeightLegacyGeometryStrictFieldRefSamples = mesh.revRawWeightLegacyGeometryStrictFieldRefSample,
    rawWeightLegacyGeometryStrictObjectSignatures =
      mesh.revRawWeightLegacyGeometryStrictObjectSignatureHistogram,
    rawWeightLegacyGeometryStrictReferencedObjectSignatures =
      mesh.revRawWeightLegacyGeometryStrictReferencedObjectSignatureHistogram,
    rawWeightLegacyGeometryStrictNoRefObjectSignatures =
      mesh.revRawWeightLegacyGeometryStrictNoRefObjectSignatureHistogram,
    rawWeightLegacyGeometryStrictObjectSamples = mesh.revRawWeightLegacyGeometryStrictObjectSample,
    rawWeightLegacyGeometryStrictReferencedObjectSamples =
      mesh.revRawWeightLegacyGeometryStrictReferencedObjectSample,
    rawWeightLegacyGeometryStrictNoRefObjectSamples =
      mesh.revRawWeightLegacyGeometryStrictNoRefObjectSample,
    rawWeightClusterSamples = mesh.revRawWeightClusterSample,
    tendonOrderGroupCount = mesh.revTendonOrderGroupCount,
    tendonOrderGroupSamples = tendonOrderSample,
    tailAdjustedWeightCoverageCandidate = tailAdjustedWeightCoverageCandidate,
    tailAdjustedWeightCoverageCandidateSource = tailAdjustedWeightCoverageFormula,
    meshOwnerRefCount = boundary.meshOwnerCount,
    skinOwnerRefCount = boundary.skinOwnerCount,
    vertexOwnerRefCount = boundary.vertexOwnerCount,
    boneSlotOwnerRefCount = boundary.boneSlotOwnerCount,
    explicitWeightItemCount = boundary.explicitWeightCount,
    defaultOnlyWeightItemCount = boundary.defaultOnlyWeightCount,
    completeOwnerItemCount = itemizedOwnerCount,
    completeDeformItemCount = completeItemizedCount,
    weightValuePackItemCount = weightValuePackedCount,
    boneIndexPackItemCount = boneIndexPackedCount,
    explicitModeItemCount = explicitWeightCount,
    implicitModeItemCount = implicitWeightCount,
    itemLimitHit = mesh.revWeightItemLimitHit,
  )
}

/**
 * Builds one candidate per matching source code from mesh and resource counters, then picks one;
 * tailAdjustedWeightFormulaText must use the same arithmetic so the shown formulas match this
 * result.
 */
private fun DeepInspectEvidence.tailAdjustedWeightCoverageCandidate(
  totalWeightCount: Int,
  sources: List<String>,
): Int {
  // No total means nothing to fit against, so the result is 0 no matter which sources are present.
  if (totalWeightCount <= 0) return 0
  // Each candidate is added only when positive, because some formulas subtract and can end up zero
  // or negative.
  val candidates = mutableListOf<Int>()
  // Source checks use exact string membership, so a code must match the text of
  // weightInferenceSourceCodes after the "deep_inspect." prefix is removed.
  if ("rev_mesh_child_image_sentinel_weights" in sources) {
    candidates.addIfPositive(
      mesh.revDecodedWeightValueFieldCount + resources.imageAssetCount,
    )
  }
  if ("rev_mesh_child_large_image_timeline_tail" in sources) {
    candidates.addIfPositive(
      mesh.revDecodedShortWeightIndexTwoFieldCount + mesh.revMeshChildListCount,
    )
  }
  if ("rev_resource_free_mesh_child_weights" in sources) {
    // For this source, the larger of the two index field counts is taken before the second
    // short-index count is added; with 20 and 25 plus 5 the candidate is 30.
    candidates.addIfPositive(
      maxOf(
        mesh.revDecodedWeightIndexFieldCount,
        mesh.revDecodedShortWeightIndexFieldCount,
      ) + mesh.revDecodedShortWeightIndexTwoFieldCount,
    )
  }
  if ("rev_svg_static_vertex_weight_sentinel_tail" in sources) {
    candidates.addIfPositive(
      mesh.revDecodedWeightIndexFieldCount + mesh.revDecodedShortWeightIndexTwoFieldCount,
    )
  }
  if ("rev_svg_image_vertex_weight_sentinel_tail" in sources) {
    candidates.addIfPositive(
      mesh.revDecodedWeightValueFieldCount + (resources.imageAssetCount * 2),
    )
  }
  if ("rev_skinned_child_resource_sentinel_weights" in sources) {
    // With 10 value fields, 4 image assets and 2 skin records this gives 8; a result of 0 or less
    // is dropped.
    candidates.addIfPositive(
      mesh.revDecodedWeightValueFieldCount - resources.imageAssetCount +
        mesh.revRuntimeLikeSkinRecordCount,
    )
  }
  if ("rev_mesh_child_short_index_weights" in sources) {
    // With 30 index fields, 6 tendons and 2 skins the candidate is 26.
    candidates.addIfPositive(
      mesh.revDecodedWeightIndexFieldCount - mesh.tendonCount + mesh.skinCount,
    )
  }
  if ("rev_skinned_child_short_index_sentinel_shell" in sources) {
    candidates.addIfPositive(mesh.vertexCount)
  }
  if ("rev_png_character_binding_skin_weight_tail" in sources) {
    candidates.addIfPositive(
      mesh.vertexCount +
        mesh.revDecodedShortWeightIndexTwoFieldCount +
        resources.pngImageCount +
        mesh.revRuntimeLikeTendonRecordCount,
    )
  }
  if ("rev_png_svg_mesh_weight_closure" in sources) {
    candidates.addIfPositive(mesh.vertexCount)
  }
  if ("rev_small_skinned_child_mesh_weight_tail" in sources) {
    candidates.addIfPositive(mesh.vertexCount)
  }
  // Prefer the largest candidate that fits the total; otherwise fall back to the largest overall.
  val inTotal = candidates.filter { it in 1..totalWeightCount }
  if (inTotal.isNotEmpty()) return inTotal.maxOrNull() ?: 0
  return candidates.maxOrNull() ?: 0
}

/**
 * Keeps zero and negative formula results out of the candidate list, the same rule formula applies
 * to the text.
 */
private fun MutableList<Int>.addIfPositive(value: Int) {
  if (value > 0) add(value)
}

/**
 * A list is counted only when it has entries, a mesh object id, no sentinel entries, no
 * chain-limit hit, and every entry probed, resolved and linked through the mesh chain.
 */
private fun DeepInspectEvidence.safeCandidateVertexChainCoverageCandidate(totalWeightCount: Int): Int {
  if (totalWeightCount <= 0) return 0
  val safeLists = candidateWeightLists.filter { list ->
    list.entryCount > 0 &&
      list.meshObjectId >= 0 &&
      list.entrySentinelCount == 0 &&
      !list.entryMeshChainLimitHit &&
      list.entryMeshChainProbeCount == list.entryCount &&
      list.entryMeshChainResolvedCount == list.entryCount &&
      list.entryMeshChainLinkedCount == list.entryCount
  }
  // Without any fully linked list there is nothing to report.
  if (safeLists.isEmpty()) return 0
  val directTotal = safeLists.sumOf { it.entryCount }
  // The sum is not clamped: lists of 20 and 30 entries against a total of 40 give 50, which does
  // not fit, so the result is 0.
  return if (directTotal in 1..totalWeightCount) directTotal else 0
}

/**
 * Applies the vertex-chain filters plus a non-negative owner id and owner type 100, then tries an
 * exact direct match before falling back to parent groups.
 */
private fun DeepInspectEvidence.safeCandidateOwnerChainCoverageCandidate(
  skinCount: Int,
  totalWeightCount: Int,
): Int {
  if (totalWeightCount <= 0) return 0
  val safeLists = candidateWeightLists.filter { list ->
    list.entryCount > 0 &&
      list.ownerId >= 0 &&
      list.ownerType == 100 &&
      list.meshObjectId >= 0 &&
      list.entrySentinelCount == 0 &&
      !list.entryMeshChainLimitHit &&
      list.entryMeshChainProbeCount == list.entryCount &&
      list.entryMeshChainResolvedCount == list.entryCount &&
      list.entryMeshChainLinkedCount == list.entryCount
  }
  if (safeLists.isEmpty()) return 0
  val directTotal = safeLists.sumOf { it.entryCount }
  // An exact match with the total wins at once, skipping the subset search.
  if (directTotal == totalWeightCount) return totalWeightCount
  // Safe lists are grouped by owner parent, and each group's best sum of exactly skinCount lists
  // within the total is taken; for example, total 100, skinCount 2 and lists of 30, 45 and 60
  // under one parent give 90 (30 + 60).
  val parentGroupTotal = if (skinCount <= 0) {
    0
  } else {
    safeLists.asSequence()
      .filter { it.ownerType == 100 && it.ownerParentId >= 0 }
      .groupBy { it.ownerParentId }
      .values
      .mapNotNull { group ->
        group.map { it.entryCount }.maxSubsetSumWithExactItemCount(
          itemCount = skinCount,
          maxSum = totalWeightCount,
        )
      }
      .maxOrNull() ?: 0
  }
  // The direct sum counts only if it fits the total; in the example above it is 135, so it counts
  // as 0 and the parent-group value 90 is returned.
  return listOf(directTotal.takeIf { it in 1..totalWeightCount } ?: 0, parentGroupTotal)
    .maxOrNull() ?: 0
}

/**
 * Same parent grouping as the owner-chain candidate, but over every list with owner type 100, a
 * parent id and entries, without the mesh-chain safety checks, so it can report coverage that
 * those checks would reject.
 */
private fun DeepInspectEvidence.parentGroupTopSkinCoverageCandidate(
  skinCount: Int,
  totalWeightCount: Int,
): Int {
  // A zero or negative skin count would leave no exact item count to select, so the function
  // returns 0 early.
  if (skinCount <= 0 || totalWeightCount <= 0) return 0
  return candidateWeightLists.asSequence()
    .filter { it.ownerType == 100 && it.ownerParentId >= 0 && it.entryCount > 0 }
    .groupBy { it.ownerParentId }
    .values
    .mapNotNull { group ->
      group.map { it.entryCount }.maxSubsetSumWithExactItemCount(
        itemCount = skinCount,
        maxSum = totalWeightCount,
      )
    }
    .maxOrNull() ?: 0
}

/**
 * Per qualifying list, the residual is its entries minus any-mesh linked entries, floored at 0;
 * lists with 10/6 and 5/5 linked give 4, since the second list does not qualify.
 */
private fun DeepInspectEvidence.candidateVectorGeometryResidualCount(): Int {
  return candidateWeightLists.sumOf { list ->
    if (!list.isVectorGeometryResidualList()) return@sumOf 0
    (list.entryCount - list.entryAnyMeshChainLinkedCount).coerceAtLeast(0)
  }
}

private fun DeepInspectEvidence.candidateVectorGeometryListCount(): Int {
  return candidateWeightLists.count { it.isVectorGeometryResidualList() }
}

/**
 * Builds one segment per residual list, such as "#3/0x1f: residual=4, owner=t20/Path_1/p7,
 * anyMesh=6/10, objects=…", joined by ";", or "-" when none qualify.
 */
private fun DeepInspectEvidence.candidateVectorGeometrySampleText(): String {
  return candidateWeightLists
    .asSequence()
    .filter { it.isVectorGeometryResidualList() }
    .joinToString(separator = ";") { list ->
      val residual = (list.entryCount - list.entryAnyMeshChainLinkedCount).coerceAtLeast(0)
      // Slashes and commas in the owner name become underscores because "/" separates the owner
      // fields and "," separates the segment fields.
      val owner = list.ownerName.ifBlank { "?" }.replace("/", "_").replace(",", "_")
      val entryOwnerObjects = list.entryOwnerObjects.ifBlank { "?" }
      "#${list.listIndex}/${list.tagHex.ifBlank { list.tag.toString() }}: " +
        "residual=$residual, owner=t${list.ownerType}/$owner/p${list.ownerParentId}, " +
        "anyMesh=${list.entryAnyMeshChainLinkedCount}/${list.entryCount}, " +
        "objects=$entryOwnerObjects"
    }
    .ifBlank { "-" }
}

/**
 * Samples at most the first 12 items that have a shape owner id, in list order, joined by ";"; "-"
 * when there are none.
 */
private fun DeepInspectEvidence.shapeOwnerSampleText(): String {
  return weightItems
    .asSequence()
    .filter { it.shapeOwnerId >= 0 }
    .take(12)
    .joinToString(separator = ";") { it.compactText() }
    .ifBlank { "-" }
}

// A list with unlinked entries whose owner is a path/stroke-like object, by type key or name.
private fun DeepInspectCandidateWeightListEvidence.isVectorGeometryResidualList(): Boolean {
  // Lists whose entries are all linked to some mesh have no residual and are excluded before the
  // owner test.
  if (entryCount <= entryAnyMeshChainLinkedCount) return false
  val nameLower = ownerName.lowercase()
  // The name test is case-insensitive, so owners named "Path" or "StrokeGroup" match whatever
  // their type key.
  return ownerType in setOf(19, 20, 22, 24) || "path" in nameLower || "stroke" in nameLower
}

// Largest sum not above maxSum that uses exactly itemCount of the positive values (0/1 subset-sum table).
private fun List<Int>.maxSubsetSumWithExactItemCount(
  itemCount: Int,
  maxSum: Int,
): Int? {
  // Null means no choice of exactly itemCount values is possible; the size check counts every
  // value, including ones skipped below.
  if (itemCount <= 0 || maxSum <= 0 || size < itemCount) return null
  // Entry k holds every sum not above maxSum that can be reached with exactly k of the values seen
  // so far; only the empty selection is reachable at the start.
  val sumsByItemCount = MutableList(itemCount + 1) { mutableSetOf<Int>() }
  sumsByItemCount[0].add(0)
  forEach { value ->
    if (value <= 0 || value > maxSum) return@forEach
    // Counting down means set count-1 is read before this value is added to it, so each value is
    // used at most once per selection.
    for (count in itemCount downTo 1) {
      val previous = sumsByItemCount[count - 1]
      if (previous.isEmpty()) continue
      // Values 30, 45 and 60 with itemCount 2 and maxSum 100 end with set 2 holding 75 and 90; 105
      // is dropped because it exceeds maxSum.
      previous.mapNotNullTo(sumsByItemCount[count]) { sum ->
        val next = sum + value
        next.takeIf { candidate -> candidate <= maxSum }
      }
    }
  }
  // The largest reachable sum for exactly itemCount items, or null when that set stayed empty.
  return sumsByItemCount[itemCount].maxOrNull()
}

/**
 * Text follows a fixed order regardless of source order, and lists every applicable positive
 * formula, not only the one tailAdjustedWeightCoverageCandidate picked; for example
 * "valueFields(10) + imageAssets(2) = 12; vertices(40) = 40".
 */
private fun DeepInspectEvidence.tailAdjustedWeightFormulaText(
  sources: List<String>,
): String {
  return buildList {
    formula(sources, "rev_mesh_child_image_sentinel_weights",
      "valueFields(${mesh.revDecodedWeightValueFieldCount}) + imageAssets(${resources.imageAssetCount})",
      mesh.revDecodedWeightValueFieldCount + resources.imageAssetCount)?.let { add(it) }
    formula(sources, "rev_mesh_child_large_image_timeline_tail",
      "shortIndex2(${mesh.revDecodedShortWeightIndexTwoFieldCount}) + meshChildLists(${mesh.revMeshChildListCount})",
      mesh.revDecodedShortWeightIndexTwoFieldCount + mesh.revMeshChildListCount)?.let { add(it) }
    formula(sources, "rev_resource_free_mesh_child_weights",
      "max(indexFields=${mesh.revDecodedWeightIndexFieldCount}, shortIndex=${mesh.revDecodedShortWeightIndexFieldCount}) + shortIndex2(${mesh.revDecodedShortWeightIndexTwoFieldCount})",
      maxOf(mesh.revDecodedWeightIndexFieldCount, mesh.revDecodedShortWeightIndexFieldCount) +
        mesh.revDecodedShortWeightIndexTwoFieldCount)?.let { add(it) }
    formula(sources, "rev_svg_static_vertex_weight_sentinel_tail",
      "indexFields(${mesh.revDecodedWeightIndexFieldCount}) + shortIndex2(${mesh.revDecodedShortWeightIndexTwoFieldCount})",
      mesh.revDecodedWeightIndexFieldCount + mesh.revDecodedShortWeightIndexTwoFieldCount)?.let { add(it) }
    formula(sources, "rev_svg_image_vertex_weight_sentinel_tail",
      "valueFields(${mesh.revDecodedWeightValueFieldCount}) + imageAssets(${resources.imageAssetCount})*2",
      mesh.revDecodedWeightValueFieldCount + (resources.imageAssetCount * 2))?.let { add(it) }
    formula(sources, "rev_skinned_child_resource_sentinel_weights",
      "valueFields(${mesh.revDecodedWeightValueFieldCount}) - imageAssets(${resources.imageAssetCount}) + skinRecords(${mesh.revRuntimeLikeSkinRecordCount})",
      mesh.revDecodedWeightValueFieldCount - resources.imageAssetCount +
        mesh.revRuntimeLikeSkinRecordCount)?.let { add(it) }
    formula(sources, "rev_mesh_child_short_index_weights",
      "indexFields(${mesh.revDecodedWeightIndexFieldCount}) - tendon(${mesh.tendonCount}) + skin(${mesh.skinCount})",
      mesh.revDecodedWeightIndexFieldCount - mesh.tendonCount + mesh.skinCount)?.let { add(it) }
    formula(sources, "rev_skinned_child_short_index_sentinel_shell",
      "vertices(${mesh.vertexCount})", mesh.vertexCount)?.let { add(it) }
    formula(sources, "rev_png_character_binding_skin_weight_tail",
      "vertices(${mesh.vertexCount}) + shortIndex2(${mesh.revDecodedShortWeightIndexTwoFieldCount}) + png(${resources.pngImageCount}) + tendonRecords(${mesh.revRuntimeLikeTendonRecordCount})",
      mesh.vertexCount + mesh.revDecodedShortWeightIndexTwoFieldCount +
        resources.pngImageCount + mesh.revRuntimeLikeTendonRecordCount)?.let { add(it) }
    formula(sources, "rev_png_svg_mesh_weight_closure",
      "vertices(${mesh.vertexCount})", mesh.vertexCount)?.let { add(it) }
    formula(sources, "rev_small_skinned_child_mesh_weight_tail",
      "vertices(${mesh.vertexCount})", mesh.vertexCount)?.let { add(it) }
  }.joinToString("; ")
}

/**
 * Item evidence strings come first, deduplicated in first-seen order; diagnostic codes follow only
 * if not already present.
 */
private fun DeepInspectEvidence.weightInferenceSourceCodes(): List<String> {
  val fromItems = weightItems
    .asSequence()
    .map { it.evidence }
    .filter { it.isNotBlank() }
    .distinct()
    .toList()
  // A diagnostic qualifies when it starts with "deep_inspect.rev_" and mentions weight, skin,
  // tendon or mesh_child; codes ending in probe_only or probe_discarded are dropped before the
  // prefix is removed.
  val fromDiagnostics = diagnostics
    .asSequence()
    .map { it.code }
    .filter { code ->
      code.startsWith("deep_inspect.rev_") &&
        ("weight" in code || "skin" in code || "tendon" in code || "mesh_child" in code)
    }
    .filterNot { it.endsWith("probe_only") || it.endsWith("probe_discarded") }
    .map { it.removePrefix("deep_inspect.") }
    .distinct()
    .toList()
  return buildList {
    addAll(fromItems)
    // Membership is checked against the list being built, so a code found both in items and in
    // diagnostics appears once, at its item position.
    fromDiagnostics.forEach { if (it !in this) add(it) }
  }
}

/**
 * Returns null under the same conditions where addIfPositive drops a candidate, so text and
 * candidates stay aligned.
 */
private fun formula(
  sources: List<String>,
  code: String,
  expression: String,
  value: Int,
): String? {
  if (code !in sources || value <= 0) return null
  return "$expression = $value"
}

/**
 * Short lowercase, hyphenated names of the detail modes for display.
 */
fun DeepInspectWeightDetailMode.label(): String = when (this) {
  DeepInspectWeightDetailMode.Unavailable -> "unavailable"
  DeepInspectWeightDetailMode.AggregateOnly -> "aggregate-only"
  DeepInspectWeightDetailMode.PartialItemized -> "partial-itemized"
  DeepInspectWeightDetailMode.Itemized -> "itemized"
}

/**
 * Short lowercase, hyphenated names of the readiness levels for display.
 */
fun DeepInspectWeightVisualizationReadiness.label(): String = when (this) {
  DeepInspectWeightVisualizationReadiness.Unavailable -> "unavailable"
  DeepInspectWeightVisualizationReadiness.EvidenceOnly -> "evidence-only"
  DeepInspectWeightVisualizationReadiness.Partial -> "partial"
  DeepInspectWeightVisualizationReadiness.Supported -> "supported"
}

/**
 * Sums the counts of comma-separated "key:count" items whose key ends with "/label"; "12/Shape:3,
 * 40/Shape:2, 7/Path:5" with label "Shape" gives 5.
 */
internal fun typeHistogramLabelCount(
  histogram: String,
  label: String,
): Int {
  return histogram
    .split(',')
    .sumOf { item ->
      val normalized = item.trim()
      // The last colon splits key from count, so a colon inside the key still leaves the count
      // intact; index > 0 rules out an empty key.
      val index = normalized.lastIndexOf(':')
      // Requiring the slash stops partial names from matching: "12/MyShape" is not counted for
      // label "Shape".
      if (index > 0 && normalized.substring(0, index).endsWith("/$label")) {
        // A count that does not parse adds 0 instead of failing the whole sum.
        normalized.substring(index + 1).toIntOrNull() ?: 0
      } else {
        0
      }
    }
}

/**
 * Reads the number before the delimiter in the first ";"-separated segment; "  42->7/x; 9->3" with
 * delimiter "->" gives 42.
 */
internal fun leadingLongBefore(
  text: String,
  delimiter: String,
): Long? {
  val value = text.trim()
  if (value.isEmpty()) return null
  // If the delimiter is missing, the whole first segment is parsed, so "42; 9->3" also gives 42.
  val candidate = value.substringBefore(';').substringBefore(delimiter).trim()
  return candidate.toLongOrNull()
}

/**
 * Reads the number after the first "->" and before the next "/"; "42->7/Mesh;9->3" gives 7.
 */
internal fun firstArrowTargetLong(text: String): Long? {
  val sample = text.trim()
  if (sample.isEmpty() || "->" !in sample) return null
  return sample.substringBefore(';')
    .substringAfter("->")
    .substringBefore('/')
    .trim()
    .toLongOrNull()
}

/**
 * Matches range items exactly, not by containment: in "1..5, 9", (1, 5) and (9, 9) match but (2,
 * 4) does not.
 */
internal fun idRangeTextContains(
  rangeText: String,
  start: Long,
  end: Long,
): Boolean {
  return rangeText.split(',').any { item ->
    val normalized = item.trim()
    if (".." in normalized) {
      // An item with an unparseable bound is treated as no match, and the other items are still
      // checked.
      val rangeStart = normalized.substringBefore("..").toLongOrNull() ?: return@any false
      val rangeEnd = normalized.substringAfter("..").toLongOrNull() ?: return@any false
      rangeStart == start && rangeEnd == end
    } else {
      // A single number matches only a one-id range where start equals end.
      start == end && normalized.toLongOrNull() == start
    }
  }
}
