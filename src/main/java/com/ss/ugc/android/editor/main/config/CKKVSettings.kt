package com.ss.ugc.android.editor.main.config

import com.ss.ugc.android.editor.core.settings.IKVSettings
import com.ss.ugc.android.editor.core.settings.SettingsKey

/**
 * The editor settings of this app; [fontPath] is the text font copied out of the assets.
 */
class CKKVSettings(val fontPath: String) : IKVSettings {
    override fun settings(): Map<SettingsKey, Any> = mapOf(SettingsKey.TEXT_FONT_PATH to fontPath)
}
