/*
 * Lists four weight visualization readiness levels, declared from Unavailable to Supported.
 */
package com.welraria.rivestudio.core.model

enum class DeepInspectWeightVisualizationReadiness {
    Unavailable,
    EvidenceOnly,
    Partial,
    Supported,
}
