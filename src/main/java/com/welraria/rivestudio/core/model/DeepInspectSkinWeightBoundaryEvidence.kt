/*
 * Holds counts gathered about skins, weights and their owners, and derives from them a
 * boundary-evidence flag and owner-to-weight ratio text.
 */
package com.welraria.rivestudio.core.model

/**
 * Every count defaults to zero, so an instance built with no arguments reports no boundary
 * evidence.
 */
data class DeepInspectSkinWeightBoundaryEvidence(
    val skinCount: Int = 0,
    val weightCount: Int = 0,
    val skinnedWeightCount: Int = 0,
    val explicitWeightCount: Int = 0,
    val defaultOnlyWeightCount: Int = 0,
    val meshOwnerCount: Int = 0,
    val skinOwnerCount: Int = 0,
    val vertexOwnerCount: Int = 0,
    val boneSlotOwnerCount: Int = 0,
    val boneInfluenceSlotCount: Int = 0,
    val maxBoneSlotIndex: Int = 0,
    val meshChildListCount: Int = 0,
    val meshChildListVertexCount: Int = 0,
    val skinnedMeshChildListCount: Int = 0,
    val skinnedMeshOwnerIdCount: Int = 0,
    val skinTranslationPairClusterCount: Int = 0,
    val decodedWeightValueFieldCount: Int = 0,
    val decodedWeightIndexFieldCount: Int = 0,
    val decodedShortWeightIndexFieldCount: Int = 0,
    val decodedShortWeightIndexTwoFieldCount: Int = 0,
    val runtimeLikeSkinRecordCount: Int = 0,
    val runtimeLikeTendonRecordCount: Int = 0,
) {
    /**
     * True when at least one of these eleven counts is positive; skinCount through
     * maxBoneSlotIndex never affect it, and negative values count as absent.
     */
    val hasRevBoundaryEvidence: Boolean
        get() = listOf(
            meshChildListCount,
            meshChildListVertexCount,
            skinnedMeshChildListCount,
            skinnedMeshOwnerIdCount,
            skinTranslationPairClusterCount,
            decodedWeightValueFieldCount,
            decodedWeightIndexFieldCount,
            decodedShortWeightIndexFieldCount,
            decodedShortWeightIndexTwoFieldCount,
            runtimeLikeSkinRecordCount,
            runtimeLikeTendonRecordCount,
        ).any { it > 0 }

    /**
     * With weightCount 8, ownerRatio(3) gives "3/8"; with weightCount zero or negative it gives
     * just "3", so no "/0" appears.
     */
    fun ownerRatio(ownerCount: Int): String =
        if (weightCount > 0) "$ownerCount/$weightCount" else ownerCount.toString()
}
