/*
 * Generates a preview page by passing every argument unchanged to
 * WebUsageReferenceGenerator.generate and returning its result. When no existingPreviewDirs are
 * given, the empty default list is what gets passed on, so the two generators' outputs always
 * match.
 */
package com.welraria.rivestudio.core.webpreview

import com.welraria.rivestudio.core.codegen.WebPreviewGeneration
import com.welraria.rivestudio.core.codegen.WebUsageReferenceGenerator
import com.welraria.rivestudio.core.model.RiveFileInfo
import com.welraria.rivestudio.core.project.WebFramework
import com.welraria.rivestudio.core.project.WebProjectProfile

object WebPreviewPageGenerator {
    fun generate(
        fileInfo: RiveFileInfo,
        profile: WebProjectProfile,
        framework: WebFramework,
        assetUrl: String,
        existingPreviewDirs: List<String> = emptyList(),
    ): WebPreviewGeneration {
        return WebUsageReferenceGenerator.generate(fileInfo, profile, framework, assetUrl, existingPreviewDirs)
    }
}
