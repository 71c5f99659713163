{
  "kind": "rive-studio.web-preview.runtime",
  "templateVersion": "{{ runtime.version }}",
  "framework": "{{ preview.framework }}",
  "runtimePackage": "@rive-app/canvas"
}
