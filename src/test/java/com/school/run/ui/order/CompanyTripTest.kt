/*
 * Drives a company driver's freight trip on CompanyOrderActivity against StubServers. openTrip
 * signs the company driver in, creates and assigns an order, sets a driver name and phone through
 * orderToDriver, enables GPS, and opens the trip screen with the order as its "data" extra. The
 * tests then move the order on by swipes, by server calls handed to the screen's fragment, and by
 * a cancellation notice. Each time they check both the screen and the order's state as read back
 * from the server.
 */
package com.school.run.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import cn.map.amaplib.GPSNaviActivity
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.models.TripOrder
import com.school.run.ui.Trips
import com.school.run.ui.running_errand.REOrderFinishedDetailActivity
import com.school.run.utils.NotifyUtils
import com.school.run.views.SlidingButton
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServers

@RunWith(RobolectricTestRunner::class)
class CompanyTripTest {
    private companion object {
        const val COMPANY_DRIVER = "13800000002"
    }

    private lateinit var orderId: String
    private lateinit var activity: CompanyOrderActivity

    /** A freight order with its company driver assigned, open on the trip screen. */
    @Before
    fun openTrip() {
        TestSupport.startServers()
        // signIn returns the driver's id, so the new order is assigned to the company driver
        // straight away.
        orderId = Trips.newOrder(TestSupport.signIn(COMPANY_DRIVER, Trips.PASSWORD))
        MMKV.defaultMMKV().encode("driverType", "COMPANY")
        TestSupport.call("api/freight/open/driver/orderToDriver", "orderId" to orderId, "driverName" to "张三", "driverPhone" to "13900000000")
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider is enabled before the screen is built, so the screen finds it on when
        // it starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity = Robolectric.buildActivity(CompanyOrderActivity::class.java,
                Intent().putExtra("data", Trips.order(orderId))).setup().get()
        // setup returns before the sliding button is in place, so the test idles until it exists.
        TestSupport.idleUntil { activity.findViewById<SlidingButton>(R.id.slidingButton) != null }
    }

    @Test
    fun eachSwipeMovesTheFreightOrderOnAndTheConsigneesReceiptLetsTheDriverCompleteIt() {
        val button = activity.findViewById<SlidingButton>(R.id.slidingButton)
        assertEquals("到达装货地点", button.text.toString())
        assertEquals("正在前往装货地点", activity.title.toString())

        Trips.swipe(button)
        // Each swipe makes a server call and the label changes only after the reply, hence the
        // idle loop; the order's state is then read from the server.
        TestSupport.idleUntil { button.text.toString() == "开始行程" }
        assertEquals("已到达装货地点", activity.title.toString())
        assertEquals("ARRIVE_DEP_ADDRESS", Trips.order(orderId).state?.code)

        Trips.swipe(button)
        TestSupport.idleUntil { button.text.toString() == "确认收货" }
        assertEquals("服务中", activity.title.toString())
        // Starting the trip also launches GPSNaviActivity.
        assertEquals(GPSNaviActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("IN_ITINERARY", Trips.order(orderId).state?.code)

        // "确认收货" hands over to the finished screen, which waits for the consignee.
        Trips.swipe(button)
        // The third swipe starts the finished screen for a result and finishes the trip screen.
        val waiting = shadowOf(activity).nextStartedActivityForResult.intent
        assertTrue(activity.isFinishing)
        assertEquals("等待用户收货", Robolectric.buildActivity(REOrderFinishedDetailActivity::class.java, waiting).setup().get()
                .findViewById<TextView>(R.id.text_order_title).text.toString())

        // The consignee confirms receipt; the driver opens the order again from the home list.
        val servers = StubServers.start()
        servers.confirmReceipt(orderId)
        // After confirmReceipt, the home list opens the order on the finished screen, which now
        // awaits the driver's confirmation.
        val reopened = Trips.openFromHomeList(orderId)
        assertEquals(REOrderFinishedDetailActivity::class.java.name, reopened.component!!.className)
        val finished = Robolectric.buildActivity(REOrderFinishedDetailActivity::class.java, reopened).setup().get()
        val title = finished.findViewById<TextView>(R.id.text_order_title)
        assertEquals("订单确认", title.text.toString())

        // The balance is read before confirming, so the credit can be checked as a difference.
        val balance = servers.driver(COMPANY_DRIVER).get("balanceMoney").asDouble
        finished.findViewById<View>(R.id.tv_sure).performClick()
        TestSupport.idleUntil { title.text.toString() == "订单已完成" }
        val order = Trips.order(orderId)
        assertEquals("SUCCESS", order.state?.code)
        // For example, a balance of 100 with money 50 and redPayMoney 5 must read 155 afterwards,
        // within 0.001.
        assertEquals(balance + order.orderMoney!!.money!! + order.orderMoney!!.redPayMoney!!,
                servers.driver(COMPANY_DRIVER).get("balanceMoney").asDouble, 0.001)
    }

    @Test
    fun theTripScreenFollowsTheOrdersTheServerHandsIt() {
        // The same order, moved on at the server: the trip shows it in its new state.
        TestSupport.call("api/freight/open/driver/arriveDepAddressByDriver", "orderId" to orderId)
        val first = activity.supportFragmentManager.findFragmentByTag("trip") as CompanyOrderFragment
        // refresh gets the order as the server holds it after arriveDepAddressByDriver, so the
        // button moves on to 开始行程 without any swipe.
        first.refresh(TripOrder(orderId).apply { orderList = arrayListOf(Trips.order(orderId)) })
        assertEquals("开始行程", activity.findViewById<SlidingButton>(R.id.slidingButton).text.toString())

        // A second order joins; when the platform completes the first, the trip goes on with the second.
        val next = Trips.newOrder(MMKV.defaultMMKV().decodeString("userId"))
        // batchArrived with both orders and index 0 replaces the fragment tagged "trip". The wait
        // ends only when a different fragment under that tag has a view.
        activity.batchArrived(TripOrder(orderId).apply { orderList = arrayListOf(Trips.order(orderId), Trips.order(next)) }, 0)
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("trip").let { it != first && it?.view != null } }
        activity.onOrderComplete(orderId)
        // Completing the first order leaves the second as currentOrder.
        assertEquals(next, activity.currentOrder.orderId)
    }

    @Test
    fun anOrderTheServerTakesAwayEndsTheTripScreen() {
        // What the socket does with the server's (2, 0x0201) push.
        NotifyUtils().changeOrder("""{"id":"$orderId"}""")
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("cd")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("cd")!!.view!!
        assertEquals("平台已取消订单！行程已结束!", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        dialog.findViewById<View>(R.id.tv_right).performClick()
        assertTrue(activity.isFinishing)
        // Confirming the dialog finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
