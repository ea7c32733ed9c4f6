/*
 * Proves a phone number by an SMS code: the user asks for a code, a 60-second countdown locks the
 * send button, and the typed code is checked with the server before submit runs its next step.
 * onCreate wires the buttons, and phone() validates the number before either sendCode or submit is
 * called. SendCodeSubscriber starts the countdown when the send succeeds. onActivityResult takes
 * the picked area code or passes RESULT_OK on. areaCode is state shared by phone(), checkCode and
 * the picker result.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.fragment.DialogCallback
import cn.kt.baselib.utils.applySchedulers
import cn.kt.baselib.utils.isPhoneNumber
import com.logistics.hs.R
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.ui.user.dialogs.ChangeBoundPhoneDialog
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_change_phone.*
import org.jetbrains.anko.startActivityForResult

/**
 * Proves a phone by a code sent to it. On its own it proves the phone bound to the account, then
 * the new number is bound in [ChangeBoundPhoneDialog]; the screens built on this one go on
 * otherwise, and when the screen they start for request 0 ends with RESULT_OK, so do they.
 */
open class ChangePhoneActivity : TitleActivity() {

    /**
     * Set from MMKV in bound mode or from the country picker, then sent as areaNo in checkCode and
     * compared with str_china_code in phone().
     */
    protected var areaCode = "86"

    /** True: the phone proved is the one bound to the account; false: the driver types one. */
    protected open val boundPhone = true

    /**
     * Lazy, so it is built on first use, when the views already exist. It shows whole seconds
     * left, so 42,300 ms shows "42". onFinish re-enables the button that SendCodeSubscriber
     * disabled.
     */
    private val countDownTimer by lazy {
        object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_send.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                tv_send.text = "重新获取"
                tv_send.isEnabled = true
            }
        }
    }

    /**
     * Lets SendCodeSubscriber start the timer through the activity it holds.
     */
    fun getCountDownTimer(): CountDownTimer = countDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone)
        setTitle("更换手机号")
        // In bound mode the number and area code come from MMKV and the field is locked. Otherwise
        // the prefix opens the country picker with request 1.
        if (boundPhone) {
            areaCode = MMKV.defaultMMKV().decodeString("userPhoneCode", "86")
            tv_prefix.text = getString(R.string.str_country_code, areaCode)
            et_phone.setText(MMKV.defaultMMKV().decodeString("userPhone"))
            et_phone.isEnabled = false
        } else {
            tv_prefix.setOnClickListener { startActivityForResult<SelectCountryCodeActivity>(1) }
        }
        tv_send.setOnClickListener { phone()?.let { sendCode(it) } }
        tv_sure.setOnClickListener {
            val phone = phone() ?: return@setOnClickListener
            val code = et_code.text.toString().trim()
            // Only the length is checked here; the server decides whether the code is right.
            if (code.length < 6) {
                Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            submit(phone, code)
        }
    }

    /** The number typed, or null after saying what is wrong with it. */
    protected fun phone(): String? {
        val phone = et_phone.text.toString().trim()
        val error = when {
            phone.isEmpty() -> R.string.error_phone_empty
            // The China format rule applies only when areaCode equals str_china_code. Other codes
            // just need at least 8 characters, so "1234567" is rejected.
            areaCode == getString(R.string.str_china_code) && !isPhoneNumber(phone) -> R.string.error_phone_format
            phone.length < 8 -> R.string.error_phone_format
            else -> return phone
        }
        Toast.makeText(this, getString(error), Toast.LENGTH_SHORT).show()
        return null
    }

    protected open fun sendCode(phone: String) {
        showLoading()
        // This activity serves as view, callback and owner, and showMessage is true.
        ApiClient.service.post("api/msg/verification/send", mapOf("mobile" to phone, "type" to "TI_SMS_CODE").toRequestBody())
                .applySchedulers()
                .subscribe(SendCodeSubscriber(true, this, this, this))
    }

    /** Runs [next] once the server has accepted the code sent to [phone]. */
    protected fun checkCode(phone: String, code: String, next: () -> Unit) {
        showLoading()
        // next is called only from onSuccess, so a failed check stops the flow here.
        ApiClient.service.post("api/msg/verification/noToken/check", mapOf("phone" to phone, "areaNo" to areaCode,
                "code" to code, "codeType" to "14").toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<Any>(this) {
                    override fun onSuccess(resp: Any?, msg: String?) = next()
                })
    }

    /**
     * By default, a passed check opens ChangeBoundPhoneDialog, and its callback ends this screen
     * with RESULT_OK. Subclasses override this to go on in another way.
     */
    protected open fun submit(phone: String, code: String) = checkCode(phone, code) {
        val dialog = ChangeBoundPhoneDialog()
        dialog.callback = DialogCallback { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog.showDialog(supportFragmentManager, "cbp")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. A picker result also needs data carrying the "code"
        // extra.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1 && data != null) {
            areaCode = data.getStringExtra("code")
            tv_prefix.text = getString(R.string.str_country_code, areaCode)
        } else if (requestCode == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelled so that no tick or finish touches tv_send after the views are gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    // Reads the stored user id from the default MMKV instance
    internal object  UserIdReader:()->String?{
        /**
         * MMKV returns null when nothing is stored under the key.
         */
        override fun invoke(): String? {
            return MMKV.defaultMMKV().decodeString("userId")
        }
    }
    /**
     * showMessage is returned from showToast, which decides whether RespSubscriber shows messages.
     */
    class  SendCodeSubscriber( val showMessage:Boolean,
    val activityCallback: ActivityCallback,
    view : ActivityCallback,
    private val activity: ChangePhoneActivity) :
        RespSubscriber<Any?>(view) {

        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(errorCode: Int, apiMessage: String) {
            super.onError(errorCode, apiMessage)
        }

        override fun onSuccess(result: Any?, message: String?) {
            // Only a true result disables tv_send and starts the countdown; false leaves the
            // button usable.
            if(result as Boolean){
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show()
                val tvSend = activity.findViewById<TextView>(R.id.tv_send)
                tvSend.isEnabled = false
                activity.getCountDownTimer().start()
            }
        }
    }
}
