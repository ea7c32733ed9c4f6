/*
 * Binds each Line to a row that shows its name, a departure-to-destination caption, a nested cost
 * grid and a toggle button. The grid's layout setup runs once per created holder, and its
 * LineCostAdapter is replaced on every bind. The toggle's label and selected state follow
 * serviceState, and taps on it go to the listener from getListener() with the row position. The
 * adapter itself never changes serviceState.
 */
package com.school.run.ui.user.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.Line
import java.util.ArrayList

class MyLineAdapter(mData: ArrayList<Line>) : HFRecyclerAdapter<Line>(mData, R.layout.item_list_my_line) {


    override fun onBind(holder: ViewHolder, position: Int, data: Line) {

        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_line_info, "${data.depCity}出发-到达${data.destCity}")


        // A new LineCostAdapter is attached on each bind, so a recycled row never keeps the
        // previous line's costs; a null costList shows as an empty grid.
        holder.getView<RecyclerView>(R.id.rv_cost)?.let { recyclerView ->

            recyclerView.adapter = LineCostAdapter(data.costList ?: arrayListOf())
        }

        holder.getView<TextView>(R.id.tv_action)?.let { view ->
            view.text = if (data.serviceState == 1) {
                "暂停服务"
            } else {
                "恢复线路"
            }
            // Only serviceState 1 leaves the button unselected with the pause label; any other
            // value selects it and shows the resume label, e.g. 0 gives selected.
            view.isSelected = data.serviceState != 1

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is the one captured when the row was bound.
                    getListener()?.onItemClick(v, position)

                }

            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = super<HFRecyclerAdapter>.onCreateViewHolder(parent, viewType)
        // Other view types are returned as the base class created them, without the grid setup.
        if (viewType == ITEM_TYPE) {
            viewHolder.getView<RecyclerView>(R.id.rv_cost)?.let {
                it.setHasFixedSize(true)
                // Costs are laid out two per row, and nested scrolling is off so the outer list
                // does the scrolling.
                it.layoutManager = GridLayoutManager(context, 2)
                it.isNestedScrollingEnabled = false
            }
        }
        return viewHolder
    }


}
