/*
 * Renders the agent guide by filling the bundled markdown template resource with the CLI,
 * installer jar and Java executable paths. These come from an AgentGuideTemplateRequest, whose
 * defaults apply when no request is passed.
 */
package com.welraria.rivestudio.core.agent

import com.welraria.rivestudio.core.codegen.CodeTemplateRenderer

object AgentGuideTemplate {
    private const val TEMPLATE_PATH = "agent/JOYOUS_RIVE.md.tpl"

    fun render(request: AgentGuideTemplateRequest = AgentGuideTemplateRequest()): String {
        return CodeTemplateRenderer.renderResource(
            path = TEMPLATE_PATH,
            values = mapOf(
                "cliAbsolutePath" to request.cliAbsolutePath,
                "installerJarPath" to request.installerJarPath,
                "javaExecutablePath" to request.javaExecutablePath,
            ),
        )
    }
}
