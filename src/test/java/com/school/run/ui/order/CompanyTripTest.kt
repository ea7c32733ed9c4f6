package com.school.run.ui.order

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import cn.map.amaplib.GPSNaviActivity
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.ui.Trips
import com.school.run.views.SlidingButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompanyTripTest {

    @Test
    fun eachSwipeMovesTheFreightOrderOnAndStartingTheTripShowsTheTripState() {
        TestSupport.startServers()
        val driverId = TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD)
        val orderId = Trips.newOrder(driverId)
        TestSupport.call("api/freight/open/driver/orderToDriver", "orderId" to orderId, "driverName" to "张三", "driverPhone" to "13900000000")
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val activity = Robolectric.buildActivity(CompanyOrderActivity::class.java,
                Intent().putExtra("data", Trips.order(orderId))).setup().get()
        TestSupport.idleUntil { activity.findViewById<SlidingButton>(R.id.slidingButton) != null }
        val button = activity.findViewById<SlidingButton>(R.id.slidingButton)
        assertEquals("到达装货地点", button.text.toString())

        Trips.swipe(button)
        TestSupport.idleUntil { button.text.toString() == "开始行程" }
        assertEquals("ARRIVE_DEP_ADDRESS", Trips.order(orderId).state?.code)

        Trips.swipe(button)
        TestSupport.idleUntil { button.text.toString() == "确认收货" }
        assertEquals(GPSNaviActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("IN_ITINERARY", Trips.order(orderId).state?.code)
    }
}
