# Rive preview ({{ preview.framework }})

A small page that plays `{{ source.fileName }}` with the Rive web runtime `@rive-app/canvas`.

```sh
npm install
npm run dev
```

Put the .riv file where `{{ preview.assetUrl }}` resolves (the `public/` folder serves it at the page root).
Each preview lives under `previews/<name>/`; `src/preview-registry.js` lists them all.

Detected project: framework {{ project.detected.framework }}, bundler {{ project.detected.bundler }},
language {{ project.detected.language }}, asset strategy {{ project.detected.assetStrategy }}
(confidence {{ project.detected.confidence }}).
