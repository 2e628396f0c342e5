/*
 * Null-safe emptiness check whose contract lets callers treat the text as non-null after a false
 * result.
 */
package com.ss.ugc.effectplatform.util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object TextUtils {
    @OptIn(ExperimentalContracts::class)
    fun isEmpty(text: CharSequence?): Boolean {
        contract { returns(false) implies (text != null) }
        return text == null || text.isEmpty()
    }
}
