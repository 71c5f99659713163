import { createElement as h } from 'react'

export default function StatsPanel({ preview }) {
  const rows = Object.entries(preview.stats)
  return h('dl', { className: 'stats' },
    rows.flatMap(([name, value]) => [h('dt', { key: name }, name), h('dd', { key: name + '-value' }, String(value))]))
}
