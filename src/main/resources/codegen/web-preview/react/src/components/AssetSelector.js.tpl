import { createElement as h } from 'react'

export default function AssetSelector({ previews, previewIndex, itemIndex, onPreview, onItem }) {
  const preview = previews[previewIndex]
  return h('div', null,
    h('select', { value: previewIndex, onChange: (event) => onPreview(Number(event.target.value)) },
      previews.map((entry, index) => h('option', { key: entry.dir, value: index }, entry.name))),
    h('select', { value: itemIndex, onChange: (event) => onItem(Number(event.target.value)) },
      preview.playbackItems.map((entry, index) => h('option', { key: entry.id, value: index }, entry.label))))
}
