# {{ preview.name }}

- Source: `{{ source.fileName }}`, served at `{{ preview.assetUrl }}`
- Artboard: `{{ preview.artboard }}`; mode: {{ preview.mode }} (animation `{{ preview.animation }}`, state machine `{{ preview.stateMachine }}`)
- Counts: {{ stats.artboards }} artboards, {{ stats.animations }} animations, {{ stats.stateMachines }} state machines, {{ stats.inputs }} inputs, {{ stats.assets }} assets

`preview.config.js` registers this preview in the page, which plays it through `src/components/RiveCanvas.js`. `Preview.vue` is a Vue single-file component
to copy into your app. `open-preview.html` plays the file beside it without the dev server (after `npm install`).
