/*
 * Loads driver statistics for the period picked in a radio group and shows them in labels and a
 * rating bar. onCreate requests data once, then again on every selection change. getData turns the
 * checked button into a type code and posts it with the stored userId. StatsSubscriber receives
 * the response and writes it into the activity's views.
 */
package com.school.run.ui.user

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.formatNumber
import com.logistics.hs.R
import com.school.run.models.Statistical
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_statistical.*

class StatisticalActivity : TitleActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistical)
        setTitle("统计中心")
        getData()
        rg.setOnCheckedChangeListener { _, _ ->
            getData()
        }
    }

    private fun getData() {
        // The fourth code is the fallback, used whenever none of the first three buttons is
        // checked.
        val type = when {
            rb_today.isChecked -> "1"
            rb_yesterday.isChecked -> "2"
            rb_moth.isChecked -> "3"
            else -> "4"
        }
        showLoading()
        val userId = MMKV.defaultMMKV().decodeString("userId")
        val flowable = ApiClient.service.statistics("od/driver/statistics", mapOf("id" to userId, "type" to type).toRequestBody())
        // The activity serves as callback, view callback and view target, and showMessage is true
        // so showToast returns true.
        applySchedulers(flowable).subscribe(StatsSubscriber(true, this, this, this))
    }

    class StatsSubscriber(
            private val showMessage: Boolean,
            private val callback: ActivityCallback,
            viewCallback: ActivityCallback?,
            private val activity: StatisticalActivity) : RespSubscriber<Statistical>(viewCallback) {


        /**
         * A null payload leaves every view unchanged.
         */
        override fun onSuccess(data: Statistical?, msg: String?) {
            data?.let {
                activity.run {
                    tv_evaluate_score.text =
                            formatNumber(it.avgServiceScore, "##.#")
                    rb_evaluate_score.rating =
                            formatNumber(it.avgServiceScore, "##.#").toFloat()
                    tv_total_order.text =
                            it.orderCount
                    tv_complete_order.text =
                            it.overCount
                    tv_accept_order.text = "${it.orderRate}%"
                    tv_reject_order.text = "${it.cancelRate}%"

                    // online time is given in milliseconds
                    var hour = it.onlineTime / (1000 * 60 * 60)
                    // Minutes come from the milliseconds left after whole hours; for 5,400,000 ms
                    // the remainder is 1,800,000, giving 30 minutes.
                    var min = it.onlineTime % (1000 * 60 * 60) / (1000 * 60)
                    tv_onTime.text = "在线时长：${hour}小时${min}分钟"
                }
            }
        }

        /**
         * Returns the constructor flag, which getData always passes as true.
         */
        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

    }
}
