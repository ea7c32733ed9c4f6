/*
 * Binds each SettlementRecord into an item_list_settlement_record row for HFRecyclerAdapter. The
 * audit state picks the status label and its color. The creation time and the ¥-prefixed
 * applyMoney fill the other two text views.
 */
package com.school.run.ui.user.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.formatMoney
import com.logistics.hs.R
import com.school.run.models.SettlementRecord
import java.util.ArrayList

class SettlementRecordAdapter(mData: ArrayList<SettlementRecord>) : HFRecyclerAdapter<SettlementRecord>(mData, R.layout.item_list_settlement_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: SettlementRecord) {
        val view = holder.bind<TextView>(R.id.tv_type)
        val auditState = data.auditState
        // States 0, 1 and 2 each get their own label and color. A null or any other value falls to
        // the last branch, which shares color_33 with state 1. Every branch sets both the text and
        // the color.
        if (auditState != null && auditState == 0) { // 待审核
            view.text = "待审核"
            view.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        } else if (auditState != null && auditState == 1) { // 已通过
            view.text = "已提现"
            view.setTextColor(ContextCompat.getColor(context, R.color.color_33))
        } else if (auditState != null && auditState == 2) { //未通过
            view.text = "已拒绝"
            view.setTextColor(ContextCompat.getColor(context, R.color.red))
        } else {
            view.text = "未知状态"
            view.setTextColor(ContextCompat.getColor(context, R.color.color_33))
        }
        holder.setText(R.id.tv_time, data.createTime)
        holder.setText(R.id.tv_price, "¥${formatMoney(data.applyMoney)}")
    }
}
