/*
 * Lets the user pick a cancellation reason for an errand order, checks the input, and posts the
 * cancellation to the server. The order id comes from the launching intent, and the submit button
 * runs the checks and the request. The nested subscriber turns a success reply into RESULT_OK and
 * closes the screen. It does the same for an error message saying the order is already cancelled.
 */
package com.school.run.ui.running_errand

import android.app.Activity
import android.os.Bundle
import android.widget.RadioButton
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.defaultScheduler
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_cancel_order.*
import org.jetbrains.anko.toast

class RECancelOrderActivity : TitleActivity() {
    /**
     * Read lazily, so the intent extra is only taken when submit builds the request.
     */
    private val id by lazy { intent.getStringExtra("id") }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order)
        setTitle("取消原因")
        tv_submit.setOnClickListener { submit() }
    }


    private fun submit() {
        // checkedRadioButtonId is -1 when nothing is selected; the return inside the inline also
        // leaves submit itself, so no request is sent.
        val checkedId = rg.checkedRadioButtonId.also {
            if (it == -1) {
                toast("请选择取消原因")
                return
            }
        }
        val cancelContent = et_content.text.toString().trim()

        // A description is required only when rb5 is chosen; with any other option an empty
        // trimmed text is sent as reasonMark.
        if (rb5.isChecked && cancelContent.isEmpty()) {
            toast("请输入具体描述")
            return
        }

        // The visible label of the chosen button becomes the reason value, so editing layout text
        // changes what the server receives.
        val reason = rg.findViewById<RadioButton>(checkedId).text.toString()

        showLoading()

        ApiClient.service.request(
            "to/userOrder/cancelOrder",
            mapOf(
                "reason" to reason,
                "reasonMark" to cancelContent,
                "isCancelDriver" to "1",
                "orderId" to  id
            ).toRequestBody()

        ).defaultScheduler()
            .subscribe(CancelOrderSubscriber(true, this, this, this, this))

    }


    class CancelOrderSubscriber(
            private val toastEnabled: Boolean,
            private val callback: ActivityCallback,
            parentCallback: ActivityCallback,
            private val activity: RECancelOrderActivity,
            owner: RECancelOrderActivity)
        : RespSubscriber<String>(parentCallback) {
        override fun onSuccess(resp: String?, msg: String?) {
            activity.toast("订单取消成功")
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

        /**
         * Tells the base subscriber whether to show its own toasts; submit passes true.
         */
        override fun showToast(): Boolean {
            return toastEnabled
        }


        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            // After the base class has handled the error, an already-cancelled reply is still
            // reported to the caller as RESULT_OK.
            if (msg.contains("订单已取消")) {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

}
