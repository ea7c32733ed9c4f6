/*
 * Loads the driver's orders into a pull-to-refresh list. The base PageListFragment calls getData,
 * which picks one of two requests by the "type" argument and hands the answer to a subscriber that
 * is given this fragment. Tapping a row asks the server for that order's detail. A screen started
 * with request code 1 that answers RESULT_OK makes the list load again.
 */
package com.school.run.ui.replace_car.list

import android.app.Activity
import android.content.Intent
import cn.kt.baselib.utils.defaultScheduler
import com.logistics.hs.R
import com.school.run.models.Order
import com.school.run.proto.ApiClient
import com.school.run.ui.OrderAdapter
import com.school.run.ui.replace_car.net.RCApi
import com.school.run.ui.user.fragment.PageListFragment
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.support.v4.withArguments

/**
 * The driver's orders. Argument "type" -1 (home page): the orders in service, all at once; 0..3
 * (the tabs 全部, 待付款, 已完成, 已取消): that kind of order, page by page. A tap opens the order on
 * the screen its state calls for.
 */
class ReplaceCarFragment : PageListFragment() {

    /**
     * newInstance puts the type into the fragment arguments, where the lazy type property reads it
     * on first use.
     */
    companion object {
        fun newInstance(type: Int) = ReplaceCarFragment().apply { withArguments("type" to type) }
    }

    /**
     * Missing arguments or a missing key fall back to 0, so only an explicit -1 picks the
     * in-service request.
     */
    private val type by lazy { arguments?.getInt("type", 0) ?: 0 }
    val dataList = ArrayList<Order>()
    val adapter by lazy { OrderAdapter(dataList) }

    override fun setAdapter(): OrderAdapter = adapter

    override fun onFirstVisibleToUser() {
        // The click listener is set on first visibility, not when the adapter is built. A null
        // orderId is sent as an empty string rather than stopping the request.
        adapter.onItemClickListener = { _, position -> getOrderDetail(dataList[position].orderId ?: "") }
        setEmptyView(tip = "暂无订单", drawId = R.mipmap.home_empty)
        super.onFirstVisibleToUser()
    }

    override fun getData() {
        val driverId = MMKV.defaultMMKV().decodeString("userId")
        // With -1 no page or size is sent, so the in-service orders come in one answer. Every
        // other type passes the current page, 10 orders per page.
        if (type == -1) {
            ApiClient.instance.service.post(RCApi.GET_SERVICE_ORDER_INFO, mapOf("driverId" to driverId).toRequestBody())
                    .defaultScheduler().subscribe(OrderListSubscriber(false, this, this, this))
        } else {
            // Type and page go as strings: the second page of tab 2 sends type "2", current "2",
            // size "10".
            ApiClient.instance.service.post("od/driver/getOrderList", mapOf("driverId" to driverId,
                    "type" to "$type", "current" to "$page", "size" to "10").toRequestBody())
                    .defaultScheduler().subscribe(RecordsSubscriber(true, this, this, this))
        }
    }

    private fun getOrderDetail(id: String) {
        showLoading()
        ApiClient.instance.service.post("api/freight/open/driver/orderDetailByDriver", mapOf("orderId" to id).toRequestBody())
                .defaultScheduler().subscribe(OrderDetailSubscriber(true, this, this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 together with RESULT_OK reloads; any other result leaves the list as
        // it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) pullDownRefresh()
    }
}
