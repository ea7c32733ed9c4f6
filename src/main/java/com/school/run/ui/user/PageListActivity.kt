/*
 * Provides the paging loop for list screens. onCreate sets the layout, wires the refresh list and
 * loads page 1. Pull-down resets page to 1, and load-more increments it. Each request posts
 * driverId, the current page and size 20 to path. A subclass supplies the adapter over recordList
 * and a subscriber that calls showPage, and onRequestFinish stops the refresh spinner.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showProgress
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import okhttp3.ResponseBody
import org.reactivestreams.Subscriber

/** A screen of one list of the driver's records from [path], 20 a page, pulled down to start again. */
abstract class PageListActivity<T>(private val pageTitle: String, private val path: String) : TitleActivity(),
        SwipeRefreshRecyclerLayout.OnRefreshListener {

    /**
     * The page is 1-based and sent as "current"; showPage reads it to decide between replacing and
     * appending.
     */
    var page = 1
    val recordList = ArrayList<T>()
    abstract val adapter: RecyclerView.Adapter<*>
    /**
     * Subclasses may swap the layout, but it must contain mSwipeRefreshLayout for listView to be
     * found.
     */
    protected open val layoutId = R.layout.activity_refresh_list
    private val listView: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setTitle(pageTitle)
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

    /** Reads a page of the list. */
    protected abstract fun pageSubscriber(): Subscriber<in ResponseBody>

    private fun getData() {
        ApiClient.instance.service.request(path, mapOf("driverId" to MMKV.defaultMMKV().decodeString("userId"),
                "current" to page.toString(), "size" to "20").toRequestBody())
                .applySchedulers()
                .subscribe(pageSubscriber())
    }

    /** Puts a page into the list: page 1 replaces it, later pages add to it. */
    protected fun showPage(resp: List<T>?) {
        // Clearing on page 1 makes a pull-down replace the old rows instead of adding to them.
        if (page == 1) recordList.clear()
        // An empty or null page adds nothing and sets the footer: 暂无记录 on page 1, 没有更多了 on later
        // pages.
        if (!resp.isNullOrEmpty()) recordList.addAll(resp)
        else listView.setLoadMoreText(if (page == 1) "暂无记录" else "没有更多了")
        adapter.notifyDataSetChanged()
    }

    override fun onRequestFinish() {
        super.onRequestFinish()
        // Stops the pull-down spinner once a request has finished.
        listView.setRefreshing(false)
    }
}
