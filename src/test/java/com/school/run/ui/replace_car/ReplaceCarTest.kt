/*
 * Walks the replace-car screens against StubServers, with the seed driver signed in before each
 * test. The tests cover creating an order for a passenger verified by SMS code, grabbing an
 * offered order, cancelling, changing the destination, and drawing the recorded track. The place
 * helper builds the result intent an address picker returns. earlierTrip opens a trip screen
 * underneath, so tests can check that it finishes when a new trip opens. Outcomes are checked on
 * the screens and on the orders read back from the server.
 */
package com.school.run.ui.replace_car

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.ui.Trips
import com.school.run.ui.replace_car.create_order.AddPassengerFragment
import com.school.run.ui.replace_car.create_order.CreateOrderActivity
import com.school.run.ui.replace_car.create_order.RCConfirmFragment
import com.school.run.ui.replace_car.create_order.RCOrderPriceDetailActivity
import com.school.run.ui.replace_car.create_order.ReplaceCarAddressFragment
import com.school.run.ui.replace_car.create_order.SelectAddressActivity
import com.school.run.ui.replace_car.dialog.NewRCOrderDialog
import com.school.run.ui.running_errand.REOrderDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReplaceCarTest {
    private lateinit var driverId: String

    @Before
    fun setUp() {
        TestSupport.startServers()
        driverId = TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD)
    }

    /**
     * Carries name, city, cityId and latLng extras. City and city id are always 杭州市 and
     * Trips.CITY, and only the name and coordinates vary.
     */
    private fun place(name: String, lat: Double, lon: Double) = Intent().putExtra("name", name)
            .putExtra("city", "杭州市").putExtra("cityId", Trips.CITY).putExtra("latLng", LatLng(lat, lon))

    /** The trip screen of an earlier order, open below the screens a test opens next. */
    private fun earlierTrip() = Robolectric.buildActivity(REOrderDetailActivity::class.java,
            Intent().putExtra("data", Trips.order(Trips.newOrder(driverId)))).setup().get()

    @Test
    fun aPassengerCheckedBySmsGetsAPricedOrderThatOpensItsTrip() {
        val earlier = earlierTrip()
        val activity = Robolectric.buildActivity(CreateOrderActivity::class.java, Intent().putExtra("type", 0)).setup().get()
        TestSupport.idleUntil { activity.findViewById<View>(R.id.tv_get_code) != null }
        activity.findViewById<EditText>(R.id.et_phone).setText("13911112222")
        activity.findViewById<View>(R.id.tv_get_code).performClick()
        // The test waits for the get-code button to turn disabled before it reads the code, so the
        // request has been made by then.
        TestSupport.idleUntil { !activity.findViewById<View>(R.id.tv_get_code).isEnabled }
        // smsCode reads from the servers the code sent to 13911112222.
        activity.findViewById<EditText>(R.id.et_code).setText(stubserver.StubServers.start().smsCode("13911112222"))
        // The code proves only the number it was sent to, not one typed in after.
        activity.findViewById<EditText>(R.id.et_phone).setText("13933334444")
        activity.findViewById<View>(R.id.tv_next).performClick()
        // With the number changed to 13933334444 the same code is refused, and the passenger step
        // stays under the tag "bottom".
        TestSupport.idleUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("bottom") is AddPassengerFragment)
        activity.findViewById<EditText>(R.id.et_phone).setText("13911112222")
        activity.findViewById<View>(R.id.tv_next).performClick()
        // Restoring the original number lets the code pass, and the bottom panel moves on to the
        // address step.
        TestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("bottom") is ReplaceCarAddressFragment }

        val address = activity.supportFragmentManager.findFragmentByTag("bottom") as ReplaceCarAddressFragment
        TestSupport.idleUntil { address.view != null }
        // Results are handed straight to the fragment: request 0 sets the start and request 1 the
        // destination.
        address.onActivityResult(0, Activity.RESULT_OK, place("起点", 30.27, 120.15))
        address.onActivityResult(1, Activity.RESULT_OK, place("终点", 30.29, 120.21))
        // Once both places are set, RCConfirmFragment replaces the address step and the confirm
        // button shows.
        TestSupport.idleUntil { activity.findViewById<View>(R.id.tv_confirm)?.visibility == View.VISIBLE }
        val price = activity.findViewById<TextView>(R.id.tvPrice).text.toString()
        assertTrue(price.endsWith("元"))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("bottom") is RCConfirmFragment)
        activity.findViewById<View>(R.id.ll_future_price).performClick()
        val detail = Robolectric.buildActivity(RCOrderPriceDetailActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        // The panel and the detail screen must agree on the price; for example, "23.5元" on both
        // parses to 23.5 once the suffix is removed.
        assertEquals(price.removeSuffix("元").toDouble(),
                detail.findViewById<TextView>(R.id.tv_total_money).text.toString().removeSuffix("元").toDouble(), 0.001)

        // The new order's trip screen opens in place of the earlier one and of this screen.
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        TestSupport.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(REOrderDetailActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // Both the earlier trip and this screen are finishing once the new trip opens.
        assertTrue(earlier.isFinishing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGrabbedOrderOpensItsTripInPlaceOfTheEarlierOne() {
        val earlier = earlierTrip()
        // Passing null leaves the order unassigned in the hall, so it can be grabbed.
        val offered = Trips.newOrder(null)
        val dialog = Robolectric.buildActivity(NewRCOrderDialog::class.java, Intent().putExtra("orderId", offered)).setup().get()
        dialog.findViewById<View>(R.id.tv_grab).performClick()
        TestSupport.idleUntil { shadowOf(dialog).peekNextStartedActivityForResult() != null }
        // The trip screen that opens carries the grabbed order as data.
        assertEquals(offered, (shadowOf(dialog).nextStartedActivityForResult.intent.getSerializableExtra("data") as Order).orderId)
        assertTrue(earlier.isFinishing)
        assertTrue(dialog.isFinishing)
    }

    @Test
    fun theOrderScreenHearsNoFixOnceClosed() {
        val screen = Robolectric.buildActivity(CreateOrderActivity::class.java, Intent().putExtra("type", 0)).setup()
        // After full teardown, a location callback on the application must not change the closed
        // screen.
        screen.pause().stop().destroy()
        (RuntimeEnvironment.getApplication() as MApplication).onLocationChanged(AMapLocation(Location(LocationManager.GPS_PROVIDER)))
        // The title still reads 选择目的地, so the closed screen took nothing from the fix.
        assertEquals("选择目的地", screen.get().findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun theDriverCancelsAnOrderWithAReason() {
        val orderId = Trips.newOrder(driverId)
        val activity = Robolectric.buildActivity(RCCancelOrderActivity::class.java, Intent().putExtra("id", orderId)).setup().get()
        // Submitting without a reason keeps the screen open; submit cancels the order only once
        // rb2 is checked.
        activity.findViewById<View>(R.id.tv_submit).performClick()
        assertTrue(!activity.isFinishing)
        activity.findViewById<RadioButton>(R.id.rb2).isChecked = true
        activity.findViewById<View>(R.id.tv_submit).performClick()
        TestSupport.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The server now holds the order in state CANCEL_DRIVER.
        assertEquals("CANCEL_DRIVER", Trips.order(orderId).state?.code)
    }

    @Test
    fun theDriverChangesTheDestinationPickedInTheCurrentCity() {
        // adCode and city are set first, because the picker is opened with endCityId, which must
        // equal Trips.CITY.
        MApplication.adCode = Trips.CITY
        MApplication.city = "杭州市"
        val orderId = Trips.newOrder(driverId)
        val activity = Robolectric.buildActivity(ChangeTripActivity::class.java,
                Intent().putExtra("orderId", orderId).putExtra("depAddress", "起点")).setup().get()
        activity.findViewById<View>(R.id.tv_end_address).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectAddressActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(Trips.CITY, pick.intent.getStringExtra("endCityId"))

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, place("新终点", 30.31, 120.25))
        // The title bar's right view submits the change; the new destination is then read back
        // from the server.
        activity.getRightView().performClick()
        TestSupport.idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("新终点", Trips.order(orderId).destAddress)
    }

    @Test
    fun theTrackScreenDrawsTheOrdersRecordedRouteBetweenItsPins() {
        val order = Trips.order(Trips.newOrder(driverId))
        val activity = Robolectric.buildActivity(TrackActivity::class.java, Intent().putExtra("data", order)).setup().get()
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // The idle wait is the check itself: the test passes once the map has at least four
        // markers, and no assertion follows.
        TestSupport.idleUntil { map.mapScreenMarkers.size >= 4 }
    }
}
