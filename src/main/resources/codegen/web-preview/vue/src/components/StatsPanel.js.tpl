import { defineComponent, h } from 'vue'

export default defineComponent({
  props: { preview: { type: Object, required: true } },
  setup(props) {
    return () => h('dl', { class: 'stats' },
      Object.entries(props.preview.stats).flatMap(([name, value]) => [h('dt', name), h('dd', String(value))]))
  },
})
