package com.ss.ugc.android.editor.core.settings

/**
 * The editor's settings: a value per key; the caller's default when a key is unset or holds a
 * value of another type.
 */
object KVSettingsManager {
    private val values = HashMap<SettingsKey, Any>()

    @JvmStatic
    @Synchronized
    fun init(settings: IKVSettings?) {
        values.clear()
        settings?.let { values.putAll(it.settings()) }
    }

    @JvmStatic
    @Synchronized
    fun put(key: SettingsKey, value: Any) {
        values[key] = value
    }

    @Synchronized
    fun value(key: SettingsKey): Any? = values[key]

    inline fun <reified T : Any> get(key: SettingsKey, default: T): T = value(key) as? T ?: default
}
