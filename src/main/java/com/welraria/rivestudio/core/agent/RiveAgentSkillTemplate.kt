/*
 * Produces a Markdown skill guide that tells an agent how to inspect, snippet and validate Rive
 * `.riv` files through a command-line tool. The render function reads only the CLI command name
 * from its request and splices it into every shell example, so all examples name the same
 * executable. The text is built line by line and returned with the final newline trimmed off.
 * Nothing is cached, so each call rebuilds the whole guide.
 */
package com.welraria.rivestudio.core.agent

object RiveAgentSkillTemplate {
    /**
     * The default request already carries "rivc", so calling render() with no argument gives the
     * same text as passing a default request explicitly.
     */
    fun render(request: RiveAgentSkillTemplateRequest = RiveAgentSkillTemplateRequest()): String = buildString {
        // A blank command, such as "" or "   ", would leave each example starting with a space and
        // no program, so it also falls back to "rivc". A non-blank value is inserted as given,
        // without quoting or escaping.
        val cli = if (request.cliCommand.isBlank()) "rivc" else request.cliCommand
        appendLine("# Joyous Inspector for Rive Agent Skill")
        appendLine()
        appendLine("Use this skill when the user asks to inspect, integrate, preview, or validate Rive `.riv` animations in this project.")
        appendLine()
        appendLine("## Core Behavior")
        appendLine()
        appendLine("- Treat `.riv` files as binary assets. Do not guess Artboard, Animation, StateMachine, Input, Event, or ViewModel names.")
        appendLine("- Use Joyous Inspector for Rive CLI to read real metadata before editing integration code.")
        appendLine("- Prefer deterministic snippets and project-local metadata over hand-written string names.")
        appendLine("- Keep changes focused on the requested Rive integration task. Do not rewrite unrelated UI or project structure.")
        appendLine("- Explain any missing dependency, resource, or runtime limitation before making broad changes.")
        appendLine()
        appendLine("## Safe Commands")
        appendLine()
        appendLine("Inspect a Rive file:")
        appendLine()
        appendLine("```bash")
        // Every example uses the same sample path under the rawfile directory, which matches the
        // location recommended in the integration rules below.
        appendLine("$cli inspect entry/src/main/resources/rawfile/example.riv --json")
        appendLine("```")
        appendLine()
        appendLine("Get code-generation metadata:")
        appendLine()
        appendLine("```bash")
        appendLine("$cli metadata entry/src/main/resources/rawfile/example.riv")
        appendLine("```")
        appendLine()
        appendLine("Generate a conservative ArkTS snippet:")
        appendLine()
        appendLine("```bash")
        appendLine("$cli snippet entry/src/main/resources/rawfile/example.riv --target arkts")
        // Artboard and animation names that contain spaces are wrapped in escaped double quotes,
        // so the rendered shell line passes each one as a single argument.
        appendLine("$cli snippet entry/src/main/resources/rawfile/example.riv --artboard \"Access 2\" --target arkts")
        appendLine("$cli snippet entry/src/main/resources/rawfile/example.riv --artboard \"Access 2\" --animation \"AccessIdle\" --target arkts")
        appendLine("```")
        appendLine()
        appendLine("Generate or refresh this skill:")
        appendLine()
        appendLine("```bash")
        appendLine("$cli skill")
        appendLine("$cli skill --output .joyous/rive/SKILL.md")
        appendLine("```")
        appendLine()
        appendLine("Validate a Harmony/ArkTS integration after code edits:")
        appendLine()
        appendLine("```bash")
        appendLine("$cli validate . --riv entry/src/main/resources/rawfile/example.riv")
        appendLine("```")
        appendLine()
        appendLine("## Harmony / ArkTS Integration Rules")
        appendLine()
        appendLine("- `.riv` files should normally live under `entry/src/main/resources/rawfile`.")
        appendLine("- ArkTS snippets should use `RiveAnimationView` from `@ohos/rive`.")
        // This dependency range is fixed text that no request field can change.
        appendLine("- Current Harmony dependency baseline: `\"@ohos/rive\": \"^1.0.2\"`.")
        appendLine("- Use `@rawfile/<file-name>.riv` resource references for rawfile assets.")
        appendLine("- If a selected Artboard or Animation is not exposed by the current SDK snippet API, keep the generated code conservative and add a TODO rather than inventing APIs.")
        appendLine()
        appendLine("## Decision Flow")
        appendLine()
        appendLine("1. Locate the `.riv` file requested by the user. If unclear, search common rawfile locations.")
        appendLine("2. Run `inspect --json` or `metadata` to learn the actual file structure.")
        appendLine("3. Choose the default Artboard unless the user explicitly selected or named another one.")
        appendLine("4. If the user asks for a UI insertion, generate a small snippet first; do not create large wrapper abstractions unless requested.")
        appendLine("5. If StateMachine inputs are involved, use exact input names and types from metadata.")
        appendLine("6. After code edits, run `validate` when available, then verify resource paths, dependency declarations, imports, and string names against CLI output.")
        appendLine()
        appendLine("## Safety Boundaries")
        appendLine()
        appendLine("- Do not upload `.riv` files or metadata.")
        appendLine("- Do not install dependencies unless the user explicitly asks.")
        appendLine("- Do not launch device preview or install apps from this skill.")
        appendLine("- Do not modify PATH or shell startup files.")
        appendLine("- Do not overwrite generated bindings or existing business code without checking the current file contents.")
        appendLine()
        appendLine("## Output Expectations")
        appendLine()
        appendLine("- Successful CLI command output is on stdout.")
        appendLine("- Runtime warnings may appear on stderr; do not parse stderr as result data unless the command fails.")
        appendLine("- For machine-readable errors, use `--error-format json` before the command.")
        appendLine()
        appendLine("```bash")
        // The global error-format flag goes before the subcommand, as the preceding bullet says it
        // must.
        appendLine("$cli --error-format json metadata entry/src/main/resources/rawfile/example.riv")
        appendLine("```")
    }.trimEnd()
}
