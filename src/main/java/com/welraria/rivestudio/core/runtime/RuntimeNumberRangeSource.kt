/*
 * Labels how a range was chosen, each label with its JSON string.
 */
package com.welraria.rivestudio.core.runtime

enum class RuntimeNumberRangeSource(val jsonValue: String) {
    Estimated("estimated"),
    Default("default"),
    PreviewLimit("previewLimit"),
}
