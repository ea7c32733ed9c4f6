package com.school.run.utils

import android.content.Context
import com.school.pay.PaySuccessListener
import com.school.run.models.PayInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat pay: the app registers its WeChat app id, hands the server's pay parameters to WeChat, and
 * the listener hears of a payment only when WeChat answers that it went through.
 */
object WeChatPay : IWXAPIEventHandler {
    private var api: IWXAPI? = null
    private var listener: PaySuccessListener? = null

    fun register(context: Context, appId: String) {
        api = IWXAPI(appId).apply { registerApp(appId) }
    }

    fun setPaySuccessListener(l: PaySuccessListener?) {
        listener = l
    }

    fun pay(info: PayInfo) {
        val req = PayReq().apply {
            appId = info.appId
            partnerId = info.partnerId
            prepayId = info.prepayId
            nonceStr = info.nonceStr
            timeStamp = info.timeStamp
            packageValue = info.packageString
            sign = info.sign
        }
        api?.sendReq(req, this)
    }

    override fun onResp(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) listener?.onPaySuccess()
    }
}
