/*
 * Handles the send-code response. On success it toasts, disables the get-code button and starts
 * the activity's countdown timer, which alone re-enables the button. Errors fall back to
 * RespSubscriber, and showToast returns the flag given.
 */
package com.school.run.ui.replace_car.create_order

import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber
import kotlinx.android.synthetic.main.activity_add_passenger.*

class SendCodeSubscriber(val showMessage: Boolean, val activityCallback: ActivityCallback, callback: ActivityCallback,
                         val activity: AddPassengerActivity)
    : RespSubscriber<JsonObject>(callback) {
    override fun onSuccess(resp: JsonObject?, msg: String?) {
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show()
        activity.tv_get_code.isEnabled = false
        activity.countDownTimer.start()
    }

    override fun showToast() = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
