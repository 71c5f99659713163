package com.welraria.rivestudio.core.project

/**
 * Only UNKNOWN_FLUTTER and NON_FLUTTER give supported false in detector profiles.
 */
enum class FlutterProjectKind(val id: String) {
    FLUTTER_APP("flutter-app"),
    FLUTTER_PACKAGE("flutter-package"),
    FLUTTER_MODULE("flutter-module"),
    FLUTTER_ADD_TO_APP("flutter-add-to-app"),
    UNKNOWN_FLUTTER("unknown-flutter"),
    NON_FLUTTER("non-flutter")
}
