/*
 * An Android variant of EffectConfig whose builder presets the platform to android and accepts an
 * Android JSON converter.
 */
package com.ss.ugc.effectplatform

import com.ss.ugc.effectplatform.bridge.jsonconverter.IAndroidJsonConverter
import com.ss.ugc.effectplatform.bridge.jsonconverter.IJsonConverter

class KNEffectConfiguration private constructor(builder: Builder) :
    EffectConfig(builder) {
    class Builder : EffectConfig.Builder() {
        var iJsonConverter: IAndroidJsonConverter? = null
            private set
        /**
         * Keeps the Android converter and gives the base builder a wrapped IJsonConverter, then
         * returns this for chaining.
         */
        fun jsonConverter(iAndroidJsonConverter: IAndroidJsonConverter): Builder {
            this.iJsonConverter = iAndroidJsonConverter

            if (iAndroidJsonConverter != null) {
                super.jsonConverter(IJsonConverter(iAndroidJsonConverter))
            }
            return this
        }

        /**
         * Runs for each new Builder, so every one starts with platform android.
         */
        init {
            platform("android")
        }
    }
}
