package com.talnenor.solution.nlerequest

import com.ss.ugc.android.editor.main.init.SignParams
import com.ss.ugc.android.editor.main.init.VolcanoTokenHelper
import okhttp3.OkHttpClient

/**
 * Requests the NLE token with the account's key pair, signed and sent by the editor's
 * VolcanoTokenHelper; empty when the service gives none.
 */
class NLETokenRequester(private val accessKey: String, private val secretKey: String) {
    val token: String
        get() = VolcanoTokenHelper(OkHttpClient(), SignParams(accessKey, secretKey, REGION, SERVICE)).getToken() ?: ""

    companion object {
        const val REGION = "cn-north-1"
        const val SERVICE = "muse"
    }
}
