package com.school.run.ui

import android.content.Intent
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import com.school.run.TestSupport
import com.school.run.models.Order
import com.school.run.ui.replace_car.list.ReplaceCarFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServers

/** Orders for the trip tests, made and read through the stand-in server's hooks. */
internal object Trips {
    const val DRIVER = "13800000001"
    const val PASSWORD = "123456"
    const val CITY = "0571"

    /** A new order from the seed's template: in the order hall, or the driver's own when [driverId] is given. */
    fun newOrder(driverId: String?): String {
        val id = StubServers.start().newOrder("{}")
        driverId?.let { StubServers.start().assignOrder(id, it) }
        return id
    }

    fun order(id: String): Order = Gson().fromJson(StubServers.start().order(id), Order::class.java)

    /**
     * The driver taps [orderId] in the home list (orders in service) and the list opens it for
     * request 1: the intent it starts.
     */
    fun openFromHomeList(orderId: String): Intent {
        val home = Robolectric.setupActivity(FragmentActivity::class.java)
        val list = ReplaceCarFragment.newInstance(-1)
        home.supportFragmentManager.beginTransaction().add(list, "list").commitNow()
        TestSupport.idleUntil { list.dataList.any { it.orderId == orderId } }
        list.adapter.onItemClickListener.invoke(View(home), list.dataList.indexOfFirst { it.orderId == orderId })
        var started: Intent? = null
        TestSupport.idleUntil {
            started = shadowOf(home).nextStartedActivityForResult?.intent
                    ?.takeIf { (it.getSerializableExtra("data") as? Order)?.orderId == orderId }
            started != null
        }
        return started!!
    }

    /** Drags across the whole of a swipe button, as the driver does. */
    fun swipe(button: View) {
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 2000f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 2000f, 1f, 0))
    }
}
