{
  "name": "rive-studio-react-preview",
  "private": true,
  "version": "0.0.0",
  "type": "module",
  "description": "React preview of {{ source.fileName }} (template {{ runtime.version }})",
  "scripts": {
    "dev": "vite",
    "build": "vite build",
    "preview": "vite preview"
  },
  "dependencies": {
    "@rive-app/canvas": "^2.52.0",
    "react": "^18.3.1",
    "react-dom": "^18.3.1"
  },
  "devDependencies": {
    "vite": "^5.4.9"
  }
}
