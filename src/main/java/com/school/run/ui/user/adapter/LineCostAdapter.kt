/*
 * Shows each route cost as the service type, cost and per-person unit, with the amount and unit
 * coloured.
 */
package com.school.run.ui.user.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanStringBuilder
import com.logistics.hs.R
import com.school.run.models.Cost

class LineCostAdapter(mData: ArrayList<Cost>) : HFRecyclerAdapter<Cost>(mData, R.layout.item_grid_line_cost) {
    override fun onBind(holder: ViewHolder, position: Int, data: Cost) {
        // For type A and cost 20, the text is A:20元/人 with length 7, so the colour span runs from
        // 2 to 7.
        val text = data.serviceType + ":" + data.cost + "元/人"
        holder.setText(R.id.tv_content, SpanStringBuilder(text)
                .colorSpan(context, text.length - 3 - (data.cost?.length ?: 0), text.length, R.color.colorAccent)
                .build())
    }
}
