/*
 * Handles the reply to a code-sending request whose result is read as a Boolean. When it is true,
 * it shows a toast, disables the tv_get_code view and starts the activity's countDownTimer. Errors
 * get only the base RespSubscriber handling.
 */
package com.school.run.ui.user

import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.logistics.hs.R
import com.school.run.net.RespSubscriber

/**
 * shouldShow is returned from showToast; view is passed to RespSubscriber.
 */
internal class SendCodeSubscriber(private val shouldShow: Boolean,
                                  private val callback: ActivityCallback,
                                  view: ActivityCallback,
                                  private val activity: BindBankCardActivity)
    : RespSubscriber<Any>(view) {
    /**
     * The constructor flag fixes whether the base class shows its toast.
     */
    override fun showToast(): Boolean {
        return shouldShow
    }

    /**
     * This adds nothing, so error display stays exactly as RespSubscriber does it.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        // A false result changes nothing, so the code button stays enabled and no countdown
        // starts.
        if (resp as Boolean) {
            Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show()
            // The view is disabled before the timer starts, so it can't be tapped again while the
            // countdown runs.
            with(activity.findViewById<TextView>(R.id.tv_get_code)) {
                this.isEnabled = false
            }
            activity.countDownTimer.start()
        }
    }
}
