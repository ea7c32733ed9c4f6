package com.school.run.ui.user.register

import android.support.v4.content.ContextCompat
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.CarLength

/** The lengths of the chosen car type; the checked one is in the accent colour. */
class CarTypeRightAdapter(mData: ArrayList<CarLength>) : HFRecyclerAdapter<CarLength>(mData, R.layout.item_car_type_left) {
    override fun onBind(holder: ViewHolder, position: Int, data: CarLength) {
        holder.setText(R.id.tv_name, data.name)
        holder.bind<TextView>(R.id.tv_name).setTextColor(ContextCompat.getColor(context,
                if (data.check) R.color.colorAccent else R.color.color_33))
    }
}
