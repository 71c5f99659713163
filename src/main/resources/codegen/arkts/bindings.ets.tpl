{{ header }}export namespace {{ namespaceName }} {
{{ comment.bindings.filePath }}
  export const filePath = '{{ resourcePath }}'

{{ comment.bindings.rawfileResource }}
  export const rawfileResource = '{{ rawfileResource }}'

{{ comment.bindings.sections }}
{{ bindingsSections }}}
