/*
 * Handles the reply to a start-trip request. On success it moves the fragment's order into the
 * IN_ITINERARY state, refreshes the UI and may launch GPS navigation. On error it reports the
 * order as canceled through the fragment.
 */
package com.school.run.ui.order

import cn.kt.baselib.callback.ActivityCallback
import com.amap.api.maps.model.LatLng
import com.school.run.application.MApplication
import com.school.run.net.RespSubscriber
import org.jetbrains.anko.startActivity
import cn.map.amaplib.GPSNaviActivity

class StartItinerarySubscriber(
        private val showMessage: Boolean,
        private val baseCallback: ActivityCallback,
        callback: ActivityCallback,
        private val fragment: CompanyOrderFragment,
        extra: CompanyOrderFragment
) : RespSubscriber<Any?>(callback) {
    override fun showToast() = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // Runs after the base error handling, passing the server message on.
        fragment.onOrderCanceled(msg)
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        // The state is set locally, with code and description updated together, before refreshUI
        // redraws.
        fragment.order.state?.code = "IN_ITINERARY"
        fragment.mAdapter.setType("IN_ITINERARY")
        fragment.order.state?.desc = "行程中"
        // Only a CompanyOrderActivity host is told that the trip started.
        if (fragment.activity is CompanyOrderActivity) {
            (fragment.activity as CompanyOrderActivity).onStartTrip()
        }
        fragment.refreshUI()
        // Navigation starts only when order point 1 has both a nonzero latitude and a nonzero
        // longitude. It runs from the app's stored current position to that point.
        if (fragment.order.orderPoints?.get(1)!!.lat != 0.0 && fragment.order.orderPoints?.get(1)!!.lon != 0.0) {
            val origin = LatLng(MApplication.latitude, MApplication.longitude)
            val dest = LatLng(
                    fragment.order.orderPoints?.get(1)!!.lat ?: 0.0,
                    fragment.order.orderPoints?.get(1)!!.lon ?: 0.0
            )
            fragment.requireActivity().startActivity<GPSNaviActivity>(
                    "start" to origin, "end" to dest)

        }
    }
}
