/*
 * Drives the errand trip screen, REOrderDetailActivity hosting a RETripFragment tagged "trip",
 * against stub servers. setUp gives every test a fresh order for the signed-in driver and a GPS
 * provider that is turned on. openTrip builds the activity from an intent and waits for the
 * fragment's view. The tests walk the sliding button through its states with the title following,
 * hand a batch trip on to the next order, and cancel through RECancelOrderActivity with the result
 * passed back. The last test confirms completion on REOrderFinishedDetailActivity after calling
 * the server steps directly.
 */
package com.school.run.ui.running_errand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.RadioButton
import com.amap.api.maps.MapView
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.models.TripOrder
import com.school.run.ui.Trips
import com.school.run.ui.running_errand.subscribers.RETripFragment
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

@RunWith(RobolectricTestRunner::class)
class ErrandTripTest {
    /**
     * Reassigned before each test by setUp, so no two tests share an order.
     */
    private lateinit var orderId: String

    @Before
    fun setUp() {
        TestSupport.startServers()
        orderId = Trips.newOrder(TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD))
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Turns on the GPS provider on the shadow LocationManager, so the trip screen finds it
        // enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /**
     * By default the whole Order goes in under "data". A caller may instead pass only "orderId",
     * as the first test does.
     */
    private fun openTrip(intent: Intent = Intent().putExtra("data", Trips.order(orderId))): Pair<REOrderDetailActivity, RETripFragment> {
        val activity = Robolectric.buildActivity(REOrderDetailActivity::class.java, intent).setup().get()
        // setup() alone may not leave the "trip" fragment with a view, so this polls until it has
        // one before handing it back.
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("trip")?.view != null }
        return activity to activity.supportFragmentManager.findFragmentByTag("trip") as RETripFragment
    }

    @Test
    fun anOrderOpenedByIdIsSetOffArrivedAndStartedBySwipingWithTheTitleFollowing() {
        val (activity, trip) = openTrip(Intent().putExtra("orderId", orderId))
        val button = trip.view!!.findViewById<SlidingButton>(R.id.slidingButton)
        assertEquals("前往装货点", button.text.toString())
        assertEquals("前往装货地点", activity.title.toString())

        // The first swipe opens a dialog tagged "cdcd" in the fragment's child manager. The button
        // only moves to its next state after that dialog's tv_right is tapped.
        Trips.swipe(button)
        TestSupport.idleUntil { trip.childFragmentManager.findFragmentByTag("cdcd")?.view != null }
        (trip.childFragmentManager.findFragmentByTag("cdcd") as DialogFragment).view!!.findViewById<View>(R.id.tv_right).performClick()
        // The button and title move in pairs. 到达装货地点 goes with 正在前往装货地点, 开始行程 goes with 已到达装货地点,
        // and 装卸完成 goes with 行程中.
        TestSupport.idleUntil { button.text.toString() == "到达装货地点" }
        assertEquals("正在前往装货地点", activity.title.toString())
        Trips.swipe(button)
        TestSupport.idleUntil { button.text.toString() == "开始行程" }
        assertEquals("已到达装货地点", activity.title.toString())
        // The camera frames the trip's points at street scale, not the whole country.
        assertTrue(trip.view!!.findViewById<MapView>(R.id.mapView).map.cameraPosition.zoom > 10)
        Trips.swipe(button)
        TestSupport.idleUntil { button.text.toString() == "装卸完成" }
        assertEquals("行程中", activity.title.toString())
        // After the third swipe the server's order state is IN_ITINERARY.
        assertEquals("IN_ITINERARY", Trips.order(orderId).state?.code)
    }

    @Test
    fun anOrderThePlatformCompletesHandsTheTripOnToTheNextOrder() {
        val (activity, first) = openTrip()
        // A second order for the same driver, whose id sign-in stored in MMKV under "userId".
        val next = Trips.newOrder(MMKV.defaultMMKV().decodeString("userId"))
        // The batch lists the current order first and the new one second.
        activity.batchArrived(TripOrder(orderId).apply { orderList = arrayListOf(Trips.order(orderId), Trips.order(next)) }, 0)
        // Waits until a different fragment instance sits under "trip" with its view ready, which
        // shows the trip fragment was replaced.
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("trip").let { it != first && it?.view != null } }
        activity.onOrderComplete(orderId)
        // Completing the first order leaves currentOrder pointing at the second.
        assertEquals(next, activity.currentOrder.orderId)
    }

    @Test
    fun cancellingFromTheTripEndsTheTripScreen() {
        val (activity, trip) = openTrip()
        trip.view!!.findViewById<View>(R.id.tv_cancel_order).performClick()
        // peek leaves the intent in the queue; the next line pops it.
        TestSupport.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RECancelOrderActivity::class.java.name, started.intent.component!!.className)
        // The cancel screen receives only the order id, under "id".
        assertEquals(orderId, started.intent.getStringExtra("id"))

        val cancel = Robolectric.buildActivity(RECancelOrderActivity::class.java, started.intent).setup().get()
        // The first reason button is checked before submitting.
        cancel.findViewById<RadioButton>(R.id.rb1).isChecked = true
        cancel.findViewById<View>(R.id.tv_submit).performClick()
        TestSupport.idleUntil { cancel.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
        // Any state code that starts with CANCEL is accepted.
        assertTrue(Trips.order(orderId).state?.code!!.startsWith("CANCEL"))

        // The cancel activity was built separately, so its result is handed back by hand. The trip
        // screen must then finish with RESULT_OK as well.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        TestSupport.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aFinishedOrderOpenedByIdIsShownAndConfirmedComplete() {
        // Moves the order through set off, arrive and start on the server, in that order, without
        // the UI.
        listOf("toDepAddressByDriver", "arriveDepAddressByDriver", "startTrip").forEach {
            TestSupport.call("api/freight/open/driver/$it", "orderId" to orderId)
        }
        // The order's code is read from the stub and sent along with completedTrip.
        val code = stubserver.StubServers.start().orderCode(orderId)
        TestSupport.call("api/freight/open/driver/completedTrip", "orderId" to orderId, "code" to code)

        val activity = Robolectric.buildActivity(REOrderFinishedDetailActivity::class.java,
                Intent().putExtra("id", orderId)).setup().get()
        val title = activity.findViewById<android.widget.TextView>(R.id.text_order_title)
        // The title reads 订单确认 before tv_sure is tapped and 订单已完成 after, and the server state then
        // reads SUCCESS.
        TestSupport.idleUntil { title.text.toString() == "订单确认" }
        activity.findViewById<View>(R.id.tv_sure).performClick()
        TestSupport.idleUntil { title.text.toString() == "订单已完成" }
        assertEquals("SUCCESS", Trips.order(orderId).state?.code)
        activity.finish()
        // This RESULT_OK was set by the screen itself before the explicit finish().
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
