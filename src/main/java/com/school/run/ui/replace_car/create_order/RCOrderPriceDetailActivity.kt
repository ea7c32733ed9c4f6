package com.school.run.ui.replace_car.create_order

import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.formatDecimal
import com.logistics.hs.R
import com.school.run.models.CarType
import kotlinx.android.synthetic.main.activity_replace_order_price_detail.*

/**
 * 代驾价格明细
 */
class RCOrderPriceDetailActivity : TitleActivity() {
    // Read lazily on first use in onCreate; a missing or non-CarType "data" extra fails the cast
    // and crashes.
    private val carType by lazy { intent.getSerializableExtra("data") as CarType }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_order_price_detail)
        setTitle("价格明细")

        //总费用
        val totalMoney = formatDecimal(intent.getDoubleExtra("money", carType.cost ?: 0.0) - (carType.couponMoney ?: 0.0)) + "元"
        // Total is the order's fare as the confirm screen priced it ("money": riders times the
        // per-rider cost) minus couponMoney, a missing amount counting as 0. Only the last character,
        // the trailing 元, gets size 14; for a 6-character string the span runs from 5 to 6.
        tv_total_money.text = SpanStringBuilder(totalMoney).textSize(totalMoney.length - 1, totalMoney.length, 14).build()

        tv_start_price.apply {
            text = formatDecimal(carType.startFee) + "元"
        }
        tv_mile.apply {
            text = "公里数（" + formatDecimal(carType.orderKm) + "km）"
        }
        tv_mile_price.apply {
            text = formatDecimal(carType.orderFee) + "元"
        }
        tv_time.apply {
            // orderTimeMin is shown as is, without formatDecimal.
            text = "时长费（" + carType.orderTimeMin + "min）"
        }
        tv_time_price.apply {
            text = formatDecimal(carType.orderTimeFee) + "元"
        }

        tv_distance.apply {
            // The coupon is already taken off the total, so it is listed with a minus sign.
            text = "-" + formatDecimal(carType.couponMoney) + "元"
        }
        tv_longFee.apply {
            text = formatDecimal(carType.longFee) + "元"
        }
        tv_nightKmFe.apply {
            text = formatDecimal(carType.nightKmFee) + "元"
        }
        tv_nightTimeFee.apply {
            text = formatDecimal(carType.nightTimeFee) + "元"
        }
    }

    private fun setMoneyUI(view: TextView, text: String) {
        view.text = SpanStringBuilder(text).textSize(0, text.length, 14).build()
    }
}
