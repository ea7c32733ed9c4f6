/*
 * Shows one passenger order per row: avatar and nickname from memberInfo, ride time with rider
 * count, the departure and destination addresses, and the order amount.
 */
package com.school.run.ui.user.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.asWanYuan
import com.logistics.hs.R
import com.school.run.models.Order
import java.util.ArrayList

class PassengerAdapter(mData: ArrayList<Order>) : HFRecyclerAdapter<Order>(mData, R.layout.item_list_passenger) {

    override fun onBind(holder: ViewHolder, position: Int, data: Order) {

        holder.setImageUrl(R.id.headView, data.memberInfo?.avater)
        holder.setText(R.id.tv_name, data.memberInfo?.nickName)
        // parseTime() supplies the time text, e.g. followed by " 2人乘车" for a ridingNum of 2.
        holder.setText(R.id.tv_time, data.parseTime() + " ${data.ridingNum}人乘车")
        holder.setText(R.id.tv_start_address, data.depAddress)
        holder.setText(R.id.tv_end_address, data.destAddress)
        // The amount from orderMoney goes through asWanYuan before the 元 suffix is added.
        holder.setText(R.id.tv_price, "${data.orderMoney?.money.asWanYuan()}元")

    }

}
