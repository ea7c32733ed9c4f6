package com.school.run.ui.running_errand

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.models.TripOrder
import com.school.run.net.RespSubscriber

/**
 * The order detail for the running-errand trip screen. Asked with the id the screen was opened by,
 * the order becomes a one-order trip, as when the screen is opened with the order itself; asked
 * again later, it refreshes the current order.
 */
class OrderDetailReloadSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val activity: REOrderDetailActivity,
    private val id: String? = null
) : RespSubscriber<Order?>(activityCallback) {
    override fun showToast() = showMessage

    override fun onSuccess(resp: Order?, msg: String?) {
        if (id != null) {
            activity.order = TripOrder(id)
            resp?.let { activity.order.orderList?.add(it) }
            activity.ttsController.init()
            activity.getData()
        } else if (resp != null && resp.orderId == activity.currentOrder.orderId) {
            activity.currentOrder = resp
            activity.refreshUI()
        }
    }
}
