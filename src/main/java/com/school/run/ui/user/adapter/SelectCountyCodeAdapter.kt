/*
 * Supplies rows for an IndexableAdapter list of country dial codes. The library asks for title
 * rows holding index letters and content rows holding one CountryCode each. This class inflates a
 * separate layout for each kind and fills it in. Both create methods return the base library's
 * ViewHolder, which the bind methods rely on.
 */
package com.school.run.ui.user.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.kt.baselib.adapter.util.ViewHolder
import com.logistics.hs.R
import com.school.run.models.CountryCode
import me.yokeyword.indexablerv.IndexableAdapter

class SelectCountyCodeAdapter(val context: Context) : IndexableAdapter<CountryCode>() {

    override fun onCreateTitleViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_title_list_country_code, parent, false)
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder?, entity: CountryCode?) {
        // The cast holds because onCreateContentViewHolder always returns a ViewHolder.
        holder as ViewHolder
        // The name is followed by the code with a plus sign; for example, code 86 displays as the
        // name plus "+86".
        holder.setText(R.id.tv_content, entity?.name + " +" + entity?.code)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder?, indexTitle: String?) {
        // This cast relies on onCreateTitleViewHolder returning a ViewHolder.
        holder as ViewHolder
        holder.setText(R.id.tv_title, indexTitle)

    }

    override fun onCreateContentViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_list_country_code, parent, false)
        return ViewHolder(view)
    }

}
