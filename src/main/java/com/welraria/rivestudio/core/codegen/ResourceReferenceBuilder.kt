/*
 * Derives a ResourceReference from a file path by slicing the path after known directory markers
 * and turning the file stem into an Android-style resource name.
 */
package com.welraria.rivestudio.core.codegen

import java.io.File

object ResourceReferenceBuilder {
    fun fromRivePath(path: String): ResourceReference {
        val normalizedPath = path.replace(File.separatorChar, '/')
        val file = File(path)
        val fileName = file.name
        // Matching runs on the slash-normalized path, so the markers also match
        // backslash-separated paths. The first occurrence of a marker wins, and null means the
        // marker is absent.
        val harmonyResource = resourcePathAfter(normalizedPath, "/src/main/resources/")
        val flutterAssetPath = resourcePathAfter(normalizedPath, "/assets/")
        // For example, My-Anim 2.riv becomes my_anim_2, and a stem with no letters or digits ends
        // up empty and becomes null.
        val androidName = file.nameWithoutExtension
            .lowercase()
            .replace(Regex("[^a-z0-9_]+"), "_")
            .trim('_')
            .takeIf { it.isNotBlank() }
        val iosBundleName = fileName
        return ResourceReference(
            originalPath = path,
            fileName = fileName,
            harmonyResourcePath = harmonyResource,
            androidResourceName = androidName,
            iosBundleName = iosBundleName,
            flutterAssetPath = flutterAssetPath
        )
    }

    private fun resourcePathAfter(normalizedPath: String, marker: String): String? {
        val index = normalizedPath.indexOf(marker)
        return if (index >= 0) normalizedPath.substring(index + marker.length) else null
    }
}
