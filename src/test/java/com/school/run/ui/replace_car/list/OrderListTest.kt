/*
 * Runs two Robolectric checks on the driver's order lists. In the first, a new order reached from
 * the home list opens REOrderDetailActivity with that Order. The menu entry tv_mine_orders then
 * leads to REOrderListActivity, whose type-0 ReplaceCarFragment comes to hold the order. In the
 * second, RecordsSubscriber is fed a reply for page 2 while the fragment is on page 1, and the
 * list and page must stay unchanged.
 */
package com.school.run.ui.replace_car.list

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import com.google.gson.JsonParser
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.models.Order
import com.school.run.socket.SocketClient
import com.school.run.ui.MainActivity
import com.school.run.ui.Trips
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.ui.running_errand.REOrderListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @Test
    fun theHomeListShowsTheOrdersInServiceAndATapOpensTheTrip() {
        TestSupport.startServers()
        val orderId = Trips.newOrder(TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD))
        val started = Trips.openFromHomeList(orderId)
        assertEquals(REOrderDetailActivity::class.java.name, started.component!!.className)
        assertEquals(orderId, (started.getSerializableExtra("data") as Order).orderId)

        // The driver's menu: "我的订单" opens all of the driver's orders, the first tab (全部) showing.
        val home = Robolectric.setupActivity(MainActivity::class.java)
        home.findViewById<View>(R.id.tv_mine_orders).performClick()
        var toMine: Intent? = null
        // Polls the shadow's started-activity queue until an intent aimed at REOrderListActivity
        // comes up, and keeps it in toMine. nextStartedActivity pops each intent, so intents for
        // other screens are discarded along the way.
        TestSupport.idleUntil { shadowOf(home).nextStartedActivity?.takeIf { it.component?.className == REOrderListActivity::class.java.name }?.also { toMine = it } != null }
        SocketClient.disconnect()
        // The list screen is built from the captured intent, so it gets whatever extras the menu
        // tap sent.
        val mine = Robolectric.buildActivity(REOrderListActivity::class.java, toMine).setup().get()
        // Passes only once some ReplaceCarFragment created with type 0 has loaded the new order
        // into dataList. Other tabs or a list without the order keep it polling.
        TestSupport.idleUntil {
            mine.supportFragmentManager.fragments.filterIsInstance<ReplaceCarFragment>()
                    .any { it.arguments?.getInt("type") == 0 && it.dataList.any { o -> o.orderId == orderId } }
        }
    }

    @Test
    fun aLateReplyForAnotherPageLeavesTheListAlone() {
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val list = ReplaceCarFragment.newInstance(0)
        activity.supportFragmentManager.beginTransaction().add(list, "list").commitNow()
        list.dataList.add(Order("1"))
        // The reply says current 2 while the fragment's page is 1. Its records array is empty, so
        // applying it would change the list size.
        val stale = JsonParser.parseString("""{"records":[],"current":2}""").asJsonObject
        // The reply is delivered straight to the subscriber, with the fragment in all three
        // listener places and no network involved.
        RecordsSubscriber(false, list, list, list).onSuccess(stale, null)
        // The one seeded order is still there and page is still 1, which shows the page-2 reply
        // was ignored.
        assertEquals(1, list.dataList.size)
        assertEquals(1, list.page)
    }
}
