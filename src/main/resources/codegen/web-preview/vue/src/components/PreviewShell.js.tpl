import { computed, defineComponent, h, ref } from 'vue'
import AssetSelector from './AssetSelector.js'
import RiveCanvas from './RiveCanvas.js'
import StatsPanel from './StatsPanel.js'

export default defineComponent({
  props: { previews: { type: Array, required: true } },
  setup(props) {
    const previewIndex = ref(0)
    const itemIndex = ref(0)
    const preview = computed(() => props.previews[previewIndex.value])
    return () => {
      if (!preview.value) return h('p', 'No previews registered.')
      const item = preview.value.playbackItems[itemIndex.value] || preview.value.playbackItems[0]
      return h('main', { class: 'preview-shell' }, [
        h(RiveCanvas, { src: preview.value.assetUrl, item }),
        h('aside', { class: 'side-panel' }, [
          h(AssetSelector, {
            previews: props.previews,
            previewIndex: previewIndex.value,
            itemIndex: itemIndex.value,
            onPreview: (index) => { previewIndex.value = index; itemIndex.value = 0 },
            onItem: (index) => { itemIndex.value = index },
          }),
          h(StatsPanel, { preview: preview.value }),
        ]),
      ])
    }
  },
})
