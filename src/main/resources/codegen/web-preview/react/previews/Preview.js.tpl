import { createElement as h, useEffect, useRef } from 'react'
import { Rive } from '@rive-app/canvas'

// Plays {{ source.fileName }}: artboard '{{ preview.artboard }}', {{ preview.mode }} mode.
export default function Preview() {
  const canvasRef = useRef(null)
  useEffect(() => {
    const mode = '{{ preview.mode }}'
    const rive = new Rive({
      src: '{{ preview.assetUrl }}',
      canvas: canvasRef.current,
      artboard: '{{ preview.artboard }}' || undefined,
      animations: mode === 'animation' ? '{{ preview.animation }}' || undefined : undefined,
      stateMachines: mode === 'stateMachine' ? '{{ preview.stateMachine }}' || undefined : undefined,
      autoplay: true,
      onLoad: () => rive.resizeDrawingSurfaceToCanvas(),
    })
    return () => rive.cleanup()
  }, [])
  return h('canvas', { ref: canvasRef, width: 640, height: 480, 'aria-label': '{{ preview.name }}' })
}
