package com.school.run.ui.order

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.Order
import com.school.run.net.RespSubscriber

/**
 * The reply to a step of the freight trip (assign a driver, set off, arrive, goods on board,
 * delivered): the server's order, in its new state, replaces the one on the screen. An error
 * saying the order is cancelled closes the screen.
 */
class ArriveDepAddressSubscriber(
        private val showMessage: Boolean,
        baseCallback: ActivityCallback,
        callback: ActivityCallback,
        private val fragment: CompanyOrderFragment,
        extra: CompanyOrderFragment? = null
) : RespSubscriber<Order?>(callback) {
    override fun showToast() = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        fragment.onOrderCanceled(msg)
    }

    override fun onSuccess(resp: Order?, msg: String?) {
        fragment.setOrder(resp ?: return)
    }
}

typealias OrderToDriverSubscriber = ArriveDepAddressSubscriber
typealias ToDepAddressSubscriber = ArriveDepAddressSubscriber
typealias ConfirmOnCarSubscriber = ArriveDepAddressSubscriber
typealias CompletedTripSubscriber = ArriveDepAddressSubscriber
