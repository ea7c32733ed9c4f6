package com.school.run.ui.running_errand

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.TripOrder
import com.school.run.net.RespSubscriber

/**
 * The trip detail for the running-errand trip screen. Asked with the id the screen was opened by,
 * the reply becomes the trip shown; asked again later, it refreshes the current order.
 */
class OrderDetailReloadSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val activity: REOrderDetailActivity,
    private val id: String? = null
) : RespSubscriber<TripOrder?>(activityCallback) {
    override fun showToast() = showMessage

    override fun onSuccess(resp: TripOrder?, msg: String?) {
        if (id != null) {
            activity.order = resp ?: TripOrder(id)
            activity.ttsController.init()
            activity.getData()
        } else {
            resp?.orderList?.firstOrNull { it.orderId == activity.currentOrder.orderId }?.let {
                activity.currentOrder = it
                activity.refreshUI()
            }
        }
    }
}
