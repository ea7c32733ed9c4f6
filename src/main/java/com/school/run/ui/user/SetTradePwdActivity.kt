/*
 * Reuses the reset-password screen and replaces its finish handler. The card details carried in
 * the intent extras go to the bind-bank endpoint with the encrypted password, and
 * BindBankCardSubscriber handles the answer.
 */
package com.school.run.ui.user

import android.os.Bundle
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.encodeBase64
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_reset_trade_pwd.*

/**
 * The last step of the first card binding: the trade password, typed twice, goes to the server
 * with the card.
 */
class SetTradePwdActivity : ResetTradePwdActivity() {

    fun getBankName(): String? = intent.getStringExtra("bankName")

    fun getType(): Int = intent.getIntExtra("type", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("设置交易密码")
        tv_finish.setOnClickListener { bindCard() }
    }

    private fun bindCard() {
        // Card number, holder name and ID number are sent Base64-encoded. A missing extra is
        // encoded as an empty string rather than failing.
        fun base64(extra: String) = (intent.getStringExtra(extra) ?: "").encodeBase64()
        val cardNo = base64("bankCard")
        val ownerName = base64("name")
        showLoading()
        // The encoded card number and holder name also go to the subscriber. The password sent is
        // firstPwd from the parent screen, passed through CommonUtils.encrypt.
        ApiClient.instance.service.post("api/freight/open/driver/bindBank", mapOf(
                "driverId" to UserIdReader(),
                "bankName" to getBankName(),
                "cardNo" to cardNo,
                "bankFront" to intent.getStringExtra("bankFront"),
                "bankNameAddress" to intent.getStringExtra("bankOpen"),
                "mobile" to intent.getStringExtra("bankPhone"),
                "idCard" to base64("idCard"),
                "ownerName" to ownerName,
                "payPassword" to CommonUtils.encrypt(firstPwd)
        ).toRequestBody())
                .applySchedulers()
                .subscribe(BindBankCardSubscriber(true, this, this, this, cardNo, ownerName))
    }
}
