/*
 * Extends the phone-change form with a password field and replaces its two network steps. sendCode
 * asks, without a token, for a codeType 14 SMS and starts the inherited countdown on success.
 * submit checks the password, then posts phone, area code, code and the Base64 of the new
 * password. Subclasses reuse password() and can replace submit, as registration does.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Toast
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.encodeBase64
import com.logistics.hs.R
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import kotlinx.android.synthetic.main.activity_change_phone.*

/** Sets a new login password for a phone proved by a code (no login needed). */
open class ForgetPwdPhoneActivity : ChangePhoneActivity() {

    override val boundPhone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("找回密码")
        // The field is made visible here; submit and subclasses read it through password().
        et_pwd.visibility = View.VISIBLE
    }

    override fun sendCode(phone: String) {
        showLoading()
        ApiClient.service.post("api/msg/verification/noToken/send", mapOf("phone" to phone, "areaNo" to areaCode,
                "codeType" to "14").toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<Any>(this) {
                    override fun onSuccess(resp: Any?, msg: String?) {
                        Toast.makeText(this@ForgetPwdPhoneActivity, "发送成功", Toast.LENGTH_SHORT).show()
                        // The send button is disabled only after a successful send, so a failed
                        // request leaves it tappable.
                        tv_send.isEnabled = false
                        getCountDownTimer().start()
                    }
                })
    }

    /** The password typed, or null after saying what is wrong with it. */
    protected fun password(): String? {
        val pwd = et_pwd.text.toString().trim()
        // Six characters or more after trimming pass. For example, "abc12" fails with the format
        // message, and "" fails with the empty one.
        if (pwd.length >= 6) return pwd
        Toast.makeText(this, getString(if (pwd.isEmpty()) R.string.error_pwd_empty else R.string.error_pwd_format), Toast.LENGTH_SHORT).show()
        return null
    }

    override fun submit(phone: String, code: String) {
        val pwd = password() ?: return
        showLoading()
        // Only the password is Base64-encoded; phone and code are sent as typed.
        ApiClient.service.post("api/freight/open/driver/noToken/driverForgetPwd", mapOf("phone" to phone, "areaNo" to areaCode,
                "verificationCode" to code, "newPassword" to pwd.encodeBase64()).toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<Any>(this) {
                    override fun onSuccess(resp: Any?, msg: String?) {
                        Toast.makeText(this@ForgetPwdPhoneActivity, "密码已重置，请重新登录", Toast.LENGTH_SHORT).show()
                        // Success closes the screen so the user logs in again with the new
                        // password.
                        finish()
                    }
                })
    }
}
