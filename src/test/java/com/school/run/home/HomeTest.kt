package com.school.run.home

import android.Manifest
import android.os.Looper
import android.view.View
import com.school.run.TestSupport
import com.school.run.application.MApplication
import com.school.run.socket.SocketClient
import com.school.run.ui.MainActivity
import com.school.run.ui.Trips
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_main.view.*
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun closeSocket() = SocketClient.disconnect()

    /**
     * On duty the status badge pulses forever, so frames run only as the clock moves, one frame at a time
     * (an idle looper would run them without end).
     */
    private fun waitFor(done: () -> Boolean) {
        ShadowChoreographer.setPaused(true)
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    @Test
    fun theHomePageShowsDutyUnreadCountAndOrdersInService() {
        stubserver.StubServers.start().reset()
        val driverId = TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD)
        MMKV.defaultMMKV().encode("userPhone", Trips.DRIVER)
        Trips.newOrder(driverId)
        val page = Robolectric.setupActivity(MainActivity::class.java).findViewById<View>(android.R.id.content)
        waitFor { page.tv_unread.visibility == View.VISIBLE && page.tv_work_off.visibility == View.VISIBLE }
        val unread = TestSupport.call("api/freight/open/driver/msgUnRead", "driverId" to driverId)!!.asInt
        assertEquals(unread.toString(), page.tv_unread.text.toString())
        assertEquals("138****0001", page.tv_phone.text.toString())

        // Going on duty: the server keeps the new state and the page shows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        MApplication.city = "杭州市"
        page.tv_start_work.performClick()
        waitFor { page.tv_off_work.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, page.tv_home_state.visibility)
        assertEquals("LISTENING", TestSupport.call("api/freight/open/driver/driverIndex", "id" to driverId)!!.asJsonObject.get("workState").asString)

        // Going off duty is refused while an order is in service.
        page.tv_off_work.performClick()
        assertEquals("您有服务中的订单，服务完成后才能下班！", ShadowToast.getTextOfLatestToast())
    }
}
