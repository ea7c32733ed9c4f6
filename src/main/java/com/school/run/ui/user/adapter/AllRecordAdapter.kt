/*
 * Binds each Record into a balance-history row showing the category description, the creation
 * time, and a signed amount whose sign, colour and icon depend on the record's calculation type.
 */
package com.school.run.ui.user.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.models.Record

class AllRecordAdapter(mData: ArrayList<Record>) : HFRecyclerAdapter<Record>(mData, R.layout.item_list_all_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: Record) {
        // A null category gives an empty label.
        holder.bind<TextView>(R.id.tv_type).text = data.category?.desc ?: ""
        holder.setText(R.id.tv_time, data.createTime)
        // Only the codes ADD and REDUCE set the price text, its colour and the icon. Any other
        // code, or a null type, sets none of the three.
        when (data.calculationType?.code) {
            "ADD" -> {
                holder.setText(R.id.tv_price, "+" + CommonUtils.formatAmount(data.amount))
                holder.bind<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.color_FB6))
                holder.bind<ImageView>(R.id.iv_type).setImageResource(R.mipmap.ic_income)
            }
            "REDUCE" -> {
                holder.setText(R.id.tv_price, "-" + CommonUtils.formatAmount(data.amount))
                holder.bind<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.RED))
                holder.bind<ImageView>(R.id.iv_type).setImageResource(R.mipmap.ic_penalty)
            }
        }
    }

}
