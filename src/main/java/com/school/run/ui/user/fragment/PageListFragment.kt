package com.school.run.ui.user.fragment

import android.support.v7.widget.RecyclerView
import cn.kt.baselib.fragment.RecyclerFragment
import com.tencent.mmkv.MMKV

/** A page of one list of the driver's, 20 rows a page, pulled down to start again. */
abstract class PageListFragment : RecyclerFragment() {

    var page = 1

    override fun onFirstVisibleToUser() {
        showLoading()
        getData()
    }

    override fun pullDownRefresh() {
        page = 1
        getData()
    }

    override fun loadMore() {
        page++
        getData()
    }

    protected abstract fun getData()

    protected fun pageParams() = mapOf("driverId" to MMKV.defaultMMKV().decodeString("userId"),
            "current" to page.toString(), "size" to "20")

    /** Puts a page into [list]: page 1 replaces it, later pages add to it. */
    protected fun <T> showPage(list: ArrayList<T>, resp: List<T>?, adapter: RecyclerView.Adapter<*>) {
        if (page == 1) list.clear()
        if (!resp.isNullOrEmpty()) list.addAll(resp) else if (page > 1) {
            page--
            refreshLayout().setLoadMoreText("没有更多了")
        }
        adapter.notifyDataSetChanged()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        refreshLayout().isRefreshing = false
    }
}
