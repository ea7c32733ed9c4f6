/*
 * Handles the response to a grab-order request made from NewRCOrderDialog. An error whose message
 * contains either marker text closes the dialog. A success shows a toast, passes the dialog's
 * order id to the presenter, and then either shows the returned id's detail or closes the dialog.
 */
package com.school.run.ui.replace_car.dialog

import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

class GrabToastSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val dialog: NewRCOrderDialog,
    otherDialog: NewRCOrderDialog,
) :
    RespSubscriber<Any>(activityCallback) {
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // Both matched texts lead to the same close, and it runs after the base error handling;
        // any other error leaves the dialog open.
        if (msg.contains("已接单")) {
            dialog.finish()
        } else if (msg.contains("已取消")) {
            dialog.finish()
        }
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        val id = resp as String?
        Toast.makeText(dialog, "抢单成功", Toast.LENGTH_SHORT).show()
        dialog.getPresenter().grab(dialog.getOrderId())
        // With no id in the response, processing stops after the toast and the presenter call, and
        // the dialog stays open.
        id ?: return
        when {
            // Source 1 closes the dialog instead of showing the detail.
            dialog.getSource() != 1 -> {
                dialog.showDetail(id)
            }
            else -> {
                dialog.finish()
            }
        }
    }
}
