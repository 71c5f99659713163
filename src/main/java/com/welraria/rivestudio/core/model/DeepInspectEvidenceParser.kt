/*
 * Turns a JSON evidence report, given as raw text, into a DeepInspectEvidence model, then derives
 * a status and reason for each relation from it. parse reads every top-level count, flag and text
 * value by key through small regex and scanner helpers, and groups them into mesh, keyframe,
 * signal and resource evidence. It parses three arrays of flat objects (diagnostics, candidate
 * weight lists and weight items) by cutting out the array body and matching brace pairs.
 * buildRelations combines those groups with the embedded images of the RiveFileInfo and a
 * weight-chain summary taken from a provisional evidence object. No JSON library is used: every
 * lookup searches the text for the quoted key, and missing or unparsable values fall back to 0,
 * 0L, false or an empty string instead of throwing.
 */
package com.welraria.rivestudio.core.model

/**
 * Holds no fields, and each helper builds its Regex inside the call, so calls share no mutable
 * state and parse can be called repeatedly with different reports.
 */
object DeepInspectEvidenceParser {
    /**
     * Reads all evidence groups from the same json text and builds relations last, because
     * buildRelations needs the finished mesh, keyframe, signal, resource and list evidence. The
     * fileInfo argument is used only in that relation step, for its embedded image count. Each
     * scalar read scans the whole text on its own, so key order in the report matters only when a
     * key occurs more than once.
     */
    fun parse(
        json: String,
        fileInfo: RiveFileInfo
    ): DeepInspectEvidence {
        // meshCount, skinCount, weightCount and tendonCount drive the MeshImage,
        // SkinWeightBinding, WeightVertex, WeightMeshSkin, WeightBone and TendonClosure verdicts.
        // intField returns 0 for a missing key, so a report without "weight" is treated exactly
        // like one that reports zero weights, and every weight-gated relation then ends with
        // Unknown status.
        val meshCount = json.intField("mesh")
        val vertexCount = json.intField("vertices")
        // Keys are matched together with their surrounding quotes, so reading "skin" never picks
        // up the value of "skinnedWeight", even though one name starts with the other.
        val skinCount = json.intField("skin")
        val tendonCount = json.intField("tendon")
        val weightCount = json.intField("weight")
        // explicitWeightCount and defaultOnlyWeightCount appear only in the SkinWeightBinding
        // reason, and only for Rev files where at least one of them is above zero.
        // skinnedWeightCount is passed into the mesh evidence and is not named again in this
        // parser.
        val explicitWeightCount = json.intField("explicitWeight")
        val defaultOnlyWeightCount = json.intField("defaultOnlyWeight")
        val skinnedWeightCount = json.intField("skinnedWeight")
        val revMeshChildListCount = json.intField("revMeshChildLists")
        val revMeshChildListVertexCount = json.intField("revMeshChildListVertices")
        val revMeshChildListEntryIdCount = json.intField("revMeshChildListEntryIds")
        val revCandidateMeshChildListCount = json.intField("revCandidateMeshChildLists")
        val revCandidateMeshChildListVertexCount = json.intField("revCandidateMeshChildListVertices")
        val revCandidateMeshChildListEntryIdCount = json.intField("revCandidateMeshChildListEntryIds")
        val revCandidateWeightItemCount = json.intField("revCandidateWeightItems")
        val revCandidateMeshChildListOwnerIdCount = json.intField("revCandidateMeshChildListOwnerIds")
        val revCandidateWeightOwnerItemCount = json.intField("revCandidateWeightOwnerItems")
        // Histogram and sample values keep the unescaped string exactly as the report wrote it.
        // Nothing in this parser splits or counts their contents. A key whose value is a number or
        // null instead of a quoted string reads as empty.
        val revCandidateOwnerFlagHistogram = json.stringField("revCandidateOwnerFlags")
        val revCandidateOwnerTagHistogram = json.stringField("revCandidateOwnerTagFlags")
        val revCandidateNestedOwnerListCount = json.intField("revCandidateNestedOwnerLists")
        val revCandidateNestedOwnerItemCount = json.intField("revCandidateNestedOwnerItems")
        val revCandidateNestedOwnerTagHistogram = json.stringField("revCandidateNestedOwnerTags")
        // Flags arrive as integers: any value above zero becomes true, while 0, a negative number,
        // a quoted value, a JSON true or a missing key all become false, because the pattern needs
        // bare digits. For example, a value of 1 gives true and true gives false.
        val revCandidateMeshChildListEvidenceLimitHit =
            json.intField("revCandidateMeshChildListEvidenceLimitHit") > 0
        val revCandidateOwnerType109ListCount = json.intField("revCandidateOwnerType109Lists")
        val revCandidateOwnerType109ListRefCount = json.intField("revCandidateOwnerType109ListRefs")
        val revCandidateOwnerType109ListSample = json.stringField("revCandidateOwnerType109ListSample")
        val revCandidateMeshChildListTagHistogram = json.stringField("revCandidateMeshChildListTags")
        val revUnnamedMeshChildListCount = json.intField("revUnnamedMeshChildLists")
        val revUnnamedMeshChildListEntryIdCount = json.intField("revUnnamedMeshChildListEntryIds")
        val revUnnamedMeshChildListResolvedEntryIdCount = json.intField("revUnnamedMeshChildListResolvedEntryIds")
        val revUnnamedMeshChildListParentLinkedEntryIdCount =
            json.intField("revUnnamedMeshChildListParentLinkedEntryIds")
        val revUnnamedMeshChildListTagHistogram = json.stringField("revUnnamedMeshChildListTags")
        val revUnnamedMeshChildListSample = json.stringField("revUnnamedMeshChildListSample")
        val revExplicitWeightUnnamedOwnerChainCount = json.intField("revExplicitWeightUnnamedOwnerChains")
        val revExplicitWeightShapeOwnerChainCount = json.intField("revExplicitWeightShapeOwnerChains")
        val revExplicitWeightShapeOwnerTagHistogram = json.stringField("revExplicitWeightShapeOwnerTags")
        // The skinned mesh child-list counts are stored on the mesh evidence. Of this group, only
        // the two owner id counts on the lines below are quoted later, in the WeightMeshSkin
        // reason.
        val revSkinnedMeshChildListCount = json.intField("revSkinnedMeshChildLists")
        val revSkinnedMeshChildListVertexCount = json.intField("revSkinnedMeshChildListVertices")
        val revSkinnedMeshChildListEntryIdCount = json.intField("revSkinnedMeshChildListEntryIds")
        // When positive, revSkinTranslationPairClusterCount adds a "skin translation-pair
        // clusters" note to the Rev SkinWeightBinding reason. It never changes that relation's
        // status.
        val revSkinTranslationPairClusterCount = json.intField("revSkinTranslationPairClusters")
        // revSkinnedMeshOwnerIdCount and revSkinnedMeshSkinOwnerIdCount are printed at the end of
        // the Rev WeightMeshSkin reason whenever weights exist. The status test does not look at
        // them.
        val revSkinnedMeshOwnerIdCount = json.intField("revSkinnedMeshOwnerIds")
        val revSkinnedMeshSkinOwnerIdCount = json.intField("revSkinnedMeshSkinOwnerIds")
        // For Rev files, revWeightMeshOwnerCount and revWeightSkinOwnerCount decide
        // WeightMeshSkin: both must equal weightCount exactly, so 10 weights with 10 mesh owners
        // and 9 skin owners stays Unknown. revWeightVertexOwnerCount only adds a "vertex owners"
        // note to the SkinWeightBinding reason.
        val revWeightMeshOwnerCount = json.intField("revWeightMeshOwners")
        val revWeightSkinOwnerCount = json.intField("revWeightSkinOwners")
        val revWeightVertexOwnerCount = json.intField("revWeightVertexOwners")
        // If either the explicit value count or the explicit index count is above zero, the second
        // WeightBone status branch applies to a Rev file that falls short of the full chain. That
        // branch gives Unknown, as the fall-through would. The reason prints the two as
        // values/indices, for example "8/6 explicit Weight values/indices fields decoded".
        val revExplicitWeightValueFieldCount = json.intField("revExplicitWeightValueFields")
        val revExplicitWeightIndexFieldCount = json.intField("revExplicitWeightIndexFields")
        val revExplicitWeightBothFieldCount = json.intField("revExplicitWeightBothFields")
        val revExplicitWeightInfluenceSlotCount = json.intField("revExplicitWeightInfluenceSlots")
        // revWeightBoneInfluenceSlotCount and the max slot index are printed only in the Inferred
        // WeightBone reason. The resolved, missing-tendon, unresolved and default-only item counts
        // belong to the other Rev reason, where each suffix is added only when its count is above
        // zero.
        val revWeightBoneSlotOwnerCount = json.intField("revWeightBoneSlotOwners")
        val revWeightBoneInfluenceSlotCount = json.intField("revWeightBoneInfluenceSlots")
        val revWeightTendonGroupOwnerCount = json.intField("revWeightTendonGroupOwners")
        val revWeightResolvedBoneItemCount = json.intField("revWeightResolvedBoneItems")
        val revWeightResolvedBoneInfluenceSlotCount = json.intField("revWeightResolvedBoneInfluenceSlots")
        val revWeightMissingTendonGroupItemCount = json.intField("revWeightMissingTendonGroupItems")
        val revWeightUnresolvedBoneSlotItemCount = json.intField("revWeightUnresolvedBoneSlotItems")
        val revWeightDefaultOnlyBoneSlotItemCount = json.intField("revWeightDefaultOnlyBoneSlotItems")
        // A negative maximum index is accepted because the pattern allows a leading minus. A
        // missing key prints as 0, which looks the same as a real maximum index of 0.
        val revMaxWeightBoneSlotIndex = json.intField("revMaxWeightBoneSlotIndex")
        val revWeightValueFieldCandidateCount = json.intField("revWeightValueFieldCandidates")
        val revWeightIndexFieldCandidateCount = json.intField("revWeightIndexFieldCandidates")
        val revRawWeightPairedFieldClusterCount = json.intField("revRawWeightPairedFieldClusters")
        // None of the raw-weight component shell, legacy geometry or cluster values from here to
        // revRawWeightClusterSample is named in the relation conditions or reason texts. They are
        // stored on the mesh evidence, which also goes into the draft used for the weight-chain
        // summary.
        val revRawWeightComponentShellAllObjectCount = json.intField("revRawWeightComponentShellAllObjects")
        val revRawWeightComponentShellDefaultObjectCount = json.intField("revRawWeightComponentShellDefaultObjects")
        val revRawWeightComponentShellValueFieldCount = json.intField("revRawWeightComponentShellValueFields")
        val revRawWeightComponentShellIndexFieldCount = json.intField("revRawWeightComponentShellIndexFields")
        val revRawWeightComponentShellBothFieldCount = json.intField("revRawWeightComponentShellBothFields")
        val revRawWeightComponentShellInfluenceSlotCount = json.intField("revRawWeightComponentShellInfluenceSlots")
        val revRawWeightComponentShellBoneCandidateItemCount =
            json.intField("revRawWeightComponentShellBoneCandidateItems")
        val revRawWeightComponentShellBoneCandidateSlotCount =
            json.intField("revRawWeightComponentShellBoneCandidateSlots")
        val revRawWeightComponentShellBoneCandidateResolvedSlotCount =
            json.intField("revRawWeightComponentShellBoneCandidateResolvedSlots")
        val revRawWeightComponentShellBoneCandidateUnresolvedSlotCount =
            json.intField("revRawWeightComponentShellBoneCandidateUnresolvedSlots")
        val revRawWeightComponentShellBoneCandidateMaxSlotIndex =
            json.intField("revRawWeightComponentShellBoneCandidateMaxSlotIndex")
        val revRawWeightComponentShellBoneCandidateSample =
            json.stringField("revRawWeightComponentShellBoneCandidateSample")
        val revRawWeightComponentShellAllParentIdCount = json.intField("revRawWeightComponentShellAllParentIds")
        val revRawWeightComponentShellAllResolvedParentCount =
            json.intField("revRawWeightComponentShellAllResolvedParents")
        val revRawWeightComponentShellAllUniqueTypedParentCount =
            json.intField("revRawWeightComponentShellAllUniqueTypedParents")
        val revRawWeightComponentShellAllTypedParentOwnerListCount =
            json.intField("revRawWeightComponentShellAllTypedParentOwnerLists")
        val revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount =
            json.intField("revRawWeightComponentShellAllTypedParentOwnerListCoveredParents")
        val revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount =
            json.intField("revRawWeightComponentShellAllTypedParentOwnerListMissingParents")
        val revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount =
            json.intField("revRawWeightComponentShellAllTypedParentOwnerListExtraRefs")
        val revRawWeightComponentShellAllTypedParentTypeHistogram =
            json.stringField("revRawWeightComponentShellAllTypedParentTypes")
        val revRawWeightComponentShellDefaultParentSample =
            json.stringField("revRawWeightComponentShellDefaultParentSample")
        val revRawWeightComponentShellObjectCount = json.intField("revRawWeightComponentShellObjects")
        val revRawWeightComponentShellParentIdCount = json.intField("revRawWeightComponentShellParentIds")
        val revRawWeightComponentShellResolvedParentCount = json.intField("revRawWeightComponentShellResolvedParents")
        val revRawWeightComponentShellComponentParentCount = json.intField("revRawWeightComponentShellComponentParents")
        val revRawWeightComponentShellAmbiguousParentIdCount =
            json.intField("revRawWeightComponentShellAmbiguousParentIds")
        val revRawWeightComponentShellMaxParentHeaderHitCount =
            json.intField("revRawWeightComponentShellMaxParentHeaderHits")
        val revRawWeightComponentShellParentOwnerIdCount = json.intField("revRawWeightComponentShellParentOwnerIds")
        val revRawWeightComponentShellDistinctParentOwnerIdCount =
            json.intField("revRawWeightComponentShellDistinctParentOwnerIds")
        val revRawWeightComponentShellAmbiguousParentOwnerIdCount =
            json.intField("revRawWeightComponentShellAmbiguousParentOwnerIds")
        val revRawWeightComponentShellMaxParentOwnerHeaderHitCount =
            json.intField("revRawWeightComponentShellMaxParentOwnerHeaderHits")
        val revRawWeightComponentShellUniqueTypedParentCount =
            json.intField("revRawWeightComponentShellUniqueTypedParents")
        val revRawWeightComponentShellTypedParentOwnerIdCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerIds")
        val revRawWeightComponentShellDistinctTypedParentOwnerIdCount =
            json.intField("revRawWeightComponentShellDistinctTypedParentOwnerIds")
        val revRawWeightComponentShellTypedParentOwnerListCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerLists")
        val revRawWeightComponentShellTypedParentOwnerListRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListRefs")
        val revRawWeightComponentShellTypedParentOwnerListCoveredParentCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListCoveredParents")
        val revRawWeightComponentShellTypedParentOwnerListMissingParentCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListMissingParents")
        val revRawWeightComponentShellTypedParentOwnerListExtraRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListExtraRefs")
        val revRawWeightComponentShellTypedParentOwnerListResolvedRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListResolvedRefs")
        val revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefs")
        val revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntries")
        val revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefs")
        val revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount =
            json.intField("revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefs")
        val revRawWeightComponentShellParentTypeHistogram = json.stringField("revRawWeightComponentShellParentTypes")
        val revRawWeightComponentShellParentOwnerTypeHistogram =
            json.stringField("revRawWeightComponentShellParentOwnerTypes")
        val revRawWeightComponentShellTypedParentTypeHistogram =
            json.stringField("revRawWeightComponentShellTypedParentTypes")
        val revRawWeightComponentShellTypedParentOwnerListRefTypeHistogram =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListRefTypes")
        val revRawWeightComponentShellTypedParentOwnerListCoveredParentTypeHistogram =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListCoveredParentTypes")
        val revRawWeightComponentShellTypedParentOwnerListCoveredParentSample =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListCoveredParentSample")
        // Both Ranges values are kept as plain text; no range syntax is parsed or checked here.
        val revRawWeightComponentShellTypedParentOwnerListCoveredParentRanges =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListCoveredParentRanges")
        val revRawWeightComponentShellTypedParentOwnerListExtraRefTypeHistogram =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListExtraRefTypes")
        val revRawWeightComponentShellTypedParentOwnerListExtraRefSample =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListExtraRefSample")
        val revRawWeightComponentShellTypedParentOwnerListExtraRefRanges =
            json.stringField("revRawWeightComponentShellTypedParentOwnerListExtraRefRanges")
        val revRawWeightComponentShellParentSample = json.stringField("revRawWeightComponentShellParentSample")
        val revRawWeightComponentLikeClusterCount = json.intField("revRawWeightComponentLikeClusters")
        val revRawWeightComponentNonLegacyClusterCount = json.intField("revRawWeightComponentNonLegacyClusters")
        val revRawWeightComponentIndexOnlyClusterCount = json.intField("revRawWeightComponentIndexOnlyClusters")
        val revRawWeightComponentBothFieldClusterCount = json.intField("revRawWeightComponentBothFieldClusters")
        val revRawWeightComponentShellClusterCount = json.intField("revRawWeightComponentShellClusters")
        val revRawWeightPostRelationFieldClusterCount = json.intField("revRawWeightPostRelationFieldClusters")
        val revRawWeightLegacyGeometryClusterCount = json.intField("revRawWeightLegacyGeometryClusters")
        val revRawWeightLegacyGeometryXyPairClusterCount = json.intField("revRawWeightLegacyGeometryXyPairClusters")
        val revRawWeightLegacyGeometryUvPairClusterCount = json.intField("revRawWeightLegacyGeometryUvPairClusters")
        val revRawWeightLegacyGeometryXyuvPairClusterCount =
            json.intField("revRawWeightLegacyGeometryXyuvPairClusters")
        val revRawWeightLegacyGeometryNamedComponentClusterCount =
            json.intField("revRawWeightLegacyGeometryNamedComponentClusters")
        val revRawWeightLegacyGeometryStrictObjectCount = json.intField("revRawWeightLegacyGeometryStrictObjects")
        val revRawWeightLegacyGeometryStrictObjectTypeHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictObjectTypes")
        val revRawWeightLegacyGeometryStrictParentIdCount = json.intField("revRawWeightLegacyGeometryStrictParentIds")
        val revRawWeightLegacyGeometryStrictResolvedParentCount =
            json.intField("revRawWeightLegacyGeometryStrictResolvedParents")
        val revRawWeightLegacyGeometryStrictParentTypeHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictParentTypes")
        val revRawWeightLegacyGeometryStrictParentSample =
            json.stringField("revRawWeightLegacyGeometryStrictParentSample")
        val revRawWeightLegacyGeometryStrictFieldRefCount = json.intField("revRawWeightLegacyGeometryStrictFieldRefs")
        val revRawWeightLegacyGeometryStrictResolvedFieldRefCount =
            json.intField("revRawWeightLegacyGeometryStrictResolvedFieldRefs")
        val revRawWeightLegacyGeometryStrictPathFieldRefCount =
            json.intField("revRawWeightLegacyGeometryStrictPathFieldRefs")
        val revRawWeightLegacyGeometryStrictComponentFieldRefCount =
            json.intField("revRawWeightLegacyGeometryStrictComponentFieldRefs")
        val revRawWeightLegacyGeometryStrictFieldRefKeyHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictFieldRefKeys")
        val revRawWeightLegacyGeometryStrictFieldRefTypeHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictFieldRefTypes")
        val revRawWeightLegacyGeometryStrictFieldRefSample =
            json.stringField("revRawWeightLegacyGeometryStrictFieldRefSample")
        val revRawWeightLegacyGeometryStrictObjectSignatureHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictObjectSignatures")
        val revRawWeightLegacyGeometryStrictReferencedObjectSignatureHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictReferencedObjectSignatures")
        val revRawWeightLegacyGeometryStrictNoRefObjectSignatureHistogram =
            json.stringField("revRawWeightLegacyGeometryStrictNoRefObjectSignatures")
        val revRawWeightLegacyGeometryStrictObjectSample =
            json.stringField("revRawWeightLegacyGeometryStrictObjectSample")
        val revRawWeightLegacyGeometryStrictReferencedObjectSample =
            json.stringField("revRawWeightLegacyGeometryStrictReferencedObjectSample")
        val revRawWeightLegacyGeometryStrictNoRefObjectSample =
            json.stringField("revRawWeightLegacyGeometryStrictNoRefObjectSample")
        val revRawWeightLegacyGeometryStrictReferencedObjectCount =
            json.intField("revRawWeightLegacyGeometryStrictReferencedObjects")
        val revRawWeightLegacyGeometryStrictNoRefObjectCount =
            json.intField("revRawWeightLegacyGeometryStrictNoRefObjects")
        val revRawWeightLegacyGeometryStrictPathRefObjectCount =
            json.intField("revRawWeightLegacyGeometryStrictPathRefObjects")
        val revRawWeightLegacyGeometryStrictComponentRefObjectCount =
            json.intField("revRawWeightLegacyGeometryStrictComponentRefObjects")
        val revRawWeightLegacyGeometryStrictMixedRefObjectCount =
            json.intField("revRawWeightLegacyGeometryStrictMixedRefObjects")
        val revRawWeightClusterSample = json.stringField("revRawWeightClusterSample")
        val revDecodedWeightValueFieldCount = json.intField("revDecodedWeightValueFields")
        val revDecodedWeightIndexFieldCount = json.intField("revDecodedWeightIndexFields")
        // When either short index count is above zero, the Rev WeightVertex reason gains a note
        // such as "short index fields 4/0". Otherwise the note is left out.
        val revDecodedShortWeightIndexFieldCount = json.intField("revDecodedShortWeightIndexFields")
        val revDecodedShortWeightIndexTwoFieldCount = json.intField("revDecodedShortWeightIndexTwoFields")
        // revWeightItemCount and its limit flag come from scalar keys. They are never compared
        // with the length of the weightItems array parsed later, so the scalar and the list size
        // are independent values.
        val revWeightItemCount = json.intField("revWeightItemCount")
        val revWeightItemLimitHit = json.intField("revWeightItemLimitHit") > 0
        val revExplicitWeightInfluenceItemCount = json.intField("revExplicitWeightInfluenceItems")
        val revExplicitWeightBoneSlotHistogram = json.stringField("revExplicitWeightBoneSlotHistogram")
        val revWeightUnresolvedBoneSlotHistogram = json.stringField("revWeightUnresolvedBoneSlotHistogram")
        val revWeightUnresolvedBoneGroupHistogram = json.stringField("revWeightUnresolvedBoneGroupHistogram")
        val revWeightMissingTendonGroupMeshOwnerHistogram =
            json.stringField("revWeightMissingTendonGroupMeshOwnerHistogram")
        // Of the tendon values, only revTendonBoneIdFieldCount and revTendonOrderGroupCount reach
        // a reason text, as suffixes of the Inferred WeightBone reason. The samples and the
        // order-group string are stored as read.
        val revTendonParentIdFieldCount = json.intField("revTendonParentIdFields")
        val revTendonBoneIdFieldCount = json.intField("revTendonBoneIdFields")
        val revTendonBoneNameFieldCount = json.intField("revTendonBoneNameFields")
        val revTendonBoneIdSample = json.stringField("revTendonBoneIdSample")
        val revTendonBoneNameSample = json.stringField("revTendonBoneNameSample")
        val revTendonOrderGroupCount = json.intField("revTendonOrderGroupCount")
        val revTendonOrderGroups = json.stringField("revTendonOrderGroups")
        val revRuntimeLikeSkinRecordCount = json.intField("revRuntimeLikeSkinRecords")
        val revRuntimeLikeTendonRecordCount = json.intField("revRuntimeLikeTendonRecords")
        // Every local above is passed under its own name. Adding a field means reading it above,
        // adding it to DeepInspectMeshEvidence and passing it here. A mistyped key string yields a
        // silent 0 or empty string rather than an error.
        val meshEvidence = DeepInspectMeshEvidence(
            meshCount = meshCount,
            vertexCount = vertexCount,
            skinCount = skinCount,
            tendonCount = tendonCount,
            weightCount = weightCount,
            explicitWeightCount = explicitWeightCount,
            defaultOnlyWeightCount = defaultOnlyWeightCount,
            skinnedWeightCount = skinnedWeightCount,
            revMeshChildListCount = revMeshChildListCount,
            revMeshChildListVertexCount = revMeshChildListVertexCount,
            revMeshChildListEntryIdCount = revMeshChildListEntryIdCount,
            revCandidateMeshChildListCount = revCandidateMeshChildListCount,
            revCandidateMeshChildListVertexCount = revCandidateMeshChildListVertexCount,
            revCandidateMeshChildListEntryIdCount = revCandidateMeshChildListEntryIdCount,
            revCandidateWeightItemCount = revCandidateWeightItemCount,
            revCandidateMeshChildListOwnerIdCount = revCandidateMeshChildListOwnerIdCount,
            revCandidateWeightOwnerItemCount = revCandidateWeightOwnerItemCount,
            revCandidateOwnerFlagHistogram = revCandidateOwnerFlagHistogram,
            revCandidateOwnerTagHistogram = revCandidateOwnerTagHistogram,
            revCandidateNestedOwnerListCount = revCandidateNestedOwnerListCount,
            revCandidateNestedOwnerItemCount = revCandidateNestedOwnerItemCount,
            revCandidateNestedOwnerTagHistogram = revCandidateNestedOwnerTagHistogram,
            revCandidateMeshChildListEvidenceLimitHit = revCandidateMeshChildListEvidenceLimitHit,
            revCandidateOwnerType109ListCount = revCandidateOwnerType109ListCount,
            revCandidateOwnerType109ListRefCount = revCandidateOwnerType109ListRefCount,
            revCandidateOwnerType109ListSample = revCandidateOwnerType109ListSample,
            revCandidateMeshChildListTagHistogram = revCandidateMeshChildListTagHistogram,
            revUnnamedMeshChildListCount = revUnnamedMeshChildListCount,
            revUnnamedMeshChildListEntryIdCount = revUnnamedMeshChildListEntryIdCount,
            revUnnamedMeshChildListResolvedEntryIdCount = revUnnamedMeshChildListResolvedEntryIdCount,
            revUnnamedMeshChildListParentLinkedEntryIdCount = revUnnamedMeshChildListParentLinkedEntryIdCount,
            revUnnamedMeshChildListTagHistogram = revUnnamedMeshChildListTagHistogram,
            revUnnamedMeshChildListSample = revUnnamedMeshChildListSample,
            revExplicitWeightUnnamedOwnerChainCount = revExplicitWeightUnnamedOwnerChainCount,
            revExplicitWeightShapeOwnerChainCount = revExplicitWeightShapeOwnerChainCount,
            revExplicitWeightShapeOwnerTagHistogram = revExplicitWeightShapeOwnerTagHistogram,
            revSkinnedMeshChildListCount = revSkinnedMeshChildListCount,
            revSkinnedMeshChildListVertexCount = revSkinnedMeshChildListVertexCount,
            revSkinnedMeshChildListEntryIdCount = revSkinnedMeshChildListEntryIdCount,
            revSkinTranslationPairClusterCount = revSkinTranslationPairClusterCount,
            revSkinnedMeshOwnerIdCount = revSkinnedMeshOwnerIdCount,
            revSkinnedMeshSkinOwnerIdCount = revSkinnedMeshSkinOwnerIdCount,
            revWeightMeshOwnerCount = revWeightMeshOwnerCount,
            revWeightSkinOwnerCount = revWeightSkinOwnerCount,
            revWeightVertexOwnerCount = revWeightVertexOwnerCount,
            revExplicitWeightValueFieldCount = revExplicitWeightValueFieldCount,
            revExplicitWeightIndexFieldCount = revExplicitWeightIndexFieldCount,
            revExplicitWeightBothFieldCount = revExplicitWeightBothFieldCount,
            revExplicitWeightInfluenceSlotCount = revExplicitWeightInfluenceSlotCount,
            revWeightBoneSlotOwnerCount = revWeightBoneSlotOwnerCount,
            revWeightBoneInfluenceSlotCount = revWeightBoneInfluenceSlotCount,
            revWeightTendonGroupOwnerCount = revWeightTendonGroupOwnerCount,
            revWeightResolvedBoneItemCount = revWeightResolvedBoneItemCount,
            revWeightResolvedBoneInfluenceSlotCount = revWeightResolvedBoneInfluenceSlotCount,
            revWeightMissingTendonGroupItemCount = revWeightMissingTendonGroupItemCount,
            revWeightUnresolvedBoneSlotItemCount = revWeightUnresolvedBoneSlotItemCount,
            revWeightDefaultOnlyBoneSlotItemCount = revWeightDefaultOnlyBoneSlotItemCount,
            revMaxWeightBoneSlotIndex = revMaxWeightBoneSlotIndex,
            revWeightValueFieldCandidateCount = revWeightValueFieldCandidateCount,
            revWeightIndexFieldCandidateCount = revWeightIndexFieldCandidateCount,
            revRawWeightPairedFieldClusterCount = revRawWeightPairedFieldClusterCount,
            revRawWeightComponentShellAllObjectCount = revRawWeightComponentShellAllObjectCount,
            revRawWeightComponentShellDefaultObjectCount = revRawWeightComponentShellDefaultObjectCount,
            revRawWeightComponentShellValueFieldCount = revRawWeightComponentShellValueFieldCount,
            revRawWeightComponentShellIndexFieldCount = revRawWeightComponentShellIndexFieldCount,
            revRawWeightComponentShellBothFieldCount = revRawWeightComponentShellBothFieldCount,
            revRawWeightComponentShellInfluenceSlotCount = revRawWeightComponentShellInfluenceSlotCount,
            revRawWeightComponentShellBoneCandidateItemCount = revRawWeightComponentShellBoneCandidateItemCount,
            revRawWeightComponentShellBoneCandidateSlotCount = revRawWeightComponentShellBoneCandidateSlotCount,
            revRawWeightComponentShellBoneCandidateResolvedSlotCount =
                revRawWeightComponentShellBoneCandidateResolvedSlotCount,
            revRawWeightComponentShellBoneCandidateUnresolvedSlotCount =
                revRawWeightComponentShellBoneCandidateUnresolvedSlotCount,
            revRawWeightComponentShellBoneCandidateMaxSlotIndex =
                revRawWeightComponentShellBoneCandidateMaxSlotIndex,
            revRawWeightComponentShellBoneCandidateSample = revRawWeightComponentShellBoneCandidateSample,
            revRawWeightComponentShellAllParentIdCount = revRawWeightComponentShellAllParentIdCount,
            revRawWeightComponentShellAllResolvedParentCount = revRawWeightComponentShellAllResolvedParentCount,
            revRawWeightComponentShellAllUniqueTypedParentCount =
                revRawWeightComponentShellAllUniqueTypedParentCount,
            revRawWeightComponentShellAllTypedParentOwnerListCount =
                revRawWeightComponentShellAllTypedParentOwnerListCount,
            revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount =
                revRawWeightComponentShellAllTypedParentOwnerListCoveredParentCount,
            revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount =
                revRawWeightComponentShellAllTypedParentOwnerListMissingParentCount,
            revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount =
                revRawWeightComponentShellAllTypedParentOwnerListExtraRefCount,
            revRawWeightComponentShellAllTypedParentTypeHistogram =
                revRawWeightComponentShellAllTypedParentTypeHistogram,
            revRawWeightComponentShellDefaultParentSample = revRawWeightComponentShellDefaultParentSample,
            revRawWeightComponentShellObjectCount = revRawWeightComponentShellObjectCount,
            revRawWeightComponentShellParentIdCount = revRawWeightComponentShellParentIdCount,
            revRawWeightComponentShellResolvedParentCount = revRawWeightComponentShellResolvedParentCount,
            revRawWeightComponentShellComponentParentCount = revRawWeightComponentShellComponentParentCount,
            revRawWeightComponentShellAmbiguousParentIdCount = revRawWeightComponentShellAmbiguousParentIdCount,
            revRawWeightComponentShellMaxParentHeaderHitCount = revRawWeightComponentShellMaxParentHeaderHitCount,
            revRawWeightComponentShellParentOwnerIdCount = revRawWeightComponentShellParentOwnerIdCount,
            revRawWeightComponentShellDistinctParentOwnerIdCount =
                revRawWeightComponentShellDistinctParentOwnerIdCount,
            revRawWeightComponentShellAmbiguousParentOwnerIdCount =
                revRawWeightComponentShellAmbiguousParentOwnerIdCount,
            revRawWeightComponentShellMaxParentOwnerHeaderHitCount =
                revRawWeightComponentShellMaxParentOwnerHeaderHitCount,
            revRawWeightComponentShellUniqueTypedParentCount = revRawWeightComponentShellUniqueTypedParentCount,
            revRawWeightComponentShellTypedParentOwnerIdCount = revRawWeightComponentShellTypedParentOwnerIdCount,
            revRawWeightComponentShellDistinctTypedParentOwnerIdCount =
                revRawWeightComponentShellDistinctTypedParentOwnerIdCount,
            revRawWeightComponentShellTypedParentOwnerListCount =
                revRawWeightComponentShellTypedParentOwnerListCount,
            revRawWeightComponentShellTypedParentOwnerListRefCount =
                revRawWeightComponentShellTypedParentOwnerListRefCount,
            revRawWeightComponentShellTypedParentOwnerListCoveredParentCount =
                revRawWeightComponentShellTypedParentOwnerListCoveredParentCount,
            revRawWeightComponentShellTypedParentOwnerListMissingParentCount =
                revRawWeightComponentShellTypedParentOwnerListMissingParentCount,
            revRawWeightComponentShellTypedParentOwnerListExtraRefCount =
                revRawWeightComponentShellTypedParentOwnerListExtraRefCount,
            revRawWeightComponentShellTypedParentOwnerListResolvedRefCount =
                revRawWeightComponentShellTypedParentOwnerListResolvedRefCount,
            revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount =
                revRawWeightComponentShellTypedParentOwnerListResolvedExtraRefCount,
            revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount =
                revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryCount,
            revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount =
                revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryExtraRefCount,
            revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount =
                revRawWeightComponentShellTypedParentOwnerListSampledCandidateEntryMissingExtraRefCount,
            revRawWeightComponentShellParentTypeHistogram = revRawWeightComponentShellParentTypeHistogram,
            revRawWeightComponentShellParentOwnerTypeHistogram = revRawWeightComponentShellParentOwnerTypeHistogram,
            revRawWeightComponentShellTypedParentTypeHistogram = revRawWeightComponentShellTypedParentTypeHistogram,
            revRawWeightComponentShellTypedParentOwnerListRefTypeHistogram =
                revRawWeightComponentShellTypedParentOwnerListRefTypeHistogram,
            revRawWeightComponentShellTypedParentOwnerListCoveredParentTypeHistogram =
                revRawWeightComponentShellTypedParentOwnerListCoveredParentTypeHistogram,
            revRawWeightComponentShellTypedParentOwnerListCoveredParentSample =
                revRawWeightComponentShellTypedParentOwnerListCoveredParentSample,
            revRawWeightComponentShellTypedParentOwnerListCoveredParentRanges =
                revRawWeightComponentShellTypedParentOwnerListCoveredParentRanges,
            revRawWeightComponentShellTypedParentOwnerListExtraRefTypeHistogram =
                revRawWeightComponentShellTypedParentOwnerListExtraRefTypeHistogram,
            revRawWeightComponentShellTypedParentOwnerListExtraRefSample =
                revRawWeightComponentShellTypedParentOwnerListExtraRefSample,
            revRawWeightComponentShellTypedParentOwnerListExtraRefRanges =
                revRawWeightComponentShellTypedParentOwnerListExtraRefRanges,
            revRawWeightComponentShellParentSample = revRawWeightComponentShellParentSample,
            revRawWeightComponentLikeClusterCount = revRawWeightComponentLikeClusterCount,
            revRawWeightComponentNonLegacyClusterCount = revRawWeightComponentNonLegacyClusterCount,
            revRawWeightComponentIndexOnlyClusterCount = revRawWeightComponentIndexOnlyClusterCount,
            revRawWeightComponentBothFieldClusterCount = revRawWeightComponentBothFieldClusterCount,
            revRawWeightComponentShellClusterCount = revRawWeightComponentShellClusterCount,
            revRawWeightPostRelationFieldClusterCount = revRawWeightPostRelationFieldClusterCount,
            revRawWeightLegacyGeometryClusterCount = revRawWeightLegacyGeometryClusterCount,
            revRawWeightLegacyGeometryXyPairClusterCount = revRawWeightLegacyGeometryXyPairClusterCount,
            revRawWeightLegacyGeometryUvPairClusterCount = revRawWeightLegacyGeometryUvPairClusterCount,
            revRawWeightLegacyGeometryXyuvPairClusterCount = revRawWeightLegacyGeometryXyuvPairClusterCount,
            revRawWeightLegacyGeometryNamedComponentClusterCount =
                revRawWeightLegacyGeometryNamedComponentClusterCount,
            revRawWeightLegacyGeometryStrictObjectCount = revRawWeightLegacyGeometryStrictObjectCount,
            revRawWeightLegacyGeometryStrictObjectTypeHistogram =
                revRawWeightLegacyGeometryStrictObjectTypeHistogram,
            revRawWeightLegacyGeometryStrictReferencedObjectCount =
                revRawWeightLegacyGeometryStrictReferencedObjectCount,
            revRawWeightLegacyGeometryStrictNoRefObjectCount = revRawWeightLegacyGeometryStrictNoRefObjectCount,
            revRawWeightLegacyGeometryStrictPathRefObjectCount = revRawWeightLegacyGeometryStrictPathRefObjectCount,
            revRawWeightLegacyGeometryStrictComponentRefObjectCount =
                revRawWeightLegacyGeometryStrictComponentRefObjectCount,
            revRawWeightLegacyGeometryStrictMixedRefObjectCount = revRawWeightLegacyGeometryStrictMixedRefObjectCount,
            revRawWeightLegacyGeometryStrictParentIdCount = revRawWeightLegacyGeometryStrictParentIdCount,
            revRawWeightLegacyGeometryStrictResolvedParentCount = revRawWeightLegacyGeometryStrictResolvedParentCount,
            revRawWeightLegacyGeometryStrictParentTypeHistogram = revRawWeightLegacyGeometryStrictParentTypeHistogram,
            revRawWeightLegacyGeometryStrictParentSample = revRawWeightLegacyGeometryStrictParentSample,
            revRawWeightLegacyGeometryStrictFieldRefCount = revRawWeightLegacyGeometryStrictFieldRefCount,
            revRawWeightLegacyGeometryStrictResolvedFieldRefCount =
                revRawWeightLegacyGeometryStrictResolvedFieldRefCount,
            revRawWeightLegacyGeometryStrictPathFieldRefCount = revRawWeightLegacyGeometryStrictPathFieldRefCount,
            revRawWeightLegacyGeometryStrictComponentFieldRefCount =
                revRawWeightLegacyGeometryStrictComponentFieldRefCount,
            revRawWeightLegacyGeometryStrictFieldRefKeyHistogram =
                revRawWeightLegacyGeometryStrictFieldRefKeyHistogram,
            revRawWeightLegacyGeometryStrictFieldRefTypeHistogram =
                revRawWeightLegacyGeometryStrictFieldRefTypeHistogram,
            revRawWeightLegacyGeometryStrictFieldRefSample = revRawWeightLegacyGeometryStrictFieldRefSample,
            revRawWeightLegacyGeometryStrictObjectSignatureHistogram =
                revRawWeightLegacyGeometryStrictObjectSignatureHistogram,
            revRawWeightLegacyGeometryStrictReferencedObjectSignatureHistogram =
                revRawWeightLegacyGeometryStrictReferencedObjectSignatureHistogram,
            revRawWeightLegacyGeometryStrictNoRefObjectSignatureHistogram =
                revRawWeightLegacyGeometryStrictNoRefObjectSignatureHistogram,
            revRawWeightLegacyGeometryStrictObjectSample = revRawWeightLegacyGeometryStrictObjectSample,
            revRawWeightLegacyGeometryStrictReferencedObjectSample =
                revRawWeightLegacyGeometryStrictReferencedObjectSample,
            revRawWeightLegacyGeometryStrictNoRefObjectSample = revRawWeightLegacyGeometryStrictNoRefObjectSample,
            revRawWeightClusterSample = revRawWeightClusterSample,
            revDecodedWeightValueFieldCount = revDecodedWeightValueFieldCount,
            revDecodedWeightIndexFieldCount = revDecodedWeightIndexFieldCount,
            revDecodedShortWeightIndexFieldCount = revDecodedShortWeightIndexFieldCount,
            revDecodedShortWeightIndexTwoFieldCount = revDecodedShortWeightIndexTwoFieldCount,
            revWeightItemCount = revWeightItemCount,
            revWeightItemLimitHit = revWeightItemLimitHit,
            revExplicitWeightInfluenceItemCount = revExplicitWeightInfluenceItemCount,
            revExplicitWeightBoneSlotHistogram = revExplicitWeightBoneSlotHistogram,
            revWeightUnresolvedBoneSlotHistogram = revWeightUnresolvedBoneSlotHistogram,
            revWeightUnresolvedBoneGroupHistogram = revWeightUnresolvedBoneGroupHistogram,
            revWeightMissingTendonGroupMeshOwnerHistogram = revWeightMissingTendonGroupMeshOwnerHistogram,
            revTendonParentIdFieldCount = revTendonParentIdFieldCount,
            revTendonBoneIdFieldCount = revTendonBoneIdFieldCount,
            revTendonBoneNameFieldCount = revTendonBoneNameFieldCount,
            revTendonBoneIdSample = revTendonBoneIdSample,
            revTendonBoneNameSample = revTendonBoneNameSample,
            revTendonOrderGroupCount = revTendonOrderGroupCount,
            revTendonOrderGroups = revTendonOrderGroups,
            revRuntimeLikeSkinRecordCount = revRuntimeLikeSkinRecordCount,
            revRuntimeLikeTendonRecordCount = revRuntimeLikeTendonRecordCount
        )
        // The three promoted counts are read from keys ending in "Delta". Renaming the properties
        // must leave these key strings unchanged.
        val keyframeEvidence = DeepInspectKeyframeEvidence(
            animationCount = json.intField("animations"),
            keyedObjectCount = json.intField("keyedObjects"),
            keyedPropertyCount = json.intField("keyedProperties"),
            keyFrameCount = json.intField("keyFrames"),
            revTimelineAnimationBlockCount = json.intField("revTimelineAnimationBlocks"),
            revTimelineKeyedObjectBlockCount = json.intField("revTimelineKeyedObjectBlocks"),
            revTimelineKeyedPropertyBlockCount = json.intField("revTimelineKeyedPropertyBlocks"),
            revTimelinePromotedKeyedObjectDelta = json.intField("revTimelinePromotedKeyedObjectDelta"),
            revTimelinePromotedKeyedPropertyDelta = json.intField("revTimelinePromotedKeyedPropertyDelta"),
            revTimelinePromotedKeyFrameDelta = json.intField("revTimelinePromotedKeyFrameDelta"),
            revTimelineOwnedPropertyCount = json.intField("revTimelineOwnedProperties"),
            revTimelineOwnedKeyFrameCount = json.intField("revTimelineOwnedKeyFrames"),
            revTimelineExplicitOwnedPropertyCount = json.intField("revTimelineExplicitOwnedProperties"),
            revTimelineExplicitOwnedKeyFrameCount = json.intField("revTimelineExplicitOwnedKeyFrames"),
            revTimelineUniqueKeyedObjectRefCount = json.intField("revTimelineUniqueKeyedObjectRefs"),
            revTimelineUniqueKeyedPropertyRefCount = json.intField("revTimelineUniqueKeyedPropertyRefs"),
            revTimelineResolvedPropertyCount = json.intField("revTimelineResolvedProperties"),
            revTimelineResolvedKeyFrameCount = json.intField("revTimelineResolvedKeyFrames"),
            revTimelineUnresolvedPropertyCount = json.intField("revTimelineUnresolvedProperties"),
            revTimelineUnresolvedKeyFrameCount = json.intField("revTimelineUnresolvedKeyFrames"),
            revAcceptedLengthCodedKeyFrameCount = json.intField("revAcceptedLengthCodedKeyFrames"),
            revAcceptedExplicitValueKeyFrameCount = json.intField("revAcceptedExplicitValueKeyFrames"),
            revPairedShortExplicitValueKeyFrameCount = json.intField("revPairedShortExplicitValueKeyFrames"),
            revClosedShortExplicitValueKeyFrameCount = json.intField("revClosedShortExplicitValueKeyFrames"),
            revClosedNonstandardExplicitValueKeyFrameCount = json.intField("revClosedNonstandardExplicitValueKeyFrames"),
            revDefaultValueKeyFrameCount = json.intField("revDefaultValueKeyFrames"),
            revClosedShortDefaultValueKeyFrameCount = json.intField("revClosedShortDefaultValueKeyFrames"),
            revStandardDefaultBoolKeyFrameCount = json.intField("revStandardDefaultBoolKeyFrames"),
            revClosedNonstandardDefaultValueKeyFrameCount = json.intField("revClosedNonstandardDefaultValueKeyFrames"),
            revClosedNonstandardDefaultBoolKeyFrameCount = json.intField("revClosedNonstandardDefaultBoolKeyFrames"),
            revClosedNonstandardDefaultIdKeyFrameCount = json.intField("revClosedNonstandardDefaultIdKeyFrames"),
            revClosedNonstandardSingleFieldDefaultBoolKeyFrameCount =
                json.intField("revClosedNonstandardSingleFieldDefaultBoolKeyFrames"),
            revDiscardedUnownedKeyFrameCount = json.intField("revDiscardedUnownedKeyFrames")
        )
        // These two counts are kept in locals because they are stored on the evidence and also
        // passed to buildRelations, where a value above zero in either makes RecordStream
        // Confirmed.
        val recordCount = json.intField("recordCount")
        val coveredRecordCount = json.intField("coveredRecordCount")
        // animationNameAnchorCount decides whether a Rev file takes the Rev-specific
        // KeyframeOwnership branches. artProbeRecordCount takes the place of recordCount in the
        // Rev RecordStream reason when it is positive.
        val revSignals = DeepInspectRevSignalEvidence(
            animationNameAnchorCount = json.intField("revAnimationNameAnchors"),
            uniqueAnimationNameCount = json.intField("revUniqueAnimationNames"),
            rawLinearAnimationBlockCount = json.intField("revRawLinearAnimationBlocks"),
            uniqueRawLinearAnimationNameCount = json.intField("revRawUniqueLinearAnimationNames"),
            stateMachineNameAnchorCount = json.intField("revStateMachineNameAnchors"),
            uniqueStateMachineNameCount = json.intField("revUniqueStateMachineNames"),
            artProbeRecordCount = json.intField("revArtProbeRecordCount")
        )
        // embeddedBytes uses longField, so totals above 2147483647 are kept; read through
        // intField, 3000000000 would fail toIntOrNull and read as 0. imageAssetCount is only
        // preferred: buildRelations falls back to the file's embedded images when this value is
        // not positive.
        val resources = DeepInspectResourceEvidence(
            resourceBlockCount = json.intField("resourceBlocks"),
            imageAssetCount = json.intField("imageAssets"),
            pngImageCount = json.intField("pngImages"),
            webpImageCount = json.intField("webpImages"),
            svgAssetCount = json.intField("svgAssets"),
            embeddedBytes = json.longField("embeddedBytes")
        )
        // Diagnostics are copied to the result unchanged and take no part in building the
        // relations.
        val diagnostics = parseDiagnostics(json)
        // A blank or missing fileKind becomes "Unknown". Every Rev test in buildRelations compares
        // with "Rev" ignoring case, so "rev" and "REV" take the Rev branches, while "Unknown"
        // takes the generic branches.
        val fileKind = json.stringField("fileKind").ifBlank { "Unknown" }
        // Both list parsers return an empty list when their array key is missing or its brackets
        // never balance. A report cut off inside an array therefore loses that whole list, not
        // just its tail.
        val candidateWeightLists = parseCandidateWeightLists(json)
        val weightItems = parseWeightItems(json)
        // The default equals the literal that buildRelations puts on its draft. Any blank value,
        // including whitespace only, also falls back to it.
        val schemaVersion = json.stringField("schemaVersion").ifBlank { "joyous.deep-inspect.evidence.v0" }

        // The relations are computed from the same group instances stored in this result, so the
        // verdicts describe exactly these counts and lists. The result carries the parsed
        // schemaVersion, while the internal draft always carries the default literal.
        return DeepInspectEvidence(
            schemaVersion = schemaVersion,
            fileKind = fileKind,
            recordCount = recordCount,
            coveredRecordCount = coveredRecordCount,
            revSignals = revSignals,
            resources = resources,
            mesh = meshEvidence,
            keyframes = keyframeEvidence,
            candidateWeightLists = candidateWeightLists,
            weightItems = weightItems,
            relations = buildRelations(
                fileKind = fileKind,
                recordCount = recordCount,
                coveredRecordCount = coveredRecordCount,
                revSignals = revSignals,
                resources = resources,
                mesh = meshEvidence,
                keyframes = keyframeEvidence,
                candidateWeightLists = candidateWeightLists,
                weightItems = weightItems,
                fileInfo = fileInfo
            ),
            diagnostics = diagnostics
        )
    }

