/*
 * Binds each Order to one row of item_list_order in a recycler adapter that supports headers and
 * footers. onBind fills in the creation time and a status label. The label's text depends on the
 * stored driverType, and its background colour depends on the state code. It also sets the first
 * and last route addresses and a computed price.
 */
package com.school.run.ui

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.toPlainString
import com.logistics.hs.R
import com.school.run.models.Order
import com.school.run.utils.DateUtils.formatChineseDateTime
import com.school.run.utils.DateUtils.parseDateTime
import com.tencent.mmkv.MMKV

class OrderAdapter(mData: ArrayList<Order>) : HFRecyclerAdapter<Order>(mData, R.layout.item_list_order) {

    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        // A null or empty createTime shows a blank; otherwise the string is parsed and then
        // reformatted for display.
        holder.setText(R.id.tv_time, if (TextUtils.isEmpty(data.createTime)) "" else formatChineseDateTime(
            parseDateTime(data.createTime)
        ))

        val tvState: TextView = holder.getView(R.id.tv_state) as TextView

        // For drivers stored as COMPANY type, two state codes get their own labels; every other
        // case shows the server's state description.
        if (MMKV.defaultMMKV().decodeString("driverType") == "COMPANY") {
            if (data.state?.code == "TO_BE_SET_OFF") {
                tvState.setText("分配货运司机")
            } else if (data.state?.code == "IN_ITINERARY") {
                tvState.setText("等待用户收货")
            } else tvState.setText(data.state?.desc)
        } else tvState.text = data.state?.desc

        // Codes fall into three background colours: finished, cancelled or unpaid codes use
        // color_b0b, in-progress codes use colorAccent, and any other or null code gets color_33.
        when (data.state?.code) {
            "TO_BE_PAID", "CANCEL_DRIVER", "CANCEL_MEMBER", "SUCCESS", "WAIT_PAY_CANCEL_MEMBER" -> {
                tvState.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_b0b))
            }
            "TO_BE_SET_OFF", "CONFIRM_ON_CAR", "TO_BE_IN_CAR", "TO_DEP_ADDRESS", "IN_ITINERARY", "ARRIVE_DEP_ADDRESS" -> {
                tvState.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            }
            else -> {
                tvState.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_33))
            }
        }
        holder.setText(R.id.tv_start_address, data.orderPoints?.get(0)?.address)
        // The start address comes from the first route point and the end address from the last.
        holder.setText(R.id.tv_end_address, data.orderPoints?.get(data.orderPoints!!.size - 1)?.address)

        // SELF_PRICE orders show price, others show money; the total then adds redPayMoney and
        // subtracts couponMoney, e.g. 20 + (2 - 5) = 17.
        val price = if (data.orderMoney?.callPriceType?.code == "SELF_PRICE") {
            data.orderMoney?.price!!
        } else data.orderMoney?.money!!
        holder.setText(
            R.id.tv_money,
            SpanStringBuilder("￥${(price + (data.orderMoney?.redPayMoney!! - data.orderMoney?.couponMoney!!.toDouble())).toPlainString()}")
                .setTextSize(0, 1, 12).build()
        )


    }
}
