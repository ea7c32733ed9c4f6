/*
 * Binds each WalletOrderRecord into an item_list_all_record row. The type label shows the category
 * description. It is empty when the category or its description is null. Creation time follows,
 * then a price whose presence and color depend on the state code, then a fixed icon.
 */
package com.school.run.ui.user.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.WalletOrderRecord
import java.util.ArrayList

class WalletOrderRecordAdapter(mData: ArrayList<WalletOrderRecord>) : HFRecyclerAdapter<WalletOrderRecord>(mData, R.layout.item_list_all_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: WalletOrderRecord) {
        val view = holder.bind<TextView>(R.id.tv_type)
        view.text = data.category?.desc ?: ""
        holder.setText(R.id.tv_time, data.createTime)

        // Price text and color are set only for ERROR and PAYMENTS (color_66) or SUCCESS
        // (color_FB6). A null or other code shows no price.
        when (data.state?.code) {
            "ERROR", "PAYMENTS" -> {
                // The amount is formatted with its own format() call. A null orderAmt leaves the
                // text empty, but the color is still set.
                holder.setText(R.id.tv_price, data.orderAmt?.format() ?: "")
                holder.bind<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.color_66))
            }
            "SUCCESS" -> {
                holder.setText(R.id.tv_price, data.orderAmt?.format() ?: "")
                holder.bind<TextView>(R.id.tv_price).setTextColor(ContextCompat.getColor(context, R.color.color_FB6))
            }
            else -> holder.setText(R.id.tv_price, "")
        }
        // The same ic_income icon is used for every row, whatever the category or state.
        holder.bind<ImageView>(R.id.iv_type).setImageResource(R.mipmap.ic_income)
    }
}
