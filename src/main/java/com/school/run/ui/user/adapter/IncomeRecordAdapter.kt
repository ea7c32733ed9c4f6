/*
 * Binds income records into rows showing a label, the creation time and the amount with a ¥
 * prefix.
 */
package com.school.run.ui.user.adapter

import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.models.Record

/**
 * function:收益记录列表
 */
class IncomeRecordAdapter(mData: ArrayList<Record>) : HFRecyclerAdapter<Record>(mData, R.layout.item_list_income_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: Record) {
        // A null or empty remark falls back to a fixed default label.
        holder.bind<TextView>(R.id.tv_type).text = if (data.remark.isNullOrEmpty()) "快车订单" else data.remark
        holder.setText(R.id.tv_time, data.createTime)
        holder.setText(R.id.tv_price, "¥" + CommonUtils.formatAmount(data.amount))

    }

}
