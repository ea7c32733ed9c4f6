package com.school.run.proto

import android.util.Base64
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun servers() {
        StubServers.start().reset()
    }

    @After
    fun logout() {
        MMKV.defaultMMKV().removeValueForKey("user_token")
    }

    private fun json(body: okhttp3.ResponseBody) = JsonParser.parseString(body.string()).asJsonObject

    private fun post(path: String, body: String) =
        json(ApiClient.service.post(path, RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst())

    @Test
    fun aPhotoIsUploadedAsAFileIdAndAMediaFileAsItsUrl() {
        val photo = File(context.cacheDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

        val id = ApiClient.uploadFiles(context, photo, "LOCAL", "driver", "driver").blockingFirst().get("id").asString
        assertTrue(id.isNotEmpty())

        val url = ApiClient.uploadMedia(context, photo).blockingFirst()
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), served)
    }

    @Test
    fun theSignedInDriversRequestsCarryItsSession() {
        assertEquals(40000, post("api/freight/open/driver/walletHome", """{"id":"10001"}""").get("code").asInt)

        val password = Base64.encodeToString("123456".toByteArray(), Base64.NO_WRAP)
        val login = post("api/oauth/noToken/login",
            """{"account":"13800000001","password":"$password","grantSource":"DRIVER","grantType":"password"}""")
        MMKV.defaultMMKV().encode("user_token", login.getAsJsonObject("data").get("token").asString)

        val wallet = post("api/freight/open/driver/walletHome", """{"id":"10001"}""")
        assertEquals(0, wallet.get("code").asInt)
        assertEquals(100.0, wallet.getAsJsonObject("data").get("balanceMoney").asDouble, 1e-9)
    }
}
