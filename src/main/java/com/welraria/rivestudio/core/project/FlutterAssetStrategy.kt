/*
 * The detector picks PUBSPEC_ASSETS for recognized Flutter kinds and MANUAL otherwise.
 */
package com.welraria.rivestudio.core.project

enum class FlutterAssetStrategy(val id: String) {
    PUBSPEC_ASSETS("pubspec-assets"),
    MANUAL("manual")
}
