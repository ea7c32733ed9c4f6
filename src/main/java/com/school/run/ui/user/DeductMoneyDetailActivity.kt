/*
 * Shows a paged list of deduction records for the stored user, optionally bounded by dates picked
 * in a dialog. Refresh and load-more set the shared page counter and call getData, which posts the
 * request with a PenaltySubscriber bound to that page. The subscriber fills mRecords, the
 * adapter's list, and drops replies for a stale page.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showProgress
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.logistics.hs.R
import com.school.run.models.Record
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.adapter.DeductMoneyAdapter
import com.school.run.ui.user.dialogs.DateFilterDialog
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV

class DeductMoneyDetailActivity : TitleActivity(), SwipeRefreshRecyclerLayout.OnRefreshListener {
    override fun onRefresh() {
        page = 1
        getData()
    }

    /**
     * The page is raised before fetching, so the reply's page matches the new value.
     */
    override fun onLoadMore() {
        page++
        getData()
    }

    /**
     * Read once, on first use, from the user id stored in the default MMKV instance.
     */
    private val driverId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }

    /**
     * Mutated in place by PenaltySubscriber; the adapter shows this same list, so each change must
     * be followed by notifyDataSetChanged.
     */
    private val mRecords: ArrayList<Record> = ArrayList()
    private val deductMoneyAdapter by lazy {
        DeductMoneyAdapter(mRecords)
    }
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)
        setTitle("扣款明细")
        rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.date_grey, 0)
        rightView.setOnClickListener {
            val dialog = DateFilterDialog()
            dialog.setCallback { _, extra ->
                // extra holds "begin,end"; "不限" means no bound
                extra?.let {
                    // For example "A,不限" gives beginTime "A" and, after the check below, endTime
                    // "".
                    val split = it.split(",")
                    beginTime = split[0]
                    endTime = split[1]
                    if (beginTime == "不限") {
                        beginTime = ""
                    }
                    if (endTime == "不限") {
                        endTime = ""
                    }
                    showProgress()
                    // Restarting at page 1 makes the filtered reply replace the list instead of
                    // appending.
                    onRefresh()
                }
            }
            dialog.show(supportFragmentManager, "sttd")
        }

        findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).layoutManager =
            LinearLayoutManager(this)
        findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).onRefreshListener = this
        findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).adapter = deductMoneyAdapter

        showProgress()
        getData()
    }

    /**
     * An empty bound means no limit and is left out of the request.
     */
    private var beginTime = ""
    private var endTime = ""

    private fun getData() {
        // Pages hold 20 records and "current" is the 1-based page, so page 3 asks for records 41
        // to 60.
        val param = mutableMapOf("driverId" to driverId, "current" to page.toString(), "size" to 20.toString())
        if (beginTime != "") {
            param["beginTime"] = beginTime
        }
        if (endTime != "") {
            param["endTime"] = endTime
        }
        ApiClient.instance.service.request("driver/wallet/penaltyList", param.toRequestBody())
                .applySchedulers().subscribe(PenaltySubscriber(true, this, this, this, page))
    }

    class PenaltySubscriber(private val showMessage: Boolean, private val viewCallback: ActivityCallback, view: ActivityCallback, private val activity: DeductMoneyDetailActivity, private val page: Int) : RespSubscriber<ArrayList<Record>>(view) {
        override fun onSuccess(resp: ArrayList<Record>?, msg: String?) {
            // A reply for a page other than the current one (a load-more overtaken by a refresh)
            // is ignored. Page 1 replaces the list, and any later page appends to it.
            if (page != activity.page) return
            if (activity.page == 1) {
                activity.mRecords.clear()
            }
            // An empty reply on page 1 leaves the list cleared and shows the no-records text; on a
            // later page it shows the end-of-list text.
            if (!resp.isNullOrEmpty()) {
                activity.mRecords.addAll(resp)
            } else {
                if (activity.page == 1) {
                    activity.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).setLoadMoreText("暂无明细")
                } else {
                    activity.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).setLoadMoreText("没有更多了")
                }
            }
            activity.deductMoneyAdapter.notifyDataSetChanged()
        }

        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }
    }

    /**
     * Stops the refresh indicator once a request ends.
     */
    override fun onRequestFinish() {
        super.onRequestFinish()
        findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout)
            .setRefreshing(false)
    }

}
