{{ registry.imports }}

export const previews = [{{ registry.items }}]
