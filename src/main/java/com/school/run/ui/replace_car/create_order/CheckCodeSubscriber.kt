/*
 * Handles the code-check response from AddPassengerActivity. On success it calls next() to forward
 * the passenger; errors get RespSubscriber's default handling, with showToast returning the flag
 * given.
 */
package com.school.run.ui.replace_car.create_order

import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber

class CheckCodeSubscriber(val showMessage: Boolean, val activityCallback: ActivityCallback, callback: ActivityCallback,
                          val activity: AddPassengerActivity)
    : RespSubscriber<JsonObject>(callback) {
    override fun onSuccess(resp: JsonObject?, msg: String?) {
        activity.next()
    }

    override fun showToast() = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
