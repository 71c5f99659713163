/*
 * These are the preview routes the detector adds per platform folder, and all desktop folders
 * share one.
 */
package com.welraria.rivestudio.core.project

enum class FlutterPreviewRoute(val id: String) {
    FLUTTER_ANDROID("flutter-android"),
    FLUTTER_WEB("flutter-web"),
    FLUTTER_IOS_INFO("flutter-ios-info"),
    FLUTTER_DESKTOP_0_0_9_10("flutter-desktop-0.0.9.10")
}
