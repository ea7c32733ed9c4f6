/*
 * Confirmation screen shown after a withdrawal request is submitted: both buttons close it, and
 * the overridden finish() always returns RESULT_OK, adding a type extra of 1 only when the user
 * chose to withdraw again.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import kotlinx.android.synthetic.main.activity_success_info.*

/**
 * 提现成功页面
 */
class WithdrawSuccessActivity : TitleActivity() {
    // Set only by the continue button; finish() reads it to choose the result.
    private var withdrawAgain = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_info)
        setTitle("完成提现")
        tv_state.text = "成功提交提现申请"
        tv_info.text = "等待平台审核打款"
        tv_continue_buy.text = "继续提现"
        tv_tip1.text = "审核通过后2-7个工作日内完成打款"
        tv_tip2.text = "如遇到问题请及时联系平台客服"
        tv_continue_buy.setOnClickListener {
            withdrawAgain = true
            finish()
        }
        tv_back_wallet.setOnClickListener {
            finish()
        }
    }

    // A back press also ends in finish(), so every exit path sets a result before the activity
    // closes.
    override fun finish() {
        if (withdrawAgain) {
            val intent = Intent()
            intent.putExtra("type", 1)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }
}
