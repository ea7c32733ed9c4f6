/*
 * Lists service evaluations, each with optional text, a date, a star rating and a nested list of
 * template phrases. onCreateViewHolder prepares the nested RecyclerView once per holder. onBind
 * then gives it a new TemplateAdapter built from the phrases on every bind.
 */
package com.school.run.ui.user.adapter

import android.content.res.ColorStateList
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.DateUtils
import com.logistics.hs.R
import com.school.run.models.Evaluate

class EvaluateAdapter(mData: ArrayList<Evaluate>) : HFRecyclerAdapter<Evaluate>(mData, R.layout.item_list_evaluate) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder = super.onCreateViewHolder(parent, viewType)
        // Only holders whose viewType equals headerCount get the nested list set up. It uses a
        // flexbox layout manager so items flow and wrap across lines, and nested scrolling is
        // turned off.
        if (viewType == headerCount) {
            val recyclerView = holder.bind<RecyclerView>(R.id.mRecyclerView)
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.layoutManager = FlexboxLayoutManager(context)
        }
        return holder
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Evaluate) {
        val tvContent = holder.bind<TextView>(R.id.tv_content)
        if (data.detail.isNullOrEmpty()) {
            CommonUtils.hide(tvContent)
        } else {
            tvContent.text = data.detail
            CommonUtils.show(tvContent)
        }
        // The stored time string is parsed and reformatted to yyyy-MM-dd, dropping the time of
        // day. A null time passes null to setText.
        holder.setText(R.id.tv_time, data.createTime?.let { DateUtils.format(DateUtils.parseDate(it), "yyyy-MM-dd") })
        val ratingBar = holder.bind<RatingBar>(R.id.rb_score)
        // A missing score shows zero stars.
        ratingBar.rating = data.serviceScore?.toFloat() ?: 0f
        // Tint lists exist only from API 21, so older devices keep the default star colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_fac))
            ratingBar.secondaryProgressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_fac))
        }
        val list = mutableListOf<String>()
        if (!data.templateContent.isNullOrEmpty()) {
            // Phrases are separated by a vertical bar, so a value like A|B|C gives three items.
            val split = data.templateContent?.split("|")
            if (split?.isNotEmpty() == true) {
                list.addAll(split)
            }
        }
        val recyclerView = holder.bind<RecyclerView>(R.id.mRecyclerView)
        recyclerView.adapter = TemplateAdapter(list)
        if (list.isEmpty()) {
            CommonUtils.hide(recyclerView)
        } else {
            CommonUtils.show(recyclerView)
        }
        // When there is neither text nor phrases, the content view is shown empty so the row keeps
        // its text area.
        if (data.detail.isNullOrEmpty() && data.templateContent.isNullOrEmpty()) {
            tvContent.text = ""
            CommonUtils.show(tvContent)
        }
    }
}
