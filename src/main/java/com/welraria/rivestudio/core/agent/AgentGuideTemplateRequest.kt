/*
 * Carries the three paths for the agent guide template, with defaults giving placeholder text when
 * a path is unknown.
 */
package com.welraria.rivestudio.core.agent

data class AgentGuideTemplateRequest(
    val cliAbsolutePath: String = "<install the bundled CLI from the IDE first>",
    val installerJarPath: String = "<available after opening Joyous Inspector for Rive in the IDE>",
    val javaExecutablePath: String = "<managed by the Joyous Inspector for Rive IDE plugin>",
)
