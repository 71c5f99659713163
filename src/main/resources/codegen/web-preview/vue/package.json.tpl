{
  "name": "rive-studio-vue-preview",
  "private": true,
  "version": "0.0.0",
  "type": "module",
  "description": "Vue preview of {{ source.fileName }} (template {{ runtime.version }})",
  "scripts": {
    "dev": "vite",
    "build": "vite build",
    "preview": "vite preview"
  },
  "dependencies": {
    "@rive-app/canvas": "^2.52.0",
    "vue": "^3.5.13"
  },
  "devDependencies": {
    "vite": "^5.4.9"
  }
}
