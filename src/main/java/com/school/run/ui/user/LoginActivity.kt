/*
 * Runs the driver sign-in screen: it checks the phone and password fields, posts the credentials
 * to the login endpoint and passes the response to LoginSubscriber along with the plain password.
 * The agreement and privacy texts are fetched on first tap through getAppSetting. refreshData
 * caches them in protocol and privacyPolicy and shows them in CommonViewActivity under pageTitle.
 * The dialing code chosen in the country picker arrives in onActivityResult and decides which
 * phone check login applies.
 */
package com.school.run.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.encodeBase64
import cn.kt.baselib.utils.hideView
import cn.kt.baselib.utils.isPhoneNumber
import cn.kt.baselib.utils.setupFlowable

import com.logistics.hs.R
import com.school.run.models.AppSetting
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.utils.toRequestBody
import com.school.run.utils.toRequestBodyRaw

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : TitleActivity() {

    /**
     * Time of the previous tip tap in milliseconds; 0 means no tap yet, so the first tap is
     * treated as having a zero gap.
     */
    private var lastClickTime = 0L

    /**
     * Count of consecutive tip taps, each within 500 ms of the tap before; it goes back to 0 once
     * it reaches 15.
     */
    private var clickCount = 0

    /**
     * Dialing code that picks the phone check in login; it starts as the China code and is
     * replaced by the country picker's result.
     */
    private var countryCode = ""

    private val type by lazy { intent.getIntExtra("type", 0) }

    /**
     * Cached agreement text; while it is empty, a tap fetches it from the server instead of
     * opening the viewer.
     */
    private var protocol = ""

    private var privacyPolicy = ""

    /**
     * Title for the next viewer page; it is set before a fetch starts, so refreshData reads it
     * when the response arrives.
     */
    private var pageTitle = ""

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title = getString(R.string.app_name).replace("端", "")
        hideView(getTitleBackView())
        countryCode = getString(R.string.str_china_code)
        // Fifteen quick taps on the tip text open the debug settings
        tv_tip1.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (lastClickTime == 0L) {
                lastClickTime = currentTime
            }
            // For example, taps at 0, 300 and 700 ms give counts 1, 2 and 3; a tap at 1300 ms (a
            // 600 ms gap) sets the count to 0, so fifteen more quick taps are needed.
            if (currentTime - lastClickTime < 500) {
                clickCount++
            } else {
                clickCount = 0
            }
            lastClickTime = currentTime
            if (clickCount >= 15) {
                clickCount = 0

                startActivity<DebugSettingActivity>()
            }
        }
        tv_prefix.setOnClickListener {
            // Request code 2 is the only one onActivityResult acts on; it returns the chosen
            // dialing code.
            startActivityForResult<SelectCountryCodeActivity>(2)
        }
        tv_forget_pwd.setOnClickListener {
            startActivityForResult<ForgetPwdPhoneActivity>(0, "type" to 0)
        }
        tv_login.setOnClickListener {
            // The toggle's selected state, flipped by its own click listener, acts as the
            // agreement flag.
            if (!tv_protocol_agree.isSelected) {
                Toast.makeText(this, "请先阅读并同意用户协议及隐私政策", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            login()
        }
        tv_protocol.setOnClickListener {
            pageTitle = "司机协议"
            // With an empty cache, the text is fetched with needJump true so the response opens
            // the viewer; the loading dialog cannot be dismissed meanwhile.
            if (protocol.isEmpty()) {
                showLoading(cancelable = false)
                getAppSetting("DRIVER_PROTOCOL", true)
            } else {
                startActivity<CommonViewActivity>("content" to protocol, "title" to pageTitle)
            }
        }
        tv_protocol.setOnClickListener {
            pageTitle = "司机协议"
            if (protocol.isEmpty()) {
                showLoading(cancelable = false)
                getAppSetting("DRIVER_PROTOCOL", true)
            } else {
                startActivity<CommonViewActivity>("content" to protocol, "title" to pageTitle)
            }
        }
        tv_protocol1.setOnClickListener {
            pageTitle = "隐私政策"
            if (privacyPolicy.isEmpty()) {
                showLoading(cancelable = false)
                getAppSetting("DRIVER_PRIVACY_POLICY", true)
            } else {
                startActivity<CommonViewActivity>("content" to privacyPolicy, "title" to pageTitle)
            }
        }
        tv_protocol_agree.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        tv_register.setOnClickListener {
            startActivityForResult<CreateAccountActivity>(1)
        }
        // Assigning flags replaces every paint flag with underline alone, so anti-aliasing is
        // switched back on in the next step.
        tv_register.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_register.paint.isAntiAlias = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for request codes 0 and 1 are ignored; only a successful country pick that
        // carries data changes the code.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            countryCode = data.getStringExtra("code")
            tv_prefix.text = getString(R.string.str_country_code, countryCode)
        }
    }

    private fun login() {
        var phone: String = et_phone.text.toString().trim()
        if (phone.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_phone_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The China code gets the full isPhoneNumber check; any other code only needs 8 or more
        // characters, so "1234567" fails and "12345678" passes.
        if (getString(R.string.str_china_code) == countryCode) {
            if (!isPhoneNumber(phone)) {
                Toast.makeText(this, getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            if (phone.length < 8) {
                Toast.makeText(this, getString(R.string.error_phone_format), Toast.LENGTH_SHORT).show()
                return
            }
        }
        var pwd: String = et_pwd.text.toString().trim()
        if (pwd.isEmpty()) {
            Toast.makeText(this, getString(R.string.error_pwd_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // After trimming, the password needs at least 6 characters; "12345" is rejected before any
        // request is sent.
        if (pwd.length < 6) {
            Toast.makeText(this, getString(R.string.error_pwd_format), Toast.LENGTH_SHORT).show()
            return
        }
        showLoading()
        // The password is sent Base64-encoded, while LoginSubscriber receives the plain trimmed
        // value.
        ApiClient.service.post("api/oauth/noToken/login", mapOf(
                "account" to phone,
                "password" to pwd.encodeBase64(),
                "grantSource" to "DRIVER",
                "grantType" to "password"
        ).toRequestBody())
                .setupFlowable()
                .subscribe(LoginSubscriber(true, this, this, this, pwd))
    }

    /**
     * Loads one driver's details by id and keeps pwd for DriverInfoSubscriber.
     */
    fun getDriverInfo(id: String, pwd: String) {
        showLoading()
        ApiClient.service.post("api/freight/open/driver/driverDetail",
                mapOf("driverId" to id).toRequestBody())
                .setupFlowable()
                .subscribe(DriverInfoSubscriber(true, this, this, this, id, pwd))
    }

    /**
     * Posts with no body to the message-server endpoint and passes the reply to SocketSubscriber.
     */
    fun getSocketData() {
        ApiClient.service.post("api/msg/tcpLogin/msg_server")
                .setupFlowable()
                .subscribe(SocketSubscriber(true, this, this, this))
    }

    /**
     * Fetches one app setting by its type, sent as a raw body; a successful reply goes to
     * refreshData along with needJump.
     */
    private fun getAppSetting(appSetType: String, needJump: Boolean = false) {
        ApiClient.service.post("api/freight/open/common/noToken/appSet",
                mapOf("appSetType" to appSetType).toRequestBodyRaw())
                .setupFlowable()
                .subscribe(object : RespSubscriber<AppSetting>(this) {

                    override fun showToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(data: AppSetting?, msg: String?) {
                        refreshData(data, needJump)
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                    }
                })
    }

    /**
     * Caches valueStr under the setting's type code; null data or an unknown code caches nothing,
     * and a missing value caches "", so the next tap fetches again.
     */
    private fun refreshData(data: AppSetting?, needJump: Boolean = false) {
        if (data?.setType?.code == "DRIVER_PROTOCOL") {
            protocol = data?.valueStr ?: ""
        } else if (data?.setType?.code == "DRIVER_PRIVACY_POLICY") {
            privacyPolicy = data?.valueStr ?: ""
        }
        // With needJump set, it opens the viewer with the received value even when that value is
        // null, under the title set by the tap that started the fetch.
        if (needJump) {
            startActivity<CommonViewActivity>("content" to data?.valueStr, "title" to pageTitle)
        }
    }
}
