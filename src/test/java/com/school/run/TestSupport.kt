package com.school.run

import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.school.run.proto.ApiClient
import com.tencent.mmkv.MMKV
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: the stand-in servers, waiting for their replies, a signed-in driver. */
object TestSupport {
    private val http = OkHttpClient()

    fun startServers() {
        stubserver.StubServers.start()
    }

    /** Runs the main looper (where replies are delivered) until [done] holds; fails after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }

    /**
     * A test's own request to the stand-in backend, at ApiClient's base URL and as the signed-in
     * driver (to set up what the test needs through the API); returns the reply's "data".
     */
    fun call(path: String, vararg fields: Pair<String, Any?>): JsonElement? {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(mapOf(*fields)))
        val request = Request.Builder().url(ApiClient.baseUrl + path).post(body)
        MMKV.defaultMMKV().decodeString("user_token")?.let { request.header("token", it) }
        http.newCall(request.build()).execute().use {
            val reply = JsonParser.parseString(it.body()!!.string()).asJsonObject
            check(reply.get("code").asInt == 0) { "$path: $reply" }
            return reply.get("data")
        }
    }

    /** Signs [account] in as the login screen does and keeps what it keeps: MMKV userId, user_token, random_key. */
    fun signIn(account: String, password: String): String {
        val data = call("api/oauth/noToken/login", "account" to account,
                "password" to Base64.encodeToString(password.toByteArray(), Base64.NO_WRAP),
                "grantSource" to "DRIVER", "grantType" to "password")!!.asJsonObject
        val userId = data.get("userId").asString
        MMKV.defaultMMKV().encode("userId", userId)
        MMKV.defaultMMKV().encode("user_token", data.get("token").asString)
        data.get("randomKey")?.let { MMKV.defaultMMKV().encode("random_key", it.asString) }
        return userId
    }
}
