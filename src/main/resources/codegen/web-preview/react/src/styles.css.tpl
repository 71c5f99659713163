body {
  margin: 0;
  font-family: system-ui, sans-serif;
  background: #1f232b;
  color: #f2f4f8;
}

.preview-shell {
  display: grid;
  grid-template-columns: 1fr 260px;
  gap: 16px;
  padding: 16px;
}

.rive-canvas {
  width: 100%;
  max-width: 800px;
  aspect-ratio: 4 / 3;
  background: #2b303a;
  border-radius: 8px;
}

.side-panel select,
.side-panel button {
  width: 100%;
  margin-bottom: 8px;
  padding: 6px;
  background: #f2f4f8;
  color: #1f232b;
  border: 1px solid #8a93a6;
  border-radius: 4px;
}

.side-panel button:hover {
  background: #d7e3ff;
}

.stats dt {
  color: #aab3c5;
}
