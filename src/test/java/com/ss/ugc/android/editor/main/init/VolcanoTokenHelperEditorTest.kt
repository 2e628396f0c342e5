/*
 * Checks that the token helper signs its request with an HMAC-SHA256 key chain and reads the token
 * from the JSON reply. An OkHttp interceptor answers every call locally and keeps the request it
 * received. The test then rebuilds the expected signature on its own from the recorded X-Date
 * header and compares it with the Authorization header.
 */
package com.ss.ugc.android.editor.main.init

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class VolcanoTokenHelperEditorTest {
    /**
     * Access key, secret key, region and service. All four reappear below, in the Credential
     * prefix, the scope and the key chain.
     */
    private val params = SignParams("AK", "SK", "cn-north-1", "muse")

    /** Answers every call with [body] and keeps the request it got. */
    private class Server(private val body: String) : Interceptor {
        var request: Request? = null
        override fun intercept(chain: Interceptor.Chain): Response {
            request = chain.request()
            // A plain 200 response is enough here; whether a token comes back depends on the JSON
            // status field, as the second test shows.
            return Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }
    }

    /**
     * Returns the raw MAC bytes, not hex, because each step of the key chain is keyed by the
     * previous step's bytes.
     */
    private fun hmac(key: ByteArray, s: String) =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(s.toByteArray())

    @Test
    fun tokenRequestIsSignedAndTheTokenRead() {
        val server = Server("""{"status":0,"data":{"muse_token":"tok-1"}}""")
        val helper = VolcanoTokenHelper(OkHttpClient.Builder().addInterceptor(server).build(), params)

        assertEquals("tok-1", helper.getToken())

        val request = server.request!!
        val date = request.header("X-Date")!!
        // The first eight characters of X-Date are used as the day that opens the scope and the
        // key chain.
        val day = date.substring(0, 8)
        val auth = request.header("Authorization")!!
        val scope = "$day/cn-north-1/muse/request"
        assertTrue(auth, auth.startsWith("HMAC-SHA256 Credential=AK/$scope, SignedHeaders=content-type;x-date, Signature="))
        // the signature is the HMAC chain over the canonical request, computed here independently
        val canonical = listOf(
            "GET", "/", "Action=GetMuseToken&Version=2022-01-01",
            "content-type:application/json\nx-date:$date\n", "content-type;x-date", helper.shaEncrypt("")
        ).joinToString("\n")
        // The string to sign holds four lines: the algorithm, the full timestamp, the scope, and
        // the SHA-256 hex of the canonical request.
        val toSign = listOf("HMAC-SHA256", date, scope, helper.shaEncrypt(canonical)).joinToString("\n")
        // Key derivation: the day is signed under the secret key, then region, service and
        // "request" are signed in turn, each keyed by the previous result. The final key signs
        // toSign.
        var key = hmac("SK".toByteArray(), day)
        for (part in listOf("cn-north-1", "muse", "request")) key = hmac(key, part)
        // The helper's own bytes2Hex must give exactly the text written after Signature=.
        assertEquals(helper.bytes2Hex(hmac(key, toSign)), auth.substringAfter("Signature="))
    }

    @Test
    fun nonZeroStatusGivesNoToken() {
        val server = Server("""{"status":1001,"message":"bad key"}""")

        // A non-zero status makes getToken return null rather than throw.
        assertNull(VolcanoTokenHelper(OkHttpClient.Builder().addInterceptor(server).build(), params).getToken())
    }
}
