/*
 * Handles the reply to a cancel-order request, whose payload is a cancellation fee. The fee picks
 * the wording of a confirm dialog. Confirming the dialog opens RCCancelOrderActivity for this
 * order through the fragment, with request code 1.
 */
package com.school.run.ui.order

import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.formatNumber
import com.logistics.hs.R
import com.school.run.net.RespSubscriber
import com.school.run.ui.replace_car.RCCancelOrderActivity
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.support.v4.withArguments

class CancelOrderSubscriber(
        private val showMessage: Boolean,
        private val baseCallback: ActivityCallback,
        callback: ActivityCallback,
        private val fragment: CompanyOrderFragment,
        private val orderId: String
) : RespSubscriber<Any?>(callback) {
    override fun showToast() = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    /**
     * A null payload shows no dialog at all.
     */
    override fun onSuccess(resp: Any?, msg: String?) {
        (resp as Double?)?.let { cancelFee ->
            val confirmDialog = ConfirmDialogFragment()
            // A positive fee is shown with its amount highlighted. A zero or negative fee gets the
            // plain warning text instead.
            if (cancelFee > 0) {
                val fee = formatNumber(cancelFee)
                val message = "当前取消订单将被扣款${fee}元，且会影响后续派单，你是否仍要取消？"
                // The ten-character prefix ends at index 10, so the span 10 to 11 + fee.length
                // covers the fee plus the following 元. For a fee text of "5.00" that is 10 to 15.
                val editable = SpanStringBuilder(message)
                        .foregroundColor(fragment.activity!!, 10, 11 + fee.length, R.color.colorAccent).build()
                confirmDialog.withArguments("msg" to editable, "left" to "不取消了", "right" to "仍要取消")
            } else {
                confirmDialog.withArguments("msg" to "取消订单会增加您的销单率，会影响您之后的派单，确认要取消吗？", "left" to "不取消了", "right" to "仍要取消")
            }
            // Only a which value of 1 starts the cancel screen. Any other value does nothing here.
            confirmDialog.setCallback { which, _ ->
                if (which == 1) {
                    fragment.startActivityForResult(
                            fragment.requireActivity().intentFor<RCCancelOrderActivity>("id" to orderId),
                            1
                    )
                }
            }
            confirmDialog.show(fragment.childFragmentManager, "cd")
        }
    }
}
