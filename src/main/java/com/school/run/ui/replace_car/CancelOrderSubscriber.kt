/*
 * Handles the reply to the driver's cancel-order request. A success, or an error whose message
 * holds the already-cancelled text, sets RESULT_OK and closes the cancel screen.
 */
package com.school.run.ui.replace_car

import android.app.Activity
import android.widget.Toast

import cn.kt.baselib.callback.ActivityCallback

import com.school.run.net.RespSubscriber

class CancelOrderSubscriber(
    private val showMessage: Boolean, private val
    callbackRef: ActivityCallback, callback: ActivityCallback, private val activity: RCCancelOrderActivity,
    otherActivity: RCCancelOrderActivity
) :
    RespSubscriber<String>(callback) {
    /**
     * Returns the constructor flag unchanged; the base subscriber reads it.
     */
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onSuccess(resp: String?, msg: String?) {
        Toast.makeText(activity, "订单取消成功", Toast.LENGTH_SHORT).show()
        // RESULT_OK is set before finish() so the starting activity receives it.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onError(code: Int, msg: String) {
        // The base error handling runs for every error; closing follows only for the matching
        // message.
        super.onError(code, msg)
        // An order that is already cancelled is treated as a successful cancel
        if (msg.contains("订单已取消")) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
