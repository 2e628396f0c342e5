package com.ss.ugc.android.editor.core.settings

/**
 * A set of editor settings handed to the SDK; its values are loaded into KVSettingsManager.
 */
interface IKVSettings {
    fun settings(): Map<SettingsKey, Any>
}
