/*
 * Screen where a driver picks a cancel reason and submits it. submit() checks that a radio button
 * is chosen, and that the last option has a description. It then posts the reason with the lazily
 * read id to the cancel endpoint, and CancelOrderSubscriber closes the screen once it succeeds.
 */
package com.school.run.ui.replace_car

import android.os.Bundle
import android.widget.RadioButton
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.applySchedulers

import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody

import kotlinx.android.synthetic.main.activity_cancel_order.*

class RCCancelOrderActivity : TitleActivity() {

    // Read on first use in submit(); null when the starting intent has no "id" extra.
    private val id by lazy { intent.getStringExtra("id") }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order)
        setTitle("取消原因")
        tv_submit.setOnClickListener {
            submit()
        }
        // Back only finishes, so no RESULT_OK is set, unlike a successful cancel.
        getBackView().setOnClickListener {
            finish()
        }
    }

    private fun submit() {
        val checkedId = rg.checkedRadioButtonId
        // A value of -1 means no button in rg is checked.
        if (checkedId == -1) {
            Toast.makeText(this, "请选择取消原因", Toast.LENGTH_SHORT).show()
            return
        }
        val reasonMark = et_content.text.toString().trim()
        // The last option requires a free-text description
        if (rb5.isChecked && reasonMark.isEmpty()) {
            Toast.makeText(this, "请输入具体描述", Toast.LENGTH_SHORT).show()
            return
        }
        val rb = rg.findViewById<RadioButton>(checkedId)
        // The checked button's visible label is what gets sent as cancelReason.
        val cancelReason = rb.text.toString()
        showLoading()
        val flowable = ApiClient.apiService.post(
            "api/freight/open/driver/cancelOrder", mapOf("cancelReason" to cancelReason,
                "reasonMark" to reasonMark, "cancelSource" to "CANCEL_DRIVER",
                "cancelResponsible" to "", "id" to id).toRequestBody()
        )
        // This activity serves as the callback and as the screen to close; true turns on the base
        // subscriber's toasts.
        flowable.applySchedulers().subscribe(CancelOrderSubscriber(true, this, this, this, this))
    }
}
