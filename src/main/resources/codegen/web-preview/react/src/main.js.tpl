import { createElement as h } from 'react'
import { createRoot } from 'react-dom/client'
import PreviewShell from './components/PreviewShell.js'
import { previews } from './preview-registry.js'
import './styles.css'

createRoot(document.getElementById('app')).render(h(PreviewShell, { previews }))
