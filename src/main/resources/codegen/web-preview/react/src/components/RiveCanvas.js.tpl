import { createElement as h, useEffect, useRef } from 'react'
import { Rive } from '@rive-app/canvas'

export default function RiveCanvas({ src, item }) {
  const canvasRef = useRef(null)
  useEffect(() => {
    if (!canvasRef.current || !item) return undefined
    const rive = new Rive({
      src,
      canvas: canvasRef.current,
      artboard: item.artboard || undefined,
      animations: item.animation || undefined,
      stateMachines: item.stateMachine || undefined,
      autoplay: true,
      onLoad: () => rive.resizeDrawingSurfaceToCanvas(),
    })
    return () => rive.cleanup()
  }, [src, item])
  return h('canvas', { ref: canvasRef, className: 'rive-canvas', width: 800, height: 600 })
}
