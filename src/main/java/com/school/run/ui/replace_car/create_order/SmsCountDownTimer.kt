/*
 * Drives the get-code button during the resend wait: each tick shows the remaining whole seconds,
 * and on finish it restores the retry text and re-enables the button.
 */
package com.school.run.ui.replace_car.create_order

import android.os.CountDownTimer
import kotlinx.android.synthetic.main.activity_add_passenger.*

class SmsCountDownTimer(val activity: AddPassengerActivity, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        activity.tv_get_code.text = "重新获取"
        activity.tv_get_code.isEnabled = true
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59 400 ms left shows as 59.
        activity.tv_get_code.text =
                String.format("%s", millisUntilFinished / 1000)
    }
}
