package com.school.run.ui.user.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.models.Record

/** Money taken off the driver: what for, when, how much. */
class DeductMoneyAdapter(mData: ArrayList<Record>) : HFRecyclerAdapter<Record>(mData, R.layout.item_list_income_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: Record) {
        holder.setText(R.id.tv_type, data.remark ?: data.category?.desc)
        holder.setText(R.id.tv_time, data.createTime)
        holder.setText(R.id.tv_price, "-¥" + CommonUtils.formatAmount(data.amount))
    }
}
