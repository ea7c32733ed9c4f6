/*
 * Handles the wallet-home response for MyWalletActivity. When the body is non-null, it reads the
 * balance, cancel-order and order amounts, formats them with toMoneyStr, and writes them into that
 * activity's balance and detail views. A null body leaves both views unchanged.
 */
package com.school.run.ui.user

import android.widget.TextView
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.getDouble
import cn.kt.baselib.utils.toMoneyStr
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.net.RespSubscriber

class BalanceSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    view: ActivityCallback,
    private val activity: MyWalletActivity
) : RespSubscriber<JsonObject>(view) {

    /**
     * The constructor's showMessage flag is returned here to RespSubscriber, and MyWalletActivity
     * passes true.
     */
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        if (resp != null) {
            val balanceMoney = resp.getDouble("balanceMoney")
            val cancelOrderMoney = resp.getDouble("cancelOrderMoney")
            val orderMoney = resp.getDouble("orderMoney")
            activity.findViewById<TextView>(R.id.tv_balance).text =
                "￥" + balanceMoney.toMoneyStr()
            // The detail line puts the historical order total first and the cancel-order
            // deductions second.
            activity.findViewById<TextView>(R.id.tv_balance_detail).text =
                "历史总收入￥" + orderMoney.toMoneyStr() + "，因取消订单等原因扣款￥" + cancelOrderMoney.toMoneyStr()
        }
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
