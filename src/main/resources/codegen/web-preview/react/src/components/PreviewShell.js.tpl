import { createElement as h, useState } from 'react'
import AssetSelector from './AssetSelector.js'
import RiveCanvas from './RiveCanvas.js'
import StatsPanel from './StatsPanel.js'

export default function PreviewShell({ previews }) {
  const [previewIndex, setPreviewIndex] = useState(0)
  const [itemIndex, setItemIndex] = useState(0)
  const preview = previews[previewIndex]
  if (!preview) return h('p', null, 'No previews registered.')
  const item = preview.playbackItems[itemIndex] || preview.playbackItems[0]
  return h('main', { className: 'preview-shell' },
    h(RiveCanvas, { src: preview.assetUrl, item }),
    h('aside', { className: 'side-panel' },
      h(AssetSelector, {
        previews,
        previewIndex,
        itemIndex,
        onPreview: (index) => { setPreviewIndex(index); setItemIndex(0) },
        onItem: setItemIndex,
      }),
      h(StatsPanel, { preview })))
}
