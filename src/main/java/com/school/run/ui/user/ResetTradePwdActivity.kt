/*
 * Collects a new trade password twice through a PasswordInputEdt and submits it to the server once
 * both entries match. The input listener walks a small state machine in `step`. The first complete
 * entry is stored in `firstPwd` and the field is cleared. The second is compared with it, and the
 * result enables or disables the finish button. Clicking finish sends `firstPwd`, encrypted, with
 * the phone stored in MMKV and the `code` extra to one of two endpoints chosen by the `type`
 * extra. On success the activity returns RESULT_OK and closes.
 */
package com.school.run.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.view.PasswordInputEdt
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_reset_trade_pwd.*

open class ResetTradePwdActivity : TitleActivity() {
    // 0 while waiting for the first entry, 1 afterwards; nothing here sets it back to 0, so after
    // a mismatch only the second entry is typed again and compared with the kept `firstPwd`.
    private var step = 0
    protected var firstPwd = ""
    private var twicePwd = ""
    // Read from MMKV on first access, which happens when a request body is built.
    private val phone by lazy {
        MMKV.defaultMMKV().decodeString("userPhone")
    }
    private val prefix by lazy {
        MMKV.defaultMMKV().decodeString("userPhoneCode")
    }
    private val code by lazy {
        // Empty string when the launching intent carries no "code" extra.
        if (intent.hasExtra("code")) intent.getStringExtra("code") else ""
    }

    private val userId by lazy {
        MMKV.defaultMMKV().decodeString("userId")
    }
    private val type: Int by lazy {
        // Missing extra gives 0, which routes the finish click to updatePayPwd.
        intent.getIntExtra("type", 0)
    }
    private val oldPwd by lazy {
        if (intent.hasExtra("pwd")) intent.getStringExtra("pwd") else ""
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_trade_pwd)
        setTitle("交易密码")
        et_code.setOnInputOverListener(object : PasswordInputEdt.OnInputOverListener {
            override fun onInputOver(txt: String?) {
                // Trace: typing 1234 at step 0 stores "1234", clears the field and moves to step
                // 1; typing 1234 again enables finish, while typing 5678 shows the mismatch toast
                // and clears the field.
                if (step == 0) {
                    firstPwd = txt.toString()
                    tv_tip.text = "请再次填写以确认"
                    et_code.clearInput()
                    step = 1
                } else if (step == 1) {
                    twicePwd = txt.toString()
                    if (firstPwd != twicePwd) {
                        Toast.makeText(this@ResetTradePwdActivity, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show()
                        et_code.clearInput()
                        // Keeps finish from submitting after a mismatch, including when it was
                        // enabled by an earlier matching entry.
                        CommonUtils.disable(tv_finish)
                    } else {
                        CommonUtils.enable(tv_finish)
                    }
                }
            }

            override fun onTextChange(txt: String?) {
            }
        })
        tv_finish.setOnClickListener {
            // Only type 1 uses the reset endpoint; every other value, including the default 0,
            // uses updatePayPwd.
            if (type == 1) {
                resetPayPwd()
            } else {
                updatePayPwd()
            }
        }
    }

    private fun updatePayPwd() {
        // Loading is shown before the request; the subscriber is built with this activity, and
        // showToast returning true leaves message display to RespSubscriber.
        showLoading()
        CommonUtils.schedule(ApiClient.service.post(
            "api/freight/open/driver/noToken/driverPayForgetPwd",
            mapOf<String, Any>(
                "password" to "",
                "newPassword" to CommonUtils.encrypt(firstPwd),
                "phone" to phone,
                "confirmPassword" to CommonUtils.encrypt(firstPwd),
                "verificationCode" to code
            ).toRequestBody()
        ))
            .subscribe(object : RespSubscriber<Any>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }

                override fun onSuccess(resp: Any?, msg: String?) {
                    Toast.makeText(this@ResetTradePwdActivity, "交易密码修改成功", Toast.LENGTH_SHORT).show()
                    // Lets the caller that started this activity for a result know the password
                    // was set.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    // Sends the same body as updatePayPwd, including the code extra, but to the driverPayResetPwd
    // endpoint.
    private fun resetPayPwd() {
        showLoading()
        CommonUtils.schedule(ApiClient.service.post(
            "api/freight/open/driver/driverPayResetPwd",
            mapOf<String, Any>(
                "password" to "",
                "newPassword" to CommonUtils.encrypt(firstPwd),
                "phone" to phone,
                "confirmPassword" to CommonUtils.encrypt(firstPwd),
                "verificationCode" to code
            ).toRequestBody()
        ))
            .subscribe(object : RespSubscriber<Any>(this) {
                override fun showToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                }

                override fun onSuccess(resp: Any?, msg: String?) {
                    Toast.makeText(this@ResetTradePwdActivity, "交易密码修改成功", Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }
}
