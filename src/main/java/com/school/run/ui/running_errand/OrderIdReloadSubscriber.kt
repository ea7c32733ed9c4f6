/*
 * On success, marks the activity's order as changed and then reloads its details by the orderId
 * the activity already holds. The response body is unused, and errors keep RespSubscriber's
 * default handling.
 */
package com.school.run.ui.running_errand

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

class OrderIdReloadSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback?,
    activityCallback: ActivityCallback?,
    private val activity: REOrderFinishedDetailActivity
) :
    RespSubscriber<Any?>
        (activityCallback) {
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        val orderId = REOrderFinishedDetailActivity.getOrder(activity).orderId!!
        // The order is flagged as changed before the new details are requested.
        REOrderFinishedDetailActivity.setOrderChanged(activity)
        // The detail load reuses the orderId read above, which must not be null.
        REOrderFinishedDetailActivity.loadOrderDetail(activity,orderId)
    }
}
