/*
 * Shows a screen where the user picks one of three registration types. Each type is shown as a
 * raised tile with styled two-part text. Tapping a tile writes a service module id into the
 * RegisterBody received in the intent extra "data". It then passes that same object on to the next
 * registration screen, with request code 0. When a later screen reports RESULT_OK, this screen
 * also returns RESULT_OK and closes, so a finished registration unwinds back through it.
 */
package com.school.run.ui.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanStringBuilder
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import com.school.run.ui.user.register.RegisterCarTypeActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

class ChooseAccountTypeActivity : TitleActivity() {

    /**
     * Lazy, so the cast runs on the first tap, not at launch; a missing or wrong "data" extra
     * fails only then. All taps share and mutate this one instance.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_account_type)
        setTitle("选择注册类型")
        findViewById<TextView>(R.id.tvECDriver).apply {
            // Raises the tile by 8dp, turned into pixels for the current screen density.
            ViewCompat.setElevation(this, this@ChooseAccountTypeActivity.dip(8).toFloat())
        }
        findViewById<TextView>(R.id.tvTaxiDriver).apply {
            ViewCompat.setElevation(this, this@ChooseAccountTypeActivity.dip(8).toFloat())
        }
        // The second bold call, with no size, styles the title characters at the start. The first
        // call covers the text from index 4 onward at size 12.
        findViewById<TextView>(R.id.tvECDriver).setText(
            SpanStringBuilder("快车司机\n时间灵活，在线接单，提升收入")
                .bold(start = 4, length = 19, size = 12)
                .bold(start = 0, length = 4)
                .span()
        )
        findViewById<TextView>(R.id.tvTaxiDriver).setText(
            SpanStringBuilder("出租车司机\n\n在线接单，让您获得更多的订单，提升收入")
                .bold(start = 5, length = 26, size = 12)
                .bold(start = 0, length = 5)
                .span()
        )
        findViewById<TextView>(R.id.tvRCDriver).setText(
            SpanStringBuilder("校园跑腿 \n时间灵活，在线接单，提升收入")
                .bold(start = 4, length = 20, size = 12)
                .bold(start = 0, length = 4)
                .span()
        )

        findViewById<TextView>(R.id.tvECDriver).setOnClickListener {
            // Each tap overwrites the id, so choosing again after coming back replaces the earlier
            // choice rather than adding to it.
            registerBody.serviceModuleIds = "2"
            startActivityForResult<RcStep1RegisterActivity>(0, "data" to registerBody)
        }
        findViewById<TextView>(R.id.tvTaxiDriver).setOnClickListener {
            registerBody.serviceModuleIds = "3"
            // Only the taxi option goes to car type selection; the other two both start at
            // RcStep1RegisterActivity.
            startActivityForResult<RegisterCarTypeActivity>(0, "data" to registerBody)
        }
        findViewById<TextView>(R.id.tvRCDriver).setOnClickListener {
            registerBody.serviceModuleIds = "4"
            startActivityForResult<RcStep1RegisterActivity>(0, "data" to registerBody)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as the user backing out, leaves this screen open
        // so another type can be chosen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

}
