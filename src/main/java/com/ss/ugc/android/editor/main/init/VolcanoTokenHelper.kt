/*
 * Fetches a muse token from a token service with a GET request whose Authorization header is an
 * HMAC-SHA256 signature in the Signature V4 style. getToken stamps the request with X-Date.
 * getAuthorization then builds a canonical request, hashes it into a string to sign and derives a
 * signing key by chaining HMACs over date, region, service and "request". The same X-Date value
 * feeds both the string to sign and the credential scope. Any failure is logged and returns null.
 */
package com.ss.ugc.android.editor.main.init

import com.volcengine.ck.logkit.LogKit
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * signParams supplies the access key, secret key, region and service used in the credential scope
 * and key derivation.
 */
class VolcanoTokenHelper(val client: OkHttpClient, val signParams: SignParams) {

    companion object {
        const val TAG = "VolcanoTokenHelper"

        /** Base url of the token service (LocalTokenServer's default port on this machine). */
        var host = "http://localhost:18094"
    }

    /**
     * Compact UTC timestamp pattern of eight date digits, T, six time digits and Z; the shorter
     * pattern keeps only the date part for the credential scope.
     */
    private val TIME_FORMAT_V4 = "yyyyMMdd'T'HHmmss'Z'"
    private val TIME_FORMAT_V4_1 = "yyyyMMdd"
    private val timeZone = TimeZone.getTimeZone("UTC")

    fun getToken(): String? {

        // X-Date is set before signing because getAuthorization reads it back, and it also becomes
        // part of the canonical and signed header lists.
        val tokenRequest = Request.Builder()
            .get()
            .url("$host/?Action=GetMuseToken&Version=2022-01-01")
            .header("Content-Type", "application/json")
            .header("X-Date", getCurrentFormatDate())
            .build()

        // 计算签名，并拼接最终请求
        val authorization = getAuthorization(tokenRequest)
        // Authorization is added after signing, so it is not among the headers the signature
        // covers.
        val urlIntl = tokenRequest.newBuilder()
        val request: Request = urlIntl
            .header("Authorization", authorization)
            .build()

        try {
            val execute: Response = client.newCall(request).execute()
            // A non-2xx response is closed and turned into an exception so it reaches the single
            // catch below.
            if (!execute.isSuccessful) {
                execute.close()
                throw RuntimeException(execute.message)
            }
            val responseData = execute.body!!.string()
            val jsonObject = JSONObject(responseData)
            // A nonzero status field in the JSON body counts as failure even when the HTTP call
            // succeeded.
            if (jsonObject.getInt("status") != 0) {
                throw RuntimeException(jsonObject.toString())
            }
            return jsonObject.getJSONObject("data").getString("muse_token")
        } catch (exception: Exception) {
            // Every exception here, whether from the network, the HTTP status, the JSON or a
            // missing field, ends in a null return instead of propagating.
            LogKit.e(TAG, "getToken failed", exception)
        }
        return null
    }

    private fun getAuthorization( tokenRequest: Request): String {
        // 构建规范请求串
        val canonicalRequest: String = getCanonicalRequest( tokenRequest)
        LogKit.d(TAG, "canonicalRequest:$canonicalRequest")
        val requestDate: String = tokenRequest.header("X-Date")?: getCurrentFormatDate()
        // 构建待签名字符串
        val stringToSign: String = getStringToSign( canonicalRequest, requestDate)
        LogKit.d(TAG, "toSign:$stringToSign")
        // 构建签名
        val signature: String? = getSignature( stringToSign, requestDate)
        LogKit.d(TAG, "signature:$signature")
        val credentialScope: String = getCredentialScope(requestDate)
        // Result shape: HMAC-SHA256 Credential=accessKey/date/region/service/request,
        // SignedHeaders=names, Signature=64 hex characters.
        return "HMAC-SHA256" + " Credential=" + signParams.accessKey + "/" + credentialScope +
                ", SignedHeaders=" + getSignedHeaders(tokenRequest) + ", Signature=" + signature
    }


    private fun getStringToSign(canonicalRequest: String, requestDate: String): String {
        val stringToSign = listOf(
            "HMAC-SHA256",
            requestDate,
            getCredentialScope(requestDate),
            shaEncrypt(canonicalRequest)
        )
        return stringToSign.joinToString(separator = "\n")
    }

