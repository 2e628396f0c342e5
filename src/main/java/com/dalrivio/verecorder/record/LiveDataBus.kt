package com.dalrivio.verecorder.record

import androidx.lifecycle.MutableLiveData

/**
 * The recorder's event bus: one MutableLiveData per key, made on first use and shared by everyone
 * asking for that key, so a later observer also gets the last value posted.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = synchronized(bus) {
        bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>
    }

    companion object {
        private val instance = LiveDataBus()

        @JvmStatic
        fun getInstance() = instance
    }
}
