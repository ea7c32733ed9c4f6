package com.school.run.ui.replace_car.dialog

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import cn.kt.baselib.activity.DialogActivity
import cn.kt.baselib.utils.defaultScheduler
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.ui.running_errand.net.REApi
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.dialog_new_rc_order.*

/**
 * A new order offered to this driver ("orderId"). "抢单" responds to it; once it is this driver's,
 * the new-order alert is cleared and, unless it was offered from the task hall ("source" 1), the
 * order's trip screen opens.
 */
class NewRCOrderDialog : DialogActivity() {
    private val id by lazy { intent.getStringExtra("orderId") ?: "" }
    private val from by lazy { intent.getIntExtra("source", 0) }
    private val presenter = Presenter()

    fun getPresenter() = presenter
    fun getOrderId() = id
    fun getSource() = from

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_rc_order)
        setFinishOnTouchOutside(false)
        tv_content.text = "新订单：$id"
        tv_grab.setOnClickListener { grab() }
        tv_cancel.setOnClickListener { finish() }
    }

    private fun grab() {
        showDialog("抢单中...", false)
        ApiClient.service.post(REApi.RESPONSE_ORDER, mapOf("driverId" to UserIdSupplier(), "orderId" to id).toRequestBody())
                .defaultScheduler()
                .subscribe(GrabToastSubscriber(true, this, this, this, this))
    }

    fun showDetail(id: String) {
        ApiClient.service.post("api/freight/open/driver/orderDetailByDriver", mapOf("orderId" to id).toRequestBody())
                .defaultScheduler()
                .subscribe(OrderDetailSubscriber(true, this, this, this))
    }

    inner class Presenter {
        /** The order is taken: its "有新订单" alert (notification 10) goes away. */
        fun grab(orderId: String) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(10)
        }
    }
}
