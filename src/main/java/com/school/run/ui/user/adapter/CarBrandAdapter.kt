/*
 * Shows car brands with an icon and a name, and highlights at most one selected row by colouring
 * its name. Selection changes arrive as Boolean payloads through partial rebinds, which update
 * lastSelectPosition. Full binds then colour the name from that field.
 */
package com.school.run.ui.user.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.kt.baselib.adapter.BaseRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.CarBrand

class CarBrandAdapter(mData: ArrayList<CarBrand>) : BaseRecyclerAdapter<CarBrand>(mData, R.layout.item_list_car_brand) {
    /**
     * Index of the highlighted row, or NO_POSITION when there is none. Both onBind and
     * clearSelection read it.
     */
    private var lastSelectPosition = RecyclerView.NO_POSITION

    override fun onBind(holder: ViewHolder, position: Int, data: CarBrand) {
        holder.setImageUri(R.id.sdv_icon, data.icon)
        holder.setText(R.id.tv_name, data.name)
        holder.bind<TextView>(R.id.tv_name).setTextColor(
                ContextCompat.getColor(context, if (position == lastSelectPosition) R.color.colorAccent else R.color.color_33))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is read, and only when it is a Boolean. True marks this position
        // as selected; any other payload changes nothing here.
        if (payloads.isNotEmpty()) {
            (payloads[0] as? Boolean)?.let {
                // The remembered position is what clearSelection later sends false to. A false
                // payload always resets it to NO_POSITION.
                lastSelectPosition = if (it) position else RecyclerView.NO_POSITION
                holder.bind<TextView>(R.id.tv_name).setTextColor(
                        ContextCompat.getColor(context, if (it) R.color.colorAccent else R.color.color_33))
            }
        }
    }

    /**
     * Replaces the contents of the existing backing list in place and redraws every row.
     * lastSelectPosition is left unchanged.
     */
    fun setCarBrandBeans(carBrandBeans: List<CarBrand>) {
        mData.clear()
        mData.addAll(carBrandBeans)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        // NO_POSITION means no row is selected, so there is nothing to clear.
        if (lastSelectPosition == RecyclerView.NO_POSITION) {
            return
        }
        notifyItemChanged(lastSelectPosition, false)
    }
}
