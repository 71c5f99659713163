export default {
  name: '{{ preview.name }}',
  dir: '{{ preview.dir }}',
  assetFile: '{{ preview.assetFile }}',
  assetUrl: '{{ preview.assetUrl }}',
  artboard: '{{ preview.artboard }}',
  animation: '{{ preview.animation }}',
  stateMachine: '{{ preview.stateMachine }}',
  mode: '{{ preview.mode }}',
  playbackItems: [
{{ preview.playbackItems }}
  ],
  stats: {
    artboards: {{ stats.artboards }},
    animations: {{ stats.animations }},
    stateMachines: {{ stats.stateMachines }},
    inputs: {{ stats.inputs }},
    assets: {{ stats.assets }},
  },
  project: {
    framework: '{{ project.detected.framework }}',
    evidence: '{{ project.evidence }}',
  },
}
