/*
 * Fixed values for device preview: protocol version, HarmonyOS bundle and app names, default file
 * names and entry ability.
 */
package com.welraria.rivestudio.core.device

object DevicePreviewProtocol {
    const val VERSION = 1
    const val HARMONY_BUNDLE_NAME = "com.welraria.rivestudio.preview"
    const val HARMONY_APP_NAME_EN = "RiveStudio"
    const val HARMONY_APP_NAME_ZH_CN = "Rive预览工具"
    const val DEFAULT_RIV_FILE_NAME = "current.riv"
    const val DEFAULT_METADATA_FILE_NAME = "preview-session.json"
    const val DEFAULT_REPORT_FILE_NAME = "preview-report.json"
    const val HARMONY_ENTRY_ABILITY = "EntryAbility"
    /**
     * Built from the bundle name, so renaming the bundle also moves this path.
     */
    const val HARMONY_ENTRY_FILES_DIR =
        "/data/app/el2/100/base/$HARMONY_BUNDLE_NAME/haps/entry/files"
}
