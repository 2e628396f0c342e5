/*
 * Three optional settings, set through Builder and copied into read-only fields when builder()
 * runs; any not set stays null.
 */
package com.ss.ugc.android.editor.base

import com.ss.ugc.android.editor.base.resource.base.EffectPanelResConfig

/**
 * Which resources the built-in resource provider serves to the effect and chroma panels.
 */
class ResourceConfig private constructor(builder: Builder) {
    val pictureEffectResConfig: EffectPanelResConfig? = builder.pictureEffectResConfig
    val peopleEffectResConfig: EffectPanelResConfig? = builder.peopleEffectResConfig
    val chromaResKey: String? = builder.chromaResKey

    /**
     * Each setter stores its value and returns the Builder for chaining, and a repeated call keeps
     * the last value.
     */
    class Builder {
        internal var pictureEffectResConfig: EffectPanelResConfig? = null
        internal var peopleEffectResConfig: EffectPanelResConfig? = null
        internal var chromaResKey: String? = null

        fun pictureEffectResConfig(config: EffectPanelResConfig) = apply { pictureEffectResConfig = config }

        fun peopleEffectResConfig(config: EffectPanelResConfig) = apply { peopleEffectResConfig = config }

        fun chromaResKey(key: String) = apply { chromaResKey = key }

        /**
         * Creates the ResourceConfig from the values set so far.
         */
        fun builder() = ResourceConfig(this)
    }
}
