package com.school.run.ui.user

import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.view.PasswordInputEdt
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_reset_trade_pwd.*

/**
 * The last step of the first card binding: the trade password, typed twice, goes to the server
 * with the card.
 */
class SetTradePwdActivity : TitleActivity() {

    private var firstPwd = ""

    fun getBankName(): String? = intent.getStringExtra("bankName")

    fun getType(): Int = intent.getIntExtra("type", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_trade_pwd)
        setTitle("设置交易密码")
        et_code.setOnInputOverListener(object : PasswordInputEdt.OnInputOverListener {
            override fun onInputOver(txt: String?) {
                when {
                    firstPwd.isEmpty() -> {
                        firstPwd = txt ?: ""
                        tv_tip.text = "请再次填写以确认"
                        et_code.clearInput()
                    }
                    txt == firstPwd -> CommonUtils.enable(tv_finish)
                    else -> {
                        Toast.makeText(this@SetTradePwdActivity, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show()
                        et_code.clearInput()
                        CommonUtils.disable(tv_finish)
                    }
                }
            }

            override fun onTextChange(txt: String?) {
            }
        })
        tv_finish.setOnClickListener { bindCard() }
    }

    private fun bindCard() {
        fun base64(extra: String) = Base64.encodeToString((intent.getStringExtra(extra) ?: "").toByteArray(), Base64.NO_WRAP)
        val cardNo = base64("bankCard")
        val ownerName = base64("name")
        showLoading()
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
