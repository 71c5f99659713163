/*
 * Replaces each {{key}} placeholder in a template with its value from the map, and can first load
 * the template text from a classpath resource.
 */
package com.welraria.rivestudio.core.codegen

internal object CodeTemplateRenderer {
    fun renderResource(
        path: String,
        values: Map<String, String>,
    ): String = render(loadResource(path), values)

    fun render(
        template: String,
        values: Map<String, String>,
    ): String =
        placeholderPattern.replace(template) { match ->
            values[match.groupValues[1]] ?: match.value
        }

    private fun loadResource(path: String): String {
        val stream =
            CodeTemplateRenderer::class.java.classLoader.getResourceAsStream(path)
                ?: throw IllegalStateException("Missing codegen template resource: $path")

        return stream.bufferedReader().use { it.readText() }
    }

    /**
     * Spaces around the key are allowed, and keys may use letters, digits, _, . and -.
     */
    private val placeholderPattern = Regex("""\{\{\s*([A-Za-z0-9_.-]+)\s*}}""")
}
