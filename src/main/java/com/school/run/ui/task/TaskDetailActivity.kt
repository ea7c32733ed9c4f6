/*
 * Shows a grabbable task read from the intent extra "data" and sends the grab request for it.
 * onCreate fills the time, the remark and the point list from the Task. The take-order button
 * calls takeOrder, whose anonymous RespSubscriber closes the screen only when the server's answer
 * is the boolean true.
 */
package com.school.run.ui.task

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.defaultScheduler
import com.logistics.hs.R
import com.school.run.models.Task
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_task_detail.*
import org.jetbrains.anko.toast

/**
 * One order of the task hall with all its points. "抢单" grabs it; once the server gives it to this
 * driver the screen closes with RESULT_OK and the hall opens the order.
 */
class TaskDetailActivity : TitleActivity() {
    /**
     * The extra must be a Task. A missing or different extra makes this cast fail when onCreate
     * first reads task.
     */
    private val task by lazy { intent.getSerializableExtra("data") as Task }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        setTitle("订单详情")
        tv_content.text = "${task.parseTime()}用车"
        // Null and empty remarks both show the placeholder text.
        tv_remark.text = if (task.mark.isNullOrEmpty()) "暂无备注" else task.mark
        rv_points.layoutManager = LinearLayoutManager(this)
        // A null point list becomes an empty list, and the copy gives the adapter an ArrayList of
        // its own.
        rv_points.adapter = TaskDetailAdapter(ArrayList(task.orderPoints ?: emptyList()))
        tv_take_order.setOnClickListener { takeOrder() }
    }

    private fun takeOrder() {
        showLoading()
        // The order id comes from the task's orderMoney, so a task without one sends a null
        // orderId.
        ApiClient.instance.service.post("api/freight/open/driver/grabOrderByDriver",
                mapOf("driverId" to MMKV.defaultMMKV().decodeString("userId"),
                        "orderId" to task.orderMoney?.orderId).toRequestBody())
                .defaultScheduler()
                .subscribe(object : RespSubscriber<Any>(this) {
                    override fun showToast() = true

                    override fun onSuccess(resp: Any?, msg: String?) {
                        // Only the boolean true counts. Any other success answer, null included,
                        // shows the failure toast and keeps the screen open.
                        if (resp == true) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            toast("抢单失败")
                        }
                    }
                })
    }
}
