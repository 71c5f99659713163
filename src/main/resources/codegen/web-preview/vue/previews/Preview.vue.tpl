<!-- Plays {{ source.fileName }}: artboard '{{ preview.artboard }}', {{ preview.mode }} mode. -->
<template>
  <canvas ref="canvas" width="640" height="480" aria-label="{{ preview.title }}"></canvas>
</template>

<script setup>
import { onBeforeUnmount, onMounted, ref } from 'vue'
import { Rive } from '@rive-app/canvas'

const canvas = ref(null)
let rive = null

onMounted(() => {
  const mode = '{{ preview.mode }}'
  const player = new Rive({
    src: '{{ preview.assetUrl }}',
    canvas: canvas.value,
    artboard: '{{ preview.artboard }}' || undefined,
    animations: mode === 'animation' ? '{{ preview.animation }}' || undefined : undefined,
    stateMachines: mode === 'stateMachine' ? '{{ preview.stateMachine }}' || undefined : undefined,
    autoplay: true,
    onLoad: () => player.resizeDrawingSurfaceToCanvas(),
  })
  rive = player
})

onBeforeUnmount(() => rive && rive.cleanup())
</script>
