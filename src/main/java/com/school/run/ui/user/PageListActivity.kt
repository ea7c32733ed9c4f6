package com.school.run.ui.user

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showProgress
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.logistics.hs.R
import com.tencent.mmkv.MMKV

/** A screen of one list of the driver's records, 20 a page, pulled down to start again. */
abstract class PageListActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    var page = 1
    protected val listView: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout) }

    protected fun initList(title: String, adapter: RecyclerView.Adapter<*>) {
        setTitle(title)
        listView.layoutManager = LinearLayoutManager(this)
        listView.onRefreshListener = this
        listView.adapter = adapter
        showProgress()
        getData()
    }

    override fun onRefresh() {
        page = 1
        getData()
    }

    override fun onLoadMore() {
        page++
        getData()
    }

    protected abstract fun getData()

    protected fun pageParams() = mapOf("driverId" to MMKV.defaultMMKV().decodeString("userId"),
            "current" to page.toString(), "size" to "20")

    /** Puts a page into [list]: page 1 replaces it, later pages add to it. */
    protected fun <T> showPage(list: ArrayList<T>, resp: List<T>?, adapter: RecyclerView.Adapter<*>) {
        if (page == 1) list.clear()
        if (!resp.isNullOrEmpty()) list.addAll(resp)
        else listView.setLoadMoreText(if (page == 1) "暂无记录" else "没有更多了")
        adapter.notifyDataSetChanged()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        listView.setRefreshing(false)
    }
}
