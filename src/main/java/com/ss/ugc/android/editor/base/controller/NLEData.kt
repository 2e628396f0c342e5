/*
 * Bundles a restore error code with the draft's sticker id and name.
 */
package com.ss.ugc.android.editor.base.controller

import com.bytedance.ies.nle.editor_jni.NLEError

data class NLEData(val error: NLEError, val stickerId: String, val stickerName: String)
