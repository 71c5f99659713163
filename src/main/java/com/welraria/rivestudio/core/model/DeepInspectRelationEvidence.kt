/*
 * Relation evidence entry; name defaults to the id's displayName unless passed explicitly.
 */
package com.welraria.rivestudio.core.model

data class DeepInspectRelationEvidence(
    val id        : DeepInspectRelationId,
    val status    : EvidenceStatus,
    val reason    : String,
    val name      : String = id.displayName
)
