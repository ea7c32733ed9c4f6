/*
 * Replaces the fragment's whole order list with a fetched list and redraws the adapter. A null
 * response still clears the list, so the screen then shows no rows.
 */
package com.school.run.ui.replace_car.list

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.net.RespSubscriber

internal class OrderListSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: ReplaceCarFragment,
) : RespSubscriber<ArrayList<Order>?>(activityCallback) {

    override fun onSuccess(resp: ArrayList<Order>?, msg: String?) {
        fragment.dataList.clear()
        if (resp != null) {
            fragment.dataList.addAll(resp)
        }

        // A full-data refresh is needed because the list may have shrunk, grown or changed order.
        fragment.adapter.notifyDataSetChanged()

    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

}
