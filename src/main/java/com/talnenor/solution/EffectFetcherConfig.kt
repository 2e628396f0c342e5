/*
 * Holds the settings an effect fetcher connects with. A fluent Builder records the values, and
 * build() checks the required ones before the config copies them.
 */
package com.talnenor.solution

import android.text.TextUtils

/**
 * Each property is read from the builder once, at construction, so later builder changes do not
 * reach a built config. Calling this constructor directly skips the build() checks.
 */
class EffectFetcherConfig(builder: Builder) {

    val host: String = builder.host

    val effectLitPath: String = builder.effectLitPath

    val modelPath: String = builder.modelPath

    val localModelPath: String = builder.localModelPath

    val effectLitExtraMap: Map<String, String>? = builder.effectLitExtraMap

    class Builder() {
        var host: String = ""
            private set

        var effectLitPath: String = ""
            private set

        var modelPath: String = ""
            private set

        var localModelPath: String = ""
            private set

        /**
         * Unlike the other builder fields, this one has a public setter; null means there are no
         * extra entries.
         */
        var effectLitExtraMap: Map<String, String>? = null

        fun host(host: String) = apply { this.host = host }

        fun effectLitPath(effectLitPath: String) = apply { this.effectLitPath = effectLitPath }

        fun modelPath(modelPath: String) = apply { this.modelPath = modelPath }

        fun localModelPath(localModelPath: String) = apply { this.localModelPath = localModelPath }

        fun effectLitExtraMap(extraMap: Map<String, String>?) = apply { this.effectLitExtraMap = extraMap }

        /**
         * Only host and effectLitPath are required; an empty modelPath or localModelPath passes
         * and keeps its empty default.
         */
        fun build(): EffectFetcherConfig {
            if (TextUtils.isEmpty(host)) {
                throw IllegalArgumentException("host is required")
            }
            if (TextUtils.isEmpty(effectLitPath)) {
                throw IllegalArgumentException("effectLitPath is required")
            }
            return EffectFetcherConfig(this)
        }

        /**
         * Emits JSON-like text with the values inserted as they are; the map appears as its own
         * toString output inside quotes, or as null when unset.
         */
        override fun toString(): String {
            return StringBuilder().apply {
                append("{")
                append("\"host\":\"$host\"")
                append(",\"effectLitPath\":\"$effectLitPath\"")
                append(",\"modelPath\":\"$modelPath\"")
                append(",\"localModelPath\":\"$localModelPath\"")
                append(",\"effectLitExtraMap\":\"$effectLitExtraMap\"")
                append("}")
            }.toString()
        }
    }
}
