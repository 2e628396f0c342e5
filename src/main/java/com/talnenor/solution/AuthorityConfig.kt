/*
 * Collects a license path, audio credentials, access keys and an error listener through a fluent
 * Builder, then copies them into a read-only AuthorityConfig. build checks that licensePath,
 * audioAppKey and audioToken are non-empty and throws IllegalArgumentException otherwise. The
 * access and secret keys are optional and become empty strings when unset.
 */
package com.talnenor.solution

import android.text.TextUtils

import com.ss.android.ugc.cut_log.LogUtil

class AuthorityConfig(builder: Builder) {

    val licensePath: String = builder.licensePath
    val audioAppKey: String = builder.audioAppKey
    val audioToken: String = builder.audioToken
    /**
     * Unset optional keys become empty strings, so readers of these two fields never handle null.
     */
    val volcAccessKey: String = builder.volcAccessKey ?: ""
    val volcSecretKey: String = builder.volcSecretKey ?: ""
    val authorityListener: AuthorityListener? = builder.authorityListener

    interface AuthorityListener {
        fun onError(errorCode: Int, errorMsg: String)
    }


    class Builder {
        /**
         * Reading a lateinit property before its setter runs throws
         * UninitializedPropertyAccessException, so build fails that way on a licensePath that was
         * never set, rather than with IllegalArgumentException.
         */
        lateinit var licensePath: String
            private set

        lateinit var audioAppKey: String
            private set

        lateinit var audioToken: String
            private set

        /**
         * Unlike the required fields, these two have public setters, so keys can be assigned
         * directly as well as through the fluent methods.
         */
        var volcAccessKey: String? = null

        var volcSecretKey: String? = null

        var authorityListener: AuthorityListener? = null
            private set

        /**
         * Each setter returns the Builder via apply, so calls chain, e.g.
         * Builder().licensePath(p).audioAppKey(k).audioToken(t).build().
         */
        fun licensePath(licensePath: String) = apply { this.licensePath = licensePath }

        fun volcAccessKey(volcAccessKey: String) = apply {
            this.volcAccessKey = volcAccessKey
        }

        fun volcSecretKey(volcSecretKey: String) = apply {
            this.volcSecretKey = volcSecretKey
        }

        fun audioAppKey(audioAppKey: String) = apply {
            this.audioAppKey = audioAppKey
        }

        fun audioToken(audioToken: String) = apply {
            this.audioToken = audioToken
        }

        fun authorityListener(authorityListener: AuthorityListener) = apply {
            this.authorityListener = authorityListener
        }

        fun build(): AuthorityConfig {
            if (TextUtils.isEmpty(licensePath)) {
                throw IllegalArgumentException("licensePath is required")
            }

            if (TextUtils.isEmpty(audioAppKey)) {
                throw IllegalArgumentException("audioAppKey is required")
            }

            if (TextUtils.isEmpty(audioToken)) {
                throw IllegalArgumentException("audioToken is required")
            }

            // Token and secret key are left out of the log
            LogUtil.d(TalneNorSolution.TAG, "AuthorityConfig: licensePath=$licensePath, audioAppKey=$audioAppKey")
            return AuthorityConfig(this)
        }

        override fun toString(): String {
            return "{\"licensePath\":\"$licensePath\",\"audioAppKey\":\"$audioAppKey\",\"audioToken\":\"$audioToken\",\"volcAccessKey\":\"$volcAccessKey\",\"volcSecretKey\":\"$volcSecretKey\"}"
        }
    }
}
