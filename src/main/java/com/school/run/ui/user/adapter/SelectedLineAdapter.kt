/*
 * Lists selected lines, each showing its name, a departure-to-destination caption, a nested
 * two-column cost grid and a delete button. The grid layout is set up once per created item
 * holder, while its cost adapter is replaced on every bind. Taps on tv_delete go to the listener
 * from getListener() with the row position, and the adapter itself removes nothing.
 */
package com.school.run.ui.user.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.Line
import java.util.ArrayList

class SelectedLineAdapter(mData: ArrayList<Line>) : HFRecyclerAdapter<Line>(mData, R.layout.item_list_selected_line) {
    override fun onBind(holder: ViewHolder, position: Int, data: Line) {

        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_line_info, "${data.depCity}出发-到达${data.destCity}")


        // A new LineCostAdapter on each bind keeps a recycled row from showing another line's
        // costs; a null costList gives an empty grid.
        holder.getView<RecyclerView>(R.id.rv_cost)?.let { recyclerView ->

            recyclerView.adapter = LineCostAdapter(data.costList ?: arrayListOf())
        }
        holder.setOnClickListener(R.id.tv_delete, View.OnClickListener {

            // The position passed is the one captured when the row was bound.
            getListener()?.onItemClick(it, position)

        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = super<HFRecyclerAdapter>.onCreateViewHolder(parent, viewType)
        // Only item rows get the two-column grid, with nested scrolling off so the outer list
        // scrolls.
        if (viewType == ITEM_TYPE) {
            viewHolder.getView<RecyclerView>(R.id.rv_cost)?.let {
                it.setHasFixedSize(true)
                it.layoutManager = GridLayoutManager(context, 2)
                it.isNestedScrollingEnabled = false
            }
        }
        return viewHolder
    }


}