    private fun getCredentialScope(requestDate: String): String {
        val credentialScope = listOf(
            getTimeStamp(requestDate), signParams.region, signParams.service, "request"
        )
        return credentialScope.joinToString(separator = "/")
    }

    private fun getCanonicalRequest(tokenRequest: Request): String {

        // Names are lowercased, sorted and emitted as name:value lines, so this block ends with a
        // newline before the next joined item.
        val headerItems = tokenRequest.headers.names().map { name -> name.lowercase(Locale.getDefault()) }
            .sorted()
        val sb = StringBuilder()
        for (headerItem in headerItems) {
            sb.append(headerItem).append(':').append(tokenRequest.headers.get(headerItem))
                .append('\n')
        }
        // The payload hash is SHA-256 of an empty string, matching a GET with no body; a missing
        // query becomes an empty line.
        val canonicalItems = listOf(
            tokenRequest.method,
            tokenRequest.url.encodedPath,
            tokenRequest.url.query ?: "",
            sb.toString(),
            getSignedHeaders(tokenRequest),
            shaEncrypt("")
        )
        return canonicalItems.joinToString(separator = "\n")
    }

    private fun getSignedHeaders( tokenRequest: Request): String {

        // Lowercased names are joined by semicolons in the order the request holds them.
        val headerItems = tokenRequest.headers.names().map { it.lowercase(Locale.getDefault()) }
            .toList()
        return headerItems.joinToString(separator = ";")
    }

    fun shaEncrypt(s: String): String {
        var encName = "SHA-256"
        var strDes: String? = null
        val by: ByteArray
        try {
            by = s.toByteArray(charset("UTF-8"))
            val md = MessageDigest.getInstance(encName)
            md.update(by)
            strDes = bytes2Hex(md.digest()) // to HexString
        } catch (e: NoSuchAlgorithmException) {
        }
        return strDes ?: ""
    }

    fun bytes2Hex(digest: ByteArray): String {
        var des = ""
        var tmp: String?
        for (i in digest.indices) {
            // Masking with 0xFF maps signed bytes to 0..255, so byte -1 becomes ff; single digits
            // are zero-padded, so 10 becomes 0a.
            tmp = Integer.toHexString(digest[i].toInt() and 0xFF)
            if (tmp.length == 1) {
                des += "0"
            }
            des += tmp
        }
        return des
    }

    @Throws(Exception::class)
    fun hmacSHA256(key: ByteArray?, content: String): ByteArray {
        return try {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            mac.doFinal(content.toByteArray())
        } catch (e: Exception) {
            throw Exception(
                "Unable to calculate a request signature: "
                        + e.message, e
            )
        }
    }

    private fun getSignature(stringToSign: String, requestDate: String): String? {
        var secretDate: ByteArray? = null
        var result: String? = null
        try {
            val secretKey = signParams.secretKey
            val secret = secretKey.toByteArray(charset("UTF-8"))
            val dateStamp = getTimeStamp(requestDate)
            // The secret keys an HMAC of the date stamp, and each output keys the next HMAC over
            // region, then service, then the literal request.
            secretDate = hmacSHA256(
                hmacSHA256(
                    hmacSHA256( hmacSHA256(secret, dateStamp), signParams.region),
                    signParams.service
                ),
                "request"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Errors in either stage are printed rather than thrown, so the method returns null when a
        // stage fails.
        try {
            result = bytes2Hex(hmacSHA256(secretDate, stringToSign))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun getCurrentFormatDate(): String {
        val simpleDateFormat = SimpleDateFormat(TIME_FORMAT_V4)
        simpleDateFormat.timeZone = timeZone
        return simpleDateFormat.format(Date())
    }


    /**
     * Reparses the long timestamp and keeps its eight-digit date. Both formats use the default
     * zone, so the digits carry over unchanged, and a parse failure yields an empty string.
     */
    private fun getTimeStamp(date: String): String {
        try {
            val dateStamp = SimpleDateFormat(TIME_FORMAT_V4).parse(date)
            val shortDateFormat = SimpleDateFormat(TIME_FORMAT_V4_1)
            return shortDateFormat.format(dateStamp)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }


}
