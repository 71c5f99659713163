# Joyous Inspector for Rive: agent guide

This project uses Rive `.riv` animations. Read their real names with the Joyous Inspector for Rive CLI
before writing integration code; never guess Artboard, Animation, StateMachine, Input, Event or
ViewModel names.

## Tools on this machine

- CLI: `{{ cliAbsolutePath }}`
- Installer: `{{ installerJarPath }}`
- Java runtime: `{{ javaExecutablePath }}`

Install the CLI once with `"{{ javaExecutablePath }}" -jar "{{ installerJarPath }}" install --no-path`.

## Commands

```bash
"{{ cliAbsolutePath }}" inspect path/to/file.riv --json
"{{ cliAbsolutePath }}" metadata path/to/file.riv
"{{ cliAbsolutePath }}" snippet path/to/file.riv --target arkts
"{{ cliAbsolutePath }}" validate . --riv path/to/file.riv
"{{ cliAbsolutePath }}" runtime parameters path/to/file.riv --json
```

## Rules

- Every command above is read-only; only `skill --output`, `reference` and `skeleton export --output` write files.
- Keep changes focused on the requested Rive integration and explain any missing dependency first.
