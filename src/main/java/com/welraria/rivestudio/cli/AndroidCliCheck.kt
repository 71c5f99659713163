package com.welraria.rivestudio.cli

/**
 * One check of an Android validation report; status is pass, warn, fail or blocked.
 */
internal data class AndroidCliCheck(
    val id: String,
    val status: String,
    val message: String,
)
