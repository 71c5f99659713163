package com.welraria.rivestudio.cli

/**
 * The Android snippet flavours that `rivc snippet --target android --framework` selects.
 */
internal enum class AndroidCliFramework {
    KOTLIN,
    JAVA,
    COMPOSE,
}
