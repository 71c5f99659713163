/*
 * Immutable value record describing an Android project; appModulePath may be null, and equality
 * compares every field.
 */
package com.welraria.rivestudio.cli

internal data class AndroidCliProjectProfile(
    val projectKind: String,
    val language: String,
    val resourceStrategy: String,
    val previewRoute: String,
    val confidence: String,
    val packageName: String,
    val appModulePath: String?,
    val supported: Boolean,
    val evidence: List<String>,
)
