/*
 * Maps a web framework to the template folder, file names and template names used to render its
 * preview.
 */
package com.welraria.rivestudio.core.codegen

import com.welraria.rivestudio.core.project.WebFramework

internal enum class WebPreviewTemplateTarget(
    val framework: WebFramework,
    val folderName: String,
    val componentExtension: String,
    val mainFileName: String,
    val mainTemplateName: String,
    val previewComponentFileName: String,
    val previewComponentTemplateName: String,
) {
    React(WebFramework.REACT, "react", "js", "src/main.js", "src/main.js.tpl", "Preview.js", "Preview.js.tpl"),
    Vue(WebFramework.VUE, "vue", "js", "src/main.js", "src/main.js.tpl", "Preview.vue", "Preview.vue.tpl");

    /**
     * Resolves under the shared template root, e.g. the React entry gives TEMPLATE_ROOT/react.
     */
    val templateRoot: String
        get() = "${WebUsageReferenceGenerator.TEMPLATE_ROOT}/$folderName"

    companion object {
        /**
         * Next shares the React templates and Nuxt the Vue ones; any other framework falls back to
         * Vue.
         */
        fun from(framework: WebFramework): WebPreviewTemplateTarget = when (framework) {
            WebFramework.REACT -> React
            WebFramework.NEXT -> React
            WebFramework.VUE -> Vue
            WebFramework.NUXT -> Vue
            else -> Vue
        }
    }
}
