/*
 * Bundles the project directory and Rive file details that one validation run inspects.
 */
package com.welraria.rivestudio.core.tool

import com.welraria.rivestudio.core.model.RiveFileInfo
import java.io.File

data class IntegrationValidationRequest(
    val projectDir: File,
    val fileInfo: RiveFileInfo
)
