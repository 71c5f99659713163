/*
 * Carries the executable name that render puts into every command example.
 */
package com.welraria.rivestudio.core.agent

data class RiveAgentSkillTemplateRequest(val cliCommand: String = "rivc")
