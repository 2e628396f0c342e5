package com.dalrivio.verecorder.record

import androidx.lifecycle.MutableLiveData
import com.ss.ugc.android.editor.core.utils.LiveDataBus.BusLiveData

/**
 * The recorder's event bus: one MutableLiveData per key, made on first use and shared by everyone
 * asking for that key. An observer gets the values set after it starts observing, not the one a
 * screen before it left behind.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = synchronized(bus) {
        bus.getOrPut(key) { BusLiveData() } as MutableLiveData<T>
    }

    companion object {
        private val instance = LiveDataBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
