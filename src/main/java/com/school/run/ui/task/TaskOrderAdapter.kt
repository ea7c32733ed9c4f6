/*
 * Binds the route points of an order in progress: address, contact name and phone, a
 * position-based icon and connector line, and a navigation button whose visibility depends on the
 * status string set by setType. Taps on the navigation and call icons pass the point to the
 * NavigationClickListener, if one is set. setType does not refresh rows, so the caller must rebind
 * them after changing it.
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

class TaskOrderAdapter(mData: ArrayList<OrderPoints>) : HFRecyclerAdapter<OrderPoints>(mData, R.layout.item_list_task_order) {

    /**
     * Defaults to TO_BE_SET_OFF, which hides navigation on every row.
     */
    private var status = "TO_BE_SET_OFF"
    private var listener: NavigationClickListener? = null

    override fun onBind(holder: ViewHolder, position: Int, data: OrderPoints) {
        holder.setText(R.id.tv_order_addr, data.address)
        holder.setText(R.id.tv_order_desc, "${data.linkman}  ${data.linkPhone}")
        val icon = holder.getView(R.id.iv_order_icon) as ImageView
        when {
            position == 0 -> // 起点
                icon.setImageResource(R.mipmap.ic_order_start_a)
            position == getData().size - 1 -> // 终点
                icon.setImageResource(R.mipmap.ic_order_end_a)
            else -> // 途经点
                icon.setImageResource(R.mipmap.ic_order_ing)
        }
        val line = holder.getView(R.id.view_line_ll)
        if (position == getData().size - 1) {
            line.gone() // 最后一个点不显示连线
        } else {
            line.visible()
        }
        val nav = holder.getView(R.id.iv_order_map) as ImageView
        // Any other status leaves the nav visibility as the recycled view last had it.
        when(status) { // 待出发时隐藏导航, 其余状态显示
            "TO_DEP_ADDRESS",
            "ARRIVE_DEP_ADDRESS" -> nav.visible()
            "IN_ITINERARY" -> nav.visible()
            "TO_BE_SET_OFF" -> nav.gone()
        }
        // 非前往起点状态下, 第一个起点不显示导航
        if (status != "TO_DEP_ADDRESS" && position == 0) nav.gone()
        val phone = holder.getView(R.id.iv_order_call) as ImageView
        // The whole OrderPoints item is passed, so the listener receives the address and contact
        // together.
        nav.setOnClickListener {
            listener?.onItemClick(data)
        }
        phone.setOnClickListener {
            listener?.onCallPhone(data)
        }
    }

    fun setType(types: String) {
        status = types
    }

    interface NavigationClickListener {
        fun onItemClick(point: OrderPoints)
        fun onCallPhone(point: OrderPoints)
    }

    fun setNavigationClickListener(listener: NavigationClickListener?) {
        this.listener = listener
    }
}
