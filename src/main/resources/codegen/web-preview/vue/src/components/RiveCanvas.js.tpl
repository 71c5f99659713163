import { defineComponent, h, onBeforeUnmount, onMounted, ref, watch } from 'vue'
import { Rive } from '@rive-app/canvas'

export default defineComponent({
  props: { src: { type: String, required: true }, item: { type: Object, default: null } },
  setup(props) {
    const canvas = ref(null)
    let rive = null
    const load = () => {
      if (rive) rive.cleanup()
      if (!canvas.value || !props.item) return
      const player = new Rive({
        src: props.src,
        canvas: canvas.value,
        artboard: props.item.artboard || undefined,
        animations: props.item.animation || undefined,
        stateMachines: props.item.stateMachine || undefined,
        autoplay: true,
        onLoad: () => player.resizeDrawingSurfaceToCanvas(),
      })
      rive = player
    }
    onMounted(load)
    watch(() => [props.src, props.item], load)
    onBeforeUnmount(() => rive && rive.cleanup())
    return () => h('canvas', { ref: canvas, class: 'rive-canvas', width: 800, height: 600 })
  },
})
