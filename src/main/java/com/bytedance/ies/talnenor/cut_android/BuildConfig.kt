/*
 * A constant DEBUG flag that is false, so debug checks never pass.
 */
package com.bytedance.ies.talnenor.cut_android

object BuildConfig {
    const val DEBUG = false
}
