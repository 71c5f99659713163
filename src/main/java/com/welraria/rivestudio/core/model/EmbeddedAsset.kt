/*
 * Models the three kinds of asset held inside a .riv file, each sharing a name, a byte size and
 * CDN identifiers, with fromCode turning a numeric type code into a kind.
 */
package com.welraria.rivestudio.core.model

/**
 * An asset embedded inside a .riv file. Three distinct kinds.
 */
sealed class EmbeddedAsset {
    abstract val name: String
    abstract val sizeBytes: Long
    /**
     * cdnUuid and cdnUrl default to empty strings in every kind.
     */
    abstract val cdnUuid: String
    abstract val cdnUrl: String

    data class Font(
        override val name: String,
        override val sizeBytes: Long,
        override val cdnUuid: String = "",
        override val cdnUrl: String = "",
    ) : EmbeddedAsset()

    /**
     * Only Image adds width and height, both defaulting to 0.
     */
    data class Image(
        override val name: String,
        override val sizeBytes: Long,
        override val cdnUuid: String = "",
        override val cdnUrl: String = "",
        val width: Int = 0,
        val height: Int = 0,
    ) : EmbeddedAsset()

    data class Audio(
        override val name: String,
        override val sizeBytes: Long,
        override val cdnUuid: String = "",
        override val cdnUrl: String = "",
    ) : EmbeddedAsset()

    companion object {
        /** Maps a numeric asset type code to its asset kind. */
        fun fromCode(
            code: Int, name: String, sizeBytes: Long,
            cdnUuid: String = "", cdnUrl: String = "",
        ): EmbeddedAsset = when (code) {
            // Code 0 gives a Font, and so does any code outside 0 to 2; a code of 5, for example,
            // reaches the else branch.
            0 -> Font(name, sizeBytes, cdnUuid, cdnUrl)
            // No dimensions are passed here, so an Image built by fromCode keeps width and height
            // at 0.
            1 -> Image(name, sizeBytes, cdnUuid, cdnUrl)
            2 -> Audio(name, sizeBytes, cdnUuid, cdnUrl)
            else -> Font(name, sizeBytes, cdnUuid, cdnUrl) // unknown → safe default, never throw
        }
    }
}
