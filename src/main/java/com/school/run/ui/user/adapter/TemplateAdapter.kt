/*
 * Shows each tag string in tv_content. The given list is copied into a new ArrayList, so later
 * changes to the caller's list don't reach the adapter.
 */
package com.school.run.ui.user.adapter

import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R

/** The tags of an evaluation. */
class TemplateAdapter(mData: MutableList<String>) : HFRecyclerAdapter<String>(ArrayList(mData), R.layout.item_list_template) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_content, data)
    }
}
