/*
 * Enumerates the eight inspected relations; displayName supplies the default name in
 * DeepInspectRelationEvidence.
 */
package com.welraria.rivestudio.core.model

enum class DeepInspectRelationId(val displayName: String) {
    RecordStream("record stream"),
    MeshImage("Mesh -> Image"),
    SkinWeightBinding("Skin / Weight binding"),
    WeightVertex("Weight -> Vertex"),
    WeightMeshSkin("Weight -> Mesh/Skin"),
    WeightBone("Weight -> Bone"),
    TendonClosure("Tendon closure"),
    KeyframeOwnership("keyframe & ownership")
}
