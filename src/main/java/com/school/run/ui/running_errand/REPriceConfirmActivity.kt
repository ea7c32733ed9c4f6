/*
 * Confirms an added price: it reads an Order and a cost from the launching Intent and shows the
 * cost. It reports RESULT_OK to the caller only when the confirm button is pressed, while cancel
 * just finishes and leaves the default RESULT_CANCELED.
 */
package com.school.run.ui.running_errand

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.Order
import kotlinx.android.synthetic.main.activity_order_price_confirm.*

class REPriceConfirmActivity : TitleActivity() {

    // Evaluated on first read only; a missing or non-Order "data" extra would throw at that point.
    private val order: Order by lazy {
        intent.getSerializableExtra("data") as Order
    }

    private val money: Double by lazy {
        // Falls back to 0.0 when "cost" is absent.
        intent.getDoubleExtra("cost", 0.00)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_price_confirm)
        setTitle("确认加价信息")

        // Double.toString keeps a decimal, so 12.0 shows as "12.0".
        tv_price.text = money.toString()
        text_origin_type.text = ""
        text_origin_weight.text = ""
        text_now_type.text = ""
        text_now_weight.text = ""
        tv_edit_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Set before finish so the result reaches the launching activity.
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

        tv_edit_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
    }
}
