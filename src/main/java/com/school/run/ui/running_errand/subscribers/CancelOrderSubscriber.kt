/*
 * Handles the server's reply to a cancel-order request. The reply is the charge for cancelling,
 * and the user sees a warning dialog that shows the amount when it is positive.
 * RCCancelOrderActivity opens only if the user confirms. shouldShowMessage hands the showMsg flag
 * to the base ResponseSubscriber.
 */
package com.school.run.ui.running_errand.subscribers

import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.SpanStringBuilder
import com.logistics.hs.R
import com.school.run.proto.ResponseSubscriber
import com.school.run.ui.replace_car.RCCancelOrderActivity
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments

class CancelOrderSubscriber(private val showMsg: Boolean,
                            private val activityCallback: ActivityCallback,
                            callback: ActivityCallback,
                            private val fragment: RETripFragment,
                            val orderId: String)
    : ResponseSubscriber<Double?>(callback) {
    override fun shouldShowMessage(): Boolean {
        return showMsg
    }

    override fun handleErrorCode(code: Int, msg: String) {
        super.handleErrorCode(code, msg)
    }

    override fun onSuccess(res: Double?, msg: String?) {
        // A null result ends here and no dialog is shown. Zero or a negative charge gets the plain
        // warning in the else branch.
        res?.let {
            val confirmDialog = ConfirmDialogFragment()
            if (it > 0) {
                val money = CommonUtils.formatMoney(it)
                // The text before the amount is 10 characters long, so the colour span starts at
                // index 10 and ends at 11 + money.length, which also takes in 元. For money "5.00"
                // it covers indices 10 up to 15. fragment.activity!! throws if the fragment is no
                // longer attached.
                val text = SpanStringBuilder("当前取消订单将被扣款$money"
                        + "元，且会影响后续派单，你是否仍要取消？")
                        .setSpanColor(fragment.activity!!, 10, 11 + money.length, R.color.colorAccent)
                        .build()
                confirmDialog.withArguments("msg" to text,
                        "left" to "不取消了",
                        "right" to "仍要取消")
            } else {
                confirmDialog.withArguments("msg" to "取消订单会增加您的销单率，会影响您之后的派单，确认要取消吗？",
                        "left" to "不取消了",
                        "right" to "仍要取消")
            }

            confirmDialog.setCallback { which, _ ->
                // 1: the user chose to cancel anyway
                if (which == 1) {
                    // Request code 1 is what the fragment gets back as the result of the cancel
                    // screen. The order goes to that screen under the "id" key.
                    fragment.startActivityForResult<RCCancelOrderActivity>(1, "id" to orderId)
                }
            }
            // Shown through the trip fragment's child fragment manager under the tag "cd", so the
            // dialog is tied to that fragment.
            confirmDialog.show(fragment.childFragmentManager, "cd")
        }
    }

}
