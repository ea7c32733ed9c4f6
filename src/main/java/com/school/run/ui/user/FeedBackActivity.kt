/*
 * Lets the user type feedback, shows a live length count, and sends it from the title bar's
 * right-hand button. Each edit goes through an Rx text stream tied to the activity lifecycle.
 * Tapping submit runs feedback(), which checks the input, shows loading, posts the user id, text
 * and a fixed category, and passes the reply to SubmitSubscriber. Only a successful reply thanks
 * the user and closes the screen.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.addToLifecycle
import cn.kt.baselib.utils.wrap
import cn.kt.baselib.view.LengthEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV

class FeedBackActivity : TitleActivity(){
    /**
     * Read from MMKV on first use inside feedback(), not when the activity is built, and it is
     * nullable.
     */
    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        setTitle(getString(R.string.str_feed_back))
        getTvRight().run {
            text = getString(R.string.str_submit)
            setOnClickListener { feedback() }
        }

        findViewById<LengthEditText>(R.id.et_content).let {
            it.textChanges()
                .skipInitialValue()
                .subscribe {
                    // Characters below code 128 count half and all others count one, then the
                    // total is truncated: "ab中" shows 2, while "a中" gives 1.5 and shows 1.
                    var count = 0.0 //使用双精度
                    (it ?: "").forEach { c ->
                        if (c.toInt() < 128)
                            count += 0.5 //半角
                        else
                            count++
                    }
                    //显示字数
                    findViewById<TextView>(R.id.tv_count).text =
                        getString(R.string.str_feed_back_count, count.toInt())
                }
                .addToLifecycle(this)
        }
    }

    private fun feedback() {
         // Trimming means input of only whitespace counts as empty and is stopped with a toast
         // before any request is made.
         val content = findViewById<LengthEditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            Toast.makeText(this, "我们的进步离不开您的每一个建议，期待你的心声！", Toast.LENGTH_SHORT).show()
            return
        }

        showLoading()
        val map = mapOf(
            "userId" to userId,
            "content" to content,
            "linkedCategory" to "DRIVER",
        )

        // The activity is passed both as the callbacks and as the target, and showMessage true
        // makes showToast() return true.
        ApiClient.instance.service.post("api/freight/open/common/feedback",
            map.toRequestBody()).wrap().subscribe(SubmitSubscriber(true, this, this, this))
    }

    class SubmitSubscriber constructor(
        private val showMessage: Boolean,
        private val callback: ActivityCallback?,
        activityCallback: ActivityCallback?,
        private val activity: FeedBackActivity,
    ) : RespSubscriber<Any>(activityCallback) {
        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        /**
         * Runs only on success: it shows thanks, then finishes, which returns to the previous
         * screen.
         */
        override fun onSuccess(resp: Any?, msg: String?) {
            Toast.makeText(activity, "感谢你的反馈，我们将及时处理！", Toast.LENGTH_SHORT).show()
            activity.finish()
        }

    }
}
