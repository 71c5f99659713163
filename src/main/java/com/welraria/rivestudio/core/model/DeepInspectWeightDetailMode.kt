/*
 * Enumerates four levels of weight detail, from Unavailable to Itemized.
 */
package com.welraria.rivestudio.core.model

enum class DeepInspectWeightDetailMode {
    Unavailable,
    AggregateOnly,
    PartialItemized,
    Itemized,
}
