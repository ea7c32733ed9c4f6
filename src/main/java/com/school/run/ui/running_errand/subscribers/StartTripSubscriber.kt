/*
 * Handles the server's reply to a start-trip request for the trip fragment. On success it moves
 * the fragment's order into the in-itinerary state and switches the task adapter to the
 * arrive-at-departure stage. It then tells the detail activity and stops the fragment's timer
 * task. Last, it may open GPS navigation toward the order's second point.
 */
package com.school.run.ui.running_errand.subscribers

import cn.kt.baselib.callback.ActivityCallback
import cn.map.amaplib.GPSNaviActivity
import com.amap.api.maps.model.LatLng
import com.school.run.application.MApplication
import com.school.run.proto.ResponseSubscriber
import com.school.run.ui.running_errand.REOrderDetailActivity
import org.jetbrains.anko.startActivity

class StartTripSubscriber(private val showMsg: Boolean,
                          private val activityCallback: ActivityCallback,
                          callback: ActivityCallback,
                          private val fragment: RETripFragment,
                          extra: RETripFragment)
    : ResponseSubscriber<Any>(callback) {
    override fun shouldShowMessage(): Boolean {
        return showMsg
    }

    override fun handleErrorCode(code: Int, msg: String) {
        super.handleErrorCode(code, msg)
        // A message saying the order is cancelled also closes the trip screen.
        RETripFragment.onOrderCanceledOf(fragment, msg)
    }

    override fun onSuccess(res: Any?, msg: String?) {
        // The order is changed in place through RETripFragment's accessor. If state is null, both
        // the code and desc updates are skipped.
        RETripFragment.getOrder(fragment).state?.code = "IN_ITINERARY"
        RETripFragment.getTaskAdapterOf(fragment).setType("ARRIVE_DEP_ADDRESS")

        RETripFragment.getOrder(fragment).state?.desc = "行程中"
        (fragment.activity as? REOrderDetailActivity)?.onStartTrip()

        // The timer task is ended only after the state and adapter updates above.
        RETripFragment.endTimerTaskOf(fragment)

        // orderPoints must hold a non-null entry at index 1, or the index or !! throws. Navigation
        // starts only when both coordinates are non-zero, so a lat of 0.0 skips it. The route
        // starts from the location stored in MApplication.
        if (RETripFragment.getOrder(fragment).orderPoints?.get(1)!!.lat != 0.0 && RETripFragment.getOrder(fragment).orderPoints?.get(1)!!.lon != 0.0) {
            fragment.requireActivity().startActivity<GPSNaviActivity>(
                    "start" to LatLng(MApplication.latitude, MApplication.longitude),
                    "end" to LatLng(RETripFragment.getOrder(fragment).orderPoints?.get(1)!!.lat ?: 0.0, RETripFragment.getOrder(fragment).orderPoints?.get(1)!!.lon
                            ?: 0.0)
            )
        }
    }
}
