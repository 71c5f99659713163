/*
 * Maps integer property-type codes to enum constants, with Unknown catching every code outside the
 * listed set.
 */
package com.welraria.rivestudio.core.model

enum class ViewModelPropertyType {
    None,
    String,
    Number,
    Boolean,
    Color,
    List,
    Enum,
    Trigger,
    ViewModel,
    Integer,
    SymbolListIndex,
    AssetImage,
    Artboard,
    Input,
    Any,
    Unknown;

    companion object {
        /**
         * Codes 0 to 12 follow declaration order, then jump to 99 and 100; a code such as 13 or -1
         * yields Unknown.
         */
        fun fromCode(code: Int): ViewModelPropertyType = when (code) {
            0 -> None
            1 -> String
            2 -> Number
            3 -> Boolean
            4 -> Color
            5 -> List
            6 -> Enum
            7 -> Trigger
            8 -> ViewModel
            9 -> Integer
            10 -> SymbolListIndex
            11 -> AssetImage
            12 -> Artboard
            99 -> Input
            100 -> Any
            else -> Unknown
        }
    }
}
