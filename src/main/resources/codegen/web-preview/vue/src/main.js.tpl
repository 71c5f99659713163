import { createApp, h } from 'vue'
import PreviewShell from './components/PreviewShell.js'
import { previews } from './preview-registry.js'
import './styles.css'

createApp({ render: () => h(PreviewShell, { previews }) }).mount('#app')
