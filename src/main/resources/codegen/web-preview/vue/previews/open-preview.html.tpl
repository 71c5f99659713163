<!doctype html>
<html lang="en">
  <head>
    <meta charset="UTF-8" />
    <title>{{ preview.title }}</title>
    <script src="../../node_modules/@rive-app/canvas/rive.js"></script>
  </head>
  <body style="margin: 0; background: #1f232b">
    <canvas id="rive" width="640" height="480"></canvas>
    <script>
      const mode = '{{ preview.mode }}'
      const player = new rive.Rive({
        src: './{{ preview.assetFile }}',
        canvas: document.getElementById('rive'),
        artboard: '{{ preview.artboard }}' || undefined,
        animations: mode === 'animation' ? '{{ preview.animation }}' || undefined : undefined,
        stateMachines: mode === 'stateMachine' ? '{{ preview.stateMachine }}' || undefined : undefined,
        autoplay: true,
        onLoad: () => player.resizeDrawingSurfaceToCanvas(),
      })
    </script>
  </body>
</html>
