/*
 * Binds each car model's modelName into tv_content, reusing the country-code list's row layout.
 */
package com.school.run.ui.user.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.CarModel

/** The models of one car brand. */
class BatchTypeAdapter(mData: ArrayList<CarModel>) : HFRecyclerAdapter<CarModel>(mData, R.layout.item_list_country_code) {
    override fun onBind(holder: ViewHolder, position: Int, data: CarModel) {
        holder.setText(R.id.tv_content, data.modelName)
    }
}
