/*
 * Carries the host and optional shared extra parameters for a template fetcher, validated in
 * Builder.build() before the config copies them.
 */
package com.talnenor.solution

import android.text.TextUtils

class TemplateFetcherConfig(builder: Builder) {

    val host: String = builder.host

    val extraCommonMap: Map<String, Any>? = builder.extraCommonMap

    class Builder {
        lateinit var host: String
            private set

        var extraCommonMap: Map<String, Any>? = null
            private set

        fun host(host: String) = apply { this.host = host }

        fun extraCommonMap(extraCommonMap: Map<String, Any>) = apply {
            this.extraCommonMap = extraCommonMap
        }

        /**
         * Calling build() before host() throws UninitializedPropertyAccessException from the
         * lateinit field; an empty host throws IllegalArgumentException.
         */
        fun build(): TemplateFetcherConfig {
            if (TextUtils.isEmpty(host)) {
                throw IllegalArgumentException("host is required")
            }
            return TemplateFetcherConfig(this)
        }
    }
}
