package com.welraria.rivestudio.core.model

/**
 * How a piece of metadata was determined.
 */
enum class EvidenceStatus {
    Confirmed,
    Inferred,
    Unknown,
    Conflict,
}
