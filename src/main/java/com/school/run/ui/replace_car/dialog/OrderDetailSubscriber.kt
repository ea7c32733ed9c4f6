/*
 * Handles an order-detail response for NewRCOrderDialog by opening REOrderDetailActivity with the
 * order. Any detail screen already on the shared activity list is finished first, along with the
 * activities above it except the top one. The new screen is then started for a result, and the
 * dialog closes.
 */
package com.school.run.ui.replace_car.dialog

import android.app.Activity
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.net.RespSubscriber
import com.school.run.ui.running_errand.REOrderDetailActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 代类车:
 * 构建跳转订单详情活动
 *
 */
class OrderDetailSubscriber constructor(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val dialog: NewRCOrderDialog
) :
    RespSubscriber<Order>(activityCallback) {

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    override fun onSuccess(resp: Order?, msg: String?) {
        // A null order ends handling here, so the dialog stays open.
        val order = resp ?: return
        dialog.let {
            val application = it.application
            // If the application is not MApplication, nothing is finished or started.
            if (application is MApplication) {
                // Iterates over a copy of the shared activity list rather than
                // MApplication.activities itself.
                val activities = ArrayList<Activity?>(MApplication.activities)
                val detailIndex = activities.indexOfFirst { act -> act is REOrderDetailActivity }
                // For activities [A, Detail, B, Top], detailIndex is 1, so Detail and B are
                // finished while A and Top remain; with no detail screen, none are finished.
                if (detailIndex != -1) {
                    // Close the detail activity and everything above it, except the top one
                    val subList = activities.subList(detailIndex, activities.size - 1)
                    subList.forEach{act ->act?.finish()}
                }
                // Request code 1; the dialog closes once the new order's detail is launched.
                it.startActivityForResult<REOrderDetailActivity>(1, "data" to order)
                it.finish()
            }
        }
    }
}
