/*
 * Handles an order-detail response for REOrderFinishedDetailActivity: on success it stores the
 * returned Order on the activity and then redraws its UI, while errors go unchanged to the base
 * RespSubscriber handling.
 */
package com.school.run.ui.running_errand

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.net.RespSubscriber

class OrderDetailSubscriber(
    private val showMessage: Boolean, private val callback:
        ActivityCallback?,
    activityCallback: ActivityCallback?,
    private val activity: REOrderFinishedDetailActivity
) :
    RespSubscriber<Order?>
    (activityCallback) {
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    override fun onSuccess(resp: Order?, msg: String?) {
        // A null order skips both steps.
        resp?.let {
            REOrderFinishedDetailActivity.setOrder(activity, it)
            REOrderFinishedDetailActivity.refreshUI(activity)
        }
    }
}
