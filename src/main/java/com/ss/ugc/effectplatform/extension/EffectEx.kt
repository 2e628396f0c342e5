/*
 * Checks that the MD5 hex of id, a fixed salt and extra (empty when null) equals extra_tag; on a
 * mismatch it logs effect_id and returns false.
 */
package com.ss.ugc.effectplatform.extension

import belvanex.foundation.encryption.md5
import belvanex.foundation.logger.Logger
import com.ss.ugc.effectplatform.model.Effect

fun Effect.verifySign(): Boolean {
    val extra = this.extra?:""
    val encryptStr = this.id + "SIGN_SALT_PLACEHOLDER" + extra
    val sign = md5(encryptStr.toByteArrayExt()).hex
    val result = sign == extra_tag
    if (!result) {
        Logger.e("EffectEx", "${effect_id} verify failed")
    }
    return result
}
