/*
 * Maps integer codes to event types.
 */
package com.welraria.rivestudio.core.model

enum class RiveEventType(val code: Int) {
    GENERAL(0),
    OPEN_URL(1);

    companion object {
        /**
         * Returns the entry whose code matches, and any unknown code, such as 5, falls back to
         * GENERAL.
         */
        fun fromCode(code: Int): RiveEventType =
            entries.find { it.code == code } ?: GENERAL
    }
}
