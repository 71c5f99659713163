/*
 * Holds the skinning evidence for one weight entry and renders it as a single space-separated
 * summary line. Ids default to -1 and sequence strings to blank as their unset values, and
 * compactText prints both as "?" through two private helpers.
 */
package com.welraria.rivestudio.core.model

data class DeepInspectWeightItemEvidence(
    val weightIndex: Int = 0,
    val meshListIndex: Int = 0,
    val vertexIndex: Int = 0,
    val vertexOwnerId: Int = -1,
    val meshOwnerId: Int = -1,
    val skinOwnerId: Int = -1,
    val shapeOwnerId: Int = -1,
    val boneSlotIndex: Int = -1,
    val influenceSlotCount: Int = 0,
    val packedWeightValues: Long = -1L,
    val packedBoneIndices: Long = -1L,
    val boneSlotIndices: String = "",
    val weightValues: String = "",
    val tendonGroupParentId: Int = -1,
    val resolvedBoneIds: String = "",
    val resolvedBoneNames: String = "",
    val resolvedBoneEvidence: String = "",
    val explicitWeight: Boolean = false,
    val evidence: String = "",
) {
    /**
     * Fields are written in a fixed order, and packedWeightValues, packedBoneIndices,
     * resolvedBoneEvidence and evidence are left out. Example: weightIndex 3 with all else default
     * gives "w#3 list=0 vertex=0 vertexOwner=? mesh=? skin=? shape=? boneSlot=? slotSeq=?
     * weights=? tendonGroup=? bones=? names=? slots=0 explicit=false".
     */
    fun compactText(): String {
        return buildString {
            append("w#").append(weightIndex)
            append(" list=").append(meshListIndex)
            append(" vertex=").append(vertexIndex)
            append(" vertexOwner=").append(vertexOwnerId.idLabel())
            append(" mesh=").append(meshOwnerId.idLabel())
            append(" skin=").append(skinOwnerId.idLabel())
            append(" shape=").append(shapeOwnerId.idLabel())
            append(" boneSlot=").append(boneSlotIndex.idLabel())
            append(" slotSeq=").append(boneSlotIndices.sequenceLabel())
            append(" weights=").append(weightValues.sequenceLabel())
            append(" tendonGroup=").append(tendonGroupParentId.idLabel())
            append(" bones=").append(resolvedBoneIds.sequenceLabel())
            append(" names=").append(resolvedBoneNames.sequenceLabel())
            append(" slots=").append(influenceSlotCount)
            append(" explicit=").append(explicitWeight)
        }
    }

    /**
     * Any negative id prints as "?", not only the -1 default, while zero prints as 0.
     */
    private fun Int.idLabel(): String = takeIf { it >= 0 }?.toString() ?: "?"

    /**
     * Whitespace-only strings also count as unset.
     */
    private fun String.sequenceLabel(): String = takeIf(String::isNotBlank) ?: "?"
}
