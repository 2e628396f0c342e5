/*
 * Caches one token across calls and fetches a new one from NLETokenRequester, using the configured
 * access and secret keys, only when the cache is empty or expired.
 */
package com.talnenor.solution.nlerequest

import com.talnenor.solution.TalneNorSolution
import java.util.Date

/**
 * @Description:获取nle的token
 */
object Token {
    var earlyToken: String = ""
    var thisTokenRequestTime: Long = 0

    @Throws(InterruptedException::class)
    fun getToken(): String? {
        //距上次请求超过86340秒（24小时减60秒）时重新获取token
        if (earlyToken == "" || (Date().time - thisTokenRequestTime) > 86340 * 1000) {
            // If a token is fetched at time t, calls reuse it until t plus 86,340,000 ms, and the
            // first call after that fetches a new one.
            earlyToken =
                NLETokenRequester(
                    TalneNorSolution.authorityConfig.volcAccessKey,
                    TalneNorSolution.authorityConfig.volcSecretKey
                ).token
            thisTokenRequestTime = Date().time
        }
        return earlyToken
    }
}
