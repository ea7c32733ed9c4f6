/*
 * Applies one page of a paged order response to the fragment's list. The "records" array is parsed
 * into orders. A response is dropped when its "current" value differs from fragment.page. Page 1
 * replaces the list and later pages append to it, then the adapter redraws.
 */
package com.school.run.ui.replace_car.list

import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.optInt
import cn.kt.baselib.utils.optJsonArray
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.school.run.models.Order
import com.school.run.net.RespSubscriber

internal class RecordsSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: ReplaceCarFragment,
) : RespSubscriber<JsonObject?>(activityCallback) {

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        val records = resp?.optJsonArray("records")

        val listType = object : TypeToken<ArrayList<Order>>() {}.type
        // If "records" is missing, Gson returns null here, and that null is treated like an empty
        // page below.
        val items: ArrayList<Order>? = Gson().fromJson<ArrayList<Order>>(records, listType)

        // A response for a page other than the current one is ignored
        if (resp?.optInt("current") != fragment.page) return

        // This runs before the empty check, so page 1 clears old rows even when the response is
        // empty.
        if (fragment.page == 1) {
            fragment.dataList.clear()
        }
        if (items == null || items.isEmpty()) {
            if (fragment.page != 1) {
                // An empty later page steps the counter back to the last page that held rows. For
                // example, an empty page 3 sets page back to 2. Page 1 never drops below 1.
                fragment.page -= 1
            }
        } else {
            fragment.dataList.addAll(items)
        }
        fragment.adapter.notifyDataSetChanged()
    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

}
