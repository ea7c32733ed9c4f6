/*
 * Turns one paged records response into screen state for AllRecordsActivity. It writes the income
 * and expense totals to the header, parses the page's records with Gson, and appends them to the
 * activity's shared recordList before refreshing its adapter. The activity's page field decides
 * whether totals are shown and the list reset, and which empty-state text appears.
 */
package com.school.run.ui.user

import android.widget.TextView
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.JsonUtils
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.logistics.hs.R
import com.school.run.models.Record
import com.school.run.net.RespSubscriber

class RecordsCallback(private val shouldShow: Boolean, private val callback: ActivityCallback, activityCallback: ActivityCallback, private val activity: AllRecordsActivity) :RespSubscriber<JsonObject?>(activityCallback){
    override fun onSuccess(resp: JsonObject?, msg: String?) {
        // A null response changes nothing, so the header and list keep their previous contents.
        if (resp != null) {
            val income = JsonUtils.getDouble(resp, "inCome")
            val expenses = JsonUtils.getDouble(resp, "expenses")
            // Totals go to the header only for the first page; later pages leave them as they
            // were.
            if (activity.page == 1) {
                activity.headerView.findViewById<TextView>(R.id.tv_income).setText(CommonUtils.format(income).toString())
                activity.headerView.findViewById<TextView>(R.id.tv_withdraw).setText(CommonUtils.format(expenses).toString())
            }
            val pagesJson: JsonObject? =//响应数据串中的pages的json数据
                resp?.let {
                    JsonUtils.getJsonObject(it, "pages")
                }
            val recordsJson: JsonArray=
                    JsonUtils.getJsonArray(pagesJson, "records")
            var records: ArrayList<Record>? = null
            // A JSON null records array leaves records null, which is handled the same as an empty
            // page.
            if (!recordsJson.isJsonNull) {
                records = Gson().fromJson<ArrayList<Record>>(recordsJson,
                    object : TypeToken<ArrayList<Record>>() {}.type
                )
            }

            val nowPage=
                    JsonUtils.getInt(resp?.let {
                        JsonUtils.getJsonObject(it, "pages")
                    }, "current")

            // Records for a page other than the one the activity expects are dropped. For example,
            // a reply with current 2 while page is 1 still clears the list and shows the
            // no-records text.
            if (nowPage != activity.page) records = null

            // Only page 1 resets the list, so later pages append to what is already loaded.
            if (activity.page == 1) {
                activity.recordList.clear()
            }


            // Null and empty records are treated alike. On page 1 this means the list is empty; on
            // later pages it means the end was reached.
            if (records != null && records.isNotEmpty()) {
                activity.recordList.addAll(records)
            } else {
                if (activity.page == 1) {
                    activity.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).setLoadMoreText("暂无记录")
                } else {
                    activity.findViewById<SwipeRefreshRecyclerLayout>(R.id.mSwipeRefreshLayout).setLoadMoreText("没有更多了")
                }
            }


            // This runs for every non-null response, so a cleared page-1 list is redrawn empty.
            activity.adapter.notifyDataSetChanged()

        }
    }



    override fun showToast(): Boolean {
        return shouldShow
    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
