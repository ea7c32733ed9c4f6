/*
 * Binds each route point of an order to a row with its address, a start, end or waypoint icon
 * chosen by position, and a connector line that is hidden on the last row.
 */
package com.school.run.ui.task

import android.widget.ImageView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import com.logistics.hs.R
import com.school.run.models.OrderPoints
import java.util.ArrayList

class TaskDetailAdapter(mData: ArrayList<OrderPoints>) : HFRecyclerAdapter<OrderPoints>(mData, R.layout.item_list_task_detail) {

    override fun onBind(holder: ViewHolder, position: Int, data: OrderPoints) {
        holder.setText(R.id.tv_order_addr, data.address)
        val icon = holder.getView(R.id.iv_order_icon) as ImageView
        // Position 0 is tested first, so a one-point list shows the start icon rather than the end
        // icon.
        when {
            position == 0 -> // 起点
                icon.setImageResource(R.mipmap.ic_order_start_a)
            position == getData().size - 1 -> // 终点
                icon.setImageResource(R.mipmap.ic_order_end_a)
            else -> // 途经点
                icon.setImageResource(R.mipmap.ic_order_ing)
        }
        val line = holder.getView(R.id.view_line_l)
        if (position == getData().size - 1) {
            line.gone()
        } else {
            line.visible()
        }
    }
}