    /**
     * Returns eight relations in a fixed order: RecordStream, MeshImage, SkinWeightBinding,
     * WeightVertex, WeightMeshSkin, WeightBone, TendonClosure and KeyframeOwnership. Each status
     * comes from the first matching branch of an if/else chain, and each reason from a separate
     * chain whose tests can differ, so a status and its reason are not always from the same case.
     * TendonClosure depends only on tendonCount being positive.
     */
    private fun buildRelations(
        fileKind: String,
        recordCount: Int,
        coveredRecordCount: Int,
        revSignals: DeepInspectRevSignalEvidence,
        resources: DeepInspectResourceEvidence,
        mesh: DeepInspectMeshEvidence,
        keyframes: DeepInspectKeyframeEvidence,
        candidateWeightLists: List<DeepInspectCandidateWeightListEvidence>,
        weightItems: List<DeepInspectWeightItemEvidence>,
        fileInfo: RiveFileInfo
    ): List<DeepInspectRelationEvidence> {
        // Counts only EmbeddedAsset.Image entries among the file's embedded assets; other asset
        // kinds do not count.
        val embeddedImageAssetCount = fileInfo.embeddedAssets.count { it is EmbeddedAsset.Image }
        // The report's imageAssetCount wins when it is positive; otherwise the file's own image
        // count is used. For example, a report value of 0 with two embedded images gives 2, and a
        // report value of 3 with two embedded images gives 3. A negative report value also falls
        // back.
        val imageAssetCount = resources.imageAssetCount.takeIf { it > 0 } ?: embeddedImageAssetCount
        // hasImageEvidence is the only image input to MeshImage. With meshCount above zero it
        // makes that relation Inferred. Without it, a file with meshes is Unknown, and its reason
        // says no source image evidence was detected.
        val hasImageEvidence = imageAssetCount > 0
        // Provisional evidence without relations or diagnostics, used only to derive the weight chain.
        val evidenceDraft = DeepInspectEvidence(
            schemaVersion = "joyous.deep-inspect.evidence.v0",
            fileKind = fileKind,
            recordCount = recordCount,
            coveredRecordCount = coveredRecordCount,
            revSignals = revSignals,
            resources = resources,
            mesh = mesh,
            keyframes = keyframes,
            candidateWeightLists = candidateWeightLists,
            weightItems = weightItems,
            relations = emptyList(),
            diagnostics = emptyList()
        )
        // The summary supplies vertexChainCoverageCount, sharedMeshVertexChainCount,
        // deformChainCount, effectiveItemizedOwnerChainCount, safeDefaultBoneSlotChainCount and
        // the text fields used below. It is built before the list because WeightVertex and
        // WeightBone both read it.
        val weightChain = evidenceDraft.weightChainEvidence()

        // SkinWeightBinding is Inferred only when both skinCount and weightCount are positive. For
        // Rev files with explicit or default-only counts, its reason gains a breakdown in
        // brackets. For example, 2 skins, 10 weights, 6 explicit, 4 default-only, no clusters and
        // 10 vertex owners give "2 skin records and 10 weight records detected (6 explicit, 4
        // default-only inferred; 10 vertex owners)".
        return listOf(
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.RecordStream,
                status = if (coveredRecordCount > 0) {
                    // Covered records choose the reason text, but the status is Confirmed either
                    // way. For a Rev file with 40 covered records, artProbeRecordCount 0 and
                    // recordCount 55, the reason reads "40 covered runtime records; source probe
                    // keeps 55 raw records as format evidence".
                    EvidenceStatus.Confirmed
                } else if (recordCount > 0) {
                    // With only raw records and none covered, the status is still Confirmed; the
                    // reason says they were parsed as format evidence.
                    EvidenceStatus.Confirmed
                } else {
                    // Both counts are zero, negative or missing, which all look the same after
                    // intField.
                    EvidenceStatus.Unknown
                },
                reason = if (fileKind.equals("Rev", ignoreCase = true) && coveredRecordCount > 0) {
                    "$coveredRecordCount covered runtime records; source probe keeps ${revSignals.artProbeRecordCount.takeIf { it > 0 } ?: recordCount} raw records as format evidence"
                } else if (coveredRecordCount > 0) {
                    "$coveredRecordCount covered runtime records"
                } else if (recordCount > 0) {
                    "$recordCount raw records parsed as format evidence"
                } else {
                    "No runtime records parsed"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.MeshImage,
                status = if (mesh.meshCount > 0 && hasImageEvidence) EvidenceStatus.Inferred else if (mesh.meshCount > 0) EvidenceStatus.Unknown else EvidenceStatus.Unknown,
                reason = if (mesh.meshCount > 0 && hasImageEvidence) {
                    "${mesh.meshCount} mesh records and $imageAssetCount image assets are present"
                } else if (mesh.meshCount > 0) {
                    "Mesh records exist, but no source image asset evidence was detected"
                } else {
                    "No mesh records detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.SkinWeightBinding,
                status = if (mesh.skinCount > 0 && mesh.weightCount > 0) EvidenceStatus.Inferred else if (mesh.skinCount > 0 || mesh.weightCount > 0) EvidenceStatus.Unknown else EvidenceStatus.Unknown,
                reason = if (mesh.skinCount > 0 && mesh.weightCount > 0) {
                    "${mesh.skinCount} skin records and ${mesh.weightCount} weight records detected" +
                        if (fileKind.equals("Rev", ignoreCase = true) && (mesh.explicitWeightCount > 0 || mesh.defaultOnlyWeightCount > 0)) {
                            " (${mesh.explicitWeightCount} explicit, ${mesh.defaultOnlyWeightCount} default-only inferred" +
                                if (mesh.revSkinTranslationPairClusterCount > 0) {
                                    "; ${mesh.revSkinTranslationPairClusterCount} skin translation-pair clusters"
                                } else {
                                    ""
                                } +
                                if (mesh.revWeightVertexOwnerCount > 0) {
                                    "; ${mesh.revWeightVertexOwnerCount} vertex owners"
                                } else {
                                    ""
                                } +
                                ")"
                        } else {
                            ""
                        }
                } else if (mesh.skinCount > 0) {
                    "Skin records exist, but weight records were not detected"
                } else if (mesh.weightCount > 0) {
                    "Weight records exist, but skin records were not detected"
                } else {
                    "No skin or weight records detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.WeightVertex,
                status = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    mesh.weightCount > 0 &&
                    weightChain.vertexChainCoverageCount >= mesh.weightCount
                ) {
                    // Rev Inferred needs at least one Vertex-chain coverage per weight. With 10
                    // weights, a coverage of 10 or more gives Inferred; a coverage of 7 falls to
                    // the next branch.
                    EvidenceStatus.Inferred
                } else if (
                    fileKind.equals("Rev", ignoreCase = true) && weightChain.vertexChainCoverageCount > 0
                ) {
                    // Partial coverage stays Unknown, and so does coverage with a zero
                    // weightCount. The reason depends on weightCount, so a Rev file with coverage
                    // but no weights reports that no ownership evidence was detected.
                    EvidenceStatus.Unknown
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    // Non-Rev files are Confirmed from weightCount alone, with a fixed reason
                    // text. The weight chain is not consulted on this path.
                    EvidenceStatus.Confirmed
                } else {
                    // The Rev reason is built whenever weightCount is positive, whatever the
                    // status. It joins the chain's vertex, shared-mesh, residual and closure
                    // texts. The shared Mesh part appears only when sharedMeshVertexChainCount is
                    // positive.
                    EvidenceStatus.Unknown
                },
                reason = if (fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "${weightChain.vertexChainText} weight records have Vertex-chain evidence" +
                        if (weightChain.sharedMeshVertexChainCount > 0) {
                            "; shared Mesh ${weightChain.sharedMeshVertexText}"
                        } else {
                            ""
                        } +
                        "; residual ${weightChain.vertexResidualText}" +
                        "; closure ${weightChain.closureClassificationText}" +
                        if (mesh.revDecodedShortWeightIndexFieldCount > 0 || mesh.revDecodedShortWeightIndexTwoFieldCount > 0) {
                            "; short index fields ${mesh.revDecodedShortWeightIndexFieldCount}/${mesh.revDecodedShortWeightIndexTwoFieldCount}"
                        } else {
                            ""
                        }
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "Runtime Weight records are owned by MeshVertex records in the Rive object stream"
                } else {
                    "No Weight -> Vertex ownership evidence detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.WeightMeshSkin,
                status = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    mesh.weightCount > 0 &&
                    mesh.revWeightMeshOwnerCount == mesh.weightCount &&
                    mesh.revWeightSkinOwnerCount == mesh.weightCount
                ) {
                    // Both owner counts must equal weightCount exactly, so a count above it, such
                    // as 12 mesh owners for 10 weights, does not qualify either.
                    EvidenceStatus.Inferred
                } else if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    (mesh.revWeightMeshOwnerCount > 0 || mesh.revWeightSkinOwnerCount > 0)
                ) {
                    // Any mesh or skin owner evidence short of exact equality gives Unknown, even
                    // when weightCount is zero.
                    EvidenceStatus.Unknown
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    // Non-Rev files are Confirmed from weightCount alone, with a fixed reason that
                    // names no counts.
                    EvidenceStatus.Confirmed
                } else {
                    // Rev files with no owner counts at all also end here. When weights exist,
                    // their reason still quotes the ratios, for example 0/10.
                    EvidenceStatus.Unknown
                },
                reason = if (fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "${mesh.revWeightMeshOwnerCount}/${mesh.weightCount} weights have Mesh owners and ${mesh.revWeightSkinOwnerCount}/${mesh.weightCount} have Skin owner candidates from skinned Mesh child-list footers; ${mesh.revSkinnedMeshOwnerIdCount} mesh owner ids, ${mesh.revSkinnedMeshSkinOwnerIdCount} skin owner ids"
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "Runtime Weight records are reachable through Mesh-owned vertices and Mesh-owned Skin records"
                } else {
                    "No Weight -> Mesh/Skin ownership evidence detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.WeightBone,
                status = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    mesh.weightCount > 0 &&
                    weightChain.deformChainCount >= mesh.weightCount &&
                    weightChain.effectiveItemizedOwnerChainCount >= mesh.weightCount
                ) {
                    // Rev Inferred needs both the deform chain and the effective itemized owner
                    // chain to reach weightCount; 10 weights with deform 10 and itemized 9 fall
                    // through. The reason repeats this test, so the slot, default-slot and tendon
                    // suffixes appear only with this status.
                    EvidenceStatus.Inferred
                } else if (fileKind.equals("Rev", ignoreCase = true) && (mesh.revExplicitWeightValueFieldCount > 0 || mesh.revExplicitWeightIndexFieldCount > 0)) {
                    // Below full coverage, a Rev file is Unknown here if it has explicit value or
                    // index fields, and Unknown through the last branch if it has none. Whenever
                    // weights exist, the reason switches to the resolved-Bone ratio, for example
                    // "3/10 Weight items have resolved Bone targets; unresolved bone slot=2".
                    EvidenceStatus.Unknown
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    // Non-Rev files with weights get Inferred here, not Confirmed as in the two
                    // ownership relations above, and their reason names no counts.
                    EvidenceStatus.Inferred
                } else {
                    EvidenceStatus.Unknown
                },
                reason = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    mesh.weightCount > 0 &&
                    weightChain.deformChainCount >= mesh.weightCount &&
                    weightChain.effectiveItemizedOwnerChainCount >= mesh.weightCount
                ) {
                    "${weightChain.deformChainCount}/${mesh.weightCount} weights carry Vertex and Bone-slot chain; ${mesh.revWeightBoneInfluenceSlotCount} influence slots decoded, max slot index ${mesh.revMaxWeightBoneSlotIndex}" +
                        if (weightChain.safeDefaultBoneSlotChainCount > 0) {
                            "; ${weightChain.safeDefaultBoneSlotChainCount} weights use runtime default Weight.values=255 / indices=1"
                        } else {
                            ""
                        } +
                        if (mesh.revTendonBoneIdFieldCount > 0) {
                            "; ${mesh.revTendonBoneIdFieldCount} Tendon boneId fields decoded"
                        } else {
                            ""
                        } +
                        if (mesh.revTendonOrderGroupCount > 0) {
                            "; ${mesh.revTendonOrderGroupCount} candidate Skin -> Tendon order groups"
                        } else {
                            ""
                        }
                } else if (fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "${mesh.revExplicitWeightValueFieldCount}/${mesh.revExplicitWeightIndexFieldCount} explicit Weight values/indices fields decoded; ${mesh.revWeightResolvedBoneItemCount}/${mesh.weightCount} Weight items have resolved Bone targets" +
                        if (mesh.revWeightMissingTendonGroupItemCount > 0) {
                            "; missing tendon group=${mesh.revWeightMissingTendonGroupItemCount}"
                        } else {
                            ""
                        } +
                        if (mesh.revWeightUnresolvedBoneSlotItemCount > 0) {
                            "; unresolved bone slot=${mesh.revWeightUnresolvedBoneSlotItemCount}"
                        } else {
                            ""
                        } +
                        if (mesh.revWeightDefaultOnlyBoneSlotItemCount > 0) {
                            "; default-only=${mesh.revWeightDefaultOnlyBoneSlotItemCount}"
                        } else {
                            ""
                        }
                } else if (!fileKind.equals("Rev", ignoreCase = true) && mesh.weightCount > 0) {
                    "Runtime Weight values/indices fields can carry skin influence references"
                } else {
                    "No Weight -> Bone field evidence detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.TendonClosure,
                status = if (mesh.tendonCount > 0) EvidenceStatus.Inferred else EvidenceStatus.Unknown,
                reason = if (mesh.tendonCount > 0) {
                    "${mesh.tendonCount} tendon records detected"
                } else {
                    "No tendon records detected"
                }
            ),
            DeepInspectRelationEvidence(
                id = DeepInspectRelationId.KeyframeOwnership,
                status = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    revSignals.animationNameAnchorCount > 0 &&
                    keyframes.keyFrameCount > 0 &&
                    keyframes.keyedObjectCount > 0 &&
                    keyframes.keyedPropertyCount > 0 &&
                    keyframes.revTimelineResolvedPropertyCount >= keyframes.keyedPropertyCount &&
                    keyframes.revTimelineResolvedKeyFrameCount >= keyframes.keyFrameCount
                ) {
                    // Rev Inferred needs anchors, keyframes, keyed objects and keyed properties
                    // all above zero, and the resolved counts must reach their totals. For
                    // example, 12 keyed properties and 40 keyframes need at least 12 resolved
                    // properties and 40 resolved keyframes.
                    EvidenceStatus.Inferred
                } else if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    revSignals.animationNameAnchorCount > 0 &&
                    keyframes.keyFrameCount > 0 &&
                    keyframes.keyedObjectCount > 0 &&
                    keyframes.keyedPropertyCount > 0
                ) {
                    // The same gates without the resolution test give Unknown. The first reason
                    // branch uses exactly these gates, so both statuses show the explicit,
                    // ordered-fallback and unresolved breakdown.
                    EvidenceStatus.Unknown
                } else if (fileKind.equals("Rev", ignoreCase = true) && revSignals.animationNameAnchorCount > 0) {
                    // A Rev file with anchors but a zero keyframe, keyed object or keyed property
                    // count is Unknown. Its reason reports raw block and unique name counts
                    // instead.
                    EvidenceStatus.Unknown
                } else if (keyframes.keyFrameCount > 0 && keyframes.keyedObjectCount > 0) {
                    // Reached by non-Rev files and by Rev files with no animation name anchors.
                    // Keyframes plus keyed objects give Inferred without any resolution check.
                    EvidenceStatus.Inferred
                } else if (keyframes.keyFrameCount > 0) {
                    // Keyframes without keyed objects stay Unknown, and the reason says ownership
                    // was not detected.
                    EvidenceStatus.Unknown
                } else {
                    EvidenceStatus.Unknown
                },
                reason = if (
                    fileKind.equals("Rev", ignoreCase = true) &&
                    revSignals.animationNameAnchorCount > 0 &&
                    keyframes.keyFrameCount > 0 &&
                    keyframes.keyedObjectCount > 0 &&
                    keyframes.keyedPropertyCount > 0
                ) {
                    "${keyframes.animationCount} animation candidates from ${revSignals.rawLinearAnimationBlockCount} raw animation blocks and ${revSignals.animationNameAnchorCount} Rev anchors; " +
                        "${keyframes.revTimelineExplicitOwnedPropertyCount}/${keyframes.keyedPropertyCount} keyed properties carry explicit owner fields, ${keyframes.revTimelineExplicitOwnedKeyFrameCount}/${keyframes.keyFrameCount} keyframes carry explicit property fields; " +
                        "ordered fallback: ${keyframes.revTimelineOwnedPropertyCount}/${keyframes.keyedPropertyCount} properties, ${keyframes.revTimelineOwnedKeyFrameCount}/${keyframes.keyFrameCount} keyframes; " +
                        "unresolved: ${keyframes.revTimelineUnresolvedPropertyCount} properties, ${keyframes.revTimelineUnresolvedKeyFrameCount} keyframes"
                } else if (fileKind.equals("Rev", ignoreCase = true) && revSignals.animationNameAnchorCount > 0) {
                    "${revSignals.rawLinearAnimationBlockCount} raw animation blocks and ${revSignals.uniqueAnimationNameCount} unique animation/state names from ${revSignals.animationNameAnchorCount} Rev anchors; keyframe ownership is not decoded yet"
                } else if (keyframes.keyFrameCount > 0 && keyframes.keyedObjectCount > 0) {
                    "${keyframes.keyFrameCount} keyframes and ${keyframes.keyedObjectCount} keyed objects detected"
                } else if (keyframes.keyFrameCount > 0) {
                    "Keyframes exist, but keyed object ownership was not detected"
                } else {
                    "No keyframes detected"
                }
            )
        )
    }

    /**
     * Matches the quoted key, optional whitespace, a colon and an optional minus followed by
     * digits, and takes the first such match in the text. A quoted "5", null, true or a missing
     * key gives 0. 2.75 gives 2, because the digits before the dot match. 3000000000 gives 0,
     * because toIntOrNull rejects overflow. Regex.escape makes the key literal, and a non-numeric
     * value under a key does not block a later numeric occurrence.
     */
    private fun String.intField(name: String): Int {
        return Regex("\"" + Regex.escape(name) + "\"\\s*:\\s*(-?\\d+)")
            .find(this)
            ?.groupValues
            ?.getOrNull(1)
            ?.toIntOrNull()
            ?: 0
    }

    /**
     * Uses the same pattern as intField but converts with toLongOrNull, so byte totals and packed
     * weight fields above the Int range are kept. Values beyond the Long range, and non-integers
     * without leading digits, give 0L.
     */
    private fun String.longField(name: String): Long {
        return Regex("\"" + Regex.escape(name) + "\"\\s*:\\s*(-?\\d+)")
            .find(this)
            ?.groupValues
            ?.getOrNull(1)
            ?.toLongOrNull()
            ?: 0L
    }

    /**
     * Missing keys, non-string values and unterminated strings all give an empty string through
     * orEmpty. A found value is unescaped exactly once.
     */
    private fun String.stringField(name: String): String {
        return stringValue(name)?.let { unescapeJson(it) }.orEmpty()
    }

    /**
     * Severity, code and message are free strings with no validation. A diagnostic object lacking
     * one of them gets an empty string there instead of being dropped.
     */
    private fun parseDiagnostics(json: String): List<DeepInspectDiagnostic> {
        val body = arrayBody(json, "diagnostics") ?: return emptyList()
        // Each match is a brace pair with no brace inside it, and group 1 is its contents. The
        // field readers then run on that text alone, so one item's keys never fill another item's
        // fields. For [{"code":"a"},{"code":"b"}] this yields two diagnostics, with codes a and b.
        return Regex("\\{([^{}]*)}")
            .findAll(body)
            .map { match ->
                val item = match.groupValues[1]
                DeepInspectDiagnostic(
                    severity = item.stringField("severity"),
                    code = item.stringField("code"),
                    message = item.stringField("message")
                )
            }
            .toList()
    }

    private fun parseWeightItems(json: String): List<DeepInspectWeightItemEvidence> {
        val body = arrayBody(json, "weightItems") ?: return emptyList()
        // Uses the same brace matching as diagnostics. Items keep the order in which they appear
        // in the array text.
        return Regex("\\{([^{}]*)}")
            .findAll(body)
            .map { match ->
                val item = match.groupValues[1]
                // Each field defaults on its own: an item without boneSlotIndex reads 0, which
                // looks the same as slot 0. explicitWeight is true only for a positive integer.
                // The packed values use longField so that numbers above the Int range survive.
                DeepInspectWeightItemEvidence(
                    weightIndex = item.intField("weightIndex"),
                    meshListIndex = item.intField("meshListIndex"),
                    vertexIndex = item.intField("vertexIndex"),
                    vertexOwnerId = item.intField("vertexOwnerId"),
                    meshOwnerId = item.intField("meshOwnerId"),
                    skinOwnerId = item.intField("skinOwnerId"),
                    shapeOwnerId = item.intField("shapeOwnerId"),
                    boneSlotIndex = item.intField("boneSlotIndex"),
                    influenceSlotCount = item.intField("influenceSlots"),
                    packedWeightValues = item.longField("packedWeightValues"),
                    packedBoneIndices = item.longField("packedBoneIndices"),
                    boneSlotIndices = item.stringField("boneSlotIndices"),
                    weightValues = item.stringField("weightValues"),
                    tendonGroupParentId = item.intField("tendonGroupParentId"),
                    resolvedBoneIds = item.stringField("resolvedBoneIds"),
                    resolvedBoneNames = item.stringField("resolvedBoneNames"),
                    resolvedBoneEvidence = item.stringField("resolvedBoneEvidence"),
                    explicitWeight = item.intField("explicitWeight") > 0,
                    evidence = item.stringField("evidence")
                )
            }
            .toList()
    }

    private fun parseCandidateWeightLists(json: String): List<DeepInspectCandidateWeightListEvidence> {
        val body = arrayBody(json, "candidateWeightLists") ?: return emptyList()
        // Same brace-pair matching as the other lists. An empty array body gives an empty list.
        return Regex("\\{([^{}]*)}")
            .findAll(body)
            .map { match ->
                val item = match.groupValues[1]
                // tag is read as a number and tagHex as a string, separately, and nothing here
                // checks that they agree. nestedOwner and both limit-hit flags follow the
                // positive-integer rule.
                DeepInspectCandidateWeightListEvidence(
                    listIndex = item.intField("listIndex"),
                    meshObjectId = item.intField("meshObjectId"),
                    meshEncodingDiscriminator = item.intField("meshEncodingDiscriminator"),
                    tag = item.intField("tag"),
                    tagHex = item.stringField("tagHex"),
                    entryCount = item.intField("entryCount"),
                    ownerId = item.intField("ownerId"),
                    ownerFlag = item.intField("ownerFlag"),
                    nestedOwner = item.intField("nestedOwner") > 0,
                    ownerType = item.intField("ownerType"),
                    ownerName = item.stringField("ownerName"),
                    ownerParentId = item.intField("ownerParentId"),
                    entryOwnerIds = item.stringField("entryOwnerIds"),
                    entrySentinelCount = item.intField("entrySentinelCount"),
                    entryOwnerProbeCount = item.intField("entryOwnerProbeCount"),
                    entryOwnerResolvedCount = item.intField("entryOwnerResolvedCount"),
                    entryOwnerLinkedCount = item.intField("entryOwnerLinkedCount"),
                    entryMeshBoundedCount = item.intField("entryMeshBoundedCount"),
                    entryMeshLinkedCount = item.intField("entryMeshLinkedCount"),
                    entryMeshChainProbeCount = item.intField("entryMeshChainProbeCount"),
                    entryMeshChainResolvedCount = item.intField("entryMeshChainResolvedCount"),
                    entryMeshChainLinkedCount = item.intField("entryMeshChainLinkedCount"),
                    entryMeshChainLimitHit = item.intField("entryMeshChainLimitHit") > 0,
                    entryAnyMeshChainProbeCount = item.intField("entryAnyMeshChainProbeCount"),
                    entryAnyMeshChainResolvedCount = item.intField("entryAnyMeshChainResolvedCount"),
                    entryAnyMeshChainLinkedCount = item.intField("entryAnyMeshChainLinkedCount"),
                    entryAnyMeshChainLimitHit = item.intField("entryAnyMeshChainLimitHit") > 0,
                    entryOwnerObjects = item.stringField("entryOwnerObjects")
                )
            }
            .toList()
    }

    /**
     * Finds the first occurrence of the quoted name, then the first '[' after it, and returns the
     * text strictly between that bracket and its matching ']'. Brackets inside string values are
     * skipped by tracking quotes and backslash escapes, so a message such as "a]" does not end the
     * array early. Returns null when the key, the bracket or the balancing close is missing.
     */
    private fun arrayBody(
        json: String,
        name: String
    ): String? {
        val key = "\"$name\""
        val keyIndex = json.indexOf(key)
        if (keyIndex < 0) return null
        val arrayStart = json.indexOf('[', keyIndex + key.length)
        if (arrayStart < 0) return null

        // depth counts open square brackets from arrayStart. The opening bracket itself raises it
        // to 1, so the array ends when depth comes back to 0.
        var depth = 0
        var inString = false
        var escaped = false
        for (index in arrayStart until json.length) {
            val char = json[index]
            // Inside a string, only escape and closing-quote handling runs, so brackets there
            // never change depth.
            if (inString) {
                // The character after a backslash is consumed with no effect. A backslash-quote
                // pair keeps the string open, and an escaped backslash does not escape the quote
                // that follows it.
                if (escaped) {
                    escaped = false
                } else if (char == '\\') {
                    escaped = true
                } else if (char == '"') {
                    inString = false
                }
                // Skips the bracket checks for every character inside a string.
                continue
            }

            // Only square brackets are counted; braces are ignored. Nested arrays close in pairs
            // before the outer one: [[1],[2]] moves depth 1, 2, 1, 2, 1, 0.
            when (char) {
                '"' -> inString = true
                '[' -> depth += 1
                ']' -> {
                    depth -= 1
                    if (depth == 0) {
                        // Both outer brackets are excluded: for [{"a":1}] the body is {"a":1}.
                        return json.substring(arrayStart + 1, index)
                    }
                }
            }
        }
        // Reached when the text ends with depth still above 0, as in a cut-off report; the callers
        // turn this into an empty list.
        return null
    }

    /**
     * Finds the first occurrence of the quoted key, moves to the next colon and past whitespace,
     * and requires an opening quote there. It returns the raw characters up to the next unescaped
     * quote, with escapes still in place. Non-string values and strings with no closing quote give
     * null.
     */
    private fun String.stringValue(name: String): String? {
        val key = "\"$name\""
        val keyIndex = indexOf(key)
        if (keyIndex < 0) return null
        val colon = indexOf(':', keyIndex + key.length)
        if (colon < 0) return null
        var cursor = colon + 1
        while (cursor < length && this[cursor].isWhitespace()) cursor += 1
        // A value such as 42 or null stops here with null, which stringField turns into an empty
        // string. Unlike intField, there is no retry at a later occurrence of the key.
        if (cursor >= length || this[cursor] != '"') return null

        val start = cursor + 1
        cursor = start
        var escaped = false
        // Looks for the closing quote while honouring backslash escapes. For "say \"hi\"" the
        // escaped quotes are passed over, and the raw result is say \"hi\".
        while (cursor < length) {
            val char = this[cursor]
            if (escaped) {
                escaped = false
            } else if (char == '\\') {
                escaped = true
            } else if (char == '"') {
                // Returns the raw slice; unescaping is left to stringField.
                return substring(start, cursor)
            }
            cursor += 1
        }
        // Text that ends before a closing quote yields null, never a partial value.
        return null
    }

    private fun unescapeJson(value: String): String {
        // One pass, so an escaped backslash followed by n, r or t stays a backslash and a letter.
        return Regex("""\\([nrt"\\])""").replace(value) { match ->
            when (val escaped = match.groupValues[1]) {
                "n" -> "\n"
                "r" -> "\r"
                "t" -> "\t"
                else -> escaped
            }
        }
    }
}
