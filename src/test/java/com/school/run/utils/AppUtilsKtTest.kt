/*
 * Checks how parameter maps become JSON request bodies: plain JSON normally, or, while
 * MApplication.isEncrypted is set, the Base64 JSON under "object" signed with the stored
 * random_key. A null map becomes "{}" in every variant.
 */
package com.school.run.utils

import android.util.Base64
import cn.kt.baselib.utils.digest
import com.school.run.application.MApplication
import com.tencent.mmkv.MMKV
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilsKtTest {

    @After
    fun reset() {
        // isEncrypted is global, so it is reset to keep later tests on plain bodies.
        MApplication.isEncrypted = false
    }

    private fun text(body: okhttp3.RequestBody) = Buffer().also { body.writeTo(it) }.readUtf8()

    @Test
    fun parametersGoAsJsonOrSignedWithTheSessionKey() {
        val params = mapOf("driverId" to "9", "lat" to null, "calculatePredictCost" to true)
        // Null and boolean values stay in the JSON and keep their order.
        assertEquals("""{"driverId":"9","lat":null,"calculatePredictCost":true}""", text(toRequestBody(params)))

        MApplication.isEncrypted = true
        MMKV.defaultMMKV().encode("random_key", "k1")
        val signed = JSONObject(text(params.toRequestBody()))
        val json = String(Base64.decode(signed.getString("object"), Base64.NO_WRAP))
        assertEquals("9", JSONObject(json).getString("driverId"))
        // The sign is the digest of the Base64 object text followed by the key "k1", which here
        // gives 32 characters.
        assertEquals(digest(signed.getString("object") + "k1"), signed.getString("sign"))
        assertEquals(32, signed.getString("sign").length)
    }

    @Test
    fun aMissingMapGoesAsAnEmptyJsonObject() {
        assertEquals("{}", text(toRequestBody(null)))
        assertEquals("{}", text((null as Map<String, Any?>?).toLoggedRequestBody()))
        assertEquals("{}", text((null as Map<String, Any>?).toRequestBodys()))
    }
}
