/*
 * Binds each CarTypeModel row: the row's isCheck flag picks its look, a white background with the
 * whole name tinted colorAccent when checked, or a color_f5 background with plain text otherwise.
 */
package com.school.run.ui.user.register

import android.support.v4.content.ContextCompat
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.SpanStringBuilder
import com.logistics.hs.R
import com.school.run.models.CarTypeModel
import java.util.ArrayList

class CarTypeLeftAdapter(mData: ArrayList<CarTypeModel>) :
    HFRecyclerAdapter<CarTypeModel>(mData, R.layout.item_car_type_left) {

    override fun onBind(holder: ViewHolder, position: Int, data: CarTypeModel) {
        holder.setText(R.id.tv_name, data.name)
        val typeView = holder.getView(R.id.rl_type_view)
        // The !! throws when name is null, after tv_name has already been set.
        val name = data.name!!
        if (data.isCheck) {
            typeView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            // Replaces the plain text set above with a span from 0 to name.length, so the whole
            // name is coloured.
            holder.setText(R.id.tv_name,
                SpanStringBuilder(name).setForegroundColor(context, 0, name.length, R.color.colorAccent)
                    .build())
        } else {
            typeView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5))
        }
    }
}
