/*
 * Checks Token.getToken against a local token server that issues tokens only for the key pair
 * ak-1/sk-1 and counts how many it has issued. The keys reach Token through TalneNorSolution's
 * private authorityConfig, which is written by reflection. Token's cached token and request time
 * are static, so setUp clears them and points VolcanoTokenHelper at the server before each test.
 */
package com.talnenor.solution.nlerequest

import com.ss.ugc.android.editor.main.init.VolcanoTokenHelper
import com.talnenor.server.LocalTokenServer
import com.talnenor.solution.AuthorityConfig
import com.talnenor.solution.TalneNorSolution
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenTemplateTest {
    private val server = LocalTokenServer("ak-1", "sk-1").start()

    @Before
    fun setUp() {
        VolcanoTokenHelper.host = server.host
        Token.earlyToken = ""
        Token.thisTokenRequestTime = 0
    }

    @After
    fun tearDown() = server.stop()

    private fun keys(ak: String, sk: String) {
        TalneNorSolution::class.java.getDeclaredField("authorityConfig").apply { isAccessible = true }.set(
            TalneNorSolution,
            AuthorityConfig.Builder().licensePath("l").audioAppKey("k").audioToken("t").volcAccessKey(ak).volcSecretKey(sk).build()
        )
    }

    @Test
    fun aGoodKeyPairGetsATokenKeptForTheDay() {
        keys("ak-1", "sk-1")
        val token = Token.getToken()!!
        assertTrue(token.isNotEmpty())
        assertEquals(token, Token.getToken())
        assertEquals(1, server.issued)

        // Moving the recorded request time back makes the cached token count as old. The next call
        // therefore fetches a new token, and issued rises to 2.
        Token.thisTokenRequestTime -= 86_341_000L
        assertTrue(Token.getToken() != token)
        assertEquals(2, server.issued)
    }

    @Test
    fun aBadKeyPairGetsNoToken() {
        keys("ak-1", "wrong")
        assertEquals("", Token.getToken())
        keys("other", "sk-1")
        // A wrong secret and a wrong access key both yield an empty string and no issued token.
        assertEquals("", Token.getToken())
        assertEquals(0, server.issued)
    }
}
