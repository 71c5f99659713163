{
  "schemaVersion": "{{ metadataSchemaVersion }}",
  "kind": "{{ metadataKind }}",
  "language": "{{ language }}",
  "namespaceName": "{{ namespaceName }}",
  "fileBaseName": "{{ fileBaseName }}",
  "resourceReferences": {
{{ resourceReferencesJson }}
  },
  "capabilities": [
{{ capabilitiesJson }}  ],
  "generationTargets": [
{{ generationTargetsJson }}  ],
  "artboards": [
{{ artboardsJson }}  ]
}
