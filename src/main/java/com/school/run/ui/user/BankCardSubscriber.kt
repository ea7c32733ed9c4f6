/*
 * Receives the server's answer to the code check for the card's phone during bank-card binding.
 * When the answer is true, it opens SetTradePwdActivity from the binding screen with every form
 * field, the uploaded card photo id and the binding type. That screen's result comes back to the
 * binding screen under request code 0.
 */
package com.school.run.ui.user

import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber
import org.jetbrains.anko.startActivityForResult

/** A matching code lets the driver go on to set the trade password that completes the binding. */
internal class BankCardSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    view: ActivityCallback,
    private val listener: SubmitClickListener,
    private val name: String,
    private val idCard: String,
    private val bankCard: String,
    private val bankName: String,
    private val bankOpen: String,
    private val bankPhone: String
) : RespSubscriber<Any>(view) {

    override fun showToast(): Boolean = showMessage

    override fun onSuccess(resp: Any?, msg: String?) {
        val activity = listener.activity
        // Anything but the boolean true, null included, counts as a wrong code and stops here.
        if (resp != true) {
            Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show()
            return
        }
        activity.startActivityForResult<SetTradePwdActivity>(0, "name" to name, "idCard" to idCard,
                "bankCard" to bankCard, "bankName" to bankName, "bankOpen" to bankOpen, "bankPhone" to bankPhone,
                "bankFront" to activity.bankCardUrl, "type" to activity.type)
    }
}
