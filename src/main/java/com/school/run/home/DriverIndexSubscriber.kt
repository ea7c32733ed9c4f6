package com.school.run.home

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.net.RespSubscriber

/**
 * The driverIndex reply: duty state ("LISTENING" is on duty), whether the balance allows creating an
 * order, the driver type ("COMPANY" skips the face check) and the orders still in service.
 */
class DriverIndex {
    var workState: String? = null
    var hasBalance = false
    var userType: String? = null
    var orderList: ArrayList<Order>? = null
}

/**
 * Fills the home page's state from driverIndex and redraws the duty controls.
 */
class DriverIndexSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: MainFragment
) : RespSubscriber<DriverIndex>(activityCallback) {

    override fun showToast() = showMessage

    override fun onSuccess(resp: DriverIndex?, msg: String?) {
        if (resp == null) return
        fragment.workState = if (resp.workState == "LISTENING") 1 else 0
        fragment.hasBalance = resp.hasBalance
        fragment.userType = resp.userType ?: ""
        fragment.mOrders.clear()
        resp.orderList?.let { fragment.mOrders.addAll(it) }
        fragment.refreshWorkStateUI()
    }
}
