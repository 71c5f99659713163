package com.welraria.rivestudio.core.model

enum class LoopMode(val code: Int) {
    /**
     * fromCode matches on code, not ordinal, so entries can be reordered without changing the
     * mapping.
     */
    ONE_SHOT(0), LOOP(1), PING_PONG(2);

    companion object {
        /** Maps a numeric code to its loop mode; unknown codes fall back to ONE_SHOT. */
        fun fromCode(code: Int): LoopMode = entries.firstOrNull { it.code == code } ?: ONE_SHOT
    }
}
