/*
 * Uploads a small file with ApiClient.uploadMedia to the StubServers and fetches the returned URL
 * with a plain OkHttpClient, checking that the same four bytes come back.
 */
package com.school.run.proto

import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A photo or recording goes up as media and comes back from the URL the server answers. */
    @Test
    fun aMediaFileIsUploadedAndServedBackAtItsUrl() {
        StubServers.start().reset()
        val photo = File(context.cacheDir, "face.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }

        // blockingFirst waits for the first URL the upload Flowable emits, so the test runs
        // synchronously.
        val url = ApiClient.uploadMedia(context, photo).blockingFirst()
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.bytes()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), served)
    }
}
