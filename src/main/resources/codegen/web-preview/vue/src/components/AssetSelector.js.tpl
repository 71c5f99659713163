import { defineComponent, h } from 'vue'

export default defineComponent({
  props: {
    previews: { type: Array, required: true },
    previewIndex: { type: Number, required: true },
    itemIndex: { type: Number, required: true },
  },
  emits: ['preview', 'item'],
  setup(props, { emit }) {
    return () => h('div', [
      h('select', { value: props.previewIndex, onChange: (event) => emit('preview', Number(event.target.value)) },
        props.previews.map((entry, index) => h('option', { key: entry.dir, value: index }, entry.name))),
      h('select', { value: props.itemIndex, onChange: (event) => emit('item', Number(event.target.value)) },
        props.previews[props.previewIndex].playbackItems.map((entry, index) =>
          h('option', { key: entry.id, value: index }, entry.label))),
    ])
  },
})
