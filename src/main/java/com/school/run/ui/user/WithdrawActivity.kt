/*
 * Loads the wallet balance on creation and checks the typed amount and the six-digit password
 * against it. It posts the withdrawal with the password encrypted, then opens a success screen for
 * request 1. That screen's result either resets the form and reloads the balance for another
 * withdrawal, or closes this screen with RESULT_OK.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.getDouble
import cn.kt.baselib.utils.toMoneyStr
import com.google.gson.JsonObject
import com.logistics.hs.R
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.startActivityForResult

/** Asks the platform to pay part of the balance to the bound bank card; the trade password signs it. */
class WithdrawActivity : TitleActivity() {

    private val userId by lazy(UserIdReader)
    /**
     * Holds the last balance from walletHome. It stays 0.0 until the answer arrives, so any amount
     * entered before then is refused as too large.
     */
    private var balance = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setTitle("提现")
        tv_sure.setOnClickListener { withdraw() }
        getBalance()
    }

    private fun getBalance() {
        showLoading()
        ApiClient.instance.service.request("api/freight/open/driver/walletHome", mapOf("id" to userId).toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<JsonObject>(this) {
                    override fun onSuccess(resp: JsonObject?, msg: String?) {
                        // A missing field or a null response counts as a zero balance.
                        balance = resp?.getDouble("balanceMoney") ?: 0.0
                        tv_balance.text = "可提现余额￥${balance.toMoneyStr()}"
                    }
                })
    }

    private fun withdraw() {
        // Text that won't parse becomes 0.0 and is refused below as no amount. For example, "12.5"
        // passes only if the balance is at least 12.5.
        val money = et_money.text.toString().trim().toDoubleOrNull() ?: 0.0
        val pwd = et_pwd.text.toString().trim()
        val error = when {
            money <= 0 -> "请输入提现金额"
            money > balance -> "提现金额不能超过可提现余额"
            pwd.length != 6 -> "请输入6位交易密码"
            else -> null
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        // The amount is sent via Double.toString, so 50 goes as "50.0".
        ApiClient.instance.service.post("api/freight/open/driver/withdraw", mapOf("driverId" to userId,
                "applyMoney" to money.toString(), "payPassword" to CommonUtils.encrypt(pwd)).toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<Any>(this) {
                    override fun onSuccess(resp: Any?, msg: String?) {
                        startActivityForResult<WithdrawSuccessActivity>(1)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the success screen, leaves the form as it is.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) return
        // "type" 1: the driver wants to withdraw again
        if (data?.getIntExtra("type", 0) == 1) {
            et_money.setText("")
            et_pwd.setText("")
            // Fetching again means the next check uses the balance left after this withdrawal.
            getBalance()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
