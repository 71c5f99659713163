/*
 * Holds the identifiers and counters gathered for one candidate weight list, and compactText
 * flattens them into one diagnostic line. Defaults mark a value as unknown: -1 for ids, blank for
 * text, 0 for counts and false for flags. In most places compactText prints a negative id or blank
 * text as "?".
 */
package com.welraria.rivestudio.core.model

data class DeepInspectCandidateWeightListEvidence(
    val listIndex: Int = 0,
    val meshObjectId: Int = -1,
    val meshEncodingDiscriminator: Int = -1,
    val tag: Int = 0,
    val tagHex: String = "",
    val entryCount: Int = 0,
    val ownerId: Int = -1,
    val ownerFlag: Int = -1,
    val nestedOwner: Boolean = false,
    val ownerType: Int = -1,
    val ownerName: String = "",
    val ownerParentId: Int = -1,
    val entryOwnerIds: String = "",
    val entrySentinelCount: Int = 0,
    val entryOwnerProbeCount: Int = 0,
    val entryOwnerResolvedCount: Int = 0,
    val entryOwnerLinkedCount: Int = 0,
    val entryMeshBoundedCount: Int = 0,
    val entryMeshLinkedCount: Int = 0,
    val entryMeshChainProbeCount: Int = 0,
    val entryMeshChainResolvedCount: Int = 0,
    val entryMeshChainLinkedCount: Int = 0,
    val entryMeshChainLimitHit: Boolean = false,
    val entryAnyMeshChainProbeCount: Int = 0,
    val entryAnyMeshChainResolvedCount: Int = 0,
    val entryAnyMeshChainLinkedCount: Int = 0,
    val entryAnyMeshChainLimitHit: Boolean = false,
    val entryOwnerObjects: String = ""
) {
    /**
     * Builds each labelled fragment separately, then joins them with spaces in a fixed order, so
     * any parser of this text depends on that order.
     */
    fun compactText(): String {
        // A known ownerId wins over nestedOwner. For example, ownerId=3 with nestedOwner=true and
        // no flag set gives "owner=3 flag=-1".
        val ownerText = when {
            ownerId >= 0 -> "owner=$ownerId flag=$ownerFlag"
            nestedOwner -> "owner=nested"
            else -> "owner=?"
        }
        // Name and parent are shown only when ownerType is known. With ownerType=-1 they are
        // hidden even if they were set.
        val ownerObjectText = if (ownerType >= 0) {
            "type=$ownerType name=${ownerName.ifBlank { "?" }} parent=${if (ownerParentId >= 0) ownerParentId else "?"}"
        } else {
            "type=?"
        }
        // The counts go in the order linked/bounded/resolved/probe. For example, 2, 3, 4 and 5
        // give "entryMesh=2/3/4/5".
        val entryMeshText = "entryMesh=$entryMeshLinkedCount/$entryMeshBoundedCount/$entryOwnerResolvedCount/$entryOwnerProbeCount " +
            "sentinel=$entrySentinelCount"
        val entryOwnerText = "entryChain=$entryOwnerLinkedCount/$entryOwnerResolvedCount/$entryOwnerProbeCount"
        // "/limited" is appended only when a chain walk hit its limit.
        val meshChainText = "entryMeshChain=$entryMeshChainLinkedCount/$entryMeshChainResolvedCount/" +
            "$entryMeshChainProbeCount${if (entryMeshChainLimitHit) "/limited" else ""}"
        val anyMeshChainText = "entryAnyMeshChain=$entryAnyMeshChainLinkedCount/$entryAnyMeshChainResolvedCount/" +
            "$entryAnyMeshChainProbeCount${if (entryAnyMeshChainLimitHit) "/limited" else ""}"
        // For example, meshObjectId=7 with the discriminator left at -1 gives "mesh=7/d?".
        val meshObjectText = "mesh=${if (meshObjectId >= 0) meshObjectId else "?"}/d${if (meshEncodingDiscriminator >= 0) meshEncodingDiscriminator else "?"}"
        // tagHex is used when it is not blank, otherwise the decimal tag, so tag=26 with a blank
        // hex prints "tag=26".
        return "list#$listIndex $meshObjectText tag=${tagHex.ifBlank { tag.toString() }} entries=$entryCount " +
            "$ownerText $ownerObjectText $entryMeshText $entryOwnerText $meshChainText $anyMeshChainText " +
            "entryObjects=${entryOwnerObjects.ifBlank { "?" }} entryIds=${entryOwnerIds.ifBlank { "?" }}"
    }
}
