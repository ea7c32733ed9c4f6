/*
 * Shows a finished three-step progress and offers two exits, back to the wallet or on to
 * withdrawal. Both exits set RESULT_OK before finishing, so the caller gets the same result either
 * way.
 */
package com.school.run.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import org.jetbrains.anko.startActivity

class FinishSettingActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_setting)
        setTitle(getString(R.string.user_finish_setting))

        findViewById<TextView>(R.id.tv_back_wallet).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
            // WithdrawActivity starts before finish(), so leaving it goes back to this screen's
            // caller, not here.
            startActivity<WithdrawActivity>()
            setResult(Activity.RESULT_OK)
            finish()
        }
        // All three dots and labels are selected, so every step is drawn as done.
        findViewById<TextView>(R.id.tv_dot_step1).isSelected = true
        findViewById<TextView>(R.id.tv_dot_step2).isSelected = true
        findViewById<TextView>(R.id.tv_dot_step3).isSelected = true
        findViewById<TextView>(R.id.tv_step1).isSelected = true
        findViewById<TextView>(R.id.tv_step2).isSelected = true
        findViewById<TextView>(R.id.tv_step3).isSelected = true
    }
}
