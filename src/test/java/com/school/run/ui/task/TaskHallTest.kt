/*
 * Checks the task hall. TaskListFragment of type 0, hosted in a bare FragmentActivity, lists an
 * order created with a null driver for the city in MApplication.cityCode. Calling onItemClick for
 * it starts REOrderDetailActivity for result with that Order and finishes the host.
 */
package com.school.run.ui.task

import android.support.v4.app.FragmentActivity
import com.school.run.TestSupport
import com.school.run.ui.Trips
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.application.MApplication
import com.school.run.models.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskHallTest {

    @Test
    fun theHallListsOpenOrdersAndGrabbingOneOpensItsTrip() {
        TestSupport.startServers()
        TestSupport.signIn(Trips.DRIVER, Trips.PASSWORD)
        // Set before the fragment is added, so the load that follows uses this city.
        MApplication.cityCode = Trips.CITY
        val orderId = Trips.newOrder(null)
        val activity = Robolectric.setupActivity(FragmentActivity::class.java)
        val hall = TaskListFragment.newInstance(0)
        activity.supportFragmentManager.beginTransaction().add(hall, "hall").commitNow()
        // setAdapter hands back the adapter that the test then polls. Rows are matched through
        // orderMoney, which may be null on any row.
        val list = hall.setAdapter()
        TestSupport.idleUntil { list.getData().any { it.orderMoney?.orderId == orderId } }

        hall.onItemClick(orderId)
        TestSupport.idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(REOrderDetailActivity::class.java.name, started.component!!.className)
        assertEquals(orderId, (started.getSerializableExtra("data") as Order).orderId)
        // The hosting activity finishes as soon as the trip opens.
        assertTrue(activity.isFinishing)
    }
}
