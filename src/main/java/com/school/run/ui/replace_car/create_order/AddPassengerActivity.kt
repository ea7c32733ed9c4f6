/*
 * Collects a passenger's name and mobile number, verifies the number with an SMS code, and then
 * hands the details to CreateOrderActivity in a CallOrderBody. The get-code button validates the
 * input and posts a send request. Its SendCodeSubscriber disables the button and starts the shared
 * countdown timer. The next button posts a check request whose CheckCodeSubscriber calls next().
 * The name and phone fields are filled only by sendSms, so the check depends on an earlier send.
 */
package com.school.run.ui.replace_car.create_order

import android.os.Bundle
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.models.CallOrderBody
import com.school.run.proto.ApiClient
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_add_passenger.*
import org.jetbrains.anko.startActivityForResult

class AddPassengerActivity : TitleActivity() {
    private val callOrderBody by lazy { CallOrderBody() }
    /**
     * Area code taken from a string resource in onCreate; it is sent as areaNo in both requests
     * and stored on the order body.
     */
    private var prefix = ""
    private var name = ""
    private var phone = ""
    /**
     * Runs for 60 000 ms with a tick every 1000 ms. It is built with this before onCreate, and it
     * only touches views once it is started.
     */
    val countDownTimer: SmsCountDownTimer = SmsCountDownTimer(this, 60 * 1000, 1000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_passenger)
        title = "乘客信息"
        prefix = getString(R.string.str_china_code)
        tv_get_code.setOnClickListener {
            // The same code type string is passed to checkSms, so both requests agree on it.
            sendSms("8")
        }
        tv_next.setOnClickListener {
            checkSms("8")
        }
    }

    // Hands the verified passenger back to the order screen
    fun next() {
        callOrderBody.name = name
        callOrderBody.phone = phone
        callOrderBody.areaNo = prefix
        startActivityForResult<CreateOrderActivity>(1,
            "data" to callOrderBody)
        finish()
    }

    private fun sendSms(codeType: String) {
        et_name.let {
            name = it.text.toString()
            if (name.isEmpty()) {
                Toast.makeText(this, "联系人姓名不能为空", Toast.LENGTH_SHORT).show()
                return
            }
        }
        et_phone.let {
            phone = it.text.toString()
            if (phone.isEmpty()) {
                Toast.makeText(this, "联系人手机号不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            if (!CommonUtils.isPhoneNumber(phone)) {
                Toast.makeText(this, "联系人手机号格式不正确", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // A number equal to the one stored under "userPhone" in the default MMKV store is
        // rejected.
        if (phone == MMKV.defaultMMKV().decodeString("userPhone")) {
            Toast.makeText(this, "不可以添加自己的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        // The loading indicator is shown before the request; this activity is passed to the
        // subscriber as its callbacks.
        showLoading()
        CommonUtils.applySchedulers(ApiClient.service.post("api/msg/verification/noToken/send",
            mapOf("phone" to phone,
                "areaNo" to prefix,
                "codeType" to codeType)))
            .subscribe(SendCodeSubscriber(true, this, this,
                this))
    }

    private fun checkSms(codeType: String) {
        et_code.let {
            val code = it.text.toString()
            if (code.isEmpty()) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            // Only a minimum length is enforced; longer input is still sent to the server.
            if (code.length < 6) {
                Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show()
                return
            }
            showLoading()
            // Sends the phone captured by the last sendSms call, not the field's current text.
            CommonUtils.applySchedulers(ApiClient.service.post("api/msg/verification/noToken/check",
                mapOf("phone" to phone,
                    "areaNo" to prefix,
                    "code" to code,
                    "codeType" to codeType)))
                .subscribe(CheckCodeSubscriber(true, this, this,
                    this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks, so the timer does not write to views after the activity
        // is gone; any exception is printed and ignored.
        try {
            countDownTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
